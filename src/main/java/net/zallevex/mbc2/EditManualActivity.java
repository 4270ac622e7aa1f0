/*
 * Lists the manual activity rows from tbl_manual for one day, starting with today, and lets the
 * user switch days with a date slider dialog. Each row's icon opens a quick-action popup with two
 * choices: delete the row after a confirmation, or edit its minutes with an hour wheel and a
 * minute wheel. An edit or delete writes to both StatDB and the syncdb store (opened through
 * opendb first), then calls getcursor to requery. The shared cursor field is replaced by getcursor
 * and read by the adapter and the click handlers, which must seek it to their row before reading.
 */
package net.zallevex.mbc2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.zallevex.dateslider.DateSlider;
import net.zallevex.dateslider.DefaultDateSlider;
import net.zallevex.mbc2.food.syncdb;
import net.zallevex.quickaction.ActionItem;
import net.zallevex.quickaction.QuickAction;

public class EditManualActivity extends SherlockFragmentActivity{
    /**
     * Passed to showDialog and matched in onCreateDialog to build the date slider.
     */
    static final int DEFAULTDATESELECTOR_ID = 0;
    private static final int MENU_Add = Menu.FIRST + 1;

    /**
     * Shared by the adapter and the row handlers, which each seek it to a position before reading;
     * getcursor closes and replaces it.
     */
    private Cursor cursor;
    private ListView list;
    private String[] from;
    private int[] to;
    private StatDB Stat;
    private SQLiteDatabase sDb;
    private syncdb syncDbHelper;
    private TextView DateItem;
    private String itemid;
    /**
     * Day shown, as yyyy-MM-dd text; compared with date(event_time) in the query and reused by
     * every requery in the lifecycle callbacks and after edits.
     */
    private String date;
    public Integer amount;
    private String inputname;
    /**
     * Minutes value of the row whose icon was last clicked, handed to WheelActDialog by the edit
     * action.
     */
    private String storedmin = null;
    
    
    private String TAG = "Activity List";
	/**
	 * True while the hour wheel is being dragged, so the minutes wheel is not rebuilt on each
	 * intermediate change.
	 */
	private boolean scrolling = false;
	    
    @Override
    public void onCreate(Bundle savedInstance) {
    	// The theme is set before super.onCreate so that it applies to the views inflated
    	// afterwards.
    	setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
        super.onCreate(savedInstance);
        setContentView(R.layout.manminlayout);
        Stat = new StatDB(getApplicationContext());
        sDb = Stat.getDb();
        list = (ListView) findViewById(R.id.LISTVIEW);
        DateItem = (TextView) findViewById(R.id.textView2);
        
        // The same pattern is used in onDateSet, so the string has the form that date(event_time)
        // yields in the query.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date();
        date = dateformat.format(dt.getTime());
        DateItem.setText(date);
        getcursor(date);
        
        ImageButton history = (ImageButton) findViewById(R.id.back);
        history.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		 		// The activity builds this dialog through onCreateDialog on first use and reuses
		 		// it on later calls.
		 		showDialog(DEFAULTDATESELECTOR_ID);
			}
        });
        
        ImageButton close = (ImageButton) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		 		finish();
			}
        });
    }
    
    /**
     * Loads the SQLCipher native libraries, then opens syncdb with the password; the edit and
     * delete handlers call this before each syncdb write.
     */
    public void opendb(Context context){    
		String password = "YOUR_DB_PASSWORD";

		net.sqlcipher.database.SQLiteDatabase.loadLibs(this);
		
		syncDbHelper = new syncdb(context);
		
    	syncDbHelper.open(password);
    }
    /**
     * Requeries the given day's rows, ordered by event_time, and installs a fresh adapter on every
     * call, closing the cursor it replaces. The list then always reflects the latest edits.
     */
    public void getcursor(String date){
        try {
        	if (cursor != null) cursor.close();
        	// The projection is one string that SQLite reads as a comma-separated column list; _id
        	// is needed by the cursor adapter, and aid is the key the row handlers pass on.
        	cursor = sDb.query("tbl_manual", new String[] {
        			"name,man_min,event_time,  _id,aid"
        					}, "date(event_time) = ?", new String[] {date}, null, null, "event_time",null);
        	
			// Only name and man_min are bound to row views; the other columns are read by hand in
			// getView.
			from = new String[] {"name", "man_min"};
			to = new int[] {R.id.name,R.id.serving};
			
			list.setAdapter(new ListAdapter());
	    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    	
				public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
					cursor.moveToPosition(position);
				}
	        });
        } catch (NullPointerException n) {
        	finish();
        }
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        final Calendar c = Calendar.getInstance();

        switch (id) {
            case DEFAULTDATESELECTOR_ID:
            	// The slider opens at the current time, not at the day already shown.
            	dialog = new DefaultDateSlider(this,mDateSetListener,c);
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }
    
    @Override
	protected void onResume() {	
		super.onResume();
		// Requeries on every return to the foreground, so rows changed while the activity was
		// hidden appear.
		getcursor(date);
	}
    @Override
	protected void onStart() {	
		super.onStart();
		getcursor(date);
        getcursor(date);
	}
    @Override
	protected void onRestart() {	
		super.onRestart();
		getcursor(date);
		Log.i("E2","TabAdd onRestart");
	}
    @Override
	protected void onDestroy() {	
		super.onDestroy();
		// Releases the last cursor; earlier ones were closed by getcursor when replaced.
		if (cursor != null) cursor.close();
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {       

        switch (item.getItemId()) {
            case android.R.id.home:
		 	// With CLEAR_TOP, an existing MBC2TabWidget in the back stack has the activities above
		 	// it removed, so Up returns to that instance.
		 	Intent myIntent = new Intent(this, MBC2TabWidget.class);
		 	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 	startActivity(myIntent);
            }
         // Every item, handled or not, is reported as consumed.
         return true;
     }


	
	  /**
	   * Binds the shared cursor through from/to; getItem and getItemId both return the position
	   * itself, so the list reports positions rather than _id values.
	   */
	  class ListAdapter extends SimpleCursorAdapter {
	    	ListAdapter() {
	    		super(EditManualActivity.this, R.layout.manact_listrow, cursor, from, to);
	    	}
	    	public Object getItem(int position) {
	    	  return(position);
	    	}
	    	public long getItemId(int position) {
	    	  return(position);
	    	}
	    	public View getView(final int position, View convertView, ViewGroup parent) {
	    	  View row=super.getView(position, convertView, parent);
	    	  ImageView icon = (ImageView) row.findViewById(R.id.labelImage);
	    	  
	    	  // Moves the shared cursor to this row so aid is read for the row being drawn; itemid
	    	  // is overwritten by each row drawn.
	    	  cursor.moveToPosition(position);
	    	  itemid = cursor.getString(cursor.getColumnIndex("aid"));
	    	  icon.setImageResource(R.drawable.recipeicn);
	    	  
	    	  icon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The cursor has moved since this row was drawn. Seek again so the values
						// belong to the clicked row. storedmin is set from the man_min column.
						cursor.moveToPosition(position);
						storedmin = cursor.getString(cursor.getColumnIndex("man_min"));
						final String activityid = cursor.getString(cursor.getColumnIndex("aid"));
						
				        // The popup is anchored to the clicked icon; both actions capture that
				        // row's aid, so they act on the clicked row even if the cursor moves
				        // later.
				        final QuickAction qa = new QuickAction(view);
				        ActionItem msgAction 		= new ActionItem();
				        ActionItem usrselectAction 	= new ActionItem();

				        msgAction.setTitle("Delete  Activity");
				        msgAction.setIcon(getResources().getDrawable(R.drawable.delete));
				        msgAction.setOnClickListener(new View.OnClickListener() {
					        public void onClick(View v) {
								DeleteDialog(activityid);
								qa.dismiss();
					        }
				        });
				        
				        usrselectAction.setTitle("Edit Item");
				        usrselectAction.setIcon(getResources().getDrawable(R.drawable.edit));
				        usrselectAction.setOnClickListener(new View.OnClickListener() {
					        public void onClick(View v) {
					        	WheelActDialog(activityid,storedmin);
								qa.dismiss();
					        }
				        });

				        qa.addActionItem(msgAction);
				        qa.addActionItem(usrselectAction);
				        qa.setAnimStyle(4);
				        qa.show();
						
			            }
	    	      });

	          return(row);
	    	}
			/**
			 * Builds a dialog with an hour wheel showing 0 to 10 and a minute wheel showing 0 to
			 * 59, both starting at 0.
			 */
			private void WheelActDialog(final String activityid,final String storedmin) {
				final Dialog dialog = new Dialog(EditManualActivity.this);
				dialog.setContentView(R.layout.set_activity);
				dialog.setTitle("Enter your manual activity ");
				dialog.setCancelable(true);
				
				Button dialogbutton = (Button)dialog.findViewById(R.id.SetAct);
				// Its 11 items match the 11 minute arrays below, so min[newValue] stays in range
				// for each hour index.
				final WheelView activity = (WheelView)dialog.findViewById(R.id.hour);
					activity.setVisibleItems(5);
					activity.setCurrentItem(0);
					activity.setViewAdapter(new ActivAdapter(EditManualActivity.this));
				
				// one minute list (0-59) per hour value of the activity wheel
				final String min[][] = new String[][]{
							genmin(),genmin(),genmin(),genmin(),genmin()
							,genmin(),genmin(),genmin(),genmin(),genmin(),genmin()				
					};
				final WheelView minutes = (WheelView)dialog.findViewById(R.id.minutes);
					minutes.setVisibleItems(5);
					updateMinutes(minutes, min, 0);
				
				activity.addChangingListener(new OnWheelChangedListener(){
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						Log.d(TAG,"wheel value : " +wheel.getCurrentItem());
						if (!scrolling) {
							updateMinutes(minutes, min, newValue);
						}
					}
				}); 
				
				activity.addScrollingListener(new OnWheelScrollListener() {
		    	   public void onScrollingStarted(WheelView wheel) {
		    		   scrolling = true;
		    	   }
		    	   // When dragging stops, the minute list is rebuilt once for the hour the wheel
		    	   // settled on.
		    	   public void onScrollingFinished(WheelView wheel) {
		    		   scrolling = false;
		    		   updateMinutes(minutes, min, activity.getCurrentItem());
		    	   }
		    	  }); 
				
			
				dialogbutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vw) {	   					
					dialog.dismiss();
					// Total minutes from the wheels: hour 2 and minute 15 give 2*60+15 = 135; the
					// largest is 10*60+59 = 659.
					final Integer manmin =activity.getCurrentItem()*60 + minutes.getCurrentItem();
					// syncdb must be opened before edit_manual; StatDB is updated as well, then
					// the list is requeried so it shows the new value.
					opendb(EditManualActivity.this);
					Stat.updatemanualmin(activityid,manmin);
	  	   			syncdb.edit_manual(manmin,activityid);
		   			getcursor(date);
					}
					});
				dialog.show();
			}		
			
		    /**
		     * Returns the strings "0" to "59", in order, for one minute wheel.
		     */
		    private String[] genmin() {
		    	final String[] arr = new String[60]; 
		    	for (int i=0;i<60;i++) {
		    		arr[i] = Integer.toString(i);
		    	}

				return arr;
		    }
		    
			/**
			 * Installs a new adapter over min[index] and resets the selection to 0, so changing
			 * the hour also resets the minute to 0.
			 */
			private void updateMinutes(WheelView minutes, String[][] min, int index) {
				final ArrayWheelAdapter<String> adapter =
					new ArrayWheelAdapter<String>(EditManualActivity.this, min[index]);
				adapter.setTextSize(20);
				minutes.setViewAdapter(adapter);
				minutes.setCurrentItem(0);
			}
		
		    
					
		/**
		 * Asks for confirmation before deleting; only OK touches the stores.
		 */
		private void DeleteDialog(final String activityid) {
			final AlertDialog alertDialog = new AlertDialog.Builder(EditManualActivity.this).create();
			alertDialog.setTitle("MBC2");
			alertDialog.setMessage("Are you sure you want to delete this item from your activity list ? \n ");

	        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		        	 public void onClick(DialogInterface dialog, int which) {
		        		 // Opens syncdb, removes the row from StatDB and syncdb by aid, then
		        		 // requeries the list.
		        		 opendb(EditManualActivity.this);
		        		 StatDB.deleteActivity(activityid);
			   			 syncdb.delete_manual(activityid);
			        	 alertDialog.dismiss();
			        	 getcursor(date);
			        }
			 });
	        	
	        alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
		        	 public void onClick(DialogInterface dialog, int which) {
		        		 alertDialog.dismiss();
			        }
			 });
			alertDialog.show();
		}
						
		
		
			/**
			 * Supplies the hour labels 0 to 10 as text, laid out with manact_layout and drawn into
			 * its country_name view.
			 */
			private class ActivAdapter extends AbstractWheelTextAdapter {
				private String hours[] =
					{ "0", "1", "2",
					  "3", "4", "5",
					  "6", "7", "8",
					  "9", "10" };
				
				protected ActivAdapter(Context context) {
					super(context, R.layout.manact_layout, NO_RESOURCE);
					setItemTextResource(R.id.country_name);
				}
		
				@Override
				public int getItemsCount() {
					return hours.length;
				}
				
				@Override
				protected CharSequence getItemText(int index) {
					return hours[index];
				}
		
			}
			
		}
		
		/**
		 * Only a non-zero id changes the day; the new date is formatted like the one in onCreate,
		 * shown, and used to requery.
		 */
		private DateSlider.OnDateSetListener mDateSetListener =new DateSlider.OnDateSetListener() {
	            public void onDateSet(DateSlider view, Calendar selectedDate, int id) {
	            	if (id != 0){
	                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
	                    date = dateformat.format(selectedDate.getTime());
	                    DateItem.setText(date);
	                    getcursor(date);
	            	}
	            }
	        };
	        
	}

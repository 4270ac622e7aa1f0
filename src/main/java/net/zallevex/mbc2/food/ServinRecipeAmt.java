/*
 * Lets the user choose how many servings of a recipe to log, lists the recipe's items, and saves
 * the result as a food record with a computed credit. onCreate reads the recipe key from the
 * intent extras. Unless MBC2App.recipetrigger is 1, CopyRecipeTask first copies the recipe into
 * the temp_recipe table under a newly generated key; either way, showfood then binds that table to
 * an expandable list. The plus and minus buttons change the servings in quarter steps, and each
 * tap starts a CreditCalcTask that recomputes totalcredit. Saving needs that value to exist
 * already. Editing an item goes through the AMOUNT_DIALOG number picker and onSave, passing data
 * through the fields itemamount, itemid, itemcredit and amount.
 */
package net.zallevex.mbc2.food;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockExpandableListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.zallevex.mbc2.AddItem2;
import net.zallevex.mbc2.MBC2;
import net.zallevex.mbc2.MBC2App;
import net.zallevex.mbc2.MBC2TabWidget;
import net.zallevex.mbc2.R;
import net.zallevex.mbc2.StatDB;
import net.zallevex.numberpicker.NNumberPickerDialog;
import net.zallevex.numberpicker.NumberPicker;
import net.zallevex.quickaction.ActionItem;
import net.zallevex.quickaction.QuickAction;

import shimmer.Session;

public class ServinRecipeAmt extends SherlockExpandableListActivity implements
		NNumberPickerDialog.OnNNumberPickedListener {

	/**
	 * Builds one group row per recipe and one child row per item. Each row's icon opens a
	 * QuickAction menu whose handlers work on this activity's fields and dialogs.
	 */
	public class MySimpleCursorTreeAdapter extends SimpleCursorTreeAdapter {

		public MySimpleCursorTreeAdapter(Context context, Cursor cursor,
				int groupLayout, String[] groupFrom, int[] groupTo,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
		}

		/**
		 * Returning true lets item rows be clicked and selected in the list.
		 */
		@Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
        /**
         * Ignores the group row it is given and filters temp_recipe by MBC2.recipekey. Every group
         * therefore gets the same items, and showfood must set that key before the list is built.
         */
        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
        /*
         * Called when new child items are requested for a group item.
         */
        	          
        childCursor = fvdb.getDb(ServinRecipeAmt.this).query(true, "temp_recipe", new String[] { "Itemname,recipeitemid, _id,Itemserving,Itemamount,itemcredit" },
                    "recipeid =?", new String[] { MBC2.recipekey }, null, null , null, null);
            /*
             * Return a cursor with one row for each item of the current recipe.
             */
            startManagingCursor(childCursor);
            // startManagingCursor ties this cursor to the activity's lifecycle, so the adapter
            // does not close it itself.
            return childCursor;
        }  

        
        @Override
		public View newChildView(Context context, Cursor cursor,
				boolean isLastChild, ViewGroup parent) {
			// Get any views that were created for the row
			View v = super.newChildView(context, cursor, isLastChild, parent);

			// Create a ViewHolder and cache it
			ViewHolder vh = new ViewHolder();
			// The creditindicator image is looked up once, when the view is created. bindChildView
			// reuses it each time the view is recycled for another row.
			vh.icon1 = (ImageView) v.findViewById(R.id.creditindicator);

			// Use the ViewHolder to cache the icon1 to save on findViewById
			v.setTag(vh);
			return v;
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor,
				boolean isLastChild) {
			// Use the VIewHolder to avoid extra findViewById-calls
			
			super.bindChildView(view, context, cursor, isLastChild);
			// The holder was attached in newChildView, so getTag always returns a ViewHolder for
			// views this adapter created.
			ViewHolder vh = (ViewHolder) view.getTag();
			ImageView iv = vh.icon1;
			// These are copied into finals so that the click listeners below keep this row's
			// values after the cursor has moved to another row.
			final String itemcredit1 = cursor.getString(cursor.getColumnIndexOrThrow("itemcredit"));
			final String itemid1 = cursor.getString(cursor.getColumnIndex("recipeitemid"));
			final String itemamount1 = cursor.getString(cursor.getColumnIndexOrThrow("Itemamount"));
			String name = cursor.getString(cursor.getColumnIndexOrThrow("Itemname"));
			Log.d(TAG,name);
			// This compares the text exactly, so only the spellings "0.0" and "0" select the
			// circle2 image.
			if (itemcredit1.equals("0.0") || itemcredit1.equals("0")) {
				iv.setImageResource(R.drawable.circle2);

			} 
			iv.setOnClickListener(new OnClickListener() {
				public void onClick(final View view) {
		            // This is the item's recipeitemid, which DeleteDialog receives as the row to
		            // remove.
		            final String favid = itemid1;
		            final QuickAction qa = new QuickAction(view);
		            
						ActionItem msgAction = new ActionItem();
						ActionItem usrselectAction = new ActionItem();
						
						msgAction.setTitle("Delete Item");
						msgAction.setIcon(getResources().getDrawable(R.drawable.delete));
						msgAction.setOnClickListener(new OnClickListener() {			
							@Override
							public void onClick(View v) {
								DeleteDialog(favid);
								qa.dismiss();
							}
							});  
				        
				        usrselectAction.setTitle("Edit Item");
				        usrselectAction.setIcon(getResources().getDrawable(R.drawable.edit));
				        usrselectAction.setOnClickListener(new OnClickListener() {			
							@Override
							public void onClick(View v) {
								// These fields hand the row's data to onCreateDialog, which reads
								// itemamount, and to onSave, which reads itemid and itemcredit.
								itemamount = itemamount1;	
								itemid = itemid1;
								itemcredit = itemcredit1;
								// onSave reloads the list with showfood(MBC2.recipekey), so this
								// points the reload at the working key.
								MBC2.recipekey = key;
								// Without removeDialog, showDialog would reuse the picker built
								// for an earlier row, with that row's starting amount.
								removeDialog(AMOUNT_DIALOG);
								showDialog(AMOUNT_DIALOG);
								qa.dismiss();
							}
							});  
				        
						qa.addActionItem(msgAction);
						qa.addActionItem(usrselectAction);
						qa.setAnimStyle(4);
						qa.show();
					
				}
			});
		}

		@Override
		public View newGroupView(Context context, Cursor cursor,
				boolean isExpanded, ViewGroup parent) {
			// Get any views that were created for the row
			View v = super.newGroupView(context, cursor, true, parent);

			// Create a ViewHolder and cache it
			ViewHolder vh = new ViewHolder();
			// Group rows cache imageView1 in the same ViewHolder type that child rows use for
			// creditindicator.
			vh.icon1 = (ImageView) v.findViewById(R.id.imageView1);

			// Use the ViewHolder to cache the icon1 to save on findViewById
			v.setTag(vh);
			return v;
		}

		/**
		 * This passes true for isExpanded whatever the list reports, so the group row always binds
		 * as expanded.
		 */
		@Override
		protected void bindGroupView(View view, Context context,
				Cursor cursor, boolean isExpanded) {

			// Use the VIewHolder to avoid extra findViewById-calls
			super.bindGroupView(view, context, cursor, true);
			ViewHolder vh = (ViewHolder) view.getTag();
			ImageView iv = vh.icon1;
			// The recipename field is set here, when a group row binds. The Add Item intent, the
			// save toasts and saveFood all read it later.
			recipename = cursor.getString(cursor.getColumnIndexOrThrow("recipename"));
			// The serving amount stored in Session is shown in textView2 right away and stays
			// available to other screens through Session.
			Session.setServ_amount(cursor.getString(cursor.getColumnIndexOrThrow("servamount")));
			TextView persons = (TextView)view.findViewById(R.id.textView2);
			persons.setText(Session.getServ_amount());
			
			iv.setOnClickListener(new OnClickListener() {
				public void onClick(final View view) {
					final QuickAction qa = new QuickAction(view);
					
					
					
						ActionItem msgAction = new ActionItem();
						ActionItem usrselectAction = new ActionItem();
						
						msgAction.setTitle("Add Item");
						msgAction.setIcon(getResources().getDrawable(R.drawable.add_button));
						msgAction.setOnClickListener(new OnClickListener() {			
							@Override
							public void onClick(View v) {
								// AddItem2 receives the working key (key), which is the temp copy
								// when CopyRecipeTask ran. It also gets trigger 4, and
								// MBC2.recipetrigger is reset to 0 before the start.
								Intent myIntent = new Intent(ServinRecipeAmt.this,
										AddItem2.class);
										myIntent.putExtra("recipekey", key);
										myIntent.putExtra("recipename", recipename);
										myIntent.putExtra("trigger", 4);
										MBC2.recipetrigger = 0;
										Session.setFood_trigger(4);
										myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(myIntent);
										
										qa.dismiss();
							}
							});  
				        
				        usrselectAction.setTitle("Modify Recipe");
				        usrselectAction.setIcon(getResources().getDrawable(R.drawable.edit));
				        usrselectAction.setOnClickListener(new OnClickListener() {			
							@Override
							public void onClick(View v) {
								Intent myIntent = new Intent(ServinRecipeAmt.this,
										RecipeItems.class);
										// Modify Recipe passes recipekey, the key from the intent
										// extras, rather than the working key used by Add Item.
										myIntent.putExtra("recipekey", recipekey);
										Log.d(TAG,"RECIPEKEY : "+recipekey);
										myIntent.putExtra("recipename", recipename);
										myIntent.putExtra("trigger", 4);
										myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(myIntent);
										
										qa.dismiss();
							}
							});  
				        
						qa.addActionItem(msgAction);
						qa.addActionItem(usrselectAction);
						qa.setAnimStyle(4);
						qa.show();
					
				}
			});
		}
    }
		/**
		 * Holds the group rows built by showfood. It is replaced on each reload.
		 */
		Cursor groupCursor;
    private  String TAG=ServinRecipeAmt.class.getSimpleName();
    private static final int TOAST_TOP_MARGIN = 20;
    private static final int MENU_SAVE_TO_YESTERDAY = 5;
    private static final int MENU_QUIT = 4;
    /**
     * The key that temp_recipe rows are stored under: generated in CopyRecipeTask, or equal to
     * recipekey when MBC2App.recipetrigger is 1.
     */
    private String key = null;
    private String serving_name = null;
    private String food_alias = null;
    /**
     * First taken from the extras, then replaced by CreditCalcTask with the per-serving credit it
     * computes.
     */
    private String credit = null;
    public String recipekey,recipename;
    /**
     * The plus and minus handlers keep value between these bounds.
     */
    private Double MAXIMUM = (double) 100;
	private Double MINIMUM =(double) 0;
	/**
	 * The servings count, always a multiple of 0.25. Because 0.25 is exact in binary, four plus
	 * taps from 0 give exactly 1.0.
	 */
	private Double value=0.0;
	private Cursor childCursor;
	/**
	 * The dialog id given to showDialog and onCreateDialog. The picker gets it too and passes it
	 * back to the listener callbacks.
	 */
	private int AMOUNT_DIALOG=0;
	/**
	 * itemamount holds the text of the row being edited, such as "1.25". itemid identifies that
	 * row for modifyrecipeAmount.
	 */
	public String itemamount, itemid;
	public TextView valueText;
	private StatDB Stat;
	private SQLiteDatabase mDb;
	/**
	 * Servings times the per-serving credit, rounded to two decimals. It stays null until a
	 * CreditCalcTask succeeds.
	 */
	public String totalcredit;
	/**
	 * The edited item's credit per unit of amount; onSave multiplies it by amount.
	 */
	String itemcredit;
	/**
	 * The value last picked in the number picker, as whole units plus hundredths.
	 */
	public double amount;
	private String foodamt;
	private syncdb syncDbHelper;
	private ProgressDialog progressDialog;
    SynchroTasks sync_recipe;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.servingrecipeamt);
        MBC2App app = (MBC2App) getApplication();
        Stat = new StatDB(this.getApplicationContext());
		mDb = Stat.getDb();
        valueText = (TextView) findViewById(R.id.valuetext);
		valueText.setText(Double.toString(value));
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/DS2.TTF");
		valueText.setTypeface(face);
		TextView count = (TextView) findViewById(R.id.count1);
		count.setTypeface(face);
		TextView point = (TextView) findViewById(R.id.textView1);
		point.setTypeface(face);
		count.setTypeface(face);
		
		// Any exception while reading the extras or starting the copy is only logged. The list
		// then stays empty.
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				recipekey = extras.getString("recipekey");
				credit = extras.getString("credit");
			
				// A trigger of 1 skips the copy and uses the incoming key as the working key. Any
				// other value builds a fresh temp copy first.
				if (MBC2App.recipetrigger != 1){	
    			CopyRecipeParams params = new CopyRecipeParams(recipekey);
    	        
    	        CopyRecipeTask myTask = new CopyRecipeTask();
    	        myTask.execute(params);}
				else { key = recipekey; showfood(recipekey); }
			}
		} catch (Exception e) {
			Log.d(TAG,e.getMessage());
		}
		 
        // Each step starts a separate CreditCalcTask. The task reads the field value when it runs,
        // not only the value passed in its params.
        ImageButton plus = (ImageButton)findViewById(R.id.plus);
		plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (value < MAXIMUM) { 
					value=value + .25;
					valueText.setText(value.toString());
					CreditCalcParams params = new CreditCalcParams(value);
					CreditCalcTask myTask = new ServinRecipeAmt.CreditCalcTask();
					myTask.execute(params);
					
				}
			}
			
		});
		ImageButton minus = (ImageButton)findViewById(R.id.minus);
		minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same as plus but stepping down. Since value > 0 is checked before
				// subtracting 0.25, value never drops below 0.
				if (value > MINIMUM) { 
					value=value - .25;
					valueText.setText(value.toString());
					CreditCalcParams params = new CreditCalcParams(value);
					CreditCalcTask myTask = new ServinRecipeAmt.CreditCalcTask();
					myTask.execute(params);
					
				}
			}
			
		});
		
		Button saveBtn = (Button) findViewById(R.id.button2);
		saveBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Zero servings cannot be saved; showsmsg asks for an amount instead.
				if (value > 0) {
					progressDialog = ProgressDialog.show(ServinRecipeAmt.this, "",
							"Saving...");
					savetodb();
					
				} else {
					showsmsg();
				}
			}
		});
		
		// Cancel leaves the screen without saving and returns to the tab widget through
		// goback(false).
		final Button cancelBtn = (Button) findViewById(R.id.button1);
		cancelBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Log.i("E2", "FoodAmt Cancel from Tab Widget");
				goback(false);
			}
		});
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SAVE_TO_YESTERDAY, 0, "Save to Yesterday").setIcon(
				android.R.drawable.ic_menu_save);
		menu.add(0, MENU_QUIT, 0, "Quit").setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}
    
    /**
     * Save to Yesterday follows the same steps as savetodb but dates the record one day back. It
     * also passes 1 instead of 0 to SetFoodPoint.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SAVE_TO_YESTERDAY:
			// This relies on totalcredit already being set by CreditCalcTask, because parseDouble
			// reads it below.
			if (value > 0) {
				foodamt = Double.toString(value);
				Double recipecredit = Double.parseDouble(credit);
				Double total = value * recipecredit;
				Context context = getApplicationContext();
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// This moves back one day and keeps the time of day, so a save at 14:30 gets
				// yesterday's date at 14:30.
				cal.add(Calendar.DATE, -1);
				try {
					
					String foodkey = StringUtil.randomString(17);
					fvdb.saveFood(sdf.format(cal.getTime()),MBC2.recipekey,
							foodamt, "recipe", Session.getEattime(), "recipe", recipename,
						foodkey,credit,totalcredit,"0");
					// The remote food sync gets recipekey, the incoming key, while the local
					// saveFood call above uses MBC2.recipekey.
					new SynchroTasks(this, 3, sdf.format(cal.getTime()),recipekey,
							foodamt, "recipe",Session.getEattime(),foodkey,totalcredit,"0"); 
					new SynchroTasks(this, 2, key,null,null,null,null,null,null,null);
					// Yesterday's point total is looked up by its "yyyy-MM-dd" date and increased
					// by this recipe's totalcredit.
					Stat.SetFoodPoint(StatDB.getTodayFVP2(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime())) + Double.parseDouble(totalcredit), 1);
					// This clears the temp recipe copy once the record is stored. On any exception
					// in this block, nothing after the failing step runs, and the screen stays
					// open.
					fvdb.cleanrecipe();
					progressDialog.dismiss();
					String text = foodamt + " " + recipename + "  " + Session.getEattime() + " has been  saved. ";
					int duration = Toast.LENGTH_LONG;
					
					Toast toast = Toast.makeText(context, text, duration);
					
					toast.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.BOTTOM, 0, TOAST_TOP_MARGIN);
					toast.show();
					goback(true);
				} catch (Exception e) {
				}
			} else {
				showsmsg();
			}
			return true;
		case MENU_QUIT:
			finish();
			return true;
		}

		return false;
	}
    
    /**
     * The key is also written to MBC2.recipekey, because getChildrenCursor filters items by that
     * static field.
     */
    private void showfood(String key) {
		// Each call builds a new adapter from fresh queries, which is how delete and edit make
		// their changes visible.
		MBC2.recipekey = key;
    ExpandableListView browseView = (ExpandableListView) findViewById(android.R.id.list);
   
    /* Get the list of parents, so that we can setup the 'text1', which is what is used in the SimpleCursorTreeAdapter */
    groupCursor = fvdb.getDb(this).query(true, "temp_recipe", new String[] { "recipename,recipeid,  _id, servamount" },
            " recipeid =?", new String[] {  key }, "recipeid" , null, null, null);

    getExpandableListView().setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
    MySimpleCursorTreeAdapter mAdapter = new MySimpleCursorTreeAdapter(this, groupCursor,R.layout.recipegrouprow, new String[] { "recipename" }, 
    new int[] { R.id.text1 },R.layout.recipeitemrow, new String[] { "Itemname","Itemserving","Itemamount" }, 
    new int[] { R.id.text1,R.id.text2,R.id.text3});
    /*
     * finish creating mAdapter Use mAdapter for the expandable list view browseView
     */
    browseView.setAdapter(mAdapter);
    // Group 0 is expanded at once, so the items show without a tap. The distinct query grouped by
    // recipeid yields one group.
    browseView.expandGroup(0);
    }
    
    /**
     * The key parameter is the item's recipeitemid and hides the field of the same name inside
     * this method.
     */
    private void DeleteDialog(final String key) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		
		// Setting Dialog Title
		alertDialog.setTitle("MBC2");

		// Setting Dialog Message
		alertDialog
				.setMessage("Are you sure you want to delete this item from your recipe ");

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			// The delete is scoped by recipekey, the key from the extras.
			fvdb.deleteRecipeItemSync(key,recipekey);
				alertDialog.dismiss();
				// The list is rebuilt from temp_recipe, so the deleted row disappears.
				showfood(MBC2.recipekey);
			}
		});

		alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
    
    protected Dialog onCreateDialog(int id) {
    	// Expects itemamount to hold digits on both sides of a dot, e.g. "1.25" gives nums
    	// {"1","25"} and init {1,25}; "1.5" is read as hundredths, init {1,50}. Edit Item removes
    	// the old dialog first, so this runs on every showDialog(AMOUNT_DIALOG).
    	String[] nums = itemamount.split("\\.");
		Log.d(TAG,"Amount : "+itemamount);
		
        //Create n int Arrays for arguments used by NNumberPickerDialog
        int[] init = new int[] { Integer.parseInt(nums[0]), Integer.parseInt((nums[1] + "0").substring(0, 2))};         //The initial value for both number pickers
        // The second picker moves in 25-hundredth steps within 0 to 75. Combined with the first
        // picker's 0 to 9, the amount can range from 0.00 to 9.75 in quarters.
        int[] inc = new int[] { 1,25} ;          //The increment value for both number pickers
        int[] start = new int[] {0,0 };          //The start value for both number pickers
        int[] end = new int[] {9,75 };           //The end value for both number pickers
        String[] sep = new String[] { "", "" };         //String in between number pickers
        NumberPicker.Formatter[] format = new NumberPicker.Formatter[] {
                NumberPicker.ONE_DIGIT_FORMATTER, NumberPicker.ONE_DIGIT_FORMATTER };
                                        //The number pickers use the one digit formatter
        
        //Create a dialog with two number pickers.
        Dialog d1 = new NNumberPickerDialog(this, this, "Amount of Item", init, inc, start, end, sep, format, id,  "Save", "Skip",
                R.drawable.platenp, false, true, false);
       
        return d1;
		
	}
    
    /**
     * Stores the picked numbers for onSave.
     */
    @Override
    public void onNumbersPicked(int[] number, int id){
    		// The second picker holds hundredths, so {2, 75} gives 2 + 0.75 = 2.75.
    		amount = number[0]+(number[1]/100.0);
    	}
    
    /**
     * Skip leaves the whole screen through back(), not just the dialog.
     */
    @Override
    public void onCancel(int id){
    	Log.i("E2","number picker cancel id "+id);
    	back();
    }
    
    /**
     * For example, amount 2.75 and itemcredit "4" give tempcredit "11.0".
     */
    @Override
    public void onSave(int id){
    		String tempcredit = Double.toString(amount*Double.parseDouble(itemcredit));
    		// Writes under the generated temp key from CopyRecipeTask, then reloads the list so the new
    		// amount and credit show.
    		fvdb.modifyrecipeAmount(itemid, key,tempcredit,Double.toString(amount));
    		
    		showfood(MBC2.recipekey);
    }
    
    /**
     * Both branches reset MBC2App.recipetrigger to 0 before returning to the tab widget.
     * Otherwise, the next onCreate of this screen could skip the copy step.
     */
    public void goback(boolean save) {
		if (save == true) {
			Context context = getApplicationContext();
			String text = "Your item from recipe " + recipename
					+ "   saved to database ";
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
					TOAST_TOP_MARGIN);
			toast.show();
			 // CLEAR_TOP brings up the existing tab widget and removes the activities above it.
			 MBC2App.recipetrigger = 0;
			Intent myIntent = new Intent(ServinRecipeAmt.this,
					MBC2TabWidget.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		} else {
			 MBC2App.recipetrigger = 0;
			Intent myIntent = new Intent(ServinRecipeAmt.this,
					MBC2TabWidget.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		}
	}
    
    
    
    
    /**
     * Runs only when the trigger is not 1. It leaves key set for showfood, which runs on the UI
     * thread in onPostExecute.
     */
    private class CopyRecipeTask extends AsyncTask<CopyRecipeParams, String, String> {

      /**
       * Called when the background computation starts. Shows the progress dialog.
       */
      protected void onPreExecute() {
          progressDialog = ProgressDialog.show(ServinRecipeAmt.this, "", "Loading...");
      }

      /**
       * Copies the recipe into the temporary recipe table in the background.
       */
      protected String doInBackground(CopyRecipeParams... params) {
          try {
          	
              // A new key is generated from the device id, so the temp copy does not share the
              // incoming recipe key.
              GenKey genKey = new GenKey(MBC2.myDevId,ServinRecipeAmt.this);
              key = genKey.getKey();
              
          	// The order matters: the table is created, cleared of old rows, and only then filled
          	// with the copy under the new key.
          	fvdb.createtrecipe();
          	fvdb.cleanrecipe();
              fvdb.copyrecipe(recipekey,key,ServinRecipeAmt.this);
              
          } catch (Exception e) {
          	
          	progressDialog.dismiss();
          }
          
          return null;
      }      
      /**
       * showfood runs whether or not the copy succeeded, with whatever key was set.
       */
      protected void onPostExecute(String r) {
    	  progressDialog.dismiss();
          showfood(key);
          
      }
  }

    /**
     * Carries the recipe key into CopyRecipeTask.
     */
    private static class CopyRecipeParams {
    	private String recipekey;
        CopyRecipeParams(String recipekey) {
          this.recipekey = recipekey;
        }
    }
    
    /**
     * Recomputes totalcredit off the UI thread and shows it in count1 when done.
     */
    private class CreditCalcTask extends AsyncTask<CreditCalcParams, String, String> {


        BigDecimal point1;
    	BigDecimal point2;
    	  /**
         * Called when the background computation starts. Shows the progress dialog.
         */
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ServinRecipeAmt.this, "",
                    "Calculating...");
        }

        /**
         * Computes the total credit for the current amount in the background.
         */
        protected String doInBackground(CreditCalcParams... params) {
            try {
            	
            	// The per-serving credit is derived from the temp_recipe rows of the current
            	// recipe, so item edits made through onSave are included.
            	creditrecipecalc calc = new creditrecipecalc(MBC2.recipekey,"temp_recipe",ServinRecipeAmt.this);
            	credit = calc.getcredit();
            	Log.d(TAG,credit);
    			Double recipecredit = Double.parseDouble(credit);
    			// This reads the field value at run time.
    			Double total = recipecredit*value;
    			point1 = BigDecimal.valueOf(total);
                // For example, a credit of 2.5 and value 1.25 give 3.125, which HALF_UP rounds to
                // 3.13.
                point2 = point1.setScale(2, RoundingMode.HALF_UP);
                
                totalcredit = point2.toString();
            	
            } catch (Exception e) {
        		Log.d(TAG,e.getMessage());
            }

            return null;
        }

        /**
         * Runs on the UI thread, so the result is shown here rather than in doInBackground. A
         * failed calculation leaves point2 null and the shown credit as it was.
         */
        protected void onPostExecute(String r) {
            progressDialog.dismiss();
            TextView text = (TextView)findViewById(R.id.count1);
            if (point2 != null) text.setText(point2.toString());
        }
    }
    
    /**
     * Carries the current servings into CreditCalcTask.
     */
    private static class CreditCalcParams {
    	private double value;
        CreditCalcParams(double value) {
          this.value = value;
        }
    }
    /**
     * Order: save the food locally, queue both sync tasks, add the credit to today's points, then
     * rank the record one above the current count. goback(true) runs when every step succeeded;
     * after an error toast, goback(false) returns without the saved message.
     */
    public void savetodb() {
		try {
			
			progressDialog = ProgressDialog.show(ServinRecipeAmt.this, "",
					"Saving...");
			GenKey genKey = new GenKey(MBC2.myDevId,ServinRecipeAmt.this);
			String foodkey = genKey.getKey();
			
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			cal.add(Calendar.DATE, 0);

			// This is the text of value, so 1.5 servings are stored as "1.5".
			foodamt = Double.toString(value);
			Log.d(TAG,"Total Credit : "+totalcredit+" Food amount : "+foodamt);
			
			fvdb.saveFood(sdf.format(cal.getTime()),
					MBC2.recipekey, foodamt, "recipe",
					Session.getEattime(), "recipe",
					recipename, foodkey,credit,totalcredit,"0");
	
			// Type 3 sends the new food record and type 2 sends the recipe key. Both take the same
			// timestamp and key that saveFood used.
			new SynchroTasks(this, 3, sdf.format(cal.getTime()),  MBC2.recipekey,
					foodamt, "recipe",Session.getEattime(),foodkey,totalcredit,"0"); 
			new SynchroTasks(this, 2, MBC2.recipekey,null,null,null,null,null,null,null);
			// totalcredit must already hold a number from CreditCalcTask, so parseDouble can read it.
			Double point = Double.parseDouble(totalcredit);
			Log.d(TAG,"Total recipe stat credit "+(StatDB.getTodayFVP()+point));
			// For example, a current total of 5.0 plus totalcredit "3.13" stores 8.13.
			Stat.SetFoodPoint(StatDB.getTodayFVP()+point, 0);
			// The rank count is read after saveFood, so the new record's rank is computed with it
			// already stored.
			fvdb.updaterecordrank(new GetRankRecords(MBC2.recipekey,this).getrank()+1, foodkey, MBC2.recipekey);
			progressDialog.dismiss();
			goback(true);
		} catch (Exception e) {
			// The failure path shows the exception message as a toast and leaves the screen
			// without the saved message.
			progressDialog.dismiss();
			Context context = getApplicationContext();
			CharSequence text = e.getMessage();
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
					TOAST_TOP_MARGIN);
			toast.show();
			goback(false);
		}
	}

	/**
	 * Back always leaves for the tab widget through back(), so it never returns to the previous
	 * activity on the stack.
	 */
	@Override
	public void onBackPressed() {
		back();
	}
    
    /**
     * Shown when a save is tried with zero servings.
     */
    public void showsmsg() {
		AlertDialog alertDialog = new AlertDialog.Builder(ServinRecipeAmt.this).create();

		// Setting Dialog Title
		alertDialog.setTitle("Food Dialog");

		// Setting Dialog Message
		alertDialog.setMessage("Please enter the appropriate  amount for this item");

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
    
    /**
     * This resets the trigger as goback does, but starts the tab widget with NEW_TASK instead of
     * CLEAR_TOP.
     */
    private void back() {
		MBC2App.recipetrigger = 0;
		Intent myIntent = new Intent(ServinRecipeAmt.this,
				MBC2TabWidget.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
	}
    
    
    /**
     * icon1 holds the row's image: creditindicator for item rows and imageView1 for recipe rows.
     */
    class ViewHolder {
		ImageView icon1;
		public ImageView icon2;
	}

	
}

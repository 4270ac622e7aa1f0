/*
 * Lets the user change one saved food history entry: it reads the row whose key is history_id from
 * the "userfood" table, shows the food, serving, amount and meal, and lets the amount be stepped
 * by quarters while the credit for that amount is recomputed on screen. Saving runs in SaveTask
 * off the UI thread: it shifts the day's food points by the difference between the new and old
 * credit, rewrites the history row with a favourite flag, adds or re-icons a favourite record and
 * builds a sync task. Both save and cancel end in goback(), which broadcasts on MYOWNACTIONFILTER
 * and finishes. onCreate reads the extras before getinitvalue because the query needs history_id,
 * and getinitvalue sets totalcredit, which the save depends on.
 */
package net.zallevex.mbc2.food;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.zallevex.mbc2.MBC2App;
import net.zallevex.mbc2.R;
import net.zallevex.mbc2.StatDB;

public class Historyedit extends Activity {
private TextView foodName ,foodServing;
private EditText foodAmount;
/**
 * Action of the broadcast that goback() sends, with the int extra "food" set to 77, each time this
 * screen closes.
 */
public static final String MYOWNACTIONFILTER = "net.zallevex.mbc2.ACION";
private CheckBox  rb;
private String TAG = "ServingAmt";
private Integer favorites=0;
private ProgressDialog progressDialog;
private CheckBox checkBox1,checkBox2,checkBox3,checkBox4;
private String key = null;

private String serving_id,serving_name,serving_time,credit,difdate,food_id,id,trigger,
food_name,foodamt,food_when,mSn,history_id,history_date;
/**
 * Credit stored for the entry before this edit, loaded by getinitvalue; the save subtracts it from
 * the day's total and adds the new credit, so the total moves by the difference.
 */
private Double totalcredit;
private SQLiteDatabase mDb;
private StatDB Stat;
/**
 * value is the amount on screen; plus and minus test it against these bounds before stepping by
 * 0.25, so the test happens before the step, not after.
 */
private Double MAXIMUM=100.0;
private Double MINIMUM=0.0;
private Double value=0.0;
 /**
  * Vertical offset in pixels for the toasts shown by SaveTask, measured from the bottom because of
  * the gravity used.
  */
 private  static final int TOAST_TOP_MARGIN = 150; 
public TextView valueText;
private Integer edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	

		setContentView(R.layout.additemmeal);
		MBC2App application = (MBC2App) getApplication();
		
         TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	 mSn=tm.getDeviceId();
	 Stat= new StatDB(getApplicationContext());
	 mDb = Stat.getDb();
	 valueText = (TextView)findViewById(R.id.valuetext);
 
  		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/DS2.TTF");

 		valueText.setTypeface(face);
 		TextView count1 = (TextView)findViewById(R.id.count1);
 		count1.setTypeface(face);
 		TextView point2 = (TextView)findViewById(R.id.textView3);
 		point2.setTypeface(face);
 		count1.setTypeface(face);
 		 

		rb  = (CheckBox) findViewById(R.id.radioButton1);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
	 	checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
 		checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
	 	// Listeners go on before getinitvalue, so when setchk ticks the stored meal the other
	 	// three boxes are cleared too.
	 	setcheckbox();
	 
		// Reset so food_when stays null until getcheckbox finds a ticked box; a null food_when
		// blocks the save with a toast.
		favorites=null;
    food_when=null;
    foodamt=null;
    
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
    	 credit=extras.getString("credit");
    	 difdate=extras.getString("difdate");
    	 trigger=extras.getString("trigger");
    	 
    	 serving_id=extras.getString("id");
    	 serving_name=extras.getString("name");
    	 food_name=extras.getString("food_name");
    	 food_id=extras.getString("food_id");
    	 history_id=extras.getString("history_id");
       }
    
    // Extras carry difdate only for a previous day's entry; set() shows the name and serving from
    // the extras, and getinitvalue below overwrites them if the row is found.
    if (difdate!=null)
    {
     set();
    }
    
      getinitvalue(history_id);
      // The favourite box starts ticked when fvdb.checkfav(history_id) returns false and unticked
      // when it returns true.
      if (fvdb.checkfav(history_id))
      { rb.setChecked(false); }
      else
      { rb.setChecked(true); }
      
      ImageButton button = (ImageButton)findViewById(R.id.plus) ;
      button.setOnClickListener(new OnClickListener() {
 					public void onClick(View v) {
 						// Example: value 1.0 becomes 1.25 and, with credit "2", count1 shows 2.50.
 						// calcsum runs even at the limit, so the credit display is refreshed
 						// anyway.
 						if(value<MAXIMUM) {
 							value = value+.25;
 							valueText.setText(value.toString());
 						} 
 						calcsum(value);
 					}
 				});
      
      button = (ImageButton)findViewById(R.id.minus);
      button.setOnClickListener(new OnClickListener() {
 					public void onClick(View v) {
 						if(value>MINIMUM){
 							value = value-.25;
 							valueText.setText(value.toString());
 						} 
 						calcsum(value);
 					}
      });     
      Button  button2 = (Button) findViewById(R.id.button2);
  		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
  				
  				getcheckbox();
  				  if(food_when!=null) {
                     // An amount of zero opens the warning dialog instead of saving.
                     if (value>0) { 
               		    SaveTask myTask = new SaveTask();
                              myTask.execute();
                           }
                     else { showsmsg();}

  				  } else {
  					  Toast toast = Toast.makeText(getApplicationContext(), "Please Select the checkbox when you eat ",Toast.LENGTH_LONG);
  					  toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
  					  toast.show();
  				  }
			}
		});
  		
  	 
		Button  cancelBtn = (Button) findViewById(R.id.button1);
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Log.i("E2", "FoodAmt Cancel from Tab Widget");
        		
                 // Cancelling also sends the broadcast in goback(), so the receiver hears about it
                 // the same way as after a save.
                 goback();
			}
		});
		
     }
	
	private void hideKb(View v) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Shows credit times amount rounded to two places, half up. Example: credit "1.5" and value
	 * 0.75 give 1.125, shown as 1.13.
	 */
	private void  calcsum(double value) { 
		Double dvalue = Double.parseDouble(credit);
		Double  creditvalue= dvalue*value;
		 BigDecimal bigDecimal = BigDecimal.valueOf(creditvalue);
		 bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP); 
		
		TextView pointsText = (TextView)findViewById(R.id.count1);
		pointsText.setText(bigDecimal.toString()); 
		
   }
	
	/**
	 * Exact, case-sensitive match against the four meal names; any other stored value leaves every
	 * box unticked.
	 */
	private void  setchk(String serving_time) {
		if (serving_time.equals( "Breakfast")) {checkBox1.setChecked(true); }
		if (serving_time.equals( "Lunch"))     {checkBox2.setChecked(true);}
		if (serving_time.equals( "Dinner"))    {checkBox3.setChecked(true);}
		if (serving_time.equals( "Snacks"))    {checkBox4.setChecked(true);}
   }
	   
	/**
	 * Maps the ticked meal box to food_when; when none is ticked, food_when keeps whatever it held
	 * before. favorites is set to 1 here and never back to 0.
	 */
	private  void getcheckbox()
	 
	{

		if (checkBox1.isChecked()) {food_when="Breakfast";}
		if (checkBox2.isChecked()) {food_when="Lunch";}
		if (checkBox3.isChecked()) {food_when="Dinner";}
		if (checkBox4.isChecked()){ food_when="Snacks";}
		if (rb.isChecked()) {favorites=1;}
	}
	

	// Loads the stored history entry and fills the views with it
    public void getinitvalue(String id) 
    {
        Log.d(TAG, "getinitvalue()");
        // Distinct query on "userfood" for the rows whose key equals id; the column names go in as
        // one comma-joined string, which SQLite reads as a column list.
        Cursor c =fvdb.getDb(Historyedit.this).query(true, "userfood",new String []
        {"foodname ,food_id," +
             "serving_name ,serving_time," + 
             " amount,serving_id,credit,totalcredit"},
             "key = ? ",new String [] {id},
             null, null, null,null);
  
        // Only the first row is used. With no row, the fields keep their extras values and value
        // stays 0.
        if (c!=null && c.getCount()>0) {

       c.moveToFirst();
       food_id=c.getString(c.getColumnIndex("food_id"));
       food_name=c.getString(c.getColumnIndex("foodname"));
       foodamt=c.getString(c.getColumnIndex("amount"));
       
       serving_name=c.getString(c.getColumnIndex("serving_name"));
       serving_time=c.getString(c.getColumnIndex("serving_time"));
       serving_id=c.getString(c.getColumnIndex("serving_id"));
       credit=c.getString(c.getColumnIndex("credit"));    
       totalcredit=c.getDouble(c.getColumnIndex("totalcredit"));
       Log.d(TAG, "getinitvalue(), totalcredit : "+totalcredit);
       setchk(serving_time);
	   foodName = (TextView)findViewById(R.id.textView1);
	      foodName.setText(food_name); 
	   foodServing = (TextView)findViewById(R.id.textView2);
	      foodServing.setText(serving_name); 
       valueText.setText(foodamt);	
       // Seeds the stepper from the stored amount, so plus and minus start from it.
       value= Double.parseDouble(foodamt);
        }
        c.close();
    }
      public void set()
      {
    	         
    	      foodName = (TextView)findViewById(R.id.textView1);
    	      foodName.setText(food_name); 
    	      foodServing = (TextView)findViewById(R.id.textView2);
    	      foodServing.setText(serving_name);
    	   
      }
        
      /**
       * The broadcast is sent before finish(), so the receiver hears of it while this activity is
       * still closing.
       */
      public void goback() {
      { Intent intent = new Intent(MYOWNACTIONFILTER );  
      intent.putExtra("food",77);
      
      sendBroadcast(intent); } 
      finish();
      }
      
      /**
       * True for any non-null string of length above zero, so " " counts as not empty.
       */
      public static boolean notEmpty(String str) {

  		if ((str != null) && (str.length() > 0)) {
  			return true;
  		}
  		return false;
  	}
      
    
      
      /**
       * Plain alert whose OK button only dismisses it, leaving the user on this screen to change
       * the amount.
       */
      public void showsmsg() 
     	   {  final AlertDialog alertDialog = new AlertDialog.Builder(this).create();  
     	      alertDialog.setTitle("Food Dialog");  
     	      alertDialog.setMessage("Please enter the appropriate  amount for this item");  
     	      alertDialog.setButton("OK", new DialogInterface.OnClickListener() {  
     	    	          	  public void onClick(DialogInterface dialog, int which) {  
     	            alertDialog.dismiss();  
     	        }  
     	    }); 
     	      
     	      alertDialog.show();  
     	    }    
    	
    	   
    	   // Makes the four meal checkboxes mutually exclusive
    	   private void  setcheckbox()
    	   {
    		    
    		   checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
    	  public void onCheckedChanged(CompoundButton  buttonView, boolean isChecked)
    	  { if (isChecked) {
    		  checkBox2.setChecked(false);
    		  checkBox3.setChecked(false);
    		  checkBox4.setChecked(false);
    	  }
    	  else
    		  return;
    	  }
    	});	
    	  checkBox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
    	        public void onCheckedChanged(CompoundButton  buttonView, boolean isChecked)
    	        { if (isChecked) {
    	        	  checkBox1.setChecked(false);
    	        	  checkBox3.setChecked(false);
    	        	checkBox4.setChecked(false);
    	        } 
    	          	return;	 } });
 
    		  checkBox3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
  public void onCheckedChanged(CompoundButton  buttonView, boolean isChecked)
  { if (isChecked) {
	  checkBox2.setChecked(false);
	  checkBox1.setChecked(false);
	  checkBox4.setChecked(false);
  } 
    	return;	 } });
 
  checkBox4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
public void onCheckedChanged(CompoundButton  buttonView, boolean isChecked)
{ if (isChecked) {
	checkBox2.setChecked(false);
	checkBox3.setChecked(false);
	checkBox1.setChecked(false);
} 
    return;
	 } });
  
   }

    	   /**
    	    * onPreExecute and onPostExecute run on the UI thread and open and close the progress
    	    * dialog around doInBackground.
    	    */
    	   private class SaveTask extends AsyncTask<Void, String, String> {
    	        @Override
    	        protected void onPreExecute() {
    	            progressDialog = ProgressDialog.show(Historyedit.this,"", "Saving...");

    	        }

    	        @Override
    	        protected String doInBackground(Void... params) {
    	            try {
    	            	SimpleDateFormat fmt;
      			     	   Calendar cal =  Calendar.getInstance();
        			// a set difdate means the entry belongs to the previous day
        			if(difdate == null)
        			{fmt = new SimpleDateFormat("yyyy-MM-dd");
        	        
        		    // Adding zero days keeps today; both branches format the day as yyyy-MM-dd for
        		    // the lookup of that day's total.
        		    cal.add(Calendar.DAY_OF_MONTH, 0);
        			} else { fmt = new SimpleDateFormat("yyyy-MM-dd");
        				   cal.add(Calendar.DAY_OF_MONTH,-1);
        			}
    	              Context appContext = getApplicationContext();
    	             // Saved amount comes from the stepper, e.g. 1.25 becomes "1.25".
    	             foodamt= Double.toString(value);
        		      
        	              // Drawable ids as decimal strings: starsuggestion marks a favourite
        	              // record, and notebook replaces it when the favourite is removed.
        	              String iconid    = (Integer.valueOf(R.drawable.starsuggestion)).toString();
   					      String iconid0    = (Integer.valueOf(R.drawable.notebook)).toString();
 	 
   					      // New credit, not rounded as on screen: 0.75 times "1.5" is saved as
   					      // "1.125".
   					      String credit1 = Double.toString(value*(Double.parseDouble(credit))) ;
   					      
      					  Log.d(TAG, foodamt);     
       				Double  point = Double.parseDouble(credit1);
       				   // Used here only for the log line below.
       				   CalcFood points = new  CalcFood(Historyedit.this);
       				Log.d(TAG, "Stat edit history : "+ Double.toString(StatDB.getTodayFVP() + (point - totalcredit)));
       			   Log.d(TAG, "Stat edit history : "+Double.toString(points.getamount()) +" "+ "total credit : "+Double.toString(totalcredit)+" "+ "Point : "+Double.toString(point));
       		 
       		 // New day total is that day's stored total minus the old credit plus the new one,
       		 // e.g. 10 - 2 + 3 = 11; the second argument is 0 for today and 1 for the previous
       		 // day.
       		 if (difdate==null)
       		     Stat.SetFoodPoint(StatDB.getTodayFVP2(fmt.format(cal.getTime())) - totalcredit + point, 0);
                    else
                     Stat.SetFoodPoint(StatDB.getTodayFVP2(fmt.format(cal.getTime())) - totalcredit + point, 1);
          
    					  Log.d(TAG, "History edit");
    					  // The last argument to editHistory is the favourite flag, "1" when
    					  // ticked and "0" when not.
    					  if (rb.isChecked())
    					  {
    						 //added favorites
    						  
      					     
    						  fvdb.editHistory(food_id,
    								     foodamt,
      				                     serving_id,
      				                     food_when,  
      				                     serving_name,
      				                     credit1,history_id,"1");
      						
  						 // A favourite record with the star icon is created only if none exists
  						 // for this entry, so repeated saves add no duplicates.
  						 if (!fvdb.checkfavrecords(history_id,iconid))
  						 {
    						
  							  Log.d(TAG, "fav Check  updaterecordfav checked");
  								 fvdb.createRecord(food_name,history_id,serving_name,1000,iconid);
     						 }
  						 
    					    
    					  }
    					  else
    					  {  Log.d(TAG, "fav rb.is unChecked");
    					     fvdb.editHistory(food_id,
    								     foodamt,
      				                     serving_id,
      				                     food_when,  
      				                     serving_name,
      				                    credit1,history_id,"0");        
    						
   						 // Unticking does not delete the favourite record; its icon is switched to
   						 // notebook.
   						 if (fvdb.checkfavrecords(history_id,iconid)) 
    					     { Log.d(TAG, "fav Check  updaterecordfav unchecked");
    					    	 fvdb.updaterecordfav(history_id,iconid0);
    					     }
    					  }
    		        			
    					 // Passes the edited values with mode 1; fields that are not set here are
    					 // passed as null.
    					 new SynchroTasks(Historyedit.this, 1,null,
    		        		  		     food_id,
    		        		  		     foodamt,
    		        		  		     serving_id,
    		        		  		    food_when,
   	    		                        history_id,
  	    		                        credit1,null);
      			} catch (final Exception e) {
    	        	// A toast needs the UI thread; the result tells onPostExecute the save failed.
    	        	runOnUiThread(new Runnable() { public void run() {
    	        	Toast toast = Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG);
        	        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0, TOAST_TOP_MARGIN);   
        			
        	        toast.show();
    	        	} });
    	        	// A non-null result makes onPostExecute skip the saved toast.
    	        	return e.toString();
    	        }
                 return null;
    	        
    	      }
    	  
    	        @Override
    	        protected void onPostExecute(String result) {
    	        	// This runs after every save attempt. It closes the dialog, shows the saved
    	        	// message when doInBackground returned null (no error) and leaves through goback().
    	        	progressDialog.dismiss();
    	        	if (result == null) {
    	        	Toast toast= Toast.makeText(Historyedit.this, "Your serving "+food_name+"   saved to database ", Toast.LENGTH_LONG);
    	        	toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0, TOAST_TOP_MARGIN);   
        			
    	        	toast.show(); }
    				// Reached whether or not the save failed, so the screen always closes after a
    				// save attempt.
    				goback();
    			
    	        }
    	    }
    	 }

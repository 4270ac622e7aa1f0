/*
 * Lets the user set planned time for four periods of a day and save it. Each period's "Xh:YYm"
 * label is the shared state: every plus and minus handler parses it, steps the hour and minute,
 * and passes them to calcsum, which rewrites the label and calls setProgress to move and, when
 * needed, widen the bar, whose change callback rewrites the label and a sidebar text. onCreate
 * attaches all listeners, then loads today's plan through calcsum. The done button copies the
 * labels, opens the sync database and starts a Save thread, whose handler dismisses the dialog,
 * closes the database and finishes.
 */
package net.zallevex.mbc2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import net.zallevex.mbc2.food.fvdb;
import net.zallevex.mbc2.food.syncdb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance is the seek bar listener for all four bars; onProgressChanged tells them
 * apart by view id.
 */
public class MeScreenTime extends SherlockFragmentActivity  implements SeekBar.OnSeekBarChangeListener {
private String TAG = "MeScreenTime";
public double amount;
public EditText hrValueText_dayp4 ;
public EditText minuteValueText_dayp4 ;
public EditText hrValueText_dayp3 ;
public EditText minuteValueText_dayp3 ;
public EditText hrValueText_dayp2 ;
public EditText minuteValueText_dayp2 ;
public EditText hrValueText_dayp1 ;
public EditText minuteValueText_dayp1 ;
private int value=0;
private String hrminvalue = "";
private int hrvalue=0;
private int minutevalue=0;
private String currentSedType="dayp1";
private String hrminvalue_totalsed = "";
private int hrvalue_totalsed=0;
private int minutevalue_totalsed=0;

private String hrminvalue_dayp1 = "";
private String hrminvalue_dayp4 = "";
private String hrminvalue_dayp3 = "";
private String hrminvalue_dayp2 = "";

private int hrvalue_dayp1=0;
private int hrvalue_dayp4=0;
private int hrvalue_dayp3=0;
private int hrvalue_dayp2=0;

private int minutevalue_dayp1=0;
private int minutevalue_dayp4=0;
private int minutevalue_dayp3=0;
private int minutevalue_dayp2=0;

private SQLiteDatabase sDb;
private SeekBar seekbar_dayp1;
private SeekBar seekbar_dayp2;
private SeekBar seekbar_dayp3;
private SeekBar seekbar_dayp4;
/**
 * Built in onCreate with the application context; the Save thread uses it to store the day's point
 * total after a save.
 */
private StatDB Stat;
String itemcredit;
private static final int TOAST_TOP_MARGIN = 20;
/**
 * Read from the launching intent's "existingplan" extra; it stays null when the intent carries no
 * extras.
 */
String existingPlan;
public static final String MYOWNACTIONFILTER="net.zallevex.mbc2.ACTION";
/**
 * Message code the Save thread posts when its work is done; PostHandler acts only on this value.
 */
private final int COMPLETE = 1;
/**
 * Shown by the done button on the UI thread and dismissed by PostHandler once the save finishes,
 * so one dialog covers the whole background job.
 */
private ProgressDialog progressDialog;
/**
 * Opened by opendb just before the Save thread starts and closed by PostHandler after it finishes;
 * each press of the done button creates a new helper.
 */
private syncdb syncDbHelper;

private int wholebarprogress_dayp1;
private int wholebarprogress_dayp2;
private int wholebarprogress_dayp3;
private int wholebarprogress_dayp4;
private TextView progressText_dayp1;
private TextView progressText_dayp2;
private TextView progressText_dayp3;
private TextView progressText_dayp4;
/**
 * Upper bound, in hours, on the whole-bar value in convertSliderProgress: 24 allows at most 1440
 * minutes.
 */
private int MAXIMUMHR=24;
/**
 * Per-period hour caps: the plus buttons stop at this hour with zero minutes, and setProgress
 * never widens that bar past this many hours times 60, so 10 here means at most 600 minutes.
 */
private int MAXIMUMHR_dayp1=10;
private int MAXIMUMHR_dayp2=4;
private int MAXIMUMHR_dayp3=4;
private int MAXIMUMHR_dayp4=6;
/**
 * Zero, used as both the lowest hour and the lowest minute in the button handlers.
 */
private int MINIMUM=0;
private int MAXIMUMMINUTE=59;
/**
 * Number of slider positions that convertSliderProgress assumes; it splits the bar into this many
 * minus one equal steps.
 */
private int PROGRESSBARPOSITIONS=9;
private String mSn;
/**
 * Bound in onCreate to the same label views as the progressText fields, so a write through either
 * field changes the text that the buttons parse back.
 */
public TextView hrminValueText_dayp1 ;
public TextView hrminValueText_dayp3 ;
public TextView hrminValueText_dayp2 ;
public TextView hrminValueText_dayp4 ;

    /**
     * Builds the screen in a fixed order. The theme is set before super.onCreate, and the layout
     * before any findViewById. Every seek bar and button listener is attached before showsedplan
     * runs, so the bar changes caused by loading the plan also reach onProgressChanged. The done
     * button is wired last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i("MBC2", "Me Tab Screentime onCreate");
    	// The theme must be applied before super.onCreate and setContentView so that the inflated
    	// views and the action bar pick it up.
    	setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);         
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.me_screentime);
        
        TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        mSn=tm.getDeviceId();
        // The database from StatDB is kept in sDb; the StatDB object itself is what Save uses
        // later.
        Stat = new StatDB(getApplicationContext());
        sDb = Stat.getDb();
        
        try{
	        Log.i(TAG,"sed populate sed fields");
	        // getExtras returns null when the intent has no extras, hence the check; any other
	        // failure here is only logged and the screen still builds.
	        Bundle extras = getIntent().getExtras();
	        if(extras !=null)
	        {
	            Log.d(TAG, " existingPlan extras :  " + existingPlan);
	        	existingPlan =extras.getString("existingplan");
	        }
	      	}catch (Exception e){
	      	    Log.d(TAG, e.getMessage());
	      	}     
        // Each bar reports to this activity; the listeners go on before showsedplan so that its
        // setProgress calls trigger onProgressChanged.
        seekbar_dayp1 = (SeekBar) findViewById(R.id.me_sed_dayp1_seekbar);
        seekbar_dayp1.setOnSeekBarChangeListener(this);
        
        seekbar_dayp2 = (SeekBar) findViewById(R.id.me_sed_dayp2_seekbar);
        seekbar_dayp2.setOnSeekBarChangeListener(this);
        
        seekbar_dayp3 = (SeekBar) findViewById(R.id.me_sed_dayp3_seekbar);
        seekbar_dayp3.setOnSeekBarChangeListener(this);
        
        seekbar_dayp4 = (SeekBar) findViewById(R.id.me_sed_dayp4_seekbar);
        seekbar_dayp4.setOnSeekBarChangeListener(this);
        
        // These four labels hold each period's current value as text such as "1h:35m"; every
        // button reads its starting value back from here rather than from a field.
        progressText_dayp1= (TextView) findViewById(R.id.me_sed_dayp1_time);
        progressText_dayp2= (TextView) findViewById(R.id.me_sed_dayp2_time);
        progressText_dayp3= (TextView) findViewById(R.id.me_sed_dayp3_time);
        progressText_dayp4= (TextView) findViewById(R.id.me_sed_dayp4_time);
        
		wholebarprogress_dayp1= seekbar_dayp1.getMax();
		wholebarprogress_dayp2= seekbar_dayp2.getMax();
		wholebarprogress_dayp3= seekbar_dayp3.getMax();
		wholebarprogress_dayp4= seekbar_dayp4.getMax();
		
		ImageButton minus_dayp1 = (ImageButton)findViewById(R.id.me_sed_dayp1_minus);
		ImageButton minus_dayp2 = (ImageButton)findViewById(R.id.me_sed_dayp2_minus);
		ImageButton minus_dayp3 = (ImageButton)findViewById(R.id.me_sed_dayp3_minus);
		ImageButton minus_dayp4 = (ImageButton)findViewById(R.id.me_sed_dayp4_minus);
		
		ImageButton plus_dayp1 = (ImageButton)findViewById(R.id.me_sed_dayp1_plus);
		ImageButton plus_dayp2 = (ImageButton)findViewById(R.id.me_sed_dayp2_plus);
		ImageButton plus_dayp3 = (ImageButton)findViewById(R.id.me_sed_dayp3_plus);
		ImageButton plus_dayp4 = (ImageButton)findViewById(R.id.me_sed_dayp4_plus);
		
		// Same view ids as the progressText fields above, so both sets of fields point at the same
		// four labels.
		hrminValueText_dayp1= (TextView) findViewById(R.id.me_sed_dayp1_time);
		hrminValueText_dayp3= (TextView) findViewById(R.id.me_sed_dayp3_time);
		hrminValueText_dayp2= (TextView) findViewById(R.id.me_sed_dayp2_time);
		hrminValueText_dayp4= (TextView) findViewById(R.id.me_sed_dayp4_time);
		
		// Short press on minus for the first period: lowers the label by one five-minute step.
		minus_dayp1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// The label is parsed on every click, so the starting value is whatever calcsum or
				// a bar drag last wrote there.
				int hvalue=parseHour(progressText_dayp1.getText().toString());
 	       	 	int mvalue=parseMinute(progressText_dayp1.getText().toString());
            	Log.d(TAG, "subtract minute short click, current value: " + hvalue + ":" + mvalue );
            	// Steps down to the previous multiple of 5: 37 → 35, 35 → 30. From :00 the minutes
            	// wrap to 55 and the hour drops; 0h:00m stays 0h:00m.
            	if(mvalue == MINIMUM){
            		//wrap to the highest minute step and lower the hour
            		mvalue=55;
            		// Example: 2h:00m becomes 1h:55m; only at hour 0 does the check below undo the
            		// wrap.
            		hvalue=hvalue-1;
            			if(hvalue<MINIMUM){
            				hvalue=MINIMUM; mvalue=MINIMUM;
            			}
            	}else if(mvalue<=5){
            		// Minutes 1 to 5 drop straight to zero without touching the hour.
            		mvalue=MINIMUM;
            	}else if(mvalue<=10){
            		mvalue=5;
            	}else if(mvalue<=15){
            		mvalue=10;
            	}else if(mvalue<=20){
            		mvalue=15;
            	}else if(mvalue<=25){
            		mvalue=20;
            	}else if(mvalue<=30){
            		mvalue=25;
            	}else if(mvalue<=35){
            		mvalue=30;
            	}else if(mvalue<=40){
            		mvalue=35;
            	}else if(mvalue<=45){
            		mvalue=40;
            	}else if(mvalue<=50){
            		mvalue=45;
            	}else if(mvalue<=55){
            		mvalue=50;
            	}else {
            		mvalue=55;
            	}
            	// calcsum rewrites the label and moves the bar; there is no separate field to keep
            	// in step.
            	calcsum(hvalue, mvalue,"dayp1");	
            	Log.d(TAG, "after subtract minute short click, value: " + hvalue + ":" + mvalue );
                } 
		});
		
		// Short press on plus for the first period: raises the minutes to the next multiple of
		// five and rolls into the next hour from 55 or above.
		plus_dayp1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Log.d(TAG, "add minute short click : " );
            	int hvalue=parseHour(progressText_dayp1.getText().toString());
 	       		int mvalue=parseMinute(progressText_dayp1.getText().toString());
 	       		//only step up while below MAXIMUMHR_dayp1
            	if(hvalue<MAXIMUMHR_dayp1){
	            	// Each test is strictly less-than, so an exact multiple always moves up a full
	            	// step: 37 becomes 40, and 40 becomes 45.
	            	if(mvalue<5){
	            		mvalue=5;
	            	}else if(mvalue<10){
	            		mvalue=10;
	            	}else if(mvalue<15){
	            		mvalue=15;
	            	}else if(mvalue<20){
	            		mvalue=20;
	            	}else if(mvalue<25){
	            		mvalue=25;
	            	}else if(mvalue<30){
	            		mvalue=30;
	            	}else if(mvalue<35){
	            		mvalue=35;
	            	}else if(mvalue<40){
	            		mvalue=40;
	            	}else if(mvalue<45){
	            		mvalue=45;
	            	}else if(mvalue<50){
	            		mvalue=50;
	            	}else if(mvalue<55){
	            		mvalue=55;
	            	}else {
	            		//go to minimum minutes, raise the hour
	            		mvalue=MINIMUM;
	            		//raise hour
	            		hvalue=hvalue+1;	
	            		//clamp at the maximum hour with zero minutes
	            		if(hvalue >=MAXIMUMHR_dayp1){
	            		  // Example with the cap of 10: 9h:55m rolls to 10h:00m, and the hour
	            		  // never passes the cap.
	            		  hvalue=MAXIMUMHR_dayp1;
	            		  mvalue=MINIMUM;
	            		}
	            		Log.d(TAG, "add minute short click : set to minimum");
	            	} 
            	}
	        	// Called outside the hour check, so at the cap the click only rewrites the
	        	// unchanged value.
	        	calcsum(hvalue, mvalue,"dayp1");
                } 
		});
		// Long press on minus for the first period: drops to the previous quarter hour. Returning
		// true consumes the press, so the short-click listener does not also fire.
		minus_dayp1.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
    			int hvalue=parseHour(progressText_dayp1.getText().toString());
     	       	 	int mvalue=parseMinute(progressText_dayp1.getText().toString());
                	Log.d(TAG, "subtract minute long click, current value: " + hvalue + ":" + mvalue );
                	// Quarter-hour steps down: 20 → 15 and 15 → 0. From :00 it wraps to :45 of the
                	// previous hour; 0h:00m stays 0h:00m.
                	if(mvalue == MINIMUM){
                		//wrap to the highest quarter and lower the hour
                		mvalue=45;
                		// Example: 1h:00m becomes 0h:45m.
                		hvalue=hvalue-1;
                			if(hvalue<MINIMUM){
                				hvalue=MINIMUM; mvalue=MINIMUM;
                			}
                	}else if(mvalue<=15){
                		// Minutes 1 to 15 drop to zero without touching the hour.
                		mvalue=MINIMUM;
                	}else if(mvalue<=30){
                		mvalue=15;
                	}else if(mvalue<=45){
                		mvalue=30;
                	}else {
                		// Minutes 46 to 59 come down to 45.
                		mvalue=45;
                	}
                	calcsum(hvalue, mvalue,"dayp1");
                	return true;
                } 
		});
		// Long press on plus for the first period: climbs to the next quarter hour. Unlike the
		// short press, there is no hour check before the minutes change.
		plus_dayp1.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
            	int hvalue=parseHour(progressText_dayp1.getText().toString());
 	       		int mvalue=parseMinute(progressText_dayp1.getText().toString());
            	Log.d(TAG, "increase minute long click, current value: " + hvalue + ":" + mvalue );
	        	// Quarter-hour steps up: 10 → 15, and 45 or more → the next hour at :00, clamped to
	        	// the maximum hour at :00.
	        	if(mvalue<15){
	        		mvalue=15;
	        	}else if(mvalue<30){
	        		mvalue=30;
	        	}else if(mvalue<45){
	        		mvalue=45;
	        	}else {
	        		//go to minimum minutes, raise the hour
	        		mvalue=MINIMUM;
	        		//raise hour
	        		hvalue=hvalue+1;	
	        		//clamp at the maximum hour with zero minutes
	        		if(hvalue >=MAXIMUMHR_dayp1){
	        			hvalue=MAXIMUMHR_dayp1;
	        			mvalue=MINIMUM;
	        		}
	        		Log.d(TAG, "add minute LONG click got to maximum minutes for the max hour");
	        	} 
	    
	        	// This second clamp catches labels already at or past the cap: 10h:15m first
	        	// becomes 10h:30m above, and is then forced back to 10h:00m here.
	        	if(hvalue>=MAXIMUMHR_dayp1){ hvalue=MAXIMUMHR_dayp1; mvalue=MINIMUM; }
	        	calcsum(hvalue, mvalue,"dayp1");
	        	return true;
            } 
		});
		
		
		
		// The same five-minute step down as the first period, applied to the third period's label;
		// like the others, it has no upper check.
		minus_dayp3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				int hvalue=parseHour(progressText_dayp3.getText().toString());
 	       	 	int mvalue=parseMinute(progressText_dayp3.getText().toString());
            	Log.d(TAG, "subtract minute short click, current value: " + hvalue + ":" + mvalue );
            	if(mvalue == MINIMUM){
            		//wrap to the highest minute step and lower the hour
            		mvalue=55;
            		hvalue=hvalue-1;
            			if(hvalue<MINIMUM){
            				hvalue=MINIMUM; mvalue=MINIMUM;
            			}
            	}else if(mvalue<=5){
            		mvalue=MINIMUM;
            	}else if(mvalue<=10){
            		mvalue=5;
            	}else if(mvalue<=15){
            		mvalue=10;
            	}else if(mvalue<=20){
            		mvalue=15;
            	}else if(mvalue<=25){
            		mvalue=20;
            	}else if(mvalue<=30){
            		mvalue=25;
            	}else if(mvalue<=35){
            		mvalue=30;
            	}else if(mvalue<=40){
            		mvalue=35;
            	}else if(mvalue<=45){
            		mvalue=40;
            	}else if(mvalue<=50){
            		mvalue=45;
            	}else if(mvalue<=55){
            		mvalue=50;
            	}else {
            		mvalue=55;
            	}
            	calcsum(hvalue, mvalue,"dayp3");	
            	Log.d(TAG, "after subtract minute short click, value: " + hvalue + ":" + mvalue );
                } 
		});
		
		// Five-minute step up for the third period, capped at MAXIMUMHR_dayp3 (4 hours): 3h:55m
		// becomes 4h:00m, and at 4h the click changes nothing.
		plus_dayp3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Log.d(TAG, "add minute short click : " );
            	int hvalue=parseHour(progressText_dayp3.getText().toString());
 	       		int mvalue=parseMinute(progressText_dayp3.getText().toString());
 	       		//only step up while below MAXIMUMHR_dayp3
            	if(hvalue<MAXIMUMHR_dayp3){
	            	if(mvalue<5){
	            		mvalue=5;
	            	}else if(mvalue<10){
	            		mvalue=10;
	            	}else if(mvalue<15){
	            		mvalue=15;
	            	}else if(mvalue<20){
	            		mvalue=20;
	            	}else if(mvalue<25){
	            		mvalue=25;
	            	}else if(mvalue<30){
	            		mvalue=30;
	            	}else if(mvalue<35){
	            		mvalue=35;
	            	}else if(mvalue<40){
	            		mvalue=40;
	            	}else if(mvalue<45){
	            		mvalue=45;
	            	}else if(mvalue<50){
	            		mvalue=50;
	            	}else if(mvalue<55){
	            		mvalue=55;
	            	}else {
	            		//go to minimum minutes, raise the hour
	            		mvalue=MINIMUM;
	            		//raise hour
	            		hvalue=hvalue+1;	
	            		//clamp at the maximum hour with zero minutes
	            		if(hvalue >=MAXIMUMHR_dayp3){
	            		  hvalue=MAXIMUMHR_dayp3;
	            		  mvalue=MINIMUM;
	            		}
	            		Log.d(TAG, "add minute short click : set to minimum");
	            	} 
            	}
	        	calcsum(hvalue, mvalue,"dayp3");
                } 
		});
		// Quarter-hour step down for the third period; 0h:00m stays at zero.
		minus_dayp3.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
    			int hvalue=parseHour(progressText_dayp3.getText().toString());
     	       	 	int mvalue=parseMinute(progressText_dayp3.getText().toString());
                	Log.d(TAG, "subtract minute long click, current value: " + hvalue + ":" + mvalue );
                	if(mvalue == MINIMUM){
                		//wrap to the highest quarter and lower the hour
                		mvalue=45;
                		hvalue=hvalue-1;
                			if(hvalue<MINIMUM){
                				hvalue=MINIMUM; mvalue=MINIMUM;
                			}
                	}else if(mvalue<=15){
                		mvalue=MINIMUM;
                	}else if(mvalue<=30){
                		mvalue=15;
                	}else if(mvalue<=45){
                		mvalue=30;
                	}else {
                		mvalue=45;
                	}
                	calcsum(hvalue, mvalue,"dayp3");
                	return true;
                } 
		});
		// Quarter-hour step up for the third period: 3h:50m rolls to 4h:00m, and the final check
		// forces any value at 4 hours or more to 4h:00m.
		plus_dayp3.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
            	int hvalue=parseHour(progressText_dayp3.getText().toString());
 	       		int mvalue=parseMinute(progressText_dayp3.getText().toString());
            	Log.d(TAG, "increase minute long click, current value: " + hvalue + ":" + mvalue );
	        	if(mvalue<15){
	        		mvalue=15;
	        	}else if(mvalue<30){
	        		mvalue=30;
	        	}else if(mvalue<45){
	        		mvalue=45;
	        	}else {
	        		//go to minimum minutes, raise the hour
	        		mvalue=MINIMUM;
	        		//raise hour
	        		hvalue=hvalue+1;	
	        		//clamp at the maximum hour with zero minutes
	        		if(hvalue >=MAXIMUMHR_dayp3){
	        			hvalue=MAXIMUMHR_dayp3;
	        			mvalue=MINIMUM;
	        		}
	        		Log.d(TAG, "add minute LONG click got to maximum minutes for the max hour");
	        	} 
	    
	        	if(hvalue>=MAXIMUMHR_dayp3){ hvalue=MAXIMUMHR_dayp3; mvalue=MINIMUM; }
	        	calcsum(hvalue, mvalue,"dayp3");
	        	return true;
            } 
		});
		
		
		
		
		// Five-minute step down for the second period, using the same ladder as the other minus
		// buttons.
		minus_dayp2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				int hvalue=parseHour(progressText_dayp2.getText().toString());
 	       	 	int mvalue=parseMinute(progressText_dayp2.getText().toString());
            	Log.d(TAG, "subtract minute short click, current value: " + hvalue + ":" + mvalue );
            	if(mvalue == MINIMUM){
            		//wrap to the highest minute step and lower the hour
            		mvalue=55;
            		hvalue=hvalue-1;
            			if(hvalue<MINIMUM){
            				hvalue=MINIMUM; mvalue=MINIMUM;
            			}
            	}else if(mvalue<=5){
            		mvalue=MINIMUM;
            	}else if(mvalue<=10){
            		mvalue=5;
            	}else if(mvalue<=15){
            		mvalue=10;
            	}else if(mvalue<=20){
            		mvalue=15;
            	}else if(mvalue<=25){
            		mvalue=20;
            	}else if(mvalue<=30){
            		mvalue=25;
            	}else if(mvalue<=35){
            		mvalue=30;
            	}else if(mvalue<=40){
            		mvalue=35;
            	}else if(mvalue<=45){
            		mvalue=40;
            	}else if(mvalue<=50){
            		mvalue=45;
            	}else if(mvalue<=55){
            		mvalue=50;
            	}else {
            		mvalue=55;
            	}
            	calcsum(hvalue, mvalue,"dayp2");	
            	Log.d(TAG, "after subtract minute short click, value: " + hvalue + ":" + mvalue );
                } 
		});
		
		// Five-minute step up for the second period, which shares the 4-hour cap of the third.
		plus_dayp2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Log.d(TAG, "add minute short click : " );
            	int hvalue=parseHour(progressText_dayp2.getText().toString());
 	       		int mvalue=parseMinute(progressText_dayp2.getText().toString());
 	       		//only step up while below MAXIMUMHR_dayp2
            	if(hvalue<MAXIMUMHR_dayp2){
	            	if(mvalue<5){
	            		mvalue=5;
	            	}else if(mvalue<10){
	            		mvalue=10;
	            	}else if(mvalue<15){
	            		mvalue=15;
	            	}else if(mvalue<20){
	            		mvalue=20;
	            	}else if(mvalue<25){
	            		mvalue=25;
	            	}else if(mvalue<30){
	            		mvalue=30;
	            	}else if(mvalue<35){
	            		mvalue=35;
	            	}else if(mvalue<40){
	            		mvalue=40;
	            	}else if(mvalue<45){
	            		mvalue=45;
	            	}else if(mvalue<50){
	            		mvalue=50;
	            	}else if(mvalue<55){
	            		mvalue=55;
	            	}else {
	            		//go to minimum minutes, raise the hour
	            		mvalue=MINIMUM;
	            		//raise hour
	            		hvalue=hvalue+1;	
	            		//clamp at the maximum hour with zero minutes
	            		if(hvalue >=MAXIMUMHR_dayp2){
	            		  hvalue=MAXIMUMHR_dayp2;
	            		  mvalue=MINIMUM;
	            		}
	            		Log.d(TAG, "add minute short click : set to minimum");
	            	} 
            	}
	        	calcsum(hvalue, mvalue,"dayp2");
                } 
		});
		
		
		// Quarter-hour step down for the second period; from :00 it wraps to :45 of the previous
		// hour.
		minus_dayp2.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
    			int hvalue=parseHour(progressText_dayp2.getText().toString());
     	       	 	int mvalue=parseMinute(progressText_dayp2.getText().toString());
                	Log.d(TAG, "subtract minute long click, current value: " + hvalue + ":" + mvalue );
                	if(mvalue == MINIMUM){
                		//wrap to the highest quarter and lower the hour
                		mvalue=45;
                		hvalue=hvalue-1;
                			if(hvalue<MINIMUM){
                				hvalue=MINIMUM; mvalue=MINIMUM;
                			}
                	}else if(mvalue<=15){
                		mvalue=MINIMUM;
                	}else if(mvalue<=30){
                		mvalue=15;
                	}else if(mvalue<=45){
                		mvalue=30;
                	}else {
                		mvalue=45;
                	}
                	calcsum(hvalue, mvalue,"dayp2");
                	return true;
                } 
		});
		// Quarter-hour step up for the second period, forced to 4h:00m once the hour reaches
		// MAXIMUMHR_dayp2.
		plus_dayp2.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
            	int hvalue=parseHour(progressText_dayp2.getText().toString());
 	       		int mvalue=parseMinute(progressText_dayp2.getText().toString());
            	Log.d(TAG, "increase minute long click, current value: " + hvalue + ":" + mvalue );
	        	if(mvalue<15){
	        		mvalue=15;
	        	}else if(mvalue<30){
	        		mvalue=30;
	        	}else if(mvalue<45){
	        		mvalue=45;
	        	}else {
	        		//go to minimum minutes, raise the hour
	        		mvalue=MINIMUM;
	        		//raise hour
	        		hvalue=hvalue+1;	
	        		//clamp at the maximum hour with zero minutes
	        		if(hvalue >=MAXIMUMHR_dayp2){
	        			hvalue=MAXIMUMHR_dayp2;
	        			mvalue=MINIMUM;
	        		}
	        		Log.d(TAG, "add minute LONG click got to maximum minutes for the max hour");
	        	} 
	    
	        	if(hvalue>=MAXIMUMHR_dayp2){ hvalue=MAXIMUMHR_dayp2; mvalue=MINIMUM; }
	        	calcsum(hvalue, mvalue,"dayp2");
	        	return true;
            } 
		});
		
		
		
		// Five-minute step down for the last period.
		minus_dayp4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				int hvalue=parseHour(progressText_dayp4.getText().toString());
 	       	 	int mvalue=parseMinute(progressText_dayp4.getText().toString());
            	Log.d(TAG, "subtract minute short click, current value: " + hvalue + ":" + mvalue );
            	if(mvalue == MINIMUM){
            		//wrap to the highest minute step and lower the hour
            		mvalue=55;
            		hvalue=hvalue-1;
            			if(hvalue<MINIMUM){
            				hvalue=MINIMUM; mvalue=MINIMUM;
            			}
            	}else if(mvalue<=5){
            		mvalue=MINIMUM;
            	}else if(mvalue<=10){
            		mvalue=5;
            	}else if(mvalue<=15){
            		mvalue=10;
            	}else if(mvalue<=20){
            		mvalue=15;
            	}else if(mvalue<=25){
            		mvalue=20;
            	}else if(mvalue<=30){
            		mvalue=25;
            	}else if(mvalue<=35){
            		mvalue=30;
            	}else if(mvalue<=40){
            		mvalue=35;
            	}else if(mvalue<=45){
            		mvalue=40;
            	}else if(mvalue<=50){
            		mvalue=45;
            	}else if(mvalue<=55){
            		mvalue=50;
            	}else {
            		mvalue=55;
            	}
            	calcsum(hvalue, mvalue,"dayp4");	
            	Log.d(TAG, "after subtract minute short click, value: " + hvalue + ":" + mvalue );
                } 
		});
		
		// Five-minute step up for the last period, capped at 6 hours: 5h:58m rolls to 6h:00m.
		plus_dayp4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Log.d(TAG, "add minute short click : " );
            	int hvalue=parseHour(progressText_dayp4.getText().toString());
 	       		int mvalue=parseMinute(progressText_dayp4.getText().toString());
 	       		//only step up while below MAXIMUMHR_dayp4
            	if(hvalue<MAXIMUMHR_dayp4){
	            	if(mvalue<5){
	            		mvalue=5;
	            	}else if(mvalue<10){
	            		mvalue=10;
	            	}else if(mvalue<15){
	            		mvalue=15;
	            	}else if(mvalue<20){
	            		mvalue=20;
	            	}else if(mvalue<25){
	            		mvalue=25;
	            	}else if(mvalue<30){
	            		mvalue=30;
	            	}else if(mvalue<35){
	            		mvalue=35;
	            	}else if(mvalue<40){
	            		mvalue=40;
	            	}else if(mvalue<45){
	            		mvalue=45;
	            	}else if(mvalue<50){
	            		mvalue=50;
	            	}else if(mvalue<55){
	            		mvalue=55;
	            	}else {
	            		//go to minimum minutes, raise the hour
	            		mvalue=MINIMUM;
	            		//raise hour
	            		hvalue=hvalue+1;	
	            		//clamp at the maximum hour with zero minutes
	            		if(hvalue >=MAXIMUMHR_dayp4){
	            		  hvalue=MAXIMUMHR_dayp4;
	            		  mvalue=MINIMUM;
	            		}
	            		Log.d(TAG, "add minute short click : set to minimum");
	            	} 
            	}
	        	calcsum(hvalue, mvalue,"dayp4");
                } 
		});
		
		// Quarter-hour step down for the last period.
		minus_dayp4.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
    			int hvalue=parseHour(progressText_dayp4.getText().toString());
     	       	 	int mvalue=parseMinute(progressText_dayp4.getText().toString());
                	Log.d(TAG, "subtract minute long click, current value: " + hvalue + ":" + mvalue );
                	if(mvalue == MINIMUM){
                		//wrap to the highest quarter and lower the hour
                		mvalue=45;
                		hvalue=hvalue-1;
                			if(hvalue<MINIMUM){
                				hvalue=MINIMUM; mvalue=MINIMUM;
                			}
                	}else if(mvalue<=15){
                		mvalue=MINIMUM;
                	}else if(mvalue<=30){
                		mvalue=15;
                	}else if(mvalue<=45){
                		mvalue=30;
                	}else {
                		mvalue=45;
                	}
                	calcsum(hvalue, mvalue,"dayp4");
                	return true;
                } 
		});
		// Quarter-hour step up for the last period, forced to 6h:00m at or past the cap.
		plus_dayp4.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
            	int hvalue=parseHour(progressText_dayp4.getText().toString());
 	       		int mvalue=parseMinute(progressText_dayp4.getText().toString());
            	Log.d(TAG, "increase minute long click, current value: " + hvalue + ":" + mvalue );
	        	if(mvalue<15){
	        		mvalue=15;
	        	}else if(mvalue<30){
	        		mvalue=30;
	        	}else if(mvalue<45){
	        		mvalue=45;
	        	}else {
	        		//go to minimum minutes, raise the hour
	        		mvalue=MINIMUM;
	        		//raise hour
	        		hvalue=hvalue+1;	
	        		//clamp at the maximum hour with zero minutes
	        		if(hvalue >=MAXIMUMHR_dayp4){
	        			hvalue=MAXIMUMHR_dayp4;
	        			mvalue=MINIMUM;
	        		}
	        		Log.d(TAG, "add minute LONG click got to maximum minutes for the max hour");
	        	} 
	    
	        	if(hvalue>=MAXIMUMHR_dayp4){ hvalue=MAXIMUMHR_dayp4; mvalue=MINIMUM; }
	        	calcsum(hvalue, mvalue,"dayp4");
	        	return true;
            } 
		});
		


		// Runs after all listeners exist, so the loaded plan reaches both the labels and the bars.
		showsedplan();
	 	    
			  
		 // Done button: shows a dialog, copies the four labels and saves them on a background
		 // thread.
		 Button savesed_btn=(Button) findViewById(R.id.me_sed_done_button);
		 savesed_btn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
		        	progressDialog = ProgressDialog.show(MeScreenTime.this, "",             
		        	"Saving...");                         	
		        	// The label texts are copied here, on the UI thread, so the worker thread
		        	// never touches a view. The order is first, second, third, then last period,
		        	// and todayvalues keeps that order.
		        	String[] xhcolonxxmin = new String[4];
		        	xhcolonxxmin[0]=progressText_dayp1.getText().toString();
		        	xhcolonxxmin[1]=progressText_dayp2.getText().toString();
		        	xhcolonxxmin[2]=progressText_dayp3.getText().toString();
		        	xhcolonxxmin[3]=progressText_dayp4.getText().toString();
		        	// The sync helper is opened here on the UI thread, before the thread starts;
		        	// PostHandler closes it when the save completes.
		        	opendb(MeScreenTime.this);
		        	// Save runs off the UI thread and reports back through its own Handler.
		        	Thread dfThread = new Thread(new Save(xhcolonxxmin));
		        	dfThread.start();
		        } 
			});
    }
    
    
    /**
     * Turns the four label strings into total minutes per period, in the same order: "1h:35m"
     * gives 1*60+35 = 95. The array must hold at least four entries, and a label that parseHour or
     * parseMinute cannot read throws NumberFormatException.
     */
    private Integer[] todayvalues(String[] xhcolonxxmin){
    	 Integer[] arr = new Integer[4];
    	 int i;
    	 for(i=0;i<4;i++){
        	 //get hours
    		 String temphr=Integer.toString(parseHour(xhcolonxxmin[i]));
        	 String tempmin=Integer.toString(parseMinute(xhcolonxxmin[i]));
        	 // The int-to-string-to-int round trip leaves the values unchanged, so each entry is
        	 // hours times 60 plus minutes.
        	 arr[i] = Integer.parseInt(temphr)*60+Integer.parseInt(tempmin);
    	 }
    	 return arr;
     }
    /**
     * Creates a new syncdb helper for the given context and opens it with a fixed password string;
     * the helper is kept in a field so that PostHandler can close it.
     */
    public void opendb(Context context)
    { 
      String password ="DB_PASSWORD_PLACEHOLDER";
	  syncDbHelper = new syncdb(context);
	  syncDbHelper.open(password);
    }
    
    /**
     * Loads today's planned values from the phone database and shows each one through calcsum.
     */
    private void showsedplan(){

    	String datewanted="today";
    	String planoractual="plan";
    	// Each row is read as a period key in column 0 and a time string in column 1; rows whose
    	// key is not one of dayp1 to dayp4 are still passed on, but calcsum ignores them.
    	String[][] fillplanned = fvdb.getSed(datewanted,planoractual,"phonedb");
    	 Log.i(TAG, "Loading from db: got fillplanned whose length is" + fillplanned.length);
    	 for(int i=0; i<fillplanned.length;i++){
    		 String temptotalminutes = fillplanned[i][1];
    		 // A plain number without 'h' or ':' reads as hour 0 plus that many minutes. For
    		 // example, "90" gives 0 and 90, so calcsum first writes 0h:90m and setProgress sets
    		 // 90 minutes, after which onProgressChanged can rewrite the label as 1h:30m.
    		 int temphrvalue = parseHour(temptotalminutes);
    		 int tempminutevalue = parseMinute(temptotalminutes);
    		 Log.i(TAG, "Loading from db: for dayp" + i + "1" + "fillplanned day range:" + fillplanned[i][0]  +" totalminutes is " + temptotalminutes + "temphr is " + temphrvalue + ", tempmin is " + tempminutevalue);
    		 calcsum(temphrvalue,tempminutevalue, fillplanned[i][0] );
    		 Log.i(TAG, "Loading from db, did calcsum");
    		 Log.i(TAG, "Loading from db, did setProgress");
    	 } 
    	 
    	Log.i(TAG, "show sedentary plan");
    }
    

	private void calcsum(int value){
		try{
		int displayMinuteValue= minutevalue;
		String leadingZero ="";
		if (displayMinuteValue <10){
			leadingZero="0";
		}
		}catch (Exception e){
	      Log.d(TAG, e.getMessage());
	}

	}
	private void calcsum(int value, String sedactivity){
		try{
		int displayMinuteValue= minutevalue;
		String leadingZero ="";
		if (displayMinuteValue <10){
			leadingZero="0";
		}

		if(sedactivity=="dayp1"){
			int curHour = parseHour(hrminValueText_dayp1.getText().toString());
			int curMinute = parseMinute(hrminValueText_dayp1.getText().toString());
        	hrminValueText_dayp1.setText(Integer.toString(curHour) + ":" + leadingZero + Integer.toString(curMinute));
    	}else if(sedactivity=="dayp3"){
            hrminValueText_dayp3.setText(Integer.toString(hrvalue) + ":" + leadingZero + Integer.toString(minutevalue));
        }else if(sedactivity=="dayp2"){
            hrminValueText_dayp2.setText(Integer.toString(hrvalue) + ":" + leadingZero + Integer.toString(minutevalue));
        }else if(sedactivity=="dayp4"){
            hrminValueText_dayp4.setText(Integer.toString(hrvalue) + ":" + leadingZero + Integer.toString(minutevalue));
        }

		}catch (Exception e){
	      Log.d(TAG, e.getMessage());
		}

	}
	
	/**
	 * Writes the hours and minutes into the matching label as "Xh:YYm", then calls setProgress for
	 * that period. A key other than the four period names does nothing, and any exception is only
	 * logged.
	 */
	private void calcsum(int hours, int minutes, String sedactivity){
    	try{
    		String leadingZero ="";
    		// Minutes below 10 get a leading zero, so 1 hour and 5 minutes shows as "1h:05m";
    		// values of 60 or more are written as given.
    		if (minutes <10){
    			leadingZero="0";
    		}

        	boolean tempdebug;
        	if(sedactivity=="dayp1"){
        		tempdebug=true;
        	}else{
        		tempdebug=false;
        	}
        	Log.i(TAG, "I'm at calcsum, sedactivity is" + sedactivity + " Does it equal dayp1" + sedactivity.equals("dayp1") + "is it==" + tempdebug);
        	
        	// Looks the four labels up again on each call, so the fields point at the current
        	// layout's views.
        	hrminValueText_dayp1= (TextView)  findViewById(R.id.me_sed_dayp1_time);
        	hrminValueText_dayp3= (TextView)  findViewById(R.id.me_sed_dayp3_time);
        	hrminValueText_dayp2= (TextView)  findViewById(R.id.me_sed_dayp2_time);
        	hrminValueText_dayp4= (TextView)  findViewById(R.id.me_sed_dayp4_time);
        	// equals compares the key's text, so keys built at run time, such as those read from
        	// the database, also match.
        	if(sedactivity.equals("dayp1")){
        		Log.i(TAG, "I'm at calcsum, dayp1");
        		hrminValueText_dayp1.setText(Integer.toString(hours) + "h:" + leadingZero + Integer.toString(minutes) + "m" );
        		Log.i(TAG, "I'm at calcsum, dayp1 post setText hours: " + hours + " minutes: " + minutes);
        		// setProgress may make the bar call onProgressChanged, which rewrites this same
        		// label from the bar's value.
        		setProgress(sedactivity, hours, minutes);
            	
        		Log.i(TAG, "I'm at calcsum, dayp1 post setProgress");
    		}else if(sedactivity.equals("dayp3")){
                hrminValueText_dayp3.setText(Integer.toString(hours) + "h:" + leadingZero + Integer.toString(minutes) + "m");
                setProgress(sedactivity, hours, minutes);
            }else if(sedactivity.equals("dayp2")){
                hrminValueText_dayp2.setText(Integer.toString(hours) + "h:" + leadingZero + Integer.toString(minutes) + "m");
                setProgress(sedactivity, hours, minutes);
            }else if(sedactivity.equals("dayp4")){
                hrminValueText_dayp4.setText(Integer.toString(hours) + "h:" + leadingZero + Integer.toString(minutes) + "m");
                setProgress(sedactivity, hours, minutes);

            }

        	 
    	}catch (Exception e){
            Log.i(TAG, "I'm at catch part of calcsum");
            Log.d(TAG, e.getMessage());
    	}
        
    }
    
    /**
     * Reads the hour from "1h:35m" (the text before the first 'h') or from "1:35" (the text before
     * the colon); a string with neither marker gives 0. A null string throws, and a non-number
     * before the marker throws NumberFormatException.
     */
    private int parseHour(String xh_colon_xxm){
    	int parsedHr = 0;
    	String temp;
    	Log.d(TAG, "given  " + xh_colon_xxm );
    	int letterh_pos = xh_colon_xxm.indexOf('h');
    	if (letterh_pos==-1){
    		letterh_pos = xh_colon_xxm.indexOf(':');
			if (letterh_pos!=-1){
				temp = xh_colon_xxm.substring(0, letterh_pos);
				Log.d(TAG, "colon exists at " + letterh_pos  + ", temp is  " + temp );
				parsedHr = Integer.parseInt(temp);
			}
    	}else {
    		temp = xh_colon_xxm.substring(0, letterh_pos);
    		Log.d(TAG, "h exists at " + letterh_pos  + ", temp is  " + temp );
        	parsedHr = Integer.parseInt(temp);
    	}

    	Log.d(TAG, "given  " + xh_colon_xxm + ", parsedHr is " + parsedHr );
    	return parsedHr;
    }
        
    /**
     * Reads the minutes in one of three ways. In "1h:35m" it takes the text between the colon and
     * the first 'm', and in "1:35" everything after the colon. A string with no colon is read
     * whole, so "45" gives 45 and "" gives 0. Text that is not a number throws
     * NumberFormatException.
     */
    private int parseMinute(String xh_colon_xxm){
    	String temp;
    	Log.d(TAG, "parse minutes given  " + xh_colon_xxm );
    	int parsedMinutes=0;
    	int colon_pos = xh_colon_xxm.indexOf(':');
    	if (colon_pos==-1){
    		Log.d(TAG, "parse minutes, no colon xh_colon_xxm" + xh_colon_xxm);
    		if(xh_colon_xxm!=null && xh_colon_xxm.length()>0){
    			parsedMinutes = Integer.parseInt(xh_colon_xxm);
    		}else{
    			parsedMinutes=0;
    			Log.d(TAG, "parse minutes, no colon xh_colon_xxm was passed nothing");
    		}
    	}else {
    		int letterm_pos = xh_colon_xxm.indexOf('m');
			if (letterm_pos==-1){
				temp = xh_colon_xxm.substring(colon_pos+1);
				Log.d(TAG, "colon exists at " + colon_pos  + ", but there is no m, temp is  " + temp );
				parsedMinutes = Integer.parseInt(temp);
			}else{
				temp = xh_colon_xxm.substring(colon_pos+1, letterm_pos);
				Log.d(TAG, "colon exists at " + colon_pos  + " m is " + temp +", temp is  " + temp );
				parsedMinutes = Integer.parseInt(temp);
			}
    	}
    	Log.d(TAG, "given  " + xh_colon_xxm + ", parsedMinutes are " + parsedMinutes );
    	return parsedMinutes;
    }
    
    /**
     * Formats a total of minutes as "Xh:YYm": 95 gives "1h:35m" and 5 gives "0h:05m". If anything
     * throws, the empty string is returned.
     */
    private String gethrminsum(int value){
	      String hrmin="";
	    	try{
		      int displayMinuteValue= getminutes(value);
		      int displayHrValue = getnumhr(value);
		      String leadingZero ="";
	      	  if (displayMinuteValue <10){
	      		leadingZero="0";
	      	  }
	      	  hrmin = Integer.toString(displayHrValue) + "h:" + leadingZero + Integer.toString(displayMinuteValue) + "m";
		      Log.i(TAG, "function gethrminsum was passed value " + value + " and says hrmin should be " + hrmin  );
	      }catch (Exception e){
		      Log.d(TAG, e.getMessage());
	    	}
	      return hrmin;
    }
    
    private int gethr(int totalminutes){
    	int hr=0;
    	if(totalminutes>0){
    		int minutes = totalminutes % 60;
    		hr=totalminutes-minutes;
    	}
    	return hr;	
    }   
    
    /**
     * Whole hours in a total of minutes: 125 minus its remainder of 5 is 120, and 120 divided by
     * 60 gives 2. Totals under 60, zero or negative give 0.
     */
    private int getnumhr(int totalminutes){
    	int hr=0;
    	if(totalminutes>0){
    		int minutes = totalminutes % 60;
    		hr=totalminutes-minutes;
    			if(hr >=60){
    				hr=hr/60;
    			}
    	}
    	return hr;	
    }   
    
    /**
     * Minutes left over after the whole hours: 125 gives 5, and zero or negative totals give 0.
     */
    private int getminutes(int totalminutes){
    	int minutes=0;
    	if(totalminutes > 0){
    		minutes = totalminutes % 60;
    	}
    	return minutes;
    }
    
    /**
     * Converts hours and minutes to total minutes: 1 and 35 give 95.
     */
    private int gettotalminutes(int hour, int minute){
    	int totalminutes=hour*60+minute;  
    	return totalminutes;
    }
    /**
     * 
     * @param sliderposition: is what you get back from the progress bar
     * @param wholebarvalue: is max value of progress bar
     * @return  a string value for h:xxm, such as 1h:35m. 
     */
    public String convertSliderProgress(int sliderposition, int wholebarvalue) {
		int curToDisplay=0;
		String hrmin="";
		// The bar's whole value is capped at a full day, 24*60 = 1440 minutes.
		if (wholebarvalue > MAXIMUMHR*60){
			wholebarvalue=MAXIMUMHR*60;
			Log.i(TAG, "user tried to exceed number of minutes in day");
		}
		Log.i(TAG, "at convertSliderProgress. wholebarvalue: " + wholebarvalue + ", sliderposition" + sliderposition + ", number of positions possible" + PROGRESSBARPOSITIONS );
		// Each position is worth wholebarvalue/(PROGRESSBARPOSITIONS-1) minutes, using integer
		// division. A 600-minute bar gives 600/8 = 75, so position 3 shows 225 minutes, "3h:45m";
		// a bar of under 8 minutes gives steps of 0.
		curToDisplay=sliderposition*(wholebarvalue/(PROGRESSBARPOSITIONS-1));
		Log.i(TAG, "go to minutes: " + curToDisplay);
		
		hrmin=gethrminsum(curToDisplay); 
    	Log.i(TAG,  "go to display hrmin: " + hrmin);
        Log.i(TAG , "progress bar position: " + sliderposition  + " " + hrmin);
		return hrmin;
     }
    
    /**
     * Moves the period's bar to hours*60+minutes, first widening the bar when the value is beyond
     * its max. Only the bar whose key matches is touched; a key outside the four names changes
     * nothing.
     */
    public void setProgress(String sedactivity, int hour, int min){
		int totalminutes=gettotalminutes(hour,min);
		int maxProgress=0;
		if("dayp1".equals(sedactivity)){
			Log.i(TAG, "made it to setProgress dayp1");
			maxProgress= seekbar_dayp1.getMax();
			Log.i(TAG, "made it to setProgress dayp1, set maxProgress");
			// Worked example with a bar max of 120 and a value of 200: 120 grows to 159 (120*1.33,
			// truncated), then to 211, which is enough, so the max becomes 211. The max only ever
			// grows here.
			if(totalminutes >maxProgress){
				//grow the bar's max by a third until the value fits, capped at the period's maximum
				while((totalminutes > maxProgress) && (maxProgress <= MAXIMUMHR_dayp1*60) && (maxProgress >=1)){
					maxProgress=(int) (maxProgress+maxProgress*.33);
				}
				// The loop can overshoot the cap by one step, so the max is pulled back to the
				// period cap, which is 600 minutes for the first period.
				if( maxProgress > MAXIMUMHR_dayp1*60){
					maxProgress=MAXIMUMHR_dayp1*60;
				}				
				seekbar_dayp1.setMax(maxProgress);
			}	
			// If the value is still larger than the capped max, the bar stores its max instead,
			// and onProgressChanged then writes that clamped value into the label.
			seekbar_dayp1.setProgress(totalminutes); 
			Log.i(TAG, "Here i am in first period of day in setProgress. maxProgress: " + maxProgress  +", my value: " +  totalminutes);	
		}
		// The remaining periods repeat the same growth and cap, each with its own bar and hour
		// limit (4, 4 and 6 hours).
		if("dayp2".equals(sedactivity)){
			Log.i(TAG, "made it to setProgress dayp2");
			maxProgress= seekbar_dayp2.getMax();
			Log.i(TAG, "made it to setProgress dayp2, set maxProgress");
			if(totalminutes >maxProgress){
				while((totalminutes > maxProgress) && (maxProgress <= MAXIMUMHR_dayp2*60) && (maxProgress >=1)){
					maxProgress=(int) (maxProgress+maxProgress*.33);
				}
				if( maxProgress > MAXIMUMHR_dayp2*60){
					maxProgress=MAXIMUMHR_dayp2*60;
				}					
				seekbar_dayp2.setMax(maxProgress);
			}	
			seekbar_dayp2.setProgress(totalminutes); 
			Log.i(TAG, "Here i am in second period of day in setProgress");
		}
		if("dayp3".equals(sedactivity)){
			Log.i(TAG, "made it to setProgress dayp3");
			maxProgress= seekbar_dayp3.getMax();
			Log.i(TAG, "made it to setProgress dayp3, set maxProgress");
			if(totalminutes >maxProgress){
				while((totalminutes > maxProgress) && (maxProgress <= MAXIMUMHR_dayp3*60) && (maxProgress >=1)){
					maxProgress=(int) (maxProgress+maxProgress*.33);
				}
				if( maxProgress > MAXIMUMHR_dayp3*60){
					maxProgress=MAXIMUMHR_dayp3*60;
				}
				seekbar_dayp3.setMax(maxProgress);
			}	
			seekbar_dayp3.setProgress(totalminutes); 
			Log.i(TAG, "Here i am in third period of day in setProgress");
		}
		if("dayp4".equals(sedactivity)){
			Log.i(TAG, "made it to setProgress dayp4");
			maxProgress= seekbar_dayp4.getMax();
			Log.i(TAG, "made it to setProgress dayp4, set maxProgress");
			if(totalminutes >maxProgress){
				while((totalminutes > maxProgress) && (maxProgress <= MAXIMUMHR_dayp4*60) && (maxProgress >=1)){
					maxProgress=(int) (maxProgress+maxProgress*.33);
				}
				if( maxProgress > MAXIMUMHR_dayp4*60){
					maxProgress=MAXIMUMHR_dayp4*60;	
				}
				seekbar_dayp4.setMax(maxProgress);
			}	
			seekbar_dayp4.setProgress(totalminutes); 
			Log.i(TAG, "Here i am in last period of day in setProgress");
		}
    }
    /* ignores progress bar details, just uses the number
     * @param sliderposition: is what you get back from the progress bar
     * @return  a string value for h:xxm, such as 1h:35m. 
     */
    
    public String convertSliderProgressStupid(int sliderposition) {
    	// Treats the bar position as minutes directly, so 95 gives "1h:35m". onProgressChanged
    	// formats every bar with this method, so a bar's progress and its label refer to the same
    	// number of minutes.
    	int hr=getnumhr(sliderposition);
		int minutes = getminutes(sliderposition);	
		String mintwodigits=Integer.toString(minutes);
		if(minutes <10){
			mintwodigits="0" + mintwodigits;
		}
		String hrmin = Integer.toString(hr)+ "h:" + mintwodigits + "m";
		Log.i(TAG, "progress bar position from Stupid: " + sliderposition +  " " + hrmin);
		return hrmin; 
    }
    

	/**
	 * Runs for user drags and for setProgress calls from code alike, since fromUser is not
	 * checked. It writes the bar's minutes as "Xh:YYm" into the period's main label and its
	 * sidebar text. Because the buttons parse the main label, a drag changes where the next button
	 * press starts.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{		
		Log.v(TAG, seekBar + "");
		
		// The text is computed once and shared by both labels of the matching period.
		String progressStupidDisplay= convertSliderProgressStupid(progress);
		// Bars with any other id are left alone.
		switch (seekBar.getId()){

	    case R.id.me_sed_dayp1_seekbar:
			progressText_dayp1.setText(progressStupidDisplay);	
			// The sidebar view is looked up on each callback rather than kept in a field.
			TextView progressText_dayp1_sidebar = (TextView) findViewById(R.id.me_sed_dayp1_min_text);
			progressText_dayp1_sidebar.setText(progressStupidDisplay);
			break;
	
	    case R.id.me_sed_dayp2_seekbar:
			progressText_dayp2.setText(progressStupidDisplay);		
			TextView progressText_dayp2_sidebar = (TextView) findViewById(R.id.me_sed_dayp2_min_text);
			progressText_dayp2_sidebar.setText(progressStupidDisplay);
			break;
	
	    case R.id.me_sed_dayp3_seekbar:
	    	progressText_dayp3.setText(progressStupidDisplay);		
			TextView progressText_dayp3_sidebar = (TextView) findViewById(R.id.me_sed_dayp3_min_text);
			progressText_dayp3_sidebar.setText(progressStupidDisplay);
			break;
	
	    case R.id.me_sed_dayp4_seekbar:
	    	progressText_dayp4.setText(progressStupidDisplay);		
	    	TextView progressText_dayp4_sidebar = (TextView) findViewById(R.id.me_sed_dayp4_min_text);
	    	progressText_dayp4_sidebar.setText(progressStupidDisplay);
			break;
		}
		
    }
	/**
	 * Both tracking callbacks are required by OnSeekBarChangeListener and do nothing here.
	 */
	public void onStartTrackingTouch(SeekBar seekbar) {
	}
	public void onStopTrackingTouch(SeekBar seekbar) {
	}
    
	/* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    // The action bar's home item goes back to MBC2TabWidget; FLAG_ACTIVITY_CLEAR_TOP reuses an
	    // instance already on the back stack and closes the activities above it.
	    switch (item.getItemId()) {
	    
	    case android.R.id.home:
            Intent myIntent = new Intent(this, MBC2TabWidget.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            break;
	    default:
	    	break;
	    }
	    // Returns true for every item, including items it does not handle.
	    return true;
    }
	/**
	 * Background job for the done button: converts the copied labels to minutes, builds the plan
	 * JSON, stores it locally and for sync, updates the point total, and then signals the UI
	 * thread.
	 */
	public class Save implements Runnable
	{
		/**
		 * The copied label texts, in period order; nothing else from the activity's views is read
		 * on this thread.
		 */
		private String[] xhcolonxxmin;
		public Save(String[] xhcolonxxmin){
			this.xhcolonxxmin = xhcolonxxmin;
		}
		public void run(){
		 	  // savetoSedPlan turns the four minute totals into the plan object; the fields added
		 	  // below set is_plan to 1 and is_actual to 0.
		 	  JSONObject plan = fvdb.savetoSedPlan(todayvalues(xhcolonxxmin));
		 	 try {
		      plan.put("when_sed", "when_sed");
		      plan.put("is_plan", 1);
		      plan.put("is_actual", 0);
		 	 } catch (JSONException e) {
		 		  e.printStackTrace();
		 	 }
			 fvdb.SaveSed(plan);
			 syncdb.SedSyncSave(plan);
			 //Get, set local point totals
			 Stat.SetSedPoint(fvdb.getSedTotal("today","plan","phonedb"));
		     Log.d(TAG, "Json : " + plan.toString());
		     // The message is sent only after the local save, the sync save and the point update
		     // have all returned, so the dialog stays up for the whole job.
		     Message msg = new Message();
		     msg.what = COMPLETE;
		     PostHandler.sendMessage(msg);
		}
		
		
		/**
		 * Save objects are built in the done button's click, on the UI thread, and this Handler
		 * uses the no-argument constructor. It therefore belongs to the main looper, and
		 * handleMessage runs there, where the dialog can be dismissed and the activity finished.
		 */
		private Handler PostHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case COMPLETE:
	            	// The steps run in this order: dismiss the dialog, close the helper that
	            	// opendb opened, then finish the activity.
	            	progressDialog.dismiss();
	            	syncDbHelper.close();
	            	finish();
	                break;
	            default:
	                break;
	            }
	        }
	    };
	}

	class ViewHolder {
		ImageView icon1;
		public ImageView icon2;
	}
}

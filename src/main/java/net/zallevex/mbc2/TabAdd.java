/*
 * Shows the current day's food log as four meal buttons (Breakfast, Lunch, Dinner, Snacks), each
 * with a whole-number credit figure and up to three apple icons for the quarter fractions of its
 * points. Each time the screen comes back, showtodayfood reloads per-meal totals from mealamount,
 * which is backed by fvdb2. ismealexists then finds each meal's row, and the views are redrawn.
 * The trigger fields set during that redraw decide what each meal button opens: AddItem2 for an
 * empty meal, Plates2 once it has entries, with Session holding the chosen meal name. A date
 * slider opens History2 for the day before today or History for any other day, and an options
 * dialog or menu opens recipes or preferences.
 */
package net.zallevex.mbc2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.zallevex.dateslider.DateSlider;
import net.zallevex.dateslider.DefaultDateSlider;
import net.zallevex.mbc2.food.History;
import net.zallevex.mbc2.food.Plates2;
import net.zallevex.mbc2.food.RecipeList;
import net.zallevex.mbc2.food.fvdb2;
import net.zallevex.mbc2.food.mealamount;

import shimmer.Session;

public class TabAdd extends SherlockFragmentActivity implements CustomListDialog.CustomListDialogListener{

	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	
	/**
	 * 0 makes the meal button open AddItem2 and 1 makes it open Plates2. showtodayfood sets 1 when
	 * that meal has entries and 0 when it has none.
	 */
	private int btrigger = 0;
	/**
	 * ltrigger, dtrigger and strigger follow the same 0/1 rule for the Lunch, Dinner and Snacks
	 * buttons.
	 */
	private int ltrigger = 0;
	private int dtrigger = 0;
	private int strigger = 0;

	private int credit1 = 0;
	private int credit2 = 0;
	private int credit3 = 0;
	private int credit4 = 0;
	
	
	/**
	 * Position of each meal's row in MealObj, or -1 when that meal has no row; ismealexists
	 * rewrites all four on every redraw.
	 */
	private int breakfast_index = -1;
	private int dinner_index = -1;
	private int lunch_index = -1;
	private int snacks_index = -1;
	

	private String foodname;
	private String amount;
	private String serving;
	private fvdb2 fvDbHelper;
	ProgressDialog pd;
	private Integer numCat;

	/**
	 * SQLite expression for the current local date; it is package visible and static, and
	 * onDateSet declares a local String date that hides it inside that method.
	 */
	static String date = "DATE(DATETIME('NOW','localtime'))";

	private EditText searchItem;
	private TextView searchResult;

	/**
	 * Rows returned by mealamount.getamount(); showtodayfood reads each row's meal name and its
	 * points string, such as "2.75".
	 */
	private MealModel[] MealObj;

	/**
	 * Replaced with a new instance in onResume, always built over the same fvDbHelper.
	 */
	mealamount am;
	private ImageButton dialogbutn;
	private FanMeter fmCal;
	private FanMeter fmFat;
	
	/**
	 * Id shared by the history button's showDialog call, onCreateDialog and the check in
	 * onDateSet.
	 */
	static final int DEFAULTDATESELECTOR_ID = 0;
	private TextView dateText;
	private MBC2App app;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the views and click handlers once; nothing is drawn from the meal data here,
		// because onResume runs after onCreate and redraws it.
		Log.i("MBC2", "TabAdd onCreate");
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.food_tab);
		
		app=(MBC2App)getApplication();
		
		app.clearSearchHint = true; // auto clear the search hint
		
		HistoryItem = (TextView) findViewById(R.id.textView1);
		// A single helper created here is passed to every mealamount this activity builds,
		// including the one made in onResume.
		fvDbHelper = new fvdb2(this);

		am = new mealamount(this,fvDbHelper);
		MealObj = am.getamount();		
		

		dialogbutn = (ImageButton) findViewById(R.id.dialogbuttn);

		// Opens the Options list; the chosen position comes back through onOkEditDialog.
		dialogbutn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});


		HistoryItem.setText("Today: " + Session.getToday());
		ImageButton history = (ImageButton) findViewById(R.id.button2);
		// Activity.showDialog builds the slider through onCreateDialog on first use and reuses
		// that dialog for later clicks.
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DEFAULTDATESELECTOR_ID); // date slider dialog
			}
		});

		breakfast = (ImageButton) findViewById(R.id.Breakfast);
		breakfast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// btrigger is read at click time, so the target follows the most recent
				// showtodayfood redraw rather than the state at onCreate.
				switch (btrigger) {
				case 0: {
					Intent dialogIntent = new Intent(getBaseContext(),AddItem2.class); // User must select from list
					// Session is written before the start call, so the meal name and food trigger
					// are already set when the new screen is launched.
					Session.setEattime("Breakfast");
					Session.setFood_trigger(0);
					// The flag is needed because the start goes through the application context,
					// which is not an Activity.
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);

					break;
				}
				case 1: {
					Intent dialogIntent = new Intent(getBaseContext(),Plates2.class); // User must select plates from list
					Session.setEattime("Breakfast");
					Session.setFood_trigger(0);
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);
					break;
				}
				}
			}
		});

		ImageButton dinner = (ImageButton) findViewById(R.id.Dinner);
		dinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same dispatch as Breakfast, keyed on dtrigger and recording "Dinner" as the
				// meal.
				switch (dtrigger) {
				case 0: {
					Intent dialogIntent = new Intent(getBaseContext(),AddItem2.class); // User must select from list
					Session.setEattime("Dinner");
					Session.setFood_trigger(0);
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);

					break;
				}
				case 1: {
					Intent dialogIntent = new Intent(getBaseContext(),Plates2.class); // User must select plates from list
					Session.setEattime("Dinner");
					Session.setFood_trigger(0);
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);
					break;
				}
				}
			}
		});

		ImageButton Lunch = (ImageButton) findViewById(R.id.Lunch);
		Lunch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same dispatch as Breakfast, keyed on ltrigger and recording "Lunch".
				switch (ltrigger) {
				case 0: {
					Intent dialogIntent = new Intent(getBaseContext(),AddItem2.class); // User must select from list
					Session.setEattime("Lunch");
					Session.setFood_trigger(0);
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);

					break;
				}
				case 1: {
					Intent dialogIntent = new Intent(getBaseContext(),Plates2.class); // User must select plates from list
					Session.setEattime("Lunch");
					Session.setFood_trigger(0);
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);
					break;
				}
				}
			}
		});

		ImageButton Snacks = (ImageButton) findViewById(R.id.Snacks);
		Snacks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same dispatch as Breakfast, keyed on strigger and recording "Snacks".
				switch (strigger) {
				case 0: {
					Intent dialogIntent = new Intent(getBaseContext(),AddItem2.class); // User must select from list
					Session.setEattime("Snacks");
					Session.setFood_trigger(0);
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);

					break;
				}
				case 1: {
					Intent dialogIntent = new Intent(getBaseContext(),Plates2.class); // User must select plates from list
					Session.setEattime("Snacks");
					Session.setFood_trigger(0);
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);
					break;
				}
				}
			}
		});

	}
	
	
	/**
	 * Redraws all four meals in a fixed order: breakfast, dinner, lunch, snacks. For each meal it
	 * sets the button background and trigger, then shows or hides the credit image, the credit
	 * number and the three apples. Every meal is drawn in one of two states. With a row, the whole
	 * part of its points goes to the credit text and the fraction to countapple. Without a row,
	 * everything is reset to the empty look.
	 */
	private void showtodayfood(){
		
		// The indexes are taken from the same totals that are drawn.
		MealObj = am.getamount();
		ismealexists(MealObj);

		try{	
						
			if (breakfast_index >-1){
				
				ImageView apple11 = (ImageView) findViewById(R.id.ImageView07);
				ImageView apple21 = (ImageView) findViewById(R.id.ImageView09);
				ImageView apple31 = (ImageView) findViewById(R.id.ImageView10);
								
				ImageView creditview = (ImageView) findViewById(R.id.ImageView08);
				breakfast = (ImageButton) findViewById(R.id.Breakfast);
				breakfast.setBackgroundResource(R.layout.breakfastfk);
				TextView credit = (TextView) findViewById(R.id.textView2);
				
				// Once a meal has entries, its button opens Plates2 instead of AddItem2; the
				// else branch sets the trigger back to 0.
				btrigger = 1 ;
								
				// points is used as text; the split below relies on it holding a '.'.
				String amount = MealObj[breakfast_index].points;	
				// "2.75" splits into "2" and "75"; the split argument is a regex, so the dot must
				// be escaped.
				String[] nums = amount.split("\\.");
				
				Log.d("Amount :", amount);		
				
				// Only the exact text "0.0" takes this branch; the button still switches to
				// Plates2, but no figure or apple shows.
				if (amount.equals("0.0")){
					creditview.setVisibility(View.INVISIBLE);
					apple11.setVisibility(View.INVISIBLE);
					apple21.setVisibility(View.INVISIBLE);
					apple31.setVisibility(View.INVISIBLE);
					credit.setText(" ") ;					
					}
				else{
					
					// Runs before the visibility check, so even a hidden "0" sets the text size; a
					// non-numeric whole part throws here and ends in the catch.
					setAppleTextSize(nums[0],credit);
					
					// With a whole part of 0, the credit image is hidden and no number shows.
					if (Integer.parseInt(nums[0])!=0){
							creditview.setVisibility(View.VISIBLE);
							credit.setText(nums[0]);}
					else { creditview.setVisibility(View.INVISIBLE); credit.setText(" "); }


						// Turns the fraction into quarters: "75" gives 0.75 / 0.25 = 3 and "5"
						// gives 0.5 / 0.25 = 2. A value with no '.' has no nums[1], so this line
						// throws and the catch below takes over.
						double d1= Double.parseDouble("0." + nums[1]) / .25 ;
									
							Log.d("cases snacks:", Double.toString(d1));
										
							
						// Apples fill from apple31 toward apple11: one quarter shows only apple31,
						// three show all three.
						switch(countapple(d1)){
								case 0:{ 
									apple11.setVisibility(View.INVISIBLE);
									apple21.setVisibility(View.INVISIBLE);
									apple31.setVisibility(View.INVISIBLE);
									break;}
								case 1:{ 
									apple11.setVisibility(View.INVISIBLE);
									apple21.setVisibility(View.INVISIBLE);
									apple31.setVisibility(View.VISIBLE);
									break;}
								case 2:{ 
									apple11.setVisibility(View.INVISIBLE);
									apple21.setVisibility(View.VISIBLE);
									apple31.setVisibility(View.VISIBLE);
									break;}
								case 3:{ 
									apple11.setVisibility(View.VISIBLE);
									apple21.setVisibility(View.VISIBLE);
									apple31.setVisibility(View.VISIBLE);
									break;}
								}
						}		
			}
			else 
				{
				// No breakfast row, so the button goes back to its base background, the trigger
				// drops to 0, and the credit image, number and apples are cleared.
				breakfast = (ImageButton) findViewById(R.id.Breakfast);
				breakfast.setBackgroundResource(R.layout.roundbutton);
				btrigger = 0;
				((ImageView) findViewById(R.id.ImageView08)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.textView2)).setText(" ") ;
				
				ImageView  apple1 = (ImageView)findViewById(R.id.ImageView07);
				ImageView  apple2 = (ImageView)findViewById(R.id.ImageView09);
				ImageView  apple3 = (ImageView)findViewById(R.id.ImageView10);

				apple1.setVisibility(View.INVISIBLE);
				apple2.setVisibility(View.INVISIBLE);
				apple3.setVisibility(View.INVISIBLE);				
				
				}
			// Same logic as breakfast, with the dinner views and dtrigger; dinnerfk marks a meal
			// with entries and dinnerq one without.
			if (dinner_index >-1){
				
				ImageView apple1 = (ImageView) findViewById(R.id.ImageView04);
				ImageView apple2 = (ImageView) findViewById(R.id.ImageView05);
				ImageView apple3 = (ImageView) findViewById(R.id.ImageView01);
				
				ImageView creditview = (ImageView) findViewById(R.id.ImageView03);
				ImageButton Dinner = (ImageButton) findViewById(R.id.Dinner);
				TextView credit = (TextView) findViewById(R.id.textView4);				
				
				Dinner.setBackgroundResource(R.layout.dinnerfk);
				
				String amount = MealObj[dinner_index].points;	
				String[] nums = amount.split("\\.");
				dtrigger = 1 ;		
				Log.d("Amount :", amount);		
				
				if (amount.equals("0.0")){
					creditview.setVisibility(View.INVISIBLE);
					apple1.setVisibility(View.INVISIBLE);
					apple2.setVisibility(View.INVISIBLE);
					apple3.setVisibility(View.INVISIBLE);
					
					credit.setText(" ") ;					
					}
				else{

					setAppleTextSize(nums[0],credit);
					if (Integer.parseInt(nums[0])!=0){
												
							creditview.setVisibility(View.VISIBLE);
							credit.setText(nums[0]);
							Log.d("cases1 snacks :", nums[1]);}
					else { creditview.setVisibility(View.INVISIBLE); credit.setText(" "); }
					
						double d1= Double.parseDouble("0." + nums[1]) / .25 ;
								
						Log.d("cases snacks:", Double.toString(d1));
						
						switch(countapple(d1)){
						case 0:{ 
							apple1.setVisibility(View.INVISIBLE);
							apple2.setVisibility(View.INVISIBLE);
							apple3.setVisibility(View.INVISIBLE);
							break;}
						case 1:{ 
							apple1.setVisibility(View.INVISIBLE);
							apple2.setVisibility(View.INVISIBLE);
							apple3.setVisibility(View.VISIBLE);
							break;}
						case 2:{ 
							apple1.setVisibility(View.INVISIBLE);
							apple2.setVisibility(View.VISIBLE);
							apple3.setVisibility(View.VISIBLE);
							break;}
						case 3:{ 
							apple1.setVisibility(View.VISIBLE);
							apple2.setVisibility(View.VISIBLE);
							apple3.setVisibility(View.VISIBLE);
							break;}
						}
					}
			}
			else 
				{
					((ImageButton) findViewById(R.id.Dinner)).setBackgroundResource(R.layout.dinnerq);
					dtrigger = 0;
					((ImageView) findViewById(R.id.ImageView03)).setVisibility(View.INVISIBLE);
					((TextView) findViewById(R.id.textView4)).setText(" ") ;
					
					ImageView apple1 = (ImageView) findViewById(R.id.ImageView04);
					ImageView apple2 = (ImageView) findViewById(R.id.ImageView05);
					ImageView apple3 = (ImageView) findViewById(R.id.ImageView01);
					
					apple1.setVisibility(View.INVISIBLE);
					apple2.setVisibility(View.INVISIBLE);
					apple3.setVisibility(View.INVISIBLE);	
									
				}
			// Same logic as breakfast, with the lunch views and ltrigger; lunchfk and lunchq are
			// the two backgrounds.
			if (lunch_index >-1){
				
				ImageButton Lunch = (ImageButton) findViewById(R.id.Lunch);
				ImageView apple1 = (ImageView) findViewById(R.id.ImageView14);
				ImageView apple2 = (ImageView) findViewById(R.id.ImageView15);
				ImageView apple3 = (ImageView) findViewById(R.id.ImageView11);
				ImageView creditview = (ImageView) findViewById(R.id.ImageView13);				
				TextView credit = (TextView) findViewById(R.id.textView5);
				
				Lunch.setBackgroundResource(R.layout.lunchfk);
				
				ltrigger = 1 ;		
				
				String amount = MealObj[lunch_index].points;	
				String[] nums = amount.split("\\.");
				
				Log.d("Amount :", amount);		
				
				if (amount.equals("0.0")){
					creditview.setVisibility(View.INVISIBLE);
					apple1.setVisibility(View.INVISIBLE);
					apple2.setVisibility(View.INVISIBLE);
					apple3.setVisibility(View.INVISIBLE);
					
					credit.setText(" ") ;					
					}
				else{

					setAppleTextSize(nums[0],credit);
					if (Integer.parseInt(nums[0])!=0){
												
							creditview.setVisibility(View.VISIBLE);
							credit.setText(nums[0]);
							Log.d("cases1 snacks :", nums[1]);}
					else { creditview.setVisibility(View.INVISIBLE); credit.setText(" "); }
					
						double d1= Double.parseDouble("0." + nums[1]) / .25 ;
						
						
						Log.d("cases snacks:", Double.toString(d1));
						
						switch(countapple(d1)){
						case 0:{ 
							apple1.setVisibility(View.INVISIBLE);
							apple2.setVisibility(View.INVISIBLE);
							apple3.setVisibility(View.INVISIBLE);
							break;}
						case 1:{ 
							apple1.setVisibility(View.INVISIBLE);
							apple2.setVisibility(View.INVISIBLE);
							apple3.setVisibility(View.VISIBLE);
							break;}
						case 2:{ 
							apple1.setVisibility(View.INVISIBLE);
							apple2.setVisibility(View.VISIBLE);
							apple3.setVisibility(View.VISIBLE);
							break;}
						case 3:{ 
							apple1.setVisibility(View.VISIBLE);
							apple2.setVisibility(View.VISIBLE);
							apple3.setVisibility(View.VISIBLE);
							break;}
						}
					}
				
			}
			else 
				{
					((ImageButton) findViewById(R.id.Lunch)).setBackgroundResource(R.layout.lunchq);
					ltrigger = 0;
					((ImageView) findViewById(R.id.ImageView13)).setVisibility(View.INVISIBLE);
					((TextView) findViewById(R.id.textView5)).setText(" ") ;
					
					ImageView apple1 = (ImageView) findViewById(R.id.ImageView14);
					ImageView apple2 = (ImageView) findViewById(R.id.ImageView15);
					ImageView apple3 = (ImageView) findViewById(R.id.ImageView11);
					
					apple1.setVisibility(View.INVISIBLE);
					apple2.setVisibility(View.INVISIBLE);
					apple3.setVisibility(View.INVISIBLE);					
				}
			// Same logic as breakfast, with the snack views and strigger; here the backgrounds
			// come from drawable resources instead of layout resources.
			if (snacks_index >-1){
				
				ImageView apple1 = (ImageView) findViewById(R.id.imageView4);
				ImageView apple2 = (ImageView) findViewById(R.id.imageView1);
				ImageView apple3 = (ImageView) findViewById(R.id.imageView3);
				TextView credit = (TextView) findViewById(R.id.textView3);
				
				ImageView creditview = (ImageView) findViewById(R.id.imageView5);
				strigger = 1 ;
				
				String amount = MealObj[snacks_index].points;				
				String[] nums = amount.split("\\.");
				((ImageButton) findViewById(R.id.Snacks)).setBackgroundResource(R.drawable.snackfk);
				
				Log.d("Amount :", amount);
				
									
				
				if (amount.equals("0.0")){
					creditview.setVisibility(View.INVISIBLE);
					apple1.setVisibility(View.INVISIBLE);
					apple2.setVisibility(View.INVISIBLE);
					apple3.setVisibility(View.INVISIBLE);
					
					credit.setText(" ") ;
				
				}
				else{
					
					setAppleTextSize(nums[0],credit);
					if (Integer.parseInt(nums[0])!=0){
											
							creditview.setVisibility(View.VISIBLE);
							credit.setText(nums[0]);
							Log.d("cases1 snacks :", nums[1]);}
					else { creditview.setVisibility(View.INVISIBLE); credit.setText(" "); }
					
						double d1= Double.parseDouble("0." + nums[1]) / .25 ;
								
						Log.d("cases snacks:", Double.toString(d1));
						
						switch(countapple(d1)){
						case 0:{ 
							apple1.setVisibility(View.INVISIBLE);
							apple2.setVisibility(View.INVISIBLE);
							apple3.setVisibility(View.INVISIBLE);
							break;}
						case 1:{ 
							apple1.setVisibility(View.INVISIBLE);
							apple2.setVisibility(View.INVISIBLE);
							apple3.setVisibility(View.VISIBLE);
							break;}
						case 2:{ 
							apple1.setVisibility(View.INVISIBLE);
							apple2.setVisibility(View.VISIBLE);
							apple3.setVisibility(View.VISIBLE);
							break;}
						case 3:{ 
							apple1.setVisibility(View.VISIBLE);
							apple2.setVisibility(View.VISIBLE);
							apple3.setVisibility(View.VISIBLE);
							break;}
						}
				}
				
			}
			else 
				{
					((ImageButton) findViewById(R.id.Snacks)).setBackgroundResource(R.drawable.snackq);
					strigger = 0;
					((ImageView) findViewById(R.id.imageView5)).setVisibility(View.INVISIBLE);
					((TextView) findViewById(R.id.textView3)).setText(" ") ;
					
					
					// imageView5 is the snack credit image hidden just above, so together these
					// calls leave all four snack icons invisible.
					ImageView apple4 = (ImageView) findViewById(R.id.imageView1);
					ImageView apple1 = (ImageView) findViewById(R.id.imageView4);
					ImageView apple2 = (ImageView) findViewById(R.id.imageView5);
					ImageView apple3 = (ImageView) findViewById(R.id.imageView3);
					
					apple1.setVisibility(View.INVISIBLE);
					apple2.setVisibility(View.INVISIBLE);
					apple3.setVisibility(View.INVISIBLE);
					apple4.setVisibility(View.INVISIBLE);	
										
				}
							
					

			}catch (Exception ex) {
		
			 // Any exception during the redraw is printed and dropped. Meals after the one that
			 // threw keep their previous look and trigger value.
			 ex.printStackTrace();}

	}
	
	/**
	 * Finishes the activity and reports the key as handled only for Home; every other key goes to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnvalue = false;
		
		// Only the Home key is consumed here. All other keys, Back among them, go to super.
		if (keyCode == KeyEvent.KEYCODE_HOME) {		
			finish();			
			returnvalue = true;
		}
		else returnvalue = super.onKeyDown(keyCode, event);
		
		return returnvalue;
	}


	/**
	 * Only logs. The new intent is not passed to setIntent, so getIntent keeps returning the
	 * earlier one.
	 */
	@Override
	public void onNewIntent(Intent newIntent) {
		Log.i("MBC2", "TabAdd onNewIntent");
	}

	/**
	 * Runs after onCreate and after every return to the screen. It refreshes the date label and
	 * rebuilds mealamount, and showtodayfood then loads the totals again before drawing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		HistoryItem.setText("Today: " + Session.getToday());
	    am = new mealamount(this,fvDbHelper);		
		MealObj = am.getamount();
		showtodayfood();
		
		Log.i("MBC2", "TabAdd onResume");	
	}

	/**
	 * These lifecycle overrides only log and defer to the superclass.
	 */
	@Override
	protected void onStop() {
		Log.i("MBC2", "TabAdd onStop");
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.i("MBC2", "TabAdd onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i("MBC2", "TabAdd onDestroy");
		super.onDestroy();
	}
	
//////////////////////////////////////////////////////////////// Date dialog //////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected Dialog onCreateDialog(int id) {
		/* Use the current date as the default date in the dialog */
		Calendar c = Calendar.getInstance();
		// Only DEFAULTDATESELECTOR_ID builds a dialog, a DefaultDateSlider starting at the moment
		// c was taken; any other id falls through to the null return. Managed dialogs are created
		// once per id, so later openings reuse that instance.
		switch (id) 
		{
			case DEFAULTDATESELECTOR_ID:
				return new DefaultDateSlider(this, mDateSetListener, c);
			default:
		}
		return null;
	}

	
	/**
	 * Receives the day picked in the slider and opens a history screen for it.
	 */
	private DateSlider.OnDateSetListener mDateSetListener =
		new DateSlider.OnDateSetListener() 
		{
			@Override
			public void onDateSet(DateSlider view, Calendar selectedDate, int id) 
			{
				// Acts only when the id the slider passes differs from DEFAULTDATESELECTOR_ID.
				if(id != DEFAULTDATESELECTOR_ID)
				{
					SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
					
					// Both this string and yesterday_str use the same yyyy-MM-dd pattern, so the
					// equality test compares calendar days and ignores time of day.
					String date = dateformat.format(selectedDate.getTime());
					
					// Taken as now minus one calendar day when the date is chosen, not when the
					// dialog was built.
					Calendar yesterday = Calendar.getInstance();
					yesterday.add(Calendar.DATE, -1);
					String yesterday_str = dateformat.format(yesterday.getTime());

					Intent myIntent;
					if(date.equals(yesterday_str))// go to the H2 screen directly
					{
						myIntent = new Intent(MBC2App.getContext(), History2.class);
					}
					else
					{
						myIntent = new Intent(MBC2App.getContext(), History.class);
					}
					// The receiving screen gets the chosen day under the key "date", in yyyy-MM-dd
					// form.
					myIntent.putExtra("date", date);
					// Needed because the start uses the application context rather than this
					// Activity.
					myIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MBC2App.getContext().startActivity(myIntent);
				}// if
			}// onDateset
		};
//////////////////////////////////////////////////////////////// Date dialog //////////////////////////////////////////////////////////////////////////////////

	private static final int MENU_PREFS = 4;
	private static final int MENU_REVISE = 5;
	private static final int MENU_Recipe = 3;
	/**
	 * Adds no items itself; returning true lets the options menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * Matches by the item's title text, not its id. "Recipe" opens RecipeList and returns true.
	 * Any other title opens preferences and returns false, so normal menu processing can continue.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = false;
		Log.d("TAG", "onOptionsItemSelected item " + item.getTitle());
		
		if(item.getTitle().equals("Recipe"))
		{
			Intent myIntent = new Intent(this, RecipeList.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);
			result = true;
		}
		else
		{
			startActivity(new Intent(this,MBC2PreferenceActivity.class));			
		}
			
		return result;
	}
	
	
	////////////////////////////////////////////////////////////////////// For the custom menu ////////////////////////////////////////////////////////
	
	@Override
	public void onOkEditDialog(int selected){
		
		// Positions in the Options list: 0 opens RecipeList and 1 opens preferences; any other
		// position does nothing.
		switch (selected){
		
				case 0:
					Intent myIntent = new Intent(this, RecipeList.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(myIntent);
					break;
				case 1:
					startActivity(new Intent(this,MBC2PreferenceActivity.class));
					break;
		
		}
		
	}
	
	
	///////////////////////////////////////////////////////////////////////// Function ///////////////////////////////////////////////

	private void showDialog() {
		// This no-argument method is separate from Activity.showDialog(int), which the history
		// button uses. The two arguments give the list dialog its title and the isfragment flag.
		DialogFragment dialog = new CustomListDialog();
		Bundle bdl = new Bundle(2);
		bdl.putString("title", "Options");
		bdl.putBoolean("isfragment", false);
		
		dialog.setArguments(bdl);
		
		dialog.show(getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * value is the whole-number part of the points. 10 or more gets 25 sp and 0 to 9 get 35 sp, so
	 * two-digit figures draw smaller. parseInt throws on non-digit text, which showtodayfood's
	 * catch absorbs.
	 */
	private synchronized void setAppleTextSize(String value,TextView credit){
		
		if (Integer.parseInt(value) > 9) {				
			credit.setTextSize(25);
		} else {
			credit.setTextSize(35);
		}
		
	}
	
	/**
	 * Matches names exactly and case-sensitively against the four meal names and ignores rows with
	 * any other name. The reset below runs on every redraw, so a meal whose row has gone returns
	 * to -1.
	 */
	private synchronized void ismealexists(MealModel[] Meal){
		
		// For a repeated meal name the last matching row wins; a meal absent from Meal gets -1.
		breakfast_index = dinner_index = lunch_index = snacks_index = -1;
		for (int i = 0 ; i < Meal.length ; i++) {
			
			if (Meal[i].meal.equals("Breakfast"))
				breakfast_index = i;			
			if (Meal[i].meal.equals("Dinner"))
				dinner_index = i;
			if (Meal[i].meal.equals("Lunch"))
				lunch_index = i;
			if (Meal[i].meal.equals("Snacks"))
				snacks_index = i;
				
			}		
	
	}

	// maps the fractional points (in quarters) to the number of apples shown
	private  int countapple(double d){
		
		int cases=0;
		
		// Traced: 0 quarters gives 0, 1 gives 1, 2 gives 2, 3 gives 3; 0.4 (from "0.1") gives 0.
		// Exactly 1.6 or 2.6 match no range and give 0. The else binds only to the third test.
		// showtodayfood passes a fraction below 1 divided by 0.25, which stays under 4.
		if (d > 0.5 & d<1.6) cases = 1; 
			if (d > 1.6 & d<2.6) cases = 2;
			if (d > 2.6 & d<4) cases = 3; 
			else
				if ( d > 4) cases = 4;
		
		return cases;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Redraws here, and again in onResume, which follows onRestart in the lifecycle.
		showtodayfood();
		
		HistoryItem.setText("Today: "+Session.getToday());
		Log.i("MBC2", "TabAdd onRestart");
	}

	/**
	 * Label at the top showing "Today: " plus Session.getToday(); it is set in onCreate and
	 * refreshed in onResume and onRestart.
	 */
	private TextView HistoryItem;




	/**
	 * Assigned in onCreate and reassigned to the same view on each breakfast redraw in
	 * showtodayfood.
	 */
	ImageButton breakfast;

}

/*
 * Runs the food-logging screen with four meal buttons (Breakfast, Lunch, Dinner, Snacks), a date
 * slider and an options dialog and menu. On resume and on restart, showtodayfood reloads meal
 * amounts through mealamount over fvdb2. ismealexists then sets one trigger flag per meal, and
 * each button's background is picked from its flag. A meal click stores the meal name in Session
 * and opens AddItem2 when the flag is 0, or Plates2 when it is 1. The date slider opens History2
 * for yesterday and History for any other day.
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
import android.widget.ImageButton;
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

public class TabAdd2 extends SherlockFragmentActivity implements
		CustomListDialog.CustomListDialogListener {

	/**
	 * Holds a SQL expression for the local current date. Nothing in the shown code assigns it; the
	 * local date in onDateSet shadows it.
	 */
	static String date = "DATE(DATETIME('NOW','localtime'))";
	private TextView HistoryItem;
	ProgressDialog pd;
	/**
	 * Passed to showDialog by the history button and matched in onCreateDialog to build the date
	 * slider.
	 */
	static final int DEFAULTDATESELECTOR_ID = 0;
	private TextView dateText;
	private MBC2App app;
	private static final int MENU_Recipe = 3;
	private static final int MENU_PREFS = 4;
	private static final int MENU_REVISE = 5;
	/**
	 * Set to 1 when showtodayfood finds an entry for the meal, and 0 otherwise.
	 */
	private int btrigger = 0;
	/**
	 * Follows the same rule as btrigger, here for Lunch; dtrigger and strigger do the same for
	 * Dinner and Snacks. The click listeners read these flags to choose between AddItem2 (0) and
	 * Plates2 (1).
	 */
	private int ltrigger = 0;
	private int dtrigger = 0;
	private int strigger = 0;

	mealamount am;
	/**
	 * Reloaded from am on each showtodayfood call.
	 */
	private MealModel MealObj[];
	private String amount;
	private fvdb2 fvDbHelper;
	ImageButton breakfast;
	private ImageButton dialogbutn;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		String TAG = "MBC2";

		Log.i(TAG, "TabAdd onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.food_tab);
		app = (MBC2App) getApplication();
		app.clearSearchHint = true;

		HistoryItem = (TextView) findViewById(R.id.textView1);
		fvDbHelper = new fvdb2(this);
		am = new mealamount(this, fvDbHelper);
		// The trigger flags are not set here. onResume, which Android calls after onCreate and
		// before the user can tap, runs showtodayfood to set them.
		MealObj = am.getamount();
		dialogbutn = (ImageButton) this.findViewById(R.id.dialogbuttn);

		dialogbutn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		// Compares by reference, so this is true while the field still holds the same interned
		// literal; the header then shows today's date from Session. Any other value is shown as it
		// stands.
		if (date == "DATE(DATETIME('NOW','localtime'))") {
			HistoryItem.setText("Today: " + Session.getToday());
		} else {

			HistoryItem.setText(date);
		}

		ImageButton history = (ImageButton) this.findViewById(R.id.button2);
		history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DEFAULTDATESELECTOR_ID);

			}
		});

		breakfast = (ImageButton) this.findViewById(R.id.Breakfast);
		breakfast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A flag of 0 means no breakfast entry, so AddItem2 opens; 1 opens Plates2. Any
				// other value does nothing. Both paths store the meal name and a food trigger of 0
				// in Session, and the called screen reads them from there.
				switch (btrigger) {
				case 0:
					Intent dialogIntent = new Intent(getBaseContext(),
							AddItem2.class);
					Session.setEattime("Breakfast");
					Session.setFood_trigger(0);
					// The start goes through the application context, which is not an Activity, so
					// Android needs FLAG_ACTIVITY_NEW_TASK.
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);
					break;
				case 1:

					Intent dialogIntent1 = new Intent(getBaseContext(),
							Plates2.class);
					Session.setEattime("Breakfast");
					Session.setFood_trigger(0);
					dialogIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent1);

					break;

				}

			}

		});

		ImageButton dinner = (ImageButton) this.findViewById(R.id.Dinner);
		dinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same choice as the breakfast button, keyed on dtrigger and storing "Dinner".
				switch (dtrigger) {
				case 0:
					Intent dialogIntent = new Intent(getBaseContext(),
							AddItem2.class);
					Session.setEattime("Dinner");
					Session.setFood_trigger(0);

					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);

					break;

				case 1:
					Intent dialogIntent1 = new Intent(getBaseContext(),
							Plates2.class);
					Session.setEattime("Dinner");
					Session.setFood_trigger(0);
					dialogIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent1);

					break;

				}

			}
		});

		ImageButton Lunch = (ImageButton) this.findViewById(R.id.Lunch);
		Lunch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same choice as the breakfast button, keyed on ltrigger and storing "Lunch".
				switch (ltrigger) {
				case 0:
					Intent dialog = new Intent(getBaseContext(), AddItem2.class);
					Session.setEattime("Lunch");
					Session.setFood_trigger(0);
					dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialog);
					break;

				case 1:
					Intent dialogIntent1 = new Intent(getBaseContext(),
							Plates2.class);
					Session.setEattime("Lunch");
					Session.setFood_trigger(0);
					dialogIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent1);

					break;

				}

			}

		});

		ImageButton Snacks = (ImageButton) this.findViewById(R.id.Snacks);
		Snacks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same choice as the breakfast button, keyed on strigger and storing "Snacks".
				switch (strigger) {
				case 0:
					Intent dialog = new Intent(getBaseContext(), AddItem2.class);
					Session.setEattime("Snacks");
					Session.setFood_trigger(0);

					dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialog);
					break;

				case 1:
					Intent dialogIntent1 = new Intent(getBaseContext(),
							Plates2.class);
					Session.setEattime("Snacks");
					Session.setFood_trigger(0);
					dialogIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent1);

					break;

				}

			}

		});

	}

	private void showtodayfood() {

		try {

			// Builds a new mealamount on each call, so entries added in the screens the buttons
			// open are read again when this screen returns.
			am = new mealamount(this, fvDbHelper);
			MealObj = am.getamount();
			// ismealexists calls getamount again and resets all four flags before setting them.
			// The branches below only choose backgrounds; their reassignments leave each flag
			// unchanged.
			ismealexists(am.getamount());

			if (btrigger == 1) {

				breakfast = (ImageButton) this.findViewById(R.id.Breakfast);
				breakfast.setBackgroundResource(R.layout.breakfastfk);
				btrigger = 1;
			} else {
				breakfast = (ImageButton) this.findViewById(R.id.Breakfast);
				breakfast.setBackgroundResource(R.layout.roundbutton);
				btrigger = 0;
			}

			if (dtrigger == 1) {
				ImageButton Dinner = (ImageButton) this.findViewById(R.id.Dinner);
				dtrigger = 1;
				Dinner.setBackgroundResource(R.layout.dinnerfk);
			} else {
				ImageButton Dinner = (ImageButton) this.findViewById(R.id.Dinner);
				Dinner.setBackgroundResource(R.layout.dinnerq);
				dtrigger = 0;
			}

			if (ltrigger == 1) {
				ImageButton Lunch = (ImageButton) this.findViewById(R.id.Lunch);
				ltrigger = 1;
				Lunch.setBackgroundResource(R.layout.lunchfk);
			} else {
				ImageButton Lunch = (ImageButton) this.findViewById(R.id.Lunch);
				Lunch.setBackgroundResource(R.layout.lunchq);
				ltrigger = 0;
			}

			if (strigger == 1) {
				ImageButton snacks = (ImageButton) this.findViewById(R.id.Snacks);
				snacks.setBackgroundResource(R.drawable.snackfk);
				Log.d("Amount :", String.valueOf(amount));
				strigger = 1;
			} else {
				strigger = 0;
				ImageButton snacks = (ImageButton) this.findViewById(R.id.Snacks);
				snacks.setBackgroundResource(R.drawable.snackq);
			}

		} catch (Exception e) {
			// If ismealexists throws partway, some flags stay reset or only partly set. No
			// background is updated on that pass, because every background change comes after the
			// call.
			e.printStackTrace();
		}

	}

	/**
	 * Names must match exactly, case included. Repeated meals do no harm, and a meal absent from
	 * the array gets 0. A null entry or meal throws, and the caller catches it.
	 */
	private synchronized void ismealexists(MealModel[] Meal) {
		// Clears every flag first, so a meal that no longer has an entry turns back off. For
		// example, meals {"Lunch", "Lunch"} give ltrigger 1 and the other three flags 0.
		btrigger = dtrigger = ltrigger = strigger = 0;

		for (int i = 0; i < Meal.length; i++) {

			Log.d("TAG", "ismealexists : " + Meal[i].meal);
			if (Meal[i].meal.equals("Breakfast")) {
				btrigger = 1;
			}
			if (Meal[i].meal.equals("Dinner")) {
				dtrigger = 1;
			}
			if (Meal[i].meal.equals("Lunch")) {
				ltrigger = 1;
			}
			if (Meal[i].meal.equals("Snacks")) {
				strigger = 1;
			}
		}
	}

	/**
	 * Finishes the activity on the Home key and reports the key as handled. Every other key,
	 * Back among them, goes to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		if (keyCode ==KeyEvent.KEYCODE_HOME)
		{
			this.finish();
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Android calls onResume after onRestart, so showtodayfood runs twice when a stopped
		// screen comes back.
		showtodayfood();

		Log.i("MBC2", "TabAdd onRestart");
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		// Only logs. The new intent is not passed to setIntent, so getIntent still returns the
		// intent that started the activity.
		String TAG = "MBC2";
		Log.i(TAG, "TabAdd onNewIntent");

	}

	@Override
	protected void onResume() {
		String TAG = "MBC2";

		super.onResume();
		// Always resets the header to today, replacing the date text set in onCreate.
		HistoryItem.setText("Today: " + Session.getToday());

		showtodayfood();

		Log.i(TAG, "TabAdd onResume");
	}

	/**
	 * Only logs before calling super; onPause and onDestroy below do the same.
	 */
	protected void onStop() {
		String TAG = "MBC2";

		Log.i(TAG, "TabAdd onStop");
		super.onStop();
	}

	protected void onPause() {
		String TAG = "MBC2";

		Log.i(TAG, "TabAdd onPause");
		super.onPause();
	}

	protected void onDestroy() {
		String TAG = "MBC2";

		Log.i(TAG, "TabAdd onDestroy");

		super.onDestroy();
	}

	/**
	 * Handed to DefaultDateSlider in onCreateDialog; it receives the date the user picks.
	 */
	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {

		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate,
				int id) {
			// An id of 0 is ignored and nothing opens.
			if (id != 0) {

				SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");


				String date = dateformat.format(selectedDate.getTime());

				// Yesterday is one day before the current clock time. Both dates are formatted as
				// yyyy-MM-dd strings before the comparison, so the time of day is ignored.
				Calendar yesterday = Calendar.getInstance();
				yesterday.add(Calendar.DATE, -1);

				String yesterday_str = dateformat.format(yesterday.getTime());

				if (date.equals(yesterday_str)) {
					final Intent myIntent = new Intent(MBC2App.getContext(),
							History2.class);
					// Both history screens get the picked date as a yyyy-MM-dd string under the
					// "date" key.
					myIntent.putExtra("date", date);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MBC2App.getContext().startActivity(myIntent);
				} else {
					final Intent myIntent = new Intent(MBC2App.getContext(),
							History.class);
					myIntent.putExtra("date", date);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MBC2App.getContext().startActivity(myIntent);
				}

			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {

		Calendar c = Calendar.getInstance();
		Dialog d = null;

		// Any id other than DEFAULTDATESELECTOR_ID returns null, and Android then shows no dialog.
		switch (id) {

		case DEFAULTDATESELECTOR_ID:
			d = new DefaultDateSlider(TabAdd2.this, mDateSetListener, c);
			break;

		}

		return d;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These two items open the same screens as choices 0 and 1 in onOkEditDialog.
		menu.add(0, MENU_Recipe, 0, "Create Recipe").setIcon(
				android.R.drawable.ic_menu_add);
		menu.add(0, MENU_PREFS, 0, "Preferences").setIcon(
				android.R.drawable.ic_menu_preferences);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_Recipe:

			Intent myIntent = new Intent(this, RecipeList.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);

			return true;

		case MENU_PREFS:
			startActivity(new Intent(this, MBC2PreferenceActivity.class));
			return true;

		default:
			// Returning false for unknown ids leaves the item to other handlers.
			return false;

		}
	}

	/**
	 * Opens CustomListDialog with the title "Options". Because this activity implements
	 * CustomListDialogListener, the chosen index comes back through onOkEditDialog.
	 */
	private void showDialog() {

		DialogFragment dialog = new CustomListDialog();
		Bundle bdl = new Bundle(2);

		bdl.putString("title", "Options");
		bdl.putBoolean("isfragment", false);

		dialog.setArguments(bdl);

		dialog.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onOkEditDialog(int selected) {

		// Index 0 opens RecipeList and index 1 opens the preferences, the same as the two menu
		// items. Any other index is ignored.
		switch (selected) {
		case 0:
			Intent myIntent = new Intent(this, RecipeList.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);

			break;

		case 1:
			startActivity(new Intent(this, MBC2PreferenceActivity.class));
			break;

		}

	}

}

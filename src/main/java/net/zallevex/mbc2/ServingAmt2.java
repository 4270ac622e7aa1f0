/*
 * Logs one food. onCreate reads the food's credit and its servings from fvdb and wires the
 * serving, amount, meal and favourite controls; show repaints them after each change. save checks
 * the input, then writes the entry to the food log, today's or yesterday's points in StatDB, the
 * suggestion history and a sync task, in that order. It then returns to the tab host. The activity
 * must be started with extras carrying food_name and food_id.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.zallevex.mbc2.food.GenKey;
import net.zallevex.mbc2.food.SynchroTasks;
import net.zallevex.mbc2.food.fvdb;

import shimmer.Session;

/**
 * Logs one food: serving (tap the serving to switch), amount in 0.25 steps, meal and favourite.
 * "days" = "1" logs it for yesterday.
 */
public class ServingAmt2 extends Activity {

	private static final String TAG = "ServingAmt";
	/**
	 * MEALS and BOXES match by index: checking BOXES[i] saves MEALS[i], and Session's eat time
	 * preselects a box only when it equals one of these strings.
	 */
	private static final String[] MEALS = { "Breakfast", "Lunch", "Dinner", "Snacks" };
	private static final int[] BOXES = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4 };

	private String food_name, food_id, days = "0";
	private double credit = 0.0;
	/**
	 * Steps of 0.25 are exact in a double, so Double.toString gives clean text such as "1.25".
	 */
	private double value = 1.0;
	/**
	 * Each entry is {serving_id, name}.
	 */
	private final ArrayList<String[]> servings = new ArrayList<String[]>();
	private int serving = 0;
	private final CheckBox[] boxes = new CheckBox[4];
	private TextView valueText, pointsText, servingText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.additemmeal);

		Bundle extras = getIntent().getExtras();
		food_name = extras.getString("food_name");
		food_id = extras.getString("food_id");
		if (extras.getString("days") != null)
			days = extras.getString("days");

		// food_id is compared as an integer. When no row matches, credit stays 0.0 and every total
		// is 0.
		Cursor c = fvdb.getDb(this).rawQuery("SELECT credit FROM foods WHERE food_id = CAST(? AS INTEGER)", new String[] { food_id });
		if (c.moveToFirst())
			credit = c.getDouble(0);
		c.close();
		c = fvdb.getDb(this).rawQuery("SELECT serving_id, name FROM servings WHERE food_id = ? ORDER BY serving_id",
				new String[] { food_id });
		while (c.moveToNext())
			servings.add(new String[] { c.getString(0), c.getString(1) });
		c.close();
		// The placeholder serving guarantees that index 0 exists, so show and save never read an
		// empty list.
		if (servings.isEmpty())
			servings.add(new String[] { "0", "serving" });

		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/DS2.TTF");
		valueText = (TextView) findViewById(R.id.valuetext);
		pointsText = (TextView) findViewById(R.id.count1);
		valueText.setTypeface(face);
		pointsText.setTypeface(face);
		((TextView) findViewById(R.id.textView1)).setText(food_name);
		servingText = (TextView) findViewById(R.id.textView2);
		servingText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cycles and wraps around: with 3 servings the index goes 0, 1, 2, 0.
				serving = (serving + 1) % servings.size();
				show();
			}
		});

		for (int i = 0; i < 4; i++) {
			boxes[i] = (CheckBox) findViewById(BOXES[i]);
			boxes[i].setChecked(MEALS[i].equals(Session.getEattime()));
			boxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton box, boolean isChecked) {
					// The boxes act like radio buttons: checking one unchecks the rest. Unchecking
					// the last one leaves no meal, and save rejects that.
					if (isChecked)
						for (CheckBox other : boxes)
							if (other != box)
								other.setChecked(false);
				}
			});
		}

		findViewById(R.id.plus).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The amount goes up to at most 100.0. The minus button stops at 0.0, because it
				// only steps from 0.25 or more.
				if (value < 100.0)
					value = value + .25;
				show();
			}
		});
		findViewById(R.id.minus).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (value > 0.0)
					value = value - .25;
				show();
			}
		});
		findViewById(R.id.button2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		show();
	}

	private void show() {
		servingText.setText(servings.get(serving)[1]);
		valueText.setText(Double.toString(value));
		// Shown points are credit × amount, rounded half-up to 2 places: credit 1.5 at amount 1.25
		// gives 1.875, shown as 1.88.
		pointsText.setText(BigDecimal.valueOf(credit * value).setScale(2, RoundingMode.HALF_UP).toString());
	}

	private void save() {
		String meal = null;
		for (int i = 0; i < 4; i++)
			if (boxes[i].isChecked())
				meal = MEALS[i];
		if (meal == null) {
			Toast toast = Toast.makeText(getApplicationContext(), "Please Select the checkbox when you eat ", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
			toast.show();
			return;
		}
		// An amount of 0 is rejected here, so nothing is written.
		if (value <= 0) {
			new AlertDialog.Builder(this).setTitle("Food Dialog")
					.setMessage("Please enter the appropriate  amount for this item").setPositiveButton("OK", null).show();
			return;
		}
		boolean fav = ((CheckBox) findViewById(R.id.radioButton1)).isChecked();
		// days "1" moves the calendar back one day. The timestamp and the date both come from that
		// same calendar, so they agree.
		int yesterday = "1".equals(days) ? 1 : 0;
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -yesterday);
		String event_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
		String date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		String amount = Double.toString(value);
		String total = Double.toString(credit * value);
		String favorites = fav ? "1" : "0";
		String[] sv = servings.get(serving);
		String key = new GenKey(MBC2.myDevId, this).getKey();

		fvdb.saveFood(event_time, food_id, amount, sv[0], meal, sv[1], food_name, key, Double.toString(credit), total, favorites);
		StatDB stat = new StatDB(getApplicationContext());
		// The new daily total is the stored points for that date plus this entry's points;
		// yesterday (0 or 1) says which day is written.
		stat.SetFoodPoint(StatDB.getTodayFVP2(date) + credit * value, yesterday);
		// A favourite gets weight 1000 and the star icon, any other entry weight 1 and the
		// notebook icon. The drawable id is stored as text.
		fvdb.createRecordHistory(food_name, key, sv[1], fav ? 1000 : 1,
				String.valueOf(fav ? R.drawable.starsuggestion : R.drawable.notebook), event_time);
		new SynchroTasks(this, 3, event_time, food_id, amount, sv[0], meal, key, total, favorites);
		Log.d(TAG, "saved " + food_name + " " + amount + " " + meal);

		Toast.makeText(this, "Your serving " + food_name + "   saved to database ", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(this, MBC2TabWidget.class);
		// CLEAR_TOP brings the existing tab host forward and drops the screens above it; finish
		// removes this one too.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}

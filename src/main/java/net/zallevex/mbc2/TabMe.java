/*
 * The Today tiles for food, activity and sedentary time. onCreate wires each tile's click;
 * onResume calls updateitems, which reads StatDB, PeriodCalc and fvdb and paints each tile through
 * setTile. MeTabControl also uses setTile. showsActivity lets a subclass drop the activity tile:
 * it is then hidden in onCreate and skipped in updateitems.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zallevex.mbc2.food.fvdb;

/**
 * Today tab of conditions 2 and 3: today's food points, exercise minutes and sedentary plan
 * against their goals. Each tile opens its screen; the values are read again on every resume.
 */
public class TabMe extends Activity {

	public static final String TAG = "TabMe";
	RelativeLayout Food;
	RelativeLayout PA;
	RelativeLayout Sed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.metab);

		Food = (RelativeLayout) findViewById(R.id.FoodLayout);
		PA = (RelativeLayout) findViewById(R.id.PALayout);
		Sed = (RelativeLayout) findViewById(R.id.SedLayout);
		// GONE rather than INVISIBLE, so the hidden tile takes no space.
		if (!showsActivity())
			PA.setVisibility(View.GONE);

		Food.setOnClickListener(new View.OnClickListener() {
			// Switches the parent TabActivity to the tab tagged "food" instead of starting an
			// activity. This requires the screen to be hosted by a TabActivity.
			public void onClick(View v) {
				((TabActivity) getParent()).getTabHost().setCurrentTabByTag("food");
			}
		});
		PA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PA.setBackgroundResource(R.layout.roundlistsel);
				startActivity(new Intent(TabMe.this, MancompDialog.class));
			}
		});
		findViewById(R.id.PAYesterday).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(TabMe.this, MancompDialog.class);
				// The extra yesterday=1 opens the same dialog for the previous day.
				myIntent.putExtra("yesterday", 1);
				startActivity(myIntent);
			}
		});
		findViewById(R.id.PAEdit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(TabMe.this, EditManualActivity.class));
			}
		});
		Sed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sed.setBackgroundResource(R.layout.roundlistsel);
				Intent myIntent = new Intent(TabMe.this, MeScreenTime.class);
				// The plan is passed as the string "50".
				myIntent.putExtra("existingplan", "50");
				startActivity(myIntent);
			}
		});
	}

	/** TabMe2 shows no Activity tile. */
	protected boolean showsActivity() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateitems();
	}

	private void updateitems() {
		// StatDB's statics read the handle the newest instance opened.
		new StatDB(getApplicationContext());

		int fvgoal = StatDB.getTodayFVGoal();
		// Points are cut to an int: 4.8 shows as 4, and against a goal of 5 the tile stays not
		// done.
		int fvpoints = (int) StatDB.getTodayFVP();
		setTile(this, Food, R.id.FoodText, R.id.QM1, "Food: " + fvpoints + " of " + fvgoal + " points",
				fvpoints >= fvgoal);

		if (showsActivity()) {
			// A new PeriodCalc is built for this context before its static TodayPAGoalwMan is
			// read.
			new PeriodCalc(this);
			// Today's minutes are the planned mancomp total from the phone database plus the
			// manual minutes.
			int minutes = StatDB.getMancompTotal("today", "plan", "phonedb") + StatDB.show_manual_today();
			setTile(this, PA, R.id.PAText, R.id.QM2, "Activity: " + minutes + " of " + PeriodCalc.TodayPAGoalwMan
					+ " min", minutes >= PeriodCalc.TodayPAGoalwMan);
		}

		Integer sedgoal = StatDB.getWkSEDgoal();
		int sedplan = fvdb.getSedTotal("today", "plan", "phonedb");
		// A missing sedentary goal shows as 0. The tile counts as done when tbl_sed has a record,
		// not by comparing the plan to the goal.
		setTile(this, Sed, R.id.SedText, R.id.QM3, "Sedentary plan: " + sedplan + " min, goal "
				+ (sedgoal == null ? 0 : sedgoal), fvdb.checkrecord("tbl_sed"));
		Log.d(TAG, "updated: food " + fvpoints + " sed " + sedplan);
	}

	/** Shows a Today tile's text; a met goal hides its question mark and marks the tile done. */
	static void setTile(Activity a, RelativeLayout tile, int textId, int qmId, String text, boolean done) {
		((TextView) a.findViewById(textId)).setText(text);
		// INVISIBLE keeps the question mark's space, so the tile's layout does not shift.
		a.findViewById(qmId).setVisibility(done ? View.INVISIBLE : View.VISIBLE);
		tile.setBackgroundResource(done ? R.layout.layout5 : R.layout.roundlist4);
	}
}

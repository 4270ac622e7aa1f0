/*
 * Builds the Sleep, Stress and Relax tiles. updateitems re-reads their values from StatDB and
 * paints them through TabMe.setTile, both on every resume and right after a Relax tap. Sleep and
 * Stress start survey activities, so their tiles refresh when this screen resumes.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * Today tab of condition 1: last night's sleep, today's stress and the relaxation exercises
 * against their goals. Sleep and Stress open their surveys; a Relax tap records one exercise.
 */
public class MeTabControl extends Activity {

	RelativeLayout Sleep;
	RelativeLayout Stress;
	RelativeLayout Relax;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.metabcontrol);

		Sleep = (RelativeLayout) findViewById(R.id.SleepLayout);
		Stress = (RelativeLayout) findViewById(R.id.StressLayout);
		Relax = (RelativeLayout) findViewById(R.id.RelaxLayout);

		Sleep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tile takes its selected look before the survey opens; updateitems sets the
				// background again on return.
				Sleep.setBackgroundResource(R.layout.roundlistsel);
				startActivity(new Intent(MeTabControl.this, SleepDialog.class));
			}
		});
		Stress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Stress.setBackgroundResource(R.layout.roundlistsel);
				startActivity(new Intent(MeTabControl.this, StressDialog.class));
			}
		});
		Relax.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The screen stays in front after a Relax tap, so no onResume follows and the
				// tiles are refreshed by hand.
				new StatDB(getApplicationContext()).SetControlExercises();
				Toast.makeText(MeTabControl.this, "Relaxation exercise recorded", Toast.LENGTH_SHORT).show();
				updateitems();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateitems();
	}

	private void updateitems() {
		// StatDB's statics read the handle the newest instance opened.
		new StatDB(getApplicationContext());
		// Sleep points are minutes, split for display: 135 gives "2 hr 15 min".
		int sleep = points("sleeppoints");
		// Sleep and Stress count as done when their table has a record, not when a goal is met.
		// Relax is done once the count reaches the goal, as with 3 of 3.
		TabMe.setTile(this, Sleep, R.id.SleepText, R.id.QM1, "Sleep: " + sleep / 60 + " hr " + sleep % 60 + " min, goal "
				+ StatDB.getWkControlgoal("sleepgoal"), StatDB.checkrecord("tbl_sleep"));
		TabMe.setTile(this, Stress, R.id.StressText, R.id.QM2, "Stress: " + points("stresspoints") + ", goal "
				+ MBC2.StressGoal, StatDB.checkrecord("tbl_stress"));
		int relax = points("relaxpoints");
		int relaxgoal = StatDB.getWkControlgoal("relaxgoal");
		TabMe.setTile(this, Relax, R.id.RelaxText, R.id.QM3, "Relax: " + relax + " of " + relaxgoal, relax >= relaxgoal);
	}

	/**
	 * A missing value (null) counts as 0, so the arithmetic and text above always have a number.
	 */
	private int points(String column) {
		Integer points = StatDB.Getcontrolpoint(column);
		return points == null ? 0 : points;
	}
}

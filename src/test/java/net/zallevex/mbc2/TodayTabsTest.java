/*
 * Robolectric tests of the first tab of the host for three study conditions. Each test sets up a
 * study day with StartSupport, opens tab 0 through hostTab, and checks the tile texts and the
 * visibility of the question marks against the goals. Tiles are then clicked, and the screen,
 * dialog or tab they lead to is checked. Entries made in that screen are read back on the tile
 * after a resume.
 */
package net.zallevex.mbc2;

import static net.zallevex.mbc2.StartSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TodayTabsTest {

	@Test
	public void conditionTwoTilesShowTodayAgainstGoalsOpenTheirScreensAndFollowEntries() {
		StatDB stat = study(2, 1, 3);
		stat.SetFoodPoint(3.0, 0);
		Activity tab = hostTab(0);
		assertTrue(tab instanceof TabMe);
		assertEquals("Food: 3 of 8 points", text(tab, R.id.FoodText));
		// first week, day 3: the week goal 150 over the 4 days left
		assertEquals("Activity: 0 of 37 min", text(tab, R.id.PAText));
		assertEquals("Sedentary plan: 0 min, goal 60", text(tab, R.id.SedText));
		// QM2 is checked twice: it is visible here at 0 of 37 minutes, and it is checked as
		// invisible further down once the total has passed the goal.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.QM2).getVisibility());
		// exercise for yesterday and the manual activities open from their tiles in TodayEntriesTest
		click(tab.findViewById(R.id.SedLayout));
		// Robolectric records started activities instead of running them, so the intent is read
		// back and its target and extra are checked.
		Intent sed = shadowOf(tab).getNextStartedActivity();
		assertEquals(MeScreenTime.class.getName(), sed.getComponent().getClassName());
		assertEquals("50", sed.getStringExtra("existingplan"));

		click(tab.findViewById(R.id.PALayout));
		// The activity tile starts MancompDialog; follow picks up that started screen so the
		// dialog it shows can be driven.
		MancompDialog m = follow(tab, MancompDialog.class);
		Dialog d = ShadowDialog.getLatestDialog();
		longClick(d, R.id.me_mancomp_dayp1_plus, 3);
		click(d, R.id.me_mancomp_done_button, 1);
		finished(m);
		// This entry is written straight to the stats after the dialog has finished, so the tile
		// can only show it after the resume below.
		stat.store_manual(10, "Walking", "a1");
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(tab);
		// 55 counts the 10 manual minutes together with the minutes entered in the dialog, which
		// is well above the goal of 37.
		assertEquals("Activity: 55 of 37 min", text(tab, R.id.PAText));
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.QM2).getVisibility());

		click(tab.findViewById(R.id.FoodLayout));
		// The Food tile opens no screen; it switches the parent TabActivity to its "food" tab.
		assertEquals("food", ((TabActivity) tab.getParent()).getTabHost().getCurrentTabTag());
	}

	@Test
	public void conditionThreeEarlyPeriodsShowFoodAndSedentaryOnly() {
		// Nine points are more than the goal of 8, and that is the case in which QM1 is checked as
		// invisible below.
		study(3, 1, 20).SetFoodPoint(9.0, 0);
		Activity tab = hostTab(0);
		assertTrue(tab instanceof TabMe2);
		// In condition three the activity tile is removed from the layout (GONE), not just hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.PALayout).getVisibility());
		assertEquals("Food: 9 of 8 points", text(tab, R.id.FoodText));
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.QM1).getVisibility());
		assertEquals("Sedentary plan: 0 min, goal 60", text(tab, R.id.SedText));
	}

	@Test
	public void conditionOneTilesShowSleepStressAndRelaxAndRelaxRecordsAnExercise() {
		study(1, 1, 20);
		Activity tab = hostTab(0);
		assertTrue(tab instanceof MeTabControl);
		assertEquals("Sleep: 0 hr 0 min, goal 420", text(tab, R.id.SleepText));
		assertEquals("Stress: 0, goal 4", text(tab, R.id.StressText));
		assertEquals("Relax: 0 of 3", text(tab, R.id.RelaxText));

		// The Relax tile records on the spot, unlike Sleep and Stress. One tap raises the count,
		// stores a point in today's tbl_stat row and shows a toast.
		click(tab.findViewById(R.id.RelaxLayout));
		assertEquals("Relax: 1 of 3", text(tab, R.id.RelaxText));
		// relaxpoints is cast to INT, so the single stored point reads as "1" whatever the column
		// holds.
		assertEquals("1", one("SELECT CAST(relaxpoints AS INT) FROM tbl_stat WHERE date = ?", day(0)));
		assertEquals("Relaxation exercise recorded", ShadowToast.getTextOfLatestToast());
		// the Sleep and Stress tiles open their dialogs in TodayEntriesTest
	}
}

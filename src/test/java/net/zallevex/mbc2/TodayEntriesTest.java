/*
 * Works through the host's first tab as a participant entering the day's data: exercise minutes
 * for today and yesterday, the sedentary plan, the sleep diary, stress ratings and edits to manual
 * activities. Each flow opens its screen from a tile and drives the dialogs with StartSupport's
 * click, longClick and follow helpers. It then checks the stored rows, the newest pending syncdb
 * row with its sync case number, and what the tab shows on resume. latest idles the main looper
 * first, because several dialogs appear only after posted work runs. Leaving the sleep or stress
 * entry part-way is checked through the reminder notification it posts.
 */
package net.zallevex.mbc2;

import static net.zallevex.mbc2.StartSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.List;

import kankan.wheel.widget.WheelView;

import net.zallevex.mbc2.food.fvdb;
import net.zallevex.mbc2.food.syncdb;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TodayEntriesTest {

	private static Dialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static JSONObject outbox(int syncCase) {
		// The newest pending sync row must carry the given case number; its JSON payload is
		// returned for field checks.
		List<syncdb.Row> rows = syncdb.pending();
		syncdb.Row last = rows.get(rows.size() - 1);
		assertEquals(syncCase, last.syncCase);
		return last.payload;
	}

	private static Notification reminder(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id it was posted with; null means none is showing.
		return shadowOf(nm).getNotification(id);
	}

	private static void wheel(Dialog d, int id, int item) {
		((WheelView) d.findViewById(id)).setCurrentItem(item);
	}

	@Test
	public void exerciseMinutesForTodayAndYesterdayAreSavedFromTheDayParts() throws Exception {
		study(2, 1, 3);
		Activity tab = hostTab(0);
		click(tab.findViewById(R.id.PALayout));
		MancompDialog m = follow(tab, MancompDialog.class);
		Dialog d = latest();
		assertEquals("Total exercise today?", shadowOf(d).getTitle().toString().trim());
		int[][] minusAndTime = { { R.id.me_mancomp_dayp1_minus, R.id.me_mancomp_dayp1_time },
				{ R.id.me_mancomp_dayp3_minus, R.id.me_mancomp_dayp3_time }, { R.id.me_mancomp_dayp4_minus, R.id.me_mancomp_dayp4_time } };
		for (int[] p : minusAndTime) { // long press of minus at 0:00 stays there (dayp2 below)
			longClick(d, p[0], 1);
			assertEquals("0h:00m", text(d, p[1]));
		}
		// After the four long presses dayp1 is at 60 minutes, as one minus tap giving 0h:59m and
		// one plus tap giving 1h:00m show; the seek bar follows in minutes.
		longClick(d, R.id.me_mancomp_dayp1_plus, 4);
		click(d, R.id.me_mancomp_dayp1_minus, 1);
		assertEquals("0h:59m", text(d, R.id.me_mancomp_dayp1_time));
		click(d, R.id.me_mancomp_dayp1_plus, 1);
		assertEquals("1h:00m", text(d, R.id.me_mancomp_dayp1_time));
		assertEquals(60, ((SeekBar) d.findViewById(R.id.me_mancomp_dayp1_seekbar)).getProgress());
		longClick(d, R.id.me_mancomp_dayp2_minus, 1);
		assertEquals("0h:00m", text(d, R.id.me_mancomp_dayp2_time));
		click(d, R.id.me_mancomp_dayp3_plus, 2);
		// dayp3 gets 2 minutes, so today's total is 60 + 0 + 2 + 0 = 62. It is sent as sync case
		// 13 with today's date, and saving broadcasts the action checked below.
		click(d, R.id.me_mancomp_done_button, 1);
		finished(m);
		assertEquals(62, StatDB.getMancompTotal("today", "plan", "phonedb"));
		assertEquals(day(0), outbox(13).getString("date"));
		assertEquals("net.zallevex.mbc2b.ACTION",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		// The yesterday link opens the same dialog for day -1, and its 5 minutes leave today's 62
		// unchanged.
		click(tab.findViewById(R.id.PAYesterday));
		m = follow(tab, MancompDialog.class);
		d = latest();
		assertEquals("Total exercise yesterday?", shadowOf(d).getTitle().toString());
		click(d, R.id.me_mancomp_dayp4_plus, 5);
		click(d, R.id.me_mancomp_done_button, 1);
		finished(m);
		assertEquals(5, StatDB.getMancompTotal("yesterday", "plan", "phonedb"));
		assertEquals(62, StatDB.getMancompTotal("today", "plan", "phonedb"));
		assertEquals(day(-1), outbox(13).getString("date"));
	}

	@Test
	public void sedentaryPlanSavesTheDayPartsWithinTheirCapsAndTodaysPoints() throws Exception {
		study(3, 1, 20);
		Activity tab = hostTab(0);
		click(tab.findViewById(R.id.SedLayout));
		MeScreenTime s = follow(tab, MeScreenTime.class);
		// Neither a tap nor a long press takes a part below 0:00.
		s.findViewById(R.id.me_sed_dayp1_minus).performClick();
		assertEquals("0h:00m", text(s, R.id.me_sed_dayp1_time));
		s.findViewById(R.id.me_sed_dayp1_minus).performLongClick();
		assertEquals("0h:00m", text(s, R.id.me_sed_dayp1_time));
		// Seventeen long presses stop at 4h:00m, the cap of the second part.
		for (int i = 0; i < 17; i++)
			s.findViewById(R.id.me_sed_dayp2_plus).performLongClick();
		assertEquals("4h:00m", text(s, R.id.me_sed_dayp2_time));
		// One plus tap adds 5 minutes to part 1, so the plan is 240 + 5 = 245. It is saved as
		// today's sedpoints and sent as sync case 12.
		s.findViewById(R.id.me_sed_dayp1_plus).performClick();
		s.findViewById(R.id.me_sed_done_button).performClick();
		finished(s);
		assertEquals(245, fvdb.getSedTotal("today", "plan", "phonedb"));
		assertEquals("245", one("SELECT CAST(sedpoints AS INT) FROM tbl_stat WHERE date = ?", day(0)));
		assertEquals(240, outbox(12).getInt("dayp2_minute"));
		// Resuming the tab shows the new plan against the goal and hides the QM3 mark.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(tab);
		assertEquals("Sedentary plan: 245 min, goal 60", text(tab, R.id.SedText));
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.QM3).getVisibility());
	}

	private SleepDialog openSleep(Activity tab) {
		click(tab.findViewById(R.id.SleepLayout));
		SleepDialog s = follow(tab, SleepDialog.class);
		// The diary's first dialog is accepted to reach the questions.
		latest().findViewById(android.R.id.button1).performClick();
		return s;
	}

	@Test
	public void sleepDiaryStoresTheTotalsAndSleepPoints() throws Exception {
		study(1, 1, 20);
		Activity tab = hostTab(0);
		SleepDialog s = openSleep(tab);
		Dialog d = latest();
		// Falling asleep took 0 h 20 min, the sleeper woke once, and was awake 0 h 10 min.
		wheel(d, R.id.hour, 0);
		wheel(d, R.id.minutes, 20);
		click(d, R.id.button1, 1);
		d = latest();
		wheel(d, R.id.times, 1);
		click(d, R.id.button1, 1);
		d = latest();
		wheel(d, R.id.hour, 0);
		wheel(d, R.id.minutes, 10);
		click(d, R.id.button1, 1);
		latest().findViewById(android.R.id.button1).performClick(); // wake 9 h after bed time
		latest().findViewById(android.R.id.button1).performClick(); // out of bed at wake time
		d = latest();
		((SeekBar) d.findViewById(R.id.Progress)).setProgress(8);
		click(d, R.id.button1, 1);
		finished(s);
		// 540 min in bed - 20 to fall asleep - 10 awake
		assertEquals("510|8 hr 30 min|94|8|1", one("SELECT total_sleep_time_min||'|'||total_sleep_time||'|'"
				+ "||sleep_efficiency||'|'||Q7||'|'||Q3 FROM tbl_sleep"));
		// Efficiency is 510 / 540 = 94.4, stored as 94. The 510 minutes also become today's
		// sleeppoints and go out as sync case 14.
		assertEquals("510", one("SELECT CAST(sleeppoints AS INT) FROM tbl_stat WHERE date = ?", day(0)));
		assertEquals(94, outbox(14).getInt("SLEEP_EFFICIENCY"));
		// A finished diary leaves no reminder.
		assertNull(reminder(R.string.sleep_dialog));
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(tab);
		assertEquals("Sleep: 8 hr 30 min, goal 420", text(tab, R.id.SleepText));
	}

	@Test
	public void noAwakeningsSkipTheAwakeTimeQuestion() {
		study(1, 1, 20);
		SleepDialog s = openSleep(hostTab(0));
		click(latest(), R.id.button1, 1); // the wheels' default: 1 h 29 min to fall asleep
		click(latest(), R.id.button1, 1); // woke 0 times
		Dialog d = latest();
		// With 0 awakenings the awake-time question is skipped, and the wake time comes next.
		assertEquals("What time did you wake up?", text(d, android.R.id.title));
		d.findViewById(android.R.id.button1).performClick();
		latest().findViewById(android.R.id.button1).performClick();
		click(latest(), R.id.button1, 1);
		finished(s);
		// 89 is the default 1 h 29 min, and the default 540 min in bed less 89 gives 451, with Q3
		// and Q4 at 0.
		assertEquals("89|0|0|451", one("SELECT Q2||'|'||Q3||'|'||Q4||'|'||total_sleep_time_min FROM tbl_sleep"));
	}

	@Test
	public void leavingTheSleepDiaryPartWayPostsTheReminderThatReopensIt() {
		study(1, 1, 20);
		SleepDialog s = openSleep(hostTab(0));
		// Cancelling part-way finishes the activity, saves no row and posts a reminder whose
		// intent reopens SleepDialog.
		latest().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		Notification n = reminder(R.string.sleep_dialog);
		assertEquals(SleepDialog.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("0", one("SELECT count(*) FROM tbl_sleep"));
	}

	@Test
	public void stressRatingsLoadAtTheirSliderPositionsAndSaveWithPoints() throws Exception {
		study(1, 1, 20);
		// Ratings 5, -1, 3 and 0 are stored first, with -1 marking an unrated part.
		StatDB.SaveStress(new String[] { "5", "-1", "3", "0" });
		Activity tab = hostTab(0);
		click(tab.findViewById(R.id.StressLayout));
		StressDialog s = follow(tab, StressDialog.class);
		Dialog d = latest();
		int[] bars = { R.id.HomeProgress, R.id.WorkprogressControl, R.id.CommuteprogressControl, R.id.SocialprogressControl };
		// Each slider sits at its rating plus 1, so the unrated -1 sits at 0 and reads N/A.
		int[] positions = { 6, 0, 4, 1 };
		for (int i = 0; i < 4; i++)
			assertEquals(positions[i], ((SeekBar) d.findViewById(bars[i])).getProgress());
		assertEquals("N/A", text(d, R.id.WorkView));
		((SeekBar) d.findViewById(R.id.HomeProgress)).setProgress(7);
		// Position 7 reads as rating 6.
		assertEquals("6", text(d, R.id.HomeView));
		click(d, R.id.button1, 1);
		assertTrue(s.isFinishing());
		// The save replaces today's row. stresspoints 3 is the mean of the rated 6, 3 and 0, and
		// Home goes out as sync case 15.
		assertEquals("6|-1|3|0", one("SELECT Home||'|'||Work||'|'||Commute||'|'||Social FROM tbl_stress"));
		assertEquals("3", one("SELECT CAST(stresspoints AS INT) FROM tbl_stat WHERE date = ?", day(0)));
		assertEquals("6", outbox(15).getString("Home"));

		click(tab.findViewById(R.id.StressLayout));
		s = follow(tab, StressDialog.class);
		// Leaving through button2 finishes the activity and posts the stress reminder that reopens
		// it.
		click(latest(), R.id.button2, 1);
		assertTrue(s.isFinishing());
		assertEquals(StressDialog.class.getName(), shadowOf(reminder(R.string.stress_dialog).contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}

	private static View rowIcon(ListView list, int position) {
		// A fresh row view is built from the adapter, so the click reaches the icon of the row now
		// bound at that position.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.labelImage);
	}

	@Test
	public void manualActivitiesOfADayAreEditedAndDeleted() throws Exception {
		StatDB stat = study(2, 1, 3);
		stat.store_manual_history("30", "Walking", "a1", day(0) + " 08:00:00");
		stat.store_manual_history("20", "Cycling", "a2", day(0) + " 09:00:00");
		stat.store_manual_history("40", "Swimming", "a3", day(-1) + " 10:00:00");
		stat.store_manual_history("15", "Running", "a4", day(-1) + " 10:00:00"); // same time: both listed
		Activity tab = hostTab(0);
		click(tab.findViewById(R.id.PAEdit));
		EditManualActivity e = follow(tab, EditManualActivity.class);
		ListView list = (ListView) e.findViewById(R.id.LISTVIEW);
		// At first only today's two entries, a1 and a2, are listed.
		assertEquals(2, list.getAdapter().getCount());

		// The first row is a1, and Edit Item opens its time dialog.
		rowIcon(list, 0).performClick();
		quickAction("Edit Item");
		Dialog d = latest();
		View minutes = d.findViewById(R.id.minutes);
		for (int i = 0; i < 5; i++) // the hour wheel left at 0: 0 h 5 min
			minutes.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, minutes.getHeight(), 0));
		// Saving stores 5 minutes for a1 and sends them as sync case 11.
		click(d, R.id.SetAct, 1);
		assertEquals("5", one("SELECT man_min FROM tbl_manual WHERE aid = 'a1'"));
		assertEquals(5, outbox(11).getInt("min"));

		Cursor shown = ((CursorAdapter) list.getAdapter()).getCursor();
		// The second row, a2, is deleted once the alert is confirmed, and the deletion goes out as
		// sync case 11 with deleted set to 1.
		rowIcon(list, 1).performClick();
		quickAction("Delete  Activity");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", one("SELECT count(*) FROM tbl_manual WHERE aid = 'a2'"));
		assertEquals("1", outbox(11).getString("deleted"));
		assertTrue(shown.isClosed()); // the reload closes the cursor it replaces
		// The list is fetched again after the reload and now holds only a1.
		list = (ListView) e.findViewById(R.id.LISTVIEW);
		assertEquals(1, list.getAdapter().getCount());

		// Back opens the date dialog, and moving to the day before lists both of yesterday's
		// entries.
		e.findViewById(R.id.back).performClick();
		d = latest();
		((ViewGroup) d.findViewById(android.R.id.text1).getParent()).getChildAt(0).performClick(); // "-": the day before
		d.findViewById(android.R.id.button1).performClick();
		assertEquals(day(-1), text(e, R.id.textView2));
		list = (ListView) e.findViewById(R.id.LISTVIEW);
		assertEquals(2, list.getAdapter().getCount());
		// close finishes the editor.
		e.findViewById(R.id.close).performClick();
		assertTrue(e.isFinishing());
	}
}

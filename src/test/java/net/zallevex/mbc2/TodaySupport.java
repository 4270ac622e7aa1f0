package net.zallevex.mbc2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shimmer.Session;

/** A participant's databases as the start flow leaves them, and the steps of the Today tests. */
final class TodaySupport {

	private TodaySupport() {
	}

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** User row and today's goals row (fv 8, pa 150, sed 60, sleep 420, relax 3, stress 4). */
	static StatDB study(int condition, int period, int startDaysAgo) {
		StartSupport.preparePhone();
		StatDB stat = new StatDB(RuntimeEnvironment.getApplication());
		StatDB.setcondition(Integer.toString(condition), day(-startDaysAgo));
		stat.setsrvdata(day(0), "8", "150", "60", "420", "3", "4", Integer.toString(period), "0", "0");
		Session.setWeek_pa_ach(0);
		return stat;
	}

	/** The Today tab of the tab host, as the host starts it. */
	static Activity todayTab() {
		MBC2TabWidget host = Robolectric.buildActivity(MBC2TabWidget.class).setup().get();
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** Starts what the activity asked for, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (!next.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("started " + next.getComponent());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void click(Dialog d, int id, int times) {
		for (int i = 0; i < times; i++)
			d.findViewById(id).performClick();
	}

	static void longClick(Dialog d, int id, int times) {
		for (int i = 0; i < times; i++)
			d.findViewById(id).performLongClick();
	}

	static void click(View v) {
		v.performClick();
	}

	static void finished(final Activity a) {
		StartSupport.await(() -> a.isFinishing());
	}

	static String one(String sql, String... args) {
		Cursor c = new StatDB(RuntimeEnvironment.getApplication()).getDb().rawQuery(sql, args);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}
}

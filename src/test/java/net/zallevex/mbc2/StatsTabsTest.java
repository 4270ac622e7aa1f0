/*
 * Drives the stats screens TabStats, TabStats2, TabStatsControl, StatsAsMt and StatsAsMtControl
 * over tbl_stat rows written with StatDB.setsrvdata and updatesrvdata, then checks the charts they
 * draw. The helpers store the participant's condition and start date, write each day's goals and
 * points, open a screen, and click a dial, a chart-type button or a paging button. After each
 * click they wait through StartSupport.await until a new GraphicalView is placed in R.id.SLG01, or
 * until the layout is hidden and "No Data Available" appears. Each chart's series, title and
 * dataset are read from the activity's fields by reflection, so the expected values are the points
 * each chart plots. Dials also set static angles in MBC2, which are checked against the arithmetic
 * that produces them.
 */
package net.zallevex.mbc2;

import static net.zallevex.mbc2.StartSupport.await;
import static net.zallevex.mbc2.StartSupport.day;
import static net.zallevex.mbc2.StartSupport.hostTab;
import static net.zallevex.mbc2.StartSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The stats tabs on rows put in tbl_stat as the history download and the day's screens do. */
@RunWith(RobolectricTestRunner.class)
public class StatsTabsTest {

	private StatDB stat;

	@Before
	public void setUp() {
		stat = new StatDB(RuntimeEnvironment.getApplication());
	}

	/** The participant and start date, read back as the app does at start. */
	private void user(int condition, int startOffset) {
		// The start date is given as a day offset from today, and checkCondition confirms the
		// condition and start were stored before any screen reads them.
		StatDB.setcondition(Integer.toString(condition), day(startOffset));
		assertTrue(StatDB.checkCondition());
	}

	/** A day of the history download: goals, then the day's points (fv, pa, sed, sleep, relax, stress). */
	private void row(int offset, int period, int... p) {
		// Every row gets the same goals (fv 9, pa 150, sed 300), so only the period and the points
		// vary. The last value, 250, is what series3 plots as a flat line in the tests below.
		stat.setsrvdata(day(offset), "9", "150", "300", "420", "5", "3", Integer.toString(period), "1", "250");
		points(offset, p);
	}

	private void points(int offset, int... p) {
		// The six points are passed as strings in the order fv, pa, sed, sleep, relax, stress,
		// with the date last.
		stat.updatesrvdata("" + p[0], "" + p[1], "" + p[2], "" + p[3], "" + p[4], "" + p[5], day(offset));
	}

	/** Today's row as the start screen makes it, then today's points. */
	private void today(int... p) {
		// Today's row is made from the newest earlier row, as StatDBTest shows, so today takes
		// that row's goals and period.
		assertTrue(stat.istodaygoalset());
		points(0, p);
	}

	/** Opens the tab host and its last tab, Stats, as the participant does; waits for an inline chart. */
	static <T extends Activity> T tab(Class<T> cls) {
		// hostTab(-1) opens the host's last tab. Screens that have no R.id.SLG01 in their own
		// layout return at once, because their charts open later in dialogs.
		T a = cls.cast(hostTab(-1));
		if (a.findViewById(R.id.SLG01) != null)
			loaded(a.getWindow().getDecorView(), null, true);
		return a;
	}

	/** Clicks, then waits for the worker's new chart (drawn once) or for "No Data Available". */
	static void click(View v, View screen, boolean data) {
		LinearLayout layout = (LinearLayout) screen.findViewById(R.id.SLG01);
		// The chart currently shown is kept, so that loaded waits for a different view and does
		// not accept the old one.
		View before = layout.getChildCount() > 0 ? layout.getChildAt(0) : null;
		if (!data)
			layout.setVisibility(View.VISIBLE); // the wait below then sees the screen hide it
		assertTrue(v.performClick());
		loaded(screen, before, data);
	}

	/** Taps a dial and returns the chart dialog's view once its chart is shown. */
	static View dial(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		// The dial's chart lives in the newest dialog, so the wait looks in that dialog's window
		// and not in the activity's.
		View w = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		loaded(w, null, true);
		return w;
	}

	static void loaded(View screen, View before, boolean data) {
		LinearLayout layout = (LinearLayout) screen.findViewById(R.id.SLG01);
		TextView empty = (TextView) screen.findViewById(R.id.empty);
		// With no data, the screen must hide the chart layout and fill the empty label.
		if (!data) {
			await(() -> layout.getVisibility() == View.INVISIBLE);
			assertEquals("No Data Available", empty.getText().toString());
			return;
		}
		// The lambda yields null until the layout is visible and holds exactly one child that is
		// not the pre-click chart; await then returns that child.
		GraphicalView chart = await(() -> layout.getVisibility() == View.VISIBLE && layout.getChildCount() == 1
				&& layout.getChildAt(0) != before ? (GraphicalView) layout.getChildAt(0) : null);
		// When a chart is shown, the empty label must be blank.
		assertEquals("", empty.getText().toString());
		// Laying out and drawing on a 480x400 bitmap makes the chart's rendering code run, so any
		// error in it fails the test.
		chart.layout(0, 0, 480, 400);
		chart.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only in the object's own runtime class, so the field must be
		// declared there and not in a superclass. setAccessible lets non-public fields be read.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static double[] ys(TimeSeries s) {
		// Each point is an {x, y} pair, and only the y values are compared.
		double[][] p = s.getPoints();
		double[] y = new double[p.length];
		for (int i = 0; i < p.length; i++)
			y[i] = p[i][1];
		return y;
	}

	static String title(Activity a) throws Exception {
		return ((XYMultipleSeriesRenderer) field(a, "myRenderer")).getChartTitle();
	}

	static int seriesCount(Activity a) throws Exception {
		return ((XYMultipleSeriesDataset) field(a, "myDataset")).getSeries().length;
	}

	static void assertYs(TimeSeries s, double... expected) {
		// Comparing the Arrays.toString forms checks count and order together and prints both
		// lists on failure; 4 prints as 4.0 on both sides.
		assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(ys(s)));
	}

	/** Taps a chart type button of StatsAsMt(Control); the chart shown has this title and points. */
	static void type(Activity a, int button, String title, double... ys) throws Exception {
		// The new chart must replace the one shown before the tap, so a chart that is not replaced
		// fails the wait.
		click(a.findViewById(button), a.getWindow().getDecorView(), true);
		shows(a, title, ys);
	}

	/** Taps a dial; its chart dialog shows this title and points. Returns the dialog's view. */
	static View dial(Activity a, int id, String title, double... ys) throws Exception {
		View w = dial(a, id);
		shows(a, title, ys);
		return w;
	}

	/** Back on a stats screen started on its own leaves it. */
	static void backLeaves(Activity a) {
		// The key is sent down and then up, as a real press is, and the screen must start
		// finishing in response.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	static void shows(Activity a, String title, double... ys) throws Exception {
		assertEquals(title, title(a));
		// series1 holds each chart's main points; the other series are checked only in the tests
		// where they matter.
		assertYs((TimeSeries) field(a, "series1"), ys);
	}

	@Test
	public void tabStatsDialsOpenPeriodChartsAndPageThroughPeriods() throws Exception {
		// With the start 17 days ago, days -17 to -14 are period 2, and days -2, -1 and today are
		// period 3, today's row copying period 3 from day -1.
		user(2, -17);
		row(-17, 2, 4, 30, 200, 0, 0, 0);
		row(-16, 2, 5, 0, 210, 0, 0, 0);
		row(-15, 2, 6, 20, 220, 0, 0, 0);
		row(-14, 2, 7, 10, 230, 0, 0, 0);
		row(-2, 3, 8, 40, 240, 0, 0, 0);
		row(-1, 3, 9, 0, 250, 0, 0, 0);
		today(1, 15, 260, 0, 0, 0);
		stat.SetFin("25");
		TabStats a = tab(TabStats.class);
		assertEquals("25", text(a.getWindow().getDecorView(), R.id.money));
		// 18 is 8 + 9 + 1, the fv points of period 3, and 126 is 9 * 14, with 9 the rows' fv goal.
		// In integer division 2430 / 126 = 19, so the angle is 84.
		assertEquals(65 + 18 * 135 / 126, MBC2.leftoverlay);
		// first week of period 3: its top papoints (40) count towards the activity dial
		assertEquals(185 + 40 * 165 / 300, MBC2.downoverlay);

		// The dial opens on the current period (days -2, -1 and today), and series2 stays at 9,
		// the rows' fv goal.
		View w = dial(a, R.id.leftOverlay1, "Fruit & Veggie Credits Chart ", 8, 9, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertYs(a.series2, 9, 9, 9);
		assertEquals("Current 2 Week Period", text(w, R.id.today_indicator));

		// back pages to period 2, the four rows from the start date to day -14.
		click(w.findViewById(R.id.back), w, true);
		assertYs(a.series1, 4, 5, 6, 7);
		assertEquals(day(-17), text(w, R.id.start_date));
		assertEquals(day(-14), text(w, R.id.end_date));
		// Forward returns to period 3, and at the current period the forward button is hidden.
		click(w.findViewById(R.id.forward), w, true);
		assertYs(a.series1, 8, 9, 1);
		click(w.findViewById(R.id.forward), w, true);
		assertEquals("Current 2 Week Period", text(w, R.id.today_indicator));
		assertEquals(View.INVISIBLE, w.findViewById(R.id.forward).getVisibility());
		// button1 closes the chart dialog.
		w.findViewById(R.id.button1).performClick();
		assertFalse(d.isShowing());

		// Activity adds the manual minutes to the recorded points; sedentary adds its baseline.
		w = dial(a, R.id.downoverlay1, "Activity Chart", 40, 40, 15);
		// closing on a browsed period puts StatDB back on the current one (first week: 0)
		click(w.findViewById(R.id.back), w, true);
		// Idling the main looper runs the work posted on close before the week value is read.
		w.findViewById(R.id.button1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, shimmer.Session.getFirst_stats_week_value());
		// The sedentary chart shows period 3's sed points and adds a third series titled Sedentary
		// Baseline.
		dial(a, R.id.imageDemo1, "Sedentary Chart", 240, 250, 260);
		assertEquals("Sedentary Baseline", a.series3.getTitle());
		assertEquals(3, seriesCount(a));
		backLeaves(Robolectric.buildActivity(TabStats.class).setup().get());
	}

	@Test
	public void tabStats2FoodAndSedentaryDialsOpenTheirCharts() throws Exception {
		// Condition 3 opens TabStats2. Period 1 is days -16 to -14, and period 2 is days -2, -1
		// and today.
		user(3, -16);
		row(-16, 1, 3, 0, 100, 0, 0, 0);
		row(-15, 1, 4, 0, 110, 0, 0, 0);
		row(-14, 1, 5, 0, 120, 0, 0, 0);
		row(-2, 2, 6, 0, 130, 0, 0, 0);
		row(-1, 2, 7, 0, 140, 0, 0, 0);
		today(8, 0, 150, 0, 0, 0);
		TabStats2 a = tab(TabStats2.class);
		// 21 is 6 + 7 + 8, and in integer division 21 * 230 / 126 = 38, so the angle is 43.
		assertEquals(5 + 21 * 230 / 126, MBC2.leftoverlay);

		View w = dial(a, R.id.leftOverlay1, "Food points Chart", 6, 7, 8);
		click(w.findViewById(R.id.back), w, true);
		assertYs(a.series1, 3, 4, 5);
		assertEquals(day(-16), text(w, R.id.start_date));
		click(w.findViewById(R.id.back), w, false); // period 0 has no rows
		// The progress dialog shown while loading must also be gone after an empty period.
		assertFalse(TabStats2.mProgressDialog.isShowing());
		w.findViewById(R.id.button1).performClick();

		dial(a, R.id.imageDemo1, "Sedentary Chart", 130, 140, 150);
		// The third series is flat at 250, the last setsrvdata value of every row.
		assertYs(a.series3, 250, 250, 250);
		assertEquals(3, seriesCount(a));
		backLeaves(Robolectric.buildActivity(TabStats2.class).setup().get());
	}

	@Test
	public void tabStatsControlRelaxSleepAndStressCharts() throws Exception {
		user(1, -16);
		// Only sleep, relax and stress points are set. Period 2 holds day -1 and today, and period
		// 1 holds the three earlier days.
		row(-16, 1, 0, 0, 0, 400, 2, 5);
		row(-15, 1, 0, 0, 0, 410, 3, 6);
		row(-14, 1, 0, 0, 0, 420, 4, 7);
		row(-1, 2, 0, 0, 0, 430, 5, 4);
		today(0, 0, 0, 440, 6, 3);
		TabStatsControl a = tab(TabStatsControl.class);

		// The current period gives relax 5 and 6, sleep 430 and 440, and stress 4 and 3.
		dial(a, R.id.leftOverlay1, "Relax Progress Chart", 5, 6);
		ShadowDialog.getLatestDialog().dismiss();
		dial(a, R.id.downoverlay1, "Sleep Progress Chart", 430, 440);
		ShadowDialog.getLatestDialog().dismiss();
		View w = dial(a, R.id.imageDemo1, "Stress  Progress Chart", 4, 3);
		click(w.findViewById(R.id.back), w, true);
		// Paging stress back to period 1 gives 5, 6 and 7; this chart has two series.
		assertYs(a.series1, 5, 6, 7);
		assertEquals(2, seriesCount(a));
	}

	@Test
	public void aPeriodWithoutRowsShowsNoDataAndCloses() throws Exception {
		// With the start three days ago, only day -1 and today have rows, so the period before
		// them holds none.
		user(1, -3);
		row(-1, 2, 0, 0, 0, 430, 5, 4);
		today(0, 0, 0, 440, 6, 3);
		TabStatsControl a = tab(TabStatsControl.class);
		View w = dial(a, R.id.leftOverlay1);
		Dialog d = ShadowDialog.getLatestDialog();
		// The empty earlier period shows no data and hides the progress dialog, and button1 still
		// closes the dialog.
		click(w.findViewById(R.id.back), w, false);
		assertFalse(TabStatsControl.mProgressDialog.isShowing());
		w.findViewById(R.id.button1).performClick();
		assertFalse(d.isShowing());
	}

	/** Rows in the windows of a start 30 days ago: days -30..-17 none, -16..-3 four, -2..0 three. */
	private void asmtRows(int condition, int period) {
		// Every row shares the given period. The rows at -16, -15 and -3 supply the earlier
		// window's points, and -2, -1 and today supply the current ones (fv 4, 5, 7).
		user(condition, -30);
		row(-16, period, 1, 10, 100, 400, 1, 5);
		row(-15, period, 2, 20, 110, 410, 2, 6);
		row(-3, period, 3, 30, 120, 420, 3, 7);
		row(-2, period, 4, 40, 130, 430, 4, 8);
		row(-1, period, 5, 50, 140, 440, 5, 9);
		today(7, 70, 160, 460, 7, 2);
	}

	/** Back twice (the second to the empty first window), back once more, forward twice. */
	private void pageWindows(Activity a, TimeSeries s, double[] current, double[] earlier) {
		View root = a.getWindow().getDecorView();
		View back = a.findViewById(R.id.back), forward = a.findViewById(R.id.forward);
		click(back, root, true);
		assertYs(s, earlier);
		assertEquals(day(-16), text(root, R.id.start_date));
		assertEquals(day(-2), text(root, R.id.end_date));
		// The second back reaches the empty first window. The next back is clicked without waiting
		// for a chart and leaves back hidden.
		click(back, root, false);
		back.performClick();
		assertEquals(View.INVISIBLE, back.getVisibility());
		// Forward twice returns through the earlier window to the current one, where forward is
		// hidden.
		click(forward, root, true);
		assertYs(s, earlier);
		click(forward, root, true);
		assertYs(s, current);
		assertEquals("Current 2 Week Period", text(root, R.id.today_indicator));
		assertEquals(View.INVISIBLE, forward.getVisibility());
	}

	@Test
	public void statsAsMtTypeButtonsAndTwoWeekWindows() throws Exception {
		// Condition 2 opens StatsAsMt as the last tab, with period 7 on every row.
		asmtRows(2, 7);
		StatsAsMt a = tab(StatsAsMt.class);
		type(a, R.id.WeightLbsBtn, "Fruit & Veggie Credits Chart ", 4, 5, 7);
		// The tapped F&V button takes the fvbs background.
		assertEquals(R.drawable.fvbs, shadowOf(a.findViewById(R.id.WeightLbsBtn).getBackground()).getCreatedFromResId());
		pageWindows(a, a.series1, new double[] { 4, 5, 7 }, new double[] { 1, 2, 3 });

		// The current window's pa points are 40, 50 and 70, and its sed points are 130, 140 and
		// 160.
		type(a, R.id.CaloriesKcalBtn, "Activity Chart", 40, 50, 70);
		type(a, R.id.FatGramsBtn, "Sedentary Chart", 130, 140, 160);
		assertEquals("Sedentary Baseline", a.series3.getTitle());
		assertEquals(3, seriesCount(a));
	}

	@Test
	public void statsAsMtControlRelaxSleepAndStressWindows() throws Exception {
		// Condition 1 opens StatsAsMtControl, whose three buttons show sleep, relax and stress.
		asmtRows(1, 8);
		StatsAsMtControl a = tab(StatsAsMtControl.class);
		type(a, R.id.CaloriesKcalBtn, "Sleep Chart", 430, 440, 460);
		type(a, R.id.WeightLbsBtn, "Relax Chart ", 4, 5, 7);
		type(a, R.id.FatGramsBtn, "Stress Chart", 8, 9, 2);
		// Paging stress back gives 5, 6 and 7, from days -16, -15 and -3.
		pageWindows(a, a.series1, new double[] { 8, 9, 2 }, new double[] { 5, 6, 7 });
		// series3 is flat at 250, the last setsrvdata value.
		assertYs(a.series3, 250, 250, 250);
		assertEquals(3, seriesCount(a));
	}

	@Test
	public void statsAsMtScreensWithoutRowsShowNoDataAndCloseOnBack() {
		// With no rows at all, each screen started directly shows no data at once, hides its
		// progress dialog and leaves on Back.
		user(2, -30);
		for (Class<? extends Activity> cls : java.util.Arrays.asList(StatsAsMt.class, StatsAsMtControl.class)) {
			Activity a = Robolectric.buildActivity(cls).setup().get();
			// Nothing was clicked, so there is no earlier chart to pass.
			loaded(a.getWindow().getDecorView(), null, false);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			backLeaves(a);
		}
	}

	@Test
	public void currentWindowStartsAtTheLastWholeTwoWeekBlock() throws Exception {
		// The rows are written first and the start date afterwards, so each case only changes
		// which rows fall in the current window.
		row(-14, 8, 0, 0, 0, 0, 1, 0);
		row(-13, 8, 0, 0, 0, 0, 2, 0);
		today(0, 0, 0, 0, 3, 0);
		// 27 days since the start: the second block, from day -13
		user(1, -27);
		StatsAsMtControl a = tab(StatsAsMtControl.class);
		// -27 + 14 = -13, so day -14 falls in the earlier block and relax shows day -13's 2 and
		// today's 3.
		type(a, R.id.WeightLbsBtn, "Relax Chart ", 2, 3);
		// 28 days: a third block begins today
		stat.getDb().delete(StatDB.TBL_User, null, null);
		user(1, -28);
		// The screen is opened again so that it reads the new start date.
		a = tab(StatsAsMtControl.class);
		// -28 + 28 = 0, so the window is today alone, with relax 3.
		type(a, R.id.WeightLbsBtn, "Relax Chart ", 3);
	}

	@Test
	public void sedentaryDialRestsBelowGoalAndTurnsWithTheExcessAbove() throws Exception {
		// Condition 3 opens TabStats2, and every row has a sed goal of 300.
		user(3, -3);
		row(-2, 1, 0, 0, 1500, 0, 0, 0);
		row(-1, 1, 0, 0, 1500, 0, 0, 0);
		today(0, 0, 100, 0, 0, 0);
		tab(TabStats2.class);
		// 1500 + 1500 + 100 = 3100, and 3100 / 14 = 221 is below the goal of 300, so the dial
		// rests at 90.
		assertEquals(90, MBC2.rightoverlay);
		points(0, 0, 0, 1500, 0, 0, 0);
		tab(TabStats2.class);
		// With today raised to 1500 the sum is 4500. In integer division 4500 / 14 = 321 and 321 *
		// 80 / 300 = 85, so the dial turns to -85.
		assertEquals(-(4500 / 14) * 80 / 300, MBC2.rightoverlay);
	}
}

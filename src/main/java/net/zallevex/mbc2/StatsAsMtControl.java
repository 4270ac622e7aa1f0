/*
 * Draws a time chart of relax, sleep or stress points and their goals from the tbl_stat SQLite
 * table, one two-week window at a time, counted in days from the session start date. Loading the
 * current window (open with ShowCurrent) or an earlier one (OpenHistory with ShowControlsHistory)
 * builds a cursor on the UI thread. A worker thread then fills the shared TimeSeries, bound lists
 * and min/max fields, and posts a message whose Handler calls ShowStatsHistory, or
 * GraphDisplay(false) when no rows came back. The back and forward buttons move the day offset
 * value in steps of 14, and the three type buttons return to the current window. clean must run
 * before each load because the same series and lists are reused.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import net.zallevex.mbc2.food.getdatediff;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import shimmer.Session;

public class StatsAsMtControl extends Activity {

	private ImageButton back;
	private ImageButton forward;
	private ImageButton RelaxBtn;
	private ImageButton SleepBtn;
	private ImageButton StressBtn;

	private static final String TAG = "TabStats2";
	private MBC2App app;
	private SQLiteDatabase mDb;
	private StatDB Stat;

	private TextView mTitle;
	private TextView empty;
	private TextView start;
	private TextView end;
	private TextView todayind;
	private long l;
	private String goal;
	private String start_date;
	private String end_date;
	Date date;
	// 时间显示格式
	SimpleDateFormat formatter;
	private static final String EMPTY = "No Data Available";

	/**
	 * Holds series1, series2 and series3 once ShowStatsHistory adds them on the first load; later
	 * loads clear and refill those same objects instead of adding new ones.
	 */
	private XYMultipleSeriesDataset myDataset = new XYMultipleSeriesDataset();

	/**
	 * series1 plots the points column, series2 the goal column and series3 the stress baseline,
	 * which is filled only for Stress.
	 */
	TimeSeries series1 = new TimeSeries("Your Progression");
	TimeSeries series2 = new TimeSeries("Goal");
	TimeSeries series3 = new TimeSeries("");

	private XYMultipleSeriesRenderer myRenderer = new XYMultipleSeriesRenderer();

	private GraphicalView myChartView;
	static ProgressDialog mProgressDialog;

	/**
	 * Per-row values the workers collect so the axis bounds can come from Collections.max and min;
	 * the X entries are date milliseconds.
	 */
	ArrayList<Double> findmaxY = new ArrayList<Double>();
	ArrayList<Double> findmaxGoal = new ArrayList<Double>();
	ArrayList<Long> findmaxX = new ArrayList<Long>();
	ArrayList<Long> findmaxXHistory = new ArrayList<Long>();
	private double maxX; 
	private double maxY;
	private double maxGoal;
	private double minX; 
	private double minXH;
	private Object min;
	private Object max;
	private Object maxD;
	private Object minD;
	private long timemillis;

	/**
	 * Static, so the chosen type and period outlive this Activity instance within the same
	 * process; Type picks which columns open and OpenHistory query.
	 */
	private static int Type = StatsAsMtControl.Relax;
	private static int Period = StatsAsMtControl.TwoWeek;

	private double foodGoal = 9; 

	private XYSeriesRenderer renderer = new XYSeriesRenderer();
	private XYSeriesRenderer renderer1 = new XYSeriesRenderer();
	private XYSeriesRenderer renderer2 = new XYSeriesRenderer();

	private XYSeriesRenderer renderer3 = new XYSeriesRenderer();

	private XYSeriesRenderer mCurrentRenderer;
	private XYSeriesRenderer mCurrentRenderer1;

	private static final int MENU_STATS_CHART = Menu.FIRST;
	private static final int MENU_STATS_TEXT = Menu.FIRST + 1;

	private static final int SHOW_BYWEEK = 0;
	private static final int SHOW_ALL = 1;

	private ProgressDialog progressDialog;

	private static final int MSG_GOTTODAYDATA = 1;
	private static final int MSG_GOTNOTODAYDATA = 2;

	private static final int TwoWeek = 1;
	private static final int ALL = 2;

	/**
	 * value stays a multiple of 14, because it is set from MAXIMUM*14 and moved in steps of 14. So
	 * value > MINIMUM lets back run only while value is at least 14, and the earliest window
	 * starts at offset 0.
	 */
	private int MINIMUM = 1;
	/**
	 * Set by calcweek; MAXIMUM*14 is the day offset where the current window starts, and forward
	 * stops there.
	 */
	private int MAXIMUM;

	private int showtimes;
	/**
	 * Day offset from the start date to the lower bound of the window being shown.
	 */
	private int value;

	private static final int Relax = 1;
	private static final int Sleep = 2;
	private static final int Stress = 3;
	
	private Date Day1;
	private int seriesLength;
	private float dsX;
	private float dsY;
	
	public static int leftoverlay;
	public static int rightoverlay;
	public static int downoverlay;

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private String localminhistory;
	private String localmaxhistory;
	private static int valueOffBg = Color.rgb(192, 192, 192);
	private static int weightBg = Color.rgb(88, 183, 221);
	private static int calBg = Color.rgb(140, 198, 63);
	private static int fatBg = Color.rgb(238, 161, 32);
	private static int paBg = calBg;

	/**
	 * Day offsets as text, spliced into SQLite date modifiers such as '28 day'.
	 */
	private String localmax;
	private String localmin;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.i("MBC2", "Stats Tab onCreate");
		super.onCreate(savedInstanceState);
		app = (MBC2App) getApplication(); // Get the application object
		Stat = new StatDB(getApplicationContext());
		mDb = Stat.getDb();
		// calcweek must run before installButtonCallbacks, because that call loads the first chart
		// and its query needs localmin.
		calcweek();
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		installButtonCallbacks();
	}

	@Override
	public void onResume() {		
		// Resets MAXIMUM, value, localmin and localmax to the current window without reloading the
		// chart already on screen.
		calcweek();
		Log.i("MBC2", "Stats Tab onResume");
		super.onResume();
	}

	/**
	 * Trace: if getdatediff.difdate.intValue() is -30, then -30/14 truncates to -2, MAXIMUM
	 * becomes 2, value and localmin become 28, and localmax becomes 42. Any exception is swallowed
	 * and the fields keep their earlier values, which are 0 and null before the first success.
	 */
	public void calcweek() {
		try {
			getdatediff.datediff(Session.getToday(), Session.getStartdate());
			/* count of two-week periods between the start date and today */
		    MAXIMUM = (getdatediff.difdate.intValue()/14)*-1;
			value = MAXIMUM*14; 
			localmin = Integer.toString(MAXIMUM*14);
			localmax = Integer.toString((MAXIMUM*14)+14);
		} catch (Exception e) {

		}
	}

	/**
	 * Applies styling and axis ranges to the shared renderer, then shows the chart. The axis
	 * ranges depend on maxX, minX, maxY and maxGoal, which the worker runnables must set first.
	 */
	public void ShowStatsHistory(TimeSeries series2, TimeSeries series1,TimeSeries series3,
			int Trigger, int Period) {

		// The if controls only the Log.d call below; the rest of the method runs whatever the
		// arguments are.
		if (series2 != null || series1 != null)

			Log.d(TAG, "Getting Graph Data");

		// AChartEngine pairs series and renderers by index. series1 takes renderer (yellow),
		// series2 takes renderer1 (green) and series3 takes renderer2 (red), so both add orders
		// must stay aligned.
		// Added on the first load only; later loads refill the same series.
		if (myRenderer.getSeriesRendererCount() == 0) {
		myDataset.addSeries(series1);
		myDataset.addSeries(series2);
		myDataset.addSeries(series3);

		myRenderer.addSeriesRenderer(renderer);
		myRenderer.addSeriesRenderer(renderer1);
		myRenderer.addSeriesRenderer(renderer2);
		}

		mCurrentRenderer = renderer;
		mCurrentRenderer1 = renderer1;

		myRenderer.setAntialiasing(true);
		myRenderer.setBackgroundColor(Color.TRANSPARENT);
		myRenderer.setShowAxes(true);
		myRenderer.setShowGrid(true);
		myRenderer.setXTitle("Date");
		myRenderer.setPointSize(8f);
		myRenderer.setAxesColor(Color.WHITE);
		myRenderer.setYLabels(10);
		myRenderer.setXLabels(13);
		myRenderer.setLabelsTextSize(18);
		myRenderer.setAxisTitleTextSize(20);
		myRenderer.setChartTitleTextSize(26);
		// the zoom ratio in the chart

		myRenderer.setXLabelsAngle(25);
		myRenderer.setYLabelsAngle(40);

		renderer.setLineWidth(8);
		renderer1.setLineWidth(8);
		renderer2.setLineWidth(8);
		renderer3.setLineWidth(8);

		myRenderer.setShowLegend(true);
		myRenderer.setLegendHeight(40);
		myRenderer.setLegendTextSize(22);

		// Disable buttons for zooming graph.
		myRenderer.setZoomButtonsVisible(false);

		renderer1.setColor(Color.GREEN);
		renderer2.setColor(Color.RED);

		myRenderer.setMargins(new int[] { 10, 45, 75, 20 });
		// This second setMargins call replaces the first, so the left margin used is 30.
		myRenderer.setMargins(new int[] { 10, 30, 75, 20 });

		myRenderer.setInScroll(true);

		myRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer2.setPointStyle(PointStyle.CIRCLE);

		Log.d(TAG,
				" Legend Height : "
						+ Integer.toString(myRenderer.getLegendHeight()));
		myRenderer.setYAxisMin(0);
		// X values are epoch milliseconds, so the axis reaches about 6.1 hours (22,000,000 ms)
		// before the first date and about 3.3 hours (12,000,000 ms) after the last.
		myRenderer.setXAxisMin(minX-22000000);
		myRenderer.setXAxisMax(maxX+12000000);

	
		myRenderer.setZoomLimits(new double[]{-20, 20, -20, 20});
		// Only history loads pass ALL; the labels then show the window bounds that
		// ShowControlsHistory read from result columns 3 and 4.
		if (Period == ALL) {

			start.setText(start_date);
			end.setText(end_date);

		}

		Log.d(TAG, "Trigger : " + Integer.toString(Trigger));
		// Each case sets the Y axis top to the larger of maxY and maxGoal plus a margin of 3, 10
		// or 50 for that type; for example, Relax with maxY 12 and maxGoal 9 gives 15. A Trigger
		// outside the three types leaves the Y maximum from the previous load.
		switch (Trigger) {

		case Relax:
			if (maxY > maxGoal) {

				// Pan limits here run 2,000,000 ms before minX and 52,000,000 ms after maxX, while
				// the else branch uses 5,200,000 ms; Sleep and Stress use 1,200,000 ms in both
				// branches.
				myRenderer.setPanLimits(new double[] { minX-2000000, maxX+52000000, 0,
						maxY + 3 });
				myRenderer.setYAxisMax(maxY + 3);

			} else {
				myRenderer.setPanLimits(new double[] { minX-2000000, maxX+5200000, 0,
						maxGoal + 3 });
				myRenderer.setYAxisMax(maxGoal + 3);

			}
			myRenderer.setChartTitle("Relax Chart ");
			renderer.setColor(Color.YELLOW);
			myRenderer.setYTitle("Credits");
			Log.d(TAG, "Activity");
			break;

		case Sleep:
			if (maxY > maxGoal) {

				myRenderer.setPanLimits(new double[] { minX-2000000, maxX+1200000, 0,
						maxY + 10 });
				myRenderer.setYAxisMax(maxY + 10);

			} else {
				myRenderer.setPanLimits(new double[] { minX-2000000, maxX+1200000, 0,
						maxGoal + 10 });
				myRenderer.setYAxisMax(maxGoal + 10);

			}
			renderer.setColor(Color.YELLOW);
			myRenderer.setChartTitle("Sleep Chart");
			myRenderer.setYTitle("Minutes");
			Log.d(TAG, "Activity");
			break;

		case Stress:
			if (maxY > maxGoal) {

				myRenderer.setPanLimits(new double[] { minX-2000000, maxX+1200000,0,
						maxY + 50 });
				myRenderer.setYAxisMax(maxY + 50);

			} else {
				myRenderer.setPanLimits(new double[] { minX-2000000, maxX+1200000, 0,
						maxGoal + 50 });
				myRenderer.setYAxisMax(maxGoal + 50);

			}
			renderer.setColor(Color.YELLOW);
			myRenderer.setChartTitle("Stress Chart");
			myRenderer.setYTitle("Credits");
			Log.d(TAG, "Sed");
			break;
		}
		
		// Runs after every renderer setting above, because the chart view is built from the
		// renderer's state at this point.
		GraphDisplay(true);
		

	}

	/**
	 * value, localmin and localmax are left alone so back and forward keep their window;
	 * updateStatsTabView returns them to the current period. maxGoal is zeroed because
	 * ShowStatsHistory compares it with maxY.
	 */
	private void clean() {
		series3.setTitle("");
		findmaxX.clear();
		findmaxY.clear();
		findmaxGoal.clear();
		series1.clear();
		series2.clear();
		series3.clear();
		maxGoal=0;
	}

	/**
	 * Each call with true builds a new GraphicalView from the shared dataset and renderer and
	 * replaces any chart in SLG01, so only one chart is attached. Passing false keeps the old view
	 * but hides the layout and shows EMPTY.
	 */
	private void GraphDisplay(boolean show) {

		LinearLayout layout = (LinearLayout) findViewById(R.id.SLG01);
		Log.d("TabStats2", "graph display");
		

		if (show) {

			layout.setVisibility(View.VISIBLE);
			myChartView = ChartFactory.getTimeChartView(this, myDataset,
					myRenderer, "MM/dd");
			layout.removeAllViews();
			layout.addView(myChartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			empty.setText("");

		} else {
			empty.setText(EMPTY);
			layout.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Worker for the current window built by open. It reads the cursor off the UI thread, fills
	 * the shared series and bounds, and reports through afterPostHandler, which draws with TwoWeek
	 * so the date labels stay as they were.
	 */
	public class ShowCurrent implements Runnable {
		private int Period;
		private Cursor mCursor;
		private LinearLayout layout;		
		private int trigger;
		public ShowCurrent(Cursor mCursor, int trigger) {
			this.Period = Period;
			this.mCursor = mCursor;
			this.trigger = trigger;
			this.layout = layout;
		}

		/**
		 * Created when the Runnable is constructed in open on the UI thread, so this Handler uses
		 * the main looper and handleMessage runs there even though run sends from the worker.
		 */
		private Handler afterPostHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case MSG_GOTTODAYDATA:
					ShowStatsHistory(series2, series1,series3, trigger, TwoWeek);
					break;
				case MSG_GOTNOTODAYDATA:
					GraphDisplay(false);
					break;

				}
			}
		};

		/**
		 * The lists and series are not cleared here; updateStatsTabView calls clean before open,
		 * so each current load starts empty.
		 */
		public void run() {

			// No rows skip the loop and report no data.
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
		
					while (!mCursor.isAfterLast()) {
						
						double stressbase=0;
						
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

						String credit1 = mCursor.getString(mCursor
								.getColumnIndex("credit"));
						String date1 = mCursor.getString(mCursor
								.getColumnIndex("date"));
						goal = mCursor.getString(mCursor.getColumnIndex("goal"));
						// Only the Stress query selects stressbaseline, so the column is read for
						// that type alone.
						if (trigger==Stress)
						stressbase =  mCursor.getDouble(mCursor.getColumnIndex("stressbaseline"));

						Log.d(TAG, "CURRENT  DATE : " + date1 + " Credit : "
								+ credit1 + " goal:  " + goal);

						// All the adds come after sdf.parse, so a date that fails to parse leaves
						// no values from its row.
						try {
							Day1 = sdf.parse(date1);
							Calendar c = Calendar.getInstance();
							c.setTime(Day1);
							timemillis = Day1.getTime();
							l = c.getTimeInMillis();

							// For Stress the goal bound takes the baseline instead of the goal
							// column, while series2 still plots the goal.
							findmaxY.add(Double.parseDouble(credit1));
							if (trigger==Stress)
								findmaxGoal.add(stressbase);
							else
								findmaxGoal.add(Double.parseDouble(goal));
							findmaxX.add(l);

							Date cdate = formatter.parse(date1);
							series1.add(cdate, Double.parseDouble(credit1));
							series2.add(cdate, Double.parseDouble(goal));
							if (trigger==Stress)
							series3.add(cdate, stressbase);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						mCursor.moveToNext();
					}
				}
				Message msg = new Message();							
				// The three lists grow together, so a single row makes all of them non-empty;
				// Collections.max and min, which throw on an empty collection, are reached only in
				// the else branch.
				if (findmaxY.isEmpty() && findmaxX.isEmpty()) {
					msg.what = MSG_GOTNOTODAYDATA;
				} else {
					Object maxy = Collections.max(findmaxY);
					Object maxx = Collections.max(findmaxX);
					Object minx = Collections.min(findmaxX);
					maxY = Double.valueOf(maxy.toString());
					maxX = Double.valueOf(maxx.toString());
					minX = Double.valueOf(minx.toString());
					Object maxgoal = Collections.max(findmaxGoal);
					maxGoal = Double.valueOf(maxgoal.toString());
					msg.what = MSG_GOTTODAYDATA;
				}
				// The cursor is closed before the handler runs, so drawing uses only the fields
				// and series filled above.
				mCursor.close();
				mProgressDialog.dismiss();
				afterPostHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Example: localmin "14" and localmax "28" select rows dated from 14 days after the start date
	 * up to, but not including, 28 days after it.
	 */
	public void OpenHistory(int Type, String localmax, String localmin) {
		switch (Type) {
		// Relax
		case Relax:
			// The two subselects become result columns 3 and 4, which hold the window's start and
			// end dates. The date filter includes the lower bound and excludes the upper, and the
			// window is the range from startdate+localmin days to startdate+localmax days.
			Cursor mCursor = Stat
					.getDb()
					.query("tbl_stat",
							new String[] {
									"date",
									"relaxgoal as goal",
									"relaxpoints as credit ,(select  date(datetime('"+Session.getStartdate()+"','"+localmin+" day'))  )," +
									"(select  date(datetime('"+Session.getStartdate()+"','"+localmax+" day'))  )  " },
							"date   >=  (select  date('"+Session.getStartdate()+"','"+localmin+" day'))    and     " +
							"date   <  (select  date(datetime('"+Session.getStartdate()+"','"+localmax+" day'))  )",
							null, null, null, null);
			
			mProgressDialog = ProgressDialog.show(this, "", "Please wait...");
			// Period here is the static field; ShowControlsHistory stores it, but its handler
			// passes ALL to ShowStatsHistory.
			Thread dfThread = new Thread(new ShowControlsHistory(Period, mCursor, Relax));
			dfThread.start();
			break;		

			// Sleep	
		case Sleep:
			Cursor mCursor2 = Stat
					.getDb()
					.query("tbl_stat",
							new String[] {
									"date",
									"sleepgoal as goal",
									"sleeppoints as credit,(select  date(datetime('"+Session.getStartdate()+"','"+localmin+" day'))  )," +
									"(select  date(datetime('"+Session.getStartdate()+"','"+localmax+" day'))  )" },
							"date   >=  (select  date('"+Session.getStartdate()+"','"+localmin+" day'))    and     " +
							"date   <  (select  date(datetime('"+Session.getStartdate()+"','"+localmax+" day'))  )",
							null, null, null, null);
			mProgressDialog = ProgressDialog.show(this, "", "Please wait...");
			Thread dfThread2 = new Thread(new ShowControlsHistory(Period, mCursor2, Sleep));
			dfThread2.start();
			break;

			// Stress
		case Stress:
			// Stress adds stressbaseline as a sixth result column, which the worker looks up by
			// name.
			Cursor mCursor4 = Stat
					.getDb()
					.query("tbl_stat",
							new String[] {
									"date",
									"stressgoal as goal",
									"stresspoints as credit,(select  date(datetime('"+Session.getStartdate()+"','"+localmin+" day'))  )," +
									"(select  date(datetime('"+Session.getStartdate()+"','"+localmax+" day'))  )", "stressbaseline" },
							"date   >=  (select  date('"+Session.getStartdate()+"','"+localmin+" day'))    and     " +
							"date   <  (select  date(datetime('"+Session.getStartdate()+"','"+localmax+" day'))  )",
							null, null, null, null);
			mProgressDialog = ProgressDialog.show(this, "", "Please wait...");
			Thread dfThread4 = new Thread(new ShowControlsHistory(Period, mCursor4, Stress));
			dfThread4.start();
			break;			
		}
	}

	/**
	 * Worker for an earlier window built by OpenHistory. Unlike ShowCurrent, it reads columns by
	 * index, saves the window bounds into start_date and end_date, and its handler draws with ALL
	 * so those bounds reach the labels.
	 */
	public class ShowControlsHistory implements Runnable {

		private int Period;
		private Cursor mCursor;
		private LinearLayout layout;
		private TextView start;
		private TextView end;
		private int trigger;
		public ShowControlsHistory(int Period, Cursor mCursor, int trigger) {
			this.Period = Period;
			this.mCursor = mCursor;
			this.trigger = trigger;
			this.layout = layout;
			this.start = start;
			this.end = end;
		}	

		private Handler afterPostHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case MSG_GOTTODAYDATA:
					ShowStatsHistory(series2, series1,series3, trigger, ALL);
					break;
				case MSG_GOTNOTODAYDATA:
					GraphDisplay(false);
					break;

				}
			}
		};

		public void run() {
			// Clears only the bound lists; the series were emptied by clean in the button handler
			// before OpenHistory ran.
			findmaxY.clear();
			findmaxX.clear();
			findmaxGoal.clear();

			Log.d(TAG, "ShowHistory");

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {

					// The first pass only flips firstItem and does not move the cursor, so the
					// first row is still read on the second pass; moveToNext runs only in the else
					// branch.
					Boolean firstItem = true;
					while (!mCursor.isAfterLast()) {
						if (firstItem) {
							firstItem = false;
						} else {	
							double stressbase=0;
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
							try {								
								// Indexes 0 to 4 follow OpenHistory's projection: date, goal,
								// credit, then the two window-bound subselects.
								String credit1 = mCursor.getString(2);
								String date1 = mCursor.getString(0);
								goal = mCursor.getString(1);
								
								end_date = mCursor.getString(4);
								start_date = mCursor.getString(3);
																
								if (trigger==Stress)
								stressbase =  mCursor.getDouble(mCursor.getColumnIndex("stressbaseline"));

								Log.d(TAG, "ShowControlsHistory : " + date1
										+ " Credit : " + credit1 + " goal:  "
										+ goal);
								Day1 = sdf.parse(date1);
								Calendar c = Calendar.getInstance();
								c.setTime(Day1);
								timemillis = Day1.getTime();
								l = c.getTimeInMillis();

								Log.d(TAG,
										new StringBuilder().append(credit1)
												.append("  Date: ")
												.append(date1).toString());

								// Unlike ShowCurrent, the goal bound here uses the goal column for
								// Stress too; the baseline feeds only series3.
								findmaxY.add(Double.parseDouble(credit1));
								findmaxX.add(l);
								findmaxGoal.add(Double.parseDouble(goal));

								Date cdate = formatter.parse(date1);
								series1.add(cdate, Double.parseDouble(credit1));
								series2.add(cdate, Double.parseDouble(goal));
								if (trigger==Stress)
								series3.add(cdate, stressbase);
							} catch (Exception e) {
							}

							// An exception on a row drops the rest of that row's values, and the
							// cursor still advances so the loop moves on.
							mCursor.moveToNext();

						}
					}
					Message msg = new Message();					
					if (findmaxY.isEmpty() && findmaxX.isEmpty()) {
						msg.what = MSG_GOTNOTODAYDATA;
					} else {

						Object maxy = Collections.max(findmaxY);
						Object maxx = Collections.max(findmaxX);
						Object minx = Collections.min(findmaxX);

						maxY = Double.valueOf(maxy.toString());
						maxX = Double.valueOf(maxx.toString());
						minX = Double.valueOf(minx.toString());
						minXH = Double.valueOf(minx.toString());
						Object maxgoal = Collections.max(findmaxGoal);
						maxGoal = Double.valueOf(maxgoal.toString());
						Log.d(TAG, "MAXX : " + maxx.toString());
						mCursor.close();
						msg.what = MSG_GOTTODAYDATA;
					}
					mCursor.close();
					mProgressDialog.dismiss();
					msg.what = MSG_GOTTODAYDATA;
					afterPostHandler.sendMessage(msg);

				} else {
					// A window without rows closes the wait dialog and reports no data.
					mCursor.close();
					mProgressDialog.dismiss();
					afterPostHandler.sendEmptyMessage(MSG_GOTNOTODAYDATA);
				}
			}

		}
	}

	/**
	 * setContentView must come first, and every view lookup must come before updateStatsTabView,
	 * because that load and the later handler use back, empty, start and end. forward starts
	 * hidden because the first load is the current window.
	 */
	private void installButtonCallbacks() {
		setContentView(R.layout.stat_tab2);

		mTitle = (TextView) findViewById(R.id.StatsTabTitleView);

		RelaxBtn = (ImageButton) findViewById(R.id.WeightLbsBtn);
		SleepBtn = (ImageButton) findViewById(R.id.CaloriesKcalBtn);
		StressBtn = (ImageButton) findViewById(R.id.FatGramsBtn);

		back = (ImageButton) findViewById(R.id.back);
		forward = (ImageButton) findViewById(R.id.forward);
		empty = (TextView) findViewById(R.id.empty);
		start = (TextView) findViewById(R.id.start_date);
		end = (TextView) findViewById(R.id.end_date);
		todayind = (TextView) findViewById(R.id.today_indicator);
		todayind.setText("Current 2 Week Period");
		forward.setVisibility(View.INVISIBLE);
		start.setText("");
		end.setText("");
		updateStatsTabView();

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Trace with value 28: localmax becomes "28" and value becomes 14, loading days 14
				// to 28. The next press loads days 0 to 14, and with value 0 the else branch hides
				// back.
				if (value>MINIMUM) {
					
					try {
					clean();
					localmax = Integer.toString(value);
					value = value - 14;
					
					todayind.setText("");
					forward.setVisibility(View.VISIBLE);
					OpenHistory(Type, localmax, Integer.toString(value));
					} catch (Exception e) {

					}
					} else {
					back.setVisibility(View.INVISIBLE);
					start.setText("");
					end.setText("");
					end_date=start_date="";
					}
			}
		});

		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.d(TAG,"MAX : "+ Integer.toString(MAXIMUM));
				// Moving forward stops at MAXIMUM*14, which is the start of the current two-week
				// period computed by calcweek; that one is reloaded as the current period.
				if (value + 14 < MAXIMUM*14) {
					
					try {
					// Trace with MAXIMUM 2 and value 0: 14 < 28, so value becomes 14 and days 14
					// to 28 load. The next press fails the test and returns to the current window.
					back.setVisibility(View.VISIBLE);
					clean();
					value = value + 14;
					localmin = Integer.toString(value);
					OpenHistory(Type, Integer.toString(value + 14), localmin);
					} catch (Exception e) {

					}
					} else {
						todayind.setText("Current 2 Week Period");
						forward.setVisibility(View.INVISIBLE);
						start.setText("");
						end.setText("");					
						// updateStatsTabView runs calcweek, which puts value, localmin and
						// localmax back on the current window.
						updateStatsTabView();
					}
			
			}
		});

		RelaxBtn.setOnClickListener(new View.OnClickListener() {
			// touch the Relax button
			@Override
			public void onClick(final View vw) {
				todayind.setText("Current 2 Week Period");
				start.setText("");
				end.setText("");
				forward.setVisibility(View.INVISIBLE);
				// clean runs before Type changes, and updateStatsTabView cleans again before
				// loading the current window of the new type.
				clean();
				Type = Relax;
				SetButtonColor(Type);				
				updateStatsTabView();
			}
		});

		SleepBtn.setOnClickListener(new View.OnClickListener() {
			// touch the Sleep button
			@Override
			public void onClick(final View vw) {
				todayind.setText("Current 2 Week Period");
				start.setText("");
				end.setText("");
				forward.setVisibility(View.INVISIBLE);
				clean();
				Type = Sleep;
				SetButtonColor(Type);
				updateStatsTabView();
			}
		});

		StressBtn.setOnClickListener(new View.OnClickListener() {
			// touch the Stress button
			@Override
			public void onClick(final View vw) {
				todayind.setText("Current 2 Week Period");
				start.setText("");
				end.setText("");
				forward.setVisibility(View.INVISIBLE);
				clean();
				Type = Stress;
				SetButtonColor(Type);
				updateStatsTabView();
			}
		});

	}

	/**
	 * Always loads the current window. It runs calcweek first so localmin is current, then clean
	 * so the shared series start empty, then open. back is shown again because a press at offset 0
	 * may have hidden it.
	 */
	private void updateStatsTabView() {
		calcweek();
		clean();	
		SetButtonColor(Type);
		back.setVisibility(View.VISIBLE);
		Log.d(TAG, "TYPE : " + Integer.toString(Type));
		open(Type);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean done = false;

		// Only KEYCODE_HOME is handled here; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
			done = true;
		}
		return done || super.onKeyDown(keyCode, event);
	}

	/**
	 * Each case gives the chosen type's button a drawable used only in that case and gives the
	 * other two buttons their shared drawables; any other value changes nothing.
	 */
	public void SetButtonColor(int i) {
		switch (i) {
		case Relax:
			RelaxBtn.setBackgroundResource(R.drawable.relaxbs);
			SleepBtn.setBackgroundResource(R.drawable.sleepb);
			StressBtn.setBackgroundResource(R.drawable.stressb);
			break;
		case Sleep:
			RelaxBtn.setBackgroundResource(R.drawable.relaxb);
			SleepBtn.setBackgroundResource(R.drawable.sleepbs);
			StressBtn.setBackgroundResource(R.drawable.stressb);
			break;
		case Stress:
			RelaxBtn.setBackgroundResource(R.drawable.relaxb);
			SleepBtn.setBackgroundResource(R.drawable.sleepb);
			StressBtn.setBackgroundResource(R.drawable.stressbs);
			break;		
		}
	}

	/**
	 * Queries the current window, from localmin days after the start date up to a bound one day
	 * past now, so today's rows are included. For example, localmin "28" loads rows from 28 days
	 * after the start date through today. Relax adds 'localtime' modifiers that the Sleep and
	 * Stress queries do not use.
	 */
	private void open(final int Type) {
		switch (Type) {
		// Relax
		case Relax:
			Cursor mCursor = Stat
					.getDb()
					.query("tbl_stat",
							new String[] {
									"date",
									"relaxgoal as goal",
									"relaxpoints as credit" },
							" date >=  (select  date('"+Session.getStartdate()+"','localtime','"+localmin+" day') )  " +
							"and date < (select  datetime('NOW','localtime','1  day')  ) ",
							null, null, null, null);
			
			mProgressDialog = ProgressDialog.show(this, "", "Please wait...");
			Thread dfThread = new Thread(new ShowCurrent(mCursor, Relax));
			dfThread.start();
			break;		

			// Sleep	
		case Sleep:
			Cursor mCursor2 = Stat
					.getDb()
					.query("tbl_stat",
							new String[] {
									"date",
									"sleepgoal as goal",
									"sleeppoints as credit" },
					" date   >=  (select  date(datetime('"+Session.getStartdate()+"','"+localmin+" day'))  )" +
					"  and date   <  (select  date(datetime('NOW','1  day'))  )",
							null, null, null, null);
			mProgressDialog = ProgressDialog.show(this, "", "Please wait...");
			Thread dfThread2 = new Thread(new ShowCurrent(mCursor2, Sleep));
			dfThread2.start();
			break;

			// Stress
		case Stress:
			// Stress also selects stressbaseline, which ShowCurrent reads by name for series3 and
			// for the goal bound.
			Cursor mCursor4 = Stat
					.getDb()
					.query("tbl_stat",
							new String[] {
									"date",
									"stressgoal as goal",
									"stresspoints as credit" ,"stressbaseline"},
					" date   >=  (select  date(datetime('"+Session.getStartdate()+"','"+localmin+" day'))  )" +
					"  and date   <  (select  date(datetime('NOW','1  day'))  )",
							null, null, null, null);
			mProgressDialog = ProgressDialog.show(this, "", "Please wait...");
			Thread dfThread4 = new Thread(new ShowCurrent(mCursor4, Stress));
			dfThread4.start();
			break;

		}
	}
}

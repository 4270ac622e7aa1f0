/*
 * Shows three tappable overlays whose positions come from achieved versus goal points for relax,
 * sleep and stress over a two-week period; tapping one opens a dialog that charts that metric per
 * day against its goal. The dialog first loads the current period up to today through open and
 * ShowCurrent, and its back and forward buttons step a period index and load a whole period
 * through OpenHistory and ShowControlsHistory. Each load queries tbl_stat on the UI thread, reads
 * the cursor on a worker thread into shared lists, series and min/max fields, then posts a message
 * whose handler calls ShowStatsHistory or GraphDisplay. The series and lists are reused across
 * loads, so clean runs before each load.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import shimmer.Session;

public class TabStatsControl extends Activity {
	private Date Day1;
	private MBC2App app;
	private static final String TAG = "TabStats";
	private static final int MSG_GOTTODAYDATA = 1;
	private static final int MSG_GOTNOTODAYDATA = 2;

	private static final int Relax = 1;
	private static final int Sleep = 2;
	private static final int Stress = 3;
	private static final int SHOW_BYWEEK = 0;
	private static final int SHOW_ALL = 1;
	private static final int TwoWeek = 1;

	private GraphicalView myChartView;
	/**
	 * minX and maxX hold epoch milliseconds of the earliest and latest plotted day, maxY the
	 * largest credit and maxGoal the largest goal; worker threads write them before posting, and
	 * ShowStatsHistory reads them on the UI thread to size the axes.
	 */
	private double minX, maxX, maxY, minXH, maxGoal;
	/**
	 * value is the period index being shown and MAXIMUM the current period; calcweek sets both
	 * from StatDB.GetPeriod, so a dialog opens at the current period.
	 */
	private int value, MAXIMUM;
	private Object maxD, minD, max, min;
	private long l, timemillis;
	private static final int ALL = 2;
	private int showtimes, MINIMUM = 1;
	private String localminhistory, localmaxhistory, localmin, localmax;
	private static final int MENU_STATS_TEXT = 2;
	private static final int MENU_STATS_CHART = 1;
	private TextView todayind;
	public static int leftoverlay, downoverlay, rightoverlay;
	SimpleDateFormat formatter;
	private XYSeriesRenderer mCurrentRenderer, mCurrentRenderer1;
	/**
	 * Once ShowStatsHistory adds series1 and series2 here, the dataset keeps those same objects,
	 * so a reload clears and refills them rather than building a new dataset.
	 */
	private XYMultipleSeriesDataset myDataset = new XYMultipleSeriesDataset();
	TimeSeries series1 = new TimeSeries("Your Progression");
	TimeSeries series2 = new TimeSeries("Goal");
	TimeSeries series3 = new TimeSeries("");
	TimeSeries series4 = new TimeSeries("Goal history");
	private XYMultipleSeriesRenderer myRenderer = new XYMultipleSeriesRenderer();
	Date date;
	/**
	 * Per-load values collected by the worker runnables; Collections.max and min over them give
	 * the axis limits, so they must be empty when a load starts.
	 */
	ArrayList<Double> findmaxY = new ArrayList<Double>();
	ArrayList<Double> findmaxGoal = new ArrayList<Double>();
	ArrayList<Long> findmaxX = new ArrayList<Long>();
	ArrayList<Long> findmaxXHistory = new ArrayList<Long>();
	private double foodGoal = 9;
	private TextView start, end, money, empty;
	private String start_date, end_date;
	XYSeriesRenderer renderer = new XYSeriesRenderer();
	XYSeriesRenderer renderer1 = new XYSeriesRenderer();
	XYSeriesRenderer renderer2 = new XYSeriesRenderer();
	XYSeriesRenderer renderer3 = new XYSeriesRenderer();
	private static final String EMPTY = "No Data Available";
	private ImageButton back, forward;
	private TextView mTitle;
	private Button mFatBtn;
	/**
	 * Static, so the metric chosen by the last overlay tap is shared by every instance and read by
	 * the dialog's back and forward handlers.
	 */
	private static int Type = Relax;
	private static int Period = TwoWeek;
	private float dsY, dsX;
	private static int valueOffBg = Color.rgb(192, 192, 192);
	private static int weightBg = Color.rgb(88, 183, 221);
	private static int calBg = Color.rgb(140, 198, 63);
	private static int fatBg = Color.rgb(238, 161, 32);
	private static int paBg = calBg;
	/**
	 * Static and reassigned by each load; the worker thread dismisses whichever dialog is stored
	 * here when it finishes reading.
	 */
	static ProgressDialog mProgressDialog;
	private ProgressDialog progressDialog;
	private int seriesLength;
	/**
	 * Parses the yyyy-MM-dd date column into a Date whose millisecond value becomes an X
	 * coordinate.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private StatDB Stat;
	private SQLiteDatabase mDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("MBC2", "Stats Tab onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controlcoin);

		app = (MBC2App) getApplication();
		calcweek();
		// Places each overlay from achieved versus goal points over 14 days: a relax goal of 3 a
		// day gives 42, and 21 points give 65 + 21 * 110 / 42 = 120. The results go into the MBC2
		// static fields, not this class's fields of the same names.
		MBC2.leftoverlay = (int) (65 + StatDB.getWkControlach("relaxpoints") * (110.0 / (StatDB.getWkControlgoal("relaxgoal") * 14)));
		MBC2.downoverlay = (int) (5 + StatDB.getWkControlach("sleeppoints") * (170.0 / (StatDB.getWkControlgoal("sleepgoal") * 14)));
		MBC2.rightoverlay = (int) (-200 + StatDB.getWkControlach("stresspoints") * (130.0 / (StatDB.getWkControlgoal("stressgoal") * 14)));

		money = (TextView) findViewById(R.id.money);
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		// These locals shadow the static int fields of the same names.
		View leftoverlay = findViewById(R.id.leftOverlay1);
		View rightoverlay = findViewById(R.id.imageDemo1);
		View downoverlay = findViewById(R.id.downoverlay1);
		Stat = new StatDB(getApplicationContext());
		mDb = Stat.getDb();

		// Each overlay records its metric in Type before opening the dialog, since StatsDialog and
		// its buttons read Type rather than taking it as an argument.
		leftoverlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Type = Relax;
				StatsDialog();
			}

		});
		downoverlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Type = Sleep;
				StatsDialog();
			}
		});
		rightoverlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Type = Stress;
				StatsDialog();
			}
		});
		money.setText(Stat.GetMoney());
	}

	@Override
	public void onResume() {
		calcweek();
		Log.i("MBC2", "Stats Tab onResume");
		super.onResume();
	}

	/**
	 * If GetPeriod throws, the exception is dropped and value and MAXIMUM keep their earlier
	 * values, zero before any success.
	 */
	public void calcweek() {
		try {
			MAXIMUM = StatDB.GetPeriod();
			value = StatDB.GetPeriod();
		} catch (Exception e) {
		}
	}

	/**
	 * Configures the shared renderer for the metric in Trigger and draws the chart; it runs on the
	 * UI thread after a worker has filled the series and set minX, maxX, maxY and maxGoal. The
	 * handlers pass the series fields themselves as the arguments.
	 */
	public void ShowStatsHistory(TimeSeries series2, TimeSeries series1, TimeSeries series3, int Trigger, int Period,
			LinearLayout layout) {
		if (series2 != null || series1 != null) {
			Log.d(TAG, "Getting Graph Data");
		}
		// Dataset and renderer order must match: series1 is drawn with renderer (yellow, circles)
		// and series2 with renderer1 (green).
		// Added on the first load only; later loads refill the same series.
		if (myRenderer.getSeriesRendererCount() == 0) {
		myDataset.addSeries(series1);
		myDataset.addSeries(series2);
		myRenderer.addSeriesRenderer(renderer);
		myRenderer.addSeriesRenderer(renderer1);
		}
		mCurrentRenderer = renderer;
		mCurrentRenderer1 = renderer1;
		myRenderer.setAntialiasing(true);
		myRenderer.setBackgroundColor(Color.TRANSPARENT);
		myRenderer.setShowAxes(true);
		myRenderer.setShowGrid(true);
		myRenderer.setXTitle("Date");
		myRenderer.setPointSize(8);
		myRenderer.setAxesColor(Color.WHITE);
		myRenderer.setYLabels(10);
		myRenderer.setXLabels(13);
		myRenderer.setLabelsTextSize(18);
		myRenderer.setAxisTitleTextSize(20);
		myRenderer.setChartTitleTextSize(26);
		myRenderer.setXLabelsAngle(25);
		myRenderer.setYLabelsAngle(40);

		renderer.setLineWidth(8);
		renderer1.setLineWidth(8);
		renderer2.setLineWidth(8);
		renderer3.setLineWidth(8);

		myRenderer.setShowLegend(true);
		myRenderer.setLegendHeight(65);
		myRenderer.setLegendTextSize(22);
		myRenderer.setZoomButtonsVisible(false);
		myRenderer.setInScroll(true);
		int[] margins = { 20, 35, 55, 20 }; // {top,left,bottom,right}
		myRenderer.setMargins(margins);
		renderer.setColor(Color.YELLOW);
		myRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer2.setPointStyle(PointStyle.CIRCLE);
		Log.d(TAG, " Legend Height : " + Integer.toString(myRenderer.getLegendHeight()));
		myRenderer.setYAxisMin(0);
		// X values are milliseconds, so the axis starts 2.2E7 ms (about 6.1 hours) before the
		// first day and ends 12E6 ms (about 3.3 hours) after the last, keeping end points off the
		// axis edges.
		myRenderer.setXAxisMin(minX - 2.2E7);
		myRenderer.setXAxisMax(maxX + 12E6);
		double[] zoom = { -20, 20, -20, 20 };
		myRenderer.setZoomLimits(zoom);
		start.setText(start_date);
		end.setText(end_date);
		Log.d(TAG, "Trigger : " + Integer.toString(Trigger));
		// The Y ceiling is the larger of maxY and maxGoal plus headroom: 3 for points and stress
		// level, 50 for sleep minutes. Relax with maxY 7 and maxGoal 5 gives a maximum of 10. A
		// Trigger outside the three cases keeps the previous title and Y limits.
		switch (Trigger) {
		case Relax:
			if (maxY > maxGoal) {
				// Pan limits share the Y ceiling but start only 2E6 ms before minX, so panning
				// reaches less far left than the initial axis.
				double[] pan = { minX - 2E6, maxX + 12E6, 0, maxY + 3 };
				myRenderer.setPanLimits(pan);
				myRenderer.setYAxisMax(maxY + 3);
			} else {
				double[] pan = { minX - 2E6, maxX + 12E6, 0, maxGoal + 3 };
				myRenderer.setPanLimits(pan);
				myRenderer.setYAxisMax(maxGoal + 3);
			}
			myRenderer.setChartTitle("Relax Progress Chart");
			renderer1.setColor(Color.GREEN);

			myRenderer.setYTitle("Points");
			Log.d(TAG, "Activity");
			break;
		case Sleep:
			if (maxY > maxGoal) {
				double[] pan = { minX - 2E6, maxX + 12E6, 0, maxY + 50 };
				myRenderer.setPanLimits(pan);
				myRenderer.setYAxisMax(maxY + 50);
			} else {
				double[] pan = { minX - 2E6, maxX + 12E6, 0, maxGoal + 50 };
				myRenderer.setPanLimits(pan);
				myRenderer.setYAxisMax(maxGoal + 50);
			}
			renderer1.setColor(Color.GREEN);
			myRenderer.setChartTitle("Sleep Progress Chart");
			myRenderer.setYTitle("Minutes");
			Log.d(TAG, "Activity");
			break;
		case Stress:
			if (maxY > maxGoal) {
				double[] pan = { minX - 2E6, maxX + 12E6, 0, maxY + 3 };
				myRenderer.setPanLimits(pan);
				myRenderer.setYAxisMax(maxY + 3);
			} else {
				double[] pan = { minX - 2E6, maxX + 12E6, 0, maxGoal + 3};
				myRenderer.setPanLimits(pan);
				myRenderer.setYAxisMax(maxGoal + 3);
			}
			renderer1.setColor(Color.GREEN);
			myRenderer.setChartTitle("Stress  Progress Chart");
			myRenderer.setYTitle("Stress Level");
			Log.d(TAG, "Sed");
			break;
		}
		GraphDisplay(true, layout);
	}

	/**
	 * Builds the chart dialog for the metric in Type, starting on the current period: clean
	 * empties the reused series and lists, calcweek resets value to the current period, and open
	 * loads it. Forward starts hidden because no later period exists.
	 */
	private void StatsDialog() {
		final Dialog dialog = new Dialog(this);
		clean();
		calcweek();
		dialog.setContentView(R.layout.stats_tab_chart);

		mTitle = (TextView) dialog.findViewById(R.id.StatsTabTitleView);
		back = (ImageButton) dialog.findViewById(R.id.back);
		forward = (ImageButton) dialog.findViewById(R.id.forward);
		start = (TextView) dialog.findViewById(R.id.start_date);
		end = (TextView) dialog.findViewById(R.id.end_date);
		todayind = (TextView) dialog.findViewById(R.id.today_indicator);
		empty = (TextView) dialog.findViewById(R.id.empty);
		todayind.setText("Current 2 Week Period");
		forward.setVisibility(View.INVISIBLE);

		start.setText("");
		end.setText("");
		start_date = "";
		end_date = "";
		final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.SLG01);
		dialog.setTitle("Your progression");
		dialog.setCancelable(true);
		// Loads rows of the current period dated up to today; the chart appears later, when the
		// worker posts back.
		open(Type, layout);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Log.d(TAG, "back key : " + Integer.toString(value));
				// Period 0, the first, is the lowest reachable. value is decremented before the
				// lookup, so the shown period is always value after the click.
				if (value > 0) {
					try {
						clean();
						todayind.setText(" ");
						forward.setVisibility(View.VISIBLE);
						value = value - 1;
						// getdates gives the period's end date at index 0 and start date at index
						// 1. Any exception from the lookup or the load is dropped, and the view
						// keeps whatever was already set.
						end_date = Stat.getdates(value)[0];
						start_date = Stat.getdates(value)[1];
						start.setText(start_date);
						end.setText(end_date);

						OpenHistory(Type, Integer.toString(value), layout, start, end);
					} catch (Exception e) {
					}
				} else {
					// The back button hides only on a click made while already at period 0.
					back.setVisibility(View.INVISIBLE);
				}
			}
		});
		forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Log.d(TAG, "forward key : " + Integer.toString(value));
				// Stepping forward to MAXIMUM loads that whole period through OpenHistory with
				// forward still visible; the next click takes the else branch, which returns to
				// the today-limited current view. With MAXIMUM 3 and value 2, one click shows
				// period 3 in full and a second reloads it through open.
				if (value < MAXIMUM) {
					try {
						back.setVisibility(View.VISIBLE);
						clean();
						todayind.setText(" ");
						value = value + 1;
						end_date = Stat.getdates(value)[0];
						start_date = Stat.getdates(value)[1];

						start.setText(start_date);
						end.setText(end_date);
						OpenHistory(Type, Integer.toString(value), layout, start, end);
						todayind.setText("");
					} catch (Exception e) {
					}
				} else {

					todayind.setText("Current 2 Week Period");
					forward.setVisibility(View.INVISIBLE);
					clean();
					start.setText("");
					end.setText("");
					start_date = "";
					end_date = "";
					open(Type, layout);
				}
			}
		});
		Button dialogbutton = (Button) dialog.findViewById(R.id.button1);
		// if button is clicked, close the custom dialog

		dialogbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Clears everything one chart load accumulates. maxGoal is reset because ShowStatsHistory
	 * compares it with maxY. maxY is not reset, since it is only read after it has been
	 * overwritten.
	 */
	private void clean() {
		findmaxX.clear();
		findmaxY.clear();
		findmaxGoal.clear();
		series1.clear();
		series2.clear();
		series3.clear();
		series4.clear();
		maxGoal = 0.0;
	}

	/**
	 * Reads the current-period cursor on a worker thread into the shared lists and series and sets
	 * the axis fields. It does not clear the lists itself, so callers run clean first; otherwise
	 * values from an earlier load would enter the max and min.
	 */
	public class ShowCurrent implements Runnable {
		private int Period;
		private int trigger;
		private LinearLayout layout;
		private Cursor mCursor;

		public ShowCurrent(int Period, Cursor mCursor, int trigger, LinearLayout layout) {
			this.Period = Period;
			this.mCursor = mCursor;
			this.trigger = trigger;
			this.layout = layout;
		}

		public void run() {
			// Nothing is posted when the cursor is null; no rows report no data.
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {

					while (!mCursor.isAfterLast()) {
						Double stressbase = 0.0;
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						// Columns are read by the goal and credit aliases that open gives, so all
						// three metrics share this code.
						String credit1 = mCursor.getString(mCursor.getColumnIndex("credit"));
						String date1 = mCursor.getString(mCursor.getColumnIndex("date"));
						String goal = mCursor.getString(mCursor.getColumnIndex("goal"));
						Log.d(TAG, "CURRENT " + " DATE : " + date1 + " Credit : " + credit1 + " goal: "
								+ " " + goal);

						try {

							// The day's local-midnight time in milliseconds becomes the X value
							// compared for the axis range.
							Day1 = sdf.parse(date1);
							Calendar c = Calendar.getInstance();
							c.setTime(Day1);
							l = c.getTimeInMillis();
							findmaxY.add(Double.parseDouble(credit1));
							findmaxGoal.add(Double.parseDouble(goal));
							findmaxX.add(l);

							Date date2 = formatter.parse(date1);
							series1.add(date2, Double.parseDouble(credit1));
							series2.add(date2, Double.parseDouble(goal));
						} catch (ParseException e) {
							// A row whose date fails to parse is skipped entirely, since every add
							// comes after the parse.
							e.printStackTrace();
						}
						mCursor.moveToNext();
					}
				}
				Message msg = new Message();
				// Both lists fill together, so empty lists mean no row was parsed.
				if (findmaxY.isEmpty() && findmaxX.isEmpty()) {
					msg.what = MSG_GOTNOTODAYDATA;
				} else {
					// Each extreme goes through toString and Double.valueOf, turning the Long
					// millisecond values into doubles.
					Object maxy = Collections.max(findmaxY);
					Object maxx = Collections.max(findmaxX);
					Object minx = Collections.min(findmaxX);

					maxY = (Double.valueOf(maxy.toString()));
					maxX = (Double.valueOf(maxx.toString()));
					minX = (Double.valueOf(minx.toString()));
					Object maxgoal = Collections.max(findmaxGoal);
					maxGoal = (Double.valueOf(maxgoal.toString()));
					msg.what = MSG_GOTTODAYDATA;
				}
				mCursor.close();
				// Dismissed on the worker thread once the cursor has been read and closed.
				mProgressDialog.dismiss();
				afterPostHandler.sendMessage(msg);
			}
		}

		/**
		 * Created when the runnable is constructed in open on the UI thread, so the no-argument
		 * Handler binds to that thread's Looper and handleMessage may touch views; the worker only
		 * sends the message.
		 */
		private Handler afterPostHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MSG_GOTTODAYDATA:
					ShowStatsHistory(series2, series1, series3, trigger, Period, layout);
					break;
				case MSG_GOTNOTODAYDATA:
					GraphDisplay(false, layout);

					break;

				}
			}
		};
	}

	/**
	 * Shows a new time chart built from the shared dataset and renderer with MM/dd X labels,
	 * replacing any earlier chart view; with show false it only sets the empty text and hides the
	 * layout, leaving the old chart inside it.
	 */
	private void GraphDisplay(boolean show, LinearLayout layout) {

		Log.d(TAG, "graph display");
		if (show) {
			layout.setVisibility(View.VISIBLE);
			myChartView = ChartFactory.getTimeChartView(this, myDataset, myRenderer, "MM/dd");
			layout.removeAllViews();
			layout.addView(myChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			empty.setText("");

		} else {
			empty.setText(EMPTY);
			layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Queries the current period from StatDB.GetPeriod for rows dated no later than
	 * Session.getToday, aliasing the chosen metric's columns to goal and credit. The query runs on
	 * the UI thread; the progress dialog appears before the worker starts, and the worker
	 * dismisses it.
	 */
	private void open(int Type, LinearLayout layout) {
		switch (Type) {
		case Relax:
			Cursor mCursor = Stat.getDb().query("tbl_stat",
					new String[] { "date", "relaxgoal as goal", "relaxpoints as credit" }, "period = ? and date <= ?",
					new String[] { Integer.toString(StatDB.GetPeriod()), Session.getToday() }, null, null, null);

			mProgressDialog = ProgressDialog.show(this, "", "Please wait...");
			Thread dfThread = new Thread(new ShowCurrent(Period, mCursor, Type, layout));
			dfThread.start();
			break;
		case Sleep:

			mCursor = Stat.getDb().query("tbl_stat",
					new String[] { "date", "sleepgoal as goal", "sleeppoints as credit" }, "period = ? and date <= ? ",
					new String[] { Integer.toString(StatDB.GetPeriod()), Session.getToday() }, null, null, null);

			mProgressDialog = ProgressDialog.show(this, "", "Please wait...");
			dfThread = new Thread(new ShowCurrent(Period, mCursor, Type, layout));
			dfThread.start();

			break;
		case Stress:

			mCursor = Stat.getDb().query("tbl_stat",
					new String[] { "date", "stressgoal as goal", "stresspoints as credit" }, "period = ? and date <= ?",
					new String[] { Integer.toString(StatDB.GetPeriod()), Session.getToday() }, null, null, null);

			mProgressDialog = ProgressDialog.show(this, "", "Please wait...");
			dfThread = new Thread(new ShowCurrent(Period, mCursor, Type, layout));
			dfThread.start();
			break;
		}
	}

	/**
	 * Like open but for the period index in value with no date bound, handing the cursor to
	 * ShowControlsHistory. The column order date, goal, credit matters because that runnable reads
	 * by position; the Stress query adds stressbaseline, read by name.
	 */
	public void OpenHistory(int Type, String value, LinearLayout layout, TextView start, TextView end) {
		switch (Type) {
		case Relax:
			Cursor mCursor = Stat.getDb().query("tbl_stat",
					new String[] { "date", "relaxgoal as goal", "relaxpoints as credit" }, "period = ? ", new String[] { value }, null,
					null, null);

			mProgressDialog = ProgressDialog.show(this, "", "Please wait...");
			Thread dfThread = new Thread(new ShowControlsHistory(Period, mCursor, Type, layout, start, end));
			dfThread.start();
			break;
		case Sleep:

			mCursor = Stat.getDb().query("tbl_stat",
					new String[] { "date", "sleepgoal as goal", "sleeppoints as credit" }, "period = ?", new String[] { value }, null,
					null, null);

			mProgressDialog = ProgressDialog.show(this, "", "Please wait...");
			dfThread = new Thread(new ShowControlsHistory(Period, mCursor, Type, layout, start, end));
			dfThread.start();
			break;
		case Stress:

			mCursor = Stat.getDb().query("tbl_stat",
					new String[] { "date", "stressgoal as goal", "stresspoints as credit", "stressbaseline" }, "period = ?", new String[] { value }, null,
					null, null);

			mProgressDialog = ProgressDialog.show(this, "", "Please wait...");
			dfThread = new Thread(new ShowControlsHistory(Period, mCursor, Type, layout, start, end));
			dfThread.start();
			break;
		}
	}

	/**
	 * Worker that reads one period's cursor into the series and axis fields, then posts to its
	 * handler. Unlike ShowCurrent it clears the three lists itself, but the series still rely on
	 * the caller's clean.
	 */
	public class ShowControlsHistory implements Runnable {
		private int Period;
		private int trigger;
		private Cursor mCursor;
		private LinearLayout layout;
		private TextView start, end;

		public ShowControlsHistory(int Period, Cursor mCursor, int trigger, LinearLayout layout, TextView start, TextView end) {
			this.Period = Period;
			this.mCursor = mCursor;
			this.trigger = trigger;
			this.layout = layout;
			this.start = start;
			this.end = end;
		}

		public void run() {
			findmaxY.clear();
			findmaxX.clear();
			findmaxGoal.clear();
			Log.d(TAG, "ShowHistory");
			if (mCursor != null && mCursor.moveToFirst()) {
				// calculate data available
				Boolean firstItem = true;
				while (!mCursor.isAfterLast()) {
					// The first pass only clears the flag without moving the cursor, so the first
					// row is read on the next pass and every row is still plotted once.
					if (firstItem) {
						firstItem = false;
					} else {
						Double stressbase = 0.0;
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						try {

							String credit1 = mCursor.getString(2);
							String date1 = mCursor.getString(0);
							String goal = mCursor.getString(1);
							if (trigger == Stress) {
								// Only the Stress query selects stressbaseline, so the lookup is
								// limited to that trigger.
								stressbase = mCursor.getDouble(mCursor.getColumnIndex("stressbaseline"));
							}

							Log.d(TAG, "ShowControlsHistory" + " : " + date1 + " Credit : " + credit1 + " goal: "
									+ " " + goal);
							Day1 = sdf.parse(date1);
							Calendar c = Calendar.getInstance();
							c.setTime(Day1);
							l = c.getTimeInMillis();
							Log.d(TAG, credit1 + "  Date: " + date1);
							findmaxY.add(Double.parseDouble(credit1));
							findmaxX.add(l);
							findmaxGoal.add(Double.parseDouble(goal));

							Date date = formatter.parse(date1);
							series1.add(date, Double.parseDouble(credit1));
							series2.add(date, Double.parseDouble(goal));

							if (trigger == Stress) {

								series3.add(date, stressbase);
							}
						} catch (Exception e) {
						}

						// A failure anywhere in a row is dropped; moveToNext sits after the catch,
						// so the loop still advances past that row.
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
					maxY = (Double.valueOf(maxy.toString()));
					maxX = (Double.valueOf(maxx.toString()));
					minX = (Double.valueOf(minx.toString()));
					minXH = (Double.valueOf(minx.toString()));
					Object maxgoal = Collections.max(findmaxGoal);
					maxGoal = (Double.valueOf(maxgoal.toString()));
					Log.d(TAG, "MAXX : " + maxx.toString());
					mCursor.close();
					msg.what = MSG_GOTTODAYDATA;
				}
				mCursor.close();
				mProgressDialog.dismiss();
				afterPostHandler.sendMessage(msg);
			} else if (mCursor != null) {
				// A period without rows closes the wait dialog and reports no data.
				mCursor.close();
				mProgressDialog.dismiss();
				afterPostHandler.sendEmptyMessage(MSG_GOTNOTODAYDATA);
			}
		}

		/**
		 * Built in OpenHistory on the UI thread, so, as in ShowCurrent, the chart work it triggers
		 * runs there.
		 */
		private Handler afterPostHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MSG_GOTTODAYDATA:
					ShowStatsHistory(series2, series1, series3, trigger, Period, layout);
					break;
				case MSG_GOTNOTODAYDATA:
					GraphDisplay(false, layout);

					break;
				}
			}
		};

	}

	/**
	 * Detaches background drawables from the three overlay views and empties any view groups below
	 * them, then requests a collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.leftOverlay1));
		unbindDrawables(findViewById(R.id.downoverlay1));
		unbindDrawables(findViewById(R.id.imageDemo1));
		System.gc();

	}

	/**
	 * Setting the drawable callback to null stops a background drawable from keeping a reference
	 * to its view; children are visited before removeAllViews so each one is reached.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}

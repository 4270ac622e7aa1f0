/*
 * Charts one 14-day window of daily figures from tbl_stat (fruit and veggie credits, activity
 * minutes, or sedentary minutes with a baseline) next to the goal, using an achartengine time
 * chart. A load runs a query on the calling thread, shows a wait dialog and hands the cursor to a
 * ShowCurrent or ShowControlsHistory worker thread. That worker fills the shared series, extrema
 * lists and axis bounds, then posts to its Handler, which calls ShowStatsHistory to set renderers
 * and ranges and then GraphDisplay to draw. Windows are day offsets from the session start date
 * held in value, localmin and localmax: calcweek sets the current window, back and forward move
 * value by 14 and load through OpenHistory, and type buttons or reaching the newest window return
 * to the current one through updateStatsTabView. clean must run before each load, because the
 * current-window worker adds to the lists and series without clearing them.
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

/**
 * Displays charts of the two-week assessment periods.
 *
 */
public class StatsAsMt extends Activity {
    private static final String TAG = "TabStats2";
    private static final int MENU_STATS_CHART = Menu.FIRST;
    private static final int MENU_STATS_TEXT = Menu.FIRST + 1;
    private StatDB Stat;
    private TextView start,end;
    private ProgressDialog progressDialog;
    private static final int SHOW_BYWEEK = 0;
    private static final int SHOW_ALL = 1;
    public static int rightoverlay;
    public static int leftoverlay;
    public static int downoverlay;
    /**
     * Credit, Activity and Sed select the chart type in open, OpenHistory, the workers and
     * ShowStatsHistory. TwoWeek and ALL are the period modes passed to ShowStatsHistory, where
     * only ALL writes the window dates to the labels. The two groups share the values 1 and 2, so
     * they are compared only within their own group.
     */
    private static final int Credit=1,Activity=2,Sed=3,ALL=2,TwoWeek=1;
    /**
     * Type is static, so the chosen chart type carries over to a new instance of this activity in
     * the same process. Each type button overwrites it before reloading.
     */
    private static int Type= Credit,Period=TwoWeek;
    private GraphicalView myChartView;
    private MBC2App mbc2App;
    private XYMultipleSeriesDataset myDataset = new XYMultipleSeriesDataset();
    private static int valueOffBg = Color.rgb(192, 192, 192);
    private static int weightBg = Color.rgb(88, 183, 221);
    private static int calBg = Color.rgb(140, 198, 63);
    private static int fatBg = Color.rgb(238, 161, 32);
    private static int paBg = calBg;
    private String goal;
    /**
     * Day offset from the session start date to the first day of the window being shown. calcweek
     * sets it to MAXIMUM * 14, and the back and forward handlers move it by 14 at a time.
     */
    private int value;
    private SQLiteDatabase mDb;
    TimeSeries series1 = new TimeSeries("Your Progression");
    TimeSeries series2 = new TimeSeries("Goal");
    TimeSeries series3 = new TimeSeries("");
    SimpleDateFormat formatter;
    private XYMultipleSeriesRenderer myRenderer = new XYMultipleSeriesRenderer();
    private static final int MSG_GOTTODAYDATA    = 1;
    private static final int MSG_GOTNOTODAYDATA  = 2;
    private long timemillis;
    private int seriesLength;
    private static final String EMPTY = "No Data Available";
    private int showtimes;
    private Object max,maxD;
    private double maxY;
    private Object min,minD;
    private long l;
    private TextView empty,todayind;
    private ImageButton back,forward;
    private String start_date,end_date;
    private Date Day1;
    Date date;
    /**
     * Filled by the worker threads with each row's Y value, goal (or sedentary baseline) and date
     * in milliseconds. Their maxima and minima become maxY, maxGoal, maxX and minX, which
     * ShowStatsHistory uses for the axis and pan ranges.
     */
    ArrayList<Double> findmaxY = new ArrayList<Double>();
    ArrayList<Double> findmaxGoal = new ArrayList<Double>();
    ArrayList<Long> findmaxX = new ArrayList<Long>();
    ArrayList<Long> findmaxXHistory = new ArrayList<Long>();
    private double foodGoal=9.0;
    private double maxGoal;
    XYSeriesRenderer renderer = new XYSeriesRenderer();
    XYSeriesRenderer renderer1 = new XYSeriesRenderer();
    XYSeriesRenderer renderer2 = new XYSeriesRenderer();
    XYSeriesRenderer renderer3 = new XYSeriesRenderer();
    private double minX;
    private double maxX;
    private double minXH;
    /**
     * MINIMUM is the bound for the back button: paging back stops once value is no longer above 1.
     * MAXIMUM is the current window's number of whole 14-day periods, as set by calcweek.
     */
    private int MINIMUM=1,MAXIMUM;
    /**
     * Parses yyyy-MM-dd dates into Day1 on the worker threads, giving midnight in the default time
     * zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private ImageButton SEDBtn, FVBtn, PABtn;
    private TextView mTitle;
    private String localmin,localmax,localmaxhistory,localminhistory;
    /**
     * Static, so each worker thread can dismiss the dialog that open or OpenHistory showed just
     * before starting it.
     */
    static ProgressDialog mProgressDialog;
    private float dsX, dsY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i("MBC2","Stats Tab onCreate");
        super.onCreate(savedInstanceState);
        // StatDB is created before calcweek and installButtonCallbacks. Both of those reach
        // tbl_stat through Stat, and installButtonCallbacks starts the first load.
        mbc2App = (MBC2App) getApplication();
        Stat = new StatDB(getApplicationContext());
        mDb = Stat.getDb();
		
        calcweek();
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        installButtonCallbacks();
    }

    @Override
    public void onResume() {
        // Recomputes value, the window strings and the session period start. The chart is not
        // reloaded here.
        calcweek();
    	Log.i("MBC2","Stats Tab onResume");
        super.onResume();
    }
    
    public void calcweek (){
    	 // Any exception ends the method silently. MAXIMUM, value and the window strings then keep
    	 // whatever was assigned before the failing step.
    	 try {
	    	getdatediff.datediff(Session.getToday(), Session.getStartdate());
	    	// Java int division truncates toward zero, and the result is then negated. Example: if
	    	// difdate holds -30, -30 / 14 = -2, so MAXIMUM = 2, value = 28, localmin = "28" and
	    	// localmax = "42".
	    	MAXIMUM = getdatediff.difdate.intValue()/14 * -1; // find maximum 
	    	value = (MAXIMUM * 14) ; 
	    	localmin = Integer.toString((MAXIMUM * 14));
	    	localmax = Integer.toString((MAXIMUM * 14)+ 14) ;
	    	// Stores the window's period start in Session. The worker threads read it back when
	    	// they adjust activity values through StatDB.
	    	Session.setAsmt_period_start(StatDB.perioddateasmt (Session.getStartdate(),value));
	    	StatDB.getWkPAPreviousachASMT(Session.getAsmt_period_start());
	    	Log.d(TAG,"Session.getAsmt_period_start()  : " + Session.getAsmt_period_start());
    	 } catch (Exception e) {}
    }
    
    /**
     * Configures the shared renderer for the given chart type after a worker thread has filled the
     * series and extrema, then draws through GraphDisplay. Runs on the main thread from a worker's
     * Handler. Period ALL also copies the window dates from the history worker into the start and
     * end labels.
     */
    public void ShowStatsHistory(TimeSeries sf, TimeSeries reference, TimeSeries sedbaseline,int Trigger ,int Period ){
        if (sf!=null || reference!=null) {       	
        	Log.d(TAG,"Getting Graph Data");
        }
		// Dataset and renderer entries are paired by index. The first series (the progression, as
		// called) takes renderer, the second (the goal) takes renderer1 in green, and the third
		// takes renderer2 in red. Reordering either block changes which color each line gets.
		// Added on the first load only; later loads refill the same series.
		if (myRenderer.getSeriesRendererCount() == 0) {
		myDataset.addSeries(reference);
        myDataset.addSeries(sf);
        myDataset.addSeries(sedbaseline);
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
		myRenderer.setLegendHeight(40);
		myRenderer.setLegendTextSize(22);
		myRenderer.setZoomButtonsVisible(false);
		renderer1.setColor(Color.GREEN);
		renderer2.setColor(Color.RED);// stress baseline
		myRenderer.setMargins(new
		int[] { 10, 45, 75, 20 });
		// Only the sedentary chart shows the third series. It gets a title here and a taller
		// legend to make room for the extra entry. clean blanks the title again, so other types do
		// not show it.
		if (Trigger==Sed) {
		series3.setTitle("Sedentary Baseline");
			renderer1.setColor(-3194206);
			myRenderer.setLegendHeight(65);
	    }
		// The credit chart uses a 30-pixel left margin in place of the 45 set above.
		if ((Trigger==Credit)) {
			myRenderer.setMargins(new
			int[] { 10, 30, 75, 20 });
		}
		myRenderer.setInScroll(true);
		myRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer2.setPointStyle(PointStyle.CIRCLE);
	    Log.d(TAG," Legend Height : " + Integer.toString(myRenderer.getLegendHeight()));
		   myRenderer.setYAxisMin(0);
		   // X values are milliseconds, so the padding is about 6.1 hours before the first day and
		   // about 3.3 hours after the last. This keeps the end points clear of the axes.
		   myRenderer.setXAxisMin(minX -22000000);
		   myRenderer.setXAxisMax(maxX +12000000);
		   myRenderer.setZoomLimits(new double[] { -20, 20, -20, 20 });
		   // Only the history worker passes ALL. start_date and end_date are written by that
		   // worker from the query's window columns.
		   if(Period == ALL) {
		        start.setText(start_date);
		        end.setText(end_date);
		    }

	Log.d(TAG,"Trigger : " + Integer.toString(Trigger));
		switch(Trigger) {
		case Credit:
		// The Y axis top is the larger of the highest value and the highest goal, plus a margin
		// per type. Example for credits: maxY 7 and maxGoal 9 take the else branch, giving a Y
		// maximum of 12.
		if(maxY > maxGoal){
		   myRenderer.setPanLimits(new double[] { minX -2000000 ,maxX +52000000, 0, maxY + 3 });
		   myRenderer.setYAxisMax(maxY + 3);
		} else{
		   myRenderer.setPanLimits(new double[] { minX -2000000 ,maxX +5200000, 0, maxGoal + 3});
		   myRenderer.setYAxisMax(maxGoal + 3);
		} 	 
		myRenderer.setChartTitle("Fruit & Veggie Credits Chart ");
		renderer.setColor(Color.YELLOW);
		myRenderer.setYTitle("Credits");
		Log.d(TAG,"Activity");
		break;
		// Activity and sedentary minutes use wider margins above the peak: 10 and 50 instead of
		// the 3 used for credits.
		case Activity: { 
		   	if(maxY > maxGoal){
		   	   myRenderer.setPanLimits(new double[] { minX -2000000 ,maxX +1200000, 0,  maxY + 10});
		   	   myRenderer.setYAxisMax( maxY + 10 );
		   	} else{
			   myRenderer.setPanLimits(new double[] { minX -2000000 ,maxX +1200000, 0,  maxGoal + 10 });
			   myRenderer.setYAxisMax( maxGoal + 10 );
		    } 
			renderer.setColor(Color.YELLOW);
			myRenderer.setChartTitle("Activity Chart");
			myRenderer.setYTitle("Minutes");
			Log.d(TAG,"Activity");
		}
		break;
		case Sed:
			{
		    if(maxY > maxGoal){
			   myRenderer.setPanLimits(new double[] { minX -2000000 ,maxX +1200000, 0,  maxY + 50});
			   myRenderer.setYAxisMax( maxY + 50 );
			} else{
		       myRenderer.setPanLimits(new double[] { minX -2000000 ,maxX +1200000, 0,  maxGoal + 50 });
			   myRenderer.setYAxisMax(  maxGoal + 50 );	
		    }
		renderer.setColor(Color.YELLOW );
		myRenderer.setChartTitle("Sedentary Chart");
		myRenderer.setYTitle("Minutes");
		Log.d(TAG,"Sed");
		}
		break;
		}
		GraphDisplay(true);
    }
    
    /**
     * Leaves value, localmin and localmax alone, so back and forward keep the window they page
     * from; updateStatsTabView returns them to the current period.
     */
    private void clean(){
    	// The Sed branch of ShowStatsHistory sets series3's title, so it is blanked here. maxGoal
    	// returns to 0. maxY, maxX and minX keep their last values until a load that finds rows
    	// overwrites them.
    	series3.setTitle("");
    	findmaxX.clear();
        findmaxY.clear();
        findmaxGoal.clear();
    	series1.clear();
    	series2.clear();
    	series3.clear();
    	maxGoal = 0;
    }

    /**
     * With show true, builds a new time chart view over the shared dataset and renderer and
     * replaces whatever the layout held. With false, shows the empty-data text and hides the
     * layout while it keeps its space.
     */
    private void GraphDisplay(boolean show) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.SLG01);
		Log.d(TAG,"graph display");
			if (show) {
	        	layout.setVisibility(View.VISIBLE);        		
	            // The "MM/dd" pattern formats the X-axis date labels.
	            myChartView = ChartFactory.getTimeChartView(this, myDataset, myRenderer,"MM/dd");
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
     * Loads the current window for the given type, from the session start date plus localmin days
     * through today's local date, both ends included. The query runs here, and the rows are read
     * on a ShowCurrent thread.
     */
    private void open(int Type) {
		Cursor mCursor;
		switch (Type) {
		case Credit: { 
			// IFNULL turns a missing fvpoints into 0. Only this branch gives the start date the
			// 'localtime' modifier.
			mCursor = Stat.getDb().query(
					"tbl_stat",
					new String[] { "date",
							"fvgoal as goal",
							"IFNULL(fvpoints,0) as credit" },
							 " date " + " >= " + " (select  date('"+Session.getStartdate()+"','localtime','"+ localmin +" day') )" + " "
							 +" and "
							 +"date " +" <= " + " (select  date(datetime('NOW','localtime'))   ) "
							 ,
					null, null, null, null);
			// The dialog is shown before the thread starts. The thread dismisses it through the
			// static field once the cursor has been read.
			mProgressDialog = ProgressDialog.show(this, "", "Please wait..."); 
			Thread dfThread = new Thread(new ShowCurrent(
					mCursor,Credit));
			dfThread.start();
		}
		break;
		case Activity: { 
			mCursor = Stat.getDb().query(
					"tbl_stat",
					new String[] { "date",
							"pagoal as goal",
							"IFNULL(papoints,0) as credit" },
							" date" + "   >= " + " (select  date(datetime('"+ Session.getStartdate() +"','" + localmin +" day'))  ) "
									+" and "
									+" date" + "   <= " + " (select  date(datetime('NOW','localtime'))  ) ",
					null, null, null, null);
			mProgressDialog = ProgressDialog.show(this, "", "Please wait..."); 
			Thread dfThread = new Thread(new ShowCurrent(
					mCursor,Activity));
			dfThread.start();
		}
		break;
		case Sed: { 
			// Only the sedentary query selects stressbaseline. ShowCurrent reads that column only
			// when the trigger is Sed.
			mCursor = Stat.getDb().query(
					"tbl_stat",
					new String[] { "date",
							"sedgoal as goal",
							"sedpoints as credit","stressbaseline" },
							" date" + "   >= " + " (select  date(datetime('"+Session.getStartdate()+"','" + localmin +" day'))  ) "
									+" and "
									+" date" + "  <= " + " (select  date(datetime('NOW','localtime'))  ) ",
					null, null, null, null);
			mProgressDialog = ProgressDialog.show(this, "", "Please wait..."); 
			Thread dfThread = new Thread(new ShowCurrent(
					mCursor,Sed));
			dfThread.start();
			
		}
		break;
		}
	}
    
    /**
     * The localmax and localmin parameters hide the fields of the same names, so the window comes
     * from the arguments. The back handler passes a lower offset that it never stores in localmin.
     */
    public void OpenHistory(int Type,String localmax,String localmin ) {
		Cursor mCursor;
		switch (Type) {
		case Credit: { 
		// Column positions are fixed and read by index in ShowControlsHistory: 0 date, 1 goal, 2
		// credit, 3 window start date, 4 window end date, and for Sed 5 stressbaseline. The window
		// includes its lower end only, so with localmin 14 and localmax 28 it returns dates from
		// the start plus 14 days through the start plus 27 days.
		mCursor = Stat.getDb().query("tbl_stat",
				new String[] { "date",
				"fvgoal as goal","IFNULL(fvpoints,0) as credit " + " ,"
			   +" (select  date(datetime('"+Session.getStartdate()+"','" + localmin +" day'))  )" + " ,"
			   +" (select  date(datetime('"+Session.getStartdate()+"','" + localmax +" day'))  )"}
				,
				      " date " + "  >=  " + " (select  date('"+Session.getStartdate()+"','" + localmin +" day'))  "
					+ "    and    "
					+ "    date " + "  <  " + " (select  date(datetime('"+Session.getStartdate()+"','" + localmax +" day'))  )"
				,
				null, null, null, null);
		// The static Period field is passed as the worker's Period. The worker's Handler always
		// draws with ALL.
		mProgressDialog = ProgressDialog.show(this, "", "Please wait..."); 
		Thread dfThread = new Thread(new ShowControlsHistory(
				Period,mCursor, Credit));
		dfThread.start();
		}
		break;
		case Activity: { 
			mCursor = Stat.getDb().query("tbl_stat",
					new String[] { "date",
					"pagoal as goal","IFNULL(papoints,0) as credit" 	    		
					+ "," +" (select  date(datetime('"+Session.getStartdate()+"','" + localmin +" day'))  )" 
					+ "," +" (select  date(datetime('"+Session.getStartdate()+"','" + localmax +" day'))  )" 
		    		},
					     " date " + "  >=  " + " (select  date('"+Session.getStartdate()+"','" + localmin +" day'))  "
									+ "    and    "
									+ "    date " + "  <  " + " (select  date(datetime('"+Session.getStartdate()+"','" + localmax +" day'))  )"
					,
					null, null, null, null);
			mProgressDialog = ProgressDialog.show(this, "", "Please wait..."); 
			Thread dfThread = new Thread(new ShowControlsHistory(
					Period,mCursor, Activity));
			dfThread.start();
		}
		break;
		case Sed: { 
			mCursor = Stat.getDb().query("tbl_stat",
					new String[] { "date",
					"sedgoal as goal","sedpoints as credit" 	    		
					+ "," +" (select  date(datetime('"+Session.getStartdate()+"','" + localmin +" day'))  )" 
					+ "," +" (select  date(datetime('"+Session.getStartdate()+"','" + localmax +" day'))  )" 
					+ "," + "stressbaseline"
		    		},
					      " date " + "  >=  " + " (select  date('"+Session.getStartdate()+"','" + localmin +" day'))  "
									+ "    and    "
									+ "    date " + "  <  " + " (select  date(datetime('"+Session.getStartdate()+"','" + localmax +" day'))  )"
					,
					null, null, null, null);
			mProgressDialog = ProgressDialog.show(this, "", "Please wait..."); 
			Thread dfThread = new Thread(new ShowControlsHistory(
					Period,mCursor, Sed));
			dfThread.start();	
		}
		break;
		}
	}
	
	private XYSeriesRenderer mCurrentRenderer,mCurrentRenderer1;
    
    /**
     * Inflates the layout, finds the views, draws the current window through updateStatsTabView,
     * and then attaches the handlers. The handlers page through 14-day windows or switch chart
     * types.
     */
    private void installButtonCallbacks() {
        setContentView(R.layout.stat_tab2);

        mTitle	= (TextView) findViewById(R.id.StatsTabTitleView);       
        FVBtn = (ImageButton) findViewById(R.id.WeightLbsBtn); // fruit and veggie
        PABtn = (ImageButton) findViewById(R.id.CaloriesKcalBtn); // physical activity
        SEDBtn = (ImageButton) findViewById(R.id.FatGramsBtn); // sedentary
        back = (ImageButton) findViewById(R.id.back);
        forward = (ImageButton) findViewById(R.id.forward);
        empty       = (TextView) findViewById(R.id.empty);//("No Data Available")  
		start       = (TextView) findViewById(R.id.start_date);
        end         = (TextView) findViewById(R.id.end_date);
        todayind    = (TextView) findViewById(R.id.today_indicator); 
        todayind.setText("Current 2 Week Period"); 
        // The current window is the newest one, so forward starts hidden.
        forward.setVisibility(View.INVISIBLE); // forward button             	    
        start.setText("");
        end.setText("");
        
        updateStatsTabView();

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(value > MINIMUM){ // while earlier periods remain
            	  try {  
                	  clean(); 
                	  // The old start of the window becomes the new exclusive end. Example: from
                	  // value 28, localmax becomes "28" and value becomes 14, so OpenHistory loads
                	  // days 14 through 27. A second press loads days 0 through 13.
                	  localmax = Integer.toString(value) ; 
                	  value = value - 14 ; 
                      todayind.setText("") ;
        			  forward.setVisibility(View.VISIBLE); // forward button
        			  // Moves the stored period start to the newly shown window before the worker
        			  // reads it.
        			  Session.setAsmt_period_start(StatDB.perioddateasmt (Session.getStartdate(),value));
        		      StatDB.getWkPAPreviousachASMT(Session.getAsmt_period_start());
               		  Log.d(TAG,"Session.getAsmt_period_start()  : " + Session.getAsmt_period_start());
        			  OpenHistory(Type,localmax,Integer.toString(value));                                               
            	  } catch (Exception e) {}

                } else        
                {      		       	
				    	// Reached once value is 1 or less, for example after the window starting
				    	// at day 0. Back stays hidden until updateStatsTabView or the forward
				    	// handler shows it again.
				    	back.setVisibility(View.INVISIBLE);
				        start.setText("") ; 
				        end.setText("") ;
				        end_date=""; start_date="";
				}	
              }
        });
   

        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Log.d(TAG,"MAX : " + Integer.toString(MAXIMUM));
                // value and MAXIMUM * 14 are both day offsets; the window before the current one
                // is the last shown from history.
                if(value + 14 < MAXIMUM * 14){                        	
                   try {                        	
					   back.setVisibility(View.VISIBLE);
					   clean();                                   
					   // Example with MAXIMUM 3: from value 14, the check 28 < 42 passes, so value
					   // becomes 28 and days 28 through 41 load. From value 28, the check 42 < 42
					   // fails and the else branch returns to the current window.
					   value = value + 14;
					   localmin = Integer.toString(value) ; 
					   Session.setAsmt_period_start(StatDB.perioddateasmt (Session.getStartdate(),value));
					   StatDB.getWkPAPreviousachASMT(Session.getAsmt_period_start());
					   // Same order as in the back handler: the upper offset, 14 days after
					   // value, comes first.
					   OpenHistory(Type,Integer.toString(value + 14),localmin);
                   } catch (Exception e) {}
                } else 
                { 
                	todayind.setText("Current 2 Week Period") ; 
        			forward.setVisibility(View.INVISIBLE); // forward Button
            	    start.setText("") ;
            	    end.setText("") ;
            	    // updateStatsTabView runs calcweek, which resets value to MAXIMUM * 14 and
            	    // restores localmin and localmax.
            	    updateStatsTabView();
                } 
              }
        });

        // All three type buttons share one pattern: reset the labels, hide forward, clear the
        // series, store the type, and load its current window.
        FVBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vw) {
            	todayind.setText("Current 2 Week Period") ;
        	    start.setText("") ;
        	    end.setText("") ;
				forward.setVisibility(View.INVISIBLE);
				clean();
				Type = Credit;
				SetButtonColor(Type);
                updateStatsTabView();
            }
        });

        PABtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vw) {
            	todayind.setText("Current 2 Week Period") ;
        	    start.setText("") ;
        	    end.setText("") ;
				forward.setVisibility(View.INVISIBLE);
				clean();
				Type = Activity;
				SetButtonColor(Type);
                updateStatsTabView();
            }
        });

        SEDBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vw) {
            	todayind.setText("Current 2 Week Period") ;
        	    start.setText("") ;
        	    end.setText("") ;
				forward.setVisibility(View.INVISIBLE);
				clean();
				Type = Sed;
				SetButtonColor(Type);
                updateStatsTabView();
            }
        });
    }

    
    /**
     * Every fresh load of the current window goes through here. Recomputing the window and
     * clearing the shared lists must come before open starts the worker thread.
     */
    private void updateStatsTabView() {
    	calcweek();
    	clean();
    	SetButtonColor(Type);
	    // Shown again because the back handler hides it after reaching the earliest window.
	    back.setVisibility(View.VISIBLE);
	    Log.d(TAG, "TYPE : " + Integer.toString(Type));    
        open(Type);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only HOME is handled here. Other keys, Back among them, go to super.onKeyDown.
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_HOME))
        {
            finish();
            handled = true;
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    
    /**
     * Reads a history window's cursor on a worker thread by column position, as laid out in
     * OpenHistory. It adds one point per row to series1 (value), series2 (goal) and, for Sed,
     * series3 (baseline), then sets the extrema fields.
     */
    public class ShowControlsHistory implements Runnable {
    	 private int Period;
    	 private Cursor mCursor;
    	 private int trigger;
    	  private LinearLayout layout;
    	  private TextView start,end;
    	 public ShowControlsHistory(int Period, Cursor mCursor,int trigger){
    	 this.Period = Period;
    	 this.mCursor = mCursor;
    	 this.trigger=trigger;
    	 this.layout = layout;
    	 this.start = start;
    	 this.end = end;
    	 }
         public void run(){
        	// Unlike ShowCurrent, this worker clears the extrema lists itself. The series are
        	// still emptied only by clean.
        	findmaxY.clear(); 
   	        findmaxX.clear();
   	        findmaxGoal.clear();
   	       
   	        Log.d(TAG,"ShowHistory");
   	        if (mCursor != null && mCursor.moveToFirst()) {
        	Boolean firstItem= true;
            while (!mCursor.isAfterLast()) {
          // The first pass only clears the flag. Because continue skips moveToNext, the next pass
          // reads the same first row.
          if(firstItem) {
             firstItem= false;
              continue;
          }    
          Double credit = 0.0;
          Double stressbase = 0.0;
          SimpleDateFormat formatter = new SimpleDateFormat(
	      "yyyy-MM-dd");	      
	      try {
	       String date1 = mCursor.getString(0);
	       // For activity, the stored minutes are combined with a StatDB lookup keyed by the
	       // period start and the row date. The flag passed is true when the stored value is 0.
	       if(trigger == Activity){
             if (mCursor.getDouble(2)==0) {                		
             	credit = StatDB.getWkManual2ndor1stASMT(Session.getAsmt_period_start(),date1, true); 
             } else
             {
                 credit =  mCursor.getDouble(2) + StatDB.getWkManual2ndor1stASMT(Session.getAsmt_period_start(),date1, false);                	
             }
           }
           else {
           credit = mCursor.getDouble(2);
            }
	       	if(trigger == Activity){
	       	// Activity goals come from a StatDB lookup given the stored goal. Other types use the
	       	// goal column as text, which is parsed as a double below.
	       	goal =   StatDB.getWkGoal2ndor1stASMT(date1,mCursor.getInt(1));               
	       } else { 
	       goal = (mCursor.getString(1));
	       }
	       // Every row carries the same window bounds, so the last row read leaves them in
	       // start_date and end_date for the labels.
	       end_date = (mCursor.getString(4));
	       start_date = (mCursor.getString(3));
	       if(trigger == Sed) {
	           stressbase = (mCursor.getDouble(mCursor.getColumnIndex("stressbaseline")));
	       }
	       Log.d(TAG,"ShowControlsHistory : " + date1 + " Credit : " + credit +" goal:  "+goal );
	       Day1 = sdf.parse(date1);
	       Calendar c = Calendar.getInstance();   
	       c.setTime(Day1); 
	       l = c.getTimeInMillis();
	       Log.d(TAG, (credit) + "  Date: " + date1);
	       // An exception anywhere in this try block ends that row's steps silently. Entries
	       // already added for the row stay, and the cursor still moves on.
	       findmaxY.add(credit);
	       findmaxX.add( l);
	       findmaxGoal.add(Double.parseDouble(goal));
	
	       Date date = formatter.parse(date1);
	       series1.add(date, credit);
	       series2.add(date,Double.parseDouble(goal));
	       if(trigger == Sed){
		   series3.add(date, stressbase);
	       }
		  }catch(Exception e){}
		      mCursor.moveToNext();
		     }
		 	  Message msg = new Message();
		    	// With no rows added, the Handler hides the chart and shows the empty text.
		    	// Otherwise, the extrema below set the axis and pan ranges.
		    	if(findmaxY.isEmpty() && findmaxX.isEmpty()){
		    	msg.what = MSG_GOTNOTODAYDATA;
			} else {
			   Object maxy = Collections.max(findmaxY);
			   Object maxx = Collections.max(findmaxX);
			   Object minx = Collections.min(findmaxX);
			   maxY = Double.valueOf (maxy.toString());
			   maxX = Double.valueOf (maxx.toString());
			   minX = Double.valueOf (minx.toString());
			   minXH = Double.valueOf (minx.toString());
			   Object maxgoal = Collections.max(findmaxGoal);
			   maxGoal = Double.valueOf(maxgoal.toString());
               Log.d(TAG,"MAXX : " + maxx.toString());
               mCursor.close();
			   msg.what = MSG_GOTTODAYDATA;
			}
			    mCursor.close();
			    mProgressDialog.dismiss();
	            this.afterPostHandler.sendMessage(msg);
           } else if (mCursor != null) {
               // A window without rows closes the wait dialog and reports no data.
               mCursor.close();
               mProgressDialog.dismiss();
               this.afterPostHandler.sendEmptyMessage(MSG_GOTNOTODAYDATA);
           }
       }
       
      /**
       * Created when the Runnable is built in OpenHistory on the main thread, so handleMessage
       * runs on the main thread and can update views.
       */
      private Handler afterPostHandler = new Handler(){
      @Override
        public void handleMessage(Message msg) {
        switch(msg.what){   
        case MSG_GOTTODAYDATA:	
        ShowStatsHistory(series2,series1,series3,trigger,ALL); // graph
        break;
        case MSG_GOTNOTODAYDATA: 
        GraphDisplay(false);
        break;         	  
        	 }
        }
      };
    }
   
    /**
     * Thread - Open current period
     */

    public class ShowCurrent implements Runnable {
       private Cursor mCursor;
       private LinearLayout layout;
       private int Period;
       private int trigger;
       public ShowCurrent(Cursor mCursor, int trigger){
       this.Period=Period;
       this.mCursor = mCursor;
       this.trigger=trigger; // Type = 1 = fruit and veggie chart
       this.layout = layout;
       }
       /**
        * Reads the current window's cursor by column name. It appends to the series and extrema
        * lists, relying on clean having emptied them before open started this thread.
        */
       public void run(){

    	   if (mCursor != null ) { 
	    	      	  if (mCursor.moveToFirst()) {
	    	            	while (!mCursor.isAfterLast()) {
      	       	 Double credit = 0.0;
    	         	 Double stressbase = 0.0;
     		      SimpleDateFormat formatter = new SimpleDateFormat(
     	                  "yyyy-MM-dd");
     		    String date1 = mCursor.getString(mCursor.getColumnIndex("date"));
     		   if(trigger == Activity){
                if (mCursor.getDouble(mCursor.getColumnIndex("credit"))==0) {		
                	credit = StatDB.getWkManual2ndor1stASMT(Session.getAsmt_period_start(), date1,true);
                	}
                else 
                {
                 credit =  mCursor.getDouble(mCursor.getColumnIndex("credit")) + StatDB.getWkManual2ndor1stASMT(Session.getAsmt_period_start(), date1, false);               	
                }
              }
              else {
              credit = mCursor.getDouble(mCursor.getColumnIndex("credit"));
               }
              if(trigger == Activity){
          	     // Same activity goal lookup as in the history worker, keyed by the row date.
          	     goal =   StatDB.getWkGoal2ndor1stASMT(date1,mCursor.getInt(mCursor.getColumnIndex("goal")));
          	 }
              else { 
               goal = (mCursor.getString(mCursor.getColumnIndex("goal")));
              }
              if(trigger == Sed) {
                stressbase = (mCursor.getDouble(mCursor.getColumnIndex("stressbaseline")));
              } 
			  Log.d(TAG,"CURRENT "+" DATE : "+ date1 + " Credit : " + credit +" goal:  "+goal );    		      	 
			 try {
                Day1 = sdf.parse(date1);
                Calendar c = Calendar.getInstance();   
                c.setTime(Day1); 
                l = c.getTimeInMillis();               
         	    findmaxY.add(credit);
         	    // For Sed, the baseline stands in for the goal in the extrema, so maxGoal, and
         	    // with it the Y axis top, follow the baseline. The history worker always uses the
         	    // goal.
         	    if(trigger ==Sed) {
              	    findmaxGoal.add(stressbase);
                 }
              	 else   findmaxGoal.add(Double.parseDouble(goal));
         	    findmaxX.add( l);
                Date date = formatter.parse(date1);
                series1.add(date, credit);
		        series2.add(date,Double.parseDouble(goal));
		        if(trigger == Sed) {
		           series3.add(date, stressbase);
		       } 
         	  } catch (ParseException e) {e.printStackTrace();} 
  		      mCursor.moveToNext();
		     }	 
	    	  } 
     	  // A cursor with no rows leaves the lists empty and leads to the no-data display.
     	  Message msg = new Message();
	    	if(findmaxY.isEmpty() && findmaxX.isEmpty()){
	    	msg.what = MSG_GOTNOTODAYDATA;
       	    } else {
			  Object maxy = Collections.max(findmaxY);
			  Object maxx = Collections.max(findmaxX);
			  Object minx = Collections.min(findmaxX);
			  maxY = Double.valueOf (maxy.toString());
			  maxX = Double.valueOf (maxx.toString());
			  minX = Double.valueOf (minx.toString());
			  Object maxgoal = Collections.max(findmaxGoal);
			  maxGoal = Double.valueOf(maxgoal.toString());
			  msg.what = MSG_GOTTODAYDATA;
			}
	    	// The cursor is closed and the dialog dismissed before the message is posted, whether
	    	// or not rows were found.
	    	mCursor.close();
	    	mProgressDialog.dismiss();
    		this.afterPostHandler.sendMessage(msg);     
        }
      }
             
       private Handler afterPostHandler = new Handler(){
        @Override
         public void handleMessage(Message msg) {
         switch(msg.what){   
         case MSG_GOTTODAYDATA:	
         // TwoWeek leaves the start and end labels as the callers set them, which is blank.
         ShowStatsHistory(series2,series1,series3,trigger,TwoWeek); // graph
         break;
         case MSG_GOTNOTODAYDATA:   
         GraphDisplay(false);
         break; 
         }
         }
        };
       }
      
       /**
        * Gives the button for the given type its second drawable and the other two buttons their
        * first. Any other value changes nothing.
        */
       public void SetButtonColor(int i) {
   		switch (i) {
   		case Credit:
   			FVBtn.setBackgroundResource(R.drawable.fvbs);
   			PABtn.setBackgroundResource(R.drawable.actb);
   			SEDBtn.setBackgroundResource(R.drawable.sedb);
   			break;
   		case Activity:
   			FVBtn.setBackgroundResource(R.drawable.fvb);
   			PABtn.setBackgroundResource(R.drawable.actbs);
   			SEDBtn.setBackgroundResource(R.drawable.sedb);
   			break;
   		case Sed:
   			FVBtn.setBackgroundResource(R.drawable.fvb);
   			PABtn.setBackgroundResource(R.drawable.actb);
   			SEDBtn.setBackgroundResource(R.drawable.sedbs);
   			break;
   		}
   	}
      
}

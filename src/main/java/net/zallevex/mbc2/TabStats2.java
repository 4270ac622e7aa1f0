/*
 * Shows the user's food points or sedentary minutes for a two-week period as a time chart in a
 * dialog. onCreate stores overlay offsets, worked out from the previous period's totals, in MBC2's
 * static fields. It also wires two overlay views: each one sets the static Type and opens
 * StatsDialog. The dialog loads the current period through open, and its back and forward buttons
 * move the period index value between 0 and MAXIMUM, loading other periods through OpenHistory.
 * Each load runs a query and hands the cursor to a worker thread, which fills the shared series
 * and the max/min fields and then messages a Handler that draws the chart. clean() must empty that
 * shared state before each load.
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
import android.view.KeyEvent;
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

public class TabStats2 extends Activity {
    private MBC2App app;
   
    /**
     * Created in onCreate; StatsDialog, open, OpenHistory and the back and forward handlers all
     * query through it, so it must exist before an overlay is tapped.
     */
    private StatDB Stat;
    private SQLiteDatabase mDb;
    
    private static final String TAG = "TabStats2";
    
    private static final int SHOW_ALL = 1;
    
    private static final String EMPTY = "No Data Available";
    
    /**
     * Activity and ALL share the value 2.
     */
    private static final int Activity = 2;
    private static final int Credit = 1;
    private static final int Sed = 3;
    private static final int ALL = 2;
    
    private static final int TwoWeek = 1;
    private static final int SHOW_BYWEEK = 0;
    
    /**
     * Static, so the chosen chart kind outlives this instance. The overlay click handlers set it
     * before opening the dialog, and the back, forward and first load of that dialog all read it.
     */
    private static int Type = Credit;
    private static int Period = TwoWeek;
  
    private ProgressDialog progressDialog;  
    
    /**
     * What a worker thread tells its Handler: 1 means at least one row parsed and the max fields
     * hold fresh values; 2 means there is nothing to draw.
     */
    private static final int MSG_GOTTODAYDATA = 1;
    private static final int MSG_GOTNOTODAYDATA = 2;
    
    private static int valueOffBg = Color.rgb(0xc0, 0xc0, 0xc0);
    private static int weightBg = Color.rgb(88, 183, 221);
    private static int calBg = Color.rgb(140, 198, 63);
    private static int fatBg = Color.rgb(238, 161, 32);
    private static int paBg = calBg;
  
    private Button mFatBtn;
    private ImageButton back;
    private ImageButton forward;
    private TextView end;
    private TextView start;
    private TextView todayind;
    private String end_date;
    private String start_date;
    private GraphicalView myChartView;
    private TextView empty;
    private TextView mTitle;
    private TextView money;
    /**
     * Index of the period the dialog shows. calcweek sets it and MAXIMUM to the current period,
     * then back lowers it toward 0 and forward raises it toward MAXIMUM.
     */
    private int value;
    
    private long l;
    private long timemillis;
    private float dsX;
    private float dsY;
    /**
     * Written by the worker threads from the find lists and read by ShowStatsHistory to size the
     * axes. X values are epoch milliseconds of each row's date at local midnight.
     */
    private double maxY;
    private double maxX;
    private double minX;
    private double minXH;
    private double maxGoal;
    private Date Day1;
    private int MAXIMUM;
    
    private int showtimes;
    private XYMultipleSeriesDataset myDataset = new XYMultipleSeriesDataset();
    /**
     * Shared by both loaders: series1 gets each row's credit, series2 its goal, and series3 the
     * Sed baseline. clean() empties these three between loads.
     */
    TimeSeries series1 = new TimeSeries("Your Progression");
    TimeSeries series2 = new TimeSeries("Goal");
    TimeSeries series3 = new TimeSeries("");
    TimeSeries series4 = new TimeSeries("Goal history");
    
    private XYMultipleSeriesRenderer myRenderer = new XYMultipleSeriesRenderer();
    /**
     * Filled per row by the worker threads only to find the Y maximum, the goal maximum and the X
     * range. An empty Y and X list means the load found no data.
     */
    ArrayList<Double> findmaxY=new ArrayList<Double>();
    ArrayList<Double> findmaxGoal=new ArrayList<Double>();
    ArrayList<Long> findmaxX=new ArrayList<Long>();
    ArrayList<Long> findmaxXHistory=new ArrayList<Long>();
    private Object max, min, maxD, minD;
   
    private double foodGoal = 9;
    private String localmax;
    private String localmaxhistory;
    private String localmin;
    private String localminhistory;
    private XYSeriesRenderer mCurrentRenderer;
    private XYSeriesRenderer mCurrentRenderer1;
    private static final int MENU_STATS_CHART = 1;
    private static final int MENU_STATS_TEXT = 2;



    /**
     * Paired by position with series1, series2 and series3 once ShowStatsHistory adds them to
     * myRenderer.
     */
    XYSeriesRenderer renderer = new XYSeriesRenderer();
    XYSeriesRenderer renderer1 = new XYSeriesRenderer();
    XYSeriesRenderer renderer2 = new XYSeriesRenderer();
    XYSeriesRenderer renderer3 = new XYSeriesRenderer();
    
    Date date;
    SimpleDateFormat formatter;
    private int MINIMUM=1;
    /**
     * Both runners use it to turn a row's yyyy-MM-dd date into milliseconds for the X range.
     */
    SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
    private int seriesLength;
    public static int rightoverlay;
    public static int leftoverlay;
    public static int downoverlay;
    
    /**
     * Shown by open or OpenHistory just before a worker starts; that worker dismisses it once the
     * cursor has been read.
     */
    static ProgressDialog mProgressDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MBC2", "Stats Tab onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.statcoin);

        app = (MBC2App)getApplication();

        calcweek();
        // Example: a food goal of 9 and 63 points last period give 230/(9*14) ≈ 1.825 per point,
        // 63*1.825 = 115, plus 5 = 120. The 230d literal keeps the division in double. Results go
        // to MBC2's static fields; this class's fields of the same names stay unchanged.
        MBC2.leftoverlay = (int)(5+(StatDB.GetPreviousFVTwoW())*(230d/(StatDB.GetFoodGoal()*14)));//fv*(230/(Foodgoal*Days)) 
        // At or above the weekly goal, the offset is negative and grows with the total. For
        // example, 2500 minutes against a goal of 2000 gives -(2500*80/2000) = -100; any total
        // below the goal gives a fixed 90.
        if(StatDB.GetPreviousSedTwoW()<StatDB.getWkSEDgoal()){MBC2.rightoverlay = 90;}
        else MBC2.rightoverlay = (int)(0-(StatDB.GetPreviousSedTwoW()*(80d/(StatDB.getWkSEDgoal()))));
        Log.d(TAG,"Total sed : " + StatDB.GetPreviousSedTwoW() );
        Log.d(TAG,"Right overlay : " + MBC2.rightoverlay );
        
        formatter= new SimpleDateFormat("yyyy-MM-dd");

        
        // These locals only name the two views that take the clicks; they are not the static
        // overlay ints.
        View leftoverlay = findViewById(R.id.leftOverlay1);
        View rightoverlay = findViewById(R.id.imageDemo1); 
    
        money = (TextView)findViewById(R.id.money);
        Stat= new StatDB(getApplicationContext());
        mDb= Stat.getDb();
        
        
        
        
        leftoverlay.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Type = Credit;
                        StatsDialog();
                    }
        });
        
        rightoverlay.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Type = Sed;
                        StatsDialog();
                    }
        });
                
                
                

                money.setText(Stat.GetMoney());

    }
    
    /**
     * Re-reads the current period so value and MAXIMUM follow the stored period when the tab comes
     * back.
     */
    public void onResume() {
        calcweek();
        Log.i("MBC2", "Stats Tab onResume");
        super.onResume();
    }
    
    /**
     * Both fields get the same current period index. If GetPeriod throws, the catch keeps the old
     * values.
     */
    public void calcweek(){
        try {     
            MAXIMUM = StatDB.GetPeriod();
            value= StatDB.GetPeriod();
            
        } catch (Exception e) {
        }
    }
    
    /**
     * Runs on the UI thread from a runner's Handler, after the max fields are set. It styles the
     * shared renderer, picks axis ranges by Trigger and draws. Callers pass (series2, series1,
     * series3), so seriesGoal is the goal line and seriesHistory the user's values.
     */
    public void ShowStatsHistory(TimeSeries seriesGoal,TimeSeries seriesHistory,TimeSeries seriesBase,int Trigger,int Period,LinearLayout layout) {
        
     if(seriesGoal!=null ||  seriesHistory!=null) Log.d(TAG,"Getting Graph Data");
     // Dataset position pairs each series with the renderer added at the same position below.
     // History (series1) goes with renderer, which is green. Goal (series2) goes with renderer1,
     // yellow or pink for Sed. Base (series3) goes with renderer2, red. Keep both orders in step.
     // Added on the first load only; later loads refill the same series.
     if (myRenderer.getSeriesRendererCount() == 0) {
     myDataset.addSeries(seriesHistory);
     myDataset.addSeries(seriesGoal);
     myDataset.addSeries(seriesBase);

     myRenderer.addSeriesRenderer(renderer);
     myRenderer.addSeriesRenderer(renderer1);
     myRenderer.addSeriesRenderer(renderer2);
     }

     mCurrentRenderer = renderer;
     mCurrentRenderer1 = renderer1;

     //values set for 2 weeks
     
         myRenderer.setAntialiasing(true);
         myRenderer.setBackgroundColor(Color.TRANSPARENT);
        
         myRenderer.setShowAxes(true);
         myRenderer.setShowGrid(true);
         myRenderer.setXTitle("Date");
         myRenderer.setPointSize(8f);
         myRenderer.setAxesColor(Color.WHITE);
         myRenderer.setYLabels(10);
         myRenderer.setXLabels(13);
         myRenderer.setLabelsTextSize(18f);
         myRenderer.setAxisTitleTextSize(20);
         myRenderer.setChartTitleTextSize(26);
         myRenderer.setXLabelsAngle(25f);
         myRenderer.setYLabelsAngle(40f);
         renderer.setLineWidth(8f);
         renderer1.setLineWidth(8f);
         renderer2.setLineWidth(8f);
         renderer3.setLineWidth(8f);

     myRenderer.setShowLegend(true);
    
         myRenderer.setLegendHeight(65);
         myRenderer.setLegendTextSize(22f);
         myRenderer.setZoomButtonsVisible(false);
         myRenderer.setInScroll(true);
         
         myRenderer.setMargins(new int[] { 20, 20, 55, 20 });
        
         // Colors are set on every call, so Sed's pink goal line gets replaced with yellow when a
         // Credit chart is drawn next.
         renderer1.setColor(Color.YELLOW);
         renderer2.setColor(Color.RED);
        
         if(Trigger==Sed) {
             seriesBase.setTitle("Sedentary Baseline");
             renderer1.setColor(0xFFCF42A2);
         }
        
         myRenderer.setYLabelsAlign(Paint.Align.RIGHT);
         renderer.setPointStyle(PointStyle.CIRCLE);
         renderer2.setPointStyle(PointStyle.CIRCLE);
        
         //Scale data
         Log.d(TAG," Legend Height : " + Integer.toString(myRenderer.getLegendHeight()));
         myRenderer.setYAxisMin(0);
         // Pads the time axis: 22E6 ms is about 6.1 hours before the first date and 12E6 ms about
         // 3.3 hours after the last, so the end points sit inside the plot.
         myRenderer.setXAxisMin(minX-22E6);
         myRenderer.setXAxisMax(maxX+12E6);
        
         myRenderer.setZoomLimits(new double[]{-20, 20, -20, 20});
         start.setText(start_date);
         end.setText(end_date);
         Log.d(TAG,"Trigger : " + Integer.toString(Trigger));
         // The Y top is the larger of the highest value and the highest goal, plus 3. For example,
         // a value of 12 against a goal of 9 gives a top of 15, and the same bound caps upward
         // panning.
         if(Trigger==Credit){
             
             if(maxY > maxGoal)
                 {myRenderer.setPanLimits(new double[]{minX-2E6, maxX+12E6, 0, maxY+3});
             myRenderer.setYAxisMax(maxY+3);}
             else  {myRenderer.setPanLimits(new double[]{minX-2E6, maxX+12E6, 0, maxGoal+3});
             myRenderer.setYAxisMax(maxGoal+3);}
 
             myRenderer.setChartTitle("Food points Chart");
             renderer.setColor(Color.GREEN);
             myRenderer.setYTitle("Points");
             Log.d(TAG,"Activity");
         }
         // Same rule as Credit with a margin of 50 minutes. For example, a highest value of 300
         // against a goal of 420 gives a top of 470.
         if(Trigger == Sed){
             if(maxY > maxGoal)
                 {myRenderer.setPanLimits(new double[]{minX-2E6, maxX+12E6, 0, maxY+50});
             myRenderer.setYAxisMax(maxY+50);}
             else  {myRenderer.setPanLimits(new double[]{minX-2E6, maxX+12E6, 0, maxGoal+50});
             myRenderer.setYAxisMax(maxGoal+50);}
             
         
             renderer.setColor(Color.GREEN);
             myRenderer.setChartTitle("Sedentary Chart");
             myRenderer.setYTitle("Minutes");
             
             Log.d(TAG,"Sed");
         }
         
         
         GraphDisplay(true,layout);//display graph with data
        
        
     }
    


    /**
     * Builds a new dialog per overlay tap and binds its views to the activity fields that
     * ShowStatsHistory and GraphDisplay write to. It then starts the current-period load and wires
     * period navigation.
     */
    private void StatsDialog() {
        
        final Dialog dialog = new Dialog(this);
        
        // ShowCurrent appends without clearing, so the shared series and lists must be emptied
        // before open. calcweek then puts value back on the current period.
        clean();
        calcweek();
        

        dialog.setContentView(R.layout.stats_tab_chart);
        mTitle = (TextView)dialog.findViewById(R.id.StatsTabTitleView);
        back = (ImageButton)dialog.findViewById(R.id.back);
        forward = (ImageButton)dialog.findViewById(R.id.forward);
        start = (TextView)dialog.findViewById(R.id.start_date);
        end = (TextView)dialog.findViewById(R.id.end_date);
        todayind=(TextView)dialog.findViewById(R.id.today_indicator);
        empty = (TextView)dialog.findViewById(R.id.empty);
        // The dialog opens on the current period, and forward stays hidden because no later period
        // exists.
        todayind.setText("Current 2 Week Period");
        forward.setVisibility(View.INVISIBLE);
        start.setText("");
        end.setText("");
        start_date = "";
        end_date ="";
  
    
        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.SLG01);
        dialog.setTitle("Your progression");
        dialog.setCancelable(true);
        //do graphs
        open(Type,layout);
        
        // Example with current period 3: taps show periods 2, 1, then 0. A tap at 0 only hides the
        // button.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
       
                Log.d(TAG,"back key : " + Integer.toString(value));
                if (value > 0) {
                    try {     
                        clean();
                        todayind.setText(" ");
                        forward.setVisibility(View.VISIBLE);
                        value--;
                        // getdates returns the end date at index 0 and the start date at index 1;
                        // it is called once for each.
                        end_date = Stat.getdates(value)[0];
                        start_date = Stat.getdates(value)[1];
                        start.setText(start_date);
                        end.setText(end_date);
                        OpenHistory(Type,Integer.toString(value),layout,start,end);
                    } catch (Exception e) {
                    }
                } else {
                    back.setVisibility(View.INVISIBLE);
                }
            }
        });   
        
     
        // Example with MAXIMUM 3 and value 2: one tap loads period 3 through OpenHistory, so all
        // its rows appear, not only those up to today. The next tap takes the else branch and
        // reloads through open, which applies the today filter.
        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG,"forward key : " + Integer.toString(value));
                if (value < MAXIMUM) {
                    try {
                        back.setVisibility(View.VISIBLE);
                       
                        clean();
                        todayind.setText(" ");
                        value++;
                        end_date = Stat.getdates(value)[0];
                        start_date = Stat.getdates(value)[1];
                        start.setText(start_date);
                        end.setText(end_date);
                        OpenHistory(Type,Integer.toString(value),layout,start,end);
                        
                        todayind.setText("");
                    } catch (Exception e) {
                    }
                } else {
                    // Back to the state StatsDialog sets up at first: current-period label,
                    // forward hidden and no date range shown.
                    todayind.setText("Current 2 Week Period");
                    forward.setVisibility(View.INVISIBLE);
                    clean();
                    start.setText("");
                    end.setText("");
                    start_date = "";
                    end_date = "";
                    open(Type,layout);
                }
            }
        });
            
        
        Button dialogbutton = (Button) dialog.findViewById(R.id.button1);
            dialogbutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View vw) {
                    dialog.dismiss();
                }
            });
            
            dialog.show();
    }
    
    /**
     * maxGoal is reset here, but maxY, maxX and minX keep their last values until a runner sets
     * them again.
     */
    private void clean(){
        // The series and lists must be empty before a load, because the runners append to them and
        // ShowCurrent does not clear the lists itself.
        findmaxX.clear();
        findmaxY.clear();
        findmaxGoal.clear();
        series1.clear();
        series2.clear();
        series3.clear();
        maxGoal= 0.0;
    }
    
    
    /**
     * With show true, each call builds a new GraphicalView over the same dataset and renderer and
     * replaces the layout's children. With show false, the old chart stays in the layout but is
     * hidden.
     */
    private void GraphDisplay(boolean show,LinearLayout layout){
        Log.d(TAG,"graph display");
        if(show){
            layout.setVisibility(View.VISIBLE);
            // "MM/dd" is the date format of the X-axis labels.
            myChartView = ChartFactory.getTimeChartView(this, myDataset, myRenderer,"MM/dd");
            layout.removeAllViews();
            layout.addView(myChartView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            empty.setText("");
        }else{
            empty.setText("No Data Available");
            layout.setVisibility(View.INVISIBLE);
        }
    }
    
    
    
    //Get data for chart
    private void open(int type,LinearLayout layout) {
        // Both queries alias their columns to goal and credit, so ShowCurrent can read either kind
        // by the same names. The date <= today filter leaves out rows of the current period dated
        // after today.
        switch (type) {
        case Credit:
            
            Cursor mCursor = Stat.getDb().query("tbl_stat",
                    new String[] { "date","fvgoal as goal", "fvpoints as credit" }, 
                    "period" + " = ? and "+"date"+" <= ?" , new String[]{Integer.toString(StatDB.GetPeriod().intValue()), 
                    Session.getToday()}, null, null, null);
            
            // The dialog goes up before the thread starts, so the worker always has one to
            // dismiss.
            mProgressDialog = ProgressDialog.show(this, "",
                    "Please wait...");
            // The runner is built here on the UI thread, so its Handler, made during construction,
            // binds to that thread's Looper and draws there.
            Thread dfThread = new Thread(new ShowCurrent(Period,mCursor,Credit,layout));
            dfThread.start();
          
        break;
        case Sed:
        
            // Sed also fetches stressbaseline, which fills series3 as the baseline line.
            Cursor mCursors = Stat.getDb().query("tbl_stat", new String[] {
                    "date", "sedgoal as goal","sedpoints as credit", "stressbaseline"}, "period" + " = ? and "+"date"+" <= ?",
                    new String[]{Integer.toString(StatDB.GetPeriod().intValue()), 
                    Session.getToday()}, null, null, null);
            
            mProgressDialog = ProgressDialog.show(this, "",
                    "Please wait...");
            Thread dfThread1 = new Thread(new ShowCurrent(Period,mCursors,Sed,layout));
            dfThread1.start();
       
        break;
        }
    }
   
   
    
   
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the home key finishes the activity. Every other key, Back among them, goes to super.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            handled = true;
    }
        return handled || super.onKeyDown(keyCode, event);
    }

    
    
    /**
     * Loads one whole period with no date filter. weeknumber is the period index as a string,
     * matched against the period column.
     */
    public void OpenHistory(int type,String weeknumber,LinearLayout layout,TextView dstart,TextView dend) {
        

        switch (type) {
        case Credit:
           
            // The projection order date, goal, credit must stay as is, because ShowControlsHistory
            // reads these columns by position 0, 1 and 2.
            Cursor mCursor = Stat.getDb().query(
                    "tbl_stat",
                       new String[] { "date","fvgoal as goal", "fvpoints as credit" }, "period" + " = ? " , new String[]{weeknumber}, null, null, null);
            
            mProgressDialog = ProgressDialog.show(this, "",
                    "Please wait...");
            Thread dfThread = new Thread(new ShowControlsHistory(Period,mCursor,Credit,layout,dstart,dend));
            dfThread.start();

        break;
        case Sed:

        Cursor mCursors = Stat.getDb().query("tbl_stat", new String[] {
                "date", "sedgoal as goal","sedpoints as credit", "stressbaseline"}, "period" + " = ?  " , new String[]{weeknumber}, null, null, null);
        
        mProgressDialog = ProgressDialog.show(this, "",
                "Please wait...");
        Thread dfThread1 = new Thread(new ShowControlsHistory(Period,mCursors,Sed,layout,dstart,dend));
        dfThread1.start();
        
        break;
        }
    }
    
    
    /**
     * Worker for a past period: it reads the cursor on a background thread, fills the shared
     * series and max fields, dismisses the wait dialog and messages its Handler. With no rows, the
     * Handler hides the chart instead of drawing.
     */
    public class ShowControlsHistory implements Runnable {
        private int trigger;
        private int Period;
        private Cursor mCursor;
        private LinearLayout layout;
        private TextView start;
        private TextView end;
     
        public ShowControlsHistory(int Period,Cursor mCursor, int trigger,LinearLayout layout,TextView dstart,TextView dend) {
            this.Period = Period;
            this.mCursor = mCursor;
            this.trigger = trigger;
            this.layout = layout;
            this.start = dstart;
            this.end = dend;
        }
        /**
         * A field initializer runs in the constructor, so this Handler uses the Looper of the
         * thread that built the runner; handleMessage runs there, not on the worker.
         */
        private Handler afterPostHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_GOTTODAYDATA:
                  
                    ShowStatsHistory(series2,series1,series3,trigger,Period,layout);

                    //Show weekly graph
                    break;
                case MSG_GOTNOTODAYDATA:

                   
                    GraphDisplay(false,layout);

                  
                    break;
                }
            }
        };
        
        @Override
        public void run() {
       
            // Only the find lists are cleared here; the series are emptied by the clean() call the
            // back and forward handlers make first.
            findmaxY.clear();
            findmaxX.clear();
            findmaxGoal.clear();
            
            Boolean firstItem=true;
            Log.d(TAG,"ShowHistory");
            String date1;
            String goal;
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    while (mCursor.isAfterLast() == false){
                        
                        // the first pass only clears the flag; the same row is read on the next pass
                        if(firstItem){
                            firstItem=false;
                            continue;
                        }
                       // Stays 0 for Credit, which has no baseline column; only Sed rows fill
                       // series3.
                       Double stressbase = (double) 0;
                       SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd");
                         try {
                            // Read by position, matching the projection order of OpenHistory's
                            // queries.
                            final String credit = mCursor.getString(2);
                            date1 = mCursor.getString(0);
                             goal = mCursor.getString(1);
                            if(trigger==Sed){
                                
                                stressbase = mCursor.getDouble(mCursor.getColumnIndex("stressbaseline"));
                                
                        }
                    
                    Log.d(TAG,"ShowControlsHistory : " + date1 + " Credit : " +credit + " goal:  " + goal);
                    // A yyyy-MM-dd date parses to local midnight, and those milliseconds are the
                    // row's X value.
                    Day1 = sdf.parse(date1);
                    Calendar c = Calendar.getInstance();
                    c.setTime(Day1);
                    l = c.getTimeInMillis();
                    
                    Log.d(TAG,credit + "  Date: " + date1);
                    // Each row that parses adds one entry to the Y, X and goal lists. The catch
                    // below swallows any failure in a row, and the loop still moves on.
                    findmaxY.add(Double.parseDouble(credit));
                    findmaxX.add(l);
                    findmaxGoal.add(Double.parseDouble(goal));
                    
                    Date date = formatter.parse(date1);
                    series1.add(date,Double.parseDouble(credit));//for your progression    
                    series2.add(date,Double.parseDouble(goal));  //for goal
                    if(trigger==Sed){series3.add(date,stressbase);} //for sed baseline

                }  catch (Exception e) {
                }
                        
                        
                        // Outside the try, so the cursor advances even when a row throws.
                        mCursor.moveToNext();
                    }
                    Message msg = new Message();
                    // No parsed rows: the Handler hides the chart and shows the empty text.
                    if(findmaxY.isEmpty()&&findmaxX.isEmpty()){
                        
                        
                        msg.what = MSG_GOTNOTODAYDATA;

                        
                    }else

                    {
                        // Example: credits 4, 7 and 5 with goals 9, 9 and 9 give maxY 7 and
                        // maxGoal 9. maxX and minX are the last and first dates in milliseconds.
                        Object maxy = Collections.max(findmaxY);//max for y chart
                          
                        
                        Object maxx = Collections.max(findmaxX);//max for x chart
                        Object minx = Collections.min(findmaxX);//min for x chart
                       
                       
                        //this is converting the values to double for creating graph
                       maxY = Double.valueOf(maxy.toString());
                       maxX = Double.valueOf(maxx.toString());
                       minX = Double.valueOf(minx.toString());
                       minXH = Double.valueOf(minx.toString());
                       
                       Object maxgoal = Collections.max(findmaxGoal);//max goal
                       
                       maxGoal = Double.valueOf(maxgoal.toString());
                       Log.d(TAG,"MAXX : " + maxx.toString());
                       mCursor.close();

                        msg.what = MSG_GOTTODAYDATA;
                        
                        //series2 is the GOAL      
                        //series1 is the actual values

                    }
                    mCursor.close();
                    
                    // The wait dialog closes before the Handler is told to draw or hide.
                    mProgressDialog.dismiss();
                    afterPostHandler.sendMessage(msg);
                } else {
                    // A period without rows closes the wait dialog and reports no data.
                    mCursor.close();
                    mProgressDialog.dismiss();
                    afterPostHandler.sendEmptyMessage(MSG_GOTNOTODAYDATA);
                }
            }
        }
    }
    
    
    
    

    
    /**
     * Worker for the current period. It is the same flow as ShowControlsHistory, but it reads
     * columns by alias name and does not clear the find lists, so clean() must run before open.
     */
    public class ShowCurrent implements Runnable {
        private int trigger;
        private int Period;
        private Cursor mCursor;
        private LinearLayout layout;
   
        
     
        public ShowCurrent(int Period,Cursor mCursor, int trigger,LinearLayout layout) {
            this.Period = Period;
            this.mCursor = mCursor;
            this.trigger = trigger;
            this.layout = layout;
            
        }
        /**
         * Built during construction like ShowControlsHistory's Handler, so it runs on the thread
         * that called open.
         */
        private Handler afterPostHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_GOTTODAYDATA:
                   
                    ShowStatsHistory(series2,series1,series3,trigger,Period,layout);

                    //Show weekly graph
                    break;
                case MSG_GOTNOTODAYDATA:
                    GraphDisplay(false,layout);
                    break;
                }
            }
        };
        
        @Override
        public void run() {
            
            if (mCursor != null) {


                    if (mCursor.moveToFirst()) {
                        while (mCursor.isAfterLast() == false){ 
                       SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd");
                         try {
                            // Looked up by alias name, so the column order in open's projections
                            // does not matter here.
                            String credit = mCursor.getString(mCursor.getColumnIndex("credit"));
                            String date1 = mCursor.getString(mCursor.getColumnIndex("date"));
                            String goal = mCursor.getString(mCursor.getColumnIndex("goal"));
                        double stressbase = 0.0;
                        if(trigger==Sed){stressbase = mCursor.getDouble(mCursor.getColumnIndex("stressbaseline"));}
                    
                    Log.d(TAG,"CURRENT " + " DATE : " + date1 + " Credit : " +credit + " goal:  " + goal);
                    Day1 = sdf.parse(date1);
                    Calendar c = Calendar.getInstance();
                    c.setTime(Day1);
                    l = c.getTimeInMillis();
                    
                    findmaxY.add(Double.parseDouble(credit));
                    findmaxGoal.add(Double.parseDouble(goal));
                    findmaxX.add(l);
                    
                    Date date = formatter.parse(date1);
                    series1.add(date,Double.parseDouble(credit));//for your progression    
                    series2.add(date,Double.parseDouble(goal));  //for goal
                    if(trigger==Sed){series3.add(date,stressbase);} //for sed baseline
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                       mCursor.moveToNext();
                    } 
                }
            
                Message msg = new Message();
                // Rows that all failed, or a period with no rows yet, lead to the empty-data
                // display.
                if(findmaxY.isEmpty()&&findmaxX.isEmpty())
                { 
                    msg.what = MSG_GOTNOTODAYDATA; 
                }else
                    {
                    
                    Object maxy = Collections.max(findmaxY);//max for y chart
                    
                    Object maxx = Collections.max(findmaxX);//max for x chart
                    Object minx = Collections.min(findmaxX);//min for x chart
                  //this is converting the values to double for creating graph
                   maxY = Double.valueOf(maxy.toString());
                   
                   maxX = Double.valueOf(maxx.toString());
                   minX = Double.valueOf(minx.toString());
                   Object maxgoal = Collections.max(findmaxGoal);//max goal
                   maxGoal = Double.valueOf(maxgoal.toString());
                    
                    msg.what = MSG_GOTTODAYDATA;
                  
                }
                // The cursor is closed and the wait dialog dismissed before the message goes out,
                // whether or not data was found.
                mCursor.close();
                mProgressDialog.dismiss();
                afterPostHandler.sendMessage(msg);
            }

        }
    
    }

}

/*
 * Shows two-week progress as three tappable overlay views and, on tap, as a time chart of fruit
 * and veggie credits, activity minutes or sedentary minutes against the goal. onCreate places the
 * overlays using scores from StatDB and binds each one to a chart type; a tap stores that type in
 * Type and opens StatsDialog. The dialog loads the current period through open, or an earlier one
 * through OpenHistory, as back and forward move value between 0 and MAXIMUM. Each load queries
 * tbl_stat on the UI thread and hands the cursor to a worker runnable, which fills the shared
 * series and max lists. The runnable's handler then calls ShowStatsHistory or GraphDisplay on the
 * UI thread, and clean must empty that shared state before each load.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

/**
 * Keeps all chart state in instance fields that the UI thread and the loader threads share,
 * handing it over through a Handler message.
 */
public class TabStats extends Activity {

    private static final String TAG = "TabStats";

    private static final int MSG_GOTTODAYDATA = 1;
    private static final int MSG_GOTNOTODAYDATA = 2;
    private static final String EMPTY = "No Data Available";
    /* Used for getting Data base rows*/
    private static final int Credit 	=1;
    /**
     * Together with Credit, these codes pick the query columns in open and OpenHistory and the
     * title, colors and Y padding in ShowStatsHistory; used as a value, the name Activity means
     * this int, not the framework class.
     */
    private static final int Activity	=2;
    private static final int Sed	=3;
    /**
     * Period starts as TwoWeek and no code here changes it; it is passed through the loaders into
     * ShowStatsHistory.
     */
    private static final int TwoWeek	=1;
    private static final int ALL = 2;
    /**
     * Static, so the last tapped chart type is shared by every instance and read again by the back
     * and forward handlers.
     */
    private static int Type = Credit;
    private static int Period= TwoWeek;
    private static final int SHOW_ALL = 1;
    private static final int SHOW_BYWEEK =0;
    /* Menu Buttons*/
    private static final int MENU_STATS_CHART =1;
    private static final int MENU_STATS_TEXT = 2;
    /* Background Colors for Overlay buttons*/
    private static int valueOffBg = Color.rgb(192,192,192);
    private static  int weightBg = Color.rgb(88, 183, 221);
    private static int calBg = Color.rgb(140, 198, 63);
    private static int fatBg = Color.rgb(238, 161, 32);
    private static int paBg = calBg;  
    /**
     * onCreate writes the same-named static fields on MBC2, not these.
     */
    public static int downoverlay;
    public static int leftoverlay;
    public static int rightoverlay;
    private GraphicalView myChartView;
    /* Use to get activity values*/
    private MBC2App app;
    /* Use this to give local values*/
    private StatDB Stat;
    /**
     * One dataset and one renderer serve every chart; GraphDisplay builds a new chart view from
     * them each time it shows data.
     */
    private XYMultipleSeriesDataset myDataset = new XYMultipleSeriesDataset();
    /**
     * series1 holds the daily value, series2 the daily goal and series3 the sedentary baseline,
     * which only Sed loads fill.
     */
    TimeSeries series1 = new TimeSeries("Your Progression");
    TimeSeries series2 = new TimeSeries("Goal");
    TimeSeries series3 = new TimeSeries("");
    private XYMultipleSeriesRenderer myRenderer = new XYMultipleSeriesRenderer();
    /**
     * Filled by the loader threads with each row's value, goal and midnight timestamp, then
     * reduced to maxY, maxGoal, minX and maxX for the axis ranges.
     */
    ArrayList<Double> findmaxY = new ArrayList <Double>();
    ArrayList<Double> findmaxGoal = new ArrayList <Double>();
    ArrayList <Long> findmaxX = new ArrayList <Long>();
    ArrayList <Long> findmaxXHistory = new ArrayList <Long>();
    private XYSeriesRenderer mCurrentRenderer;
    private XYSeriesRenderer mCurrentRenderer1;
    private TextView start,end;
    private String start_date, end_date;
    private Date Day1;
    private long l,timemillis;
    private TextView money,empty;
    private Object max,maxD,min,minD;
    /**
     * Written by the loader thread just before it posts MSG_GOTTODAYDATA and read by
     * ShowStatsHistory on the UI thread; maxX and minX are epoch milliseconds.
     */
    private double maxX, maxY,minX,minXH,maxGoal;
    private float dsX, dsY;
    private Button  mFatBtn;
    private double foodGoal = 9;
    private int showtimes;
    private TextView mTitle;
    /**
     * renderer draws series1, renderer1 series2 and renderer2 series3, matching the order in which
     * the series and renderers are added.
     */
    XYSeriesRenderer renderer = new XYSeriesRenderer();
    XYSeriesRenderer renderer1 = new XYSeriesRenderer();
    XYSeriesRenderer renderer2 = new XYSeriesRenderer();
    XYSeriesRenderer renderer3 = new XYSeriesRenderer();
    Date date;
    private SQLiteDatabase mDb;
    /**
     * goal is written by the worker for each row and parsed as a double; for Activity it is the
     * string returned by getWkGoal2ndor1st.
     */
    private String goal,localmax,localmin,localmaxhistory,localminhistory;
    private int seriesLength;
    /**
     * value is the period on screen and MAXIMUM the current period, both set by calcweek; the
     * initializer gives 1 only to MINIMUM, so the other two start at 0.
     */
    private int value,MAXIMUM,MINIMUM=1;
    private ImageButton back;
    private ImageButton forward;
    private TextView todayind;
    SimpleDateFormat formatter;
    /**
     * Parses tbl_stat dates in the device time zone, so each chart point lands at local midnight
     * of its day.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Static and replaced on each load; the loader thread dismisses whichever dialog it holds when
     * it finishes.
     */
    static ProgressDialog mProgressDialog;
    private ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MBC2","Stats Tab onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statcoin2); 
        app = (MBC2App) this.getApplication(); 
        StatDB.GetPeriod();
        // Sets value and MAXIMUM to the current period before any dialog can be opened.
        calcweek();   
        // Each overlay offset scales last period's score by its two-week goal; for example a food
        // goal of 9 and 63 credits give 65 + 63 × 135 / 126 = 132 after the cast.
        MBC2.leftoverlay=(int) ( 65.0+ StatDB.GetPreviousFVTwoW()*(135.0/(StatDB.GetFoodGoal().intValue()*14)));
        // Activity offset is 185 plus the score times 165 over twice the weekly goal: 150 minutes
        // against a goal of 150 gives 185 + 150 × 165 / 300 = 267.
        MBC2.downoverlay=(int) (185.0+ StatDB.getWkPAPreviousach2(Session.getCurrent_period())*(165.0/(StatDB.getWkPAgoal()*2))) ;
        // Sedentary offset has no base and comes out negative: 700 minutes against a goal of 100
        // gives 700 × -155 / 1400 = -77.5, which the cast truncates to -77.
        MBC2.rightoverlay=(int) (  StatDB.GetPreviousSedTwoW().intValue()*( -155.0/(StatDB.getWkSEDgoal().intValue()*14)));  
        Log.d(TAG,"Act coin :  MBC2.downoverlay :  "+MBC2.downoverlay);
        Log.d(TAG,"Act coin :  MBC2.leftoverlay :  "+MBC2.leftoverlay);
        Log.d(TAG,"Act coin :  MBC2.rightoverlay :  "+MBC2.rightoverlay);
        formatter = new SimpleDateFormat ("yyyy-MM-dd");     
        View leftoverlay = findViewById(R.id.leftOverlay1);
        View rightoverlay = findViewById(R.id.imageDemo1);
        View downoverlay = findViewById(R.id.downoverlay1); 
        money =(TextView)findViewById(R.id.money);  
        // The overlay math above uses only static StatDB methods; this instance is needed for the
        // money text and the chart queries.
        Stat = new StatDB(getApplicationContext());
        mDb = Stat.getDb();
        // Each overlay stores its chart type in the static Type before opening the dialog, which
        // reads Type when it calls open.
        leftoverlay.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {
                Type=Credit;            
                StatsDialog();
            }
        });    
        downoverlay.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {
                Type=Activity;               
                StatsDialog();
            }
        });   
        rightoverlay.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {
                Type=Sed;                       
                StatsDialog();              
            }
        });  
        money.setText(Stat.GetMoney()); 
    } 
    @Override
    public void onResume(){ 
        // Re-reads the current period so that returning to this tab picks up a new period.
        calcweek();
        Log.i("MBC2","Stats Tab onResume");
        super.onResume();
    }
    /**
     * Both fields get the current period; if Session throws, the exception is dropped and the
     * previous values stay.
     */
    public void calcweek(){
        try{
            MAXIMUM= Session.getCurrent_period();
            value = Session.getCurrent_period();
        }catch (Exception e){         
        }
    } 
    /**
     * Styles the shared renderer for chart type Trigger and the ranges left by the loader, then
     * shows the chart. The series parameters shadow the fields but are the same objects, since
     * both handlers pass the fields. Runs on the UI thread once a loader's handler gets
     * MSG_GOTTODAYDATA.
     */
    public void ShowStatsHistory(TimeSeries series2, TimeSeries series1,TimeSeries series3,int Trigger,int Period, LinearLayout layout) {
        if(series2 != null  || series1 !=null){
            Log.d(TAG,"Getting Graph Data");
        }  
        // Series and renderers are added on the first load only; later loads refill the same series.
        if (myRenderer.getSeriesRendererCount() == 0) {
        myDataset.addSeries(series1);
        myDataset.addSeries(series2);
        myDataset.addSeries(series3);
        myRenderer.addSeriesRenderer(renderer);       
        myRenderer.addSeriesRenderer(renderer1);
        myRenderer.addSeriesRenderer(renderer2);  
        }
        mCurrentRenderer = renderer;
        mCurrentRenderer1=renderer1;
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
        // Reset on every call so the Sed color set below does not stay on the goal line of a later
        // chart; legend height and margins are reset above for the same reason.
        renderer1.setColor(Color.GREEN);        
        renderer2.setColor(Color.RED);  
        myRenderer.setMargins(new int[] { 10, 45, 75, 20 });  
        // Sed charts name the third series and get a taller legend for the extra entry.
        if(Trigger== Sed){
            series3.setTitle("Sedentary Baseline");  
            renderer1.setColor(0xffcf42a2);
            myRenderer.setLegendHeight(65);          
        }  
        // Credit uses a narrower left margin than the 45 set above.
        if(Trigger==Credit){
            myRenderer.setMargins(new int[] { 10, 30, 75, 20 });
        }   
        myRenderer.setInScroll(true);
        myRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setPointStyle(PointStyle.CIRCLE);   
        renderer2.setPointStyle(PointStyle.CIRCLE);
        Log.d(TAG," Legend Height : "+Integer.toString( myRenderer.getLegendHeight()));
        myRenderer.setYAxisMin(0);
        // X values are epoch milliseconds, so the padding is time: 2.2E07 ms is about 6.1 hours
        // before the first day and 1.2E07 ms about 3.3 hours after the last.
        myRenderer.setXAxisMin(minX-2.2E07);
        myRenderer.setXAxisMax(maxX+1.2E07);        
        myRenderer.setZoomLimits(new double[]{-20, 20,-20,20});  
        // start_date and end_date are empty for the current period and hold getdates results for
        // earlier ones.
        start.setText(start_date);
        end.setText(end_date);  
        Log.d(TAG,"Trigger : "+Integer.toString(Trigger));    
        // Each case sets the Y axis top to the larger of the highest value and the highest goal,
        // plus padding; Credit with maxY 12 and maxGoal 9 gives 15, and equal maxima take the goal
        // branch.
        switch(Trigger) {      
        case Credit:
            if(maxY>maxGoal){           
                myRenderer.setPanLimits(new double[]{minX-2E06, maxX + 5.2E07,  0, maxY+3});
                myRenderer.setYAxisMax(maxY+3);
            }else{
                myRenderer.setPanLimits(new double[]{minX-2E06, maxX + 5.2E06,  0, maxGoal+3});
                myRenderer.setYAxisMax(maxGoal+3);
            } 
            myRenderer.setChartTitle("Fruit & Veggie Credits Chart ");
            renderer.setColor(Color.YELLOW);
            myRenderer.setYTitle("Credits");
            Log.d(TAG,"Activity");
            break;  
        case Activity:
            if(maxY>maxGoal){
                myRenderer.setPanLimits(new double[]{minX-2E06, maxX + 1.2E06,  0, maxY+10});
                myRenderer.setYAxisMax(maxY+10);
            }else{
                myRenderer.setPanLimits(new double[]{minX-2E06, maxX + 1.2E06,  0, maxGoal+10});
                myRenderer.setYAxisMax(maxGoal+10);
            }            
            renderer.setColor(Color.YELLOW);
            myRenderer.setChartTitle("Activity Chart");
            myRenderer.setYTitle("Minutes");
            Log.d(TAG,"Activity");
            break;
        case Sed:         
            // For current Sed loads maxGoal is the highest baseline, because ShowCurrent puts
            // stressbaseline into findmaxGoal, while history loads use sedgoal.
            if(maxY>maxGoal){
                myRenderer.setPanLimits(new double[]{minX-2E06, maxX + 1.2E06,  0, maxY+50 });
                myRenderer.setYAxisMax(maxY+50 );
            }else{
                myRenderer.setPanLimits(new double[]{minX-2E06, maxX + 1.2E06,  0, maxGoal+50 });
                myRenderer.setYAxisMax(maxGoal+50 );
            }                   
            renderer.setColor(Color.YELLOW);
            myRenderer.setChartTitle("Sedentary Chart");
            myRenderer.setYTitle("Minutes");
            Log.d(TAG,"Sed");
            break; 
        }
        // Builds a new chart view from the updated dataset and renderer.
        GraphDisplay(true,layout);
    }
    /**
     * Builds the chart dialog for Type, opens it on the current period and wires back and forward
     * to step through earlier periods.
     */
    private void StatsDialog(){
        Dialog dialog = new Dialog(TabStats.this);   
        // clean runs before calcweek so leftovers from an earlier dialog are dropped and value
        // returns to the current period, so every dialog starts there.
        clean();
        calcweek();
        dialog.setContentView(R.layout.stats_tab_chart);
        mTitle = (TextView) dialog.findViewById(R.id.StatsTabTitleView);
        back =(ImageButton)dialog.findViewById(R.id.back);
        forward =(ImageButton)dialog.findViewById(R.id.forward);
        start = (TextView)dialog.findViewById(R.id.start_date); 
        end = (TextView)dialog.findViewById(R.id.end_date); 
        todayind = (TextView)dialog.findViewById(R.id.today_indicator);
        empty = (TextView)dialog.findViewById(R.id.empty);
        todayind.setText("Current 2 Week Period");
        // The current period is the newest, so there is nothing to move forward to yet.
        forward.setVisibility(View.INVISIBLE);
        start.setText("");
        end.setText("");
        end_date="";
        start_date="";    
        final LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.SLG01);
        dialog.setTitle("Your progression"); 
        dialog.setCancelable(true);         
        // Starts the first load; the chart appears later, when the loader's handler runs.
        open(Type,layout);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG,"back key : "+Integer.toString(value));
                // Stops at period 0: with a current period of 3 the clicks load 2, 1 and 0, and
                // the next click only hides back.
                if(value>0){
                    try{
                        clean();
                        todayind.setText(" ");
                        forward.setVisibility(View.VISIBLE);
                        value=value-1;
                        // StatDB is moved to the viewed period before getdates and the load;
                        // cancelling the dialog moves it back to the current one.
                        StatDB.getWkPAPreviousach(value);
                        // getdates gives the end date at index 0 and the start date at index 1.
                        end_date=Stat.getdates(value)[0];
                        start_date=Stat.getdates(value)[1];
                        start.setText(start_date);
                        end.setText(end_date);     
                        // Exceptions from StatDB or the load are dropped without a message, and
                        // value keeps its new number.
                        OpenHistory(Type, Integer.toString(value), layout, start, end);
                    }catch(Exception E){

                    }
                }else{

                    back.setVisibility(View.INVISIBLE);
                }
            }
        });        
        dialog.setCancelable(true);
        // Runs on the back key and on the close button, since the dialog is cancelable and the
        // button cancels it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface d) {      
                StatDB.getWkPAPreviousach(Session.getCurrent_period());
            }  
        });

        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {  
                Log.d(TAG,"forward key : "+Integer.toString(value));
                // Below the current period, forward loads the next period as history; with MAXIMUM
                // 3, value 2 goes to 3 through OpenHistory, and the click after that takes the
                // else branch.
                if(value<MAXIMUM){
                    try{
                        back.setVisibility(View.VISIBLE);  
                        clean();
                        todayind.setText(" ");
                        value=value+1;
                        StatDB.getWkPAPreviousach(value);
                        end_date=Stat.getdates(value)[0];
                        start_date=Stat.getdates(value)[1];
                        start.setText(start_date);
                        end.setText(end_date);                  
                        OpenHistory(Type, Integer.toString(value), layout, start, end);
                        todayind.setText("");
                    }catch(Exception E){

                    }
                }else{
                    // At the current period the view goes back to the open query, which stops at
                    // today's date, and the date labels are blanked.
                    todayind.setText("Current 2 Week Period");
                    forward.setVisibility(View.INVISIBLE);
                    clean();
                    start_date="";
                    end_date="";
                    open(Type,layout);
                }
            }
        });
        Button dialogbutton = (Button) dialog.findViewById(R.id.button1);
        dialogbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vw) {
                // Cancel, not dismiss, so the cancel listener puts StatDB back on the current period.
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * The series and max lists are fields reused for every period, so this must run before each
     * new load, or points from the previous period stay in the chart. maxGoal goes back to 0 so an
     * old goal cannot raise the Y axis.
     */
    private void clean(){     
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
     * With show true it replaces the layout's children with a new time chart labelled MM/dd; with
     * false it hides the layout and shows EMPTY instead.
     */
    private void GraphDisplay(boolean show,LinearLayout layout){
        Log.d(TAG,"graph display");
        if(show){
            layout.setVisibility(View.VISIBLE);
            myChartView = ChartFactory.getTimeChartView(TabStats.this, myDataset, myRenderer, "MM/dd");
            // Removing the old chart first keeps views from earlier loads from stacking in the
            // layout.
            layout.removeAllViews();
            layout.addView(myChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            empty.setText("");
        }else{
            empty.setText(EMPTY);   
            layout.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Queries the current period's rows up to today and starts a ShowCurrent thread on them; the
     * query is issued here on the UI thread and the worker reads the rows.
     */
    private void open(int Type,LinearLayout layout){
        switch(Type) {   
        case Credit:
            String[]creditproj ={"date","fvgoal as goal","fvpoints as credit"};  
            // Dates are yyyy-MM-dd strings, so comparing them as text with today's local date
            // keeps chronological order and leaves out future days.
            String selectioncredit = "period = ? and date <= (Select date(datetime('NOW','localtime')))";
            // The period comes from StatDB.GetPeriod rather than value, since open only serves the
            // current view.
            String[] args2Credit = {  Integer.toString(StatDB.GetPeriod().intValue())};
            Cursor mCursorCredit = Stat.getDb().query("tbl_stat", creditproj, selectioncredit, args2Credit,  null,  null, null);
            //Setup graph for current week
            mProgressDialog = ProgressDialog.show(TabStats.this, "", "Please wait...");
            Thread dfThread = new Thread(new ShowCurrent(Period,mCursorCredit,Credit,layout));
            dfThread.start(); 
            break; 
        case Activity:

            // IFNULL turns days with no activity points into 0, which sends them down the
            // manual-only branch in ShowCurrent.
            String[]activityproj ={"date","pagoal as goal", "IFNULL(papoints,0) as credit"};
            String selectionActivity = "period = ? and date <= (Select date(datetime('NOW','localtime')))";
            String[] args2Activity = {  Integer.toString(StatDB.GetPeriod().intValue())};
            Cursor mCursorActivity = Stat.getDb().query("tbl_stat", activityproj, selectionActivity, args2Activity,  null,  null, null);  
            // Setup our stats background thread for activity
            mProgressDialog = ProgressDialog.show(TabStats.this, "", "Please wait...");
            Thread dfThread1 = new Thread(new ShowCurrent(Period,mCursorActivity,Activity,layout));
            dfThread1.start();
            break;
        case Sed:
            // Sed also selects stressbaseline for the third series.
            String[]sedproj ={"date","sedgoal as goal","sedpoints as credit","stressbaseline"};
            String selectionSed = "period = ? and date <= (Select date(datetime('NOW','localtime')))  ";
            String[] args2Sed = {  Integer.toString(StatDB.GetPeriod().intValue())};
            Cursor mCursorSed = Stat.getDb().query("tbl_stat", sedproj , selectionSed, args2Sed,  null,  null, null);   
            // Setup our stats background thread for Sedematary baseline
            mProgressDialog = ProgressDialog.show(TabStats.this, "", "Please wait...");
            Thread dfThread2 = new Thread(new ShowCurrent(Period,mCursorSed,Sed,layout));
            dfThread2.start();
            break;
        }
    }
    /**
     * Works like open but for the period number passed in value as a string, with all of that
     * period's rows and no limit to today; the worker is ShowControlsHistory.
     */
    public void OpenHistory(int Type, String value,LinearLayout layout,TextView start, TextView end){
        switch(Type) {    
        case Credit:
            String[]creditproj ={"date","fvgoal as goal","fvpoints as credit"};
            String selectioncredit = "period = ?" ;
            String[] args2Credit = {value};
            Cursor mCursorCredit = Stat.getDb().query("tbl_stat", creditproj, selectioncredit, args2Credit,  null,  null, null); 
            mProgressDialog = ProgressDialog.show(TabStats.this, "", "Please wait...");
            Thread dfThread = new Thread(new ShowControlsHistory(Period,mCursorCredit,Credit,layout,start,end));
            dfThread.start();
            break; 
        case Activity:
            String[]activityproj ={"date","pagoal as goal","papoints as credit"};
            String selectionActivity = "period = ?";
            String[] args2Activity = {value};
            Cursor mCursorActivity = Stat.getDb().query("tbl_stat", activityproj, selectionActivity, args2Activity,  null,  null, null); 
            mProgressDialog = ProgressDialog.show(TabStats.this, "", "Please wait...");
            Thread dfThread1 = new Thread(new ShowControlsHistory(Period,mCursorActivity,Activity,layout,start,end));
            dfThread1.start();
            break;
        case Sed:
            String[]sedproj ={"date","sedgoal as goal","sedpoints as credit","stressbaseline"};
            String selectionSed = "period = ?" ;
            String[] args2Sed = {value};
            Cursor mCursorSed = Stat.getDb().query("tbl_stat", sedproj , selectionSed, args2Sed,  null,  null, null);  
            mProgressDialog = ProgressDialog.show(TabStats.this, "", "Please wait...");
            Thread dfThread2 = new Thread(new ShowControlsHistory(Period,mCursorSed,Sed,layout,start,end));
            dfThread2.start();
            break;
        }
    }
    /**
     * Loader for a past period: reads every row into the shared series and max lists off the UI
     * thread, then reports through its handler.
     */
    public class ShowControlsHistory implements Runnable{
        private int Period,trigger;
        private LinearLayout layout;
        private TextView start,end; 
        private Cursor mCursor;  
        public ShowControlsHistory(int Period, Cursor mCursor, int trigger, LinearLayout layout,TextView start, TextView end) {
            this.Period = Period;
            this.mCursor=mCursor;
            this.trigger = trigger;
            this.layout = layout;
            this.start=start;
            this.end=end;
        }
        @Override
        public void run() {
            // Cleared again here because the lists are shared fields, even though clean ran before
            // this load.
            findmaxY.clear();
            findmaxX.clear();
            findmaxGoal.clear();
            Log.d(TAG,"ShowHistory"); 
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    Boolean firstItem = true;
                    while (mCursor.isAfterLast() == false) {
                        // The first pass only clears the flag without advancing, so every row is still read
                        if(firstItem){
                            firstItem=false;
                        }else{ 
                            // Each row is parsed inside one try, so a bad date or goal drops only
                            // the later steps for that row.
                            Double credit1 = 0.0;
                            Double stressbase = 0.0;
                            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd"); 
                            try {      
                                String date1 = mCursor.getString(0);
                                if(trigger == Activity){
                                    if(mCursor.getDouble(mCursor.getColumnIndex("credit"))==0){
                                        //No data found default to the time. 
                                        credit1 =StatDB.getWkManual2ndor1st(date1,true);
                                    }else{
                                        //Read in data that has been found
                                        credit1 =mCursor.getDouble(mCursor.getColumnIndex("credit"))+StatDB.getWkManual2ndor1st(date1,false);
                                    }
                                    Log.d(TAG,"Activity : "+credit1);
                                }
                                else{
                                    credit1 = mCursor.getDouble(mCursor.getColumnIndex("credit"));
                                }
                                if(trigger == Activity){
                                    // Activity goals come from StatDB, given the row's date and
                                    // stored goal; the other types use the stored goal text.
                                    goal = StatDB.getWkGoal2ndor1st(date1,mCursor.getInt(mCursor.getColumnIndex("goal")));
                                }
                                else{
                                    goal =mCursor.getString(mCursor.getColumnIndex("goal"));
                                }
                                //Read in stress baseline 
                                if(trigger == Sed){
                                    stressbase=mCursor.getDouble(mCursor.getColumnIndex("stressbaseline")); 
                                }                               
                                Log.d(TAG,"ShowControlsHistory : "+date1+" Credit : "+credit1 +" goal:  "+ goal);  
                                // Day1 and l are the row's local midnight; the Calendar step
                                // returns that same instant.
                                Day1= sdf.parse(date1);
                                Calendar c = Calendar.getInstance();
                                c.setTime(Day1);
                                l = c.getTimeInMillis();
                                Log.d(TAG,credit1 + "  Date: " + date1);
                                // Value and time are added before the goal is parsed, so a goal
                                // that is not a number leaves those two entries but no goal and no
                                // chart point for the row.
                                findmaxY.add(credit1);
                                findmaxX.add(l);
                                findmaxGoal.add(Double.parseDouble(goal));                                                
                                Date date = formatter.parse(date1);  
                                series1.add(date, credit1);                            
                                series2.add(date, Double.parseDouble(goal));                                
                                if(trigger == Sed){
                                    series3.add(date, stressbase);    
                                }  
                            }catch (Exception e) {
                                // A failed row dismisses the wait dialog early, and the loop goes
                                // on with the next row.
                                mProgressDialog.dismiss();
                            }
                            mCursor.moveToNext();
                        }
                    }
                    Message msg = new Message();
                    // Max and min over the lists give the axis ranges; rows for the 1st to the
                    // 14th give minX at the 1st's midnight and maxX at the 14th's.
                    if (findmaxY.isEmpty() && findmaxX.isEmpty()) { 
                        msg.what = MSG_GOTNOTODAYDATA;
                    }else{
                        max = Collections.max(findmaxY);
                        Object maxx = Collections.max(findmaxX);
                        Object minx = Collections.min(findmaxX);
                        maxY = Double.valueOf(max.toString()).doubleValue();
                        maxX = Double.valueOf(maxx.toString()).doubleValue();
                        minX = Double.valueOf(minx.toString()).doubleValue();
                        minXH = Double.valueOf(minx.toString()).doubleValue();
                        Object maxgoal = Collections.max(findmaxGoal);
                        maxGoal = Double.valueOf(maxgoal.toString()).doubleValue();
                        Log.d(TAG, "MAXX : "  + maxx.toString());      
                        mCursor.close(); 
                        msg.what = MSG_GOTTODAYDATA;
                    }
                    mCursor.close(); 
                    mProgressDialog.dismiss();
                    // This handler was created together with the runnable on the UI thread, so the
                    // chart work it triggers runs there.
                    afterPostHandler.sendMessage(msg);
                } else {
                    // A period without rows closes the wait dialog and reports no data.
                    mCursor.close();
                    mProgressDialog.dismiss();
                    afterPostHandler.sendEmptyMessage(MSG_GOTNOTODAYDATA);
                }
            }
        } 
        /**
         * Created when OpenHistory builds the runnable on the UI thread, so it is bound to that
         * thread's looper and may touch views.
         */
        private  Handler afterPostHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_GOTTODAYDATA:
                    ShowStatsHistory(series2,series1, series3,trigger,Period, layout); 
                    break;
                case MSG_GOTNOTODAYDATA: 
                    GraphDisplay(false,layout);
                    break;
                }
            }
        };
    }
    /**
     * Loader for the current period, with the same flow as ShowControlsHistory; it has no
     * firstItem pass, guards only date parsing, and for Sed it feeds the baseline rather than the
     * goal into findmaxGoal.
     */
    public class ShowCurrent implements Runnable {
        private int Period,trigger;
        private Cursor mCursor;
        private LinearLayout layout; 
        public ShowCurrent(int Period,Cursor mCursor,int trigger,LinearLayout layout) {
            this.Period = Period; 
            this.mCursor=mCursor;
            this.trigger = trigger;
            this.layout=layout;    
        }
        @Override
        public void run() {  
            // An empty cursor skips the loop and reports no data.
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    while (mCursor.isAfterLast() == false) {
                        Double credit1 = 0.0;
                        Double stressbase = 0.0;
                        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd"); 
                        // The date is read by column name, where ShowControlsHistory reads column
                        // 0.
                        String date1 = mCursor.getString(mCursor.getColumnIndex("date"));
                        if(trigger==Activity){
                            if(mCursor.getDouble(mCursor.getColumnIndex("credit"))==0){
                                //No data found default to the time. 
                                credit1 =StatDB.getWkManual2ndor1st(date1,true);
                            }else{
                                //Read in data that has been found
                                credit1 =mCursor.getDouble(mCursor.getColumnIndex("credit"))+StatDB.getWkManual2ndor1st(date1,false);
                            }
                            Log.d(TAG, "Activity : "+  credit1);
                        }
                        else{
                            // These reads sit outside the try, so only a ParseException from the
                            // date is caught below.
                            credit1 =mCursor.getDouble(mCursor.getColumnIndex("credit"));
                        }
                        if(trigger==Activity){
                            goal = StatDB.getWkGoal2ndor1st(date1,mCursor.getInt(mCursor.getColumnIndex("goal"))); 
                        }
                        else{
                            goal=mCursor.getString(mCursor.getColumnIndex("goal"));
                        }
                        //Read in stress baseline 
                        if(trigger == Sed){
                            stressbase=mCursor.getDouble(mCursor.getColumnIndex("stressbaseline")); 
                        } 
                        try {
                            Day1= sdf.parse(date1);
                            Calendar c = Calendar.getInstance();
                            c.setTime(Day1);
                            l = c.getTimeInMillis();
                            findmaxY.add(credit1);
                            // For Sed, maxGoal becomes the highest baseline, so the Y axis fits
                            // series3 rather than the goal line.
                            if(trigger==Sed){
                                findmaxGoal.add(stressbase);  
                            }else{
                                findmaxGoal.add(Double.parseDouble(goal));
                            } 
                            findmaxX.add(l);  
                            Date date = formatter.parse(date1);  
                            series1.add(date, credit1);                                     
                            series2.add(date,Double.parseDouble(goal));                          
                            if(trigger==Sed){
                                series3.add(date, stressbase);    
                            }
                        } catch (ParseException e) {
                            mProgressDialog.dismiss();
                            e.printStackTrace();
                        }
                        mCursor.moveToNext();
                    }
                }
                Message msg = new Message();
                // ShowCurrent does not clear the lists itself, so this empty test relies on clean
                // having run before open.
                if (findmaxY.isEmpty() && findmaxX.isEmpty()) { 
                    msg.what = MSG_GOTNOTODAYDATA;
                }else{
                    max = Collections.max(findmaxY);
                    Object maxx = Collections.max(findmaxX);
                    Object minx = Collections.min(findmaxX);
                    maxY = Double.valueOf(max.toString()).doubleValue();
                    maxX = Double.valueOf(maxx.toString()).doubleValue();
                    minX = Double.valueOf(minx.toString()).doubleValue();             
                    Object maxgoal = Collections.max(findmaxGoal);
                    maxGoal = Double.valueOf(maxgoal.toString()).doubleValue();
                    msg.what = MSG_GOTTODAYDATA;
                }      
                mCursor.close();
                mProgressDialog.dismiss();
                afterPostHandler.sendMessage(msg);
            }
        }
        /**
         * Bound to the UI thread's looper because open builds this runnable there, so GraphDisplay
         * and ShowStatsHistory may change views.
         */
        private  Handler afterPostHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_GOTTODAYDATA:
                    ShowStatsHistory(series2,series1, series3,trigger,Period, layout); 
                    break;
                case MSG_GOTNOTODAYDATA: 
                    GraphDisplay(false,layout);
                    break;
                }
            }
        };
    }
    /*LifeCycles*/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true when Home finished the activity; otherwise it returns the result of super.
        boolean result = true;
        switch(keyCode) {
        // Home finishes the activity. Every other key, Back among them, goes to super.
        case KeyEvent.KEYCODE_HOME:
            finish();
            break;
        default:
            result = super.onKeyDown(keyCode, event); 
        }
        return result;
    }
    @Override
    protected void onDestroy() {
        // Drops the drawable callbacks of the three overlays and their children so the drawables
        // stop holding these views, then asks for a collection.
        super.onDestroy();
        unbindDrawables(findViewById(R.id.leftOverlay1));
        unbindDrawables(findViewById(R.id.downoverlay1));
        unbindDrawables(findViewById(R.id.imageDemo1)); 
        System.gc();
    }

    /**
     * Recurses into view groups before removing their children; view must not be null, since
     * getBackground is called on it first.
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

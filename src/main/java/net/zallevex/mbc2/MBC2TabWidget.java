/*
 * Hosts the app's main tabbed screen. On creation it locks portrait mode and opens the statistics
 * store. It then opens the food database through fvdb, runs PeriodCalc for condition 2, and builds
 * a tab set chosen by the stored condition and the current period. Each tab is a separate activity
 * launched through an Intent. The lifecycle methods start the Services service when the screen
 * pauses or is destroyed and stop it when the screen restarts or resumes, so from this screen's
 * side it runs while the screen is in the background. Tapping the first tab while it is already
 * selected relaunches this activity to reload it.
 */
package net.zallevex.mbc2;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import net.zallevex.mbc2.food.Services;
import net.zallevex.mbc2.food.fvdb;
import net.sqlcipher.database.SQLiteDatabase;

import shimmer.Session;

public class MBC2TabWidget extends TabActivity {
	private boolean history;
	/**
	 * Statistics store created in onCreate; setupTabs reads its condition to choose which set of
	 * tabs to build.
	 */
	private StatDB Stat;
	private boolean started = false;
	private MBC2App app;
	/**
	 * Food database helper opened in opendb; onDestroy closes the database through fvdb's static
	 * close rather than through this instance.
	 */
	private fvdb mDbHelper;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The cast throws ClassCastException unless the application's Application class is
		// MBC2App.
		app = (MBC2App) MBC2TabWidget.this.getApplication();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Limits Rotation
		// Stat must exist before the condition check below and before setupTabs, which both read
		// it.
		Stat = new StatDB(getApplicationContext());
		setContentView(R.layout.toptabs);
		// The food database is opened before any tab activity is created.
		opendb();
		// Only condition 2 computes the period and daily goal figures. PeriodCalc does all its
		// work in its constructor and stores the results in static fields, so the object itself is
		// not kept.
		if (Stat.getCondition()==2){
			new PeriodCalc(MBC2TabWidget.this);
		}
		setupTabs();
		Log.d("MBC2TabWidget", "onCreate");
		
		// Setting this listener replaces the default tab-switching click on the first tab. A
		// condition that adds no tabs has no first tab, so it gets none.
		if (getTabWidget().getTabCount() > 0) getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				
				
				TabHost myTh = getTabHost();
				if(myTh.getCurrentTab() == 0){
					// Tapping the already selected first tab reloads the activity
					MBC2App.meUpdateNeeded = true;
					Intent myIntent = new Intent(MBC2TabWidget.this, MBC2TabWidget.class);
					// CLEAR_TOP finishes any activities above an existing instance of this screen
					// in the task instead of stacking a new copy on top of them.
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					startActivity(myIntent);
				}
				else {
					// The custom listener replaced the default tab click handling, so switching to
					// the first tab from another tab has to be done here.
					myTh.setCurrentTab(0);
				}

			}
		});
	}	
	
	/**
	 * Builds the Intent callers use to bring up this screen, with CLEAR_TOP so activities stacked
	 * above an existing instance are cleared.
	 */
	public static Intent createIntent(Context context) {
		  Intent i = new Intent(context, MBC2TabWidget.class);
		  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		  return i;
		}
	
	 /**
	  * Adds the tabs for the stored condition. Condition 1 gets two or four tabs depending on the
	  * session period, conditions 2 and 3 get three tabs whose activities depend on the period,
	  * and any other condition gets no tabs, which is why onCreate checks the tab count first. Tab
	  * order matters because index 0 is the tab that gets the reload listener.
	  */
	 protected void  setupTabs() {
	     
	    	Resources res = getResources(); // Resource object to get Drawables
	    	TabHost tabHost = getTabHost();

	        StatDB.GetPeriod();
	        Log.d("TABWIDGET", "Stat.GetPeriod() : " + StatDB.GetPeriod());
					
	            switch (Stat.getCondition()){
			        case (1):
			        	
			      		// Condition 1 first stores the value kept under the key stressgoal in the
			      		// static MBC2.StressGoal field, whatever the period.
			      		MBC2.StressGoal = StatDB.getWkControlgoal("stressgoal");

				        // Periods 6, 8, 10 and 12 get four tabs: Today, Food, Activity and Stats.
				        // For example period 8 matches here, while period 9 falls through to the
				        // next test.
				        if (Session.getCurrent_period()==6 || Session.getCurrent_period()==8 || Session.getCurrent_period()==10 || Session.getCurrent_period()==12) {
				
				           
				        	
						 	Intent Me = new Intent().setClass(this, MeTabControl.class);
						 	TabSpec tab1 = tabHost.newTabSpec("me").setIndicator("Today", res.getDrawable(R.drawable.e2_me_tabs))
								     .setContent(Me);
							tabHost.addTab(tab1);
							
				         	Intent Add1 = new Intent().setClass(this, TabAdd2.class);
							TabSpec tab2 = tabHost.newTabSpec("food").setIndicator("Food", res.getDrawable(R.drawable.e2_add_tabs))
								     .setContent(Add1);
							tabHost.addTab(tab2);
							
					 	    Intent Ac= new Intent().setClass(this, TabActControl.class);
						 	TabSpec tab3 = tabHost.newTabSpec("Activity").setIndicator("Activity", res.getDrawable(R.drawable.heart))
								     .setContent(Ac);
							tabHost.addTab(tab3);
							
						 	Intent Stats = new Intent().setClass(this, StatsAsMtControl.class);
						 	TabSpec tab4 = tabHost.newTabSpec("Stats").setIndicator("Stats", res.getDrawable(R.drawable.e2_stats_tabs))
								     .setContent(Stats);
							tabHost.addTab(tab4);

				        	                 
				        }
						else {
				        	// Periods 7, 9 and 11 get only Today and Stats, using
				        	// StatsAsMtControl. Every other period, below 6 or above 12, uses
				        	// TabStatsControl instead.
				        	if (Session.getCurrent_period()==7 || Session.getCurrent_period()==9||Session.getCurrent_period()==11) {
							 	Intent Me = new Intent().setClass(this, MeTabControl.class);
							 	TabSpec tab1 = tabHost.newTabSpec("me").setIndicator("Today", res.getDrawable(R.drawable.e2_me_tabs))
									     .setContent(Me);
								tabHost.addTab(tab1);
								
							 	Intent Stats = new Intent().setClass(this, StatsAsMtControl.class);
							 	TabSpec tab2 = tabHost.newTabSpec("stats").setIndicator("Stats", res.getDrawable(R.drawable.e2_stats_tabs))
									     .setContent(Stats);
								tabHost.addTab(tab2);
				        	}
				        	else{
				        	
							 	Intent Me = new Intent().setClass(this, MeTabControl.class);
							 	TabSpec tab1 = tabHost.newTabSpec("me").setIndicator("Today", res.getDrawable(R.drawable.e2_me_tabs))
									     .setContent(Me);
								tabHost.addTab(tab1);
								
							 	Intent Stats = new Intent().setClass(this, TabStatsControl.class);
							 	TabSpec tab2 = tabHost.newTabSpec("stats").setIndicator("Stats", res.getDrawable(R.drawable.e2_stats_tabs))
									     .setContent(Stats);
								tabHost.addTab(tab2);
				        	}
				        }
				        
			            break;
					case (2):
						
						// Periods below 6 use TabStats for the third tab and period 6 and above
						// use StatsAsMt; the Today and Food tabs are the same in both branches.
						if (Session.getCurrent_period()<6){
				        	
						 	Intent tab1Intent = new Intent().setClass(this, TabMe.class);
						 	TabSpec tab1 = tabHost.newTabSpec("me").setIndicator("Today", res.getDrawable(R.drawable.e2_me_tabs))
								     .setContent(tab1Intent);
							tabHost.addTab(tab1);
							
				      	    Intent tab2Intent = new Intent().setClass(this, TabAdd.class);
							TabSpec tab2 = tabHost.newTabSpec("food").setIndicator("Food", res.getDrawable(R.drawable.e2_add_tabs))
								     .setContent(tab2Intent);
							tabHost.addTab(tab2);
							
						 	Intent tab3Intent = new Intent().setClass(this, TabStats.class);
						 	TabSpec tab3 = tabHost.newTabSpec("stats").setIndicator("Stats", res.getDrawable(R.drawable.e2_stats_tabs))
								     .setContent(tab3Intent);
							tabHost.addTab(tab3);

			        	 
			        	 }else{
			        		 
							 	Intent tab1Intent = new Intent().setClass(this, TabMe.class);
							 	TabSpec tab1 = tabHost.newTabSpec("me").setIndicator("Today", res.getDrawable(R.drawable.e2_me_tabs))
									     .setContent(tab1Intent);
								tabHost.addTab(tab1);
								
					      	    Intent tab2Intent = new Intent().setClass(this, TabAdd.class);
								TabSpec tab2 = tabHost.newTabSpec("food").setIndicator("Food", res.getDrawable(R.drawable.e2_add_tabs))
									     .setContent(tab2Intent);
								tabHost.addTab(tab2);
								
							 	Intent tab3Intent = new Intent().setClass(this, StatsAsMt.class);
							 	TabSpec tab3 = tabHost.newTabSpec("stats").setIndicator("Stats", res.getDrawable(R.drawable.e2_stats_tabs))
									     .setContent(tab3Intent);
								tabHost.addTab(tab3);
						 }

						break;						
					case (3):
						
					    // A Session period from 3 to 5 gets the TabMe, TabAdd and TabStats set.
					    if(Session.getCurrent_period()>=3&& Session.getCurrent_period()<6){
			        		 
							 	Intent tab1Intent = new Intent().setClass(this, TabMe.class);
							 	TabSpec tab1 = tabHost.newTabSpec("me").setIndicator("Today", res.getDrawable(R.drawable.e2_me_tabs))
									     .setContent(tab1Intent);
								tabHost.addTab(tab1);
								
					      	    Intent tab2Intent = new Intent().setClass(this, TabAdd.class);
								TabSpec tab2 = tabHost.newTabSpec("food").setIndicator("Food", res.getDrawable(R.drawable.e2_add_tabs))
									     .setContent(tab2Intent);
								tabHost.addTab(tab2);
							 	Intent tab3Intent = new Intent().setClass(this, TabStats.class);
							 	TabSpec tab3 = tabHost.newTabSpec("stats").setIndicator("Stats", res.getDrawable(R.drawable.e2_stats_tabs))
									     .setContent(tab3Intent);
								tabHost.addTab(tab3);

						 }
						else if(StatDB.GetPeriod()>=6){
			        		 
							 	// This branch is reached when StatDB.GetPeriod() is 6 or more.
							 	// That test reads StatDB rather than Session, so the two period
							 	// sources together decide which branch condition 3 takes.
							 	Intent tab1Intent = new Intent().setClass(this, TabMe.class);
							 	TabSpec tab1 = tabHost.newTabSpec("me").setIndicator("Today", res.getDrawable(R.drawable.e2_me_tabs))
									     .setContent(tab1Intent);
								tabHost.addTab(tab1);
								
					      	    Intent tab2Intent = new Intent().setClass(this, TabAdd.class);
								TabSpec tab2 = tabHost.newTabSpec("food").setIndicator("Food", res.getDrawable(R.drawable.e2_add_tabs))
									     .setContent(tab2Intent);
								tabHost.addTab(tab2);
								
							 	Intent tab3Intent = new Intent().setClass(this, StatsAsMt.class);
							 	TabSpec tab3 = tabHost.newTabSpec("stats").setIndicator("Stats", res.getDrawable(R.drawable.e2_stats_tabs))
									     .setContent(tab3Intent);
								tabHost.addTab(tab3);
						 }
						else{
			        		 
							 	// The remaining cases, such as a Session period below 3 while
							 	// StatDB.GetPeriod() is below 6, use the TabMe2 and TabStats2
							 	// variants with the same Food tab.
							 	Intent tab1Intent = new Intent().setClass(this, TabMe2.class);
							 	TabSpec tab1 = tabHost.newTabSpec("me").setIndicator("Today", res.getDrawable(R.drawable.e2_me_tabs))
									     .setContent(tab1Intent);
								tabHost.addTab(tab1);
								
					      	    Intent tab2Intent = new Intent().setClass(this, TabAdd.class);
								TabSpec tab2 = tabHost.newTabSpec("food").setIndicator("Food", res.getDrawable(R.drawable.e2_add_tabs))
									     .setContent(tab2Intent);
								tabHost.addTab(tab2);
								
							 	Intent tab3Intent = new Intent().setClass(this, TabStats2.class);
							 	TabSpec tab3 = tabHost.newTabSpec("stats").setIndicator("Stats", res.getDrawable(R.drawable.e2_stats_tabs))
									     .setContent(tab3Intent);
								tabHost.addTab(tab3);

						}
						break;
											
					// Any other condition value adds no tabs.
					default:
						break;
			       
		      }
	     
	 }
	 /**
	  * Loads SQLCipher's native libraries before the helper is created, since the database cannot
	  * be opened without them, then opens the food database with the key string.
	  */
	 public void opendb() {
		  String password = "DB_PASSWORD_PLACEHOLDER";
			SQLiteDatabase.loadLibs(this);
			mDbHelper = new fvdb (this);
			mDbHelper.open(password);
	}	
	 
	  @Override
	    public void onPause()
	    {
	        // Starting Services whenever this screen pauses pairs with the stopService calls in
	        // onRestart and onResume, so the service runs while the screen is in the background.
	        startService(new Intent(MBC2TabWidget.this, Services.class));
	        Log.d("TAG", "In Background");
	        super.onPause();
	    }
	  @Override
	  protected void onStart() {
	    super.onStart();
	    Log.i("MBC2", "Tab Widget onStart");
	    }

	  @Override
	  protected void onRestart() {
		  Log.i("MBC2", "Tab Widget onRestart");
		  // Stops the service started in onPause now that the screen is coming back.
		  stopService(new Intent(MBC2TabWidget.this, Services.class));

	    super.onRestart();
	  }

	  @Override
	  protected void onResume() {
		  Log.i("MBC2", "Tab Widget onResume");
		  // onResume stops it as well, which covers a return through onResume without onRestart,
		  // such as after a pause that did not stop the activity.
		  stopService(new Intent(MBC2TabWidget.this, Services.class));
		  
	    super.onResume();
	  }

	  /**
	   * Perform any final cleanup before an activity is destroyed.  This can
	   * happen either because the activity is finishing (someone called
	   * {@link #finish} on it, or because the system is destroying it
	   * temporarily.
	   */
	 
	  @Override
	  protected void onDestroy() {
		  // The service is started here too, so it is running once this screen is gone. Any
		  // exception from starting it or closing the database is caught and ignored, so
		  // super.onDestroy still runs.
		  try {
			  startService(new Intent(this, net.zallevex.mbc2.food.Services.class));
			  Log.i("MBC2TW", "onDestroy");
			  fvdb.close();
		  }catch (Exception e){
			  
		  }
	    super.onDestroy();
	  }
}

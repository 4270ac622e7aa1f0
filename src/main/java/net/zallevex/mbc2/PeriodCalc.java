/*
 * Works out, from the days since the stored start date, the day within the current week and the
 * daily activity targets still needed to meet the weekly goal. All work happens in the
 * constructor, which stores the weekly goal in Session and then spreads what remains of it over
 * the days left. Results go into static fields that other code reads.
 */
package net.zallevex.mbc2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.zallevex.mbc2.food.getdatediff;

import shimmer.Session;

public class PeriodCalc  {
	 
	private static StatDB Stat;
	public static int CurrentDay;
	public static int TodayPAGoal;
	public static int TodayPAGoalwMan;
	public static int lastwkPAach;
	public static int PreviousActP;
	int dates;
	private SQLiteDatabase mDb;
	public static final String  TAG = "PeriodCalc";
	public final static String MYOWNACTIONFILTER ="net.zallevex.mbc2.ACION";


	public PeriodCalc(Context context) {
		
		 Stat = new StatDB(context);
		 mDb = Stat.getDb();
		 SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		 Date dt = new Date();
		 String today = dateformat.format(dt.getTime());
		 getdatediff.datediff(today, StatDB.getStartDate());
		 // datediff leaves its result in the static getdatediff.difdate, which is read just after
		 // the call; the negated value becomes the day count.
		 dates = (getdatediff.difdate)*-1;
		 Log.d(TAG, "Datenumber:"+ dates);
		 // The weekly goal is stored in Session first, since both goal formulas below read it
		 // back.
		 Session.setWeek_pa_ach(StatDB.getWkPAgoal());
		 
		 if (dates>6){ 
			 int weeks = dates/7;
			 // Day within the week is dates mod 7. For dates 16, weeks is 2, CurrentDay is 2 and 5
			 // days remain. With a weekly goal of 150 and 50 earlier points, TodayPAGoal is (150 -
			 // 50) / 5 = 20, using integer division.
			 CurrentDay = (dates - (weeks*7));
			 Log.d(TAG, " CurrentDay : " + CurrentDay);
			 int days;
			 days = 7 - CurrentDay;
			 if (CurrentDay==7) days=7; //End of wk
			 TodayPAGoal = (Session.getWeek_pa_ach() - getpoints())/days;
			 // This variant also subtracts StatDB.show_manual_period() before dividing.
			 TodayPAGoalwMan = (Session.getWeek_pa_ach() - (getpoints() + StatDB.show_manual_period()))/days;
			 Log.d("MBC2", "CurrentDay : " + Integer.toString(CurrentDay));
			 Log.d("MBC2", "TodayActGoal : " + Integer.toString(TodayPAGoal));
		 }
		 else {
			 CurrentDay = dates;
			 Log.d("MBC2", "CurrentDay : " + Integer.toString(CurrentDay));
			 // Within the first week dates is used directly, so for dates 0 the remaining goal is
			 // spread over all 7 days.
			 TodayPAGoal = (Session.getWeek_pa_ach() - getpoints())/(7-CurrentDay);
			 TodayPAGoalwMan = (Session.getWeek_pa_ach() - (getpoints() + StatDB.show_manual_period()))/(7-CurrentDay);
			 Log.d("MBC2", "TodayActGoal : " + Integer.toString(TodayPAGoal));
		 }

	}

	private int getpoints() {
				
		// Day 0 has no earlier days this week, so no lookup is made and 0 is used.
		if (CurrentDay!=0) { 	   
			  PreviousActP = StatDB.GetPreviousActP(CurrentDay);    
			  Log.d("MBC2", "PreviousActP : " + Integer.toString(PreviousActP));
		} 
		else {
			PreviousActP = 0;
		}
		return PreviousActP;
		 
	 }
	
	private int gettwowkpoints() {
		
		boolean issimultaneous = true;
		boolean islastwkrelev	= false;
		//Lastwk PA ach
		//Simultaneous type
		if (issimultaneous && CurrentDay<98 || !issimultaneous && CurrentDay>41 && CurrentDay<98){
			if (CurrentDay%13>6) islastwkrelev = true;
		}
		else { islastwkrelev = false; lastwkPAach = 0;}
		
		Log.d("MBC2", "is it relevant:" + islastwkrelev + ", lastwkPAach : " + Integer.toString(lastwkPAach));
		return lastwkPAach;
			
	}
	}

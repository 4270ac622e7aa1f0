/*
 * Keeps a local SQLite store of per-day goals and points, manual minute entries, per-day planned
 * minutes, stress and sleep answers, user condition and money rows, and answers the app's period
 * and week questions from it. The constructor opens the file into one static handle and creates
 * absent tables. Nearly every other method is static and runs on that handle, so a StatDB must be
 * built before any of them is called. Dates are compared as SQLite's local YYYY-MM-DD text.
 * Several readers push results into Session, and later calls read them back, so call order
 * matters.
 */
package net.zallevex.mbc2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import shimmer.Session;

public class StatDB {

	/**
	 * File name handed to openOrCreateDatabase, so the database lives in the app's private
	 * database directory and the same file is reopened on every run.
	 */
	protected static final String DB_NAME = "STATS.db";

	public static final String TAG = "StatDb";

	public static final String TBL_STAT = "tbl_stat";

	public static final String TBL_FIN = "tbl_fin";

    public static final String TBL_MANUAL = "tbl_manual";

    protected static final String TBL_User = "tbl_user";

    public static final String TBL_Mancomp = "tbl_mancomp";
    
	public static final String TBL_SLEEP = "tbl_sleep";

	public static final String TBL_DATES = "dates";

	public static final String TBL_STRESS = "tbl_stress";

	protected static final String TBL_Mancomp_Archive = "tbl_mancomp_archive";

	/**
	 * Static and shared by all instances and all static methods. Each constructor call replaces it
	 * with a freshly opened handle, and until the first call it is null, so any static query made
	 * earlier throws NullPointerException.
	 */
	private static SQLiteDatabase db;

    /**
     * Intended as one row per day, keyed by the when_mancomp date text. The minute and set columns
     * are declared in the order dayp1, dayp4, dayp3, dayp2, and getMancomp reads them back in that
     * same order. The minute and set columns default to 0.
     */
    final String CREATE_TABLE_Mancomp = "CREATE TABLE IF NOT EXISTS "
            + TBL_Mancomp + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "event_time DATETIME,"
            + "when_mancomp TEXT,"
            + "is_plan BOOLEAN default 0,"
            + "is_actual BOOLEAN  default 0,"
            + "dayp1_minute INTEGER  default 0,"
            + "dayp4_minute INTEGER  default 0,"
            + "dayp3_minute INTEGER  default 0,"
            + "dayp2_minute INTEGER  default 0,"
            + "dayp1_set BOOLEAN default 0,"
            + "dayp4_set BOOLEAN default 0,"
            + "dayp3_set BOOLEAN default 0,"
            + "dayp2_set BOOLEAN default 0 );";

    /**
     * Same columns as the plan table plus when_archive. Here the minute columns have no default,
     * so a row inserted without them holds NULL minutes rather than 0.
     */
    final String CREATE_TABLE_Mancomp_Archive = "CREATE TABLE IF NOT EXISTS "
            + TBL_Mancomp_Archive + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "event_time DATETIME,"
            + "when_mancomp TEXT,"
            + "is_plan BOOLEAN default 0,"
            + "is_actual BOOLEAN default 0,"
            + "dayp1_minute INTEGER,"
            + "dayp4_minute INTEGER,"
            + "dayp3_minute INTEGER,"
            + "dayp2_minute INTEGER,"
            + "dayp1_set BOOLEAN default 0,"
            + "dayp4_set BOOLEAN default 0,"
            + "dayp3_set BOOLEAN default 0,"
            + "dayp2_set BOOLEAN default 0,"
            + "when_archive TEXT );";

	
	/**
	 * An SQL expression, not a date value: SQLite evaluates it only when the text is placed into a
	 * query, so it always gives the current local date at the moment of that query.
	 */
	public static String date_today = "DATE('NOW','localtime')";
	
	public static String date_today_select = "SELECT "+date_today;

	/**
	 * Constructor
	 * 
	 * @param aContext
	 *            The application context to run in
	 */
	public StatDB(Context aContext) {

		// CREATE_IF_NECESSARY makes the file on first use. The settings below are applied on every
		// construction, not only when the file is new.
		db = aContext.openOrCreateDatabase(DB_NAME,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		db.setVersion(1);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);

		// Every table is created with IF NOT EXISTS, so building StatDB again over an existing
		// file keeps all rows and only adds tables that are absent. A table that already exists
		// keeps its old column set.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TBL_MANUAL
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_time DATETIME,man_min TEXT,name TEXT,aid TEXT,mancase TEXT);");

		db.execSQL(CREATE_TABLE_Mancomp);

        db.execSQL(CREATE_TABLE_Mancomp_Archive);

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_FIN
				+ " (date DATE, money REAL, period REAL );");

		db.execSQL("CREATE TABLE IF NOT EXISTS "+TBL_User +" (_id INTEGER PRIMARY KEY AUTOINCREMENT,start_date DATE, condition TEXT period REAL );");

		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TBL_SLEEP
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_time DATETIME,"
				+ 
				"Q1 TEXT,Q2 TEXT,Q3 TEXT,Q4 TEXT,Q5 TEXT,Q6 TEXT, Q7 TEXT,total_sleep_time TEXT, total_time_inbed TEXT, total_sleep_time_min TEXT, total_time_inbed_min  TEXT, sleep_efficiency TEXT"
				+ " );");
		
		// Holds the per-date goals and points, the period number that groups days, and
		// isfromserver. Rows built locally by copypreviousgoal get isfromserver 0, and
		// GetMissedDates and GetMissedGoals look only at rows with 0.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS "
						+ TBL_STAT
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+
						// create date col
						"date DATE,"
						+ "fvgoal REAL,"
						+ "fvpoints DOUBLE,"
						+ "pagoal REAL,"
						+ "papoints REAL,"
						+ "sedgoal REAL,"
						+ "sedpoints REAL,"
						+"sleepgoal REAL,"
						+"sleeppoints REAL,"
						+"relaxgoal REAL,"
						+"relaxpoints REAL,"
						+"stressgoal REAL,"
						+"stresspoints REAL,"
						+"stressbaseline REAL,"
						+ "period REAL," + "isfromserver REAL" + " );");

		// One row per local day is kept by SaveStress, which updates today's row when one exists.
		// The four ratings are TEXT here but are read back with getInt in getstress.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_STRESS
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Home TEXT,Work TEXT," + "Commute TEXT," + "Social TEXT,"
				+ "event_time DATETIME" + " );");

	}

	/**
	 * Returns the shared static handle, which is whichever one the most recent constructor call
	 * opened.
	 */
	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Returns today's tbl_stat rows that still have isfromserver 0, each as a JSON object string
	 * that maps the column name to its text value. The distinct query folds repeated equal dates
	 * into one entry. An empty list means today has no such row.
	 */
	public static ArrayList<String> GetMissedDates() {
		ArrayList<String> rows = new ArrayList<String>();

		Cursor cur = db.query(true, TBL_STAT, new String[] { " date" },
				"isfromserver = 0 AND date = (select  date('NOW','localtime')) ",
				null, null, null, null, null);

		if (cur != null && cur.getCount() > 0) {
			if (cur.moveToFirst()) {
				// One JSONObject is reused for every row. Each put overwrites the same key, and
				// toString takes a snapshot before the next row, so every list entry still
				// reflects its own row.
				JSONObject rowObj = new JSONObject();
				while (!cur.isAfterLast()) {
					for (int col = 0; col < cur.getColumnCount(); col++) {
						try {
							rowObj.put(cur.getColumnName(col).toString(),
									cur.getString(col));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					rows.add(rowObj.toString());
					cur.moveToNext();
				}
			}
			cur.close();
		}

		Log.d("StatDB", rows.toString());

		return rows;

	}
	
	/**
	 * Lists each day from the tbl_user start date through today for which a tbl_stat row has
	 * isfromserver 0 and non-null fvpoints, papoints and sedpoints. The left join yields NULL
	 * points for days with no stat row, so those are dropped by the outer filter. If day A has
	 * such a row and day B's row has isfromserver 1, only day A is returned. With no tbl_user row
	 * the start comparison is NULL and nothing matches.
	 */
	public static ArrayList<String> GetMissedGoals() {
		ArrayList<String> rows = new ArrayList<String>();

		Cursor cur = db
				.query(true,
						"(SELECT    dates.date     as date "
								+ ", IFNULL(tbl_stat.isfromserver ,0 )  as fromserver, fvpoints,papoints,sedpoints "
								+ " from dates "
								+ "  left outer  join   tbl_stat   on       DATE(tbl_stat.date) =dates.date  where "
								+ "  dates.date  <=  (SELECT DATE('NOW','localtime')) "
								+ "     and  dates.date >=(Select start_date from  tbl_user))  as t1 ",
						new String[] { "t1.date as date" },
						" t1.fromserver = 0  and fvpoints is not NULL and  papoints is not  NULL and sedpoints is not NULL",
						null, null, null, null, null);

		if (cur != null && cur.getCount() > 0) {
			if (cur.moveToFirst()) {
				JSONObject rowObj = new JSONObject();
				while (!cur.isAfterLast()) {
					for (int col = 0; col < cur.getColumnCount(); col++) {
						try {
							rowObj.put(cur.getColumnName(col).toString(),
									cur.getString(col));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					rows.add(rowObj.toString());
					cur.moveToNext();
				}
			}
			cur.close();
		}

		Log.d("StatDB", rows.toString());

		return rows;

	}	

	/**
	 * Writes the goal columns and flag on every row whose date text equals the given date exactly,
	 * so the date must be in YYYY-MM-DD form. When no row matches, nothing changes and no error is
	 * raised. SQL errors are logged and swallowed.
	 */
	public void updatesrvdata(String date, String fvgoal, String pagoal,
			String sedgoal, String sleepgoal ,String relaxgoal,String stressgoal, String isfromserver) {
		String q = "UPDATE  tbl_stat SET fvgoal = ? , pagoal = ?, sedgoal = ? , sleepgoal = ? , relaxgoal = ? , stressgoal = ? , isfromserver = ?  WHERE date = ? ";
		Log.d("StatDB", q);
		try {
			db.execSQL(q, new Object[] { fvgoal, pagoal, sedgoal, sleepgoal, relaxgoal, stressgoal, isfromserver, date });
		} catch (SQLException e) {
			Log.e("StatDB", e.getMessage(), e);
		}
	}

	/**
	 * Inserts a full tbl_stat row for one date. The eleven bound values fill the nine leading
	 * columns, then sedpoints, then stressbaseline, and the other five points columns get the text
	 * '0'. Failures are only logged, so the caller cannot tell whether the row was written.
	 */
	public void setsrvdata(String date, String fvgoal, String pagoal,
			String sedgoal, String sleepgoal,String relaxgoal ,String stressgoal,  String period,
			String isfromserver, String stressbaseline) {
		String qf = "INSERT OR REPLACE INTO " + TBL_STAT
				+ " (date,fvgoal,pagoal,sedgoal,"
				+ " sleepgoal,relaxgoal,stressgoal , period, isfromserver "
				+ ",fvpoints,papoints,sedpoints,sleeppoints,relaxpoints,stresspoints "
				+ ",stressbaseline"
				+ ") "
				+ "VALUES (?,?,?,?,?,?,?,?,?" + "," +   "'0','0',?,'0','0','0'"
                + ","
				+ "?" + ")";
		Log.d("StatDB", qf);
		try {
			db.execSQL(qf, new Object[] { date, fvgoal, pagoal, sedgoal, sleepgoal,
					relaxgoal , stressgoal, period, isfromserver, stressbaseline, stressbaseline });
		} catch (SQLException e) {
			Log.e("StatDB", e.getMessage(), e);
		}

	}
	
	/**
	 * This overload takes the date last, unlike the goals overload, which takes it first; swapping
	 * the argument order would silently update the wrong columns or match no row.
	 */
	public void updatesrvdata(String fvpoints,
			String papoints, String sedpoints, String sleeppoints,
					String relaxpoints, String stresspoints, String date) {
		String q = "UPDATE  " + TBL_STAT + " SET  fvpoints = ?,papoints = ?,sedpoints = ?,sleeppoints = ?,relaxpoints = ?,stresspoints = ? "
	
				+ " WHERE date = ?";
		Log.d("StatDB", q);
		try {
			db.execSQL(q, new Object[] { fvpoints, papoints, sedpoints,
					sleeppoints, relaxpoints, stresspoints, date });
		} catch (SQLException e) {
			Log.e("StatDB", e.getMessage(), e);
		}

	}

	/**
	 * arr[0] receives max(date), aliased start_date, so it is the latest date of the period, and
	 * arr[1] receives the earliest date. The aggregate returns one row even for an unknown period,
	 * in which case both entries come back null.
	 */
	public String[] getdates(Integer Period) {

		String[] arr = new String[2];
		Cursor mCursor = null;

		mCursor = db
				.query(true, TBL_STAT, new String[] { "max(date) as start_date,min(date) as end_date " },
						"period = ?", new String[] { Integer.toString(Period) },
						null, null, null, null);


		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			arr[0] = mCursor.getString(0);
			arr[1] = mCursor.getString(1);
		}

		return arr;

	}

	/**
	 * Both branches return true, so the result tells the caller nothing. The useful effect is
	 * that, after the call, today has a tbl_stat row whenever some earlier row had a positive
	 * fvgoal or sleepgoal.
	 */
	public boolean istodaygoalset() {
		Cursor mCursor = null;

		mCursor = db
				.query(true, TBL_STAT, new String[] { "date" },
						"date = (select  date('NOW','localtime')) ", null,
						null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			String s = mCursor.getString(0);
			Log.d(TAG, "istodaygoalset : " + s);
			mCursor.close();
			return true;
		} else {
			mCursor.close();
			return copypreviousgoal();
		}

	}

	/**
	 * Finds the latest date among rows with fvgoal or sleepgoal above 0, reads the first row of
	 * that date and inserts today's row from its goals, period and stressbaseline, with
	 * isfromserver "0" and the points columns reset. Later lookups compare against SQLite's local
	 * date text, so Session.getToday must produce that same form for the new row to be found.
	 */
	private  boolean copypreviousgoal() {

		Cursor mCursor = db.query(true, 
				TBL_STAT, null ,
				"DATE(date) = (SELECT max(date) from  "+TBL_STAT+"   " +
						"  where fvgoal >0 or sleepgoal > 0 ) "
				, null,  null,  null, null, 	 null);
		
                if (mCursor != null && mCursor.getCount() > 0) {
                        mCursor.moveToFirst();
                        String fvgoal = mCursor.getString(mCursor.getColumnIndex("fvgoal"));

                        String pagoal = mCursor.getString(mCursor.getColumnIndex("pagoal"));

                        String sedgoal = mCursor.getString(mCursor.getColumnIndex("sedgoal"));

                        String sleepgoal = mCursor.getString(mCursor.getColumnIndex("sleepgoal"));

                        String stressgoal = mCursor.getString(mCursor.getColumnIndex("stressgoal"));

                        String relaxgoal = mCursor.getString(mCursor.getColumnIndex("relaxgoal"));
                        
                        String stressbase = mCursor.getString(mCursor.getColumnIndex("stressbaseline"));
                        
                        String period = mCursor.getString(mCursor.getColumnIndex("period"));
                        
    					setsrvdata(Session.getToday(), fvgoal, pagoal, sedgoal,
    								sleepgoal, relaxgoal, stressgoal, period,"0", stressbase);

                }
                mCursor.close();

		return true;

	}


	/**
	 * Reads the first tbl_user row and spreads it into shared state: Session gets the condition as
	 * an int and the start date, and MBC2App.condition gets the condition as text. It returns
	 * false when setcondition has never stored a row, and then all three stay as they were.
	 */
	public static boolean checkCondition() {
		Cursor mCursor = null;

		mCursor = db.query(true, TBL_User,
				new String[] { "condition,start_date " }, null, null, null,
				null, null, null);


		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			// set user condition obj

			Session.setCondition(mCursor.getInt(mCursor
					.getColumnIndex("condition")));

			MBC2App.condition = mCursor.getString(mCursor
					.getColumnIndex("condition"));

			Session.setStartdate(mCursor.getString(mCursor
					.getColumnIndex("start_date")));
			mCursor.close();
			return true;
		} else {
			mCursor.close();
			return false;
		}

	}
	
	

	/**
	 * Returns the condition of the first returned tbl_user row as an int, or 0 when the table is
	 * empty.
	 */
	public int getCondition() {
		Integer cond = 0;
		Cursor mCursor = null;

		mCursor = db.query(true, TBL_User, new String[] { "condition " },
				null, null, null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {

			mCursor.moveToFirst();
			cond = mCursor.getInt(0);
			mCursor.close();
		}
		return cond;

	}

	/**
	 * Returns the first stored start_date, or null when no user row exists.
	 */
	public static String getStartDate() {
		Cursor mCursor = null;
		String startdate = null;
		mCursor = db.query(true, TBL_User, new String[] { "start_date " },
				null, null, null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {

			mCursor.moveToFirst();
			startdate = mCursor.getString(mCursor
					.getColumnIndex("start_date"));
			mCursor.close();
		}
		return startdate;

	}

	/**
	 * Takes the largest papoints among rows of today's period. GetPeriod also updates Session's
	 * current period. If today has no row, "null" is concatenated into the filter, "period = null"
	 * matches nothing, max gives NULL and the result is 0.
	 */
	public static int GetPreviousActTwoW() {
		Cursor mCursor = null;
		int point = 0 ;
		mCursor = db.query(false, "(Select papoints from " + TBL_STAT
				+ " where    period = " + GetPeriod() + "  ) as t1 ",
				new String[] { "max(t1.papoints) " }, null, null, null,
				null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			point = mCursor.getInt(0);
			mCursor.close();
		}

		return point;
	}

	/**
	 * Sums the sedpoints of today's period and divides by 14 in integer arithmetic, so a sum of
	 * 100 gives 7 and any sum below 14 gives 0.
	 */
	public static Integer GetPreviousSedTwoW() {
		Cursor mCursor = null;
		Integer point = null;

		mCursor = db.query(false, "(Select sedpoints from " + TBL_STAT
				+ " where    period = " + GetPeriod() + " ) as t1 ",
				new String[] { "sum(t1.sedpoints) " }, null, null, null,
				null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			point = mCursor.getInt(0);
			Log.d(TAG, "GetPreviousSedTwoW : " + point);
			mCursor.close();
		}

		return (point / 14);
	}

	/**
	 * Sums man_min from CurrentDay days ago up to yesterday; today is excluded by the strict upper
	 * bound. With CurrentDay 3, the window covers three days back, two days back and yesterday.
	 * man_min is stored as text, SQLite sums its numeric value, and an empty window gives NULL,
	 * which is read as 0 here.
	 */
	public static synchronized int show_manualsofar() {

		Cursor mCursor = null;

		int manual = 0;

		mCursor = db.query(TBL_MANUAL, new String[] { "sum(man_min)" },
				"date(event_time) >= (Select DATE('NOW','localtime','"
						+ (PeriodCalc.CurrentDay *-1) + " day'))  "
						+ " and   date(event_time) < (Select DATE('NOW','localtime'))  ",
				null, null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			manual = mCursor.getInt(0);
		}
		return manual;

	}

    /**
     * When zero is true, adds the largest papoints dated from date1 shifted by day days up to, but
     * not including, date2 onto prevpoints. Otherwise it returns prevpoints unchanged. For
     * example, prevpoints 30 and a window maximum of 45 give 75.
     */
    public static synchronized double actmin_nonzero(String date1 ,String date2, int day, int prevpoints, boolean zero) {

        Cursor mCursor = null;

        double point = prevpoints;

        if (zero) {
            mCursor = db.query(false, "(Select papoints from " + TBL_STAT
                            + " where   date >=  (Select DATE('"+date1+"','localtime','" + day
                            + " day'))   and date < '"
                            + date2
                            + "') as t1 ",
                    new String[] { "max(t1.papoints) " }, null, null, null,
                    null, null, null);

            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                point = point + mCursor.getDouble(0);
                mCursor.close();
            }
        }
        Log.d(TAG, String.format("actmin_nonzero point : %.0f date : %s : day:%d ",
                    point, date2, day));
        return point;

    }

    /**
     * Sums man_min from date1 shifted by day days through date2 inclusive, adds point, then hands
     * the total to actmin_nonzero, which may add the window's top papoints. With day 7, point 40,
     * 20 manual minutes and a top papoints of 50 while zero is true, the result is 110.
     */
    public static synchronized double show_manualfordate(String date1, String date2, int day,
                                                         int point, boolean zero) {

        Cursor mCursor = null;

        int manual = 0;

        mCursor = db.query(TBL_MANUAL,
                new String[] { "sum(IFNULL(man_min,0))" },
                "date(event_time) >= (Select DATE('"+date1+"','localtime','"
                        + day + " day'))    and   date(event_time) <= ? ",
                new String[] { date2 }, null, null, null,
                null);

        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            manual = mCursor.getInt(0);
            Log.d(TAG, String.format("show_manualfordate : %d date : %s", manual, date1));
        }

        Log.d(TAG, "show_manualfordate : " + manual);
        Log.d(TAG, "show_manualfordate zero  : " + zero);

        return actmin_nonzero(date1,date2,day ,manual + point, zero);
    }

    /**
     * Counts manual minutes from date through date plus 7 days inclusive, which is eight calendar
     * days. The date is bound twice, once for each bound.
     */
    public static synchronized int get_manualfordate(String date) {

        Cursor mCursor = null;

        int manual = 0;

        mCursor = db.query(TBL_MANUAL, new String[] { "sum(man_min)" },
                " date(event_time) >= ?  " +
                        "and date(event_time) <= (Select DATE(?,'localtime','7 day')) ",
                new String[] { date ,date }, null, null, null,
                null);

        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            manual = mCursor.getInt(0);
        }

        Log.d(TAG, String.format("get_manualfordate show_manualfordate : %d date : %s",
                manual, date));

        return manual;

    }

    /**
     * Unlike get_manualfordate, the upper bound is exclusive and 14 days out, so the window is
     * exactly the 14 days that start at date.
     */
    public static synchronized int get_allmanualfordate(String date) {

        Cursor mCursor = null;

        int manual = 0;

        mCursor = db.query(TBL_MANUAL, new String[] { "sum(man_min)" },
                " date(event_time) >= ?  " +
                        "and date(event_time) < (Select DATE(?,'localtime','14 day')) ",
                new String[] { date ,date }, null, null, null,
                null);

        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            manual = mCursor.getInt(0);
        }

        Log.d(TAG, String.format("get_allmanualfordate show_manualfordate : %d date : %s", manual,date));

        return manual;

    }

    /**
     * Has no lower bound: it counts every manual entry up to and including date plus 7 days.
     */
    public static synchronized int get_manprevious_period(String date) {

        Cursor mCursor = null;

        int manual = 0;

        mCursor = db.query(TBL_MANUAL, new String[] { "sum(man_min)" },
                "date(event_time) <= " +
                "(Select DATE(?,'localtime','7 day')) ",
                new String[] {date  }, null, null, null,
                null);

        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            manual = mCursor.getInt(0);
            Log.d(TAG, String.format("show_manualfordate : %d date : %s", manual,
                    date));
        }

        return manual;

    }

	/**
	 * Same window as show_manualsofar, except that today is included through the <= upper bound.
	 */
	public static synchronized int show_manual() {

		Cursor mCursor = null;

		int manual = 0;

		mCursor = db.query(TBL_MANUAL, new String[] { "sum(man_min)" },
				"date(event_time) >= (Select DATE('NOW','localtime','"  + (PeriodCalc.CurrentDay *-1)
						+ " day'))   and date(event_time) <=  (Select DATE('NOW','localtime'))",
				null, null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			manual = mCursor.getInt(0);
		}
		return manual;

	}

	/**
	 * Same window as show_manualsofar, from CurrentDay days back to yesterday, with the total also
	 * logged.
	 */
	public static synchronized int show_manual_period() {

		Cursor mCursor = null;

		int manual = 0;

		mCursor = db.query(
				TBL_MANUAL,
				new String[] { "sum(man_min)" },
				"date(event_time) >= (Select DATE('NOW','localtime','" + (PeriodCalc.CurrentDay *-1)
						+ " day'))  and  date(event_time) < (select  DATE('NOW','localtime') ) ",
				null, null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			manual = mCursor.getInt(0);
			Log.d(TAG,String.format("show_manual_period : %d ",manual));
		}
		return manual;

	}

    public static synchronized int show_manual_today() {

        Cursor mCursor = null;

        int manual = 0;

        mCursor = db.query(TBL_MANUAL, new String[] { "sum(man_min)" },
                "date(event_time) = (Select DATE('NOW','localtime'))  ",
                null, null, null, null, null);

        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            manual = mCursor.getInt(0);
        }
        return manual;

    }

	/**
	 * date is matched exactly against date(event_time), so it must be YYYY-MM-DD text. The sum is
	 * read as a double and is 0 when the day has no entries.
	 */
	public static synchronized double show_manual_date(String date) {

		Cursor mCursor = null;

		double manual = 0;

		mCursor = db.query(TBL_MANUAL, new String[] { "sum(man_min)" },
				"date(event_time) = ?", new String[]{date}, null,
				 null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			manual = mCursor.getDouble(0);
		}
		return manual;

	}

	/**
	 * event_time is taken from SQLite's local clock at insert, and the minutes are stored as text.
	 * String.valueOf turns a null name or aid into the text "null", and mancase is left NULL.
	 */
	public synchronized void store_manual(int manual, String name, String aid) {
		String qf = "INSERT INTO "
				+ TBL_MANUAL
				+ " (event_time,man_min,name,aid)  VALUES "
				+ "(DATETIME('NOW','localtime'),?,?,?)";
		try {
			db.execSQL(qf, new Object[] { Integer.toString(manual),
					String.valueOf(name), String.valueOf(aid) });
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
		}
	}

	/**
	 * The caller supplies event_time. Every reader filters on date(event_time), so the value must
	 * be text that SQLite's date() can parse; otherwise date() yields NULL and the entry is never
	 * counted in any window.
	 */
	public synchronized void store_manual_history(String manual, String name,
			String aid, String date) {
		String qf = "INSERT INTO "
				+ TBL_MANUAL
				+ " (event_time,man_min,name,aid)  VALUES "
				+ "(?,?,?,?)";
        try {
			db.execSQL(qf, new Object[] { String.valueOf(date), String.valueOf(manual),
					String.valueOf(name), String.valueOf(aid) });
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
		}
	}

	
	/**
	 * Matches on aid, not _id, so every entry sharing that aid gets the new minute value.
	 */
	public void updatemanualmin(String id, Integer manmin) {
		String q = "UPDATE  "+TBL_MANUAL+" SET  man_min = ?  WHERE aid = ?";
		Log.d("StatDB", q);
		try {
			db.execSQL(q, new Object[] { String.valueOf(manmin), String.valueOf(id) });
		} catch (SQLException e) {
			Log.e("StatDB", e.getMessage(), e);
		}
	
	}
	

	/**
	 * Sums fvpoints over today's period and returns it read as an int. As in the other period
	 * queries, a missing row for today leads to "period = null", a NULL sum and a result of 0.
	 */
	public static int GetPreviousFVTwoW() {

		Cursor mCursor = null;
		int point = 0;

		mCursor = db.query(false, "(Select fvpoints from " + TBL_STAT
				+ " where    period = " + GetPeriod() + " ) as t1 ",
				new String[] { "sum(t1.fvpoints) " }, null, null, null,
				null, null, null);

		if (mCursor != null ) {

			try {
				if (mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					point = mCursor.getInt(0);
					mCursor.close();

				}
			} catch (NullPointerException error) {

			}

		}
		
		return point;
	}
	
	/**
	 * Removes every manual entry with that aid and returns true when at least one row was deleted.
	 */
	public static boolean deleteActivity(String id) throws SQLException {
		return db.delete(TBL_MANUAL, "aid = ?", new String[] { String.valueOf(id) }) > 0;
	}
	
	/**
	 * Maximum papoints from that many days ago through yesterday.
	 */
	public static int GetPreviousActP(int days) {
		// With days 7, the window starts seven days before today's local date and stops before
		// today, so today's papoints never count.
		Cursor mCursor = null;
		int point = 0;
		mCursor = db
				.query(false,
						"(Select papoints from "
								+ TBL_STAT
								+ " where    date >= (Select DATE('NOW','localtime','"
								+ Integer.toString(days * -1)
								+ " day'))"
								+ " and date < (select  date('NOW','localtime')) ) as t1 ",
						new String[] { "max(t1.papoints) " }, null, null,
						null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			point = mCursor.getInt(0);
			Log.d(TAG, "GetPreviousActP : " + point + " days : " + days);
			mCursor.close();
		}

		return point;
	}

	/**
	 * Returns the period of the first row stored for that exact date, or null when the date has no
	 * tbl_stat row.
	 */
	public static Integer GetPeriod_date(String date) {
		Cursor mCursor = null;
		Integer period = null;

		mCursor = db
				.query(false, TBL_STAT, new String[] { "period " },
						"date = ?", new String[]{date},
						null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			period = mCursor.getInt(0);
			mCursor.close();
		}

		return period;
	}
	
	/**
	 * Besides returning today's period, it stores that period in Session, so every method that
	 * calls it also refreshes Session's current period. When today has no row it returns null and
	 * leaves Session untouched.
	 */
	public static Integer GetPeriod() {
		Cursor mCursor = null;
		Integer period = null;

		mCursor = db
				.query(false, TBL_STAT, new String[] { "period " },
						"date = (select  date('NOW','localtime')  )", null,
						null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			period = mCursor.getInt(0);
            Session.setCurrent_period(period);
			mCursor.close();
		}

		return period;
	}


	/**
	 * point is put into the select list as a column name, so it must name a column of tbl_stat.
	 * The result is null when today has no row.
	 */
	public static Integer Getcontrolpoint(String point) {
		Cursor mCursor = null;
		Integer points = null;

		mCursor = db
				.query(false, TBL_STAT, new String[] { point },
						"date = (select  date('NOW','localtime')  )", null,
						null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			points = mCursor.getInt(0);
			mCursor.close();
		}

		return points;

	}

	/**
	 * Stores the money against the previous period, today's period minus 1; for example, period 3
	 * gives "2". The subtraction unboxes GetPeriod's result, so today's tbl_stat row must exist or
	 * the call throws NullPointerException.
	 */
	public void SetFin(String fin) {
		String qf = "INSERT OR REPLACE INTO " + TBL_FIN
				+ " (money,date,period) " + "VALUES( ?,DATE('NOW','localtime'),? ) ";
		String period = Integer.toString(GetPeriod() - 1);
		Log.d(TAG, "Financial updated : " + fin + " period " + period);
		try {
			db.execSQL(qf, new Object[] { fin, period });
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}


	/**
	 * True when any tbl_fin row is filed under today's period minus 1. Like SetFin, it needs
	 * today's tbl_stat row to exist.
	 */
	public boolean GetFin() {
		boolean result = false;
		Cursor mCursor = null;

		mCursor = db.query(false, TBL_FIN, null, "period =? ",
				new String[] { Integer.toString(GetPeriod() - 1) }, null,
				null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			result = true;
			mCursor.close();
		}
        else
        {
            mCursor.close();
        }

		return result;

	}

	/**
	 * Returns the largest money value across all tbl_fin rows as text. IFNULL makes it "0" when
	 * the table is empty.
	 */
	public String GetMoney() {
		Cursor mCursor = null;
		String amount = "0";

		mCursor = db.query(false, TBL_FIN, new String[] { "IFNULL(max(money),0)" }, null, null,
				null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			amount = mCursor.getString(0);
			Log.d(TAG, "Total Fin : " + amount);
			mCursor.close();
		}

		return amount;

	}
	
	/**
	 * Returns the earliest date stored for the period, or null when the period has no rows.
	 */
	public static String getmindatePAPeriod(int periodnum) {
		Cursor mCursor = null;
		String date = null;

		mCursor = db.query(false, TBL_STAT, new String[] { "min(date) " },
				" period = ? ", new String[]{Integer.toString(periodnum)}, null,
				null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			date = mCursor.getString(0);
			mCursor.close();
		}

		return date;

	}
	
	 /**
	  * Returns Session's first-week value once date is past the period start plus 7 days,
	  * otherwise 0. For start S, date S+7 gives 0 and S+8 gives the value. The comparison is plain
	  * text, which orders like dates only for YYYY-MM-DD strings. getmindatePAPeriod takes an int,
	  * so date needs a tbl_stat row or unboxing throws NullPointerException.
	  */
	 public static int getWk2ndor1st(String date) {

		Cursor mCursor = null;

		int point = 0 ;
		
		mCursor = db.rawQuery(" SELECT case when '"+ date +"'  > (Select DATE('"+getmindatePAPeriod(GetPeriod_date(date))+"','7 day'))"
				+ "  then 1  else 0  end as b", null);
		

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			if (mCursor.getInt(0) == 1) {
				point = Session.getFirst_stats_week_value();
			}
			mCursor.close();
		}

        Log.d(TAG, "getWk2ndor1st :" + point);
        return point;

	 }

    /**
     * Doubles the goal once date is past the period start plus 7 days, so a goal of 150 becomes
     * "300" in the second week and stays "150" in the first.
     */
    public static String getWkGoal2ndor1st(String date, int goal) {

        Cursor mCursor = null;

        int point = goal ;

        mCursor = db.rawQuery(" SELECT case when '"+ date +"'  > (Select DATE('"+getmindatePAPeriod(GetPeriod_date(date))+"','7 day'))"
                + "  then 1  else 0  end as b", null);


        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();

            if (mCursor.getInt(0) == 1) {
                point = goal *2;
            }

            mCursor.close();
        }

        return Integer.toString(point);

    }

    /**
     * Same second-week test as getWkGoal2ndor1st, but measured from Session's assessment period
     * start instead of the tbl_stat period.
     */
    public static String getWkGoal2ndor1stASMT(String date, int goal) {

        Cursor mCursor = null;

        int point = goal ;

        mCursor = db.rawQuery(" SELECT case when '"+ date +"'  > (Select DATE('"+Session.getAsmt_period_start()+"','7 day'))"
                + "  then 1  else 0  end as b", null);


        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();

            if (mCursor.getInt(0) == 1) {
                point = goal *2;
            }

            mCursor.close();
        }

        return Integer.toString(point);

    }

    /**
     * In the second week it counts manual minutes from start plus 7 days and adds Session's
     * first-week value; in the first week it counts from the start with 0. For start S, date S+10
     * and a stored value of 60, show_manualfordate gets (S, date, 7, 60). The value is the one
     * getMAXPreviousPA last stored, so the result depends on that having run for the same period.
     */
    public static double getWkManual2ndor1st(String date, boolean zero) {

        Cursor mCursor = null;

        int day = 0 ;
        int point = 0 ;

        mCursor = db.rawQuery(" SELECT case when '"+ date +"'  > (Select DATE('"+getmindatePAPeriod(GetPeriod_date(date))+"','7 day'))"
                + "  then 1  else 0  end as b", null);


        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            if (mCursor.getInt(0) == 1) {
                day = 7;
                point =  Session.getFirst_stats_week_value();
            }
            mCursor.close();
        }

        return show_manualfordate(getmindatePAPeriod(GetPeriod_date(date)), date, day, point
                    , zero);
    }

    /**
     * Same as getWkManual2ndor1st, with the period start given as date1 instead of looked up from
     * tbl_stat.
     */
    public static double getWkManual2ndor1stASMT(String date1, String date, boolean zero) {

        Cursor mCursor = null;

        int day = 0 ;
        int point = 0 ;

        mCursor = db.rawQuery(" SELECT case when '"+ date +"'  > (Select DATE('"+date1+"','7 day'))"
                + "  then 1  else 0  end as b", null);


        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            if (mCursor.getInt(0) == 1) {
                day = 7;
                point =  Session.getFirst_stats_week_value();
            }
            mCursor.close();
        }

        return show_manualfordate(date1, date, day
                , point
                , zero);
    }

    //returns activtity for the previous 14 days
	 public static double getWkPAPreviousach(int periodnum) {

        String periodstartd = getmindatePAPeriod(periodnum);


        Cursor mCursor = null;

		int secondweek = 0 ;

        // secondweek becomes 1 once today is past the period start plus 7 days, and otherwise
        // stays 0, which is also the value when the start date is null.
        mCursor = db.rawQuery(" SELECT case when (Select DATE('NOW','localtime'))  > (Select DATE('"+periodstartd+"','7 day'))"
				+ "  then 1  else 0  end as b", null);


		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
            secondweek = mCursor.getInt(0);
            mCursor.close();
		}

        return getMAXPreviousPA(secondweek, periodstartd);
	 }

    /**
     * Same week test as getWkPAPreviousach, but delegates to getMAXPreviousPA2, whose cases are
     * swapped.
     */
    public static double getWkPAPreviousach2(int periodnum) {

        String periodstartd = getmindatePAPeriod(periodnum);


        Cursor mCursor = null;

        int secondweek = 0 ;

        mCursor = db.rawQuery(" SELECT case when (Select DATE('NOW','localtime'))  > (Select DATE('"+periodstartd+"','7 day'))"
                + "  then 1  else 0  end as b", null);


        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            secondweek = mCursor.getInt(0);
            mCursor.close();
        }

        return getMAXPreviousPA2(secondweek, periodstartd);
    }

    /**
     * Takes the period start directly instead of deriving it from a period number, then uses
     * getMAXPreviousPA.
     */
    public static double getWkPAPreviousachASMT(String periodstartd) {

        Cursor mCursor = null;

        int secondweek = 0 ;

        mCursor = db.rawQuery(" SELECT case when (Select DATE('NOW','localtime'))  > (Select DATE('"+periodstartd+"','7 day'))"
                + "  then 1  else 0  end as b", null);


        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            secondweek = mCursor.getInt(0);
            mCursor.close();
        }

        return getMAXPreviousPA(secondweek, periodstartd);
    }

    /**
     * Shifts date by value days, so a value of -14 gives the day two weeks earlier. The result is
     * "" when the cursor is empty and null when SQLite cannot parse date.
     */
    public static String perioddateasmt (String date, int value) {
        Cursor mCursor = null;
        String periodstart = "";

        mCursor = db.rawQuery(" SELECT DATE('"+date+"', 'localtime','"+value+" day') ", null);


        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            periodstart = mCursor.getString(0);
            mCursor.close();
        }

        return periodstart;

    }
    /**
     * Case 1 reads pa, the top papoints in [S, S+7), stores manual[S, S+7] plus pa in Session,
     * then returns pa plus the top papoints in (S+7, S+14] plus manual[S, S+7]. With pa 40, manual
     * 20 and a second-week top of 50, Session gets 60 and the result is 110. Case 0 zeroes Session
     * and returns the period's top papoints plus the 14-day manual sum. Any other secondweek value
     * returns 0 and leaves Session unchanged.
     */
    public static int getMAXPreviousPA(int secondweek , String periodstartd) {

        int point = 0, pa = 0;
        Cursor mCursor = null;

        switch (secondweek) {

            case 1 :
                mCursor = db
                        .query(false,
                                "(Select papoints from " + TBL_STAT + " where    date >= '" + periodstartd+
                                        "' and date < " + "(Select DATE('" + periodstartd + "','7 day'))) as t1",
                                new String[] { "max(t1.papoints) " }, null, null,
                                null, null, null, null);
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    pa = mCursor.getInt(0);
                    Log.d(TAG, "getMAXPreviousPA case 1 cursor 1 :" + pa);
                    mCursor.close();
                }

                // This must be set before the second-week query, because getWk2ndor1st and
                // getWkManual2ndor1st later read this stored first-week total.
                Session.setFirst_stats_week_value(get_manualfordate(periodstartd)+pa);
                mCursor = db
                        .query(false,
                                "(Select papoints from " + TBL_STAT + " where    date > " +
                                        "(Select DATE('" + periodstartd + "','7 day')) and date <= " +
                                        "(Select DATE('" + periodstartd + "','localtime','14 day'))) as t1",
                                new String[] { "max(t1.papoints) " }, null, null,
                                null, null, null, null);
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    point =  pa + mCursor.getInt(0);


                    mCursor.close();

                }
                point = point + get_manualfordate(periodstartd);
                Log.d(TAG,"getMAXPreviousPA case 1 cursor 2 :" + point);
				break;

            case 0 :
                Session.setFirst_stats_week_value(0);
                mCursor = db.query(false,
                                   "(Select papoints from " + TBL_STAT
                                    + " where    period = " + GetPeriod()
                                    + " ) as t1 ",
                                   new String[] { "max(t1.papoints) " }, null, null, null,
                                   null, null, null);

                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    point = mCursor.getInt(0);
                    Log.d(TAG, "getMAXPreviousPA case 2 cursor 1 :" + point);
                    mCursor.close();
                }

                // With a period top of 35 and 10 manual minutes in the 14 days from the start, the
                // result is 45.
                point = point +  get_allmanualfordate(periodstartd);
                Log.d(TAG,"getMAXPreviousPA case 2 min :" +point);

				break;

		}

		return point ;

	}

    /**
     * Same cases as getMAXPreviousPA with the weeks swapped. Case 1 uses the whole current period
     * and resets the Session value. Case 0 returns the first week's top papoints plus the manual
     * minutes from the start through start + 7 inclusive and leaves the Session value unchanged.
     */
    public static int getMAXPreviousPA2(int secondweek , String periodstartd) {

        int point = 0, pa = 0;
        Cursor mCursor = null;

        switch (secondweek) {

            case 1 :
                Session.setFirst_stats_week_value(0);
                mCursor = db.query(false,
                        "(Select papoints from " + TBL_STAT
                                + " where    period = " + GetPeriod()
                                + " ) as t1 ",
                        new String[] { "max(t1.papoints) " }, null, null, null,
                        null, null, null);

                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    point = mCursor.getInt(0);
                    Log.d(TAG, "getMAXPreviousPA2 case 2 cursor 1 :" + point);
                    mCursor.close();
                }
                point = point +  get_allmanualfordate(periodstartd);
                Log.d(TAG,"getMAXPreviousPA2 case 2 min :" +point);
                break;
            case 0 :
                mCursor = db
                        .query(false,
                                "(Select papoints from " + TBL_STAT + " where    date >= '" + periodstartd +
                                        "' and date < " + "(Select DATE('" + periodstartd + "','7 day'))) as t1",
                                new String[] { "max(t1.papoints) " }, null, null,
                                null, null, null, null);
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    pa = mCursor.getInt(0);
                    Log.d(TAG, "getMAXPreviousPA2 case 1 cursor 1 :" + pa);
                    mCursor.close();
                }
                // With a first-week top papoints of 40 and 20 manual minutes from the start
                // through start plus 7, the result is 60.
                point = pa + get_manualfordate(periodstartd);
                Log.d(TAG,"getMAXPreviousPA2 case 1 cursor 2 :" + point);
                break;

        }

        return point ;

    }

	 /*
	  * gets the maximum activity points from PeriodCalc.CurrentDay
	  * days ago until today
	  */
	public static int getWkPAach() {

		Cursor mCursor = null;

		int point = 0 ;

		// The inner query already takes max(papoints), so the outer projection reads that single
		// value. The window includes today, and an empty window reads as 0.
		mCursor = db
				.query(true,
                       "(Select max(papoints) as papoint from " + TBL_STAT
						+ " WHERE    date(date) >=  DATE('NOW','localtime','"
						+ (PeriodCalc.CurrentDay *-1) + " day')  ) as t1 ",
						new String[] { "t1.papoint " }, null, null, null, null,
						null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			point = mCursor.getInt(0);
            Log.d(TAG, "getWkPAach  point :  " + point);
			mCursor.close();
		}

		return point;

	}

    public static int getWkPAach2() {

        Cursor mCursor = null;

        int point = 0 ;

        mCursor = db
                .query(false,
                        "(SELECT papoints, date from " + TBL_STAT + " where    date(date) >= (Select DATE('NOW','localtime','"
                                + (PeriodCalc.CurrentDay *-1) + " day')) and papoints >0 )as t1 ",
                        new String[] { "t1.papoints ", "t1.date"}, null, null, null, null,
                        null, null);

        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();

            while(!mCursor.isAfterLast()) {
                Log.d(TAG, String.format("getWkPAach2  point : %s  date : %s", mCursor.getString(0),
                        mCursor.getString(1)));
                mCursor.moveToNext();
            }

            mCursor.close();
        }

        return point;

    }

	/*
	 * gets the maximum activity points from PeriodCalc.CurrentDay days ago
	 * up to yesterday
	 */
	public static int getWkPAachystrd() {
        Log.d(TAG, "getWkPAachystrd" + PeriodCalc.CurrentDay);
		Cursor mCursor = null;

		int point = 0;

		// The maximum is taken twice, inside and outside the derived table, which yields the same
		// single value. Today is excluded by the strict upper bound.
		mCursor = db
				.query(false,
                       "(Select max(papoints) as  papoints from " + TBL_STAT
						+ " where    date(date) >= (Select DATE('NOW','localtime','"
						+ (PeriodCalc.CurrentDay  *-1) + " day'))"
                        + "  and  date(date) < (Select DATE('NOW','localtime'))"
						+ " ) as t1 ",
                        new String[] { "max(t1.papoints) " }, null, null, null,
						null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			point = mCursor.getInt(0);
            Log.d(TAG, "getWkPAachystrd : " + point);

			mCursor.close();
		}


		return point;

	}

	/**
	 * Returns the latest date in the period before today's, so with today in period 4 it is the
	 * last date stored for period 3.
	 */
	public static String getPeriodDate() {
		Cursor mCursor = null;

		String date = null;

		mCursor = db
				.query(false, TBL_STAT, new String[] { "max(date)" },
						" period = ? ", new String[]{Integer.toString(GetPeriod() - 1)}, null,
						null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			date = mCursor.getString(0);
			mCursor.close();}

		return date;
	}


	/**
	 * Sums fvpoints for today's rows in today's period. IFNULL gives 0 when none exist, and the
	 * cast drops any fraction, so 7.9 becomes 7.
	 */
	public Integer GetTodayFoodP() {

		Cursor mCursor = null;
		Integer point = null;

		mCursor = db.query(true, TBL_STAT, new String[] { "IFNULL(sum(fvpoints),0) " },
				" date =  (Select DATE('NOW','localtime') ) and period =? "
				, new String[] { Integer.toString(GetPeriod()) },  null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			point = (int) mCursor.getDouble(0);
			Log.d(TAG, "GetTodayFoodP : " + Integer.toString(point));
		}
		mCursor.close();
		return point;
	}
	
	/**
	 * Reads fvpoints of the first row for today, with NULL turned into 0. It returns 0.0 when
	 * today has no row.
	 */
	public static double getTodayFVP() {

		Cursor mCursor = null;
		double point = 0.0;

		mCursor = db.query(true, TBL_STAT, new String[] { "IFNULL(fvpoints,0) " },
				" date =  (Select DATE('NOW','localtime')) ", null, 
                null, null, null,
				null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			point = mCursor.getDouble(0);
			Log.d(TAG, "getTodayFVP : " + point);
			mCursor.close();
		}

		return point;
	}

    /**
     * Same as getTodayFVP, but for the given date, which must be YYYY-MM-DD text to match.
     */
    public static double getTodayFVP2(String date) {

        Cursor mCursor = null;
        double point = 0.0;

        mCursor = db.query(true, TBL_STAT, new String[] { "IFNULL(fvpoints,0) " },
                " date = ?", new String[] {date}, null,
                null, null,
                null);

        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            point = mCursor.getDouble(0);
            Log.d(TAG, "getTodayFVP : " + point);
            mCursor.close();
        }

        return point;
    }
	
	/**
	 * Returns today's fvgoal, with NULL read as 0, and 0 when today has no row.
	 */
	public static Integer getTodayFVGoal() {

		Cursor mCursor = null;
		Integer goal = 0;

		mCursor = db
				.query(true, TBL_STAT, new String[] { "IFNULL(fvgoal,0) " },
						" date =  (Select DATE('NOW','localtime')) ", null,
						null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			goal = mCursor.getInt(0);
			Log.d(TAG, "GetTodayFVGoal : " + Integer.toString(goal));
			mCursor.close();
		}

		return goal;
	}

	/**
	 * Reads column on the latest date in today's period where that column is non-zero. If that
	 * column holds 3, 0, then 5 on three days, the third day wins and 5 is returned. When no day
	 * qualifies, the subquery is NULL, no row matches and 0 is returned. column is spliced into
	 * the SQL as text.
	 */
	public static int  getWkControlgoal(String column) {

		Cursor mCursor = null;
		int goal = 0;

		mCursor = db
				.query(true, TBL_STAT, new String[] { column },
						"  date = (select max(date) from tbl_stat WHERE  "
								+ column + " !=0  and period = ? )",
						new String[] { Integer.toString(GetPeriod()) }, null,							
						null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			goal = mCursor.getInt(0);
		}
		mCursor.close();
		return goal;

	}
	
	/**
	 * Uses the same date choice as getWkControlgoal but sums the column over all rows with that
	 * date, with IFNULL giving 0 when nothing matches.
	 */
	public static int getWkControlach(String column) {

		Cursor mCursor = null;
		int points = 0;

		mCursor = db
				.query(true, TBL_STAT,
						new String[] { "IFNULL(sum(" + column + "),0)" },
						"  date = (select max(date) from tbl_stat WHERE  "
								+ column + " !=0  and period = ? )",
						new String[] { Integer.toString(GetPeriod()) }, null,
						null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			points = mCursor.getInt(0);
		}
		mCursor.close();
		return points;

	}

	/**
	 * Same pattern as getWkControlgoal, fixed to pagoal.
	 */
	public static int getWkPAgoal() {

		Cursor mCursor = null;
		int goal = 0;

		mCursor = db.query(true, TBL_STAT, new String[] { "pagoal " }, "  date = (select max(date) from tbl_stat WHERE pagoal !=0  and period = ? "
                                        + "  )", new String[] { Integer.toString(GetPeriod()) }, null,
                                        null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			goal = mCursor.getInt(0);
		}

		mCursor.close();
		return goal;
	}

	/**
	 * Despite the name, it reads today's pagoal, not papoints, and returns 0 when today has no
	 * row.
	 */
	public static int getcurPAach() {

		Cursor mCursor = null;
		int point = 0;

		mCursor = db
				.query(true, TBL_STAT, new String[] { "pagoal " },
						"  date =  (Select DATE('NOW','localtime')) ", null,
						null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			point =  mCursor.getInt(0);

		}
		mCursor.close();
		return point;

	}

	/**
	 * Returns today's papoints, or 0 when today has no row.
	 */
	public static int gettodayPAach() {

		Cursor mCursor = null;
		int point = 0;

		mCursor = db
				.query(true, TBL_STAT, new String[] { "papoints " },
						"  date =  (Select DATE('NOW','localtime')) ", null,
						null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			point = mCursor.getInt(0);

		}

		mCursor.close();

		return point;

	}
	
	/**
	 * Unlike getWkPAgoal, it starts from null, so a period without a non-zero sedgoal returns null
	 * rather than 0.
	 */
	public static Integer getWkSEDgoal() {

		Cursor mCursor = null;
		Integer goal = null;

		mCursor = db.query(true, TBL_STAT, new String[] { "sedgoal " }, "  date = (select max(date) from tbl_stat WHERE sedgoal !=0  and period = ? "
                                        + " )", new String[] { Integer.toString(GetPeriod()) }, null,
                                        null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			goal = mCursor.getInt(0);
		}

		mCursor.close();
		return goal;
	}

	/**
	 * Returns fvgoal on the latest day in today's period with a non-zero fvgoal, or null when no
	 * such day exists.
	 */
	public static Integer GetFoodGoal() {

		Cursor mCursor = null;
		Integer goal = null;

		mCursor = db.query(true, TBL_STAT, new String[] { "fvgoal " },
						"  date = (select max(date) from tbl_stat WHERE fvgoal !=0  and period = ? "
										+ " )",
                                        new String[] { Integer.toString(GetPeriod()) }, null,
                                        null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			goal = mCursor.getInt(0);
		}

		mCursor.close();
		return goal;

	}
	
	//***********mancomp*************
	
	public static void SaveMancompToYstrd(JSONObject Mancomp) {

		// Inserts a row dated yesterday without checking for an existing one; checkystrdrecord
		// answers that question. Every one of the ten keys must be present, because a missing key
		// throws JSONException before execSQL and nothing is written.
		try{
		
		String qf = "INSERT INTO   "
				+ TBL_Mancomp
				+ "(event_time  , when_mancomp , is_plan ,  is_actual,  dayp1_minute, dayp2_minute"
				+ ",dayp3_minute, dayp4_minute,  dayp1_set,  dayp2_set, dayp3_set, dayp4_set"
				+ " )VALUES(DATETIME('NOW','localtime'),DATE('NOW','localtime','-1 day'),?,?,?,?,?,?,?,?,?,? ) ";

		Object[] args = new Object[] {
				Mancomp.getString("is_plan"),
				Mancomp.getString("is_actual"),
				Mancomp.getString("dayp1_minute"),
                Mancomp.getString("dayp2_minute"),
				Mancomp.getString("dayp3_minute"),
				Mancomp.getString("dayp4_minute"),
				Mancomp.getString("dayp1_set"),
				Mancomp.getString("dayp2_set"),
				Mancomp.getString("dayp3_set"),
				Mancomp.getString("dayp4_set") };

		db.execSQL(qf, args);

        }
		catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Compares today's planned minutes with the row already stored for today,
     * or marks them as a first entry when there is none.
     * @param todayvalues planned minutes for dayp1 to dayp4
     * @return the values to save, with an "update" flag
     */
    public static JSONObject savetoMancompPlan(Integer[] todayvalues) {


        JSONObject mancompnow = null;
        // checkMancomp looks only at today's local date, whatever string is passed to it.
        boolean todayindb = checkMancomp(date_today);
        String when_mancomp, event_time;
        int is_plan, is_actual, dayp1_minute, dayp4_minute, dayp3_minute ,dayp2_minute, dayp1_set, dayp4_set, dayp3_set, dayp2_set;
        Integer[] previousvalues = new Integer[4];
        Log.i(TAG,"begin savetomancompplan, todayindb: "+todayindb);

        if(todayindb){


            String foryesterday = "";
            Cursor mCursor = db.query(false, TBL_Mancomp, null, "DATE(when_mancomp)  =(SELECT DATE(DATETIME('NOW','localtime'"+foryesterday+")))", null,
                    null, null, null, null);

            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();

                String id = mCursor.getString(mCursor.getColumnIndex("_id"));
                event_time = mCursor.getString(mCursor.getColumnIndexOrThrow("event_time"));
                when_mancomp = mCursor.getString(mCursor.getColumnIndexOrThrow("when_mancomp"));
                is_plan = mCursor.getInt(mCursor.getColumnIndexOrThrow("is_plan"));
                is_actual = mCursor.getInt(mCursor.getColumnIndexOrThrow("is_actual"));
                dayp1_minute = mCursor.getInt(mCursor.getColumnIndexOrThrow("dayp1_minute"));
                dayp4_minute = mCursor.getInt(mCursor.getColumnIndexOrThrow("dayp4_minute"));
                dayp3_minute = mCursor.getInt(mCursor.getColumnIndexOrThrow("dayp3_minute"));
                dayp2_minute = mCursor.getInt(mCursor.getColumnIndexOrThrow("dayp2_minute"));
                dayp1_set = mCursor.getInt(mCursor.getColumnIndexOrThrow("dayp1_set"));
                dayp4_set = mCursor.getInt(mCursor.getColumnIndexOrThrow("dayp4_set"));
                dayp3_set = mCursor.getInt(mCursor.getColumnIndexOrThrow("dayp3_set"));
                dayp2_set = mCursor.getInt(mCursor.getColumnIndexOrThrow("dayp2_set"));

                // When today's row was not read, these stay null, so ischanged treats every
                // non-null planned value as a change.
                previousvalues[0] = dayp1_minute;
                previousvalues[1] = dayp2_minute;
                previousvalues[2] = dayp3_minute;
                previousvalues[3] = dayp4_minute;

            }
            mCursor.close();
            mancompnow = ischanged(todayvalues,previousvalues);
            return mancompnow;
        }
        else{

            mancompnow = firsttime(todayvalues);
            return mancompnow;
        }
    }

    /**
     * For each slot i, the flag is 1 when today's value differs from the previous one, comparing
     * null safely, and 0 otherwise. The minute is always today's. Today [30, 0, 15] against
     * previous [30, 10, 15] gives flags 0, 1, 0. previousvalue must be at least as long as
     * todayvalue. The update key is written inside the loop, so an empty array yields no update
     * key at all.
     */
    public static JSONObject ischanged(Integer[] todayvalue, Integer[] previousvalue){

        JSONObject json = new JSONObject();
        try {
            for(int i = 0 ; i<todayvalue.length;i++){
                int k = i+1;
                if(todayvalue[i] == null ? previousvalue[i] != null : !todayvalue[i].equals(previousvalue[i])){
                    json.put("dayp"+k+"_set",1);
                    json.put("dayp"+k+"_minute", todayvalue[i]);
                }
                else{
                    json.put("dayp"+k+"_set",0);
                    json.put("dayp"+k+"_minute", todayvalue[i]);
                }
                json.put("update", 1);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // first time activated
    public static JSONObject firsttime(Integer[] todayvalue){

        JSONObject json = new JSONObject();
        try {
        for(int i = 0 ; i<todayvalue.length;i++){
            int k = i+1;
            if(todayvalue[i]> 0){
                    json.put("dayp"+k+"_set",1);
                    json.put("dayp"+k+"_minute", todayvalue[i]);
                }
            else{
                json.put("dayp"+k+"_set",0);
                json.put("dayp"+k+"_minute", todayvalue[i]);
            }

        }
            json.put("update", 0);


        }catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

	/**
	 * update 1 rewrites every row whose when_mancomp is today and refreshes its event_time; any
	 * other value inserts a new row for today. Neither ischanged nor firsttime writes is_plan or
	 * is_actual, so the caller must add them, or getString throws and nothing is saved.
	 */
	public static void SaveMancomp(JSONObject Mancomp) {

		String qf;
		Object[] args;

		try{
		
			if(Mancomp.getInt("update") ==1){
			
				qf = "UPDATE  "+TBL_Mancomp+" SET event_time = DATETIME('NOW','localtime') , when_mancomp = DATE('NOW','localtime'), is_plan = ?,  is_actual = ?,  dayp1_minute = ?, dayp2_minute = ?,dayp3_minute = ?,dayp4_minute = ?,dayp1_set = ?,dayp2_set = ?,dayp3_set = ?,dayp4_set = ?  WHERE when_mancomp = DATE('NOW','localtime') ";
				
				 args = new Object[] {
						 Mancomp.getString("is_plan"),
							Mancomp.getString("is_actual"),
							Mancomp.getString("dayp1_minute"),
                            Mancomp.getString("dayp2_minute"),
							Mancomp.getString("dayp3_minute"),
							Mancomp.getString("dayp4_minute"),
							Mancomp.getString("dayp1_set"),
							Mancomp.getString("dayp2_set"),
							Mancomp.getString("dayp3_set"),
							Mancomp.getString("dayp4_set") };
			
			}
			else{
			
			 qf = "INSERT INTO   "
						+ TBL_Mancomp
						+ "(event_time  , when_mancomp , is_plan ,  is_actual,  dayp1_minute, dayp2_minute"
						+ ",dayp3_minute, dayp4_minute,  dayp1_set,  dayp2_set, dayp3_set, dayp4_set"
						+ " )VALUES(DATETIME('NOW','localtime'),DATE('NOW','localtime'),?,?,?,?,?,?,?,?,?,? ) ";
			
	
			
			 args = new Object[] {
			 Mancomp.getString("is_plan"),
			 Mancomp.getString("is_actual"),
			 Mancomp.getString("dayp1_minute"),
                    Mancomp.getString("dayp2_minute"),
			 Mancomp.getString("dayp3_minute"),
			 Mancomp.getString("dayp4_minute"),
			 Mancomp.getString("dayp1_set"),
			 Mancomp.getString("dayp2_set"),
			 Mancomp.getString("dayp3_set"),
			 Mancomp.getString("dayp4_set") };
			}

		db.execSQL(qf, args);
			
		}  
		
		catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	
	}
	
    /**
     * Returns true when at least one plan row has today's local date in when_mancomp.
     */
    public static boolean checkMancomp(String date_time) {
		Cursor mCursor = null;
		boolean result;
		Log.i(TAG,"begin checkMancomp, today date: "+date_today_select);
		
		mCursor = db.query(false, TBL_Mancomp, null, "DATE(when_mancomp)  = (Select date(datetime('NOW','localtime')))", null,
				null, null, null, null);
		Log.i(TAG," checkMancomp are there any rows from today date in db?"+mCursor.getCount());
		
		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			
			String id = mCursor.getString(mCursor.getColumnIndex("_id"));
			Log.i(TAG,"checkMancomp rowid: "+id);
			
			mCursor.close();
			result = true;
		} else {
			Log.i(TAG,"checkMancomp didn't find record with today's date ");

			mCursor.close();
			result = false;
		}

		return  result;
	}
	
	/**
	 * "today" and "yesterday" become SQL date subqueries. Any other value is spliced into the
	 * WHERE clause as is, so it must be a valid SQL expression such as a quoted date literal. The
	 * newest row by event_time wins. The result slots follow the order dayp1, dayp4, dayp3, dayp2,
	 * and are all "0" when no row exists.
	 */
	public static String[][] getMancomp(String datewanted, String planoractual, String fromwhere){
		
			Cursor mCursor = null;
			String[][] dateplan = new String[][] { { "dayp1", "" }, { "dayp4", "" },
				{ "dayp3", "" }, { "dayp2", "" } };
		
			if (datewanted.equals("today")){
				Log.i(TAG,"Statdb getMancomp will look for mancomp for today");
		        datewanted = "(Select  DATE('NOW','localtime'))";
		    }
		    else if (datewanted.equals("yesterday")){
			    Log.i(TAG,"Statdb getMancomp will look for mancomp for yesterday");
		        datewanted = "(Select DATE('NOW','localtime','-1 day'))";
		    }
			
			
			Log.d(TAG,"getMancomp :" + datewanted);
			
			
			
			mCursor = db
					.query(false, TBL_Mancomp, null, "DATE(when_mancomp)  = "+datewanted , null, null,
							null, "event_time DESC" , null);
			Log.i(TAG," getMancomp minutes. Row for date in db?"+mCursor.getCount());
			
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				
				String id = mCursor.getString(mCursor.getColumnIndex("_id"));
				Log.i(TAG,"getMancomp rowid: "+id);
			
				dateplan[0][1]= mCursor.getString(mCursor.getColumnIndex("dayp1_minute"));
				dateplan[1][1]= mCursor.getString(mCursor.getColumnIndex("dayp4_minute"));
				dateplan[2][1]= mCursor.getString(mCursor.getColumnIndex("dayp3_minute"));
				dateplan[3][1]= mCursor.getString(mCursor.getColumnIndex("dayp2_minute"));
				Log.i(TAG,"getMancomp Minutes dayp1:"+dateplan[0][1]+", dayp4:"+dateplan[1][1]+", dayp3:"+dateplan[2][1]+", dayp2:"+dateplan[3][1]	+ " on "+ datewanted);
			
				
				
			} else {
				dateplan[0][1]= "0";
				dateplan[1][1]= "0";
				dateplan[2][1]= "0";
				dateplan[3][1]= "0";
				Log.i(TAG,"getMancomp didn't find record with date "+datewanted);
			}
			
			mCursor.close();
			
			

			return dateplan;
	}

    /**
     * Adds the four slots and skips null or empty ones, so 30, 0, 15 and 20 give 65. A slot that
     * is not numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public static int getMancompTotal(String datewanted, String planoractual, String fromwhere){

        String[][] dateplan = getMancomp(datewanted,planoractual,fromwhere);
        int totalminutes=0;

        String temp = dateplan[0][1];
        if (temp != null && temp.length() != 0)
            totalminutes = totalminutes +Integer.parseInt(temp);

        temp = dateplan[1][1];
        if (temp != null && temp.length() != 0)
            totalminutes = totalminutes +Integer.parseInt(temp);

        temp = dateplan[2][1];
        if (temp != null && temp.length() != 0)
            totalminutes = totalminutes +Integer.parseInt(temp);

        temp = dateplan[3][1];
        if (temp != null && temp.length() != 0)
            totalminutes = totalminutes + Integer.parseInt(temp);

        return totalminutes;
    }
	
	/**
	 * table must have an event_time column, such as the manual, sleep, stress or plan tables. It
	 * returns true when a row exists for today's local date.
	 */
	public static boolean checkrecord(String table) {
				Cursor mCursor = null;
				boolean result;
				
				mCursor = db.query(table, null, "date(event_time) = (select  date('NOW','localtime') )", null,  null, null, null);
		
				
				if (mCursor != null && mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					mCursor.close();
					result = true;
				} else {
					mCursor.close();
					result = false;
				}

				return  result;
			}
	
	/**
	 * Filters on when_mancomp, so only the plan and archive tables can be passed here.
	 */
	public static boolean checkystrdrecord(String table) {
		Cursor mCursor = null;
		boolean result;
		
		mCursor = db.query(table, null, "date(when_mancomp) = (select  date('NOW','localtime','-1 day') )", null,  null, null, null);

		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			mCursor.close();
			result = true;
		} else {
			mCursor.close();
			result = false;
		}

		return  result;
	}
	

	//*********mancomp end **********
	public static void setcondition(String condition, String start_date) {
		String qf = "INSERT INTO  " + TBL_User
				+ " (condition,start_date) VALUES (?,?)";
		try {
			db.execSQL(qf, new Object[] { condition, start_date });
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Entries stay -1 (not rated) when there is no stress row for today.
	 */
	public static Integer[]  getstress() {

			Cursor mCursor = null;
		
// -1 marks a slot as not rated, which gettotalstress relies on to skip it.
Integer[] arr= { -1, -1, -1, -1 };
		
		mCursor = db.query(true, TBL_STRESS, new String[] { "Home ",
								"Work ", "Commute" ,"Social "}, "date(event_time) = (select  date('NOW','localtime') )",
								null, null, null, null, null);

				if (mCursor != null && mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					arr[0] = mCursor.getInt(0);
					arr[1] = mCursor.getInt(1);
					arr[2] = mCursor.getInt(2);
					arr[3] = mCursor.getInt(3);

					Log.d(TAG,
							"Getting Stress : " + Integer.toString(arr[0])
									+  Integer.toString(arr[1])
									+  Integer.toString(arr[2]));
				}

		return arr;
		
	}

	/**
	 * point is formatted into the SQL with %s, so 3.5 is written as 3.5. yesterday 0 targets
	 * today's local date, and any other value targets the other date expression.
	 */
	public void SetFoodPoint(Double point,int yesterday) {
		Log.d(TAG, "Point : " + Double.toString(point));
		String qf ;
		if(yesterday ==0){
			qf = "Update  "
				+ TBL_STAT
				+ " Set fvpoints = %s WHERE date = (select  date('NOW','localtime') )";
				}
		else{		
			qf = "Update  "
				+ TBL_STAT
				+ " Set fvpoints = %s WHERE date = DATE('now','-1 day') ";
				}
		String q = String.format(qf,point );
		try {
			db.execSQL(q);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}

	/**
	 * column is spliced into the SQL, so it must be a tbl_stat column; for example, point 4 and
	 * "stresspoints" set today's stresspoints to 4. Nothing changes when today has no row.
	 */
	public void SetControlPoints(int point, String column) {
		Log.d(TAG, "Point : " + Double.toString(point));
		String qf = "Update  " + TBL_STAT + " Set " + column
				+ " = %s WHERE date = (select  date('NOW','localtime')  )";
		String q = String.format(qf, point);
		try {
			db.execSQL(q);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}
	
	/**
	 * The increment happens inside SQL. A NULL relaxpoints stays NULL, while a row made by
	 * setsrvdata starts at 0 and so counts up from there.
	 */
	public void SetControlExercises() {
		String q = "Update  "
				+ TBL_STAT
				+ " Set relaxpoints = relaxpoints+1 WHERE date = (select  date('NOW','localtime')  )";

		try {
			db.execSQL(q);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}

	/**
	 * Overwrites today's sedpoints with the given value. No row is created when today has none.
	 */
	public void SetSedPoint(int points)
	{
		String q = String.format(
					"Update  "
							+ TBL_STAT
							+ " Set sedpoints = %s WHERE date = (select  date('NOW','localtime')  )",
							points);
		try {
			db.execSQL(q);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}
	
	/**
	 * Double.toString turns 45 into "45.0", which is stored as a number in today's papoints.
	 */
	public static void SetActPoint(int points) {

		Log.d(TAG, "Point : "
				+ Double.toString(points));
		String q = String
				.format("Update  "
						+ TBL_STAT
						+ " Set papoints = %s    WHERE date = (select  date('NOW','localtime')  )",
						Double.toString(points));
        Log.d(TAG, "SetActPoint "+q);
		try {
			db.execSQL(q);
		} catch (SQLException e) {
            Log.d(TAG, "SetActPoint error");
			Log.e(TAG, e.getMessage(), e);
		}

	}

    /**
     * Returns the number of rows changed, so 0 means today has no tbl_stat row, a case the other
     * setters give no sign of. SQL errors propagate to the caller instead of being logged.
     */
    public  static int SetActPoint2(int totalmin) throws SQLException  {
        ContentValues cv = new ContentValues();

        cv.put("papoints", totalmin);


        return db.update(TBL_STAT, cv, "date = (select  date('NOW','localtime'))",
                null);
    }

	/**
	 * Averages the rated slots, those at 0 or above, with integer division. Ratings 3, -1, 4 and 2
	 * give j 3, value 9 and a stress of 3. Each test and each read calls getstress again, which
	 * runs a new query.
	 */
	public static int gettotalstress() {

		int j = 0;
		int stress = 0;
		int value = 0;
		for (int i = 0; i < 4; i++) {

			if (getstress()[i] >= 0) {
				j = j + 1;
				value = value + getstress()[i];
				stress = Math.round(value/j);
				
			}
		}
		return stress;
	
		}

	/**
	 * Updates today's stress row when one exists and otherwise inserts one, so the table keeps at
	 * most one row per local day through this path. values must hold at least four entries.
	 */
	public static void SaveStress(String[] values) {

		if (checkrecord(TBL_STRESS)) {
			String q = "UPDATE  "
							+ TBL_STRESS
							+ " SET   Home = ?,Work = ?,Commute = ?,Social = ?"
							+ " WHERE date(event_time) = (select  date('NOW','localtime') ) ";

			Log.d(TAG, "Stress Update : " + q);
			try {
				db.execSQL(q, new Object[] { values[0], values[1],
						values[2], values[3] });
			} catch (SQLException e) {
				Log.e(TAG, e.getMessage(), e);
			}

		} else {
			String q = "INSERT INTO "
							+ TBL_STRESS
							+ " (event_time, Home,Work,Commute,Social)"
							+ " VALUES (DATETIME('NOW','localtime'),?,?,?,?)";

			Log.d(TAG, "Stress Insert : " + q);
			try {
				db.execSQL(q, new Object[] { values[0],
						values[1],
						values[2], values[3] });
			} catch (SQLException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

	}

	/**
	 * Returns total_sleep_time of today's first sleep row, or null when none exists.
	 */
	public static String getsleep() {

		Cursor mCursor = null;

		String sleep = null;

		mCursor = db.query(true, TBL_SLEEP, new String[] {
				"total_sleep_time" }, "date(event_time) = (select  date('NOW','localtime') )",
				null, null, null, null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			sleep = mCursor.getString(0);

		}

		return sleep;
	}
	/**
	 * Chooses between update and insert on today's local date, so repeated saves on one day
	 * rewrite the same row instead of adding more.
	 */
	public static void InsertOrUpdateSleep(JSONObject json){
		
		
		if (checkrecord(TBL_SLEEP)) {
			
			UpdateSleep(json);
		}
		else{
			InsertSleep(json);
			
		}
		
		
	}
	
	/**
	 * JSON keys "1" to "7" fill Q1 to Q7, and the five named keys fill the totals and efficiency.
	 * Any missing key throws JSONException before execSQL, so nothing is stored.
	 */
	public static void InsertSleep(JSONObject sleep){
		
		String qf;
		try {
			qf = "INSERT INTO   "
					+ TBL_SLEEP
					+ " (event_time,Q1,Q2,Q3,Q4,Q5,Q6,Q7,total_sleep_time,total_time_inbed,"
					+ "total_sleep_time_min,total_time_inbed_min,sleep_efficiency) "
					+ "VALUES (DATETIME('NOW','localtime'),?,?,?,?,?,?,?,"
					+ "?,?,?,?,?)";
			

		 Object[] args = new Object[] {
				 sleep.getString("1"),
				 sleep.getString("2"),
				 sleep.getString("3"),
				sleep.getString("4"),
				sleep.getString("5"),
				sleep.getString("6"),
				sleep.getString("7"),
				sleep.getString("TOTAL_SLEEP_TIME"),
				sleep.getString("TOTAL_TIME_IN_BED"),
				sleep.getString("TOTAL_SLEEP_TIME_Min"),
				sleep.getString("TOTAL_TIME_IN_BED_Min"),
				sleep.getString("SLEEP_EFFICIENCY") };
		
		db.execSQL(qf, args);
		

	}catch (JSONException e1) {
		e1.printStackTrace();
	} catch (SQLException e) {
		Log.e(TAG, e.getMessage(), e);

	}
	}
	
	
	/**
	 * Resets event_time to now, which stays on the same local date, so checkrecord and getsleep
	 * still find the row afterwards.
	 */
	public static  void UpdateSleep(JSONObject sleep){
		
		String qf;
		try {
			qf = "UPDATE  " + TBL_SLEEP
					+ " SET event_time = DATETIME('NOW','localtime'), "+
					" Q1 = ? ,Q2 = ?,Q3 = ?,Q4 = ?,Q5 = ?" +
					",Q6 = ?,Q7 = ?,total_sleep_time = ?,total_time_inbed = ?," +
					"total_sleep_time_min = ?,total_time_inbed_min = ?,sleep_efficiency = ? "
											+ " WHERE date(event_time) = (Select DATE('NOW','localtime')) "
											+ " ";

					 Object[] args = new Object[] {
							 sleep.getString("1"),
							sleep.getString("2"),
							sleep.getString("3"),
							sleep.getString("4"),
							sleep.getString("5"),
							sleep.getString("6"),
							sleep.getString("7"),
							sleep.getString("TOTAL_SLEEP_TIME"),
							sleep.getString("TOTAL_TIME_IN_BED"),
							sleep.getString("TOTAL_SLEEP_TIME_Min"),
							sleep.getString("TOTAL_TIME_IN_BED_Min"),
							sleep.getString("SLEEP_EFFICIENCY") };
							 db.execSQL(qf, args);
			 
		}  catch (JSONException e1) {
			e1.printStackTrace();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
	
		}
	}

	// Returns the hour of today's stress entry
    public int getTimeStress(){
    	Cursor mCursor = null;

    	int hour =0;
    	
    	mCursor = db.query(TBL_STRESS, new String[] { "event_time"},
				 "date(event_time) = (select  date('NOW','localtime') )",
				null, null, null, null);
    	
    	if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
	    	
	    	String time = mCursor.getString(0);
	    	Log.d(TAG, "Time Stress  time : " + time);
	    	
	    	// DATETIME('NOW','localtime') stores exactly this pattern, and the text is parsed in
	    	// the device's default zone, so a stored time of 14:05:00 gives hour 14. A parse
	    	// failure, or no stress row today, leaves the result at 0.
	    	SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			try {
				Date Day = sdf.parse(time);
				Calendar c = Calendar.getInstance();
				c.setTime(Day);
		    	hour = c.get(Calendar.HOUR_OF_DAY);
	
		    	Log.d(TAG, "Time Stress  hour : " + hour);
	
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

    	return hour;
    	
    }
    
}

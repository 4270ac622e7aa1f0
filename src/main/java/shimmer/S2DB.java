/*
 * Stores sensor and app data in one local SQLite file: events, counts, count history, two bout
 * tables, a per-timestamp widget summary and a key/value config table. A static instance is built
 * when the class loads. open() has the helper create the file and schema if the file is absent,
 * then opens a read-write handle into the static db field that every store and query method uses,
 * so open() must run before any of them. Write failures are logged rather than thrown. The config
 * table keeps the paired device's address and name, which getShimmerDevice turns back into a
 * BluetoothDevice through the default adapter.
 */
package shimmer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.zallevex.mbc2.MBC2App;

public class S2DB {

    /**
     * Table names used both by the CREATE statements in onCreate and by the queries; renaming one
     * makes onCreate create a new table while any table already on disk keeps its old name.
     */
    public static final String TBL_EVENTS = "tbl_events";
    public static final String TBL_COUNTS = "tbl_counts";
    public static final String TBL_COUNTS_HISTORY = "tbl_counts_history";
    protected static final String TBL_BOUTS_HISTORY ="bouts";
    protected static final String TBL_UNDERBOUTS_HISTORY ="underbouts";
    protected static final String TBL_CONFIG= "tbl_config";
    public static final String TBL_WIDGET = "tbl_widget";
    /**
     * Keys for the config table's config_key column; setShimmerDevice writes both, while
     * getShimmerDevice and getSHID read only the address key.
     */
    protected static final String SHIMMER_ADDRESS = "s_addr";
    protected static final String SHIMMER_NAME = "s_name";

    /**
     * Gives the same text shape as SQLite's DATETIME('NOW','localtime'), so values from now() and
     * from SQLite compare correctly as strings.
     */
    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
    /**
     * SQLiteOpenHelper compares this with the file's version only when the helper opens the
     * database itself, and createDataBase does that only when the file is absent.
     */
    private static final int DATABASE_VERSION = 3;
    protected static final String DB_NAME = "Stream2Data.db";

    /**
     * Replaced by a fresh helper on every open(); close() dereferences it, so close() needs open()
     * to have run first.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Static, so every instance and the static is_new_day share one handle; assigned in
     * openDataBase and closed by the helper's close().
     */
    private static SQLiteDatabase db;
    /**
     * Static and overwritten by every constructor call, so open() and getDb() use the context of
     * the most recently built S2DB.
     */
    private static Context adapterContext;

    /** Starts with the application's context, so open() works before any new S2DB(c). */
    private static final S2DB instance = new S2DB(MBC2App.getContext());

    /**
     * Only records the context; nothing is opened until open() is called.
     */
    public S2DB(Context c)
    {
        S2DB.adapterContext = c;
    }

    public static S2DB getInstance()
    {
        return instance;
    }

    /**
     * First ensures the file and schema exist, then opens the shared handle; an IOException
     * becomes an Error, an SQLException propagates, and returning this allows getInstance().open()
     * chaining.
     */
    public S2DB open() throws SQLException {
        mDbHelper = new DatabaseHelper(adapterContext);
        try {
            mDbHelper.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }

        try {
            mDbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        return this;
    }

    /**
     * Closes the shared db handle and then the helper's own database.
     */
    public synchronized void close() {
        mDbHelper.close();
    }

    /**
     * Opens a new, separate read-write handle on each call instead of returning the shared db, so
     * the caller owns it and has to close it; openDatabase throws SQLiteException if the file
     * cannot be opened.
     */
    public SQLiteDatabase getDb()
    {
        return SQLiteDatabase.openDatabase(adapterContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }


    /**
     * Database helper class.
     *
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        Context helperContext;

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DATABASE_VERSION);
            helperContext = context;
        }

        /**
         * Each table has its own try, so one failing statement is logged and the remaining tables
         * are still created; IF NOT EXISTS makes running this again on an existing file harmless,
         * which onUpgrade depends on.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_time DATETIME,event_type TEXT);");
            }
            catch (SQLException e) {
                Log.e(getClass().getSimpleName(), e.getMessage(), e);
            }

            try {
                // UNIQUE(event_time) is what makes store_aminutes' INSERT OR REPLACE overwrite the
                // row for a repeated timestamp instead of adding a second row.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_WIDGET + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_time DATE,aminutes TEXT,wear_minutes TEXT,cases REAL,counter REAL,missed_minute REAL,conseqtrigger REAL,UNIQUE (event_time));");
            }

            catch (SQLException e) {
                Log.e(getClass().getSimpleName(), e.getMessage(), e);
            }


            // The bout tables are counted by row count: checkboutsdb and checkunderboutsdb look
            // only at how many rows exist, not at count_value.
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS "+ TBL_BOUTS_HISTORY+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,count_value REAL);");
            }
            catch (SQLException e) {
                Log.e(getClass().getSimpleName(), e.getMessage(), e);
            }

            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS "+ TBL_UNDERBOUTS_HISTORY+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,count_value REAL);");
            }
            catch (SQLException e) {
                Log.e(getClass().getSimpleName(), e.getMessage(), e);
            }

            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS "+ TBL_COUNTS_HISTORY +" (_id INTEGER PRIMARY KEY AUTOINCREMENT,count_time DATETIME,count_value REAL);");
            }
            catch (SQLException e) {
                Log.e(getClass().getSimpleName(), e.getMessage(), e);
            }


            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS "+ TBL_COUNTS +" (_id INTEGER PRIMARY KEY AUTOINCREMENT,count_time DATETIME,count_value REAL,battery REAL);");
            }
            catch (SQLException e) {
                Log.e(getClass().getSimpleName(), e.getMessage(), e);
            }

            try {
                // UNIQUE(config_key) lets store_config replace the earlier value for a key instead
                // of adding a duplicate.
                db.execSQL("CREATE TABLE IF NOT EXISTS "+ TBL_CONFIG+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,config_key TEXT,config_value TEXT,UNIQUE(config_key));");
            }
            catch (SQLException e) {
                Log.e(getClass().getSimpleName(), e.getMessage(), e);
            }
        }

        /**
         * No migration is done: rerunning onCreate only adds tables that are missing, so a column
         * added to an existing CREATE statement will not appear in a table that already exists.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("S2DB", "Upgrading database!!!!!");
            onCreate(db);
        }


        /**
         * When the file already exists nothing happens here; otherwise getWritableDatabase creates
         * the file and triggers onCreate to build the schema.
         */
        public void createDataBase() throws IOException{

            boolean dbExist = checkDataBase();

            if(dbExist){
                //do nothing - database already exist
            }else{

                //By calling this method an empty database will be created into the default system path
                //of your application.
                this.getWritableDatabase();
            }

        }

        /**
         * openDatabase throws SQLiteException when the file is missing or cannot be opened, and
         * that is caught, so the result is false; a probe that succeeds is closed right away and
         * returns true.
         */
        private synchronized boolean checkDataBase(){

            SQLiteDatabase checkDB = null;

            try{
                String myPath = adapterContext.getDatabasePath(DB_NAME).getPath();
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

            }catch(SQLiteException e){

                //database does't exist yet.

            }

            if(checkDB != null){

                checkDB.close();

            }

            return checkDB != null ? true : false;
        }



        /**
         * Opens the file by path and stores the handle in the shared static db, bypassing the
         * helper's own managed database.
         */
        public synchronized void openDataBase() throws SQLException{
            String myPath = adapterContext.getDatabasePath(DB_NAME).getPath();
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        /**
         * Closes the shared handle before letting SQLiteOpenHelper close its own.
         */
        @Override
        public synchronized void close() {

            if(db != null)
                db.close();

            super.close();
        }

    }

    /**
     * Binds the name as a parameter and lets SQLite stamp the row with the local time.
     */
    public synchronized void store_event (String event_name) {
        String q = "INSERT INTO " + TBL_EVENTS + " (event_time, event_type) VALUES (DATETIME('NOW','localtime'),?)";
        try {
            db.execSQL(q, new Object[] {event_name});
        }
        catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * %.0f rounds the count to a whole number, e.g. 12.5f becomes '13'; btdate is stored exactly
     * as given, and the result is true even when the insert was logged as failed.
     */
    public synchronized boolean store_count (final Float count_value,short battery,String btdate) {
        String q = String.format("INSERT INTO " + TBL_COUNTS + " (count_time, count_value,battery) VALUES ('%s','%.0f','%d')",btdate, count_value ,battery);
        Log.d("S2S", "Battery : " +Short.toString(battery));
        try {
            db.execSQL(q);
        }
        catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        return true;
    }



    public static String now(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        return sdf.format(cal.getTime());
    }


    /**
     * The int is written as quoted text, e.g. '3'; the REAL column's affinity stores it as the
     * number 3.0.
     */
    public synchronized void store_bout (int bout) {
        String q = String.format("INSERT INTO " + TBL_BOUTS_HISTORY + " (count_value) VALUES ('%s')", bout);
        try {
            db.execSQL(q);
        }
        catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }

    }

    /**
     * The timestamp comes from SQLite's local time and the value is rounded with %.0f, so 7.4f is
     * stored as 7.
     */
    public synchronized void store_count_history (Float count_value) {
        String q = String.format("INSERT INTO " + TBL_COUNTS_HISTORY + " (count_time, count_value) VALUES (DATETIME('NOW','localtime'),'%.0f')", count_value);
        try {
            db.execSQL(q);
        }
        catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }
    /**
     * Counts every row; true only at exactly 8 rows, so 7 rows and 9 rows both give false.
     */
    public synchronized boolean checkboutsdb ()
    {
        Cursor mCursor=db.query(TBL_BOUTS_HISTORY, null ,null ,null,null, null,null,null);
        int bouts=0;
        if ((mCursor != null)){
            bouts=mCursor.getCount();
        }
        return bouts==8;
    }
    /**
     * Same row-count test as checkboutsdb, but true only at exactly 2 rows.
     */
    public synchronized boolean checkunderboutsdb () {
        Cursor mCursor=db.query(TBL_UNDERBOUTS_HISTORY, null ,null ,null,null, null,null,null);
        int bouts=0;
        if ((mCursor != null)){
            bouts=mCursor.getCount();
        }
        return bouts==2;
    }

    /**
     * "Incrementing" adds one more row holding 1; the counter is the row count that
     * checkunderboutsdb reads.
     */
    public synchronized void incrementunderbouts () {
        String q = String.format("INSERT INTO " + TBL_UNDERBOUTS_HISTORY + " (count_value) VALUES ('%s')", "1");
        try {
            db.execSQL(q);
        }
        catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }

    }

    /**
     * A second call with the same btdate replaces the widget row, while store_count still appends
     * a new counts row each time; count goes in here with %f (12.5 becomes '12.500000') but is
     * rounded in tbl_counts (to '13'), and the return value is store_count's.
     */
    public synchronized boolean store_aminutes (int minutes,int wear, int cases,float count,int missed_minute,int conseqtrigger,short battery,String btdate) {
        String q = String.format("INSERT OR REPLACE INTO " + TBL_WIDGET + " (event_time, aminutes,wear_minutes,  cases, counter,missed_minute,conseqtrigger) VALUES ('%s','%d','%d','%d','%f','%d','%d')",btdate, minutes,wear, cases,count,missed_minute,conseqtrigger);
        Log.d("S2S", q);
        try {
            db.execSQL(q);
        }
        catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        return store_count(count,battery,btdate);

    }

    /**
     * Static and reads the shared handle; true when any row of the given table has an event_time
     * date before today's local date, e.g. one row from the day before is enough. The table must
     * have an event_time column (tbl_events or tbl_widget), and the method gives false while db is
     * closed.
     */
    static synchronized boolean is_new_day (String table) {
        boolean new_date = false;
        if (db == null || !db.isOpen()) {
            return false;
        }
        Cursor mCursor = db.query (table, null, "date(event_time) < (select  date('NOW','localtime') )", null, null, null,null);
        if (mCursor != null && (mCursor.getCount() > 0)) {
            mCursor.moveToFirst();
            new_date = true;
            mCursor.close();
        } else
            mCursor.close();
        return new_date;
    }

    /**
     * Binds key and value; a key that is already present has its row replaced because of
     * UNIQUE(config_key).
     */
    public synchronized void store_config (String k, String v) {
        String q = "INSERT OR REPLACE INTO " + TBL_CONFIG + " (config_key, config_value) VALUES (?,?)";
        Log.d("S2S", q);
        try {
            db.execSQL(q, new Object[] {k, v});
        }
        catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Reads the stored address and asks the default adapter for the matching device; gives null
     * when db is closed or no address is stored, and getRemoteDevice throws
     * IllegalArgumentException for text that is not a valid Bluetooth address.
     */
    public synchronized BluetoothDevice getShimmerDevice()
    {
        BluetoothDevice rVal = null;
        BluetoothAdapter bA = BluetoothAdapter.getDefaultAdapter();
        if (db == null || !db.isOpen()) {
            return null;
        }
        Cursor cur = db.query (TBL_CONFIG,
                new String[] {"config_value"},
                "config_key = ?",
                new String[] {SHIMMER_ADDRESS},
                null,
                null,
                null);
        if (cur.moveToFirst()) {
            rVal = bA.getRemoteDevice(cur.getString(0));
            Log.d("S2S", "get from config " + rVal);
        } else
            rVal = null;
        cur.close();
        return rVal;
    }

    /**
     * Same lookup as getShimmerDevice but returns the raw address string without going through
     * Bluetooth.
     */
    public synchronized String getSHID()
    {
        String rVal = null;
        if (db == null || !db.isOpen()) {
            return null;
        }
        Cursor cur = db.query (TBL_CONFIG,
                new String[] {"config_value"},
                "config_key = ?",
                new String[] {SHIMMER_ADDRESS},
                null,
                null,
                null);
        if (cur.moveToFirst()) {
            rVal = cur.getString(0);
            Log.d("S2S", "get from config " + rVal);
        } else
            rVal = null;
        cur.close();
        return rVal;
    }

    /**
     * Deletes every config row, not only the device keys, so values saved under any other key are
     * lost too.
     */
    public synchronized void cleanDevices () {
        String q = String.format("DELETE FROM  " + TBL_CONFIG + " ","DELETE FROM  " + TBL_CONFIG + " ");
        Log.d("S2S", q);
        try {
            db.execSQL(q);
        }
        catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Returns aminutes from the row with the greatest event_time in the whole table, but only if
     * that row is dated today; if the newest row is from yesterday, no row matches and the result
     * is 0. IFNULL turns a null aminutes into 0.
     */
    public synchronized int showActPoints(){

        int total_minutes=0;
        if (db == null || !db.isOpen()) {
            return 0;
        }
        Cursor c = db.query(TBL_WIDGET, new String[] { "IFNULL((aminutes),'0' ) as aminutes, event_time" },
                " DATE(event_time) = (strftime('%Y-%m-%d', DATE('NOW','localtime'))) and event_time = (SELECT MAX(event_time) FROM tbl_widget );",
                null,null,null,null,null);
        c.moveToFirst();
        if (c != null) {
            if (c.moveToFirst()) {
                total_minutes = (c.getInt(c.getColumnIndex("aminutes")));
                Log.d("Shimmer DB", "total_minutes : " + total_minutes +" Date : "+c.getString(c.getColumnIndex("event_time")));
            }
            c.close();
        }
        return total_minutes;

    }

    /**
     * Two separate config writes; the address is stored first, and getName() can return null,
     * which is then bound as NULL.
     */
    public synchronized void setShimmerDevice(BluetoothDevice d)
    {
        store_config(SHIMMER_ADDRESS, d.getAddress());
        store_config(SHIMMER_NAME, d.getName());
    }

    /**
     * Logs rows from tbl_counts_history; it returns without logging when db is closed or the table
     * is empty.
     */
    public synchronized void showactivity(){

        if ((db == null) || (!db.isOpen())) {
            return;
        }
        String TAG = "S2DB";
        Cursor mCursor=db.query(TBL_COUNTS_HISTORY, null ,null ,null,null, null,null,null);
        if ((mCursor== null) || (!mCursor.moveToFirst())) {
            return;
        }
        Boolean firstItem=true;
        while (!mCursor.isAfterLast()) {
            if (firstItem) {
                firstItem=false;
                continue;
            }
            // With a null projection the columns follow the CREATE order, so index 0 is _id and
            // index 1 is count_time.
            String credit1 = mCursor.getString(0);
            String date1 = mCursor.getString(1);
            Log.d(TAG, credit1);
            Log.d(TAG, date1);
            mCursor.moveToNext();
        }

    }



}

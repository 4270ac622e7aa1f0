/*
 * Queues entries for upload in an outbox table of the SQLCipher database syncdb.db. Each row holds
 * a sync case number, a JSON payload and the local time it was queued. open(password) on an
 * instance must run first, because it stores the helper, the handle and the password in static
 * fields that every static method reaches through db(). The save methods build or copy a JSON
 * object and insert it, most of them adding a yyyy-MM-dd "date". pending() reads the rows back in
 * queue order, and remove() deletes the rows given by id.
 */
package net.zallevex.mbc2.food;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outbox of the entries still to be uploaded by Services. Each row holds one entry as JSON text
 * under its sync case.
 */
public class syncdb {

	protected static final String DB_NAME = "syncdb.db";

	public static final String TAG = "syncdb";

	public static final String TBL_OUTBOX = "outbox";

	/**
	 * Null until open runs. db() dereferences it, so any save, pending or remove call before open
	 * fails.
	 */
	private static DatabaseHelper mDbHelper;

	private static SQLiteDatabase db;

	private static String mPassword;

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_OUTBOX
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, sync_case INTEGER, payload TEXT, event_time TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public syncdb(Context ctx) {
		this.mCtx = ctx;
	}

	public void open(String password) {
		mPassword = password;
		// Each open builds a fresh helper that replaces the static one. The helper holds the
		// application context rather than the caller's.
		mDbHelper = new DatabaseHelper(mCtx.getApplicationContext());
		db = mDbHelper.getWritableDatabase(password);
	}

	/**
	 * After this the static handle reports not open, and the next db() call reopens it with the
	 * stored password.
	 */
	public void close() {
		if (mDbHelper != null)
			mDbHelper.close();
	}

	/** The static handle, reopened when a screen has closed it. */
	private static SQLiteDatabase db() {
		if (db == null || !db.isOpen())
			db = mDbHelper.getWritableDatabase(mPassword);
		return db;
	}

	/**
	 * Local date offset days from today in yyyy-MM-dd; offset -1 gives yesterday.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static void put(int syncCase, JSONObject payload) {
		ContentValues cv = new ContentValues();
		cv.put("sync_case", syncCase);
		cv.put("payload", payload.toString());
		// This is the time the row was queued, not the entry's own "date".
		cv.put("event_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
		db().insert(TBL_OUTBOX, null, cv);
		Log.d(TAG, "outbox " + syncCase + " : " + payload);
	}

	private static void putDated(int syncCase, JSONObject json, int offset) {
		try {
			// Copying through the JSON text leaves the caller's object without the added "date". A
			// "date" key already in json is replaced.
			put(syncCase, new JSONObject(json.toString()).put("date", day(offset)));
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void SedSyncSave(JSONObject sed) {
		putDated(12, sed, 0);
	}

	public static void MancompSyncSave(JSONObject mancomp) {
		putDated(13, mancomp, 0);
	}

	public static void MancompSyncSaveToYstrd(JSONObject mancomp) {
		// Same case 13 as MancompSyncSave, but stamped with yesterday's date.
		putDated(13, mancomp, -1);
	}

	public static void InsertSleep(JSONObject sleep) {
		putDated(14, sleep, 0);
	}

	/**
	 * v needs at least four elements, mapped in order to Home, Work, Commute and Social. A shorter
	 * array throws ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
	 */
	public static void SaveStress(String[] v) {
		try {
			put(15, new JSONObject().put("Home", v[0]).put("Work", v[1]).put("Commute", v[2])
					.put("Social", v[3]).put("date", day(0)));
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void edit_manual(Integer minutes, String aid) {
		try {
			// Case 11 carries no date. An edit sends "min", while delete_manual sends "deleted" as
			// "1" for the same aid.
			put(11, new JSONObject().put("aid", aid).put("min", minutes));
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void delete_manual(String aid) {
		try {
			put(11, new JSONObject().put("aid", aid).put("deleted", "1"));
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/** One pending row: its id, sync case and JSON payload. */
	public static class Row {
		public final long id;
		public final int syncCase;
		public final JSONObject payload;

		Row(long id, int syncCase, JSONObject payload) {
			this.id = id;
			this.syncCase = syncCase;
			this.payload = payload;
		}
	}

	/** The outbox in the order the entries were made. */
	public static List<Row> pending() {
		List<Row> rows = new ArrayList<Row>();
		// Ordered by the AUTOINCREMENT _id, which gives queue order.
		Cursor c = db().query(false, TBL_OUTBOX, new String[] { "_id", "sync_case", "payload" }, null, null,
				null, null, "_id", null);
		while (c.moveToNext()) {
			try {
				// A payload that no longer parses is logged and left out of the list. Its row
				// stays in the table unless its id is passed to remove.
				rows.add(new Row(c.getLong(0), c.getInt(1), new JSONObject(c.getString(2))));
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		c.close();
		return rows;
	}

	public static void remove(long[] ids) {
		// One delete per id; an id that is already gone deletes nothing.
		for (long id : ids)
			db().delete(TBL_OUTBOX, "_id = ?", new String[] { Long.toString(id) });
	}
}

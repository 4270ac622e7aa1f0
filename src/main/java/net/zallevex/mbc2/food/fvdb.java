/*
 * Data access for the food, recipe and sedentary tables, all kept in one SQLCipher file opened
 * through fvdb2's helper. Almost every method is static and goes through getDb, which reuses one
 * writable handle. db() calls getDb with the application context. Food entries go into userfood
 * and search suggestions into records. Recipe items go into tbl_recipe, with a working copy in
 * temp_recipe, and sedentary plans go into tbl_sed. The helpers that take a cursor close it before
 * returning.
 */
package net.zallevex.mbc2.food;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Food database: foods, servings, userfood, records, the recipe tables and tbl_sed, all in the
 * file of fvdb2's helper. The statics work on one shared handle, mDb.
 */
public class fvdb {

	private static final String TAG = "fvdb";
	static final String PASSWORD = "DB_PASSWORD_PLACEHOLDER";

	/**
	 * This handle is shared by every caller; close() sets it to null so the next getDb opens it
	 * again.
	 */
	public static SQLiteDatabase mDb;
	/**
	 * This is the helper mDb was opened with; when fvdb2 returns a different helper, getDb reopens
	 * the database.
	 */
	private static SQLiteOpenHelper openedBy;
	private final Context mCtx;

	/**
	 * Maps search-suggestion column names to SQL expressions over records. Requested names that
	 * are not in the map are left out of the select list.
	 */
	private static final HashMap<String, String> SUGGEST_COLUMNS = new HashMap<String, String>();
	static {
		SUGGEST_COLUMNS.put("_id", "_id");
		SUGGEST_COLUMNS.put("suggest_text_1", "name AS suggest_text_1");
		SUGGEST_COLUMNS.put("suggest_icon_1", "icon AS suggest_icon_1");
		SUGGEST_COLUMNS.put("suggest_text_2", "serving_name AS suggest_text_2");
		SUGGEST_COLUMNS.put("suggest_intent_data_id", "_id AS suggest_intent_data_id");
	}

	public fvdb(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Opens the same static handle that getDb uses, but with a password the caller gives.
	 */
	public fvdb open(String password) {
		openedBy = fvdb2.getHelper(mCtx);
		mDb = openedBy.getWritableDatabase(password);
		return this;
	}

	public static void close() {
		if (mDb != null) {
			mDb.close();
		}
		mDb = null;
	}

	public static SQLiteDatabase getDb(Context ctx) {
		SQLiteOpenHelper helper = fvdb2.getHelper(ctx);
		// Reopens when there is no handle yet, when the handle was closed, or when fvdb2 now
		// returns another helper.
		if (mDb == null || !mDb.isOpen() || helper != openedBy) {
			openedBy = helper;
			mDb = helper.getWritableDatabase(PASSWORD);
		}
		return mDb;
	}

	private static SQLiteDatabase db() {
		return getDb(net.zallevex.mbc2.MBC2App.getContext());
	}

	/** True when the cursor holds a row; closes it. */
	private static boolean hasRows(Cursor c) {
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	/** The first column of the first row, null when there is none; closes the cursor. */
	private static String firstString(Cursor c) {
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	////////////////////////////////////////////////////////////// food log //////////////////////////////////////////////

	public static void saveFood(String event_time, String food_id, String amount, String serving_id,
			String serving_time, String serving_name, String food_name, String key, String credit,
			String totalcredit, String favorites) {
		// The array follows the column list, not the parameter order, so both must change
		// together.
		db().execSQL("INSERT INTO userfood (event_time,serving_id, food_id, foodname,serving_time,serving_name,key,credit,amount,totalcredit,favorites) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { event_time, serving_id, food_id, food_name, serving_time, serving_name, key,
						credit, amount, totalcredit, favorites });
	}

	public static void editHistory(String food_id, String amount, String serving_id, String serving_time,
			String serving_name, String totalcredit, String key, String favorites) {
		ContentValues v = new ContentValues();
		v.put("amount", amount);
		v.put("serving_time", serving_time);
		v.put("serving_id", serving_id);
		v.put("serving_name", serving_name);
		v.put("totalcredit", totalcredit);
		v.put("favorites", favorites);
		db().update("userfood", v, "key = ?", new String[] { key });
	}

	/** True when the entry is not a favourite. */
	public static boolean checkfav(String key) {
		// A missing entry, read as null, also counts as not a favourite.
		return !"1".equals(firstString(db().rawQuery("SELECT favorites FROM userfood WHERE key = ?", new String[] { key })));
	}

	public static boolean checkfavrecords(String key, String icon) {
		return hasRows(db().rawQuery("SELECT _id FROM records WHERE key = ? AND icon = ?", new String[] { key, icon }));
	}

	public static void createRecord(String name, String key, String serving_name, int rank, String icon) {
		createRecordHistory(name, key, serving_name, rank, icon, null);
	}

	public static void createRecordHistory(String name, String key, String serving_name, int rank, String icon,
			String event_time) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("key", key);
		v.put("serving_name", serving_name);
		v.put("rank", rank);
		v.put("icon", icon);
		v.put("event_time", event_time);
		db().insert("records", null, v);
	}

	public static void updaterecordfav(String key, String icon) {
		ContentValues v = new ContentValues();
		v.put("icon", icon);
		db().update("records", v, "key = ?", new String[] { key });
	}

	/**
	 * The records row is selected by recipekey alone.
	 */
	public static void updaterecordrank(int rank, String foodkey, String recipekey) {
		ContentValues v = new ContentValues();
		v.put("rank", rank);
		db().update("records", v, "key = ?", new String[] { recipekey });
	}

	/**
	 * When several records share the name, the key of the first row SQLite returns is used.
	 */
	public static String tablerec(String name) {
		return firstString(db().rawQuery("SELECT key FROM records WHERE name = ?", new String[] { name }));
	}

	/**
	 * Builds the select list from the requested names in their order. For example, {_id,
	 * suggest_text_1} gives "_id, name AS suggest_text_1". With no known name it falls back to _id
	 * alone.
	 */
	private static String suggestColumns(String[] cols) {
		StringBuilder sb = new StringBuilder();
		for (String col : cols) {
			String s = SUGGEST_COLUMNS.get(col);
			if (s != null) {
				sb.append(sb.length() == 0 ? "" : ", ").append(s);
			}
		}
		return sb.length() == 0 ? "_id" : sb.toString();
	}

	public static Cursor getRecordMatches(String query, String[] cols) {
		// Matches a prefix regardless of case: "app" matches "Apple pie". Results come highest
		// rank first, and a % or _ in the query acts as a wildcard.
		return db().rawQuery("SELECT " + suggestColumns(cols) + " FROM records WHERE LOWER(name) LIKE ? ORDER BY rank DESC",
				new String[] { query.toLowerCase() + "%" });
	}

	public static Cursor getRecord(String rowId, String[] cols) {
		return db().rawQuery("SELECT " + suggestColumns(cols) + " FROM records WHERE _id = ?", new String[] { rowId });
	}

	public static Double CalcystrdVSum(Context ctx) {
		return daySum(ctx, "-1 day");
	}

	/** Total credit of the entries logged on the day dayOffset (e.g. "-1 day") from today. */
	public static double daySum(Context ctx, String dayOffset) {
		// The offset is a SQLite date modifier applied to today's local date, so "-1 day" gives
		// yesterday. IFNULL makes a day with no entries sum to 0.
		Cursor c = getDb(ctx).rawQuery("SELECT IFNULL(SUM(totalcredit),0) FROM userfood WHERE date(event_time) = date('now','localtime',?)",
				new String[] { dayOffset });
		double sum = 0.0;
		if (c.moveToFirst()) {
			sum = c.getDouble(0);
		}
		c.close();
		return sum;
	}

	public static void deleteallSuggestions() {
		db().delete("records", null, null);
	}

	public static void deleteallfoods() {
		db().delete("userfood", null, null);
	}

	/** A row with today's local date(event_time) in the table. */
	public static boolean checkrecord(String table) {
		// The table needs an event_time column; only its local date part is compared with today.
		return hasRows(db().query(table, null, "date(event_time) = (select  date('NOW','localtime') )", null, null, null, null));
	}

	////////////////////////////////////////////////////////////// recipes //////////////////////////////////////////////

	private static void insertRecipe(String table, String food_id, String amount, String serving_id,
			String serving_name, String food_name, String recipename, String key, String credit,
			String totalcredit, String keyrecipe, String servamount) {
		ContentValues v = new ContentValues();
		v.put("recipeid", keyrecipe);
		v.put("recipename", recipename);
		v.put("recipeitemid", key);
		v.put("Itemname", food_name);
		v.put("Itemserving", serving_name);
		v.put("Itemamount", amount);
		v.put("itemcredit", credit);
		v.put("totalcredit", totalcredit);
		v.put("food_id", food_id);
		v.put("serving_id", serving_id);
		v.put("servamount", servamount);
		db().insert(table, null, v);
	}

	public static void savetorecipe(String food_id, String amount, String serving_id, String serving_name,
			String food_name, String recipename, String key, String credit, String totalcredit,
			String keyrecipe, String servamount) {
		// The download passes the per-unit credit as totalcredit too, so the total is computed.
		String total = totalcredit;
		try {
			// For example, credit 1.5 and amount 2 store 3.0. If either value is not a number, the
			// totalcredit passed in is kept.
			total = Double.toString(Double.parseDouble(credit) * Double.parseDouble(amount));
		} catch (NumberFormatException e) {
			Log.e(TAG, "savetorecipe: " + e.getMessage());
		}
		insertRecipe("tbl_recipe", food_id, amount, serving_id, serving_name, food_name, recipename, key,
				credit, total, keyrecipe, servamount);
	}

	public static void savetorecipe2(String food_id, String amount, String serving_id, String serving_name,
			String food_name, String recipename, String key, String credit, String totalcredit,
			String keyrecipe, String servamount) {
		insertRecipe("tbl_recipe", food_id, amount, serving_id, serving_name, food_name, recipename, key,
				credit, totalcredit, keyrecipe, servamount);
		// While MBC2.recipekey is set, the item is also written into temp_recipe under that key,
		// so the working copy keeps up with tbl_recipe.
		if (net.zallevex.mbc2.MBC2.recipekey != null) {
			insertRecipe("temp_recipe", food_id, amount, serving_id, serving_name, food_name, recipename, key,
					credit, totalcredit, net.zallevex.mbc2.MBC2.recipekey, servamount);
		}
	}

	public static boolean recipenamexists(String name, Context ctx) {
		return hasRows(getDb(ctx).rawQuery("SELECT _id FROM tbl_recipe WHERE recipename = ?", new String[] { name }));
	}

	public static void deleteRecipe(String recipeid) {
		db().delete("tbl_recipe", "recipeid = ?", new String[] { recipeid });
	}

	public static void createtrecipe() {
		db().execSQL(fvdb2.recipeTable("temp_recipe"));
	}

	public static void cleanrecipe() {
		db().delete("temp_recipe", null, null);
	}

	public static void copyrecipe(String fromKey, String toKey, Context ctx) {
		// Copies rows with recipeid replaced by toKey; RecipeItems passes the same key for both.
		// The copy appends, so callers empty temp_recipe first.
		getDb(ctx).execSQL("INSERT INTO temp_recipe (recipeid, recipename, recipeitemid, Itemname, Itemserving, Itemamount, itemcredit, totalcredit, food_id, serving_id, servamount)"
				+ " SELECT ?, recipename, recipeitemid, Itemname, Itemserving, Itemamount, itemcredit, totalcredit, food_id, serving_id, servamount FROM tbl_recipe WHERE recipeid = ?",
				new Object[] { toKey, fromKey });
	}

	public static void deleteRecipeItemSync(String recipeitemid, String recipekey) {
		// Deletes by item id in temp_recipe only; RecipeItems removes the tbl_recipe row itself.
		db().delete("temp_recipe", "recipeitemid = ?", new String[] { recipeitemid });
	}

	public static void modifyrecipeAmount(String recipeitemid, String recipekey, String totalcredit, String amount) {
		ContentValues v = new ContentValues();
		v.put("Itemamount", amount);
		v.put("totalcredit", totalcredit);
		// Changes the working copy only, and only where both the item id and the recipe id match.
		db().update("temp_recipe", v, "recipeitemid = ? AND recipeid = ?", new String[] { recipeitemid, recipekey });
	}

	////////////////////////////////////////////////////////////// sedentary plan //////////////////////////////////////////////

	private static String sedDate(String datewanted) {
		// Any value other than "yesterday", null included, means today.
		return "yesterday".equals(datewanted) ? "-1 day" : "+0 day";
	}

	public static String[][] getSed(String datewanted, String planoractual, String fromwhere) {
		// Same order as StatDB.getMancomp: dayp1, dayp4, dayp3, dayp2; the newest row of the date.
		String[][] dateplan = new String[][] { { "dayp1", "0" }, { "dayp4", "0" }, { "dayp3", "0" }, { "dayp2", "0" } };
		// Only the most recent row of the date is read; with no row, all four parts stay "0".
		Cursor c = db().query("tbl_sed", null, "DATE(when_sed) = DATE('NOW','localtime',?)",
				new String[] { sedDate(datewanted) }, null, null, "event_time DESC, _id DESC");
		if (c.moveToFirst()) {
			dateplan[0][1] = c.getString(c.getColumnIndex("dayp1_minute"));
			dateplan[1][1] = c.getString(c.getColumnIndex("dayp4_minute"));
			dateplan[2][1] = c.getString(c.getColumnIndex("dayp3_minute"));
			dateplan[3][1] = c.getString(c.getColumnIndex("dayp2_minute"));
		}
		c.close();
		return dateplan;
	}

	public static int getSedTotal(String datewanted, String planoractual, String fromwhere) {
		int total = 0;
		for (String[] part : getSed(datewanted, planoractual, fromwhere)) {
			// Null or empty parts count as 0, so "30", "0", "" and "15" give 45. Any other
			// non-number makes parseInt throw.
			if (part[1] != null && part[1].length() != 0)
				total = total + Integer.parseInt(part[1]);
		}
		return total;
	}

	/**
	 * minutes is read by position as parts 1 to 4. When today has a row, a part is marked set if
	 * its value differs from that row's; otherwise a part is set if it is above 0. For example, a
	 * previous 30 with a new 30 gives set 0, and a new 45 gives 1. The "update" flag tells SaveSed
	 * to update rather than insert.
	 */
	public static JSONObject savetoSedPlan(Integer[] minutes) {
		Cursor c = db().query("tbl_sed", null, "DATE(when_sed) = DATE('NOW','localtime')", null, null, null,
				"event_time DESC, _id DESC");
		boolean exists = c.moveToFirst();
		Integer[] previous = new Integer[4];
		if (exists) {
			for (int k = 1; k <= 4; k++)
				previous[k - 1] = c.getInt(c.getColumnIndexOrThrow("dayp" + k + "_minute"));
		}
		c.close();
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < minutes.length; i++) {
				int k = i + 1;
				boolean set = exists ? (minutes[i] == null ? previous[i] != null : !minutes[i].equals(previous[i]))
						: minutes[i] != null && minutes[i] > 0;
				json.put("dayp" + k + "_set", set ? 1 : 0);
				json.put("dayp" + k + "_minute", minutes[i]);
			}
			json.put("update", exists ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static void SaveSed(JSONObject sed) {
		try {
			// is_plan and is_actual are read too, and savetoSedPlan's output lacks them, so they
			// must be added before this call. Any missing key throws JSONException, which is
			// logged, and nothing is written.
			Object[] args = new Object[] { sed.getString("is_plan"), sed.getString("is_actual"),
					sed.getString("dayp1_minute"), sed.getString("dayp2_minute"), sed.getString("dayp3_minute"),
					sed.getString("dayp4_minute"), sed.getString("dayp1_set"), sed.getString("dayp2_set"),
					sed.getString("dayp3_set"), sed.getString("dayp4_set") };
			// The update rewrites every row dated today, while the insert adds a new one. Both
			// stamp the current local time.
			if (sed.getInt("update") == 1) {
				db().execSQL("UPDATE tbl_sed SET event_time = DATETIME('NOW','localtime'), when_sed = DATE('NOW','localtime'), is_plan = ?, is_actual = ?, dayp1_minute = ?, dayp2_minute = ?, dayp3_minute = ?, dayp4_minute = ?, dayp1_set = ?, dayp2_set = ?, dayp3_set = ?, dayp4_set = ? WHERE when_sed = DATE('NOW','localtime')", args);
			} else {
				db().execSQL("INSERT INTO tbl_sed (event_time, when_sed, is_plan, is_actual, dayp1_minute, dayp2_minute, dayp3_minute, dayp4_minute, dayp1_set, dayp2_set, dayp3_set, dayp4_set) VALUES (DATETIME('NOW','localtime'), DATE('NOW','localtime'),?,?,?,?,?,?,?,?,?,?)", args);
			}
		} catch (JSONException e) {
			Log.e(TAG, "SaveSed: " + e.getMessage());
		}
	}
}

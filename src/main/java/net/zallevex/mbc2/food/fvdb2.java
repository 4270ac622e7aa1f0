/*
 * Builds the fvdb.db database and holds one helper for it across the process. getHelper hands back
 * the cached helper, and replaces it whenever it is called with a different application context.
 * The constructor only fills that cache. When the file is created, onCreate makes the FTS foods
 * table, servings, userfood, records, both recipe tables and tbl_sed, then calls loadCatalogue,
 * which reads assets/foods.json into foods and servings. onUpgrade reruns onCreate, which keeps
 * existing rows.
 */
package net.zallevex.mbc2.food;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * One shared open helper over the food database file. Creating the file makes every table and
 * loads the food catalogue from assets/foods.json.
 */
public class fvdb2 {

	private static final String TAG = "fvdb2";
	static final String DATABASE_NAME = "fvdb.db";
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper helper;

	public fvdb2(Context ctx) {
		getHelper(ctx);
	}

	/**
	 * Synchronized, so concurrent first calls build a single helper. Any context of the same
	 * application maps to the same application context, so those calls reuse the helper; a
	 * different application context gets a new one.
	 */
	public static synchronized SQLiteOpenHelper getHelper(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (helper == null || helper.context != app) {
			helper = new DatabaseHelper(app);
		}
		return helper;
	}

	/**
	 * Both recipe tables get this same column set. The name goes into the SQL unquoted, so it has
	 * to be a plain table identifier.
	 */
	static String recipeTable(String name) {
		return "CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipeid TEXT, recipename TEXT,"
				+ " recipeitemid TEXT, Itemname TEXT, Itemserving TEXT, Itemamount TEXT, itemcredit TEXT, totalcredit TEXT,"
				+ " food_id TEXT, serving_id TEXT, servamount TEXT)";
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private final Context context;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// An FTS4 virtual table has an implicit rowid and no declared column types.
			db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS foods USING fts4 (name, food_id, ranking, category, category_id, category2, credit)");
			db.execSQL("CREATE TABLE IF NOT EXISTS servings (_id INTEGER PRIMARY KEY, serving_id INTEGER, food_id INTEGER, name TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS userfood (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_time TEXT, serving_id TEXT,"
					+ " food_id TEXT, foodname TEXT, serving_time TEXT, serving_name TEXT, key TEXT, credit REAL, amount REAL,"
					+ " totalcredit REAL, favorites TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS records (_id INTEGER PRIMARY KEY, name TEXT, key TEXT, serving_name TEXT,"
					+ " rank INTEGER, icon TEXT, event_time TEXT)");
			db.execSQL(recipeTable("tbl_recipe"));
			db.execSQL(recipeTable("temp_recipe"));
			db.execSQL("CREATE TABLE IF NOT EXISTS tbl_sed (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_time DATETIME, when_sed TEXT,"
					+ " is_plan BOOLEAN DEFAULT 0, is_actual BOOLEAN DEFAULT 0, dayp1_minute INTEGER DEFAULT 0,"
					+ " dayp2_minute INTEGER DEFAULT 0, dayp3_minute INTEGER DEFAULT 0, dayp4_minute INTEGER DEFAULT 0,"
					+ " dayp1_set BOOLEAN DEFAULT 0, dayp2_set BOOLEAN DEFAULT 0, dayp3_set BOOLEAN DEFAULT 0, dayp4_set BOOLEAN DEFAULT 0)");
			loadCatalogue(db);
		}

		/** Fills foods and servings from assets/foods.json when foods is empty. */
		private void loadCatalogue(SQLiteDatabase db) {
			// COUNT(*) returns exactly one row, so moveToFirst needs no check. A nonzero count
			// ends the load, which stops an onUpgrade rerun from inserting foods and servings a
			// second time.
			Cursor c = db.rawQuery("SELECT COUNT(*) FROM foods", null);
			c.moveToFirst();
			int count = c.getInt(0);
			c.close();
			if (count > 0)
				return;
			try {
				InputStream in = context.getAssets().open("foods.json");
				// The \\A delimiter makes next() return the whole asset as one token. An empty
				// asset gives no token, so the array is empty and nothing is inserted.
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
				JSONArray foods = new JSONArray(s.hasNext() ? s.next() : "[]");
				in.close();
				// Any missing or mistyped field throws before setTransactionSuccessful, so
				// endTransaction rolls back every food and serving. The outer catch only logs, so
				// onCreate still completes and the catalogue tables stay empty.
				db.beginTransaction();
				try {
					for (int i = 0; i < foods.length(); i++) {
						JSONObject f = foods.getJSONObject(i);
						// Numbers stay numbers: FTS columns have no affinity.
						db.execSQL("INSERT INTO foods (name, food_id, ranking, category, category_id, category2, credit) VALUES (?,?,?,?,?,?,?)",
								new Object[] { f.getString("name"), f.getInt("food_id"), f.getInt("ranking"), f.getString("category"),
										f.getInt("category_id"), f.getString("category2"), f.getInt("credit") });
						JSONArray servings = f.getJSONArray("servings");
						for (int j = 0; j < servings.length(); j++) {
							// Each serving is a two-element array: [0] is the serving_id and [1]
							// is its name. For example, [3, "1 cup"] becomes serving_id 3 and name
							// "1 cup" under the parent's food_id.
							JSONArray sv = servings.getJSONArray(j);
							ContentValues v = new ContentValues();
							v.put("serving_id", sv.getInt(0));
							v.put("food_id", f.getInt("food_id"));
							v.put("name", sv.getString(1));
							db.insert("servings", null, v);
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				Log.e(TAG, "catalogue: " + e.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every statement in onCreate uses IF NOT EXISTS, so a rerun adds only missing tables.
			// Tables already present keep their columns and rows.
			onCreate(db);
		}
	}
}

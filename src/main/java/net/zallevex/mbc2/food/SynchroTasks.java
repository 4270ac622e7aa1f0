/*
 * Sends one food entry or one recipe to the server immediately, outside the outbox that Services
 * drains. The constructor does all the work. It reads the rows on the calling thread, builds a
 * JSON array, and hands it to a new thread that calls Services.send. The object itself keeps no
 * state, and the task number is sent as the sync case.
 */
package net.zallevex.mbc2.food;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import net.zallevex.mbc2.MBC2;
import net.zallevex.mbc2.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads one food entry (task 1 edited, task 3 new) or one recipe (task 2) to the study server.
 * The rows are read at once; the POST runs on its own thread and a failure is only logged.
 */
public class SynchroTasks {

	private static final String TAG = "SynchroTasks";

	public SynchroTasks(Context ctx, int task, String recipekey, String food_id, String amount, String serving_id,
			String serving_time, String key, String totalcredit, String favorites) {
		JSONArray rows = new JSONArray();
		try {
			// Task 2 prefers temp_recipe, the working copy, and falls back to tbl_recipe when that
			// table has no rows for the key.
			if (task == 2) {
				rows = recipeRows(ctx, "temp_recipe", recipekey);
				if (rows.length() == 0)
					rows = recipeRows(ctx, "tbl_recipe", recipekey);
			} else {
				Cursor c = fvdb.getDb(ctx).rawQuery("SELECT event_time, food_id, amount, serving_id, serving_time,"
						+ " serving_name, foodname, key, credit, favorites FROM userfood WHERE key = ?", new String[] { key });
				if (c.moveToFirst()) {
					JSONObject row = new JSONObject();
					row.put("event_time", c.getString(0));
					row.put("food_id", c.getString(1));
					// Amount and credit are sent as numbers and the rest as text. Several JSON
					// keys differ from the column names, such as foodamt for amount and food_name
					// for foodname.
					row.put("foodamt", c.getDouble(2));
					row.put("serving_id", c.getString(3));
					row.put("serving_time", c.getString(4));
					row.put("serving_name", c.getString(5));
					row.put("food_name", c.getString(6));
					row.put("key", c.getString(7));
					row.put("totalcredit", c.getDouble(8));
					row.put("favorites", c.getString(9));
					rows.put(row);
				}
				c.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "read: " + e.getMessage());
		}
		// A read error or an unknown key leaves the array empty, so no thread is started.
		if (rows.length() == 0) {
			Log.d(TAG, "nothing to send for task " + task);
			return;
		}
		post(ctx.getString(R.string.SYNC_LINK), task, rows.toString());
	}

	private static JSONArray recipeRows(Context ctx, String table, String recipekey) throws Exception {
		JSONArray rows = new JSONArray();
		Cursor c = fvdb.getDb(ctx).rawQuery("SELECT food_id, Itemamount, serving_id, Itemserving, Itemname, recipename,"
				+ " recipeitemid, itemcredit, recipeid, servamount FROM " + table + " WHERE recipeid = ?",
				new String[] { recipekey });
		// These keys match the query's columns by position, so both lists must change together.
		String[] keys = { "food_id", "amount", "serving_id", "serving_name", "food_name", "recipename", "key",
				"creditrecipe", "keyrecipe", "servamount" };
		while (c.moveToNext()) {
			JSONObject row = new JSONObject();
			for (int i = 0; i < keys.length; i++)
				row.put(keys[i], c.getString(i));
			rows.put(row);
		}
		c.close();
		return rows;
	}

	private static void post(final String url, final int task, final String rows) {
		// The device id is captured on the calling thread, before the upload thread starts.
		final String serial = MBC2.myDevId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Services.send(url, serial, task, rows);
				} catch (Exception e) {
					Log.e(TAG, "sync_case " + task + " failed: " + e);
				}
			}
		}).start();
	}
}

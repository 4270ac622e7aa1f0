/*
 * A started service that uploads pending outbox rows and missed daily stats on a background
 * thread, then stops itself. onStartCommand starts a new worker only when none is alive, guarded
 * by the class lock and the static thread field. upload groups outbox rows by sync case in
 * first-seen order and posts each group as one JSON array. A group's rows are deleted only when
 * the server replies OK. Each missed date's stats row is then posted as case 6. send is also used
 * by SynchroTasks for single uploads.
 */
package net.zallevex.mbc2.food;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zallevex.mbc2.HTTPSSLCALL;
import net.zallevex.mbc2.MBC2;
import net.zallevex.mbc2.R;
import net.zallevex.mbc2.StatDB;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads, while the tabs are in the background, what the outbox holds and today's stats row,
 * then stops itself. Rows the server did not accept stay for the next run.
 */
public class Services extends Service {

	public static final String TAG = "Services";

	/**
	 * These are both the columns read from the stats table and the JSON keys of the case 6 row.
	 * The order matters, because values are read by column index.
	 */
	private static final String[] STAT_KEYS = { "fvpoints", "papoints", "sedpoints", "sleeppoints",
			"relaxpoints", "stresspoints", "date" };

	private static Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while the worker is alive creates no new thread. START_NOT_STICKY means
		// the system does not restart the service after killing it.
		synchronized (Services.class) {
			if (worker == null || !worker.isAlive()) {
				worker = new Thread(new Runnable() {
					public void run() {
						upload();
						stopSelf();
					}
				});
				worker.start();
			}
		}
		return START_NOT_STICKY;
	}

	private void upload() {
		try {
			StatDB stat = new StatDB(getApplicationContext());
			new syncdb(getApplicationContext()).open("DB_PASSWORD_PLACEHOLDER");
			if (MBC2.myDevId == null)
				MBC2.myDevId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

			// LinkedHashMap keeps the cases in first-seen order. For example, pending rows of
			// cases 3, 1, 3 produce two posts: case 3 with two rows, then case 1 with one.
			Map<Integer, List<syncdb.Row>> cases = new LinkedHashMap<Integer, List<syncdb.Row>>();
			for (syncdb.Row row : syncdb.pending()) {
				if (!cases.containsKey(row.syncCase))
					cases.put(row.syncCase, new ArrayList<syncdb.Row>());
				cases.get(row.syncCase).add(row);
			}
			for (Map.Entry<Integer, List<syncdb.Row>> e : cases.entrySet()) {
				JSONArray rows = new JSONArray();
				long[] ids = new long[e.getValue().size()];
				for (int i = 0; i < ids.length; i++) {
					rows.put(e.getValue().get(i).payload);
					ids[i] = e.getValue().get(i).id;
				}
				// A reply other than OK leaves the rows in the outbox. An exception ends the whole
				// run, so later cases also stay pending.
				if (post(e.getKey(), rows))
					syncdb.remove(ids);
			}

			// Each missed entry is a JSON string with a date field, and a date with no stats row
			// is skipped. The replies to these stats posts are not checked.
			for (String missed : StatDB.GetMissedDates()) {
				String date = new JSONObject(missed).getString("date");
				Cursor c = stat.getDb().query(StatDB.TBL_STAT, STAT_KEYS, "date = ?", new String[] { date },
						null, null, null);
				if (c.moveToFirst()) {
					JSONObject row = new JSONObject();
					for (int i = 0; i < STAT_KEYS.length; i++)
						row.put(STAT_KEYS[i], c.getString(i));
					post(6, new JSONArray().put(row));
				}
				c.close();
			}
		} catch (Exception e) {
			// Network or server failure: the outbox keeps its rows for the next run.
			Log.e(TAG, "upload stopped: " + e, e);
		}
	}

	private boolean post(int syncCase, JSONArray rows) throws Exception {
		// The reply is trimmed, so "OK" followed by a newline still counts as accepted.
		return "OK".equals(send(getResources().getString(R.string.SYNC_LINK), MBC2.myDevId, syncCase, rows.toString()).trim());
	}

	/** Posts the rows (a JSON array) of one sync case for the device; returns the server's reply. */
	static String send(String url, String serial, int syncCase, String rows) throws Exception {
		// The three fields are sent form-encoded. BasicResponseHandler throws on a status of 300
		// or above, so such replies reach callers as exceptions, not as text.
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);
		pairs.add(new BasicNameValuePair("serial_number", serial));
		pairs.add(new BasicNameValuePair("sync_case", Integer.toString(syncCase)));
		pairs.add(new BasicNameValuePair("rows", rows));
		httpPost.setEntity(new UrlEncodedFormEntity(pairs));
		String reply = new HTTPSSLCALL().getHttpclient().execute(httpPost, new BasicResponseHandler());
		Log.d(TAG, "sync_case " + syncCase + " : " + reply);
		return reply;
	}
}

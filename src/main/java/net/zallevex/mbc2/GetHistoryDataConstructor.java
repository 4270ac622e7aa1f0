/*
 * Downloads a user's history from the server in a chain of steps, storing each step locally before
 * fetching the next. GetHistory posts the device serial and a step number, then hands the response
 * to its handler, which starts an updateCondition thread to parse the JSON array; that thread's
 * handler then starts the next GetHistory. Starting at GET_CONDITION runs the condition and goals
 * steps and ends with onCompleteGoals. Starting at GET_FOODS_HISTORY runs foods, recipes, counts,
 * stats and manual minutes and ends with onComplete. The progress dialog and the listener are
 * static, so every instance shares them.
 */
package net.zallevex.mbc2;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zallevex.mbc2.food.fvdb;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shimmer.Session;

public class GetHistoryDataConstructor {

	Context context;
	/**
	 * Static, so one dialog is shared by every instance. Each step dismisses the current dialog
	 * before showing the next, and the error paths dismiss whichever one is current.
	 */
	static ProgressDialog mProgressDialog;

	private StatDB Stat;
	private SQLiteDatabase mDb;

	/**
	 * Step to start from. The same value is posted to the server as history_cases and reused as
	 * Message.what.
	 */
	private int cases;
	// CASES
	private static final int GET_CONDITION = 0;
	private static final int GET_FOODS_HISTORY = 1;
	private static final int GET_RECIPE_HISTORY = 2;
	private static final int GET_COUNTS_HISTORY = 3;
	private static final int GET_GOALS = 5;
	private static final int GET_STATS_HISTORY = 6;
	/**
	 * Complete and GoalsComplete are never sent to the server; they are only posted to
	 * condPostHandler to end the two chains.
	 */
	private static final int Complete = 7;
	private static final int GoalsComplete = 8;
	private static final int GET_MANMIN_HISTORY = 11;

	private GetHistoryDataConstructor me;
	/**
	 * Static, so the last listener set on any instance receives callbacks from every instance. It
	 * is read only when a chain ends, not at construction.
	 */
	protected static HistoryReceiverListener historyListener;

	/**
	 * Must run on a thread with a Looper, normally the UI thread. The GetHistory built below
	 * creates a Handler on this thread, and every later handler in the chain is created from such
	 * a handler, so all step handlers run on this thread.
	 */
	public GetHistoryDataConstructor(Context mcontext, int cases) {
		context = mcontext;
		this.cases = cases;
		Stat = new StatDB(context);
		mDb = Stat.getDb();
		// GET_CONDITION starts without a dialog; its chain shows one only when it reaches the
		// goals step.
		if (cases != GET_CONDITION)
			mProgressDialog = ProgressDialog.show(context, "",
					"Downloading data...");

		me = this;
		// we start fetching data from our server
		Thread dfThread = new Thread(null, new GetHistory(this.cases),
				"Update cases");
		dfThread.start();
	}

	public Object HTTPSSLCALL() {
		return null;

	}

	/**
	 * Does the network half of one step off the caller's thread. Its handler, bound to the
	 * constructing thread, then starts the parsing half.
	 */
	public class GetHistory implements Runnable {

		private String condResult;
		int cases;

		public GetHistory(int cases) {

			this.cases = cases;

		}

		public void run() {
			String myUrl;
			try {
				// Condition uses its own URL. All other steps share the history URL and differ
				// only by history_cases.
				if (cases == GET_CONDITION) {
					myUrl = context.getResources().getString(
							R.string.SRVcond_LINK);
					Log.d("constructor", "GET_CONDITION");
				} else
					myUrl = context.getResources().getString(
							R.string.GET_HISTORY_LINK);
				HttpPost httpPost = new HttpPost(myUrl);

				// Create a new HttpClient and Post Header
				DefaultHttpClient httpclient = new HTTPSSLCALL().getHttpclient();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						10);
				// Always use the same variable name for posting i.e the
				// android.os.Message.what value
				nameValuePairs.add(new BasicNameValuePair("serial_number",
						MBC2.myDevId));
				// The step is sent as its decimal string, e.g. GET_MANMIN_HISTORY goes as "11".
				nameValuePairs.add(new BasicNameValuePair("history_cases", Integer.toString(cases)));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// BasicResponseHandler returns the body as a string and throws for any status of
				// 300 or above, so that case lands in the catch like a network error.
				ResponseHandler<String> res = new BasicResponseHandler();

				// Any exception here, including a network failure, skips the message below. The
				// chain stops, its dialog is dismissed and no listener callback fires.
				condResult = httpclient.execute(httpPost, res);
				Message msg = new Message();
				Log.d("constructor", condResult);
				// Message.what copies the step number. A cases value outside these seven sends
				// nothing, so the chain ends here.
				switch (cases) {
				case GET_CONDITION:
					msg.what = GET_CONDITION;
					condPostHandler1.sendMessage(msg);
					break;
				case GET_FOODS_HISTORY:
					msg.what = GET_FOODS_HISTORY;
					condPostHandler1.sendMessage(msg);
					break;
				case GET_RECIPE_HISTORY:
					msg.what = GET_RECIPE_HISTORY;
					condPostHandler1.sendMessage(msg);
					break;
				case GET_COUNTS_HISTORY:
					msg.what = GET_COUNTS_HISTORY;
					condPostHandler1.sendMessage(msg);
					break;
				case GET_GOALS:
					msg.what = GET_GOALS;
					condPostHandler1.sendMessage(msg);
					break;
				case GET_STATS_HISTORY:
					msg.what = GET_STATS_HISTORY;
					condPostHandler1.sendMessage(msg);
					break;
				case GET_MANMIN_HISTORY:
					msg.what = GET_MANMIN_HISTORY;
					condPostHandler1.sendMessage(msg);
					break;

				}
			} catch (Exception e) {
				condResult = e.getMessage();
				// dismiss() hands itself to the dialog's thread; case 0 may fail before any dialog.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
			}
		}

		/**
		 * Created when its GetHistory is constructed, so it runs on that thread's Looper. The
		 * dialog is only shown and swapped here, never on the worker thread.
		 */
		private Handler condPostHandler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// The condition step has no dialog up, so nothing is dismissed here.
				case GET_CONDITION:
					Thread dfThread = new Thread(null, new updateCondition(
							condResult, GET_CONDITION), "Update CONDITION ");
					dfThread.start();
					break;
				// Each history step swaps the dialog text before parsing. Parsing runs on a fresh
				// thread so that large arrays do not block this Looper.
				case GET_FOODS_HISTORY:

					mProgressDialog.dismiss();
					mProgressDialog = ProgressDialog.show(context, "",
							"Setting Foods...");

					dfThread = new Thread(null, new updateCondition(condResult,
							GET_FOODS_HISTORY), "Update FOODS_HISTORY ");
					dfThread.start();
					break;
				case GET_RECIPE_HISTORY:

					mProgressDialog.dismiss();
					mProgressDialog = ProgressDialog.show(context, "",
							"Setting Recipe...");

					dfThread = new Thread(null, new updateCondition(condResult,
							GET_RECIPE_HISTORY), "Update RECIPE_HISTORY ");
					dfThread.start();
					break;
				case GET_COUNTS_HISTORY:

					mProgressDialog.dismiss();
					mProgressDialog = ProgressDialog.show(context, "",
							"Setting Suggestions...");

					dfThread = new Thread(null, new updateCondition(condResult,
							GET_COUNTS_HISTORY), "Update COUNTS_HISTORY ");
					dfThread.start();
					break;
				case GET_MANMIN_HISTORY:
					mProgressDialog.dismiss();
					mProgressDialog = ProgressDialog.show(context, "",
							"Setting  Manual Min...");
					dfThread = new Thread(null, new updateCondition(condResult,
							GET_MANMIN_HISTORY), "Update MANMIN_HISTORY ");
					dfThread.start();
					break;
				// Goals keeps whatever dialog is current: "Setting GOALS..." from condPostHandler,
				// or "Downloading data..." when the chain starts here.
				case GET_GOALS:

					dfThread = new Thread(null, new updateCondition(condResult,
							GET_GOALS), "Update GOALS ");
					dfThread.start();
					break;

				case GET_STATS_HISTORY:

					mProgressDialog.dismiss();
					mProgressDialog = ProgressDialog.show(context, "",
							"Setting  Stats...");

					dfThread = new Thread(null, new updateCondition(condResult,GET_STATS_HISTORY), "Update STATS_HISTORY ");
					dfThread.start();
					break;
				}
			}

		};
	}

	/**
	 * Parses one step's JSON array into local storage, then asks condPostHandler to start the next
	 * step. A JSONException skips the remaining rows and ends the chain without a callback and
	 * dismisses its dialog, while rows already saved stay saved.
	 */
	public class updateCondition implements Runnable {
		String json;
		int cases;

		public updateCondition(String json, int cases) {

			this.cases = cases;

			this.json = json;
		}

		public void run() {
			try {
				JSONArray jArray = new JSONArray(json);
				JSONObject json_data;
				Log.d("constructor", json);
				switch (cases) {
				case GET_CONDITION:

					// Rows are stored in array order. An empty array stores nothing and still
					// moves on to goals.
					for (int i = 0; i < jArray.length(); i++) {

						json_data = jArray.getJSONObject(i);

						StatDB.setcondition(json_data.getString("cond"),
								json_data.getString("start_date"));

					}
					Message msg = new Message();
					msg.what = GET_GOALS;
					condPostHandler.sendMessage(msg);

					break;
				case GET_FOODS_HISTORY:

					for (int i = 0; i < jArray.length(); i++) {

						json_data = jArray.getJSONObject(i);

						// totalcredit is passed twice: once as the raw string and once as its
						// product with foodamt. For example, totalcredit 2.5 and foodamt 2 give
						// "5.0".
						fvdb.saveFood(json_data.getString("event_time"),
								json_data.getString("food_id"),
								json_data.getString("foodamt"),
								json_data.getString("serving_id"),
								json_data.getString("serving_time"),
								json_data.getString("serving_name"),
								json_data.getString("food_name"),
								json_data.getString("key"),
								json_data.getString("totalcredit"),
								Double.toString(json_data
										.getDouble("totalcredit")
										* json_data.getDouble("foodamt")),
								json_data.getString("favorites"));

					}

					msg = new Message();
					msg.what = GET_RECIPE_HISTORY;
					condPostHandler.sendMessage(msg);
					break;
				case GET_RECIPE_HISTORY:

					for (int i = 0; i < jArray.length(); i++) {

						json_data = jArray.getJSONObject(i);

						fvdb.savetorecipe(json_data.getString("food_id"),
								json_data.getString("amount"),
								json_data.getString("serving_id"),
								json_data.getString("serving_name"),
								json_data.getString("food_name"),
								json_data.getString("recipename"),
								json_data.getString("key"),
								json_data.getString("creditrecipe"),
								json_data.getString("creditrecipe"),
								json_data.getString("keyrecipe"),
								json_data.getString("servamount"));

						Log.d("Getting history", "RECIPE  keyrecipe : "
								+ json_data.getString("keyrecipe"));

					}
					msg = new Message();
					msg.what = GET_COUNTS_HISTORY;
					condPostHandler.sendMessage(msg);
					break;
				case GET_COUNTS_HISTORY:

					for (int i = 0; i < jArray.length(); i++) {

						json_data = jArray.getJSONObject(i);
						// Drawable resource ids are stored as decimal strings for the icon value.
						String icon1 = Integer.valueOf(R.drawable.starsuggestion)
								.toString();
						String icon2 = Integer.valueOf(R.drawable.notebook)
								.toString();
						String icon3 = Integer.valueOf(R.drawable.recipeicn40)
								.toString();

						// favorites picks the record type. A value of 0 stores a recipe or history
						// entry with the server's rank, 1 stores a starred entry with rank 1000,
						// and any other number stores nothing for that row.
						switch (Integer.parseInt(json_data
								.getString("favorites"))) {

						case 0:

							// A serving_name of exactly "recipe" marks a recipe entry, read from
							// recipe_name with the recipe icon. Other entries use name and the
							// notebook icon.
							if (json_data.getString("serving_name").equals(
									"recipe")) {
								fvdb.createRecord(
										json_data.getString("recipe_name"),
										json_data.getString("key"), "recipe",
										json_data.getInt("rank"), icon3);

								Log.d("Getting history", "RECIPE  keyrecipe counts : "
										+ json_data.getString("key"));
							} else {
								fvdb.createRecordHistory(
										json_data.getString("name"),
										json_data.getString("key"),
										json_data.getString("serving_name"),
										json_data.getInt("rank"), icon2,
										json_data.getString("event_time"));
							}

							break;

						case 1:
							fvdb.createRecordHistory(
									json_data.getString("name"),
									json_data.getString("key"),
									json_data.getString("serving_name"), 1000,
									icon1, json_data.getString("event_time"));
							break;
						}

					}
					msg = new Message();
					msg.what = GET_STATS_HISTORY;
					condPostHandler.sendMessage(msg);
					break;
				case GET_GOALS:

					// Each row carries one date's goals, written through the instance StatDB
					// created in the constructor.
					for (int i = 0; i < jArray.length(); i++) {
						jArray.getJSONObject(i);
						Log.d("GetHistory", "MBC2.today " + Session.getToday());
						json_data = jArray.getJSONObject(i);

						Stat.setsrvdata(json_data.getString("date"),
								json_data.getString("fvgoal"),
								json_data.getString("pagoal"),
								json_data.getString("sedgoal"),
								json_data.getString("sleepgoal"),
								json_data.getString("relaxgoal"),
								json_data.getString("stressgoal"),
								json_data.getString("period"), "1",
								json_data.getString("stressbaseline"));

					}
					msg = new Message();
					msg.what = GoalsComplete;
					condPostHandler.sendMessage(msg);
					break;
				case GET_STATS_HISTORY:

					for (int i = 0; i < jArray.length(); i++) {

						json_data = jArray.getJSONObject(i);
						Stat.updatesrvdata(json_data.getString("fvpoints"),
								json_data.getString("papoints"),
								json_data.getString("sedpoints"),
								json_data.getString("sleeppoints"),
								json_data.getString("relaxpoints"),
								json_data.getString("stresspoints"),
								json_data.getString("date"));

					}
					msg = new Message();
					msg.what = GET_MANMIN_HISTORY;
					condPostHandler.sendMessage(msg);
					break;
				case GET_MANMIN_HISTORY:

					for (int i = 0; i < jArray.length(); i++) {

						json_data = jArray.getJSONObject(i);
						Stat.store_manual_history(
								json_data.getString("min"),
								json_data.getString("activity_name"),
								json_data.getString("aid"),
								json_data.getString("tstamp_phone"));

					}
					// Manual minutes is the last step of the history chain; Complete ends it.
					msg = new Message();
					msg.what = Complete;
					condPostHandler.sendMessage(msg);
					break;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
			}

		}

		// this handler knows what to do with the
		// message once a step has been stored
		private Handler condPostHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each case either starts the next step's download or, for GoalsComplete and
				// Complete, ends a chain. Because the next download is started only after the
				// current step's rows are stored, at most one request is in flight per chain.
				switch (msg.what) {

				case GET_RECIPE_HISTORY:
					Thread dfThread = new Thread(null, new GetHistory(
							GET_RECIPE_HISTORY), "Update Recipe History");
					dfThread.start();
					break;

				case GET_COUNTS_HISTORY:
					dfThread = new Thread(null, new GetHistory(
							GET_COUNTS_HISTORY), "Update Suggections History");
					dfThread.start();
					break;

				case GET_STATS_HISTORY:
					dfThread = new Thread(null, new GetHistory(
							GET_STATS_HISTORY), "Update Stats History");
					dfThread.start();

					break;

				case GoalsComplete:
					// Dismissed before the listener runs. If the listener builds a new instance,
					// that instance's dialog replaces the static field, and this dismiss cannot
					// close it.
					mProgressDialog.dismiss();
					HistoryCompleteGoals();

					break;
				case Complete:
					mProgressDialog.dismiss();
					HistoryComplete();

					break;
				// Reached only after the condition step, whose chain has no dialog yet, so one is
				// shown here instead of swapped.
				case GET_GOALS:
					mProgressDialog = ProgressDialog.show(context, "",
							"Setting GOALS...");
					dfThread = new Thread(null, new GetHistory(GET_GOALS),
							"Update current goals");
					dfThread.start();
					break;
				case GET_MANMIN_HISTORY:
					dfThread = new Thread(null, new GetHistory(
							GET_MANMIN_HISTORY), "Update Man Min");
					dfThread.start();
					break;

				}
			}

		};
	}

	/**
	 * Passes the outer instance, since the inner handlers reach this method through it.
	 */
	private void HistoryComplete() {
		if (null != historyListener) {
			historyListener.onComplete(this);
		}

	}

	private void HistoryCompleteGoals() {
		if (null != historyListener) {
			historyListener.onCompleteGoals(this);
		}

	}

	/**
	 * Values are reordered to match the column list: serving_id comes before food_id, and foodamt
	 * fills amount. An SQLException is logged and that row is not stored.
	 */
	private void saveFood(String time, String food_id, String foodamt,
			String serving_id, String serving_time, String serving_name,
			String food_name, String key, String credit, String totalcredit,
			String favorites) {
		String q = "INSERT INTO userfood (event_time,serving_id, food_id, foodname,serving_time,serving_name,key,credit,amount,totalcredit,favorites) VALUES (?,?,?,?,?,?,?,?,?,?,?)";

		try {
			fvdb.mDb.execSQL(q, new Object[] { time, serving_id, food_id,
					food_name, serving_time, serving_name, key, credit,
					foodamt, totalcredit, favorites });

		} catch (SQLException e) {
			Log.e("constructor", e.getMessage(), e);
		}

	}

	/**
	 * Replaces the static listener for all instances, including chains already running.
	 */
	public void setHistoryListener(HistoryReceiverListener l) {
		historyListener = l;
	}
}

package net.zallevex.mbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import net.zallevex.mbc2.food.fvdb;
import net.zallevex.studyserver.StudyServer;

import org.json.JSONArray;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shimmer.Session;

/**
 * Setup shared by the tests and the start runner: a participant's databases, the tab host and the
 * screens it starts, the study-server stand-in and a recorder of the app's uploads.
 */
public final class StartSupport {

	static final String DEVICE_ID = "356938035643809";

	private StartSupport() {
	}

	// ---- the participant and the tab host ----

	public static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A phone with a device id the app may read (MBC2 step 1). */
	static void preparePhone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(DEVICE_ID);
	}

	/** Goals rows of these days (fv 8, pa 150, sed 60, sleep 420, relax 3, stress 4), no points yet. */
	public static StatDB goals(int period, int... dayOffsets) {
		StatDB stat = new StatDB(RuntimeEnvironment.getApplication());
		for (int offset : dayOffsets)
			stat.setsrvdata(day(offset), "8", "150", "60", "420", "3", "4", Integer.toString(period), "0", "0");
		return stat;
	}

	/** User row and today's goals row. */
	static StatDB study(int condition, int period, int startDaysAgo) {
		preparePhone();
		StatDB stat = goals(period, 0);
		StatDB.setcondition(Integer.toString(condition), day(-startDaysAgo));
		Session.setWeek_pa_ach(0);
		return stat;
	}

	/** The tab host as MBC2 opens it, showing its tab at index (the last one when index < 0). */
	static Activity hostTab(int index) {
		TabActivity host = Robolectric.buildActivity(MBC2TabWidget.class).setup().get();
		host.getTabHost().setCurrentTab(index < 0 ? host.getTabWidget().getTabCount() - 1 : index);
		return host.getLocalActivityManager().getCurrentActivity();
	}

	static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Runs the main looper until the activity starts another one (network steps run meanwhile). */
	static Intent nextStarted(Activity from) {
		return await(() -> shadowOf(from).getNextStartedActivity());
	}

	/** Launches what the activity started next, as the system would. */
	static ActivityController<? extends Activity> follow(Activity from) throws Exception {
		Intent next = nextStarted(from);
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class);
		return launch(cls, next);
	}

	/** Launches what the activity started next, which must be cls. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return launch(cls, next).get();
	}

	/** Idles the main looper until the supplier gives a non-null, non-false value (20 s at most). */
	public static <T> T await(Supplier<T> s) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = s.get();
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting on the app");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void finished(final Activity a) {
		await(() -> a.isFinishing());
	}

	// ---- screens and databases ----

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	static void click(View v) {
		v.performClick();
	}

	static void click(Dialog d, int id, int times) {
		for (int i = 0; i < times; i++)
			d.findViewById(id).performClick();
	}

	static void longClick(Dialog d, int id, int times) {
		for (int i = 0; i < times; i++)
			d.findViewById(id).performLongClick();
	}

	/** The first view under v showing this text, or null. */
	public static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Taps the item of the QuickAction popup last shown that has this title. */
	public static void quickAction(String title) {
		View item = withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), title);
		assertNotNull("no action " + title, item);
		item.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first column of the query's first row, or null. */
	public static String one(SQLiteDatabase db, String sql, String... args) {
		return first(db.rawQuery(sql, args));
	}

	private static String first(Cursor c) {
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	/** One value from StatDB's database. */
	static String one(String sql, String... args) {
		return one(new StatDB(RuntimeEnvironment.getApplication()).getDb(), sql, args);
	}

	/** One value from the food database. */
	public static String food(String sql, String... args) {
		return first(fvdb.getDb(RuntimeEnvironment.getApplication()).rawQuery(sql, args));
	}

	/** The texts shown on the activity's screen, one a line. */
	static String screen(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append(":\n");
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append("  ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	// ---- servers ----

	private static int port(int link) {
		return Uri.parse(RuntimeEnvironment.getApplication().getString(link)).getPort();
	}

	/** Binds the app's server port; waits while another test run on this machine holds it. */
	private static <T> T bind(Callable<T> open) throws Exception {
		for (int tries = 0;; tries++) {
			try {
				return open.call();
			} catch (BindException e) {
				if (tries == 600)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	/** The stand-in on the port of the app's server links, with the participants of study.json. */
	static StudyServer startServer() throws Exception {
		return bind(() -> StudyServer.start(port(R.string.SET_DROID), new File("stubs/studyserver/study.json")));
	}

	/** Each test with the study-server stand-in running and the phone prepared. */
	static final class Study extends ExternalResource {
		private StudyServer server;

		@Override
		protected void before() throws Throwable {
			server = startServer();
			preparePhone();
		}

		@Override
		protected void after() {
			stop();
		}

		void stop() {
			if (server != null)
				server.stop();
			server = null;
		}
	}

	/** POSTs a form as the app does and returns the reply. */
	static String post(int link, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(link))
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.ISO_8859_1));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Rows the device uploaded earlier (an earlier install), POSTed as the app's uploads are. */
	static String upload(int syncCase, String rows) throws Exception {
		return post(R.string.SYNC_LINK, "serial_number=" + DEVICE_ID + "&sync_case=" + syncCase + "&rows="
				+ URLEncoder.encode(rows, "ISO-8859-1"));
	}

	/**
	 * Stands in for the study server's sync link (and the other links on its port): records each
	 * form the app posts (sync_case, rows, serial_number, ...) and answers OK.
	 */
	public static final class Uploads {
		private final List<Map<String, String>> forms = new ArrayList<Map<String, String>>();
		private final HttpServer server;

		public Uploads() throws Exception {
			server = bind(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", port(R.string.SYNC_LINK)), 0));
			server.createContext("/", ex -> {
				Map<String, String> form = new HashMap<String, String>();
				for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
					String[] p = kv.split("=", 2);
					form.put(p[0], URLDecoder.decode(p.length > 1 ? p[1] : "", "ISO-8859-1"));
				}
				synchronized (forms) {
					forms.add(form);
				}
				ex.sendResponseHeaders(200, 2);
				ex.getResponseBody().write("OK".getBytes());
				ex.close();
			});
			server.start();
		}

		/** The rows of the first upload of this case from this device (MBC2.myDevId), once it came. */
		public JSONArray rows(int syncCase) throws Exception {
			String device = MBC2.myDevId;
			return new JSONArray(await(() -> {
				synchronized (forms) {
					for (Map<String, String> f : forms)
						if (Integer.toString(syncCase).equals(f.get("sync_case")) && device.equals(f.get("serial_number")))
							return f.get("rows");
				}
				return null;
			}));
		}

		/** The value of this field in the first form that had it, once it came. */
		public String field(String name) {
			return await(() -> {
				synchronized (forms) {
					for (Map<String, String> f : forms)
						if (f.containsKey(name))
							return f.get(name);
				}
				return null;
			});
		}

		public void stop() {
			server.stop(0);
		}
	}
}

package net.zallevex.mbc2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import net.zallevex.studyserver.StudyServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Setup shared by the start runner and the start tests: stand-in server, phone, launches. */
final class StartSupport {

	static final String DEVICE_ID = "356938035643809";

	private StartSupport() {
	}

	/**
	 * The stand-in on the port of the app's server links, with the participants of study.json;
	 * waits while another test run holds the port.
	 */
	static StudyServer startServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int port = Uri.parse(app.getString(R.string.SET_DROID)).getPort();
		for (int tries = 0;; tries++) {
			try {
				return StudyServer.start(port, new File("stubs/studyserver/study.json"));
			} catch (BindException e) {
				if (tries == 600)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	/** A phone with a device id the app may read (MBC2 step 1). */
	static void preparePhone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(DEVICE_ID);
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

	/** Idles the main looper until the supplier gives a non-null, non-false value (20 s at most). */
	static <T> T await(Supplier<T> s) {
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

	/** Rows the device uploaded earlier (an earlier install), POSTed as the app's uploads are. */
	static String upload(int syncCase, String rows) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.SYNC_LINK))
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("serial_number=" + DEVICE_ID + "&sync_case=" + syncCase + "&rows="
					+ URLEncoder.encode(rows, "ISO-8859-1")).getBytes(StandardCharsets.ISO_8859_1));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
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
}

/*
 * Tests the app's start from the launcher on a 5-inch phone: registration through PhoneChecker's
 * login dialog, later starts of a participant already stored, and the tab host's tabs. The Study
 * rule starts the local study server on the app's link port and prepares the phone before each
 * test, then stops the server after it. Each step moves forward with StartSupport's follow and
 * await, which idle the main looper until the app starts its next activity or shows the awaited
 * toast or dialog. Some tests stop the rule's server early and bind a StartSupport.Uploads
 * recorder to the same port to capture the forms the app posts. The results are read back from
 * StatDB's tables and the food database.
 */
package net.zallevex.mbc2;

import static net.zallevex.mbc2.StartSupport.await;
import static net.zallevex.mbc2.StartSupport.follow;
import static net.zallevex.mbc2.StartSupport.food;
import static net.zallevex.mbc2.StartSupport.launch;
import static net.zallevex.mbc2.StartSupport.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.LocalDate;

import net.zallevex.mbc2.food.Services;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;

/**
 * The start jobs, each from the launcher with the study-server stand-in (food.Services
 * starting when the tabs go to the background: TodayUploadTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class StartTest {

	/**
	 * Study.stop clears its server field, so after() does nothing more when a test has already
	 * stopped the server itself.
	 */
	@Rule
	public final StartSupport.Study server = new StartSupport.Study();

	/**
	 * The app's first screen after MBC2, with MBC2's started intent launched as the system would
	 * launch it.
	 */
	private static Activity firstScreen() throws Exception {
		return follow(launch(MBC2.class, new Intent()).get()).get();
	}

	/**
	 * Relies on the login dialog being the latest dialog shown. The caller presses Done itself.
	 */
	private static Dialog loginDialog(String login, String password, String studyId) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.username_edit)).setText(login);
		((EditText) d.findViewById(R.id.password_edit)).setText(password);
		((EditText) d.findViewById(R.id.studyid_edit)).setText(studyId);
		return d;
	}

	/** "Registration complete." → MBC2 again → downloads → the tab host's tabs. */
	private static String registeredToTabs(Activity phoneChecker) throws Exception {
		// The intent is only peeked, not taken, so follow below can still take it and launch MBC2
		// again.
		await(() -> "Registration complete.".equals(ShadowToast.getTextOfLatestToast()));
		Intent again = shadowOf(phoneChecker).peekNextStartedActivity();
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(phoneChecker.isFinishing());
		Activity mbc2 = follow(phoneChecker).get();
		assertEquals(MBC2.class, mbc2.getClass());
		Activity tabs = follow(mbc2).get();
		assertEquals(MBC2TabWidget.class, tabs.getClass());
		return tabClasses((TabActivity) tabs);
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void newInstallChecksTheScreenSize() throws Exception {
		// At 320x470 dp, PhoneChecker refuses the phone: the text reads Sorry and the button that
		// goes on to registration is gone.
		Activity small = firstScreen();
		assertEquals(PhoneChecker.class, small.getClass());
		assertEquals("Sorry", ((TextView) small.findViewById(R.id.textView2)).getText().toString());
		assertEquals(View.GONE, small.findViewById(R.id.button1).getVisibility());

		// The qualifiers change inside the same test. The second launch at the 5-inch size is
		// accepted, and no condition has been stored yet.
		RuntimeEnvironment.setQualifiers("w411dp-h731dp");
		Activity big = firstScreen();
		assertEquals("Congrats!", ((TextView) big.findViewById(R.id.textView2)).getText().toString());
		assertEquals(View.VISIBLE, big.findViewById(R.id.button1).getVisibility());
		assertFalse(StatDB.checkCondition());
	}

	@Test
	public void typedRegistrationDownloadsConditionGoalsAndHistory() throws Exception {
		// With Bluetooth on, the click opens the login dialog directly. The next test shows the
		// enable request that a click makes when Bluetooth is off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Activity pc = firstScreen();
		pc.findViewById(R.id.button1).performClick();
		loginDialog("ann", "apple-21", "101").findViewById(R.id.Done).performClick();
		await(() -> "Registration complete.".equals(ShadowToast.getTextOfLatestToast()));

		// what this device uploaded before (an earlier install) comes back with the history
		String today = shimmer.Session.getToday();
		// These are posted after the toast and before MBC2 runs again, so the downloads it then
		// starts find these rows for DEVICE_ID. Each sync_case carries rows that are checked in a
		// different table below.
		assertEquals("OK", StartSupport.upload(3, "[{\"event_time\":\"" + today + " 08:10:00\","
				+ "\"food_id\":\"11\",\"foodamt\":2,\"serving_id\":\"4\",\"serving_time\":\"Breakfast\","
				+ "\"serving_name\":\"cup\",\"food_name\":\"Apple\",\"key\":\"k1\",\"totalcredit\":1.5,"
				+ "\"favorites\":\"1\"}]"));
		assertEquals("OK", StartSupport.upload(2, "[{\"food_id\":\"11\",\"amount\":\"2\",\"serving_id\":\"4\","
				+ "\"serving_name\":\"cup\",\"food_name\":\"Apple\",\"recipename\":\"Salad\",\"key\":\"i1\","
				+ "\"creditrecipe\":\"0.5\",\"keyrecipe\":\"r1\",\"servamount\":\"1\"}]"));
		assertEquals("OK", StartSupport.upload(6, "[{\"fvpoints\":\"5\",\"papoints\":\"30\",\"sedpoints\":\"0\","
				+ "\"sleeppoints\":\"0\",\"relaxpoints\":\"0\",\"stresspoints\":\"0\",\"date\":\"" + today + "\"}]"));
		assertEquals("OK", StartSupport.upload(11, "[{\"min\":\"25\",\"activity_name\":\"Walking\",\"aid\":\"a1\","
				+ "\"tstamp_phone\":\"" + today + " 07:00:00\"}]"));

		assertEquals("TabMe TabAdd TabStats", registeredToTabs(pc));
		assertEquals("2", one("SELECT condition FROM tbl_user"));
		// Numbers may read back as "1.0", so ".0" is stripped before comparing.
		assertEquals("1", one("SELECT period FROM tbl_stat WHERE date = ?", today).replace(".0", ""));
		assertEquals("8", one("SELECT fvgoal FROM tbl_stat WHERE date = ?", today).replace(".0", ""));
		assertEquals("5", one("SELECT fvpoints FROM tbl_stat WHERE date = ?", today).replace(".0", ""));
		assertEquals("25", one("SELECT man_min FROM tbl_manual"));
		// The expected 3.0 is the uploaded totalcredit 1.5 times its foodamt 2.
		assertEquals(3.0, Double.parseDouble(food("SELECT totalcredit FROM userfood WHERE key = 'k1'")), 0);
		assertEquals("Salad", food("SELECT recipename FROM tbl_recipe WHERE recipeid = 'r1'"));
		assertEquals("1000", food("SELECT rank FROM records WHERE key = 'k1'"));
	}

	@Test
	public void scannedCodeRegistersAfterBluetoothIsSwitchedOn() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity pc = firstScreen();
		pc.findViewById(R.id.button1).performClick();
		// Bluetooth is off, so the click first asks for Bluetooth to be enabled. Answering
		// RESULT_OK lets registration go on to the dialog.
		Intent enable = shadowOf(pc).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(pc).receiveResult(enable, Activity.RESULT_OK, null);

		ShadowDialog.getLatestDialog().findViewById(R.id.scan).performClick();
		Intent scan = shadowOf(pc).getNextStartedActivity();
		assertEquals(IntentIntegrator.ACTION_SCAN, scan.getAction());
		// The scanner's result intent carries the code under SCAN_RESULT, standing in for the
		// participant typing the login.
		shadowOf(pc).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra(IntentIntegrator.SCAN_RESULT, "MBC2-CLEO-103"));

		// The scanned code's participant gets condition 3 and fvgoal 7. Its tab set matches
		// condition 3 with period 0 in the table test below.
		assertEquals("TabMe2 TabAdd TabStats2", registeredToTabs(pc));
		assertEquals("3", one("SELECT condition FROM tbl_user"));
		assertEquals("7", one("SELECT fvgoal FROM tbl_stat WHERE date = ?", shimmer.Session.getToday())
				.replace(".0", ""));
	}

	@Test
	public void refusedLoginShowsTheReplyAndAsksAgain() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Activity pc = firstScreen();
		pc.findViewById(R.id.button1).performClick();
		Dialog first = loginDialog("ann", "wrong", "101");
		first.findViewById(R.id.Done).performClick();
		// The server's refusal text comes back as a toast, and a new login dialog replaces the
		// first one. No activity is started and no condition is stored.
		await(() -> "Wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		assertNull(shadowOf(pc).getNextStartedActivity());
		assertFalse(StatDB.checkCondition());
	}

	/** The Wi-Fi address read at register() goes out encrypted as "5", as the Bluetooth one as "6". */
	@Test
	public void registrationSendsTheWifiAddress() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Activity pc = firstScreen();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("00:1a:2b:3c:4d:5e");
		shadowOf((WifiManager) pc.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// Frees the app's server port so the recorder can bind it. Uploads' bind retries on
		// BindException.
		server.stop();
		StartSupport.Uploads recorder = new StartSupport.Uploads();
		try {
			pc.findViewById(R.id.button1).performClick();
			loginDialog("ann", "apple-21", "101").findViewById(R.id.Done).performClick();
			// field waits until a posted form has loginobject. Its key "5" must hold the hex form
			// of the MAC address encrypted with MCrypt.
			assertEquals(MCrypt.bytesToHex(new MCrypt().encrypt("00:1a:2b:3c:4d:5e")),
					new JSONObject(recorder.field("loginobject")).getString("5"));
		} finally {
			recorder.stop();
		}
	}

	/** A step that fails (a reply that is no JSON array, then no server) takes its dialog down. */
	@Test
	public void failedHistoryStepsDismissTheirDialog() throws Exception {
		// A plain Activity serves as the context, so no app screen starts a step of its own.
		Activity a = launch(Activity.class, new Intent()).get();
		server.stop();
		// The recorder answers every post with "OK", which is not a JSON array, so the history
		// step fails.
		StartSupport.Uploads ok = new StartSupport.Uploads();
		new GetHistoryDataConstructor(a, 1);
		// Waits until two dialogs have been shown and the latest one has been dismissed.
		await(() -> ShadowDialog.getShownDialogs().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		ok.stop();
		// With the recorder stopped, nothing listens on the port, so the step fails on the
		// connection. A further dialog must again end dismissed.
		new GetHistoryDataConstructor(a, 1);
		await(() -> ShadowDialog.getShownDialogs().size() > 2 && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** A participant who registered earlier: condition and a goals row of that period. */
	private static void registeredEarlier(String cond, int period, int daysAgo) {
		StatDB stat = new StatDB(RuntimeEnvironment.getApplication());
		// Old rows are deleted first, so each call replaces the participant. The table test calls
		// this once per case within one test.
		stat.getDb().delete("tbl_user", null, null);
		stat.getDb().delete("tbl_stat", null, null);
		// The start date lies 14 days per period before the goals row. For period 1 and daysAgo 1,
		// the start is 15 days ago and the goals row is dated yesterday.
		StatDB.setcondition(cond, LocalDate.now().minusDays(14 * period + daysAgo).toString());
		stat.setsrvdata(LocalDate.now().minusDays(daysAgo).toString(), "8", "150", "60", "7", "3", "4",
				Integer.toString(period), "1", "5");
	}

	private static ActivityController<? extends Activity> tabHost() throws Exception {
		// A stored participant must lead from MBC2 straight to the tab host.
		ActivityController<? extends Activity> tabs = follow(launch(MBC2.class, new Intent()).get());
		assertEquals(MBC2TabWidget.class, tabs.get().getClass());
		return tabs;
	}

	/** The activity class of each tab, opening the tabs one by one as a participant does. */
	private static String tabClasses(TabActivity host) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
			// Switching to a tab creates its activity, so the current activity after each switch
			// is that tab's. With no tabs the result is "".
			host.getTabHost().setCurrentTab(i);
			sb.append(i == 0 ? "" : " ")
					.append(host.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
		}
		return sb.toString();
	}

	@Test
	public void laterStartOpensTheTabsWithoutTheNetwork() throws Exception {
		// The server is stopped first, to show that no request is needed on this start.
		server.stop();
		registeredEarlier("2", 1, 1);
		Activity mbc2 = launch(MBC2.class, new Intent()).get();
		// Taken without await: MBC2 has already started the tab host and is finishing once setup
		// returns.
		Intent next = shadowOf(mbc2).getNextStartedActivity();
		assertEquals(MBC2TabWidget.class.getName(), next.getComponent().getClassName());
		assertTrue(mbc2.isFinishing());
		// The seeded goals row is dated yesterday, so today's row with period 1 comes from this
		// launch.
		assertEquals("1", one("SELECT period FROM tbl_stat WHERE date = ?", shimmer.Session.getToday())
				.replace(".0", ""));
	}

	@Test
	public void tabHostShowsTheTabsOfConditionAndPeriod() throws Exception {
		// Each case is condition, period and the expected tab classes. Condition 4 gives a tab
		// host with no tabs.
		String[][] cases = { { "1", "6", "MeTabControl TabAdd2 TabActControl StatsAsMtControl" },
				{ "1", "7", "MeTabControl StatsAsMtControl" }, { "1", "2", "MeTabControl TabStatsControl" },
				{ "2", "1", "TabMe TabAdd TabStats" }, { "2", "6", "TabMe TabAdd StatsAsMt" },
				{ "3", "4", "TabMe TabAdd TabStats" }, { "3", "8", "TabMe TabAdd StatsAsMt" },
				{ "3", "0", "TabMe2 TabAdd TabStats2" }, { "4", "1", "" } };
		for (String[] c : cases) {
			registeredEarlier(c[0], Integer.parseInt(c[1]), 0);
			assertEquals("condition " + c[0] + " period " + c[1], c[2],
					tabClasses((TabActivity) tabHost().get()));
		}
	}

	@Test
	public void todayTappedAgainRebuildsTheTabsAndStopsTheUploadsInTheForeground() throws Exception {
		registeredEarlier("2", 1, 0);
		ActivityController<? extends Activity> tabs = tabHost();
		TabActivity host = (TabActivity) tabs.get();
		View today = host.getTabWidget().getChildTabViewAt(0);
		host.getTabHost().setCurrentTab(2);
		// Tapping Today from another tab only switches to tab 0.
		today.performClick();
		assertEquals(0, host.getTabHost().getCurrentTab());
		// Cleared here so the assertion below shows that the second tap set it.
		MBC2App.meUpdateNeeded = false;
		// A tap on Today while it is already showing starts the tab host again with CLEAR_TOP and
		// stops the Services upload service.
		today.performClick();
		assertTrue(MBC2App.meUpdateNeeded);
		Intent again = shadowOf((Activity) host).peekNextStartedActivity();
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// in the foreground the upload service is stopped
		assertEquals(Services.class.getName(),
				shadowOf((Activity) host).getNextStoppedService().getComponent().getClassName());
		// CLEAR_TOP: the new tab host is built, then the old one is destroyed
		TabActivity rebuilt = (TabActivity) follow(host).get();
		// Destroyed only after the new host has been built, matching the order that CLEAR_TOP
		// gives.
		tabs.pause().stop().destroy();
		assertEquals("TabMe TabAdd TabStats", tabClasses(rebuilt));
	}
}

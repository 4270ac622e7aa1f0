/*
 * Checks that pausing the tab host hands the outbox and today's stats to the Services upload
 * service. backgroundTheTabs prepares one stress entry and one relaxation point and pauses the
 * host. It then runs the started service by hand until the service stops itself. The first test
 * registers the device through post, then reads back what the server stored with history. The
 * second test leaves the device unregistered and checks that the outbox keeps its row.
 */
package net.zallevex.mbc2;

import static net.zallevex.mbc2.StartSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.net.URLEncoder;

import net.zallevex.mbc2.food.Services;
import net.zallevex.mbc2.food.syncdb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TodayUploadTest {

	@Rule
	public final StartSupport.Study server = new StartSupport.Study();

	@Before
	public void noDeviceIdYet() {
		// myDevId is static, so it is cleared before each test. The first test checks that the
		// upload sets it to DEVICE_ID, and the second needs a device that was never registered.
		MBC2.myDevId = null;
	}

	private static JSONArray history(int hcase) throws Exception {
		// history_cases picks the upload case to read back: 15 gives the stress rows, which is the
		// case the outbox row carries in the second test, and 6 gives the daily stats rows.
		return new JSONArray(post(R.string.GET_HISTORY_LINK, "serial_number=" + DEVICE_ID + "&history_cases=" + hcase));
	}

	/** Leaves a stress entry in the outbox and a relaxation point in today's row, then pauses the tabs. */
	private static ServiceController<Services> backgroundTheTabs() {
		study(1, 1, 20);
		// setup() takes the host through create, start and resume, so its current local activity
		// is the first tab.
		ActivityController<MBC2TabWidget> host = Robolectric.buildActivity(MBC2TabWidget.class).setup();
		Activity tab = host.get().getLocalActivityManager().getCurrentActivity();
		click(tab.findViewById(R.id.RelaxLayout));
		// The outbox database is opened on the tab's context before the static SaveStress adds a
		// row to it.
		new syncdb(tab).open("DB_PASSWORD_PLACEHOLDER");
		syncdb.SaveStress(new String[] { "2", "3", "-1", "4" });
		// Pausing the host starts the upload service. Robolectric only records that intent, so the
		// test checks it and then creates and starts the service by hand.
		host.pause();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Services.class.getName(), started.getComponent().getClassName());
		ServiceController<Services> service = Robolectric.buildService(Services.class, started).create();
		service.startCommand(0, 1);
		// Waiting until the service stops itself means the uploads it began are done before any
		// assertion runs.
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		return service;
	}

	@Test
	public void pausedTabsUploadTheOutboxAndTodaysStatsAndClearWhatWasAccepted() throws Exception {
		// Keys "2", "8" and "4" fill the registration object; "4" holds DEVICE_ID encrypted with
		// MCrypt and written as hex.
		JSONObject login = new JSONObject().put("2", "MBC2-BEN-102").put("8", 2)
				.put("4", MCrypt.bytesToHex(new MCrypt().encrypt(DEVICE_ID)));
		// The device is registered first so the server accepts the uploads that follow, which
		// leaves the outbox empty.
		assertEquals("REGISTRATION SUCCEEDED", post(R.string.SET_DROID, "loginobject=" + URLEncoder.encode(login.toString(), "UTF-8")));
		backgroundTheTabs();
		assertTrue(syncdb.pending().isEmpty());
		// "2" is the first value passed to SaveStress, read back through the stress history.
		assertEquals("2", history(15).getJSONObject(0).getString("Home"));
		JSONObject stats = history(6).getJSONObject(0);
		assertEquals(day(0), stats.getString("date"));
		assertEquals(1.0, stats.getDouble("relaxpoints"), 0);
		// myDevId was cleared before the test; the upload path has set it to the registered device
		// id.
		assertEquals(DEVICE_ID, MBC2.myDevId);
	}

	@Test
	public void rowsTheServerRefusesStayInTheOutbox() throws Exception {
		backgroundTheTabs(); // device never registered: UNKNOWN DEVICE
		assertEquals(1, syncdb.pending().size());
		// The refused stress row keeps its case 15, the same case that history(15) reads in the
		// test above.
		assertEquals(15, syncdb.pending().get(0).syncCase);
	}
}

/*
 * Runs TabActControl, built with the plain intent the tab host gives it. One test follows the
 * sedentary tile from no plan to a plan saved for today, then stops the sensor service through the
 * options menu. The other enters the swap code in a menu dialog, first wrong and then right. The
 * menu helper fills a RoboMenu, selects an item by id and returns the alert dialog raised; confirm
 * accepts that dialog and then idles the main looper.
 */
package net.zallevex.mbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import net.zallevex.mbc2.food.fvdb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shimmer.BioFeedbackService;
import shimmer.S2DB;

@RunWith(RobolectricTestRunner.class)
public class TabActControlTest {

    private Application app;
    private ActivityController<TabActControl> tab;

    @Before
    public void openTab() {
        // started is a static flag, so it is cleared before each test to keep an earlier test's
        // service state out of this one.
        BioFeedbackService.started = false;
        app = RuntimeEnvironment.getApplication();
        // The intent the tab host gives the Activity tab (condition 1, periods 6, 8, 10, 12).
        tab = Robolectric.buildActivity(TabActControl.class, new Intent().setClass(app, TabActControl.class)).setup();
    }

    private AlertDialog menu(int itemId) {
        RoboMenu options = new RoboMenu(app);
        tab.get().onCreateOptionsMenu(options);
        // The activity builds the menu itself, and the selected item must be reported as handled.
        assertTrue(tab.get().onOptionsItemSelected(options.findItem(itemId)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the button posts, such as stopping the service, before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return tab.get().findViewById(id);
    }

    @Test
    public void sedentaryTileFollowsTodaysPlanAndDisconnectStopsTheServiceOnceConfirmed() {
        // With no sedentary plan for today, the question mark shows and the tile has the
        // roundlist4 background.
        assertEquals(View.VISIBLE, view(R.id.QM1).getVisibility());
        assertEquals(R.layout.roundlist4, shadowOf(view(R.id.SedLayout).getBackground()).getCreatedFromResId());

        view(R.id.SedLayout).performClick();
        Intent plan = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(MeScreenTime.class.getName(), plan.getComponent().getClassName());
        // The tile opens MeScreenTime with the existing plan extra, here 50.
        assertEquals("50", plan.getStringExtra("existingplan"));

        // Today's plan saved while the tab was away; the tile follows on return.
        fvdb.getDb(app).execSQL("INSERT INTO tbl_sed (event_time, when_sed) VALUES (DATETIME('NOW','localtime'), DATE('NOW','localtime'))");
        // Stepping through pause, stop, restart, start and resume makes the tab read today's plan
        // again, as on return from another screen.
        tab.pause().stop().restart().start().resume();
        assertEquals(View.INVISIBLE, view(R.id.QM1).getVisibility());
        assertEquals(R.layout.layout5, shadowOf(view(R.id.SedLayout).getBackground()).getCreatedFromResId());

        // Disconnect Shimmer (the widget following the service: ButtonWidgetTest)
        AlertDialog dialog = menu(3);
        // No service is stopped while the confirm dialog is only shown.
        assertNull(shadowOf(app).getNextStoppedService());
        confirm(dialog);
        assertEquals(BioFeedbackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void swapCodeWrongKeepsTheSensorRightForgetsItAndOpensBluetooth() {
        // A sensor address is stored first, so both attempts can be checked against it.
        S2DB.getInstance().store_config("s_addr", "00:06:66:00:00:01");

        AlertDialog dialog = menu(4);
        ((EditText) shadowOf(dialog).getView()).setText("swap_code_placeholder");
        confirm(dialog);
        // The wrong code shows the toast, keeps the stored address and starts nothing.
        assertEquals("The Password is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals("00:06:66:00:00:01", S2DB.getInstance().getSHID());
        assertNull(shadowOf(tab.get()).getNextStartedActivity());

        dialog = menu(4);
        ((EditText) shadowOf(dialog).getView()).setText("SWAP_CODE_PLACEHOLDER");
        confirm(dialog);
        // The right code clears the address, opens the Bluetooth settings screen and finishes the
        // tab.
        assertNull(S2DB.getInstance().getSHID());
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(tab.get()).getNextStartedActivity().getAction());
        assertTrue(tab.get().isFinishing());
    }
}

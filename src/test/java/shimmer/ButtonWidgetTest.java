/*
 * Robolectric tests of the ButtonWidget home-screen widget and what it drives: starting and
 * stopping BioFeedbackService, and opening MePADisplay. Before each test the static started flag
 * is cleared and one widget is created from R.layout.widget through the shadow AppWidgetManager.
 * The tests act by clicking views in the widget's rendered view and then idling the main looper so
 * that posted work runs. Robolectric only records service start and stop requests, so
 * runStartedService takes the recorded start intent and builds and starts the service from it. The
 * tests also read the database through S2DB to check the logged events and to seed today's active
 * minutes.
 */
package shimmer;

import static net.zallevex.mbc2.StartSupport.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.zallevex.mbc2.MePADisplay;
import net.zallevex.mbc2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ButtonWidgetTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    private int id;

    @Before
    public void addWidget() {
        // The flag is static and not tied to one test, so a value left by an earlier test would
        // decide how the widget is first drawn; the second widget in the first test shows that a
        // running service hides the start button.
        BioFeedbackService.started = false;
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        id = widgets.createWidget(ButtonWidget.class, R.layout.widget);
    }

    private void tap(int viewId) {
        widgets.getViewFor(id).findViewById(viewId).performClick();
        // The click's results (toast, start or stop request, widget redraw) are posted to the main
        // looper, so they are run here before any assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int viewId) {
        return widgets.getViewFor(id).findViewById(viewId).getVisibility();
    }

    /** What the system does with a start request: create and start the service. */
    private ServiceController<BioFeedbackService> runStartedService() {
        // Takes the oldest start request not yet consumed, so each call pairs with exactly one
        // earlier tap; if there was no tap, start is null and the next line fails.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BioFeedbackService.class.getName(), start.getComponent().getClassName());
        // The service is created and then given onStartCommand with flags 0 and start id 1, which
        // is what sets BioFeedbackService.started in the assertion that follows.
        return Robolectric.buildService(BioFeedbackService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void buttonStartsThenStopsTheServiceAndTheWidgetFollows() {
        assertEquals(View.VISIBLE, visibility(R.id.button_one));
        assertEquals(View.INVISIBLE, visibility(R.id.bar8));

        tap(R.id.button_one);
        assertEquals("Shimmer Service Started", ShadowToast.getTextOfLatestToast());
        ServiceController<BioFeedbackService> service = runStartedService();
        assertTrue(BioFeedbackService.started);
        // a widget drawn while the service runs hides the start button
        int added = widgets.createWidget(ButtonWidget.class, R.layout.widget);
        assertEquals(View.INVISIBLE, widgets.getViewFor(added).findViewById(R.id.button_one).getVisibility());

        tap(R.id.button_one);
        assertEquals("Service Stopped", ShadowToast.getTextOfLatestToast());
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(BioFeedbackService.class.getName(), stop.getComponent().getClassName());
        // stopService is only recorded, so destroying the controller runs onDestroy; the
        // assertions below expect it to clear started and to redraw the first widget with its
        // button visible again.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BioFeedbackService.started);
        assertEquals(View.VISIBLE, visibility(R.id.button_one));

        SQLiteDatabase db = S2DB.getInstance().getDb();
        // One start and one stop were logged for the whole toggle, and no duplicates.
        assertEquals("service_start,service_stop", one(db, "SELECT group_concat(event_type) FROM tbl_events ORDER BY _id"));
        db.close();

        // The redrawn widget still answers: the next tap starts the service again.
        tap(R.id.button_one);
        assertEquals("Shimmer Service Started", ShadowToast.getTextOfLatestToast());
        runStartedService();
    }

    @Test
    public void bodyOpensTodaysMinutesAndServiceState() {
        tap(R.id.button_one);
        runStartedService();
        SQLiteDatabase db = S2DB.getInstance().getDb();
        // The date comes from SQLite's 'localtime' so that the row falls on the database's own
        // today; 37 is the minutes value that the display must show.
        S2DB.getInstance().store_aminutes(37, 300, 1, 10f, 0, 0, (short) 90, one(db, "SELECT DATE('NOW','localtime')") + " 10:00:00");
        db.close();

        tap(R.id.widget0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MePADisplay.class.getName(), open.getComponent().getClassName());
        assertEquals("ConfigureWidget", open.getAction());
        // setup() creates, starts, resumes and shows the activity, so its text views are filled
        // before they are read.
        ActivityController<MePADisplay> display = Robolectric.buildActivity(MePADisplay.class, open).setup();
        MePADisplay a = display.get();
        assertEquals("Active minutes today: 37", ((TextView) a.findViewById(R.id.paminutes)).getText().toString());
        // Reads "on" because the tap and runStartedService at the start of this test left the
        // service running.
        assertEquals("Sensor service: on", ((TextView) a.findViewById(R.id.paservice)).getText().toString());
        a.findViewById(R.id.paclose).performClick();
        assertTrue(a.isFinishing());
    }
}

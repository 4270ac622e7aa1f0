package shimmer;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import java.util.ArrayList;

/**
 * Background sensor service, started and stopped from the widget and stopped from the Activity
 * tab. started is true while it runs. Start and stop are recorded in tbl_events. The Bluetooth
 * link to the sensor is not made here, so no counts arrive.
 */
public class BioFeedbackService extends Service {

	public static boolean started = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// The S2DB object is constructed before getInstance() is read and opened.
		new S2DB(getApplicationContext()); S2DB.getInstance().open();
		S2DB.getInstance().store_event("service_start");
		ShimmerBH device = new ShimmerBH(new ArrayList<Messenger>());
		Log.i(Constants.TAG, "Service started, " + device.getModelInfo().name + " stored: " + S2DB.getInstance().getSHID());
		started = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The shared S2DB handle stays open, since the Activity tab uses it too. The widget is redrawn
	 * through its own onUpdate, which shows the start button again with its click handlers.
	 */
	@Override
	public void onDestroy() {
		S2DB.getInstance().store_event("service_stop");
		started = false;
		int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, ButtonWidget.class));
		sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(this, ButtonWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		super.onDestroy();
	}
}

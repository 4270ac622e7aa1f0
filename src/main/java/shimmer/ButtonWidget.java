/*
 * Home-screen widget provider whose button toggles BioFeedbackService on and off. onUpdate builds
 * the widget views. It wires the button to a broadcast back to this provider and the widget body
 * to open MePADisplay. It sets view visibility from the static BioFeedbackService.started flag.
 * onReceive catches that broadcast, starts or stops the service by the same flag, shows a toast
 * and redraws every instance.
 */
package shimmer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import net.zallevex.mbc2.MePADisplay;
import net.zallevex.mbc2.R;

public class ButtonWidget extends AppWidgetProvider {

	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
	/**
	 * Action of the button's broadcast; onReceive compares against it to decide whether a
	 * broadcast should toggle the service.
	 */
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
	
	String msg;
	boolean update = false;	

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget);
		
		Intent configIntent = new Intent(context, MePADisplay.class); 
		configIntent.setAction(ACTION_WIDGET_CONFIGURE);

		Intent active = new Intent(context, ButtonWidget.class); 
		active.setAction(ACTION_WIDGET_RECEIVER); // sets the new action that the widget is going to intercept, thus causing us to catch it in the Provider

		active.putExtra("msg", "Message for Button 1");
		// Request code 0 with flags 0 returns an existing matching PendingIntent unchanged, and
		// extras do not count in the match, so an earlier msg extra stays in effect.
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,0,active,0);
		PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);

		// Register an onClickListener
		remoteViews.setOnClickPendingIntent(R.id.button_one, actionPendingIntent);
		// Clicks on the button send the broadcast handled by onReceive; clicks on the root view
		// open MePADisplay.
		remoteViews.setOnClickPendingIntent(R.id.widget0, configPendingIntent);

		// When the flag is false, only the button shows and all eight bars are hidden; otherwise
		// the button is hidden.
		if (!BioFeedbackService.started) {
			remoteViews.setViewVisibility(R.id.button_one, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.bar1, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.bar2, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.bar3, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.bar4, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.bar5, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.bar6, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.bar7, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.bar8, View.INVISIBLE);

		} else {
			remoteViews.setViewVisibility(R.id.button_one, View.INVISIBLE);
			if (!BioFeedbackService.started) {
				remoteViews.setViewVisibility(R.id.button_one, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.bar1, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.bar2, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.bar3, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.bar4, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.bar5, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.bar6, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.bar7, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.bar8, View.INVISIBLE);
			}		
		}
		// Pushes the same views to every widget id passed in.
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Deletion is handled here by reading the removed id with INVALID_APPWIDGET_ID as the
		// default, so a broadcast without an id calls nothing.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
				
			}
		} else {
			// check, if our Action is received
			if (intent.getAction().equals(ACTION_WIDGET_RECEIVER)) {
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget);
				// These views replace the widget's whole views, so they carry onUpdate's click intents too.
				remoteViews.setOnClickPendingIntent(R.id.button_one, PendingIntent.getBroadcast(context, 0, new Intent(context, ButtonWidget.class).setAction(ACTION_WIDGET_RECEIVER), 0));
				remoteViews.setOnClickPendingIntent(R.id.widget0, PendingIntent.getActivity(context, 0, new Intent(context, MePADisplay.class).setAction(ACTION_WIDGET_CONFIGURE), 0));
				
				// The flag decides the direction of the toggle: false starts the service, true
				// stops it.
				if (!BioFeedbackService.started) {
					context.startService(new Intent(context, BioFeedbackService.class));

					remoteViews.setViewVisibility(R.id.button_one, View.VISIBLE);
					
					msg = "Shimmer Service Started";
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					// re-draw the widget
					ComponentName cn = new ComponentName(context, ButtonWidget.class);
					// Updating by ComponentName applies the views to every instance of this
					// provider, not only the clicked one.
					AppWidgetManager.getInstance(context).updateAppWidget(cn, remoteViews);

					
				} else {
					msg="Service Stopped";
					context.stopService(new Intent(context, BioFeedbackService.class));
					Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
					// re-draw the widget
					ComponentName cn = new ComponentName(context, ButtonWidget.class);
					AppWidgetManager.getInstance(context).updateAppWidget(cn, remoteViews);
				}
			}
		// Passes the broadcast to the base class, which dispatches standard widget actions such as
		// updates to onUpdate and related callbacks.
		super.onReceive(context, intent);
		}
	}
}

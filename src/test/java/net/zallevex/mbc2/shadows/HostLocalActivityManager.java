package net.zallevex.mbc2.shadows;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts a tab's activity with Robolectric (the framework path through ActivityThread fails on
 * the JVM) as a child of the host; a tab selected again gets its running activity back, as on a
 * device.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

	@RealObject
	private LocalActivityManager real;

	private final Map<String, Activity> started = new HashMap<String, Activity>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		current = started.get(id);
		if (current == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			Shadows.shadowOf(c.get()).setParent(ReflectionHelpers.<Activity>getField(real, "mParent"));
			current = c.create().start().postCreate(null).resume().get();
			started.put(id, current);
		}
		return current.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return started.get(id);
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}
}

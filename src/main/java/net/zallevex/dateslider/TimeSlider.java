package net.zallevex.dateslider;

import android.content.Context;

import java.util.Calendar;

/**
 * Picks a time of day in steps of minuteInterval minutes between min (may be null) and max. The
 * start time is rounded down to the step and then kept within the limits. This one asks for the
 * bed time and reports id 1.
 */
public class TimeSlider extends DateSlider {

	public TimeSlider(Context context, OnDateSetListener listener, Calendar init,
			Calendar min, Calendar max, int minuteInterval) {
		this(context, listener, init, min, max, minuteInterval,
				"What time did you go to bed?", 1);
	}

	protected TimeSlider(Context context, OnDateSetListener listener, Calendar init,
			Calendar min, Calendar max, int minuteInterval, String title, int id) {
		super(context, listener, roundDown(init, minuteInterval), min, max, Calendar.MINUTE,
				minuteInterval, "EEE d MMM  HH:mm", title, id);
	}

	private static Calendar roundDown(Calendar init, int minuteInterval) {
		Calendar c = (Calendar) init.clone();
		c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / minuteInterval * minuteInterval);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}

package net.zallevex.dateslider;

import android.content.Context;

import java.util.Calendar;

/**
 * The time slider for the wake time; reports id 2.
 */
public class TimeSlider2 extends TimeSlider {

	public TimeSlider2(Context context, OnDateSetListener listener, Calendar init,
			Calendar min, Calendar max, int minuteInterval) {
		super(context, listener, init, min, max, minuteInterval,
				"What time did you wake up?", 2);
	}
}

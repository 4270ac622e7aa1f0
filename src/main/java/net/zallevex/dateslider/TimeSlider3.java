package net.zallevex.dateslider;

import android.content.Context;

import java.util.Calendar;

/**
 * The time slider for getting out of bed; reports id 3.
 */
public class TimeSlider3 extends TimeSlider {

	public TimeSlider3(Context context, OnDateSetListener listener, Calendar init,
			Calendar min, Calendar max, int minuteInterval) {
		super(context, listener, init, min, max, minuteInterval,
				"What time did you get out of bed?", 3);
	}
}

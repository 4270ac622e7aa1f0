package net.zallevex.dateslider;

import android.content.Context;

import java.util.Calendar;

/**
 * Picks a day, one day per step, with no limits. Set reports SET_ID.
 */
public class DefaultDateSlider extends DateSlider {

	public static final int SET_ID = 1;

	public DefaultDateSlider(Context context, OnDateSetListener listener, Calendar init) {
		super(context, listener, init, null, null, Calendar.DATE, 1, "EEE, yyyy-MM-dd",
				"Pick a day", SET_ID);
	}
}

package net.zallevex.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A dialog that moves a date/time one step at a time with - and + buttons, kept between an
 * optional minimum and maximum. Set closes it and reports a copy of the shown time with the
 * slider's id; Cancel, back or a tap outside report the same time with id 0.
 * Views: title android.R.id.title, value android.R.id.text1, Set android.R.id.button1, Cancel
 * android.R.id.button2.
 */
public abstract class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selected, int id);
	}

	private final OnDateSetListener listener;
	private final Calendar time;
	private final Calendar minTime;
	private final Calendar maxTime;
	private final int field;
	private final int amount;
	private final SimpleDateFormat format;
	private final TextView value;

	/**
	 * Each - or + moves the time by amount units of the Calendar field. min and max may be null
	 * for no limit. Set reports id.
	 */
	protected DateSlider(Context context, OnDateSetListener listener, Calendar init,
			Calendar min, Calendar max, int field, int amount, String pattern,
			String title, int id) {
		super(context);
		this.listener = listener;
		this.time = (Calendar) init.clone();
		this.minTime = min;
		this.maxTime = max;
		this.field = field;
		this.amount = amount;
		this.format = new SimpleDateFormat(pattern);
		clamp();

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);

		TextView titleView = new TextView(context);
		titleView.setId(android.R.id.title);
		titleView.setText(title);
		titleView.setTextSize(18);
		layout.addView(titleView);

		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(stepButton(context, "-", -1));
		value = new TextView(context);
		value.setId(android.R.id.text1);
		value.setGravity(Gravity.CENTER);
		value.setTextSize(22);
		row.addView(value, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(stepButton(context, "+", 1));
		layout.addView(row);

		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(closeButton(context, android.R.id.button2, "Cancel", 0),
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(closeButton(context, android.R.id.button1, "Set", id),
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		setContentView(layout);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				report(0);
			}
		});
		showTime();
	}

	private Button stepButton(Context context, String text, final int direction) {
		Button b = new Button(context);
		b.setText(text);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				time.add(field, direction * amount);
				clamp();
				showTime();
			}
		});
		return b;
	}

	/** A button that closes the dialog and reports the time with reportId. */
	private Button closeButton(Context context, int viewId, String text, final int reportId) {
		Button b = new Button(context);
		b.setId(viewId);
		b.setText(text);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				report(reportId);
			}
		});
		return b;
	}

	private void clamp() {
		if (minTime != null && time.before(minTime))
			time.setTimeInMillis(minTime.getTimeInMillis());
		if (maxTime != null && time.after(maxTime))
			time.setTimeInMillis(maxTime.getTimeInMillis());
	}

	private void showTime() {
		value.setText(format.format(time.getTime()));
	}

	// The listener gets its own copy, so keeping it does not tie it to this dialog's time.
	private void report(int reportId) {
		if (listener != null)
			listener.onDateSet(this, (Calendar) time.clone(), reportId);
	}
}

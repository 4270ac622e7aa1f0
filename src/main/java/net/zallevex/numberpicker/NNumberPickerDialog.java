package net.zallevex.numberpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with one NumberPicker per element of the arrays, side by side, picker i running from
 * start[i] to end[i] and beginning at init[i]; it steps by inc[i] when setIncrements is true,
 * else by 1. separators[i] is shown after picker i. The positive button reports the values with
 * onNumbersPicked and then calls onSave; the negative button, back or a tap outside call
 * onCancel. All three close the dialog. The ranges always hold, so showAll and setRange change
 * nothing. Views: positive android.R.id.button1, negative android.R.id.button2.
 */
public class NNumberPickerDialog extends Dialog {

	public interface OnNNumberPickedListener {
		void onNumbersPicked(int[] values, int id);

		void onCancel(int id);

		void onSave(int id);
	}

	public NNumberPickerDialog(Context context, final OnNNumberPickedListener listener,
			String title, int[] init, int[] inc, int[] start, int[] end,
			String[] separators, NumberPicker.Formatter[] formatters, final int id,
			String positiveText, String negativeText, int iconResId, boolean showAll,
			boolean setIncrements, boolean setRange) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		if (iconResId != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(iconResId);
			header.addView(icon);
		}
		TextView titleView = new TextView(context);
		titleView.setId(android.R.id.title);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setPadding(12, 0, 0, 0);
		header.addView(titleView);
		layout.addView(header);

		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		final NumberPicker[] pickers = new NumberPicker[init.length];
		for (int i = 0; i < init.length; i++) {
			pickers[i] = new NumberPicker(context, start[i], end[i],
					setIncrements ? inc[i] : 1, init[i], formatters[i]);
			row.addView(pickers[i]);
			if (separators[i] != null && separators[i].length() > 0) {
				TextView sep = new TextView(context);
				sep.setText(separators[i]);
				sep.setTextSize(24);
				row.addView(sep);
			}
		}
		layout.addView(row);

		LinearLayout buttons = new LinearLayout(context);
		Button negative = new Button(context);
		negative.setId(android.R.id.button2);
		negative.setText(negativeText);
		negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				listener.onCancel(id);
			}
		});
		Button positive = new Button(context);
		positive.setId(android.R.id.button1);
		positive.setText(positiveText);
		positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int[] values = new int[pickers.length];
				for (int i = 0; i < pickers.length; i++)
					values[i] = pickers[i].getCurrent();
				dismiss();
				listener.onNumbersPicked(values, id);
				listener.onSave(id);
			}
		});
		buttons.addView(negative, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(positive, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		setContentView(layout);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onCancel(id);
			}
		});
	}
}

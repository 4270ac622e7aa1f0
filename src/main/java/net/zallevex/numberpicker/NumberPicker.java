package net.zallevex.numberpicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One number wheel: + on top, the value, - below. Each tap moves the value by its step and stops
 * at the start and end of its range.
 */
public class NumberPicker extends LinearLayout {

	public interface Formatter {
		String toString(int value);
	}

	public static final Formatter ONE_DIGIT_FORMATTER = new Formatter() {
		public String toString(int value) {
			return Integer.toString(value);
		}
	};

	private final int start;
	private final int end;
	private final int step;
	private final Formatter formatter;
	private final TextView text;
	private int current;

	/** The initial value is kept within start..end; a null formatter shows plain numbers. */
	public NumberPicker(Context context, int start, int end, int step, int init,
			Formatter formatter) {
		super(context);
		this.start = start;
		this.end = end;
		this.step = step;
		this.formatter = (formatter == null) ? ONE_DIGIT_FORMATTER : formatter;
		current = Math.max(start, Math.min(end, init));

		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		addView(stepButton(context, "+", 1));
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(24);
		addView(text);
		addView(stepButton(context, "-", -1));
		showCurrent();
	}

	private Button stepButton(Context context, String label, final int direction) {
		Button b = new Button(context);
		b.setText(label);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				current = Math.max(start, Math.min(end, current + direction * step));
				showCurrent();
			}
		});
		return b;
	}

	private void showCurrent() {
		text.setText(formatter.toString(current));
	}

	public int getCurrent() {
		return current;
	}
}

package net.zallevex.quickaction;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup shown at the anchor view that lists its action items, one row each (icon and title).
 * Tapping a row runs that item's listener; the listeners close the popup themselves with
 * dismiss(). A tap outside the popup or the back key also closes it.
 */
public class QuickAction {

	private final View anchor;
	private final LinearLayout list;
	private final PopupWindow window;
	private int animStyle = -1;

	public QuickAction(View anchor) {
		this.anchor = anchor;

		list = new LinearLayout(anchor.getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.DKGRAY);
		list.setPadding(4, 4, 4, 4);

		window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is what lets PopupWindow close on outside touches and back.
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		TextView row = new TextView(anchor.getContext());
		row.setText(item.getTitle());
		row.setTextColor(Color.WHITE);
		row.setTextSize(18);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(12, 12, 24, 12);
		row.setCompoundDrawablePadding(12);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		row.setClickable(true);
		row.setOnClickListener(item.getOnClickListener());
		list.addView(row, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 0 shows the popup without animation; any other value uses the platform's dialog animation.
	 */
	public void setAnimStyle(int style) {
		animStyle = (style == 0) ? 0 : android.R.style.Animation_Dialog;
	}

	/** Shows the popup below the anchor, or above it when there is no room below. */
	public void show() {
		window.setAnimationStyle(animStyle);
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}

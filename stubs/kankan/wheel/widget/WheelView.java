// Stand-in for kankan.wheel's WheelView: shows the current item between its neighbours; a tap on the upper or lower half steps back or forward.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint framePaint = new Paint();
	private View[] rows = new View[0];

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.GRAY);
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		rows = new View[0];
		int count = itemsCount();
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the item (kept within the adapter's range) and fires onChanged when it differs. */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count > 0) {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Only a lift of the finger moves this wheel, and by one item: above the middle goes back,
		// below goes forward; the kankan wheel scrolls by dragging and flinging, which this one
		// does not do.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			step(event.getY() < getHeight() / 2f ? -1 : 1);
			performClick();
		}
		return true;
	}

	private void step(int delta) {
		int next = currentItem + delta;
		if (next < 0 || next >= itemsCount()) {
			return;
		}
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
		setCurrentItem(next);
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	/** The item view for a row slot, reused while the adapter stays the same. */
	private View row(int slot, int index, int width) {
		if (rows.length != visibleItems) {
			rows = new View[visibleItems];
		}
		View view = adapter.getItem(index, rows[slot]);
		rows[slot] = view;
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view;
	}

	private int rowHeight(int width) {
		return itemsCount() == 0 ? 40 : Math.max(1, row(0, currentItem, Math.max(1, width)).getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth() + 120, widthMeasureSpec);
		int height = resolveSize(rowHeight(width) * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		if (itemsCount() == 0 || width == 0) {
			return;
		}
		int rowHeight = rowHeight(width);
		int centreTop = (getHeight() - rowHeight) / 2;
		int half = visibleItems / 2;
		for (int offset = -half; offset <= half; offset++) {
			int index = currentItem + offset;
			if (index < 0 || index >= itemsCount()) {
				continue;
			}
			View view = row(offset + half, index, width);
			view.layout(0, 0, width, rowHeight);
			int top = centreTop + offset * rowHeight;
			int saved = offset == 0 ? canvas.save()
					: canvas.saveLayerAlpha(0, top, width, top + rowHeight, 100);
			canvas.translate(0, top);
			view.draw(canvas);
			canvas.restoreToCount(saved);
		}
		canvas.drawRect(1, centreTop, width - 1, centreTop + rowHeight, framePaint);
	}
}

// Stand-in for kankan.wheel's OnWheelScrollListener: told when a wheel step starts and ends.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}

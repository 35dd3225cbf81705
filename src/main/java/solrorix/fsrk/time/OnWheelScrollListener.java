/*
 * Callbacks marking when a WheelView starts and stops scrolling.
 */
package solrorix.fsrk.time;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}

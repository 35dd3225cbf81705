/*
 * Callback for a WheelView whose value moved from oldValue to newValue.
 */
package solrorix.fsrk.time;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

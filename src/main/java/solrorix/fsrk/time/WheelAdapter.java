/*
 * Supplies a wheel's item count, the text of each item by index, and the longest item length.
 */
package solrorix.fsrk.time;

public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}

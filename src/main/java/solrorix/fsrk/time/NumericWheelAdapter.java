package solrorix.fsrk.time;

/**
 * A WheelAdapter over the integers min..max, each shown through an optional String.format
 * pattern such as "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		if (getItemsCount() == 0) {
			return 0;
		}
		// The longest text is at one of the ends, e.g. "-100" for -100..9 or "2020" for 1..2020.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}

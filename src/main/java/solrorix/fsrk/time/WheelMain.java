package solrorix.fsrk.time;

import android.content.Context;
import android.view.View;

import com.teldario.temperature.R;

import java.util.Calendar;
import java.util.Locale;

import solrorix.fsrk.util.TimeUntil;

/**
 * Drives the year, month and day wheels of an inflated R.layout.timepicker as one date
 * picker, keeping the day wheel's range in step with the chosen year and month.
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int MIN_TEXT_SIZE = 24;

	/** Screen height in pixels, set by the caller; the wheel text is sized from it. */
	public int screenheight;

	private final Context context;
	private final WheelView wvYear;
	private final WheelView wvMonth;
	private final WheelView wvDay;

	/**
	 * @param view the inflated R.layout.timepicker
	 */
	public WheelMain(View view, Context context) {
		this.context = context;
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);
		wvYear.setLabel("年");
		wvMonth.setLabel("月");
		wvDay.setLabel("日");
		wvMonth.setCyclic(true);
		wvDay.setCyclic(true);
		// Added once here, so that calling initDateTimePicker again does not stack listeners.
		OnWheelChangedListener rangeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(rangeListener);
		wvMonth.addChangingListener(rangeListener);
	}

	/**
	 * Shows the given date; years outside the wheel's range are clamped to its ends.
	 *
	 * @param month zero-based, like android.text.format.Time.month
	 * @param day   1-based day of the month
	 */
	public void initDateTimePicker(int year, int month, int day) {
		int endYear = Math.max(Calendar.getInstance().get(Calendar.YEAR) + 1, START_YEAR);
		int height = screenheight > 0 ? screenheight
				: context.getResources().getDisplayMetrics().heightPixels;
		int textSize = Math.max(height / 40, MIN_TEXT_SIZE);
		wvYear.setTextSize(textSize);
		wvMonth.setTextSize(textSize);
		wvDay.setTextSize(textSize);

		wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, endYear));
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		updateDays();
		// Each change below rebuilds the day range through the listeners.
		wvYear.setCurrentItem(year - START_YEAR);
		wvMonth.setCurrentItem(Math.max(0, Math.min(month, 11)));
		int days = wvDay.getAdapter().getItemsCount();
		wvDay.setCurrentItem(Math.max(1, Math.min(day, days)) - 1);
	}

	/** The chosen date as "yyyy年MM月dd日", e.g. "2019年03月07日". */
	public String getTime() {
		return String.format(Locale.US, "%04d年%02d月%02d日",
				getYear(), wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
	}

	private int getYear() {
		return START_YEAR + wvYear.getCurrentItem();
	}

	/** Rebuilds the day wheel for the chosen year and month, keeping the day where it fits. */
	private void updateDays() {
		int days = daysInMonth(getYear(), wvMonth.getCurrentItem() + 1);
		int current = Math.min(wvDay.getCurrentItem(), days - 1);
		wvDay.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		wvDay.setCurrentItem(current);
	}

	private static int daysInMonth(int year, int month) {
		switch (month) {
		case 2:
			return TimeUntil.leapYear(year) ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}
}

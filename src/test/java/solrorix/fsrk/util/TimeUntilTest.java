/*
 * Checks TimeUntil against local-time dates built with Calendar. It covers month bounds in leap
 * and common years, and dated texts parsed and formatted in both directions. It also covers the
 * current-time text under a clock set through Robolectric, and ages counted back from today.
 */
package solrorix.fsrk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Time conversions between the server's Unix seconds and the app's texts, and ages. */
@RunWith(RobolectricTestRunner.class)
public class TimeUntilTest {

	/**
	 * Turns a local date and time into Unix seconds as text. month0 counts from zero as Calendar
	 * does, and clear() keeps the current milliseconds out, so seconds(2024, 1, 1, 0, 0, 0) is 1
	 * February 2024 at midnight.
	 */
	private static String seconds(int year, int month0, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month0, day, hour, minute, second);
		return String.valueOf(c.getTimeInMillis() / 1000);
	}

	@Test
	public void monthRangesFollowLeapYears() {
		assertTrue(TimeUntil.leapYear(2000));
		assertTrue(TimeUntil.leapYear(2024));
		assertFalse(TimeUntil.leapYear(1900));
		assertFalse(TimeUntil.leapYear(2023));
		// Here the month goes in counted from one. February 2024 must end on the 29th at 23:59:59,
		// February 2023 on the 28th, and December on the 31st of the same year.
		String[] feb = TimeUntil.getMonthstart_stopTime("2024", "2", true);
		assertEquals(seconds(2024, 1, 1, 0, 0, 0), feb[0]);
		assertEquals(seconds(2024, 1, 29, 23, 59, 59), feb[1]);
		assertEquals(seconds(2023, 1, 28, 23, 59, 59), TimeUntil.getMonthstart_stopTime("2023", "2", true)[1]);
		assertEquals(seconds(2023, 11, 31, 23, 59, 59), TimeUntil.getMonthstart_stopTime("2023", "12", true)[1]);
	}

	@Test
	public void textAndSecondsConvertBothWays() {
		String birth = TimeUntil.getlongTime("2019年03月07日");
		assertEquals(seconds(2019, 2, 7, 0, 0, 0), birth);
		// These formatters are given milliseconds, so "000" is appended to the seconds text.
		assertEquals("2019-03-07", TimeUntil.getStrTime2(birth + "000"));
		assertEquals("2019年03月07日", TimeUntil.getStrTime(birth + "000"));
		String reading = seconds(2016, 7, 8, 16, 34, 6);
		assertEquals("2016年08月08日16时34分06秒", TimeUntil.long2StrTime(reading + "000"));
		assertEquals(reading, TimeUntil.str2LongTime("2016年08月08日16时34分06秒"));
		assertNull(TimeUntil.getlongTime("2019-03-07"));
		assertEquals("2024-03-05", TimeUntil.changeTime("2024-3-5"));
	}

	@Test
	public void nowTimeShowsTheCalendarMonthAndHour() {
		// Calendar month 0 is January, which the expected text shows as "1" with no padding, like
		// the seconds shown as "0".
		SystemClock.setCurrentTimeMillis(Long.parseLong(seconds(2030, 0, 5, 23, 10, 0)) * 1000);
		assertEquals("2030-1-5  23:10:0", TimeUntil.getNowTimeHMS());
	}

	@Test
	public void ageBorrowsDaysAndMonthsLikeWrittenSubtraction() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// A birth date three years before today is exactly 3 years 0 months 0 days. One day later
		// the birthday falls tomorrow, so the month and year borrow and the age becomes 2 years 11
		// months.
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -3);
		Map<String, Integer> exactly = TimeUntil.getOlde(format.format(born.getTime()));
		assertEquals(3, (int) exactly.get("year"));
		assertEquals(0, (int) exactly.get("month"));
		assertEquals(0, (int) exactly.get("day"));
		assertEquals(3, TimeUntil.getNowage(format.format(born.getTime())));
		born.add(Calendar.DATE, 1);
		Map<String, Integer> dayShort = TimeUntil.getOlde(format.format(born.getTime()));
		assertEquals(2, (int) dayShort.get("year"));
		assertEquals(11, (int) dayShort.get("month"));
		assertEquals(2, TimeUntil.getNowage(format.format(born.getTime())));
		assertNull(TimeUntil.getOlde("not a date"));
	}
}

/*
 * Converts dates between display strings, epoch timestamps and ages using SimpleDateFormat and
 * Calendar in the device's default time zone. Input shapes include yyyy-MM-dd, unpadded y-M-d or
 * y/M/d text that changeTime, changeTime2 and changeTime3 zero-pad, and Chinese 年月日 forms.
 * Timestamps produced here by getlongTime, getlongTime2, str2LongTime, getEndtime, getStarttime
 * and getStarttimeYear are epoch seconds as text. getStrTime, getStrTime2 and long2StrTime, by
 * contrast, read epoch milliseconds. getMonthstart_stopTime builds on leapYear and str2LongTime,
 * getNowage on getNowTime, and getOlde on getTwoDay.
 */
package solrorix.fsrk.util;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class TimeUntil {

	/**
	 * 判断是否闰年 闰年公元年分能被四整除而不被100整除，或者能被400整除 0年判断为闰年
	 * 
	 * @param year
	 * @return
	 */
	public static boolean leapYear(int year) {
		boolean isLeapYear = false;
		// Checking 400 first makes centuries like 2000 leap; otherwise a multiple of 4 is leap
		// only when it is not a multiple of 100, so 1900 gives false and 2024 gives true.
		if (year % 400 == 0) {
			isLeapYear = true;
			return isLeapYear;
		}
		if (year % 4 == 0) {
			if (year % 100 != 0) {
				isLeapYear = true;
			}
		}
		return isLeapYear;
	}

	/**
	 * 获取月份的开始和结束时间(以字符数组形式)
	 * 
	 * @param year
	 * @param month
	 * @param isLong
	 *            如果传入true,则返回该月份的长整型开始和结束时间字符串
	 * @return
	 */
	public static String[] getMonthstart_stopTime(String year, String month, boolean isLong) {
		// Day counts for a common year; February is set to 29 when leapYear says so, giving the
		// last day of the requested month.
		int[] days = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int Iyear = Integer.parseInt(year);
		int Imonth = Integer.parseInt(month);
		if (leapYear(Iyear)) {
			days[1] = 29;
		}
		// month must be 1 to 12, because after subtracting one it indexes this 12-entry table.
		int Idays = days[Imonth - 1];
		String[] dateTime = new String[2];
		// The text follows str2LongTime's pattern. Unpadded months still parse because each number
		// is followed by a unit character. For year 2024, month 2, the end text is
		// 2024年2月29日23时59分59秒.
		dateTime[0] = Iyear + "年" + Imonth + "月" + "01" + "日" + "00时00分00秒";
		dateTime[1] = Iyear + "年" + Imonth + "月" + Idays + "日" + "23时59分59秒";
		// With isLong, both strings become epoch-second timestamps in the default time zone, or
		// null where parsing fails.
		if (isLong) {
			dateTime[0] = str2LongTime(dateTime[0]);
			dateTime[1] = str2LongTime(dateTime[1]);
		}
		return dateTime;
	}

	/**
	 * Counts whole years from birth (yyyy-MM-dd) to today's date from getNowTime; a year counts
	 * only once the birthday's month and day have been reached.
	 */
	public static int getNowage(String birth){
		 
         int age=0; 
        
         String[]strbir=birth.split("-");//分割user_time为年，月，日
         String[]nowtime=TimeUntil.getNowTime().split("-");//分割系统时间用
         
         //当前日期减去出生日期
         int y=Integer.parseInt(nowtime[0])-Integer.parseInt(strbir[0]);
         int m=Integer.parseInt(nowtime[1])-Integer.parseInt(strbir[1]);
         int d=Integer.parseInt(nowtime[2])-Integer.parseInt(strbir[2]);
         
         // Example: birth 1990-06-15 and today 2024-06-10 give y=34, m=0, d=-5, so age is 33; on
         // 2024-06-15 d=0 and age is 34.
         if(m<0)
         {
             //当前月份小于出生月份时，所得年龄就是当前年减去出生年再减一岁
             age=y-1;
         }
         else if(m==0)
         {
             //当前月份等于出生月份时
             if(d>=0){
                 //当前月==出生月，而且当前日大于等于出生日，那么年龄就是当前年减去出生年
                 age=y;
             }
             else if(d<0)
             {
                 //当前月==出生月，而且当前日小于出生日，同时少于一个月，那么年龄就是当前年减去出生年再减一岁
                 age=y-1;
            }
         }
         else if(m>0)
         {
             //空窗期大于一个月时，直接就是当前年减去出生年
             age=y;
         }
   
     return age;

	}
	
	
	/**
	 * 获取系统时间 yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String getNowTime() {
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date(System.currentTimeMillis());
		String formatted = sp.format(d);
		return formatted;
	}
	@SuppressLint("SimpleDateFormat")
	public static String getYear(){
		SimpleDateFormat sp = new SimpleDateFormat("yyyy");
		Date d = new Date(System.currentTimeMillis());
		String formatted = sp.format(d);
		return formatted;
	}
	@SuppressLint("SimpleDateFormat")
	public static String getMonth(){
		// MM and dd keep a leading zero, so March gives "03"; getYear gives four digits.
		SimpleDateFormat sp = new SimpleDateFormat("MM");
		Date d = new Date(System.currentTimeMillis());
		String formatted = sp.format(d);
		return formatted;
	}
	@SuppressLint("SimpleDateFormat")
	public static String getDay(){
		SimpleDateFormat sp = new SimpleDateFormat("dd");
		Date d = new Date(System.currentTimeMillis());
		String formatted = sp.format(d);
		return formatted;
	}
	/**
	 * 获取当前时间
	 * 
	 * @return 年-月-日 时:分:秒
	 */
	@SuppressWarnings("deprecation")
	public static String getNowTimeHMS() {
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int year = t.year;
		// Time.month counts from 0, so 1 is added; fields are not zero-padded, giving e.g.
		// "2024-3-5  9:7:2" with two spaces before the time.
		int month = t.month + 1;
		int date = t.monthDay;
		int hour = t.hour;
		int minute = t.minute;
		int second = t.second;
		return year + "-" + month + "-" + date + "" + "  " + hour + ":" + minute + ":" + second;
	}

	/**
	 * 时间戳转换成时间
	 * 
	 * @param cc_time
	 * @return
	 */
	public static String getStrTime(String cc_time) {
		@SuppressWarnings("unused")
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// cc_time must hold epoch milliseconds as decimal text, or Long.valueOf throws
		// NumberFormatException; "86400000" formats as 1970年01月02日 when the default zone is UTC.
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time));
		return re_StrTime;
	}
	
	

	/**
	 * 时间戳转换成 yyyy-MM-dd
	 * 
	 * @param cc_time
	 * @return
	 */
	public static String getStrTime2(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long lcc_time = Long.valueOf(cc_time);
		String re_StrTime = sdf.format(new Date(lcc_time));
		return re_StrTime;
	}

	/**
	 * 时间转换成时间戳
	 * 
	 * @param user_time
	 * @return
	 */
	public static String getlongTime(String user_time) {
		// Parses yyyy年MM月dd日 as local midnight and returns epoch seconds as text, or null when the
		// text does not match.
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			re_time = sdf.format(d);
			String millisText = String.valueOf(l);
			// Cutting the last three digits of the millisecond text divides by 1000, e.g.
			// 1709596800000 becomes 1709596800.
			re_time = millisText.substring(0, millisText.length() - 3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	/**
	 * yyyy-MM-dd 转换成时间戳
	 * 
	 * @param user_time
	 * @return
	 */
	public static String getlongTime2(String user_time) {
		// Works like getlongTime but reads yyyy-MM-dd input.
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			re_time = sdf.format(d);
			String millisText = String.valueOf(l);
			re_time = millisText.substring(0, millisText.length() - 3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	/**
	 * 时间转换成时间戳
	 * 
	 * @param user_time
	 * @return
	 */
	public static String str2LongTime(String user_time) {
		String re_time = null;
		// Uses the full pattern down to seconds; the result is again epoch seconds as text, as
		// getMonthstart_stopTime expects.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			re_time = sdf.format(d);
			String millisText = String.valueOf(l);
			re_time = millisText.substring(0, millisText.length() - 3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	/**
	 * 该日结束时间的时间戳(到秒的时间戳)
	 * 
	 * @return
	 */
	public static String getEndtime() {
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date(System.currentTimeMillis());
		String formatted = sp.format(d);
		// Formatting today and appending 23:59:59 before parsing back gives the last second of the
		// current local day; dividing by 1000 turns milliseconds into seconds.
		formatted = formatted + " " + "23:59:59";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String s = formatted;
		Date date = null;
		try {
			date = simpleDateFormat.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long endTime = date.getTime() / 1000;
		return endTime + "";
	}

	/**
	 * 30天前开始时间的时间戳(到秒的时间戳)
	 * 
	 * @return
	 */
	public static String getStarttime() {
		java.util.Date Date = new java.util.Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(Date);
		// Goes back 30 calendar days, then snaps to midnight by keeping only the date part, so the
		// range starts at 00:00:00 on that day.
		calendar.add(Calendar.DATE, -30);// 影响天数 ，负：往前推，正：往后推
		String time = sdf.format(calendar.getTime()) + " " + "00:00:00";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = simpleDateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long endTime = date.getTime() / 1000;
		return endTime + "";
	}

	/**
	 * 1年前的时间戳(到秒的时间戳)
	 * 
	 * @return
	 */
	public static String getStarttimeYear() {
		java.util.Date Date = new java.util.Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(Date);
		// Uses the same steps with 365 days, so when a February 29 lies in between, it lands one
		// calendar date later than the same date last year.
		calendar.add(Calendar.DATE, -365);// 影响天数 ，负：往前推，正：往后推
		String time = sdf.format(calendar.getTime()) + " " + "00:00:00";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = simpleDateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long endTime = date.getTime() / 1000;
		return endTime + "";
	}

	/**
	 * 长格式时间转换
	 * 
	 * @param cc_time
	 * @return
	 */
	public static String long2StrTime(String cc_time) {
		@SuppressWarnings("unused")
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		// Reads epoch milliseconds, so second values produced by this class must be multiplied by
		// 1000 before being passed here.
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time));
		return re_StrTime;
	}

	public static String changeTime(String time) {
		StringBuffer buffer = new StringBuffer();
		// Expects a four-digit year with one separator at index 4; the month runs from index 5 to
		// the last '-', and the day follows that.
		String yearString = time.substring(0, 4);
		int m = time.lastIndexOf("-");
		int d = time.indexOf("-");
		System.out.println(m + " " + d);
		int month = Integer.valueOf(time.substring(5, m));
		int day = Integer.valueOf(time.substring(m + 1));
		System.out.println(month);
		System.out.println(day);
		String monthString;
		// Values below 10 get a leading zero, so "2024-3-5" becomes "2024-03-05".
		if (month > 9) {
			monthString = "" + month;
		} else {
			monthString = "0" + month;
		}
		String dayString;
		if (day > 9) {
			dayString = "" + day;
		} else {
			dayString = "0" + day;
		}
		buffer.append(yearString).append("-").append(monthString).append("-").append(dayString);
		String result = buffer.toString();
		return result;
	}
	/**
	 * 转换成 yyyy年MM月dd日
	 * 
	 * @param time
	 * @return
	 */
	public static String changeTime2(String time) {
		StringBuffer buffer = new StringBuffer();
		// Parses like changeTime but joins with 年, 月 and 日, so "2024-3-5" becomes 2024年03月05日.
		String yearString = time.substring(0, 4);
		int m = time.lastIndexOf("-");
		int d = time.indexOf("-");
		System.out.println(m + " " + d);
		int month = Integer.valueOf(time.substring(5, m));
		int day = Integer.valueOf(time.substring(m + 1));
		System.out.println(month);
		System.out.println(day);
		String monthString;
		if (month > 9) {
			monthString = "" + month;
		} else {
			monthString = "0" + month;
		}
		String dayString;
		if (day > 9) {
			dayString = "" + day;
		} else {
			dayString = "0" + day;
		}
		buffer.append(yearString).append("年").append(monthString).append("月").append(dayString).append("日");
		String result = buffer.toString();
		return result;
	}

	/**
	 * 转换成 yyyy年MM月dd日
	 * 
	 * @param time
	 * @return
	 */
	public static String changeTime3(String time) {
		StringBuffer buffer = new StringBuffer();

		// Slash-separated variant of changeTime2: "2024/12/5" becomes 2024年12月05日; the year must
		// still fill the first four characters.
		String yearString = time.substring(0, 4);
		int m = time.lastIndexOf("/");
		int d = time.indexOf("/");

		int month = Integer.valueOf(time.substring(5, m));
		int day = Integer.valueOf(time.substring(m + 1));
		String monthString;
		if (month > 9) {
			monthString = "" + month;
		} else {
			monthString = "0" + month;
		}
		String dayString;
		if (day > 9) {
			dayString = "" + day;
		} else {
			dayString = "0" + day;
		}
		buffer.append(yearString).append("年").append(monthString).append("月").append(dayString).append("日");
		String result = buffer.toString();

		return result;
	}

	/**
	 * 计算年龄
	 * 
	 * @param birthday
	 *            xxxx-xx-xx
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static Map<String, Integer> getOlde(String birthday) {

		try {
			// The map holds elapsed age in year, month and day, and the months and days until the
			// next birthday in month2 and day2. It also holds the day gap between today and the
			// birthday within one year in days. Any exception, including an unparsable birthday,
			// yields null.
			Map<String, Integer> map = new HashMap<String, Integer>();
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");

			String clidate = birthday;
			Calendar cToday = Calendar.getInstance(); // 今天
			// tb and sb are captured as M-d text before the borrowing steps below shift cToday.
			String tb = cToday.get(Calendar.MONTH) + 1 + "-" + cToday.get(Calendar.DAY_OF_MONTH);
			Calendar cBirth = Calendar.getInstance();
			cBirth.setTime(myFormatter.parse(clidate)); // 生日
			String sb = cBirth.get(Calendar.MONTH) + 1 + "-" + cBirth.get(Calendar.DAY_OF_MONTH);
			int day = cToday.get(Calendar.DAY_OF_MONTH) - cBirth.get(Calendar.DAY_OF_MONTH);
			int month = cToday.get(Calendar.MONTH) - cBirth.get(Calendar.MONTH);
			int year = cToday.get(Calendar.YEAR) - cBirth.get(Calendar.YEAR);
			int day2 = 0;
			int month2 = 0;
			// When the birthday month is still ahead this year, month2 and day2 count forward to
			// it; they borrow a month's days when the birthday's day of month is earlier than
			// today's.
			if (cBirth.get(Calendar.MONTH) > cToday.get(Calendar.MONTH)) {
				day2 = cBirth.get(Calendar.DAY_OF_MONTH) - cToday.get(Calendar.DAY_OF_MONTH);
				LogUtil.d(day2 + "");
				month2 = cBirth.get(Calendar.MONTH) - cToday.get(Calendar.MONTH);
				LogUtil.d(month2 + "");
				// 按照减法原理，先day相减，不够向month借；然后month相减，不够向year借；最后year相减。
				if (day2 < 0) {
					month2 -= 1;
					LogUtil.d(month2 + "------");
					cToday.add(Calendar.MONTH, -1);// 得到上一个月，用来得到上个月的天数。
					day2 += cToday.getActualMaximum(Calendar.DAY_OF_MONTH);
					LogUtil.d(day2 + "over");
				}
				map.put("day2", day2);
				map.put("month2", month2);
			} else if (cBirth.get(Calendar.MONTH) == cToday.get(Calendar.MONTH)) {
				day2 = cBirth.get(Calendar.DAY_OF_MONTH) - cToday.get(Calendar.DAY_OF_MONTH);
				System.out.println("====1======:" + day2);
				month2 = cBirth.get(Calendar.MONTH) - cToday.get(Calendar.MONTH);
				System.out.println("====2======:" + month2);
				// 按照减法原理，先day相减，不够向month借；然后month相减，不够向year借；最后year相减。
				if (day2 < 0) {
					month2 -= 1;
					System.out.println("====3======:" + month2);
					cToday.add(Calendar.MONTH, -1);// 得到上一个月，用来得到上个月的天数。
					day2 += cToday.getActualMaximum(Calendar.DAY_OF_MONTH);
					System.out.println("====4======:" + day2);
				}
				// A birthday already passed this month leaves month2 at -1, which wraps to 11, so
				// the count reaches next year's birthday.
				if (month2 < 0) {
					month2 = (month2 + 12) % 12;
				}
				map.put("day2", day2);
				map.put("month2", month2);
			} else if (cBirth.get(Calendar.MONTH) < cToday.get(Calendar.MONTH)) {
				day2 = cBirth.get(Calendar.DAY_OF_MONTH) - cToday.get(Calendar.DAY_OF_MONTH);
				month2 = cBirth.get(Calendar.MONTH) - cToday.get(Calendar.MONTH);
				// 按照减法原理，先day相减，不够向month借；然后month相减，不够向year借；最后year相减。
				if (day2 < 0) {
					month2 -= 1;
					cToday.add(Calendar.MONTH, -1);// 得到上一个月，用来得到上个月的天数。
					day2 += cToday.getActualMaximum(Calendar.DAY_OF_MONTH);
				}
				if (month2 < 0) {
					month2 = (month2 + 12) % 12;
				}
				map.put("day2", day2);
				map.put("month2", month2);
			}
			// Age uses borrow subtraction: days borrow from months and months from years. Birth
			// 2000-05-20 and today 2024-03-10 give day -10, month -2 and year 24. Borrowing
			// February 2024's 29 days makes day 19 and month -3, which wraps to 9 with year 23.
			if (day < 0) {
				month -= 1;
				cToday.add(Calendar.MONTH, -1);// 得到上一个月，用来得到上个月的天数。
				day += cToday.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			if (month < 0) {
				month = (month + 12) % 12;
				year--;
			}
			map.put("year", year);
			map.put("month", month);
			map.put("day", day);
			// getTwoDay returns empty text on a parse failure, which makes parseInt throw and the
			// whole method return null.
			map.put("days", Integer.parseInt(getTwoDay(tb, sb)));
			return map;
		} catch (Exception e) {
			LogUtil.d(e.getMessage());
			return null;
		}
	}

	/**
	 * 计算天数差
	 * 
	 * @param sj1
	 * @param sj2
	 * @return
	 */
	public static String getTwoDay(String sj1, String sj2) {
		// Both texts are parsed without a year, so they fall in 1970 and the result is their
		// day-of-year gap, negative when sj2 comes later. In a zone without daylight saving,
		// "3-10" against "5-20" gives -71.
		SimpleDateFormat myFormatter = new SimpleDateFormat("MM-dd");
		long day = 0;
		try {
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			return "";
		}
		return day + "";
	}

}

/*
 * Formats and compares dates, building a fresh SimpleDateFormat in the default locale and time
 * zone on every call, so no formatter is shared between calls or threads. It formats the current
 * time or a given instant by a pattern. It labels an instant as today, yesterday or month-day
 * relative to local midnight. It also turns a year/month/day string into a Chinese weekday
 * character with a congruence formula.
 */
package com.jalnerio.dginfinite.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期帮助类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

	public static String getNowDate(String targetFormat) {
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(targetFormat);
		return sdf.format(dt);
	}
	
	public DateUtil() {
		String s = formatter(null, 0L);
		String s1 = pastDays(0L);
		String s2 = computeWeek(null);
	}

	/**
	 * 日期显示格式化
	 * @param targetFormat
	 *            表示日期的格式
	 * @param millisecond
	 */
	public static String formatter(String targetFormat, long millisecond) {
		// A null or invalid pattern makes the SimpleDateFormat constructor throw.
		SimpleDateFormat formatterForDay = new SimpleDateFormat(targetFormat);
		Date date = new Date(millisecond);
		return formatterForDay.format(date);
	}

	/**
	 * 根据缩写时间字符串转换为给定格式
	 * @param targetFormat
	 *            格式化字符串
	 * @param date
	 *            缩写的日期类型
	 * @return
	 */
	public static String formatter(String targetFormat, Date date) {
		SimpleDateFormat formatterForDay = new SimpleDateFormat(targetFormat);
		return formatterForDay.format(date);
	}

	/**
	 * 显示日期过了多少天
	 * @param millisecond
	 */
	public static String pastDays(long millisecond) {
		// One day in milliseconds: 24 * 60 * 60 * 1000.
		long oneDay = 86400000;
		Date oldTime = new Date(millisecond); // 先转换成时间
		Date today = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting to yyyy-MM-dd and parsing back drops the time of day, so today becomes local
		// midnight.
		String todayStr = formatter.format(today);
		try {
			today = formatter.parse(todayStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String day = "今天";
		// Only instants before today's midnight get another label; anything later today, or in the
		// future, stays "今天".
		if (today.getTime() > oldTime.getTime()) { // 早于今天零点.
			long temp = today.getTime() - oldTime.getTime();
			// The gap is measured from midnight. An instant 16 hours before it gives 57,600,000 ms
			// and so "昨天". Exactly one day before still counts as yesterday because of <=.
			if (temp <= oneDay) {
				day = "昨天";
			} else {
				// Anything older shows month and day, and the pattern leaves a trailing space.
				SimpleDateFormat formatter1 = new SimpleDateFormat("MM-dd ");
				day = formatter1.format(oldTime);
			}
		}
		return day;
	}

	/**
	 * 计算星期几
	 * @param date
	 *            日期,格式为 年/月/日
	 */
	public static String computeWeek(String date) {
		// Expects "yyyy/MM/dd" with a four-digit year. A missing part throws
		// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		String[] arr = date.split("/");
		String week;
		// y is the last two digits of the year and c, computed below, the first two.
		int y = Integer.parseInt(arr[0]) % 100;
		int m = Integer.parseInt(arr[1]);
		int d = Integer.parseInt(arr[2]);
		int c = Integer.parseInt(arr[0].substring(0, 2));
		// January and February count as months 13 and 14 of the previous year, as the formula
		// needs.
		if (m == 1 || m == 2) {
			m += 12;
			y--;
		}
		// Weekday sum with 0 meaning Sunday. For y 24, c 20, month 3 and day 15: 6 + 24 + 5 - 40 +
		// 10 + 14 = 19, and 19 % 7 = 5 gives "五".
		int i = (y / 4 + y + c / 4 - c * 2 + (m + 1) * 26 / 10 + d - 1) % 7;
		switch (i) {
		case 0:
			week = "日";
			break;
		case 1:
			week = "一";
			break;
		case 2:
			week = "二";
			break;
		case 3:
			week = "三";
			break;
		case 4:
			week = "四";
			break;
		case 5:
			week = "五";
			break;
		case 6:
			week = "六";
			break;
		default:
			week = "日";
		}
		return week;
	}
	
	public static String getCurrentDate(){
		// Same result as getCurrentDate(String) with a fixed pattern.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	    Date now = new Date();   
		return sdf.format(now);
	}
	
	public static String getCurrentDate(String format){
		SimpleDateFormat sdf=new SimpleDateFormat(format);  
	    Date now = new Date();   
		return sdf.format(now);
	}
	public static String getFormatDate(Date date,String format){
		SimpleDateFormat sdf=new SimpleDateFormat(format);  
	    return sdf.format(date);
	}
	
}

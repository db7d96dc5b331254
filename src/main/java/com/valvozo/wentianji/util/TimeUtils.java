package com.valvozo.wentianji.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。Times are written and read as "yyyy-MM-dd HH:mm:ss".
 */
public class TimeUtils {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getNormalTime(long time) {
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(time));
	}

	public static String getCurrentTime() {
		return getNormalTime(System.currentTimeMillis());
	}

	public static String dateToString(Date date) {
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
	}

	/**
	 * 距今的时间间隔，如 "刚刚"、"5分钟前"、"3小时前"、"2天前"; older than 30 days gives the date.
	 * Empty text gives ""; text that is not a time comes back unchanged.
	 */
	public static String time2Interval(String time) {
		if (time == null || time.trim().length() == 0) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time.trim());
		} catch (Exception e) {
			return time;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}

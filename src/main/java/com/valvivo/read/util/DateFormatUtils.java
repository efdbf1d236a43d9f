/*
 * Turns server timestamp strings into short display labels. formatTimestamp strips fractional
 * seconds and the "T" separator so the text fits the "yyyy-MM-dd HH:mm:ss" pattern.
 * formatRelativeDate then labels it today, yesterday or the day before, with an HH:mm time, and
 * falls back to formatDate's plain date for anything older or in the future. A parse failure
 * yields an empty string.
 */
package com.valvivo.read.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

	public static String formatTimestamp(String timestamp) {
		String formattedTS = timestamp;
		// Everything from the first dot on is dropped, so "...HH:mm:ss.SSS" keeps only
		// "...HH:mm:ss"; a timestamp with no dot passes through unchanged.
		if (timestamp.contains(".")) {
			formattedTS = timestamp.substring(0, timestamp.indexOf("."));
		}
		formattedTS = formattedTS.contains("T") ? formattedTS.replace('T', ' ') : formattedTS;
		return formatRelativeDate(formattedTS);
	}
	
	/**
	 * 获取当前日期
	 */
	public static String getCurrentDate() {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		return dateformat.format(new Date());
	}

	/**
	 * 格式化 时间
	 */
	public static String formatTime(long millis) {
		SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm");
		return dateformat.format(new Date(millis));
	}

	/**
	 * 判断日期是否今天、昨天或前天
	 */
	public static String formatRelativeDate(String date) {
		String strDay = "";
		try {
			Date d = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d1 = format.parse(date);
			long time = d1.getTime();
			Date d2 = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// 按自然日计算相差天数
			long todayStart = dateFormat.parse(dateFormat.format(d2)).getTime();
			long dateStart = dateFormat.parse(dateFormat.format(d1)).getTime();
			// Rounding absorbs a 23- or 25-hour day around a clock change (23/24 rounds to 1); a
			// future date gives a negative number and lands in default.
			switch ((int) Math.round((todayStart - dateStart) / 86400000.0)) {
			case 0:
				strDay = "今天 " + formatTime(time);
				break;
			case 1:
				strDay = "昨天 " + formatTime(time);
				break;
			case 2:
				strDay = "前天 " + formatTime(time);
				break;
			default:
				strDay = formatDate(date);
				break;
			}
		} catch (NumberFormatException e) {
			strDay = "";
			e.printStackTrace();
		} catch (ParseException e) {
			strDay = "";
			e.printStackTrace();
		}
		return strDay;
	}

	/**
	 * 日期转换，返回 2012-02-02格式日期
	 */
	public static String formatDate(String date) {
		String datetime = "";
		try {
			Date d = new Date();
			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			d = parser.parse(date);
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			datetime = dateformat.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
			datetime = "";
		}
		return datetime;
	}
}

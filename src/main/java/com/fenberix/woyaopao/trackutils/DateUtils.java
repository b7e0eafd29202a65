/*
 * Compares timestamps by calendar fields in the default time zone. One method checks for the same
 * day as now, the other for the same year and month as a given Date.
 */
package com.fenberix.woyaopao.trackutils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * 是否今天
	 */
	public static boolean isInCurrentDay(long time) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// The year must match as well as the day of year, or the same date in another year would
		// count.
		return c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 是否与所给日期同年同月
	 */
	public static boolean isInCurrentMonth(long time, Date date) {
		Calendar month = Calendar.getInstance();
		month.setTime(date);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Calendar.MONTH is 0-based on both sides, so the comparison stays consistent.
		return c.get(Calendar.YEAR) == month.get(Calendar.YEAR)
				&& c.get(Calendar.MONTH) == month.get(Calendar.MONTH);
	}
}

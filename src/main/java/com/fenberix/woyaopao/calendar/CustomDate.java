/*
 * Holds a year, a one-based month and a day as public mutable fields. The no-argument constructor
 * fills them from the current date.
 */
package com.fenberix.woyaopao.calendar;

import java.util.Calendar;

/**
 * 日历用的日期：年、月（1起）、日
 */
public class CustomDate {

	public int year;
	public int month;
	public int day;

	/** 今天 */
	public CustomDate() {
		Calendar c = Calendar.getInstance();
		this.year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to store January as 1.
		this.month = c.get(Calendar.MONTH) + 1;
		this.day = c.get(Calendar.DAY_OF_MONTH);
	}

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}

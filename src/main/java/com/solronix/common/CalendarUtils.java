/*
 * Formats dates as Korean-labelled text and derives related dates by shifting or resetting fields
 * on a fresh GregorianCalendar. The one- and two-argument week methods delegate to
 * getSpecificDayOfWeek, with the Sunday week start as the default. The relative-day methods
 * delegate to getSpecificDay. Each result keeps the input's time of day.
 */
package com.solronix.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarUtils {

	/**
	 * 일요일(1) ~ 토요일(7)
	 */
	private static final int firstDayOfWeek = Calendar.SUNDAY;

	/**
	 * 몇번째 주차인지
	 */
	public static String getMonthAndWeek(Date date) {
		// A new SimpleDateFormat per call keeps formatter instances from being shared between
		// threads. W is the week within the month, counted by the Korean locale's week rules.
		return new SimpleDateFormat("M월 W주차", Locale.KOREA).format(date);
	}

	/**
	 * n월(날짜의 월)
	 */
	public static String getMonth(Date date) {
		return new SimpleDateFormat("M월", Locale.KOREA).format(date);
	}

	public static String getYear(Date date) {
		return new SimpleDateFormat("yyyy년", Locale.KOREA).format(date);
	}

	public static String getDate(Date date) {
		return new SimpleDateFormat("yyyy년 M월 d일 HH시mm분ss초", Locale.KOREA).format(date);
	}

	/**
	 * Get start day in week. default (SUNDAY).
	 */
	public static Date getStartDayOfWeek(Date date) {
		return getStartDayOfWeek(date, firstDayOfWeek);
	}

	/**
	 * Get end day in week.
	 */
	public static Date getEndDayOfWeek(Date date) {
		return getEndDayOfWeek(date, firstDayOfWeek);
	}

	/**
	 * Get specific day in week. default (SUNDAY).
	 */
	public static Date getSpecificDayOfWeek(Date date, int specificDayOfWeek) {
		return getSpecificDayOfWeek(date, firstDayOfWeek, specificDayOfWeek);
	}

	/**
	 * Get start day in week.
	 * 
	 * @param firstDayOfWeek
	 *            Calendar.SUNDAY(1) ~ SATURDAY(7);
	 */
	public static Date getStartDayOfWeek(Date date, int firstDayOfWeek) {
		return getSpecificDayOfWeek(date, firstDayOfWeek, firstDayOfWeek);
	}

	/**
	 * @param firstDayOfWeek
	 *            Calendar.SUNDAY(1) ~ SATURDAY(7);
	 */
	public static Date getEndDayOfWeek(Date date, int firstDayOfWeek) {
		// (first + 5) % 7 + 1 is the day before the week start: Sunday 1 gives 6 % 7 + 1 = 7,
		// Saturday, and Monday 2 gives 7 % 7 + 1 = 1, Sunday.
		return getSpecificDayOfWeek(date, firstDayOfWeek, (firstDayOfWeek + 5) % 7 + 1);
	}

	/**
	 * @param firstDayOfWeek
	 *            Calendar.SUNDAY(1) ~ SATURDAY(7);
	 */
	public static Date getSpecificDayOfWeek(Date date, int firstDayOfWeek,
			int specificDayOfWeek) {
		Calendar cal = getCalendar(date);
		// The week start must be set before DAY_OF_WEEK so the calendar resolves the new weekday
		// inside the week that begins on that day.
		cal.setFirstDayOfWeek(firstDayOfWeek);
		cal.set(Calendar.DAY_OF_WEEK, specificDayOfWeek);
		return cal.getTime();
	}

	public static Date getYesterday(Date date) {
		return getSpecificDay(date, -1);
	}

	public static Date getTomorrow(Date date) {
		return getSpecificDay(date, 1);
	}

	public static Date getPreviousWeekDay(Date date) {
		return getSpecificDay(date, -7);
	}

	public static Date getNextWeekDay(Date date) {
		return getSpecificDay(date, 7);
	}
	
	public static Date getPreviousWeek(Date date) {
		Calendar cal = getCalendar(date);
		cal.add(Calendar.WEEK_OF_YEAR, -1);
		return cal.getTime();
	}

	public static Date getNextWeek(Date date) {
		Calendar cal = getCalendar(date);
		cal.add(Calendar.WEEK_OF_YEAR, 1);		
		return cal.getTime();
	}

	public static Date getPreviousMonth(Date date) {
		Calendar cal = getCalendar(date);
		// Calendar.add clamps the day to the target month's length, so 31 March minus one month
		// gives the last day of February.
		cal.add(Calendar.MONTH, -1);
		return cal.getTime();
	}

	public static Date getNextMonth(Date date) {
		Calendar cal = getCalendar(date);
		cal.add(Calendar.MONTH, 1);
		return cal.getTime();
	}

	public static Date getPreviousYear(Date date) {
		Calendar cal = getCalendar(date);
		cal.add(Calendar.YEAR, -1);
		return cal.getTime();
	}

	public static Date getNextYear(Date date) {
		Calendar cal = getCalendar(date);
		cal.add(Calendar.YEAR, 1);
		return cal.getTime();
	}

	/**
	 * 특정 날짜에서 day 날짜를 더한다.
	 */
	public static Date getSpecificDay(Date date, int day) {
		Calendar cal = getCalendar(date);
		cal.add(Calendar.DAY_OF_MONTH, day);
		return cal.getTime();
	}

	private static Calendar getCalendar(Date date) {
		// A new calendar per call, in the default time zone, so the caller's Date is only read,
		// never changed.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar;
	}

}

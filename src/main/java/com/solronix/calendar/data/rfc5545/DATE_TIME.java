package com.solronix.calendar.data.rfc5545;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Wraps a Calendar built from a DATE and an optional TIME, in the default time zone, or in UTC
 * when the TIME is marked UTC.
 */
public class DATE_TIME {

	public Calendar _date_time = null;
	private boolean _utc = false;
	private boolean _isTimeNull = false;

	public final static String HEADER = "DATE-TIME";

	private DATE_TIME(DATE d, TIME t) {

		// get a calendar instance, which defaults to "now"
		_date_time = Calendar.getInstance();
		// Clearing removes the milliseconds and fields left over from "now", so equal inputs give
		// equal instants.
		_date_time.clear();
		if (t == null) {
			// Calendar months count from 0, so RFC month 1..12 becomes 0..11.
			_date_time.set(d._year, (d._month - 1), d._day, 0, 0, 0);
			_isTimeNull = true;
		} else {
			if (t._utc) {
				_date_time.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			_date_time.set(d._year, (d._month - 1), d._day, t._hour,
					t._minute, t._second);
			_utc = t._utc;
		}
	}

	public static DATE_TIME parseDATE_TIME(String str) {
		String dateString = null;
		String timeString = null;
		DATE date;
		TIME time = null;

		// Only a 'T' after the first character splits the date from the time. Without one, the
		// whole string is read as a date and the time is marked null.
		int tIndex = str.indexOf("T");
		if (tIndex > 0) {
			dateString = str.substring(0, tIndex);
			timeString = str.substring(tIndex + 1);
		} else {
			dateString = str;
		}

		date = DATE.parseDate(dateString);

		if (timeString != null) {
			time = TIME.parseTime(timeString);
		}

		return new DATE_TIME(date, time);
	}

	public String toStringRFC5545DATE_TIME() {
		String str;
		// A value parsed with a time selects the timed form, even at midnight. A value without a
		// time is written as a bare date.
		if (!_isTimeNull) {

			if (_utc) {
				str = DateFormat.format("yyyyMMddTkkmmssZ",
						_date_time).toString();
			} else {
				str = DateFormat.format("yyyyMMddTkkmmss",
						_date_time).toString();
			}
		} else {
			str = DateFormat.format("yyyyMMdd", _date_time).toString();
		}
		return str;
	}

	public boolean isTimeNull() {
		return _isTimeNull;
	}
}

/*
 * Holds a period: a start DATE_TIME followed, after a slash, by either an end DATE_TIME or a
 * Duration, and the constructors set only one of the two. parsePERIOD picks the form by looking
 * for "P" after the slash, and getEndDate resolves either form to a java.util.Date.
 */
package com.solronix.calendar.data.rfc5545;

import java.util.Date;

public class PERIOD {

	public DATE_TIME		_start = null;
	public DATE_TIME		_end_dateTime = null;
	public Duration			_end_duration = null;
		
	public final static String HEADER = "PERIOD";

	private PERIOD( DATE_TIME startDate, DATE_TIME lastDate )
	{
		_start = startDate;
		_end_dateTime = lastDate;
	}

	private PERIOD( DATE_TIME startDate, Duration duration )
	{
		_start = startDate;
		_end_duration = duration;
	}

	public static PERIOD parsePERIOD( String str )
	{
		DATE_TIME		startDate_dateTime = null;
		DATE_TIME		lastDate_dateTime = null;
		Duration		duration = null;	

		String			startDateStr = null;
		String			lastDateStr = null;

		// Input without '/' gives index -1, and substring then throws
		// StringIndexOutOfBoundsException.
		int index = str.indexOf("/");
		startDateStr = str.substring(0, index);
		lastDateStr = str.substring(index+1);
		startDate_dateTime = DATE_TIME.parseDATE_TIME(startDateStr);
			
		// Date-time text holds digits, 'T' and 'Z', so a 'P' marks a duration such as "PT2H".
		index = lastDateStr.indexOf("P");
		if( index < 0 )
		{
			lastDate_dateTime = DATE_TIME.parseDATE_TIME(lastDateStr);
			return new PERIOD( startDate_dateTime, lastDate_dateTime );
		}
		else
		{
			duration = Duration.parseDuration(lastDateStr);
			return new PERIOD( startDate_dateTime, duration );
		}
	}
	
	public String toRFC5545PERIOD()
	{
		String 		str = new String();
		
		str += _start.toStringRFC5545DATE_TIME();
		str += "/";
		
		if( _end_dateTime != null )
			str += _end_dateTime.toStringRFC5545DATE_TIME();
		else if( _end_duration != null )
			str += _end_duration.toRFC5545Duration();
		
		return str;
	}

	public Date getStartDate(){
		return _start._date_time.getTime();
	}
	
	public Date getEndDate(){
		if( _end_dateTime != null )
			return _end_dateTime._date_time.getTime();
		
		// In the duration form, the end is the start plus the duration, added through Calendar.
		Date startDate = getStartDate();
		return _end_duration.getEndDate(startDate);
	}
}

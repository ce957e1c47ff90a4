/*
 * Holds a time of day parsed from RFC 5545 HHMMSS text. parseTime reads fixed positions,
 * range-checks them and builds the object; the private constructor is called only from parseTime.
 */
package com.solronix.calendar.data.rfc5545;

public class TIME {

	public int 				_hour;
	public int 				_minute;
	public int 				_second;
	public boolean 			_utc;

	private TIME( int hour, int minute, int second, boolean utc )
	{
		_hour = hour;
		_minute = minute;
		_second = second;
		_utc = utc;
	}

	/**
	 * Reads HHMMSS with an optional trailing "Z" (UTC), so "143000Z" gives 14:30:00 UTC.
	 */
	public static TIME parseTime( String str ) throws NumberFormatException
	{
		// Input shorter than six characters makes substring throw StringIndexOutOfBoundsException
		// rather than NumberFormatException.
		int hourValue = Integer.parseInt( str.substring(0, 2) );
		int minuteValue = Integer.parseInt( str.substring(2, 4) );
		int secondValue = Integer.parseInt( str.substring(4, 6) );

		// 60 초는 윤초
		if( hourValue>23 || minuteValue>59 || secondValue>60 ) {
			throw new NumberFormatException("RFC5545_TIME format error : "+str);
		}

		// The UTC flag depends only on the last character being 'Z'.
		return new TIME(hourValue, minuteValue, secondValue, str.endsWith("Z"));
	}
}

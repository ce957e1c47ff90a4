/*
 * Holds a date as year, month and day, read from and written to the eight-digit YYYYMMDD form.
 * parseDate checks month 1 to 12 and day 1 to 31 but not month lengths.
 */
package com.solronix.calendar.data.rfc5545;

import java.util.Locale;

public class DATE {

	public int 				_year;
	public int 				_month;
	public int 				_day;
	
	public final static String HEADER = "DATE";
	
	public DATE()
	{
		_year = 0;
		_month = 0;
		_day  = 0;
	}
	private DATE( int year, int month, int day )
	{
		_year = year;
		_month = month;
		_day  = day;
	}
	
	public static DATE parseDate( String str ) throws NumberFormatException
	{
		try 
		{ 
			// Fixed offsets read characters 0 to 7 and ignore the rest. Shorter input throws
			// StringIndexOutOfBoundsException, which the catch below does not intercept.
			int yearValue = Integer.parseInt( str.substring(0, 4) );
			int monthValue = Integer.parseInt( str.substring(4, 6) );
			int dayValue = Integer.parseInt( str.substring(6, 8) );
			
			if( monthValue<1 || monthValue>12 ) {
				throw new NumberFormatException("RFC5545_DATE format error month value (1~12): "+monthValue);
			}
			
			if( dayValue<1 || dayValue>31 ) {
				throw new NumberFormatException("RFC5545_DATE format error day value (1~31) : "+dayValue);
			}
			
			return new DATE(yearValue, monthValue, dayValue);
		} 
		
		catch(NumberFormatException e)
		{ 
			throw e;
		} 
	}
	
	public String toRFC5545_DATE( )
	{
		// YYYYMMDD, zero padded so that parseDate can read it back
		return String.format(Locale.US, "%04d%02d%02d", _year, _month, _day);
	}
}

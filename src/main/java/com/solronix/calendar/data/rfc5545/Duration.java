/*
 * Models a duration as a sign in _value (+1 or -1) plus separate week, day, hour, minute and
 * second counts. It is built from two millisecond timestamps or parsed from text like
 * "-P1DT2H30M". It can be written back, turned into milliseconds or added to a start date through
 * Calendar. Weeks and the day-time fields act as alternatives: once _week is set, the output,
 * millisecond and end-date code ignore the other fields.
 */
package com.solronix.calendar.data.rfc5545;

import java.util.Calendar;
import java.util.Date;

public class Duration {
	
	/**
	 * Sign multiplier, 1 unless negative; getEndDate multiplies every field by it.
	 */
	private int _value = 1;
	private int _day = 0;
	private int _week = 0;
	private int _hour = 0;
	private int _minute = 0;
	private int _second = 0;
	
	public final static String	DUR_VALUE = "P";
	private final static String DUR_DAY = "D";
	private final static String DUR_TIME = "T";
	private final static String DUR_HOUR = "H";
	private final static String DUR_MINUTE = "M";
	private final static String DUR_SECOND = "S";
	private final static String DUR_WEEK = "W";
	
	public Duration()
	{
	}
	
	private Duration(int value, int week, int day, int hour, int min, int sec )
	{
		_value = value;
		_week = week;
		_day = day;
		_hour = hour;
		_minute = min;
		_second = sec;
	}
	
	public Duration( long startDate, long endDate )
	{
		// Whole seconds, truncated. For example, 93,784,000 ms gives 93784 s, which splits below
		// into 1 day, 2 h, 3 min and 4 s.
		int diffSec = (int) ((endDate-startDate) / 1000);
		
		// The sign moves into _value so the fields stay non-negative.
		if( diffSec < 0 ) {
			_value = -1;
			diffSec *= -1;
		}
		
		_second = diffSec % 60;
		diffSec /= 60;
		_minute = diffSec % 60;
		diffSec /= 60;
		_hour = diffSec % 24;
		diffSec /= 24;
		_day = diffSec;
	}
	
	public static Duration parseDuration( String str )
	{
		String durationString;
		
		int value = 1;
		int day = 0;
		int week = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		
		// The body is everything after "P"; a leading '-' before it sets the sign.
		int index = str.indexOf(DUR_VALUE);
		durationString = str.substring(index+1);
		
		if( index>0 && str.charAt(0)=='-' )
			value = -1;
		// Week and day counts are both read from the start of the body, so "P2D" gives day 2.
		int nextIndex = durationString.indexOf(DUR_DAY);
		int weekIndex = durationString.indexOf(DUR_WEEK);		
		int timeIndex = durationString.indexOf(DUR_TIME);
		
		if( weekIndex >= 0 ) {
			week = Integer.parseInt(durationString.substring(0, weekIndex));
		}
		if( nextIndex >= 0 ) {
			day = Integer.parseInt(durationString.substring(0, nextIndex));
		}
		
		if( timeIndex >= 0 ) {
			durationString = durationString.substring( timeIndex + 1 );
		}
		
		index = durationString.indexOf(DUR_HOUR);
		if( index > 0 ) {
			hour = Integer.parseInt(durationString.substring(0, index));
		}
		
		nextIndex = durationString.indexOf(DUR_MINUTE);		
		// Minutes start after 'H'. With no hour, index is -1, so index+1 is 0. For "2H30M", H is
		// at 1 and M at 4, giving "30".
		if( nextIndex > 0 ){
			minute = Integer.parseInt(durationString.substring(index+1, nextIndex));
		}
		
		// Seconds start after whichever of 'H' or 'M' was found last.
		if( nextIndex > 0 )
			index = nextIndex;
		nextIndex = durationString.indexOf(DUR_SECOND);
		if( nextIndex > 0 ){
			second = Integer.parseInt(durationString.substring(index+1, nextIndex));
		}
		
		return new Duration(value, week, day ,hour, minute, second);
	}
	
	public String toRFC5545Duration()
	{
		String str = new String(); 
		if( _value < 0 )
			str += "-"+DUR_VALUE;
		else if( _value > 0 )
			str += DUR_VALUE;
		
		// A week count replaces every other part in the output.
		if( _week > 0 ) {
			str += Integer.toString(_week)+DUR_WEEK;
		}
		else {
			if( _day > 0 ) {
				str += Integer.toString(_day)+DUR_DAY;
			}

			// 'T' appears only if a time field is nonzero, so a zero duration writes just "P".
			if( _hour > 0 || _minute > 0 || _second > 0 ) {
				str += DUR_TIME;
			}
			if( _hour > 0 )	{
				str += Integer.toString(_hour)+DUR_HOUR;
			}
			if( _minute > 0 ) {
				str += Integer.toString(_minute)+DUR_MINUTE;
			}
			if( _second > 0 ) {
				str += Integer.toString(_second)+DUR_SECOND;
			}
		}
		return str;
	}
	
	public long getDurationMillisecond()
	{
		long millisecond = 0;
		
		if( _week != 0 )
		{
			// Long arithmetic prevents int overflow; 2 weeks gives 1,209,600,000 ms. The sign in
			// _value is not applied here.
			millisecond = (long) _week * 7 * 24 * 3600 * 1000;
		}
		else
		{
		   millisecond = (long) _day * 24 * 3600 * 1000;
		   millisecond += (long) _hour * 3600 * 1000;
		   millisecond += (long) _minute * 60 * 1000;
		   millisecond += (long) _second * 1000;
		}
		
		return millisecond;
	}
	
	public int getValue(){
		return _value;
	}
	
	public int getDay(){
		return _day;
	}
	
	public int getWeek(){
		return _week;
	}
	
	public int getHour(){
		return _hour;
	}
	
	public int getMinute(){
		return _minute;
	}
	
	public int getSecond(){
		return _second;
	}
	
	public Date getEndDate(Date startDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		
		// Calendar.add works in the default time zone, so days move by calendar date rather than
		// by fixed 24-hour steps.
		if( _week > 0 ) {
			cal.add(Calendar.WEEK_OF_YEAR, _value*_week);
		}else {
			cal.add(Calendar.DAY_OF_MONTH, _value*_day);
			cal.add(Calendar.HOUR_OF_DAY, _value*_hour);
			cal.add(Calendar.MINUTE, _value*_minute);
			cal.add(Calendar.SECOND, _value*_second);
		}
		
		return  cal.getTime();
	}
}

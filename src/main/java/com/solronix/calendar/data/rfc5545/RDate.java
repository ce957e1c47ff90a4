/*
 * Parses and writes date values in three shapes. The first is a list tagged VALUE=DATE-TIME, DATE
 * or PERIOD. The second is one date-time tagged TZID=zone, and the third is one bare date-time.
 * parseRDate fills at most one shape, and toRFC5545Rdate and getRDate test the fields in the same
 * fixed order to choose how to handle it. getRDate appends the resulting instants to a caller's
 * list and returns a DATA_ code naming the shape.
 */
package com.solronix.calendar.data.rfc5545;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class RDate {

	private DATE_TIME		_arrayDateTime[];
	private DATE			_arrayDate[];
	private PERIOD			_arrayPeriod[];
	private TimeZone		_timeZone;
	private DATE_TIME		_tzDateTime;
	
	/**
	 * Shape code set by parseRDate and returned by data().
	 */
	private int				_dataType = DATA_NODATA;
	/**
	 * Parameter names compared with the text before the first '='.
	 */
	private static final String RDTPARAMS[] = { "VALUE", "TZID" };

	public static final int DATA_NODATA = 0;
	public static final int DATA_VALUE_DATE_TIME = 1;
	public static final int DATA_VALUE_PERIOD = 2;
	public static final int DATA_TZID = 3;
	public static final int DATA_DATE = 4;
	
	public RDate()
	{
		
	}

	public RDate( DATE_TIME array[], DATE dateArray[], PERIOD periodArray[], TimeZone timeZone, DATE_TIME tzDateTime, int type )
	{
		_arrayDateTime = array;
		_arrayDate = dateArray;
		_arrayPeriod = periodArray;
		_timeZone = timeZone;
		_tzDateTime = tzDateTime;
		_dataType = type;
	}

	public static RDate parseRDate( String str )
	{
		DATE_TIME array[] = null;
		DATE dateArray[] = null;
		PERIOD periodArray[] = null;
		
		TimeZone tzid = null;
		DATE_TIME dateTime = null;
		
		int 	dataType = DATA_NODATA;
		int 	index = 0;
		int 	count = 0;
		
		// Without '=', the parameter name is empty, so the input falls to the bare date-time
		// branch.
		index = str.indexOf("=");
		String paramsString = index < 0 ? "" : str.substring(0, index);
		
		if( RDTPARAMS[0].equals(paramsString) )
		{
			// The value type lies between '=' and the first ':'. For
			// "VALUE=DATE:YYYYMMDD,YYYYMMDD" this gives "DATE" and a two-token list.
			int valueIndex1 = str.indexOf(":");
			String valueString = str.substring( index+1, valueIndex1 );

			String dateString = str.substring(valueIndex1+1);
			StringTokenizer st = new StringTokenizer(dateString, ",");
			
			if( DATE_TIME.HEADER.equals(valueString) )
			{
				// countTokens is read before any nextToken call, so the array length equals the
				// token count.
				array = new DATE_TIME[st.countTokens()];
				dataType = DATA_VALUE_DATE_TIME;
				
				while( st.hasMoreTokens()) {
					String token = st.nextToken();
					array[count] = DATE_TIME.parseDATE_TIME(token);
					count++;
				}
			}
			else if( DATE.HEADER.equals(valueString) )
			{
				dateArray = new DATE[st.countTokens()];
				// Date lists also report DATA_VALUE_DATE_TIME; only which array is filled tells
				// them apart.
				dataType = DATA_VALUE_DATE_TIME;
				
				while( st.hasMoreTokens()) {
					String token = st.nextToken();
					dateArray[count] = DATE.parseDate(token);
					count++;
				}			
			}
			else if( PERIOD.HEADER.equals(valueString) )
			{
				periodArray = new PERIOD[st.countTokens()];
				dataType = DATA_VALUE_PERIOD;
				
				while( st.hasMoreTokens()) {
					String token = st.nextToken();
					periodArray[count] = PERIOD.parsePERIOD(token);
					count++;
				}			
			}
		}
		else if( RDTPARAMS[1].equals(paramsString) )
		{
			dataType = DATA_TZID;
			
			int valueIndex1 = str.indexOf(":");
			String tzidString = str.substring( index+1, valueIndex1 );
			String dateString = str.substring(valueIndex1+1);
			
			// TimeZone.getTimeZone returns GMT for an ID it does not recognise.
			tzid = TimeZone.getTimeZone(tzidString);
			dateTime = DATE_TIME.parseDATE_TIME(dateString);
		}
		else
		{
			// Anything else is read as one date-time with no parameters.
			dataType = DATA_DATE;
			dateTime = DATE_TIME.parseDATE_TIME(str);			
		}		
		
		return new RDate(array, dateArray, periodArray, tzid, dateTime, dataType);
	}
	
	public String toRFC5545Rdate()
	{
		String str = new String();
		
		// The arrays are checked first, so a filled array takes priority over the single
		// date-time.
		if( _arrayDateTime != null )
		{
			str += RDTPARAMS[0]+"=";
			str += DATE_TIME.HEADER+":";
			
			for(int i=0; i<_arrayDateTime.length; i++) {
				str += _arrayDateTime[i].toStringRFC5545DATE_TIME();
				if(i!=(_arrayDateTime.length-1))
					str += ",";
			}
		}
		else if( _arrayDate != null )
		{
			str += RDTPARAMS[0]+"=";
			str += DATE.HEADER+":";
			
			for(int i=0; i<_arrayDate.length; i++) {
				str += _arrayDate[i].toRFC5545_DATE();
				if(i!=(_arrayDate.length-1))
					str += ",";
			}
		}
		else if( _arrayPeriod != null )
		{
			str += RDTPARAMS[0]+"=";
			str += PERIOD.HEADER+":";
			
			for(int i=0; i<_arrayPeriod.length; i++) {
				str += _arrayPeriod[i].toRFC5545PERIOD();
				if(i!=(_arrayPeriod.length-1))
					str += ",";
			}
		}
		else if( _timeZone != null )
		{
			str += RDTPARAMS[1]+"=";
			str += _timeZone.getID();
			str += ":";
			// parseRDate sets _tzDateTime together with _timeZone.
			str += _tzDateTime.toStringRFC5545DATE_TIME();
		}
		else if( _tzDateTime != null )
		{
			str += _tzDateTime.toStringRFC5545DATE_TIME();
		}
		
		return str;
	}
	
	public int data()
	{
		return _dataType;
	}
	
	/**
	 * Appends to Dates without clearing it, and returns the shape code of what was added.
	 */
	public int getRDate( Calendar startCal, Calendar endCal, ArrayList<Date> Dates) {
		int i = 0;
		if( _arrayDate != null ) {
			for( i = 0; i < _arrayDate.length; i++ ) {
				DATE d = _arrayDate[i];
				// java.util.Date counts years from 1900 and months from 0
				Date date_value = new Date(d._year - 1900, d._month - 1, d._day);
				Dates.add(date_value);
			}
			return DATA_VALUE_DATE_TIME;
		}
		
		if( _arrayDateTime != null ) {
			for( i = 0; i < _arrayDateTime.length; i++ ) {
				Dates.add(_arrayDateTime[i]._date_time.getTime());
			}
			return DATA_VALUE_DATE_TIME;
		}
		
		if( _arrayPeriod != null ) {	
			for( i = 0; i < _arrayPeriod.length; i++ ) {
				// Each period adds two entries, start then end.
				Dates.add(_arrayPeriod[i].getStartDate());
				Dates.add(_arrayPeriod[i].getEndDate());
			}
			return DATA_VALUE_PERIOD;
		}
		
		if( _timeZone != null ) {
			// The parsed wall-clock fields are read again in the given zone.
			Calendar src = _tzDateTime._date_time;
			// DATE_TIME built its instant in the default zone or UTC. Copying its wall-clock
			// fields into a calendar in _timeZone gives that same clock time in the named zone;
			// for example, 090000 with America/New_York yields 09:00 New York time.
			Calendar cal = Calendar.getInstance(_timeZone);
			// clear() drops the current time so no field carries over from "now".
			cal.clear();
			cal.set(src.get(Calendar.YEAR), src.get(Calendar.MONTH), src.get(Calendar.DAY_OF_MONTH),
					src.get(Calendar.HOUR_OF_DAY), src.get(Calendar.MINUTE), src.get(Calendar.SECOND));
			// set(...) above stops at seconds, so milliseconds are copied separately.
			cal.set(Calendar.MILLISECOND, src.get(Calendar.MILLISECOND));
			Dates.add(cal.getTime());
			return DATA_TZID;
		} else if( _tzDateTime != null ) {
			// A bare date-time keeps the instant already built in the default zone, or in UTC when
			// marked.
			Dates.add(_tzDateTime._date_time.getTime());
			return DATA_DATE;
		}
		
		// Reached after the no-arg constructor or an unrecognised VALUE type.
		return DATA_NODATA;
	}	
}

/*
 * Holds a weekday list as two parallel arrays: a signed ordinal and a weekday index from 1 (SU) to
 * 7 (SA). The list is parsed from, and written back to, comma-separated tokens like "-1SU,2MO,FR".
 */
package com.solronix.calendar.data.rfc5545;

import java.util.StringTokenizer;

public class ByDayList {
	
	private int _pos[];
	private int _dayOfWeek[];
	
	/**
	 * Slot 0 is null so the seven codes sit at indexes 1 to 7.
	 */
	private final static String	VALUES_WEEKDAY[] = {
		null, "SU", "MO", "TU", "WE", "TH", "FR", "SA"
	};
	
	private ByDayList( int pos[], int dayOfWeek[] )
	{
		_pos = pos;
		_dayOfWeek = dayOfWeek;
	}
	
	public String byDayListToString()
	{
		if( _pos.length != _dayOfWeek.length || _pos.length<=0 || _dayOfWeek.length<=0 )
			return null;
		
		String str = new String();
		
		for(int i=0; i<_pos.length; i++ )
		{
			// A zero ordinal writes only the code: ordinal 0 with day 6 gives "FR", while ordinal
			// -1 with day 1 gives "-1SU".
			if( _pos[i] == 0 )
				str += VALUES_WEEKDAY[_dayOfWeek[i]];
			else
			{
				str += Integer.toString(_pos[i]);
				str += VALUES_WEEKDAY[_dayOfWeek[i]];
			}
			
			if( i < (_pos.length-1) )
				str += ",";
		}
		
		return str;
	}
	
	public int getWeekNum( int index )
	{
		return _pos[index];
	}
	
	public int getWeek( int index )
	{
		return _dayOfWeek[index];
	}
	
	public static ByDayList parseByDayListToArray(String str)
	{
		StringTokenizer st = new StringTokenizer(str, ",");
		
		int				pos[] = new int[st.countTokens()];
		int				dayOfWeek[] = new int[st.countTokens()];
		int				index = 0;
		
		while( st.hasMoreTokens())
		{
			String token = st.nextToken();
			
			// All but the last two characters form the ordinal: "-1SU" gives "-1", and "FR" gives
			// an empty string and so ordinal 0.
			String posString = token.substring(0, token.length()-2);
			
			if( posString.length() > 0 )
			{
				if( token.charAt(0) == '-' )
					pos[index] =  Integer.parseInt(posString.substring(1)) * -1;
				else
					pos[index] =  Integer.parseInt(posString);
			}
			else
			{
				pos[index] = 0;
			}
			
			String weekString = token.substring(token.length()-2);
			
			// A code matching no entry leaves the day at the array default 0.
			for( int i=1; i<VALUES_WEEKDAY.length; i++ )
			{
				if( VALUES_WEEKDAY[i].equals(weekString) )
				{
					dayOfWeek[index] = i;
					break;
				}
			}
			
			index++;
		}
		
		return new ByDayList(pos, dayOfWeek);
	}
	
	public int getLength(  )
	{
		return _pos.length;
	}
}

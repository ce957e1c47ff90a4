/*
 * Holds a list of integers read from, and written back to, comma-separated text such as "1,15,-1",
 * keeping their order. An empty list writes as null, not as an empty string.
 */
package com.solronix.calendar.data.rfc5545;

import java.util.StringTokenizer;

public class ByList {
	private int _array[];

	public ByList()
	{
		_array = new int[0];
	}

	private ByList( int array[] )
	{
		_array = array;
	}
	
	public static ByList parseByListToArray( String str )
	{
		StringTokenizer st = new StringTokenizer(str, ",");
		int				array[] = new int[st.countTokens()];
		int				index = 0;
		
		while( st.hasMoreTokens())
		{
			// A non-numeric token makes Integer.parseInt throw NumberFormatException out of the
			// parse.
			array[index] =  Integer.parseInt(st.nextToken());
			index++;
		}
		
		return new ByList(array);
	}
	
	public String byListToString()
	{
		if( _array.length<=0 )
			return null;
		String str = new String();
		for( int i=0; i<_array.length; i++ )
		{
			str += Integer.toString( _array[i] );
			if( i<(_array.length-1) )
				str += ",";
		}
		return str;
	}
	
	public int get( int index )
	{
		return _array[index];
	}
	
	public int getLength( )
	{
		return _array.length;
	}
}

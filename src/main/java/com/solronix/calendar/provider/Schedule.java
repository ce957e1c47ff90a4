/*
 * Holds one event occurrence: its start, end, optional alarm instant, text fields and coordinates.
 * It converts an alarm lead time in minutes into an instant and integer coordinates scaled by
 * 1,000,000 into degrees. toString writes the occurrence as one pipe-separated line. Ordering is
 * by start time only, so Collections.sort in the connector orders occurrences chronologically.
 */
package com.solronix.calendar.provider;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Schedule implements Comparable<Schedule>
{
	private int _id = -1;
	private Date _startTime = null;
	private Date _endTime = null;
	private Date _alarmTime = null;
	private String _title = "";
	private String _description = "";
	private String _eventLocation = "";
	/**
	 * -1 means the coordinate is unset, and toString writes an empty field for it.
	 */
	private double _longitude = -1;
	private double _latitude = -1;
	private String _sync_id = null;
	
	public Schedule(int id, long start, long end, String title, String description, int alarmTime, String sync_id)
	{
		_id = id;
		_startTime = new Date(start);
		_endTime = new Date(end);
		_title = title;
		_description = description;
		// alarmTime is in minutes: 15 gives start - 900000 ms. The product is long arithmetic, so
		// it is exact for any int lead time.
		_alarmTime = new Date(_startTime.getTime() - (alarmTime * 1000L * 60));
		_sync_id = sync_id;
	}
	
	/**
	 * A negative alarmTime means there is no alarm and leaves _alarmTime null, whereas the
	 * seven-argument constructors always compute one. Coordinates are kept only when they are
	 * non-negative; a latitude of 37500000 becomes 37.5.
	 */
	public Schedule(int id, long start, long end, String title, String description, int alarmTime, String eventLocation, long latitude, long longitude, String sync_id)
	{
		_id = id;
		_startTime = new Date(start);
		_endTime = new Date(end);
		_title = title;
		_description = description;
		_alarmTime = alarmTime >= 0 ? new Date(_startTime.getTime() - (alarmTime * 1000L * 60)) : null;
		_eventLocation = eventLocation;
		if(latitude >= 0)
			_latitude = (double)latitude / 1000000.0;
		if(longitude >= 0)
			_longitude = longitude / 1000000.0;
		_sync_id = sync_id;
	}
	
	/**
	 * The start and end Dates are cloned, so later changes to the caller's objects do not reach
	 * this schedule.
	 */
	public Schedule(int id, Date start, Date end, String title, String description, int alarmTime, String sync_id)
	{
		_id = id;
		_startTime = (Date)start.clone();
		_endTime = (Date)end.clone();
		_title = title;
		_description = description;
		_alarmTime = new Date(_startTime.getTime() - (alarmTime * 1000L * 60));
		_sync_id = sync_id;
	}
	
	/**
	 * Behaves like the long-based ten-argument constructor but takes Date bounds, cloning them
	 * first.
	 */
	public Schedule(int id, Date start, Date end, String title, String description, int alarmTime, String eventLocation, long latitude, long longitude, String sync_id)
	{
		_id = id;
		_startTime = (Date)start.clone();
		_endTime = (Date)end.clone();
		_title = title;
		_description = description;
		_alarmTime = alarmTime >= 0 ? new Date(_startTime.getTime() - (alarmTime * 1000L * 60)) : null;
		_eventLocation = eventLocation;
		if(latitude >= 0)
			_latitude = (double)latitude / 1000000.0;
		if(longitude >= 0)
			_longitude = (double)longitude / 1000000.0;
		_sync_id = sync_id;
	}
	
	public void setTimeZone(TimeZone timeZone)
	{
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(_startTime);
		cal.setTimeZone(timeZone);
		_startTime = cal.getTime();
	
		cal.setTime(_endTime);
		cal.setTimeZone(timeZone);
		_endTime = cal.getTime();
		
		if(_alarmTime != null)
		{
			cal.setTime(_alarmTime);
			cal.setTimeZone(timeZone);
			_alarmTime = cal.getTime();
		}
	}
	
	public int getId()
	{
		return _id;
	}
	
	public String getTitle()
	{
		return _title;
	}
	
	public Date getStart()
	{
		return _startTime;
	}
	
	public Date getEnd()
	{
		return _endTime;
	}
	
	public Date getAlarm()
	{
		return _alarmTime;
	}
	
	public String getDescription()
	{
		return _description;
	}
	
	public String getEventLocation()
	{
		return _eventLocation;
	}
	
	public double getLongitude()
	{
		return _longitude;
	}
	
	public double getLatitude()
	{
		return _latitude;
	}
	
	/**
	 * A null sync id is returned as an empty string, so the connector's equals check against an
	 * original sync id never meets null.
	 */
	public String getSyncID()
	{
		if(_sync_id != null)
			return _sync_id;
		else
			return new String();
	}
	
	@Override
	public String toString()
	{
		// The eight fields are separated by '|'. A null field becomes empty, and '|' inside the
		// text fields is replaced by a space so the field count stays fixed.
		String result = new StringBuffer().append(_startTime == null ? "" : DateFormat.format("yyMMddTkkmmss", _startTime)).append("|")
										  .append(_endTime == null ? "" : DateFormat.format("yyMMddTkkmmss", _endTime)).append("|")
										  .append(_alarmTime == null ? "" : DateFormat.format("yyMMddTkkmmss", _alarmTime)).append("|")
										  .append(_title == null ? "" : _title.replace('|', ' ')).append("|")
										  .append(_description == null ? "" : _description.replace('|', ' ')).append("|")
										  .append(_eventLocation == null ? "" : _eventLocation.replace('|', ' ')).append("|")
										  .append(_latitude == -1 ? "" : _latitude).append("|")
										  .append(_longitude == -1 ? "" : _longitude).toString();
		// Newlines are replaced afterwards so that each schedule stays on a single line.
		result = result.replace("\n", " ");
		return result;
	}

	@Override
	public int compareTo(Schedule another)
	{
		// Compares start instants only, so two schedules with equal starts compare as 0 whatever
		// their other fields.
		return _startTime.compareTo(another._startTime);
	}
}

/*
 * Reads events from the Android calendar provider and turns each row into one or more Schedule
 * occurrences within a window running from six months back to twelve months ahead. The sorted list
 * goes to DataInstance, which decides whether it changed and which file to send. updateStart picks
 * that file through updateFile and splits it into numbered ScheduleUpdateDataMessage chunks held
 * in _messageList. getMessage then serves the chunks by index, and asking past the last one runs
 * updateComplete. The single instance from createInstance holds the shared state _isUpdating, _tid
 * and _messageList between these calls.
 */
package com.solronix.calendar.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;

import com.solronix.calendar.data.rfc5545.Duration;
import com.solronix.calendar.data.rfc5545.RDate;
import com.solronix.calendar.data.rfc5545.RRule;
import com.solronix.common.NetworkMessage;
import com.solronix.fineremocon.message.ScheduleSyncCompleteMessage;
import com.solronix.fineremocon.message.ScheduleUpdateDataMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class CalendarProviderConnector
{
	/**
	 * Set on the first createInstance call only, so later calls ignore their Context argument.
	 */
	private static CalendarProviderConnector _instance = null;
	private static final String TAG = "CalendarProviderConnector";
	private static final String CONTENT_URI = "content://com.android.calendar/";
	public static final String TABLENAME_CALENDAR = "calendars";
	public static final String TABLENAME_EVENT = "events";
	public static final String TABLENAME_REMINDER = "reminders";
	public static final String ATTREBUTE_LUNAR = "setLunar";
	private static final String ATTRIBUTE_ORIGINAL_EVENT = "originalEvent";
	private static final String ATTRIBUTE_ORIGINAL_ID = "original_sync_id";
	private static final String ATTREBT_EVENTSTATUS = "eventStatus";
	private static final String[] PROJECTION_CHECKED = { 
		"rrule", "hasAlarm", "dtstart", "sync_data2", "hasAttendeeData", "sync_data4", "sync_data5",
		"longitude", "eventLocation", "dtend", "allDay", "originalInstanceTime", "latitude",
		"lastDate", "guestsCanModify", "guestsCanSeeGuests", "title", "_id", "_sync_id", "dirty",
		"allowedAttendeeTypes", "availability", "calendar_id", "original_id", "originalAllDay", "duration",
		"guestsCanInviteOthers", "original_sync_id", "eventStatus"
	};
	private static final String[] PROJECTION_EVENT = { "_id", "title", "description", "dtstart", "dtend", "lastDate", "rrule", "rdate", "duration", "hasAlarm", "eventLocation", "_sync_id" };
	private static final String[] PROJECTION_ORIGINAL_DATA = { "originalInstanceTime", "originalAllDay", "original_sync_id" };
	private static final String[] PROJECTION_EVENT_GEOPOINT = { "longitude", "latitude" }; 
	private static final String[] PROJECTION_REMINDER = { "minutes" };
	/**
	 * The query appends the ids string right after "in ", so it must already be a parenthesised
	 * list such as "(1,2)". The first ? is bound to the window end and the second to the window
	 * start, which keeps rows that start before the end and last past the start.
	 */
	private static final String SELECTION_EVENT = "dtstart <= ? and (lastdate >= ? or lastdate is null) and deleted = 0 and calendar_id in ";
	private static final String SELECTION_REMINDER = "event_id = ?";

	private ContentResolver _resolver = null;
	
	private boolean _isUpdating = false;
	private DataInstance _dataInstance = null;
	private String _tid = null;
	private ArrayList<ScheduleUpdateDataMessage> _messageList = null;
	
	private CalendarProviderConnector(Context context)
	{
		_resolver = context.getContentResolver();
		_dataInstance = DataInstance.createInstance(context);
	}
	
	public static CalendarProviderConnector createInstance(Context context)
	{
		if(_instance == null)
			_instance = new CalendarProviderConnector(context);
		
		return _instance;
	}

	/**
	 * Builds one String row per cursor row, with columns in projection order. A null cursor gives
	 * an empty array, and rows the cursor fails to supply stay null. Any exception is wrapped in
	 * CalendarDataException.
	 */
	public String[][] get(String table, String[] projection) throws CalendarDataException
	{
		try
		{
			Uri uri = Uri.parse(CONTENT_URI + table);
			Cursor c = _resolver.query(uri, projection, null, null, null);

			if (c == null)
				return new String[0][0];
			String[][] datas = new String[c.getCount()][projection.length];

			for (int i = 0; i < datas.length; i++)
			{
				if (!c.moveToNext())
				{
					break;
				}
				
				for (int j = 0; j < datas[i].length; j++)
				{
					datas[i][j] = c.getString(j);
				}
			}
			
			c.close();
			
			return datas;
		}
		catch(Exception e)
		{
			throw new CalendarDataException(e);
		}
	}

	/**
	 * Expansion has three cases, tried in order: rrule, then rdate, then a single occurrence.
	 * Every occurrence is clipped to the from..endDate window.
	 */
	private ArrayList<Schedule> createScheduleList(Calendar from, Calendar to, String ids) throws CalendarDataException
	{
		Cursor c = null;
		try
		{
			ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
			
			Uri uri = Uri.parse(CONTENT_URI + TABLENAME_EVENT);
			
			c = _resolver.query(uri, null, SELECTION_EVENT + ids, new String[] { Long.toString(to.getTimeInMillis()), Long.toString(from.getTimeInMillis()) }, null);
	
			if (c != null)
			{				
				while (c.moveToNext())
				{	
					// The setLunar column may not exist in the provider, so the index is checked
					// before reading it; rows with a positive value are skipped.
					int col = c.getColumnIndex(ATTREBUTE_LUNAR);
					if(col > -1)
					{
						if(c.getInt(col) > 0)
							continue;
					}
					
					int eventID = c.getInt(c.getColumnIndex(PROJECTION_EVENT[0]));
					String title = c.getString(c.getColumnIndex(PROJECTION_EVENT[1]));
					String description = c.getString(c.getColumnIndex(PROJECTION_EVENT[2]));
					
					long dtstart = c.getLong(c.getColumnIndex(PROJECTION_EVENT[3]));
					long dtend = c.getLong(c.getColumnIndex(PROJECTION_EVENT[4]));
					long lastDate = c.getLong(c.getColumnIndex(PROJECTION_EVENT[5]));
					String rrule = c.getString(c.getColumnIndex(PROJECTION_EVENT[6]));
					String rdate = c.getString(c.getColumnIndex(PROJECTION_EVENT[7]));
					String duration = c.getString(c.getColumnIndex(PROJECTION_EVENT[8]));
					boolean hasAlarm = c.getInt(c.getColumnIndex(PROJECTION_EVENT[9])) == 1;
					String eventLocation = c.getString(c.getColumnIndex(PROJECTION_EVENT[10]));
					String syncID = c.getString(c.getColumnIndex(PROJECTION_EVENT[11]));
					String originalSyncID = null;
					// If reading original_sync_id throws, the originalEvent column is read
					// instead.
					try
					{
						originalSyncID = c.getString(c.getColumnIndex(ATTRIBUTE_ORIGINAL_ID));
					}
					catch(Exception e)
					{
						originalSyncID = c.getString(c.getColumnIndex(ATTRIBUTE_ORIGINAL_EVENT));
					}
	
					// A row with an original sync id removes any occurrence already in the list
					// whose master has that sync id and whose start equals originalInstanceTime,
					// so the modified instance takes its place. Only rows read earlier can be
					// affected.
					if(originalSyncID != null)
					{
						long originalTime = c.getLong(c.getColumnIndex(PROJECTION_ORIGINAL_DATA[0]));
						
						for(int i = 0; i < scheduleList.size(); i++)
						{
							Schedule schedule = scheduleList.get(i);

							if(originalSyncID.equals(schedule.getSyncID()))
							{
								if(schedule.getStart().getTime() == originalTime)
									scheduleList.remove(i);
							}
						}
					}
					
					// -1 marks a missing coordinate, and Schedule leaves it unset. Any other value
					// is divided by 1,000,000 there.
					long longitude = -1;
					if(c.getColumnIndex(PROJECTION_EVENT_GEOPOINT[0]) >= 0)
					{
						String strLongitude = c.getString(c.getColumnIndex(PROJECTION_EVENT_GEOPOINT[0]));
						if(strLongitude != null)
							longitude = Long.parseLong(strLongitude);
					}
					
					long latitude = -1;
					if(c.getColumnIndex(PROJECTION_EVENT_GEOPOINT[1]) >= 0)
					{
						String strLatitude = c.getString(c.getColumnIndex(PROJECTION_EVENT_GEOPOINT[1]));
						if(strLatitude != null)
						latitude = Long.parseLong(strLatitude); 
					}
					
					
					int alarmEarly = -1;
	
					if (hasAlarm)
					{
						// Reminders are sorted by minutes descending, so the first row is the
						// largest lead time; reminders of 10 and 30 minutes give 30.
						Cursor alarmCursor = _resolver.query(Uri.parse(CONTENT_URI + TABLENAME_REMINDER), PROJECTION_REMINDER, SELECTION_REMINDER, new String[] { Integer.toString(eventID) }, PROJECTION_REMINDER[0] + " DESC");
						alarmCursor.moveToFirst();
	
						if (alarmCursor.getCount() > 0)
							alarmEarly = alarmCursor.getInt(alarmCursor.getColumnIndex(PROJECTION_REMINDER[0]));
	
						alarmCursor.close();
					}
	
					Calendar date = Calendar.getInstance();
					Calendar endDate = Calendar.getInstance();
	
					date.setTimeInMillis(dtstart);
					// Recurrence stops at lastDate when it comes before the window end, and
					// otherwise at the window end.
					if (lastDate > 0)
						endDate.setTimeInMillis(Math.min(lastDate, to.getTimeInMillis()));
					else
						endDate.setTimeInMillis(to.getTimeInMillis());
					// The occurrence length comes from dtend when it is non-zero and otherwise
					// from the duration text. getEndDate applies that length to each expanded
					// start.
					Duration time = null;
					
					if(dtend != 0)
					{
						time = new Duration(dtstart, dtend);
					}
					else
					{
						time = Duration.parseDuration(duration);
					}
	
					// Rows whose eventStatus is 2 produce no schedule, even though their reminder
					// query has already run.
					if (c.getInt(c.getColumnIndex(ATTREBT_EVENTSTATUS)) == 2)
						continue;
					
					if (rrule != null)
					{
						ArrayList<Date> list = RRule.parseRRule(rrule).getRRule(date, from, endDate);
						for (int j = 0; j < list.size(); j++)
						{
							Date startDate = list.get(j);
							Date endTime = time.getEndDate(list.get(j));
							Schedule action = new Schedule(eventID, startDate, endTime, title, description, alarmEarly, eventLocation, latitude, longitude, syncID);
	
							scheduleList.add(action);
						}
					}
					else if (rdate != null)
					{
						RDate rData = RDate.parseRDate(rdate);
						ArrayList<Date> list = new ArrayList<Date>();
	
						int rDateType = rData.getRDate(from, endDate, list);
						
						// 1, 3, 4: list holds start dates only
						if (rDateType == RDate.DATA_VALUE_DATE_TIME || rDateType == RDate.DATA_TZID || rDateType == RDate.DATA_DATE)
						{
							for(int j = 0; j < list.size(); j++)
							{
								Date startDate = list.get(j);
								Date endDateArg = time.getEndDate(list.get(j));
								Schedule action = new Schedule(eventID, startDate , endDateArg, title, description, alarmEarly, eventLocation, latitude, longitude, syncID);
	
								scheduleList.add(action);
							}
						}
						// 2: list holds start/end pairs
						else if (rDateType == RDate.DATA_VALUE_PERIOD)
						{
							for (int j = 0; j < list.size(); j++)
							{
								// Period entries come in start/end pairs: this line reads index j
								// and advances it, and the loop's j++ moves to the next pair. For
								// example, [s0,e0,s1,e1] yields two schedules.
								Date startDate = list.get(j++);
								Date endDateArg = list.get(j);
								Schedule action = new Schedule(eventID, startDate, endDateArg, title, description, alarmEarly, eventLocation, latitude, longitude, syncID);
								
								scheduleList.add(action);
							}
						}
					}
					else
					{
						// A non-recurring event uses its raw dtstart and dtend.
						Schedule action = new Schedule(eventID, dtstart, dtend, title, description, alarmEarly, eventLocation, latitude, longitude, syncID);
						
						scheduleList.add(action);
					}
				}
	
				c.close();
			}
			
			return scheduleList;
		}
		catch(Exception e)
		{
			throw new CalendarDataException(e);
		}
		finally
		{
			// Closes the cursor when an exception skipped the normal close.
			if (c != null && !c.isClosed())
				c.close();
		}
	}
	
	/**
	 * Returns null when schedule update is off, when the list is unchanged and both the device and
	 * the update date match, or when anything throws. A non-null result is the file to send.
	 */
	private File updateFile(String tid, Date lastUpdate)
	{
		try
		{
			File updateTargetFile = null;
			
			if(_dataInstance.getSchUpdate())
			{
				boolean compareDevice = _dataInstance.equalDevice(tid);
				
				String ids = _dataInstance.getIds();
				Calendar from = Calendar.getInstance();
				Calendar to = Calendar.getInstance();
				
				// Window start is the first of the month six months back at 00:00:00; on 15 March
				// this is 1 September of the previous year.
				from.add(Calendar.MONTH, -6);
				from.set(Calendar.DATE, 1);
				from.set(Calendar.HOUR_OF_DAY, 0);
				from.set(Calendar.MINUTE, 0);
				from.set(Calendar.SECOND, 0);
	
				// Window end is the first of the month twelve months ahead at 00:00:00.
				to.add(Calendar.MONTH, 12);
				to.set(Calendar.DATE, 1);
				to.set(Calendar.HOUR_OF_DAY, 0);
				to.set(Calendar.MINUTE, 0);
				to.set(Calendar.SECOND, 0);
				
				ArrayList<Schedule> list = createScheduleList(from, to, ids);
	
				Collections.sort(list);
				// A changed list is saved and the backup file is sent. _tid is recorded so that
				// updateComplete copies the file for this device.
				if(!_dataInstance.compare(list))
				{
					_dataInstance.saveList(list);
					_tid = tid;
					updateTargetFile = _dataInstance.getBackUpSchFile();
				}
				else
				{
					// Only the yyyyMMdd part of lastUpdate is compared. When the list is
					// unchanged, the full schedule file is sent to a different device or for a
					// different date, and _tid is cleared so that nothing is copied.
					if(!compareDevice || !_dataInstance.compareUpdateTime(DateFormat.format("yyyyMMdd", lastUpdate).toString()))
					{
						_tid = null;
						updateTargetFile = _dataInstance.getSchFile();
					}
				}
			}
			
			return updateTargetFile;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Sums dataSize over all chunks; gives 0 before updateStart or after the list is cleared.
	 */
	public int getMessageTotalSize()
	{
		if(_messageList == null)
			return 0;

		int result = 0;
		for(ScheduleUpdateDataMessage value : _messageList)
		{
			result += value.dataSize();
		}
		
		return result;
	}
	
	public int getMessageListSize()
	{
		if(_messageList == null)
			return 0;
		
		return _messageList.size();
	}
	
	/**
	 * Appends whole lines, each followed by "\n", until the buffer reaches 1024 characters. A
	 * chunk can therefore exceed 1024 by up to one line. Each chunk is numbered by its index in
	 * the list, and an empty file gives an empty list.
	 */
	public void makeMessageList(File target) throws IOException
	{
		_messageList = new ArrayList<ScheduleUpdateDataMessage>();
		BufferedReader br = new BufferedReader(new FileReader(target));
		StringBuffer sb = new StringBuffer();
		String line = br.readLine();
		while(line != null)
		{
			while(sb.length() < 1024)
			{
				if(line == null)
					break;
				
				sb.append(line + "\n");
				line = br.readLine();
			}
			
			_messageList.add(new ScheduleUpdateDataMessage(_messageList.size(), sb.toString()));
			sb = new StringBuffer();
		}
		
		br.close();
	}
	
	public boolean updateStart(String tid, String lastUpdate) throws IOException
	{
		// This is set even when the method returns false.
		_isUpdating = true;
		
		Date date = null;
		try
		{
			// "kk" is the hour of day from 1 to 24. Text that does not parse falls back to
			// Date(0).
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddkkmm");
			date = format.parse(lastUpdate);
		}
		catch(ParseException e)
		{
			date = new Date(0);
		}
		
		File readTarget = updateFile(tid, date);
		if(readTarget == null)
			return false;
		
		makeMessageList(readTarget);
		
		return true;
	}
	
	/**
	 * Needs _messageList from a successful updateStart. Copies the saved file under the recorded
	 * tid only when updateFile found a changed list, then deletes the backup file.
	 */
	public void updateComplete() throws IOException
	{
		_isUpdating = false;
		_messageList.clear();
		_messageList = null;
		
		if(_tid != null)
		{
			_dataInstance.copyFile(_tid);
			_tid = null;
		}
		
		File backup = _dataInstance.getBackUpSchFile();
		if(backup.isFile())
			backup.delete();
	}
	
	/**
	 * A negative id returns null. Any id at or beyond the chunk count finishes the update and
	 * returns the completion message instead of data.
	 */
	public NetworkMessage getMessage(int id) throws IOException
	{
		if(id < 0)
			return null;
			
		if(id < _messageList.size())
		{
			return _messageList.get(id);
		}
		else
		{
			updateComplete();
			return new ScheduleSyncCompleteMessage();
		}
	}
	
	public boolean isUpdateing()
	{
		return _isUpdating;
	}
	
	/**
	 * Abandons an update without copying the file, unlike updateComplete, and deletes any backup
	 * file.
	 */
	public void reSetUpdate()
	{
		_isUpdating = false;
		_tid = null;
		_messageList = null;
		
		try
		{
			if(_dataInstance.getBackUpSchFile().isFile())
				_dataInstance.getBackUpSchFile().delete();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * super() is given no message or cause; the wrapped exception is reachable only through
	 * getException.
	 */
	public class CalendarDataException extends Exception
	{
		private Exception _exception = null;			
		
		public CalendarDataException(Exception e)
		{
			super();
			_exception = e;
		}
		
		public Exception getException()
		{
			return _exception;
		}
	}
}

/*
 * Expands a recurrence rule string into concrete occurrence dates. parseRRule splits the text on
 * ';' into NAME=VALUE parts and fills the fields. getRRule walks the frequency periods from
 * dtstart, tries each day of a period against match, and stops at the window end, UNTIL or COUNT.
 * contains resolves list entries that count back from the end. A rule with no recognised FREQ
 * yields an empty list.
 */
package com.solronix.calendar.data.rfc5545;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * An RFC 5545 RRULE with FREQ (DAILY..YEARLY), INTERVAL, COUNT, UNTIL, BYDAY, BYMONTHDAY, BYMONTH
 * and WKST. Other parts are ignored.
 */
public class RRule {

	private static final int DAILY = 0;
	private static final int WEEKLY = 1;
	private static final int MONTHLY = 2;
	private static final int YEARLY = 3;
	/**
	 * FREQS and FIELDS are indexed by the DAILY..YEARLY constants; FIELDS gives the Calendar field
	 * that one period steps, so WEEKLY steps WEEK_OF_YEAR.
	 */
	private static final String FREQS[] = { "DAILY", "WEEKLY", "MONTHLY", "YEARLY" };
	private static final int FIELDS[] = { Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR };

	/**
	 * Stays -1 unless a FREQ value matches FREQS, and getRRule then returns no dates.
	 */
	private int				_freq = -1;
	private int				_interval = 1;
	/**
	 * 0 means no COUNT limit.
	 */
	private int				_count = 0;
	private Calendar		_until = null;
	private ByDayList		_byDay = null;
	private ByList			_byMonthDay = null;
	private ByList			_byMonth = null;
	// 1=SU..7=SA, Calendar.DAY_OF_WEEK 와 같은 값
	private int				_wkst = Calendar.MONDAY;

	private RRule()
	{
	}

	public static RRule parseRRule( String str )
	{
		RRule rule = new RRule();
		StringTokenizer st = new StringTokenizer(str, ";");

		while( st.hasMoreTokens() )
		{
			String token = st.nextToken();
			int index = token.indexOf("=");
			// Parts without '=' are skipped. A non-numeric INTERVAL or COUNT makes
			// Integer.parseInt throw, and the exception leaves parseRRule.
			if( index < 0 )
				continue;
			String name = token.substring(0, index);
			String value = token.substring(index+1);

			if( name.equals("FREQ") ) {
				for( int i=0; i<FREQS.length; i++ )
					if( FREQS[i].equals(value) )
						rule._freq = i;
			}
			else if( name.equals("INTERVAL") )
				rule._interval = Integer.parseInt(value);
			else if( name.equals("COUNT") )
				rule._count = Integer.parseInt(value);
			else if( name.equals("UNTIL") ) {
				rule._until = DATE_TIME.parseDATE_TIME(value)._date_time;
				// "Z" 는 DATE_TIME 이 UTC 로 읽는다. 날짜만 있으면 그날 끝까지 포함한다.
				if( value.indexOf("T") < 0 )
					rule._until.add(Calendar.SECOND, 24*3600-1);
			}
			else if( name.equals("BYDAY") )
				rule._byDay = ByDayList.parseByDayListToArray(value);
			else if( name.equals("BYMONTHDAY") )
				rule._byMonthDay = ByList.parseByListToArray(value);
			else if( name.equals("BYMONTH") )
				rule._byMonth = ByList.parseByListToArray(value);
			else if( name.equals("WKST") )
				rule._wkst = ByDayList.parseByDayListToArray(value).getWeek(0);
		}

		return rule;
	}

	/**
	 * Returns the occurrence start dates in [from, to], in order. COUNT counts from dtstart, also
	 * the occurrences before the window. Each occurrence keeps dtstart's time of day.
	 */
	public ArrayList<Date> getRRule( Calendar dtstart, Calendar from, Calendar to )
	{
		ArrayList<Date> dates = new ArrayList<Date>();
		if( _freq < 0 )
			return dates;

		int n = 0;
		for( int k=0; ; k++ )
		{
			// k 번째 주기의 첫날과 길이(일)
			Calendar day = (Calendar) dtstart.clone();
			// Each period is taken from dtstart plus interval*k and then moved back to the
			// period's first day. With WEEKLY, WKST Monday (2) and a Thursday (5), (5-2+7)%7 = 3,
			// so it steps back three days to Monday.
			day.add(FIELDS[_freq], _interval*k);
			int length = 1;
			if( _freq == WEEKLY ) {
				day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - _wkst + 7) % 7));
				length = 7;
			}
			else if( _freq == MONTHLY ) {
				day.set(Calendar.DATE, 1);
				length = day.getActualMaximum(Calendar.DATE);
			}
			else if( _freq == YEARLY ) {
				day.set(Calendar.DAY_OF_YEAR, 1);
				length = day.getActualMaximum(Calendar.DAY_OF_YEAR);
			}

			// Periods only move forward, so once a period starts past the window or UNTIL, no
			// later one can match.
			if( day.after(to) || (_until != null && day.after(_until)) )
				return dates;

			for( int i=0; i<length; i++, day.add(Calendar.DATE, 1) )
			{
				// Days of the first period that come before dtstart are skipped.
				if( day.before(dtstart) || !match(day, dtstart) )
					continue;
				// COUNT is checked before n is increased: with COUNT=3, the fourth matching day
				// ends the walk.
				if( day.after(to) || (_until != null && day.after(_until)) || (_count > 0 && n >= _count) )
					return dates;
				n++;
				if( !day.before(from) )
					dates.add(day.getTime());
			}
		}
	}

	/**
	 * Tests one day against the filters in a fixed order: BYMONTH, BYMONTHDAY, then defaults taken
	 * from dtstart, then BYDAY. When neither BYDAY nor BYMONTHDAY is set, YEARLY keeps dtstart's
	 * month, MONTHLY and YEARLY keep dtstart's day of month, and WEEKLY without BYDAY keeps
	 * dtstart's weekday.
	 */
	private boolean match( Calendar day, Calendar dtstart )
	{
		int month = day.get(Calendar.MONTH) + 1;
		int monthDay = day.get(Calendar.DATE);
		boolean noDays = (_byDay == null && _byMonthDay == null);

		if( _byMonth != null ) {
			if( !contains(_byMonth, month, 12) )
				return false;
		}
		else if( _freq == YEARLY && noDays && month != dtstart.get(Calendar.MONTH) + 1 )
			return false;

		if( _byMonthDay != null && !contains(_byMonthDay, monthDay, day.getActualMaximum(Calendar.DATE)) )
			return false;

		if( noDays && _freq >= MONTHLY && monthDay != dtstart.get(Calendar.DATE) )
			return false;

		if( _byDay == null )
			return _freq != WEEKLY || day.get(Calendar.DAY_OF_WEEK) == dtstart.get(Calendar.DAY_OF_WEEK);

		// -1FR, 2MO 처럼 순번이 있으면 월(MONTHLY 또는 BYMONTH) 또는 연 안에서 몇 번째인지 본다.
		boolean inMonth = (_freq == MONTHLY || _byMonth != null);
		int pos = inMonth ? monthDay : day.get(Calendar.DAY_OF_YEAR);
		int last = day.getActualMaximum(inMonth ? Calendar.DATE : Calendar.DAY_OF_YEAR);
		for( int i=0; i<_byDay.getLength(); i++ )
		{
			if( _byDay.getWeek(i) != day.get(Calendar.DAY_OF_WEEK) )
				continue;
			int weekNum = _byDay.getWeekNum(i);
			// The ordinal counts forward or back within the month or year. With pos 15, (15-1)/7+1
			// = 3, so the day is the third such weekday. With last 30 and pos 25, -((30-25)/7+1) =
			// -1, so it is the last. DAILY and WEEKLY ignore the ordinal.
			if( weekNum == 0 || _freq < MONTHLY || weekNum == (pos-1)/7+1 || weekNum == -((last-pos)/7+1) )
				return true;
		}
		return false;
	}

	private static boolean contains( ByList list, int value, int max )
	{
		for( int i=0; i<list.getLength(); i++ )
		{
			int v = list.get(i);
			// Negative entries count back from max: with max 31, -1 means 31 and -2 means 30.
			if( (v < 0 ? max+1+v : v) == value )
				return true;
		}
		return false;
	}
}

/*
 * Checks recurrence rule expansion. Each case parses a rule with RRule.parseRRule and expands it
 * from a start time within a from/to window. It then compares the occurrences as yyMMddHH text
 * joined by spaces. setUp makes Asia/Seoul the default zone before building the formatter, and
 * tearDown puts back the zone captured when the test instance was made.
 */
package com.solronix.calendar.data.rfc5545;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** RRULE 전개: 기대값은 RFC 5545 의 규칙대로 (python dateutil 과 같은 값). */
public class RRuleTest {
    private final TimeZone tz = TimeZone.getDefault();
    private SimpleDateFormat f;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        f = new SimpleDateFormat("yyMMddHH");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(tz);
    }

    private String expand(String rule, String start, String from, String to) throws Exception {
        List<String> out = new ArrayList<>();
        for (Date d : RRule.parseRRule(rule).getRRule(cal(start), cal(from), cal(to))) out.add(f.format(d));
        return String.join(" ", out);
    }

    private Calendar cal(String s) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(f.parse(s));
        return c;
    }

    @Test
    public void countStartsAtDtstartAndUntilIsInclusive() throws Exception {
        // 1 Jan 2024 is a Monday and counts as the first of the five, but the window opens on 2
        // Jan, so four remain.
        assertEquals("24010309 24010809 24011009 24011509", expand("FREQ=WEEKLY;BYDAY=MO,WE;COUNT=5", "24010109", "24010200", "24123100"));
        assertEquals("24010110 24010310 24010510 24010710 24010910", expand("FREQ=DAILY;INTERVAL=2;UNTIL=20240110", "24010110", "24010100", "24123100"));
        // 09:00Z on 26 April is 18:00 in Seoul, so the last occurrence falls exactly on UNTIL and
        // is kept.
        assertEquals("24012618 24022318 24032918 24042618", expand("FREQ=MONTHLY;BYDAY=-1FR;UNTIL=20240426T090000Z", "24012618", "24010100", "24123100"));
        // With no COUNT or UNTIL, the window alone ends the list: 5 Jan lies past 4 Jan 10:00.
        assertEquals("24010110 24010310", expand("FREQ=DAILY;INTERVAL=2", "24010110", "24010100", "24010410"));
    }

    @Test
    public void byRulesAndDaysThatDoNotExist() throws Exception {
        assertEquals("24013107 24022907 24033107", expand("FREQ=MONTHLY;BYMONTHDAY=-1;COUNT=3", "24013107", "24010100", "24123100"));
        // Months without a 31st, February and April, are skipped rather than moved, and COUNT
        // counts only real dates.
        assertEquals("24013107 24033107 24053107", expand("FREQ=MONTHLY;COUNT=3", "24013107", "24010100", "24123100"));
        assertEquals("24022908 28022908", expand("FREQ=YEARLY", "24022908", "24010100", "29010100"));
        assertEquals("24033102 25033002 26032902", expand("FREQ=YEARLY;BYMONTH=3;BYDAY=-1SU;COUNT=3", "24033102", "24010100", "29010100"));
        // All five Mondays of January 2024 come before the sixth lands on 6 Jan 2025.
        assertEquals("24010109 24010809 24011509 24012209 24012909 25010609", expand("FREQ=YEARLY;BYMONTH=1;BYDAY=MO;COUNT=6", "24010109", "24010100", "29010100"));
    }

    @Test
    public void weekStartDecidesTheOtherWeek() throws Exception {
        // 5 Aug 1997 is a Tuesday. With weeks from Monday, the weeks of 4 and 18 Aug give Tue and
        // Sun. With weeks from Sunday, 3 Aug is before the start, so the weeks of 3, 17 and 31 Aug
        // give 5, 17, 19 and 31.
        assertEquals("97080509 97081009 97081909 97082409", expand("FREQ=WEEKLY;INTERVAL=2;COUNT=4;BYDAY=TU,SU;WKST=MO", "97080509", "97010100", "97123100"));
        assertEquals("97080509 97081709 97081909 97083109", expand("FREQ=WEEKLY;INTERVAL=2;COUNT=4;BYDAY=TU,SU;WKST=SU", "97080509", "97010100", "97123100"));
    }
}

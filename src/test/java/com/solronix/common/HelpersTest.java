/*
 * Checks CalendarUtils stepping by week, month and year and its week bounds, DimensionUtils
 * conversion at xxhdpi, and DeviceFunctionTable choosing functions from the model stored through
 * Environment. Dates go in and out as yyyyMMdd in the default zone.
 */
package com.solronix.common;

import static org.junit.Assert.*;

import com.solronix.finewifiremocon.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	static Date d(String s) throws Exception {
		return new SimpleDateFormat("yyyyMMdd").parse(s);
	}

	static String s(Date d) {
		return new SimpleDateFormat("yyyyMMdd").format(d);
	}

	@Test
	public void weeksAndMonthsStepAcrossBoundaries() throws Exception {
		assertEquals("20241225", s(CalendarUtils.getPreviousWeek(d("20250101"))));
		assertEquals("20250107", s(CalendarUtils.getNextWeek(d("20241231"))));
		// A month step lands on the last day of the target month when the day is missing there: 31
		// Mar gives 28 Feb 2025, and 31 Jan gives 29 Feb 2024.
		assertEquals("20250228", s(CalendarUtils.getPreviousMonth(d("20250331"))));
		assertEquals("20240229", s(CalendarUtils.getNextMonth(d("20240131"))));
		assertEquals("20230228", s(CalendarUtils.getPreviousYear(d("20240229"))));
		// 1 June 2025 is a Sunday, so 11 June sits in the second week counted from Sunday, which
		// runs 8 to 14 June; counted from Monday, the week runs 9 to 15.
		assertEquals("6월 2주차", CalendarUtils.getMonthAndWeek(d("20250611")));
		assertEquals("20250608", s(CalendarUtils.getStartDayOfWeek(d("20250611"))));
		assertEquals("20250614", s(CalendarUtils.getEndDayOfWeek(d("20250611"))));
		assertEquals("20250609", s(CalendarUtils.getStartDayOfWeek(d("20250611"), Calendar.MONDAY)));
		assertEquals("20250615", s(CalendarUtils.getEndDayOfWeek(d("20250611"), Calendar.MONDAY)));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void dpAndPixelsConvertByDensity() {
		DimensionUtils u = new DimensionUtils(RuntimeEnvironment.getApplication());
		// xxhdpi has a density of 3, so 10 dp is 30 px, and 30 px converts back to 10 dp.
		assertEquals(30f, u.convertDpToPixel(10f), 0.01f);
		assertEquals(10f, u.convertPixelsToDp(30f), 0.01f);
	}

	@Test
	public void functionTableFollowsTheConnectedModel() {
		Environment env = new Environment(RuntimeEnvironment.getApplication());
		// The table is made before any model is stored, yet each getSupportFunctions call follows
		// the latest stored model.
		DeviceFunctionTable t = new DeviceFunctionTable(RuntimeEnvironment.getApplication());
		env.putDefualtDeviceInfo("795", DeviceFunctionTable.DEVNAME_BF700, "1");
		assertArrayEquals(new boolean[]{false, true, true, true}, t.getSupportFunctions());
		env.putDefualtDeviceInfo("791", DeviceFunctionTable.DEVNAME_IQ_3D_9000, "1");
		assertArrayEquals(new boolean[]{false, true, false, false}, t.getSupportFunctions());
	}
}

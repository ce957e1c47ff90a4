/*
 * Shows DriveStatisticsActivity as the drive-result group's child and checks its week totals and
 * stacked bar chart against the seed DRIVES. It also covers the distance, duration and speed tabs,
 * and the date arrows, which step by week or year but stop at the current period with a toast.
 */
package com.solronix.safetycoin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.solronix.common.CalendarUtils;
import com.solronix.common.Utils;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.SafetyCoinActivityGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Date;

public class DriveStatisticsActivityTest extends DriveResultTab {

	/** Nothing in the app opens it; it is a child of the drive-result group (it reads the group's bundle and getParent()). */
	private static DriveStatisticsActivity statistics() throws Exception {
		open(TID, "4.5.0");
		Bundle b = new Bundle();
		b.putString("title", "주행 통계");
		// Makes the activity the group's current child, so child() returns it along with the
		// bundle's title.
		SafetyCoinActivityGroup.instance.replaceView(DriveStatisticsActivity.class, b);
		DriveStatisticsActivity a = (DriveStatisticsActivity) child();
		// The total stays empty until the data has arrived.
		await(() -> !text(a, R.id.textTotal).isEmpty());
		return a;
	}

	@Test
	public void weekDistanceDurationAndSpeedOnTheChart() throws Exception {
		DriveStatisticsActivity a = statistics();
		// getValue gives Monday as 1 and Sunday as 7; taking modulo 7 makes Sunday 0, so weeks
		// start on Sunday and dow indexes today's bar. On a Wednesday, dow is 3.
		int dow = LocalDate.now().getDayOfWeek().getValue() % 7;
		assertEquals("주행 통계", text(a, R.id.textTitle));
		// Sums the metres of drives since that Sunday: on a Wednesday, today's 36000 plus the
		// 17600 from three days ago gives 53600.
		assertEquals(Utils.meterToKilometers(sum(1, d -> !d.isBefore(LocalDate.now().minusDays(dow)))), text(a, R.id.textTotal));
		BarData data = ((BarChart) a.findViewById(R.id.chart1)).getData();
		assertEquals(7, data.getXVals().size());
		// today's drive stacked on its weekday: 14.2 km local road, 21.8 km highway
		assertArrayEquals(new float[] {14.2f, 21.8f}, data.getDataSets().get(0).getYVals().get(dow).getVals(), 0.001f);

		a.findViewById(R.id.tabCenter).performClick();
		// Expects 54 minutes from today, plus 43 from the drive three days ago only when that day
		// falls in the same week.
		await(() -> text(a, R.id.textTotal).equals(Utils.minutesToString(54 + (dow >= 3 ? 43 : 0))));
		// mean of the days' local and highway speeds: today 25 and 65 km/h, three days ago 24 and 0
		a.findViewById(R.id.tabRight).performClick();
		// With both days in the week, (25 + 65 + 24 + 0) / 4 = 28.5, which shows as 28; otherwise
		// (25 + 65) / 2 = 45.
		await(() -> text(a, R.id.textTotal).equals(dow >= 3 ? "28" : "45"));
		assertEquals(View.GONE, a.findViewById(R.id.cellAvg).getVisibility());
	}

	@Test
	public void arrowsMoveTheAnchorButNeverIntoTheFuture() throws Exception {
		DriveStatisticsActivity a = statistics();
		Date now = new Date();
		String week = CalendarUtils.getMonthAndWeek(now), year = CalendarUtils.getYear(now);
		// Each step holds the button's id name, the expected date text, and the expected toast, or
		// null when none is expected.
		String[][] steps = {{"btnRight", week, "마지막 입니다."}, {"btnLeft", CalendarUtils.getMonthAndWeek(CalendarUtils.getPreviousWeek(now)), null},
				{"btnYear", year, null}, {"btnLeft", CalendarUtils.getYear(CalendarUtils.getPreviousYear(now)), null}, {"btnRight", year, null},
				{"btnRight", year, "마지막 입니다."}};
		assertEquals(week, text(a, R.id.textDate));
		for (String[] s : steps) {
			// Clears earlier toasts so that a step showing no toast reads null.
			ShadowToast.reset();
			a.findViewById(a.getResources().getIdentifier(s[0], "id", a.getPackageName())).performClick();
			assertEquals(s[0], s[1], text(a, R.id.textDate));
			assertEquals(s[2], ShadowToast.getTextOfLatestToast());
		}
	}
}

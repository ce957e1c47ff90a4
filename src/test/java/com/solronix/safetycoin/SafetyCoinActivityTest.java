/*
 * Covers SafetyCoinActivity, which the drive-result tab shows for a 2.5.0 navi on the developer
 * unit. It checks the year's coins, the profile, the weekly ranking, the history and its detail,
 * month picking through MainActivity's calendar button, and sharing to two registered targets. The
 * last test feeds hand-built token strings to the private parsers through reflection and reads the
 * private fields they fill.
 */
package com.solronix.safetycoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.solronix.finewifiremocon.MainActivity;
import com.solronix.finewifiremocon.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

public class SafetyCoinActivityTest extends DriveResultTab {

	@Test
	public void oldModelShowsDayscoreDataPicksAMonthAndShares() throws Exception {
		MainActivity m = open(DEVELOPER_TID, "2.5.0");
		SafetyCoinActivity a = (SafetyCoinActivity) child();
		// Sums the coin field of this year's seed drives and groups it; with all three drives in
		// the year, 2800 + 1056 + 4770 gives "8,626".
		String coins = String.format("%,d", sum(2, d -> d.getYear() == LocalDate.now().getYear()));
		await(() -> text(a, R.id.safety_coin_cnt).equals(coins));
		a.findViewById(R.id.sc_btn_show_profile).performClick();
		assertEquals(coins + " 바람돌이", text(a, R.id.profile_coin, R.id.profile_nick_name));
		// This task fills the rank list, so opening the list earlier would count no rows.
		await(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(a, "mGetWeeklyRankDataTask")).getStatus() == AsyncTask.Status.FINISHED);
		a.findViewById(R.id.sc_btn_rank).performClick();
		assertEquals(4, ((ListView) a.findViewById(R.id.sc_lv_rank_list)).getAdapter().getCount());

		a.findViewById(R.id.sc_btn_show_history).performClick();
		// The calendar button lives on MainActivity, the group's parent.
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_calendar).getVisibility());
		((ListView) a.findViewById(R.id.sc_lv_history_list)).performItemClick(null, 0, 0);
		// the month's newest drive: today 07:30, 36.0 km in 54 min, 4 safe and 2 danger events, no fuel data
		String day = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		assertEquals(day + " 07:30 2800 36.0  Km 54 분 40 0.0 규정 속도 준수 33.3%", text(a, R.id.sc_detail_date, R.id.sc_detail_coin, R.id.sc_detail_dist,
				R.id.sc_detail_dist_unit, R.id.sc_detail_driving_time, R.id.sc_detail_avr_speed, R.id.sc_detail_driving_fuel, R.id.sc_detail_obey));
		// Back leaves the detail view for the history list.
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.findViewById(R.id.sc_mid_history_list_view).getVisibility());

		LocalDate month = LocalDate.now().minusMonths(2);
		m.findViewById(R.id.btn_calendar).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, hence the minus one.
		picker.updateDate(month.getYear(), month.getMonthValue() - 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// All seed drives lie within the last seven days, so two months back shows the no-data
		// layout; the date shows year/month without zero padding.
		await(() -> text(a, R.id.sc_lv_date).equals(month.getYear() + "/" + month.getMonthValue())
				&& a.findViewById(R.id.sc_layout_h_nodata).getVisibility() == View.VISIBLE);

		// Both targets are registered before sharing so that the share intents resolve to them.
		ComponentName[] to = {app("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler"),
				app("com.kakao.story", "com.kakao.story.ShareActivity")};
		int[] buttons = {R.id.btn_share_fb, R.id.btn_share_kakao};
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.sc_btn_share).performClick();
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The first intent names its component, while the second names only its package.
			assertEquals(to[i].getPackageName(), i == 0 ? sent.getComponent().getPackageName() : sent.getPackage());
			assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		}
	}

	@Test
	public void driverWithoutNicknameIsFoundByCarNumber() throws Exception {
		// With this other MAC, the old server finds a driver who has no nickname.
		open(DEVELOPER_TID, "2.5.0", "00:11:22:33:44:66");
		SafetyCoinActivity a = (SafetyCoinActivity) child();
		// Waits on two private fields: the car number has loaded and the rank task has finished.
		await(() -> "34나7788".equals(((CoinData) ReflectionHelpers.getField(a, "mCoin")).strCarNum)
				&& ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(a, "mGetWeeklyRankDataTask")).getStatus() == AsyncTask.Status.FINISHED);
		a.findViewById(R.id.sc_btn_show_profile).performClick();
		assertEquals("34나7788", text(a, R.id.profile_nick_name));
		a.findViewById(R.id.sc_btn_rank).performClick();
		assertEquals(4, ((ListView) a.findViewById(R.id.sc_lv_rank_list)).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.sc_layout_nodata).getVisibility());
	}

	private static ComponentName app(String pkg, String activity) {
		ComponentName c = new ComponentName(pkg, activity);
		IntentFilter f = IntentFilter.create(Intent.ACTION_SEND, "image/*");
		f.addCategory(Intent.CATEGORY_DEFAULT);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(c);
		pm.addIntentFilterForActivity(c, f);
		return c;
	}

	@Test
	public void dayscoreTokensLandInTheirFields() {
		// The activity is only created, because the parsers are called directly.
		SafetyCoinActivity a = Robolectric.buildActivity(SafetyCoinActivity.class).create().get();
		// tab-separated: a 49-token month profile, then one 52-token drive record
		String[] p = fill(49, 38, "131", 41, "null", 42, "65300", 44, "8626", 47, "138", 48, "47700<br>");
		// In the drive record, the date parts sit at 8 to 10, the metres at 38 and the coins at
		// 43; unset positions stay "-".
		String[] r = fill(52, 8, "2025", 9, "06", 10, "11", 11, "1805", 19, "1", 22, "3", 23, "1", 31, "4", 32, "5", 33, "6", 34, "7", 35, "8", 36, "9",
				38, "17600", 40, "43", 41, "24", 42, "112", 43, "1056");
		// Joins the 49 profile tokens and then the record with tabs.
		call(a, "parseHistoryData", String.join("\t", p) + "\t" + String.join("\t", r));
		CoinData c = ReflectionHelpers.getField(a, "mCoin");
		// From the profile tokens: 131 at 38 stays 131, "null" at 41 gives 0.0, 138 at 47 gives
		// 13.8, and "47700<br>" at 48 gives 47.7 km.
		assertEquals("131 0.0 65300 8626 13.8 47.7", String.join(" ", c.strTopSpeed, c.strAvGasMileage, c.strCurMonthMile, c.strCurMonthCoin,
				c.strTopGasMileage, c.strTopDist));
		SafetyCoinListItems h = ((List<SafetyCoinListItems>) ReflectionHelpers.getField(a, "mArListItems")).get(0);
		assertEquals("1056 2025/06/11 1805 17600 43 24 112 25.0 1 4 5 8 6 7 9", String.join(" ", h.getCoin(), h.getDate(), h.getDist(), h.getTime(),
				h.getAvrSpeed(), h.getAvrFuelEff(), h.getObeyPercent(), h.getOBD(), h.getQuickStart_OBD(), h.getQuickStop_OBD(), h.getIdle_OBD(),
				h.getQuickStart_GPS(), h.getQuickStop_GPS(), h.getIdle_GPS()));

		// whitespace-separated: total users, rank, coins, metres, ..., car ID, car number, nickname
		call(a, "parseMainData", "rank - - - - 4 2 8626 083900 - - - - - - - 0000000000002 56다1020 null");
		// Token 5 is the total users, 6 the rank, 7 the coins (grouped), and 8 the metres, where
		// 083900 cuts to 83 km. Tokens 16 to 18 are the car ID, car number and nickname, and a
		// "null" nickname shows as "-".
		assertEquals("4 2 8,626 83 0000000000002 56다1020 -", String.join(" ", c.strTotalUserNum, c.strRank, c.strCoin, c.strDist, c.strCarID,
				c.strCarNum, c.strNickName));
		// under a kilometre shows 0 km, and the tokens after it are still read
		call(a, "parseMainData", "rank - - - - 4 2 8626 900 - - - - - - - 0000000000003 12가3456 null");
		// 900 m cuts to 0 km.
		assertEquals("0 12가3456", c.strDist + " " + c.strCarNum);

		// a header, then 55-token rows; the second row has no car ID, number or nickname
		String[] k = fill(55, 0, "1", 1, "10900.0", 6, "20250105", 9, "0000000000002", 10, "56다1020", 11, "주말드라이버");
		// All three car fields are "null" here, which the rank row shows as the default icon and
		// 0000.
		String[] k2 = fill(55, 0, "2", 1, "8626.0", 9, "null", 10, "null", 11, "null");
		ReflectionHelpers.callInstanceMethod(a, "parseRankData", ClassParameter.from(String.class,
				"rank2>2\t" + String.join("\t", k) + "\t" + String.join("\t", k2)), ClassParameter.from(int.class, 2));
		StringBuilder b = new StringBuilder();
		for (SafetyCoinRankListItems i : (List<SafetyCoinRankListItems>) ReflectionHelpers.getField(a, "mArRankwListItems"))
			b.append(String.join(" ", i.getRank(), i.getCarResID(), i.getCarNick(), i.getCoin(), i.getRegDate())).append(';');
		// Car ID 0000000000002 maps to car_suv, and an unset date shows as "-".
		assertEquals("1 car_suv 주말드라이버 10,900 20250105;2 info_box_car_icon 0000 8,626 -;", b.toString());
	}

	private static void call(SafetyCoinActivity a, String method, String text) {
		// Calls a private method that takes one String, looked up by name.
		ReflectionHelpers.callInstanceMethod(a, method, ClassParameter.from(String.class, text));
	}

	/** n tokens "-", with the given position/value pairs set. */
	private static String[] fill(int n, Object... at) {
		String[] t = new String[n];
		Arrays.fill(t, "-");
		// The at array alternates Integer positions and String values; fill(3, 1, "x") gives {"-",
		// "x", "-"}.
		for (int i = 0; i < at.length; i += 2) t[(Integer) at[i]] = (String) at[i + 1];
		return t;
	}
}

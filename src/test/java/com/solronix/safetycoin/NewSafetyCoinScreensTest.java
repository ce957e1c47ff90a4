/*
 * Checks the safe-coin screens a 4.5.0 navi gets: the latest-drive summary, plus the ranking,
 * event list, score bars and OBD screens it opens. It also tests the coin formula, trouble-code
 * decoding and rank paging. Tests that alter StandIns.web().db do so under a lock on
 * StandIns.web() and undo the change in a finally block, so later tests see the seed.
 */
package com.solronix.safetycoin;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.google.gson.*;
import com.solronix.common.Utils;
import com.solronix.fineremocon.view.CustomGauge;
import com.solronix.fineremocon.view.pulltorefresh.PullToRefreshListView;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.StandIns;
import com.solronix.finewifiremocon.model.CacheManager;
import com.solronix.finewifiremocon.model.safecoin.*;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.WebServerStandIn;

public class NewSafetyCoinScreensTest extends DriveResultTab {

	/** The latest drive: 36.0 km (14.2 local, 21.8 highway) in 54 min, score 75, campaign bonus 100, events 4 safe, 2 normal, 2 danger. */
	private static NewSafetyCoinMainActivity summary() throws Exception {
		open(TID, "4.5.0");
		NewSafetyCoinMainActivity a = (NewSafetyCoinMainActivity) child();
		// The date stays empty until the latest drive has loaded.
		await(() -> !text(a, R.id.textDate).isEmpty());
		return a;
	}

	@Test
	public void summaryShowsTheLatestDriveAndItsCoin() throws Exception {
		NewSafetyCoinMainActivity a = summary();
		// The coin is 75 × 36 km + 100 bonus = 2,800, and the speed is 36 km in 0.9 h = 40.
		assertEquals("2,800 36.00 0:54 40 60 40 75", text(a, R.id.textSafeCoin, R.id.textDistance, R.id.textDuration, R.id.textSpeed,
				R.id.textHighway, R.id.textRegularWay, R.id.textSafeDriveScore));
		assertTrue(((CheckBox) a.findViewById(R.id.checkCampain)).isChecked());
		// The OBD button stays hidden while the latest drive carries no fuel readings.
		assertEquals(View.GONE, a.findViewById(R.id.btn_obd).getVisibility());
		CustomGauge safe = a.findViewById(R.id.gaugeSafe), normal = a.findViewById(R.id.gaugeNormal);
		// safe 50 % from 270°, then normal 25 % from where safe stopped
		await(() -> normal.getCurrentAngle() == 540f);
		assertEquals(450f, safe.getCurrentAngle(), 0f);
		assertEquals(450f, normal.mStartAngel, 0f);
	}

	@Test
	public void rankingByCarTypeAndOverallWithCarIcons() throws Exception {
		summary().findViewById(R.id.cellSafeCoin).performClick();
		SafetyCoinRankActivity r = started(SafetyCoinRankActivity.class);
		ListView list = ((PullToRefreshListView) r.findViewById(R.id.listView)).getRefreshableView();
		// Two rows, with the first row's car icon loaded, mean the car-type page is complete.
		await(() -> list.getAdapter().getCount() == 2 && list.getChildCount() > 0
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.imgCar)).getDrawable() != null);
		r.findViewById(R.id.tabBtnTotal).performClick();
		// all time: 8,626 coins, first of 4
		await(() -> text(r, R.id.textPercentage).equals("25"));
		assertEquals("25 8,626 8,626 쏘나타", text(r, R.id.textPercentage, R.id.textSafeCoin, R.id.textTotal, R.id.textCar));
		// The own row, which is first here, is drawn in orange.
		assertEquals(Color.rgb(255, 141, 0), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textName)).getCurrentTextColor());
		// no one ranked by car type yet: the server counts 0
		SafeCoinRankData none = new SafeCoinRankData();
		none.Tid = TID;
		none.rankItem = new ArrayList<>();
		// Caches an empty rank list under the car-type request's key, which is built from the
		// phone MAC; the test expects the tab to read this entry and show 0.
		CacheManager.getInstance().insertCache(CacheManager.CacheType.SAFECOIN_RANK, "REQA091?TID=" + Utils.getMACAddress(r) + "&RANK=0", none);
		r.findViewById(R.id.tabBtnCar).performClick();
		await(() -> text(r, R.id.textPercentage).equals("0"));
	}

	@Test
	public void rankingOpenedAgainAfterItsLifetimeShowsANewDrive() throws Exception {
		NewSafetyCoinMainActivity a = summary();
		a.findViewById(R.id.cellSafeCoin).performClick();
		SafetyCoinRankActivity r = started(SafetyCoinRankActivity.class);
		await(() -> text(r, R.id.textSafeCoin).equals("8,626"));
		// a 64 km drive without events reaches the server: 6,400 coins
		JsonArray drives = StandIns.web().db.getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonArray("drives");
		JsonObject drive = JsonParser.parseString("{\"local\": 64000, \"highway\": 0, \"localMin\": 60, \"highwayMin\": 0}").getAsJsonObject();
		drive.addProperty("st", java.time.LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
		drive.addProperty("ed", drive.get("st").getAsString());
		// Every change to the server data in these tests is made under this lock.
		synchronized (StandIns.web()) {
			drives.add(drive);
		}
		try {
			// Four minutes of looper clock outlast the ranking's cache lifetime, so reopening asks
			// the server again: 8,626 + 6,400 = 15,026.
			idleFor(4 * 60 * 1000);
			a.findViewById(R.id.cellSafeCoin).performClick();
			SafetyCoinRankActivity again = started(SafetyCoinRankActivity.class);
			await(() -> text(again, R.id.textSafeCoin).equals("15,026"));
		} finally {
			synchronized (StandIns.web()) {
				drives.remove(drive);
			}
		}
	}

	@Test
	public void eventListIsColouredByDriveType() throws Exception {
		summary().findViewById(R.id.cellScore).performClick();
		SafetyCoinScore s = started(SafetyCoinScore.class);
		ListView list = s.findViewById(R.id.listView);
		// Expects eight events: 4 safe, 2 normal and 2 danger.
		await(() -> list.getAdapter().getCount() == 8);
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " 07:34 ~ 08:23", text(s, R.id.textDate));
		String[] rows = {"안전 안전출발", "위험 급가속", "보통 보통가속"};
		// The expected colours of the first three rows, in order: safe, danger, normal.
		int[] colours = {s.getResources().getColor(R.color.color_78c954), s.getResources().getColor(R.color.color_f03e00), Color.rgb(61, 61, 61)};
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i], text(row, R.id.textType, R.id.textEvent));
			assertEquals(colours[i], ((TextView) row.findViewById(R.id.textSpeed)).getCurrentTextColor());
		}
	}

	@Test
	public void driveScoreAndSixRateBars() throws Exception {
		summary().findViewById(R.id.frameGauge).performClick();
		SafetyDriveInfoActivity d = started(SafetyDriveInfoActivity.class);
		await(() -> text(d, R.id.textSafeScore).equals("75"));
		// Each entry holds a bar's view id, then the weights of cells 1 to 3; the score bar's
		// 50/25/25 reflects 4, 2 and 2 of the 8 events.
		int[][] bars = {{R.id.rateBarSafeScore, 50, 25, 25}, {R.id.rateBarStart, 100, 0, 0}, {R.id.rateBarStop, 50, 50, 0},
				{R.id.rateBarAccel, 0, 50, 50}, {R.id.rateBarDecell, 100, 0, 0}, {R.id.rateBarSpeed, 50, 0, 50}};
		int[] cells = {R.id.cell1, R.id.cell2, R.id.cell3};
		for (int[] b : bars)
			for (int i = 0; i < 3; i++)
				assertEquals(b[i + 1], ((LinearLayout.LayoutParams) d.findViewById(b[0]).findViewById(cells[i]).getLayoutParams()).weight, 0f);
	}

	@Test
	public void obdShowsFuelAndDecodedTroubleCodes() throws Exception {
		// the latest drive gets OBD readings: 11.2 km/L, 3,900 won, trouble codes 0x0301 and 0x4035
		JsonObject drive = StandIns.web().db.getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonArray("drives").get(0).getAsJsonObject();
		try {
			// Fuel is given in tenths, so 112 means 11.2 km/L; 769 and 16437 are 0x0301 and 0x4035
			// in decimal.
			obd(drive, 112, 3900, "[769,16437]");
			summary().findViewById(R.id.btn_obd).performClick();
			SafetyCoinObdActivity o = started(SafetyCoinObdActivity.class);
			assertEquals("11.2 3,900", text(o, R.id.tv_mileage, R.id.tv_price));
			ListAdapter codes = ((ListView) o.findViewById(R.id.lv_obd_code)).getAdapter();
			assertEquals(2, codes.getCount());
			// 0x0301 has top bits 00, so it gets P, followed by 0301.
			assertEquals("파워트레인 P0301", text(codes.getView(0, null, null), R.id.tv_obd_name, R.id.tv_obd_code));
			// 0x4035 has top bits 01, so it gets C, followed by the remaining 14 bits, 0x0035.
			assertEquals("섀시 C0035", text(codes.getView(1, null, null), R.id.tv_obd_name, R.id.tv_obd_code));
		} finally {
			// Restores the seed's empty readings even when an assertion has failed.
			obd(drive, 0, 0, "[]");
		}
	}

	private static void obd(JsonObject drive, int fuel, int cost, String dtc) throws Exception {
		synchronized (StandIns.web()) {
			drive.addProperty("fuel", fuel);
			drive.addProperty("fuelCost", cost);
			drive.add("dtc", JsonParser.parseString(dtc));
		}
	}

	@Test
	public void coinIsScoreTimesKilometresWithoutFractionPlusBonus() {
		// 12500 m is 12.5 km, and 80 × 12.5 + 100 = 1,100.
		assertEquals("1,100", NewSafetyCoinMainActivity.calcLastSafeCoin(12500, 80, 100));
		// 33 × 12.55 km = 414.15: the fraction goes before the bonus is added
		assertEquals("421", NewSafetyCoinMainActivity.calcLastSafeCoin(12550, 33, 7));
		// Zero metres with a zero bonus gives 0.
		assertEquals("0", NewSafetyCoinMainActivity.calcLastSafeCoin(0, 100, 0));
	}

	@Test
	public void troubleCodeTopBitsPickTheSystem() {
		StringBuilder b = new StringBuilder();
		// The top two bits choose P, C, B or U, and the low 14 bits print as four hex digits, so
		// 0xFFFF gives U3FFF and 0x9234 gives B1234.
		for (int raw : new int[] {0x0000, 0x4035, 0x8000 | 0x1234, 0xFFFF}) {
			SafeCoinObdCode c = new SafeCoinObdCode(raw);
			b.append(c.getCodeValue()).append(' ').append(c.getCodeDesc()).append(';');
		}
		assertEquals("P0000 파워트레인;C0035 섀시;B1234 바디;U3FFF 네트워크 통신;", b.toString());
	}

	@Test
	public void rankPagesAtBothEndsAndTheCachedFirstPageStays() throws Exception {
		WebServerStandIn web = StandIns.web();
		JsonArray devices = web.db.getAsJsonArray("devices");
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		// The first 20 added devices drive 90 to 109 km today and the other 20 drive 20.5 to 39.5
		// km, one drive each.
		synchronized (web) {
			// 20 drivers with more coins than this one (8,626) and 20 with fewer: 44 ranked, this one 21st
			for (int i = 0; i < 40; i++)
				devices.add(JsonParser.parseString("{tid:'8890100" + (10000 + i) + "',ctype:'0000000000002',drives:[{st:'" + today + "090000',local:"
						+ (i < 20 ? 90000 + 1000 * i : 20500 + 1000 * (i - 20)) + "}]}"));
		}
		try {
			summary().findViewById(R.id.cellSafeCoin).performClick();
			SafetyCoinRankActivity r = started(SafetyCoinRankActivity.class);
			PullToRefreshListView ptr = r.findViewById(R.id.listView);
			ListView list = ptr.getRefreshableView();
			await(() -> list.getAdapter().getCount() > 0);
			r.findViewById(R.id.tabBtnTotal).performClick();
			await(() -> text(r, R.id.textRank).equals("21"));
			// 21st of 44 is 47.7 %, which shows as 47.
			assertEquals("47", text(r, R.id.textPercentage));
			// The first page holds 22 rows around the own rank.
			assertEquals(22, list.getAdapter().getCount());
			// Dragging past the end adds 12 rows below; dragging past the start then adds the 10
			// rows above, reaching rank 1.
			pull(ptr, false, () -> list.getAdapter().getCount() == 34);
			pull(ptr, true, () -> list.getAdapter().getCount() == 44);
			assertEquals(1, ((RankItem) list.getAdapter().getItem(0)).Rank);
			// nothing ranks above 1: no request, the indicator closes by itself
			pull(ptr, true);
			idleFor(400);
			// A scroll of 0 means the pull indicator has closed.
			assertEquals(0, ptr.getScrollY());
			assertEquals(44, list.getAdapter().getCount());
			// the first page again, from the cache: the pages appended on screen stay out of it
			r.findViewById(R.id.tabBtnTotal).performClick();
			// Reselecting the tab gives the cached 22-row first page, not the 44 rows on screen.
			await(() -> list.getAdapter().getCount() == 22);
		} finally {
			// Trims the list back to the seed's four devices.
			synchronized (web) {
				while (devices.size() > 4) devices.remove(4);
			}
		}
	}

	/** Pulls (again, as a user would if the list had not settled) until the page has arrived. */
	private static void pull(PullToRefreshListView ptr, boolean fromStart, BooleanSupplier done) throws InterruptedException {
		await(() -> {
			// Pulls again on each wait step while the page is missing, since the first pull may
			// land before the list has settled.
			if (!done.getAsBoolean()) pull(ptr, fromStart);
			return done.getAsBoolean();
		});
	}

	/** Waits for the list to settle (it scrolls to the own row), scrolls to the end, and drags past it. */
	private static void pull(PullToRefreshListView ptr, boolean fromStart) {
		idleFor(1000);
		// Puts the list at the edge being pulled, on its first or last row.
		ptr.getRefreshableView().setSelection(fromStart ? 0 : ptr.getRefreshableView().getCount() - 1);
		idleFor(200);
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		// The gesture is a down at y 300, two moves to 700 (past the start) or to -100 (past the
		// end), then an up, all with one timestamp.
		for (int i = 0; i < 4; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, i == 0 ? 300 : fromStart ? 700 : -100, 0));
	}
}

/*
 * Drives the place-search screens end to end against the shared web server's JSON db: keyword
 * search, detail, reserving, the reserved-destination list, paging and sorting, and editing or
 * filtering reservations. Tests add places and change the first device's reservations. @Before
 * therefore keeps both as JSON text and @After writes them back, so no test depends on the order
 * the tests run in. Screens are opened, awaited and clicked through helpers imported from Places.
 * The helpers here read reservations from a locked deep copy.
 */
package com.solronix.finewifiremocon;

import static com.solronix.finewifiremocon.Places.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.*;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.finewifiremocon.model.atlan.PlaceItem;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tab.class, RealTabs.Sandbox.class})
public class SearchFlowTest {
	// JSON text of the places array and of the device's reservations, taken before each test and
	// parsed back after it.
	private String places, reservations;

	// The first entry of the devices array, which owns every reservation these tests read or
	// change.
	private static JsonObject device() throws Exception {
		return StandIns.web().db.getAsJsonArray("devices").get(0).getAsJsonObject();
	}

	// Deep-copies while holding the server object's monitor, so later reads work on a snapshot
	// instead of the live array.
	private static JsonArray reservations() throws Exception {
		synchronized (StandIns.web()) {
			return device().getAsJsonArray("reservations").deepCopy();
		}
	}

	// Reads one string field of the i-th reservation from a fresh copy; for example, field(0,
	// "RKEY") is the first reservation's key.
	private static String field(int i, String k) throws Exception {
		return reservations().get(i).getAsJsonObject().get(k).getAsString();
	}

	@Before
	public void save() throws Exception {
		places = StandIns.web().db.getAsJsonArray("places").toString();
		reservations = reservations().toString();
	}

	@After
	public void restore() throws Exception {
		// Replacing both properties with parsed copies undoes changes such as the 25 places
		// pagingAndSort appends and the reservations the screens create or delete.
		StandIns.web().db.add("places", JsonParser.parseString(places));
		device().add("reservations", JsonParser.parseString(reservations));
	}

	// the search box of BeforeDrive with a keyword (voice input)
	private static SearchAtlanResultActivity search(String keyword) throws Exception {
		// Starts the search screen with a voice keyword and EXTRA_SEARCH_NOW false, then waits
		// until it has started the result screen. The result screen is opened with the captured
		// intent.
		open(SearchAtlanActivity.class, new Intent().putExtra("EXTRA_VOICE_RET", keyword).putExtra("EXTRA_SEARCH_NOW", false));
		// Holds the intent in a one-element array so the lambda can store the intent it finds.
		Intent[] r = new Intent[1];
		until(() -> (r[0] = started(SearchAtlanResultActivity.class)) != null);
		return open(SearchAtlanResultActivity.class, r[0]);
	}

	// Waits until the list has an adapter with exactly n rows, because rows appear only after the
	// request answers, then returns the list.
	private static ListView list(android.app.Activity a, int id, int n) throws Exception {
		until(() -> ((ListView) a.findViewById(id)).getAdapter() != null && ((ListView) a.findViewById(id)).getAdapter().getCount() == n);
		return a.findViewById(id);
	}

	@Test
	public void searchDetailReserveAndList() throws Exception {
		BeforeDriveActivity b = beforeDrive(main("4.5.0"));
		// The seeded device starts with one reservation; the count of 2 awaited after reserving
		// depends on it.
		until(() -> b.mllScheduledDstData.size() == 1);
		SearchAtlanResultActivity s = search("코엑스");
		assertEquals("코엑스", ((PlaceItem) list(s, R.id.listView_search_result, 1).getItemAtPosition(0)).PoiStr);
		// The searched keyword is saved in history, so a prefix query for it finds exactly one
		// row.
		assertEquals(1, HistoryProvider.getInstance(s).querySearchKeywordLike("코엑").getCount());
		WebView map = s.findViewById(R.id.webview_map);
		assertEquals("file:///android_res/raw/atlanmapview.html", shadowOf(map).getLastLoadedUrl());
		// Robolectric loads no page, so progress 100 is reported through the chrome client by
		// hand. The activity then sends the tooltip script that the next line waits for.
		shadowOf(map).getWebChromeClient().onProgressChanged(map, 100); // the page has loaded
		until(() -> shadowOf(map).getLastLoadedUrl().startsWith("javascript:setTooltip('예상 소요 시간 "));
		s.findViewById(R.id.btn_place_item_detail).performClick();
		PlaceItemDetailActivity d = open(PlaceItemDetailActivity.class, started(PlaceItemDetailActivity.class));
		until(() -> text(d, R.id.textview_place_item_route_time).endsWith("분"));
		assertEquals("02-6000-0114", text(d, R.id.textview_place_item_phone_number));
		assertEquals("http://api-server.example:8081/REQ0501?LAT=37.512100&LON=127.058500", shadowOf((WebView) d.findViewById(R.id.webview_roadview)).getLastLoadedUrl());
		d.findViewById(R.id.btn_target_reserve).performClick();
		TargetReserveActivity t = open(TargetReserveActivity.class, started(TargetReserveActivity.class));
		assertEquals("예약 목적지 (1)", text(t, R.id.btn_reserved_dst));
		t.findViewById(R.id.btn_end_time).performClick();
		click(R.id.btnTargetReserveEndTime2);
		t.findViewById(R.id.btn_target_reserve_complete).performClick();
		until(() -> reservations().size() == 2);
		t.findViewById(R.id.btn_reserved_dst).performClick();
		ReservedDstActivity r = open(ReservedDstActivity.class, started(ReservedDstActivity.class));
		ListView lv = list(r, R.id.lv_reserved, 2);
		// Row order in the reserved list isn't fixed here, so the 코엑스 row is located by its
		// destination text before its delete button is clicked.
		int coex = "코엑스".equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_dest)) ? 0 : 1;
		lv.getAdapter().getView(coex, null, lv).findViewById(R.id.btn_delete).performClick();
		click(R.id.btnYes);
		// After the delete is confirmed with btnYes, the list shrinks back to the one seeded
		// reservation, and the server array matches it.
		list(r, R.id.lv_reserved, 1);
		assertEquals(1, reservations().size());
	}

	@Test
	public void pagingAndSort() throws Exception {
		JsonArray all = StandIns.web().db.getAsJsonArray("places");
		// Appends 25 copies of the fourth seeded place, named 01 to 25, with recommend set to
		// (i*7)%25. Since 7 and 25 share no factor, the values 0 to 24 each occur once. i=7 gives
		// 49%25=24, the top value, which is why 07 is expected first.
		for (int i = 1; i <= 25; i++) {
			JsonObject p = all.get(3).getAsJsonObject().deepCopy();
			p.addProperty("PoiStr", String.format("테스트주차장 %02d", i));
			p.addProperty("recommend", (i * 7) % 25);
			all.add(p);
		}
		main("4.5.0");
		SearchAtlanResultActivity s = search("테스트주차장");
		// The first page holds 20 of the 25 matches.
		ListView lv = list(s, R.id.listView_search_result, 20);
		assertEquals("테스트주차장 07", ((PlaceItem) lv.getItemAtPosition(0)).PoiStr); // most recommended
		// A scroll whose first visible row 15 plus 5 visible rows reaches the 20 loaded rows makes
		// the screen load the next page, bringing the list to 25.
		s.onScroll(lv, 15, 5, 20);
		list(s, R.id.listView_search_result, 25);
		s.findViewById(R.id.btn_sort_option).performClick();
		click(R.id.btnAtlanSearchSortOptionName);
		// Choosing the name sort reloads from the first page of 20, now ordered 01 to 20.
		list(s, R.id.listView_search_result, 20);
		for (int i = 0; i < 20; i++) assertEquals(String.format("테스트주차장 %02d", i + 1), ((PlaceItem) lv.getItemAtPosition(i)).PoiStr);
	}

	@Test
	public void editedReservationDates() throws Exception {
		main("4.5.0");
		String rkey = field(0, "RKEY");
		PlaceItem p = new PlaceItem();
		p.PoiStr = "롯데월드타워";
		// Passing EXTRA_RKEY opens the screen in edit mode for that reservation. The begin time
		// 20301219133000 appears as the date and time asserted next.
		TargetReserveActivity t = open(TargetReserveActivity.class, new Intent().putExtra("EXTRA_TARGET_RESERVE_ITEM_DATA", p)
				.putExtra("EXTRA_BEGIN_TIME", "20301219133000").putExtra("EXTRA_RKEY", rkey));
		assertEquals("2030년 12월 19일 오후 1시 30분", text(t, R.id.btn_start_date) + " " + text(t, R.id.btn_start_time));
		t.findViewById(R.id.btn_end_time).performClick();
		click(R.id.btnTargetReserveEndTime3);
		t.findViewById(R.id.btn_target_reserve_complete).performClick();
		// The edited reservation replaces the old one under a new RKEY, so the count stays 1 while
		// the key changes.
		until(() -> reservations().size() == 1 && !rkey.equals(field(0, "RKEY")));
		// End-time option 3 gives 16:29:00, 2 h 59 min after the 13:30:00 start.
		assertEquals("20301219133000-20301219162900", field(0, "BEGIN_DATETIME") + "-" + field(0, "END_DATETIME"));
	}

	@Test
	public void undatedReservationApart() throws Exception {
		// JsonParser reads the unquoted names and values leniently. The R8 entry has
		// BEGIN_DATETIME '0': BeforeDrive counts all three reservations, but the reserved list
		// shows only the two dated ones.
		device().add("reservations", JsonParser.parseString("[{RKEY:R7,POI_NAME:서울역,BEGIN_DATETIME:'20301219090000'},"
				+ "{RKEY:R8,POI_NAME:코엑스,BEGIN_DATETIME:'0'},{RKEY:R9,POI_NAME:강남역,BEGIN_DATETIME:'20301220090000'}]"));
		BeforeDriveActivity b = beforeDrive(main("4.5.0"));
		until(() -> b.mllScheduledDstData.size() == 3);
		ListView lv = list(open(ReservedDstActivity.class, new Intent()), R.id.lv_reserved, 2);
		assertEquals("서울역 강남역", text(lv.getAdapter().getView(0, null, lv), R.id.tv_dest) + " " + text(lv.getAdapter().getView(1, null, lv), R.id.tv_dest));
		assertEquals("2030년 12월 19일 오전 09시 00분", text(lv.getAdapter().getView(0, null, lv), R.id.tv_time));
	}
}

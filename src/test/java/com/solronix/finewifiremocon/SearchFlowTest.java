package com.solronix.finewifiremocon;

import static com.solronix.finewifiremocon.Places.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solronix.finewifiremocon.model.atlan.PlaceItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.WebServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Tabs.class, Spec.class, Group.class, TabAct.class, Sandbox.class})
public class SearchFlowTest {
    private String places, reservations;

    private static JsonObject device() throws Exception {
        return StandIns.web().db.getAsJsonArray("devices").get(0).getAsJsonObject();
    }

    private static JsonArray reservations() throws Exception {
        WebServerStandIn web = StandIns.web();
        synchronized (web) {
            return device().getAsJsonArray("reservations").deepCopy();
        }
    }

    @After
    public void restore() throws Exception {
        if (places != null) StandIns.web().db.add("places", JsonParser.parseString(places));
        if (reservations != null) device().add("reservations", JsonParser.parseString(reservations));
    }

    // BeforeDrive's search box with a keyword, as after voice input
    private static SearchAtlanResultActivity search(String keyword) throws Exception {
        open(SearchAtlanActivity.class, new Intent().putExtra("EXTRA_VOICE_RET", keyword).putExtra("EXTRA_SEARCH_NOW", false));
        Intent[] r = new Intent[1];
        until(() -> (r[0] = started(SearchAtlanResultActivity.class)) != null);
        return open(SearchAtlanResultActivity.class, r[0]);
    }

    @Test
    public void searchShowsThePlacesOnTheMapPageWithTheDriveTime() throws Exception {
        main("4.5.0");
        SearchAtlanResultActivity s = search("코엑스");
        ListView lv = s.findViewById(R.id.listView_search_result);
        assertEquals("코엑스", ((PlaceItem) lv.getAdapter().getItem(0)).PoiStr);
        WebView map = s.findViewById(R.id.webview_map);
        assertEquals("file:///android_res/raw/atlanmapview.html", shadowOf(map).getLastLoadedUrl());
        shadowOf(map).getWebChromeClient().onProgressChanged(map, 100); // the page has loaded
        until(() -> shadowOf(map).getLastLoadedUrl().startsWith("javascript:setTooltip('예상 소요 시간 "));
        s.findViewById(R.id.btn_place_item_detail).performClick();
        assertEquals("02-6000-0114", ((PlaceItem) started(PlaceItemDetailActivity.class).getSerializableExtra("EXTRA_PLACE_ITEM_DATA")).TelNum);
    }

    @Test
    public void placeDetailShowsRouteTimeRoadViewAndReservesNow() throws Exception {
        main("4.5.0");
        search("강남역");
        PlaceItem p = SearchAtlanResultActivity.mArrayListSearchPlace.get(0);
        PlaceItemDetailActivity d = open(PlaceItemDetailActivity.class, new Intent().putExtra("EXTRA_PLACE_ITEM_DATA", p));
        until(() -> text(d, R.id.textview_place_item_route_time).endsWith("분"));
        assertEquals("http://api-server.example:8081/REQ0501?LAT=37.498300&LON=127.027900", shadowOf((WebView) d.findViewById(R.id.webview_roadview)).getLastLoadedUrl());
        reservations = reservations().toString();
        d.findViewById(R.id.btn_target_reserve_imm).performClick();
        until(d::isFinishing);
        JsonObject r = reservations().get(0).getAsJsonObject();
        assertEquals("강남역 0 37.498300 127.027900", r.get("POI_NAME").getAsString() + " " + r.get("BEGIN_DATETIME").getAsString() + " " + r.get("LAT").getAsString() + " " + r.get("LON").getAsString());
    }

    @Test
    public void timedReservationIsListedAndDeleted() throws Exception {
        reservations = reservations().toString();
        BeforeDriveActivity b = (BeforeDriveActivity) main("4.5.0").getLocalActivityManager().getActivity("TAB_TAG_BEFORE_DRIVE");
        until(() -> b.mllScheduledDstData.size() == 1);
        PlaceItem p = new PlaceItem();
        p.PoiStr = "코엑스";
        p.EPoiX = "127.058500";
        p.EPoiY = "37.512100";
        TargetReserveActivity t = open(TargetReserveActivity.class, new Intent().putExtra("EXTRA_TARGET_RESERVE_ITEM_DATA", p));
        assertEquals("예약 목적지 (1)", text(t, R.id.btn_reserved_dst));
        t.findViewById(R.id.btn_end_time).performClick();
        click(R.id.btnTargetReserveEndTime2);
        t.findViewById(R.id.btn_target_reserve_complete).performClick();
        until(() -> reservations().size() == 2);
        ReservedDstActivity r = open(ReservedDstActivity.class, new Intent());
        ListView lv = r.findViewById(R.id.lv_reserved);
        until(() -> lv.getAdapter().getCount() == 2);
        int coex = "코엑스".equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_dest)) ? 0 : 1;
        lv.getAdapter().getView(coex, null, lv).findViewById(R.id.btn_delete).performClick();
        click(R.id.btnYes);
        until(() -> reservations().size() == 1);
    }

    @Test
    public void resultsPageOnScrollAndResortFromPageOne() throws Exception {
        JsonArray all = StandIns.web().db.getAsJsonArray("places");
        places = all.toString();
        for (int i = 1; i <= 25; i++) {
            JsonObject p = all.get(3).getAsJsonObject().deepCopy(); // 역삼역 공영주차장
            p.addProperty("PoiStr", String.format("테스트주차장 %02d", i));
            p.addProperty("recommend", (i * 7) % 25);
            all.add(p);
        }
        main("4.5.0");
        SearchAtlanResultActivity s = search("테스트주차장");
        ListView lv = s.findViewById(R.id.listView_search_result);
        assertEquals(20, lv.getAdapter().getCount());
        assertEquals("테스트주차장 07", ((PlaceItem) lv.getAdapter().getItem(0)).PoiStr); // recommend 24 first
        s.onScroll(lv, 15, 5, 20);
        until(() -> lv.getAdapter().getCount() == 25);
        s.findViewById(R.id.btn_sort_option).performClick();
        click(R.id.btnAtlanSearchSortOptionName);
        until(() -> lv.getAdapter().getCount() >= 20);
        for (int i = 0; i < 20; i++) assertEquals(String.format("테스트주차장 %02d", i + 1), ((PlaceItem) lv.getAdapter().getItem(i)).PoiStr);
    }

    @Test
    public void editingAReservationReplacesItWithTheChosenWindow() throws Exception {
        reservations = reservations().toString();
        main("4.5.0");
        String rkey = reservations().get(0).getAsJsonObject().get("RKEY").getAsString();
        PlaceItem p = new PlaceItem();
        p.PoiStr = "롯데월드타워";
        p.EPoiX = "127.103000";
        p.EPoiY = "37.512000";
        TargetReserveActivity t = open(TargetReserveActivity.class, new Intent().putExtra("EXTRA_TARGET_RESERVE_ITEM_DATA", p)
                .putExtra("EXTRA_BEGIN_TIME", "20301219133000").putExtra("EXTRA_RKEY", rkey));
        assertEquals("2030년 12월 19일", text(t, R.id.btn_start_date));
        assertEquals("오후 1시 30분", text(t, R.id.btn_start_time));
        t.findViewById(R.id.btn_end_time).performClick();
        click(R.id.btnTargetReserveEndTime3);
        t.findViewById(R.id.btn_target_reserve_complete).performClick();
        until(() -> reservations().size() == 1 && !rkey.equals(reservations().get(0).getAsJsonObject().get("RKEY").getAsString()));
        JsonObject r = reservations().get(0).getAsJsonObject();
        assertEquals("20301219133000-20301219162900", r.get("BEGIN_DATETIME").getAsString() + "-" + r.get("END_DATETIME").getAsString());
    }

    @Test
    public void undatedReservationIsShownApartFromTheTimedList() throws Exception {
        reservations = reservations().toString();
        JsonArray rs = new JsonArray();
        for (String[] e : new String[][] {{"R7", "서울역", "20301219090000"}, {"R8", "코엑스", "0"}, {"R9", "강남역", "20301220090000"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("RKEY", e[0]);
            o.addProperty("POI_NAME", e[1]);
            o.addProperty("LAT", "37.5");
            o.addProperty("LON", "127.0");
            o.addProperty("BEGIN_DATETIME", e[2]);
            o.addProperty("END_DATETIME", e[2]);
            rs.add(o);
        }
        device().add("reservations", rs);
        BeforeDriveActivity b = (BeforeDriveActivity) main("4.5.0").getLocalActivityManager().getActivity("TAB_TAG_BEFORE_DRIVE");
        until(() -> b.mllScheduledDstData.size() == 3);
        ReservedDstActivity r = open(ReservedDstActivity.class, new Intent());
        ListView lv = r.findViewById(R.id.lv_reserved);
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals("서울역 강남역", text(lv.getAdapter().getView(0, null, lv), R.id.tv_dest) + " " + text(lv.getAdapter().getView(1, null, lv), R.id.tv_dest));
        assertEquals("2030년 12월 19일 오전 09시 00분", text(lv.getAdapter().getView(0, null, lv), R.id.tv_time));
    }
}

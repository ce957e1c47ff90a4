/*
 * Robolectric tests for BeforeDriveActivity, the screen opened from MainActivity before driving.
 * They cover weather, region and car-wash index, the notice line, recent and scheduled
 * destinations, sending a destination to an old navigation unit, and voice search. Data comes from
 * the web server's JSON db and a navigation unit reached over the network. The statically imported
 * Places helpers open the screens, poll with until and read text and started intents. Tests that
 * change shared state (the weather array, the address host, the unit's tid and version) put it
 * back afterwards.
 */
package com.solronix.finewifiremocon;

import static com.solronix.finewifiremocon.Places.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.GridView;

import com.google.gson.*;
import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.NetworkClientSrv;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.finewifiremocon.model.atlan.PlaceItem;
import com.solronix.finewifiremocon.wifi.WebNoticeActivity;
import com.solronix.network.PublicOpenAPI;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import standin.NaviStandIn;

/**
 * RealTabs shadows replace the framework tab classes for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tab.class, RealTabs.Sandbox.class})
public class BeforeDriveActivityTest {
	// weather keeps the untouched weather array as JSON text for restore; kakao keeps the address
	// host that one test redirects.
	private String weather, kakao = PublicOpenAPI.KAKAO_HOST;

	// no rain all week: the car-wash index comes from the mid-range forecast of the region
	private BeforeDriveActivity dryWeek() throws Exception {
		JsonArray w = StandIns.web().db.getAsJsonArray("weather");
		weather = w.toString();
		// The array is serialized before the edit, then pty is set to 0 on every entry.
		for (JsonElement e : w) e.getAsJsonObject().addProperty("pty", 0);
		BeforeDriveActivity b = beforeDrive(main("4.5.0"));
		locate(b, LAT, LON); // the fix its one-shot location listener waits for
		return b;
	}

	@After
	public void restore() throws Exception {
		// JsonObject.add replaces the existing weather member with the saved copy; this is skipped
		// when dryWeek never ran.
		if (weather != null) StandIns.web().db.add("weather", JsonParser.parseString(weather));
		PublicOpenAPI.KAKAO_HOST = kakao;
	}

	@Test
	public void weatherRegionCarWashAndNotices() throws Exception {
		BeforeDriveActivity b = dryWeek();
		// The car-wash index arrives asynchronously, so the test waits for 100 before reading the
		// other fields.
		until(() -> text(b, R.id.tv_cleaning).equals("100"));
		assertEquals("서울 강남구 역삼동", text(b, R.id.tv_location));
		assertEquals("19℃|26℃", text(b, R.id.tv_temp_tomorrow));
		// Opening the screen also starts WebNoticeActivity with key P11.
		assertEquals("P11", started(WebNoticeActivity.class).getStringExtra("EXTRA_KEY"));
		until(() -> text(b, R.id.tv_notice).equals("앱 3.8.7 업데이트 안내"));
		b.findViewById(R.id.tv_notice).performClick();
		// Clicking the notice starts an activity whose data is the notice's link.
		assertEquals("http://www.portal.example/custcenter/update.do?board_skinds=001", shadowOf(b.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void regionFallsBackToTheSavedOne() throws Exception {
		PublicOpenAPI.KAKAO_HOST = "127.0.0.1:9/"; // the address server is down
		phone();
		// With the address lookup unreachable, the saved last region is shown instead.
		DataInstance.createInstance(RuntimeEnvironment.getApplication()).putLastRegion("부산 해운대구 우동");
		BeforeDriveActivity b = dryWeek();
		until(() -> text(b, R.id.tv_cleaning).equals("100"));
		assertEquals("부산 해운대구 우동", text(b, R.id.tv_location));
		DataInstance.createInstance(b).putLastRegion("");
		b.requestKakaoCoord2Addr(false);
		// With the saved region emptied and the lookup still failing, the car-wash index shows --
		// instead of a value.
		until(() -> text(b, R.id.tv_cleaning).equals("--"));
	}

	@Test
	public void recentPopupAndButtons() throws Exception {
		// Appends a recent destination to the first device's list on the server; it is expected in
		// grid slot 3, once scheduled destinations have loaded too.
		StandIns.web().db.getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonArray("recent").add(JsonParser.parseString(
				"{poi_name:'강남역',address:'서울 강남구 역삼동 858',latitude:'37.498300',longitude:'127.027900',yearmonthday:'20250615'}"));
		BeforeDriveActivity b = beforeDrive(main("4.5.0"));
		until(() -> "강남역".equals(b.mllRecentDst.get(3).poi_name) && b.mllScheduledDstData.size() > 0);
		GridView g = b.findViewById(R.id.grid_recent);
		g.performItemClick(null, 3, 3);
		click(R.id.btnDetailPlaceItem);
		// The detail button passes a PlaceItem whose EPoiX carries the longitude string unchanged.
		assertEquals("127.027900", ((PlaceItem) started(PlaceItemDetailActivity.class).getSerializableExtra("EXTRA_PLACE_ITEM_DATA")).EPoiX);
		g.performItemClick(null, 3, 3);
		click(R.id.btnDeleteRecentPlaceItem);
		// Deleting empties slot 3 rather than removing it: its poi_name becomes null.
		until(() -> b.mllRecentDst.get(3).poi_name == null);
		b.findViewById(R.id.btn_scheduled_dest_del).performClick();
		assertNotNull(started(ReservedDstActivity.class));
		b.findViewById(R.id.tv_keyword).performClick();
		// Tapping the keyword field opens the search with EXTRA_SEARCH_NOW false.
		assertFalse(started(SearchAtlanActivity.class).getBooleanExtra("EXTRA_SEARCH_NOW", true));
	}

	@Test
	public void oldModelPopupSendsToTheNavi() throws Exception {
		NaviStandIn navi = StandIns.navi();
		navi.tid = "889000000009"; // unknown to the server, before 2015-12: the old model
		navi.version = "2.0.0";
		phone();
		// The history keyword becomes recent item 0.
		HistoryProvider.getInstance(RuntimeEnvironment.getApplication()).inertSearchKeyword("서울역");
		try {
			MainActivity m = main(navi.tid, navi.version);
			// A request_connect broadcast with one address points the app at the unit; PING_STATE
			// 3 is awaited before the screen opens.
			m.sendBroadcast(new Intent("com.solronix.smartfinedrive.request_connect").putExtra("count", 1).putExtra("address0", "127.0.0.1"));
			until(() -> NetworkClientSrv.PING_STATE == 3);
			BeforeDriveActivity b = beforeDrive(m);
			assertEquals("서울역", b.mllRecentDst.get(0).poi_name);
			((GridView) b.findViewById(R.id.grid_recent)).performItemClick(null, 0, 0);
			click(R.id.btnTargetReserve);
			// The reserve button sends frame type 0x23; the bytes after the first two are the name
			// in UTF-16LE.
			byte[] f = navi.await(0x23, 5000);
			assertEquals("서울역", new String(Arrays.copyOfRange(f, 2, f.length), "UTF-16LE"));
		} finally {
			// Restores the tid and version the other tests expect and disconnects, even when an
			// assertion failed.
			navi.tid = "889000000001";
			navi.version = "4.5.0";
			navi.disconnect();
		}
	}

	@Test
	public void voiceResultOpensTheSearch() throws Exception {
		BeforeDriveActivity b = beforeDrive(main("4.5.0"));
		b.findViewById(R.id.iv_voice_input).performClick();
		Intent i = started(VoiceRecoActivity.class);
		// The voice screen gets the app key from resources as api_key.
		assertEquals(b.getString(R.string.kakao_app_key), i.getStringExtra("api_key"));
		VoiceRecoActivity v = open(VoiceRecoActivity.class, i);
		Bundle res = new Bundle();
		// Two candidates are returned; the search below receives the first one with its space
		// removed.
		res.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("강남 역", "강남")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(res);
		until(v::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		b.onActivityResult(BeforeDriveActivity.KAKAO_VOICE_REQ, Activity.RESULT_OK, shadowOf(v).getResultIntent()); // handed back
		assertEquals("강남역", started(SearchAtlanActivity.class).getStringExtra(SearchAtlanActivity.EXTRA_VOICE_RET));
	}
}

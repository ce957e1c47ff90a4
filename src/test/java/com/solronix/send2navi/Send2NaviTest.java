package com.solronix.send2navi;

import static com.solronix.finewifiremocon.Places.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.widget.*;

import com.solronix.common.NetworkClientSrv;
import com.solronix.finewifiremocon.*;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.send2navi.poi.POI;

import net.daum.mf.map.api.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.NaviStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tab.class, RealTabs.Sandbox.class})
public class Send2NaviTest {

	// Waits through until for the list to get an adapter, so callers can read items by position
	// right away.
	private static ListView search(POISearchActivity s) throws Exception {
		ListView lv = s.findViewById(R.id.lv_poi_list);
		until(() -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void mapSearchToSendTarget() throws Exception {
		phone();
		DMapViewerActivity d = open(DMapViewerActivity.class, new Intent());
		MapView map = d.findViewById(R.id.daumMapView);
		((EditText) d.findViewById(R.id.edit_send2navi_input)).setText("강남");
		d.findViewById(R.id.btn_send2navi_search).performClick();
		// The search request must carry the map's latitude, compared with LAT from the Places
		// import.
		Intent req = started(POISearchActivity.class);
		assertEquals(LAT, req.getDoubleExtra("LATITUDE", 0), 1e-9);
		POISearchActivity s = open(POISearchActivity.class, req);
		ListView lv = search(s);
		// Both names are checked as one string, so a failure shows the whole order: the hospital
		// first, the station second.
		assertEquals("강남세브란스병원 강남역", ((POI) lv.getItemAtPosition(0)).getName() + " " + ((POI) lv.getItemAtPosition(1)).getName());
		// Position 1 picks the station, and the search activity's result intent is handed to the
		// map by calling onActivityResult directly with request code 1.
		lv.performItemClick(null, 1, 1);
		d.onActivityResult(1, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		MapPOIItem[] pins = map.getPOIItems();
		// The picked POI must sit at index 1 as a red pin, and that same item's balloon is touched
		// next.
		assertEquals(MapPOIItem.MarkerType.RedPin, pins[1].getMarkerType());
		d.onCalloutBalloonOfPOIItemTouched(map, pins[1]); // the marker's balloon is touched
		assertEquals("강남역", ((POI) started(SendTargetActivity.class).getParcelableExtra("POI")).getName());
	}

	@Test
	public void addressSearchWithoutPosition() throws Exception {
		phone();
		// Started with only a KEYWORD extra and no position.
		POISearchActivity s = open(POISearchActivity.class, new Intent().putExtra("KEYWORD", "역삼동 737"));
		ListView lv = search(s);
		assertEquals("서울 강남구 역삼동 737", ((POI) lv.getItemAtPosition(0)).getName());
		lv.performItemClick(null, 0, 0);
		// The result must carry LATITUDE as 0.0 rather than miss it, which would give the -1
		// default.
		assertEquals(0.0, shadowOf(s).getResultIntent().getDoubleExtra("LATITUDE", -1), 0);
	}

	@Test
	public void carModeWithoutDistanceLibrary() throws Exception {
		phone();
		// The coordinates are passed as strings, and the single pin at 37.500622 shows they were
		// parsed.
		DMapViewerActivity d = open(DMapViewerActivity.class, new Intent().putExtra("CARICON", true)
				.putExtra("LATITUDE", "37.500622").putExtra("LONGITUDE", "127.036456").putExtra("ADDR", "서울 강남구 역삼동 737").putExtra("DATE", "2030.12.19 08:24"));
		MapView map = d.findViewById(R.id.daumMapView);
		until(() -> map.getPOIItems().length == 1);
		assertEquals(37.500622, map.getPOIItems()[0].getMapPoint().getMapPointGeoCoord().latitude, 1e-9);
		d.findViewById(R.id.btn_myposition).performClick();
		// The first my-position click raises a dialog, and its positive button is pressed and the
		// looper idled before the second click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		d.findViewById(R.id.btn_myposition).performClick();
		// After a fix at 37.5040, 127.0400, the map must end up with exactly one polyline.
		locate(d, 37.5040, 127.0400);
		until(() -> map.getPolylines().length == 1);
	}

	@Test
	public void sendTargetToTheNavi() throws Exception {
		NaviStandIn navi = StandIns.navi();
		try {
			main("4.5.0").sendBroadcast(new Intent("com.solronix.smartfinedrive.request_connect").putExtra("count", 1).putExtra("address0", "127.0.0.1"));
			until(() -> NetworkClientSrv.PING_STATE == 3);
			SendTargetActivity t = open(SendTargetActivity.class, new Intent().putExtra("POI", new POI("코엑스", "서울 강남구 삼성동 159", 127.0585, 37.5121)));
			idle();
			((EditText) t.findViewById(R.id.et_destination_input)).setText("코엑스 본관");
			t.findViewById(R.id.btn_send_target).performClick();
			until(t::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
			assertNotNull(navi.await(0x84, 1000));
			Cursor c = HistoryProvider.getInstance(t).querySendHistory();
			assertTrue(c.moveToFirst());
			assertEquals("코엑스 본관 true", c.getString(c.getColumnIndex("NAME")) + " " + c.getString(c.getColumnIndex("SUCC_FLAG")));
		} finally {
			navi.disconnect();
		}
	}
}

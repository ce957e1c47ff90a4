/*
 * Exercises the parking screens under Robolectric: the arrived tab's map and address, taking and
 * saving a parking photo, the day-grouped list with new markers and deletion, the save dialog, the
 * saved-spot view and the other map screens. Geocoder is shadowed to always answer one fixed
 * address. The media store is replaced with Media before each test, so picture saves get a row URI
 * back. Places sets up the app and phone. park() writes rows straight into HistoryProvider, and
 * list(), row() and open() build the screens and rows that the assertions read.
 */
package com.solronix.finewifiremocon;

import static com.solronix.finewifiremocon.Places.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.ListView;

import com.skt.Tmap.*;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.send2navi.poi.POI;

import java.io.ByteArrayOutputStream;
import java.util.*;

import net.daum.mf.map.api.MapView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Geo is added to the tab shadows, so every Geocoder lookup in these tests goes to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tab.class, RealTabs.Sandbox.class, ParkingTest.Geo.class})
public class ParkingTest {
	// the phone's geocoder (Robolectric's answers only on an instance told beforehand)
	@Implements(Geocoder.class)
	public static class Geo {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.KOREA);
			a.setAddressLine(0, "서울 강남구 역삼동 737");
			return Arrays.asList(a);
		}
	}

	// the media store of a phone giving this app legacy storage (Robolectric's refuses file paths)
	public static class Media extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * query returns null, so a lookup in this media store never finds a row.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		/**
		 * insert hands back the given URI with /1 appended, giving the caller a row URI to use.
		 */
		@Override public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "1"); }
		/**
		 * delete reports one row removed, and update reports none.
		 */
		@Override public int delete(Uri u, String s, String[] a) { return 1; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void legacyStorage() {
		// Registered under MediaStore.AUTHORITY before each test, so content-resolver calls for
		// the media store reach Media.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
	}

	private static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 64x48 bitmap compressed to JPEG at quality 90, usable wherever a camera shot or
		// stored image is needed.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	// as NetworkService stores what the navi sends
	private static void park(String time, String addr) throws Exception {
		// time is parsed with HistoryProvider.DATE_FORMAT, so it takes the form used by the tests,
		// such as 2030.12.18 10:00:00. The row is stored at LON, LAT with a fresh JPEG and empty
		// or null extras.
		HistoryProvider.getInstance(RuntimeEnvironment.getApplication()).insertParkingHistory(HistoryProvider.DATE_FORMAT.parse(time), addr, LON, LAT, jpeg(), null, "", 0, "");
	}

	private static AdasListActivity list() {
		return open(AdasListActivity.class, new Intent());
	}

	private static View row(Activity a, int i) {
		ListView lv = a.findViewById(R.id.lv_parking_point_list);
		// Asks the list adapter to build row i with no view to reuse; clicks act on the view
		// returned here.
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void arrivedTabParkingSpotAndWalk() throws Exception {
		// Tab child 2 opens the arrived tab, whose activity is then fetched by its tag.
		MainActivity m = main("4.5.0");
		m.getTabHost().getTabWidget().getChildAt(2).performClick();
		ParkingListTmapActivity p = (ParkingListTmapActivity) m.getLocalActivityManager().getActivity("TAB_TAG_ARRIVED");
		// The address comes from the shadowed Geocoder and shows up only after looper time passes,
		// hence the wait.
		until(() -> text(p, R.id.vw_map_view_top_poi).equals("서울 강남구 역삼동 737"));
		assertTrue(text(p, R.id.vw_map_view_top_date).endsWith(" 08:24"));
		TMapView map = p.findViewById(R.id.tMapView);
		assertEquals(37.500622, map.getAllMarkerItem().get(0).latitude, 1e-9);
		p.findViewById(R.id.vw_map_view_top_search).performClick();
		// The search button starts an activity whose QUERY extra is the shown address.
		assertEquals("서울 강남구 역삼동 737", shadowOf(m.getApplication()).getNextStartedActivity().getStringExtra(SearchManager.QUERY));
		p.findViewById(R.id.btn_myposition).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // consent to the position
		idle();
		// After consent, a second tap and a fix near the spot must produce a single route line on
		// the map.
		p.findViewById(R.id.btn_myposition).performClick();
		locate(p, 37.5040, 127.0400);
		until(() -> map.getAllTMapPolyLine().size() == 1);
	}

	@Test
	public void locationShotTakenViewedDeleted() throws Exception {
		MainActivity m = main("4.5.0");
		// A camera feature and one camera info entry are declared so that SaveParkingActivity has
		// a camera to open.
		shadowOf(m.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		m.findViewById(R.id.btn_adas_show).performClick();
		AdasListActivity a = open(AdasListActivity.class, started(AdasListActivity.class));
		a.findViewById(R.id.btn_save_park_point).performClick();
		SaveParkingActivity s = open(SaveParkingActivity.class, started(SaveParkingActivity.class));
		SurfaceView preview = s.findViewById(R.id.camera_preview);
		s.surfaceCreated(preview.getHolder()); // the preview surface comes up
		s.surfaceChanged(preview.getHolder(), 0, 480, 640);
		s.findViewById(R.id.btn_capture).performClick();
		s.onPictureTaken(jpeg(), null); // the camera's JPEG
		// The fix arrives after the shot and before saving, and the saved row must carry its
		// latitude, 37.5006.
		locate(m, 37.5006, 127.0364);
		s.findViewById(R.id.btn_save).performClick();
		until(s::isFinishing);
		// The list is rebuilt after saving so its adapter reads the new row.
		a = list();
		assertEquals("서울 강남구 역삼동 737", text(row(a, 0), R.id.tv_parking_addr));
		row(a, 0).findViewById(R.id.iv_image_thumb).performClick();
		ParkingViewListActivity v = open(ParkingViewListActivity.class, started(ParkingViewListActivity.class));
		assertEquals("서울 강남구 역삼동 737", text(v, R.id.tv_parking_addr));
		Cursor c = HistoryProvider.getInstance(a).queryParkingHistory();
		assertTrue(c.moveToFirst());
		assertEquals(37.5006, c.getDouble(c.getColumnIndex("LATITUDE")), 1e-9);
		// Delete mode, checking row 0 and deleting must leave the parking table empty.
		a.findViewById(R.id.btn_delete_mode).performClick();
		row(a, 0).findViewById(R.id.chk_item_select).performClick();
		a.findViewById(R.id.btn_delete).performClick();
		assertEquals(0, HistoryProvider.getInstance(a).queryParkingHistory().getCount());
	}

	@Test
	public void dayHeadersAndNewFlags() throws Exception {
		phone();
		park("2030.12.18 10:00:00", "서울역");
		park("2030.12.19 09:00:00", "코엑스");
		park("2030.12.19 18:00:00", "강남역");
		AdasListActivity a = list();
		// Rows run newest first: 12.19 18:00, 12.19 09:00, 12.18 10:00. A date header shows only
		// on the first row of each day, giving VISIBLE, GONE, VISIBLE, and all three start flagged
		// new.
		int[] header = {View.VISIBLE, View.GONE, View.VISIBLE};
		for (int i = 0; i < 3; i++) {
			assertEquals(header[i], row(a, i).findViewById(R.id.tv_top_date).getVisibility());
			assertEquals(View.VISIBLE, row(a, i).findViewById(R.id.iv_icon_new).getVisibility());
		}
		// Opening row 1 (코엑스) on the map hands its info to ParkingListTmapActivity and finishes
		// the list. It also clears that row's new flag: the count drops from 3 to 2, and row 1 of
		// a rebuilt list hides the icon.
		row(a, 1).findViewById(R.id.btn_show_map).performClick();
		assertEquals("코엑스", ParkingListTmapActivity.mParkingInfo.addr);
		assertTrue(a.isFinishing());
		assertEquals(2, HistoryProvider.getInstance(a).getNewParkingCount());
		assertEquals(View.INVISIBLE, row(list(), 1).findViewById(R.id.iv_icon_new).getVisibility());
	}

	@Test
	public void saveDialogAndSavedSpot() throws Exception {
		phone();
		ActivityController<ParkingSaveDialogActivity> d = Robolectric.buildActivity(ParkingSaveDialogActivity.class).setup();
		d.get().findViewById(R.id.dialog_positive).performClick();
		d.pause().stop().destroy();
		// Confirming the dialog must start SaveParkingActivity with exactly FLAG_ACTIVITY_NEW_TASK
		// as its flags.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started(SaveParkingActivity.class).getFlags());
		ShowSaveParkingActivity s = open(ShowSaveParkingActivity.class, new Intent().putExtra("KEYWORD", "코엑스").putExtra("TIME", "2030.12.19 09:00:00")
				.putExtra("IMAGE", new String[2]).putExtra("BUILDING_NAME", "코엑스몰").putExtra("FLOOR", -2).putExtra("ZONE_NAME", "B3"));
		// Building name, floor -2 and zone B3 are joined with slashes, and the negative floor is
		// written as 지하 2층.
		assertEquals("코엑스몰/지하 2층/B3", text(s, R.id.tv_parking_detail));
		assertSame(s, ShowSaveParkingActivity.getInstance());
		// A common broadcast carrying BR_COMMON_ACCOFF_FINISH must finish the screen that
		// getInstance returns.
		s.sendBroadcast(new Intent("com.solronix.smartfinedrive.common.br").putExtra("BR_COMMON_CMD", "BR_COMMON_ACCOFF_FINISH"));
		until(s::isFinishing);
	}

	@Test
	public void daumParkingAndTrafficMaps() throws Exception {
		main("4.5.0");
		ParkingListActivity p = open(ParkingListActivity.class, new Intent());
		MapView map = p.findViewById(R.id.daumMapView);
		// The parking list map must show exactly one POI item, at longitude 127.036456.
		until(() -> map.getPOIItems().length == 1);
		assertEquals(127.036456, map.getPOIItems()[0].getMapPoint().getMapPointGeoCoord().longitude, 1e-9);
		TrafficViewActivity t = open(TrafficViewActivity.class, new Intent().putExtra(TrafficViewActivity.EXTRA_POI_ITEM_DATA, new POI("코엑스", "", 127.0585, 37.5121)));
		// The map view is taken as child 0 of the traffic layout; it must centre on the POI's
		// latitude and hold 현재 위치 as its first marker.
		TMapView tm = (TMapView) ((ViewGroup) t.findViewById(R.id.layout_traffic_map)).getChildAt(0);
		assertEquals(37.5121, tm.getCenterPoint().getLatitude(), 1e-9);
		assertEquals("현재 위치", tm.getAllMarkerItem().get(0).getName());
	}
}

/*
 * Calls each server request the app makes through its facade or SafeCoinAPI, then checks the
 * parsed objects against the seeded data. The requests cover navi list, registration, drive
 * statistics and ranking, parking, reservations, place search and route, region and weather,
 * notices, and boot-image upload. setUp records the navi state a connection leaves behind and
 * clears the caches, so every facade call reaches the server. Tests that need the SmartFineFUCKey
 * call register first, and expected dates are built from the day the test runs.
 */
package com.solronix.finewifiremocon.model;

import static org.junit.Assert.*;

import com.solronix.common.FineCrypto;
import com.solronix.common.Utils;
import com.solronix.finewifiremocon.Environment;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.StandIns;
import com.solronix.finewifiremocon.model.atlan.*;
import com.solronix.finewifiremocon.model.connect.NaviInfo;
import com.solronix.finewifiremocon.model.connect.NaviInfoFacade;
import com.solronix.finewifiremocon.model.decoratenavi.BootImageData;
import com.solronix.finewifiremocon.model.decoratenavi.BootImageDataFacade;
import com.solronix.finewifiremocon.model.openapi.*;
import com.solronix.finewifiremocon.model.safecoin.*;
import com.solronix.network.MultipartBody;
import com.solronix.network.SafeCoinAPI;
import com.solronix.safetycoin.NewSafetyCoinMainActivity;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.*;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web jobs through the facades against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
	/**
	 * The TID stored as the default navi; several facades are queried with it rather than with the
	 * phone MAC.
	 */
	static final String TID = "889000000001";
	FineRemoconApp app;
	/**
	 * today is the current date as eight digits, year then month then day. The assertions on
	 * drive, parking and forecast dates build on it.
	 */
	String mac, today = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());

	@Before
	public void setUp() throws Exception {
		StandIns.web();
		app = (FineRemoconApp) RuntimeEnvironment.getApplication();
		// 내비 접속이 남기는 상태
		new Environment(app).putDefualtDeviceInfo(TID, "MONSTER 8", "4.5.0", "00:11:22:33:44:55");
		mac = Utils.getMACAddress(app);
		CacheManager.getInstance().deleteCaches();
	}

	/** MainActivity.regNavi: REQF101 with the encrypted account, the key kept in the app. */
	static void register(FineRemoconApp app) throws Exception {
		// The e-mail is encrypted with the key_string resource before being sent as EML. The
		// reply's SmartFineFUCKey is stored on the app; the REQF105 delete below builds its URL
		// from it.
		String eml = new FineCrypto().encryptString(app.getString(R.string.key_string), "driver@example.com");
		app.smartFineFUCKey = SafeCoinAPI.get("REQF101?MAC=" + Utils.getMACAddress(app) + "&EML=" + eml + "&VER=3.8.7",
				SafeCoinAPI.getURL_14807()).getString("SmartFineFUCKey");
	}

	@Test
	public void naviList() throws Exception {
		ArrayList<NaviInfo> list = NaviInfoFacade.getInstance().get(mac);
		assertEquals(1, list.size());
		assertEquals(TID, list.get(0).tid);
		assertEquals("MONSTER 8", list.get(0).modelname);
		assertEquals("4.5.0", list.get(0).sockver);
	}

	@Test
	public void registrationAndMacCheck() throws Exception {
		register(app);
		assertTrue(app.smartFineFUCKey.length() > 2);
		MacReqData mac = MacReqFacade.getInstance().get(new Environment(app).getDefaultDeviceTID());
		// requestMac registers again only when bssid differs from the stored navi MAC
		assertTrue(mac.bssid.equalsIgnoreCase(new Environment(app).getDefaultDeviceMacaddress()));
		assertEquals("MONSTER 8", mac.modelname);
	}

	@Test
	public void latestDriveSummaryDetailStatisticsRanking() throws Exception {
		// useNetworkChain(true) forces a request instead of returning any cached value.
		SafeCoinMain main = SafeCoinMainFacade.getInstance().useNetworkChain(true).get(TID);
		assertEquals(today + "073000", main.StDrive);
		assertEquals(36000, main.Distance);
		assertEquals(75, main.DriveScore);
		assertEquals(50, main.SafeScore);
		assertEquals(40, main.AvgSpeed);
		// Distance 36000 and score 75, together with the missions, give the displayed "2,800",
		// which is also the first term of SafeCoin2Score below.
		assertEquals("2,800", NewSafetyCoinMainActivity.calcLastSafeCoin(main.Distance, main.DriveScore, main.Mission));

		SafeCoinSummary sum = SafeCoinSummaryFacade.getInstance().useNetworkChain(true).get(TID);
		// 2800 + 1056 + 4770 = 8626, which the ranking below must repeat as the user's own coin
		// total.
		assertEquals(2800 + 1056 + 4770, sum.SafeCoin2Score);
		assertEquals(1, sum.RankOfCarType);
		assertEquals("쏘나타", sum.NameOfCarType);

		SafeCoinDriveDetailFacade.Parameter dp = new SafeCoinDriveDetailFacade.Parameter();
		// With a default Parameter the server returns 8 events, the first a safe start.
		LinkedList<SafeCoinDriveDetail> events = SafeCoinDriveDetailFacade.getInstance().get(dp);
		assertEquals(8, events.size());
		assertEquals(SafeCoinDriveDetail.DriveEvent.SafeStart.value, events.get(0).eventtype);

		SafeCoinDriveDistanceFacade.Parameter wp = new SafeCoinDriveDistanceFacade.Parameter();
		// Week and month queries both end on today; the year query ends on the current month, the
		// first six digits of today.
		wp.setWeek(today);
		SafeCoinDriveDistance d = SafeCoinDriveDistanceFacade.getInstance().get(wp).getLast();
		assertEquals(today, d.drivedate);
		assertEquals(21800, d.highwaydistance);
		SafeCoinDriveDurationFacade.Parameter mp = new SafeCoinDriveDurationFacade.Parameter();
		mp.setMonth(today.substring(0, 6));
		SafeCoinDriveDuration t = SafeCoinDriveDurationFacade.getInstance().get(mp).getLast();
		assertEquals(today, t.drivedate);
		assertEquals(34, t.locroadminute);
		SafeCoinAvgSpeedFacade.Parameter yp = new SafeCoinAvgSpeedFacade.Parameter();
		yp.setYear(today.substring(0, 4));
		assertEquals(today.substring(0, 6), SafeCoinAvgSpeedFacade.getInstance().get(yp).getLast().drivedate);

		// SafetyCoinRankActivity's first tab: rank among the same car type
		SafeCoinRankData rank = SafeCoinRankDataFacade.getInstance().get(new SafeCoinRankDataFacade.Parameter());
		// Two drivers share the car type, and this user ranks first.
		assertEquals(2, rank.Total);
		assertEquals(1, rank.Rank);
		assertEquals(sum.SafeCoin2Score, rank.getMySafeCoin());
	}

	@Test
	public void lastParkingAndRecentDestinations() throws Exception {
		// Parking and recent destinations are keyed by the phone MAC, not the navi TID.
		SafeCoinParking p = SafeCoinParkingFacade.getInstance().get(mac);
		assertEquals("서울 강남구 역삼동 737", p.address);
		assertEquals(today + "082400", p.datetime);
		LinkedList<SafeCoinRecentDst> recent = SafeCoinRecentDstFacade.getInstance().get(mac);
		assertEquals("코엑스", recent.getFirst().poi_name);
		assertEquals(3, recent.size());
	}

	@Test
	public void reservedDestinations() throws Exception {
		register(app);
		// TargetReserveActivity: "EPoiY,EPoiX" and "begin,end"
		String begin = today.substring(0, 4) + "12312300" + "00", end = today.substring(0, 4) + "12312359" + "00";
		// The position is Y then X, so the LON checked below is the second number.
		SafeCoinAPI.sendTargetReserve("수원화성", "37.288300,127.018500", true, begin + "," + end);
		LinkedList<SafeCoinScheduledDstCheck> list = SafeCoinScheduledDstCheckFacade.getInstance().get(TID);
		SafeCoinScheduledDstCheck r = null;
		// Finds the new entry by name, keeping the last match, since seeded reservations share the
		// list.
		for (SafeCoinScheduledDstCheck e : list) if (e.POI_NAME.equals("수원화성")) r = e;
		assertEquals("127.018500", r.LON);
		assertEquals(begin, r.BEGIN_DATETIME);
		// ReservedDstActivity deletes by RKEY
		SafeCoinAPI.get("REQF105?KEY=" + app.smartFineFUCKey + "&RKEY=" + r.RKEY, SafeCoinAPI.getURL_14807());
		// The delete removes exactly one entry from the list fetched before it.
		assertEquals(list.size() - 1, SafeCoinScheduledDstCheckFacade.getInstance().get(TID).size());
	}

	@Test
	public void placeSearchAndRouteTime() throws Exception {
		SearchPlaceDataFacade.Parameter sp = new SearchPlaceDataFacade.Parameter();
		sp.Keyword = "강남";
		// Sort 1 uses the current position; the seed yields 4 matches on page 1, with 역삼역 공영주차장
		// first.
		sp.Sort = 1;
		sp.isCurrentLocation = true;
		sp.curPosX = 127.0361;
		sp.curPosY = 37.5009;
		SearchPlace found = SearchPlaceDataFacade.getInstance().get(sp);
		assertEquals(4, found.TotCnt);
		assertEquals(1, found.CurPgNo);
		PlaceItem near = found.getPlaceItemByIndex(0);
		assertEquals("역삼역 공영주차장", near.PoiStr);
		// ItemCnt is one past the last index, so it gives null rather than an exception.
		assertNull(found.getPlaceItemByIndex(found.ItemCnt));

		RouteResultDataFacade.Parameter rp = new RouteResultDataFacade.Parameter();
		rp.origPosX = sp.curPosX;
		rp.origPosY = sp.curPosY;
		rp.destPosX = Double.parseDouble(found.getPlaceItemByIndex(3).EPoiX);
		rp.destPosY = Double.parseDouble(found.getPlaceItemByIndex(3).EPoiY);
		// The route time is a string of seconds; it is only bounded between one minute and one
		// hour.
		int seconds = Integer.parseInt(RouteResultDataFacade.getInstance().get(rp).rpresults.getRouteItemByIndex(0).time);
		assertTrue(seconds > 60 && seconds < 3600);
	}

	@Test
	public void weatherAndRegionName() throws Exception {
		KakaoCoord2AddrFacade.Parameter kp = new KakaoCoord2AddrFacade.Parameter();
		kp.latitude = 37.5009;
		kp.longitude = 127.0361;
		KakaoCoord2AddrAddress a = KakaoCoord2AddrFacade.getInstance().get(kp);
		// BeforeDriveActivity joins the three region names for the mid-range forecast
		String region = a.region_1depth_name + " " + a.region_2depth_name + " " + a.region_3depth_name;
		assertEquals("서울 강남구 역삼동", region);
		DaumCoord2DatailAddrFacade.Parameter dp = new DaumCoord2DatailAddrFacade.Parameter();
		dp.latitude = kp.latitude;
		dp.longitude = kp.longitude;
		// The detail lookup's region equals the first lookup's full address_name.
		assertEquals(a.address_name, DaumCoord2DatailAddrFacade.getInstance().get(dp).region);
		// The mid-range forecast is requested with the joined region string.
		LongForecastItem wf = LongForecastFacade.getInstance().get(region).items.item;
		assertFalse(wf.wf3Am.isEmpty());
		assertFalse(wf.wf7Pm.isEmpty());

		ShortForecastFacade.Parameter sp = new ShortForecastFacade.Parameter();
		sp.latitude = kp.latitude;
		sp.longitude = kp.longitude;
		List<ShortForecastItem> items = ShortForecastFacade.getInstance().get(sp).items.item;
		Set<String> cats = new HashSet<>();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		for (ShortForecastItem it : items) {
			cats.add(it.category);
			// Whole days from today to the forecast date, in milliseconds divided by 86400000.
			// Every item must fall between today and three days ahead.
			long day = (f.parse(it.fcstDate).getTime() - f.parse(today).getTime()) / 86400000;
			assertTrue(it.fcstDate, day >= 0 && day <= 3);
		}
		assertTrue(cats.containsAll(Arrays.asList("PTY", "SKY", "T3H", "TMN", "TMX")));
	}

	@Test
	public void notices() throws Exception {
		register(app);
		LinkedList<NoticeData> list = NoticeFacade.getInstance().get(new NoticeFacade.Parameter());
		assertEquals(2, list.size());
		assertEquals("normal", list.get(0).type);
		assertEquals("popup", list.get(1).type);
		assertEquals("P11", list.get(1).key);
	}

	@Test
	public void bootImageUploadAndLookup() throws Exception {
		// 3000 bytes from a Random seeded with 7, so the content is the same on every run. The
		// first two bytes are set to 0xFF 0xD8, the JPEG start marker.
		byte[] jpeg = new byte[3000];
		new Random(7).nextBytes(jpeg);
		jpeg[0] = (byte) 0xFF;
		jpeg[1] = (byte) 0xD8;
		// DecorateNaviActivity2.uploadBootImage
		MultipartBody part = new MultipartBody();
		part.setPartName("file");
		part.setPartBody(new ByteArrayBody(jpeg, "image/jpeg", mac + ".jpg"));
		// The upload is keyed by the phone MAC as TID, yet the lookup below asks by the navi TID
		// from Environment and still finds this image.
		assertEquals("Upload complete.", SafeCoinAPI.upload("REQ0011?TID=" + mac, null, Collections.singletonList(part)));

		// FragmentDecorateMain: REQ0013 by the navi TID, then the image by its key
		BootImageDataFacade.Parameter bp = new BootImageDataFacade.Parameter();
		bp.tid = new Environment(app).getDefaultDeviceTID();
		BootImageData boot = BootImageDataFacade.getInstance().get(bp);
		assertEquals(2000, boot.type);
		assertEquals(jpeg.length, boot.imgsize);
		// Fetches the image by imgkey and compares every byte, so the server must return the
		// upload unchanged.
		try (InputStream in = new URL("http://images.example:8081/REQ0014?IMGKEY=" + boot.imgkey).openStream()) {
			assertArrayEquals(jpeg, in.readAllBytes());
		}
	}
}

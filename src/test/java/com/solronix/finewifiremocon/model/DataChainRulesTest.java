/*
 * Checks how the facades combine cache and network. A plain get answers from the cache after the
 * first fetch. useNetworkChain(true) fetches again and refreshes the cache, results are handed out
 * as copies, and a failed request throws NetworkException and stores nothing. setUp starts the
 * shared web server, records a default navi device, reads the phone MAC passed to the facades, and
 * empties every cache so each test begins with a network fetch.
 */
package com.solronix.finewifiremocon.model;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.solronix.common.Utils;
import com.solronix.finewifiremocon.Environment;
import com.solronix.finewifiremocon.StandIns;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinDriveDetailFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinParking;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinParkingFacade;
import com.solronix.finewifiremocon.model.openapi.KakaoCoord2AddrFacade;
import com.solronix.network.NetworkException;
import com.solronix.network.PublicOpenAPI;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataChainRulesTest {
	String mac;

	@Before
	public void setUp() throws Exception {
		StandIns.web();
		new Environment(RuntimeEnvironment.getApplication()).putDefualtDeviceInfo("889000000001", "MONSTER 8", "4.5.0", "00:11:22:33:44:55");
		mac = Utils.getMACAddress(RuntimeEnvironment.getApplication());
		CacheManager.getInstance().deleteCaches();
	}

	@Test
	public void cacheFirstThenNetworkAndForcedGetRefreshesTheCache() throws Exception {
		// The live parking object in the server db: editing it changes what the next network
		// request returns. The finally block puts the original address back for other tests.
		JsonObject parking = StandIns.web().db.getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("parking");
		String a = parking.get("address").getAsString();
		SafeCoinParkingFacade f = SafeCoinParkingFacade.getInstance();
		try {
			assertEquals(a, f.get(mac).address);
			parking.addProperty("address", "B");
			// Still the first address, because the cached result wins over the changed server.
			assertEquals(a, f.get(mac).address);
			// A forced network get picks up B and, as the next assertion shows, replaces the
			// cached value.
			assertEquals("B", f.useNetworkChain(true).get(mac).address);
			parking.addProperty("address", "C");
			// The server now holds C, but the plain get returns the cached B.
			SafeCoinParking p = f.get(mac);
			assertEquals("B", p.address);
			// the cache hands out copies: a screen changing its result leaves the cache as it was
			p.address = "X";
			assertEquals("B", f.get(mac).address);
		} finally {
			parking.addProperty("address", a);
		}
	}

	@Test
	public void failedNetworkLinkThrowsAndCachesNothing() throws Exception {
		SafeCoinDriveDetailFacade.Parameter p = new SafeCoinDriveDetailFacade.Parameter();
		// Drive index 9 makes the server report ERROR_NO_DATA. The cache key checked afterwards is
		// the request path with the MAC as TID and PIDX=9.
		p.index = 9;
		try {
			SafeCoinDriveDetailFacade.getInstance().get(p);
			fail();
		} catch (NetworkException e) {
			assertEquals(NetworkException.FineError.ERROR_NO_DATA, e.getFineError());
		}
		assertNull(CacheManager.getInstance().getCache(CacheManager.CacheType.SAFECOIN_DRIVE_DETAIL, "REQA071?TID=" + mac + "&PIDX=9"));

		// the region lookup with its server unreachable
		String host = PublicOpenAPI.KAKAO_HOST;
		// A port bound and then closed has no listener, so the lookup fails to connect; the host
		// is restored in finally.
		try (ServerSocket closed = new ServerSocket(0)) {
			PublicOpenAPI.KAKAO_HOST = "127.0.0.1:" + closed.getLocalPort() + "/";
		}
		KakaoCoord2AddrFacade.Parameter k = new KakaoCoord2AddrFacade.Parameter();
		try {
			KakaoCoord2AddrFacade.getInstance().get(k);
			fail();
		} catch (NetworkException e) {
			assertEquals(NetworkException.ERROR_RESPONSE, e.getCode());
		} finally {
			PublicOpenAPI.KAKAO_HOST = host;
		}
		assertNull(CacheManager.getInstance().getCache(CacheManager.CacheType.OPEN_API_KAKAO_COORD2ADDR, "SHORTFORECAST=0.0,0.0"));
	}
}

/*
 * Checks how SafeCoinAPI and AtlanAPI turn server answers into results or NetworkException codes,
 * and how a Command passes such an exception's code and text to its listener's onFail. setUp calls
 * StandIns.web() before each test, so the requests are answered from its data. code() runs one
 * call and returns the code of the exception that call must throw.
 */
package com.solronix.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.solronix.finewifiremocon.Environment;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.StandIns;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinParkingFacade;

import java.util.Collections;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {
	FineRemoconApp app;

	@Before
	public void setUp() throws Exception {
		StandIns.web();
		app = (FineRemoconApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * Prefers the FineError code when the exception carries one, and otherwise uses the
	 * exception's own code; a call that returns normally fails the test.
	 */
	static int code(ThrowingCall c) throws Exception {
		try {
			c.run();
		} catch (NetworkException e) {
			return e.getFineError() != null ? e.getFineError().code : e.getCode();
		}
		fail("no NetworkException");
		// Unreachable, since fail throws; it is there only so the method compiles.
		return 0;
	}

	/**
	 * Lets the lambdas throw checked exceptions, which Runnable cannot do.
	 */
	interface ThrowingCall {
		void run() throws Exception;
	}

	@Test
	public void resultCodesBecomeNetworkExceptions() throws Exception {
		assertEquals(0, SafeCoinAPI.get("REQA001?RSSID=001122334455").getInt("Result"));
		// An RSSID the server does not know comes back as 301.
		assertEquals(301, code(() -> SafeCoinAPI.get("REQA001?RSSID=FFFFFFFFFFFF")));
		// an HTML page is not an answer
		assertEquals(NetworkException.ERROR_RESPONSE, code(() -> SafeCoinAPI.get("REQ0501?LAT=37.5&LON=127.03")));

		// a navi without a saved parking position: the screen's Command gets 304 and its text
		new Environment(app).putDefualtDeviceInfo("889000000002", "MONSTER 8", "4.5.0", "00:11:22:33:44:66");
		// Slot 0 receives the error code or "success", and slot 1 the message; both stay null
		// until a listener callback runs.
		final Object[] fail = new Object[2];
		new Command(app) {
			@Override
			public void doAction(Bundle data) throws NetworkException, JSONException {
				SafeCoinParkingFacade.getInstance().useNetworkChain(true).get("889000000002");
			}
		}.setOnCommandListener(new Command.CommandListener() {
			@Override
			public void onSuccess(Command command, Bundle result) {
				fail[0] = "success";
			}

			@Override
			public void onFail(Command command, int errCode, String msg) {
				fail[0] = errCode;
				fail[1] = msg;
			}
		}).start();
		// Polls for at most 10 s of real time, idling the main looper every 20 ms, because the
		// Command reports from its own thread through that looper. If no report arrives, slot 0
		// stays null and the next assertion fails.
		for (long end = System.currentTimeMillis() + 10000; fail[0] == null && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(304, fail[0]);
		assertEquals(NetworkException.FineError.ERROR_NO_DATA.message, fail[1]);
	}

	@Test
	public void callbackAnswersAreUnwrappedByName() throws Exception {
		assertEquals(1, AtlanAPI.getSearchPlace("search?Keyword=%EC%84%9C%EC%9A%B8%EC%97%AD").getInt("TotCnt"));
		String route = "simplesearchroute?OrigPosX=127.03&OrigPosY=37.5&DestPosX=127.06&DestPosY=37.51";
		assertEquals(1, AtlanAPI.getSimpleSearchRoute(route).getJSONObject("rpresults").getInt("itemcnt"));
		// Passing the route path to the place search yields an answer under a different name,
		// which counts as a bad response.
		assertEquals(NetworkException.ERROR_RESPONSE, code(() -> AtlanAPI.getSearchPlace(route)));
		assertEquals(NetworkException.ERROR_RESPONSE, code(() -> AtlanAPI.getSimpleSearchRoute("search?Keyword=x")));
	}

	@Test
	public void uploadFailsUnlessTheServerSaysUploadComplete() throws Exception {
		MultipartBody part = new MultipartBody();
		part.setPartName("image");
		part.setPartBody(new ByteArrayBody(new byte[] {1, 2, 3}, "image/jpeg", "x.jpg"));
		// Sends one three-byte image part with no extra parameters; the answer lacks the
		// completion message, so the upload fails.
		assertEquals(NetworkException.ERROR_RESPONSE, code(() -> SafeCoinAPI.upload("REQ0011?TID=001122334455", null, Collections.singletonList(part))));
	}
}

package com.solronix.finewifiremocon;

import static org.junit.Assert.assertEquals;

import android.widget.TabWidget;

import com.solronix.safetycoin.DriveResultTab;

import org.junit.Test;

import standin.WebServerStandIn;

public class SafetyCoinActivityGroupTest extends DriveResultTab {

	@Test
	public void resultCodePicksTheScreenAndBackLeavesTheTab() throws Exception {
		// a navi the new server does not know, firmware 2.x: the old model (100)
		MainActivity m = open(DEVELOPER_TID, "2.5.0");
		assertEquals("SafetyCoinActivity", child().getClass().getSimpleName());
		TabWidget tabs = m.getTabWidget();
		// firmware as a later connection reports it: 4.x is the new model (101), none the guide (103)
		for (String[] v : new String[][] {{"4.5.0", "NewSafetyCoinMainActivity"}, {"", "SafetyCoinGuideActivity"}}) {
			new Environment(m).putDefaultDeviceVERSION(v[0]);
			m.onIntroActivityClosed(IntroActivity.checkSafetyCoinActivity(m), null);
			tabs.getChildTabViewAt(0).performClick();
			tabs.getChildTabViewAt(3).performClick();
			idle();
			assertEquals(v[1], child().getClass().getSimpleName());
		}
		SafetyCoinActivityGroup.instance.onBackPressed();
		assertEquals(0, m.getTabHost().getCurrentTab());
	}

	@Test
	public void screenIndexReachesTheServerOnceTheKeyIsSet() throws Exception {
		open(TID, "4.5.0");
		await(() -> !FineRemoconApp.getApp().smartFineFUCKey.isEmpty());
		String user = "{\"key\":\"" + FineRemoconApp.getApp().smartFineFUCKey + "\"";
		WebServerStandIn web = StandIns.web();
		// earlier indexes may still be on their way: tap again until this one is the last the server saw
		await(() -> {
			boolean seen;
			synchronized (web) {
				seen = web.db.get("users").toString().matches(".*\\Q" + user + "\\E[^}]*\"screen\":\"03060300\".*");
			}
			if (!seen) child().findViewById(R.id.cellScore).performClick();
			return seen;
		});
	}
}

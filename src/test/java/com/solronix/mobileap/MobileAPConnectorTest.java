/*
 * Checks under Robolectric that MobileAPConnector relays the system hotspot-state broadcast under
 * the app's own action name, sets and clears its static hotspot flags when switched, and follows
 * screen on and off only while the service exists. Each test creates the service, feeds it
 * broadcasts through send(), and then reads the static fields the service shares with the app.
 */
package com.solronix.mobileap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solronix.finewifiremocon.FineRemoconApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobileAPConnectorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Draining the main looper after the broadcast lets the registered receivers run before the
     * next assertion reads their effect.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hotspotSwitchAndStateBroadcasts() {
        MobileAPConnector ap = Robolectric.buildService(MobileAPConnector.class).create().get();
        send("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // This array is indexed by the state's ordinal, so its order must match the enum's
        // declaration order: ordinal 1 expects the action ending in "ap_disabled".
        String[] relayed = {"ap_disabling", "ap_disabled", "ap_enabling", "ap_enabled", "ap_fail"};
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.solronix.smartfinedrive." + relayed[ap.getWifiApState().ordinal()], sent.get(sent.size() - 1).getAction());
        // Setting the static state directly picks the branch that changeApState takes.
        MobileAPConnector.mWiFiAP_State = MobileAPConnector.STATE_ENABLE;
        ap.changeApState();
        assertTrue("user turned the hotspot off", MobileAPConnector.mbApOffByUser);
        MobileAPConnector.mWiFiAP_State = MobileAPConnector.STATE_DISABLE;
        ap.changeApState();
        assertFalse(MobileAPConnector.mbApOffByUser);
        assertEquals("no hotspot control from API 28", MobileAPConnector.STATE_DISABLE, ap.getState());
        // Restores the shared static so that later tests begin from STATE_NONE.
        MobileAPConnector.mWiFiAP_State = MobileAPConnector.STATE_NONE;
    }

    @Test
    public void screenReceiverFollowsTheScreen() {
        ServiceController<MobileAPConnector> c = Robolectric.buildService(MobileAPConnector.class).create();
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(FineRemoconApp.mbScreenOn);
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(FineRemoconApp.mbScreenOn);
        // After destroy the receiver is gone, so the flag keeps the true value set by the earlier
        // screen-on broadcast.
        c.destroy();
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(FineRemoconApp.mbScreenOn);
    }
}

package com.solronix.finewifiremocon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.TextView;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.DeviceFunctionTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private DataInstance data;

    @Before
    public void fresh() {
        ReflectionHelpers.setStaticField(DataInstance.class, "_instance", null);
        ReflectionHelpers.setStaticField(DeviceFunctionTable.class, "instance", null);
        data = DataInstance.createInstance(app);
    }

    private SettingActivity open(String model) {
        if (model != null) new Environment(app).putDefualtDeviceInfo("886000000001", model, "4.0.0", "00:11:22:33:44:55");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.yield()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void hotspotSsidAndKeyAreShown() {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "MyCarAP";
        c.preSharedKey = "k3y12345";
        c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        ReflectionHelpers.callInstanceMethod(app.getSystemService(Context.WIFI_SERVICE), "setWifiApConfiguration",
                ReflectionHelpers.ClassParameter.from(WifiConfiguration.class, c));
        SettingActivity a = open(null);
        assertEquals("MyCarAP", text(a, R.id.check_mobile_ap));
        assertEquals("********", text(a, R.id.check_mobile_ap_pass));
        a.findViewById(R.id.check_mobile_ap_pass_show).performClick();
        assertEquals("k3y12345", text(a, R.id.check_mobile_ap_pass));
    }

    @Test
    public void removingTheRegisteredNavi() {
        SettingActivity a = open("iQ 5");
        assertTrue(text(a, R.id.tv_name_title).contains("iQ 5"));
        a.findViewById(R.id.btn_remove_defult_device).performClick();
        yes();
        assertEquals("", new Environment(app).getDefaultDeviceNAME());
        assertEquals(View.GONE, a.findViewById(R.id.btn_remove_defult_device).getVisibility());
    }

    @Test
    public void everyToggleIsStored() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setBondedDevices(Collections.singleton(bt.getRemoteDevice("00:11:22:33:44:66")));
        SettingActivity a = open("BF500");
        int[] rows = {R.id.layout_check_power_connect, R.id.layout_check_hotspot_auto_on, R.id.layout_check_auto_finish_enable,
                R.id.layout_check_bt_off, R.id.layout_check_navi_mute_enable, R.id.layout_check_num_lock_enable,
                R.id.layout_check_block_autostart_wifi, R.id.layout_check_lane_warning, R.id.layout_check_screen_off_lock_enable,
                R.id.layout_check_tts_use, R.id.layout_check_push_allow, R.id.check_driving_mode_enable,
                R.id.layout_check_parking_enable, R.id.layout_check_bt_device_connect};
        BooleanSupplier[] prefs = {data::getPowerConnectingGuide, data::getHotSpotAutoOnPrep, data::getAutoFinishPrep,
                data::getBtOffPrep, data::getAutoMutePrep, data::getNumLockPrep, data::getFinish_When_WiFi_Connected_Prep,
                data::getLaneWarningPrep, data::getScreenOffLockPrep, data::getTTSusePrep, data::getPushUseFlag,
                data::getDrivingMode, data::getParkingSave, data::getBTDeviceConnectingGuide};
        for (int i = 0; i < rows.length; i++) {
            boolean before = prefs[i].getAsBoolean();
            a.findViewById(rows[i]).performClick();
            assertEquals(i + "", !before, prefs[i].getAsBoolean());
        }
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "BR_COM_SET_PARKING_SAVE".equals(i.getStringExtra("BR_COMMON_CMD"))
                && !i.getBooleanExtra("BR_COM_SET_PARKING_SAVE", true)));
        a.findViewById(R.id.layout_check_bt_device_connect).performClick();
        assertEquals(BTDeviceListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.layout_check_tts_use).performClick();
        a.findViewById(R.id.layout_check_tts_phonebook).performClick();
        assertTrue(data.getTTS_SpeakOnlyInPhoneBookPrep() && data.getTTSusePrep());
        a.findViewById(R.id.layout_check_push_allow).performClick();
        a.findViewById(R.id.layout_check_push_night_allow).performClick();
        assertTrue(data.getPushNightUseFlag() && data.getPushUseFlag());
        a.findViewById(R.id.layout_check_push_allow).performClick();
        assertFalse(data.getPushUseFlag() || data.getPushNightUseFlag());
        a.findViewById(R.id.layout_check_nfc_swich).performClick();
        yes();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        boolean ssid = data.getSsidChange();
        a.findViewById(R.id.layout_check_ssid_change).performClick();
        assertEquals(!ssid, data.getSsidChange());
        waitFor(a::isFinishing);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> ShowMoreActivity.BR_RUN_SETTING.equals(i.getAction())));
    }

    @Test
    public void licencePageAndAppVersion() {
        SettingActivity a = open(null);
        assertEquals("앱 버젼 : 3.8.7", text(a, R.id.appVersion));
        a.findViewById(R.id.btnOpenSrcLicense).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollLicense).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.scroll_setting).getVisibility());
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.scroll_setting).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void rowsHiddenPerModel() {
        String[] models = {"BF500", "iQ 3D 9000", "iQ 3D 5000", "Q100", null};
        boolean[][] shown = {{true, true}, {true, false}, {false, true}, {false, false}, {false, false}};
        for (int i = 0; i < models.length; i++) {
            SettingActivity a = open(models[i]);
            assertEquals(models[i], shown[i][0], a.findViewById(R.id.layoutTTS).isShown() && a.findViewById(R.id.layoutTTS_Reg).isShown());
            assertEquals(models[i], shown[i][1], a.findViewById(R.id.layout_lane_warning).isShown());
            assertFalse(a.findViewById(R.id.layout_hootspot_auto_on).isShown());
        }
        data.putSupportBT(true);
        SettingActivity bt = open("iQ 5");
        for (int id : new int[] {R.id.layout_bt_auto_off, R.id.layout_ssid_auto_change, R.id.layoutParkingNoti})
            assertFalse(bt.findViewById(id).isShown());
        assertTrue(bt.findViewById(R.id.layout_check_push_allow).isShown());
    }
}

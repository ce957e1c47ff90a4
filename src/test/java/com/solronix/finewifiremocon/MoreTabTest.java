/*
 * Robolectric tests for the More tab and the screens it reaches: settings, notice, customer
 * service, auto-run, Bluetooth picker, search history, and the connect, disconnect and AP-error
 * prompts. Each test opens an activity with a fresh intent, clicks or taps its views, and checks
 * three things: the next started intent (through opened), the values stored in DataInstance, and
 * the broadcasts or notifications left behind. Static singletons are cleared before each test so
 * that every instance binds to this test's Application. The helpers text, yes and waitFor are
 * package-visible static methods.
 */
package com.solronix.finewifiremocon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.bluetooth.*;
import android.content.*;
import android.net.wifi.WifiConfiguration;
import android.view.*;
import android.widget.*;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.DeviceFunctionTable;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.finewifiremocon.wifi.WebNoticeActivity;
import com.solronix.utils.NotiKeyManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    /**
     * Broadcast action expected when the AP link is given up, both from the disconnect countdown
     * and from the AP-error screen.
     */
    private static final String LOST = "com.fineditial.smartfinedrive.ap_connection_lost";
    private final Application app = RuntimeEnvironment.getApplication();
    private DataInstance data;

    /**
     * Runs before each test. It nulls the cached instances by reflection so they are rebuilt for
     * this test's Application, re-creates DataInstance, and resets the safe-coin flag.
     */
    @Before
    public void fresh() {
        ReflectionHelpers.setStaticField(DataInstance.class, "_instance", null);
        ReflectionHelpers.setStaticField(HistoryProvider.class, "_instance", null);
        ReflectionHelpers.setStaticField(DeviceFunctionTable.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "mMainActivity", null);
        data = DataInstance.createInstance(app);
        // Registers the Application itself as the main activity context, because no MainActivity
        // is started in these tests.
        FineRemoconApp.getApp().setMainActivity(app);
        MainActivity.isNewSafeCoin = false;
    }

    /**
     * Extras come in key/value pairs, so an odd count would read past the end. For example, ("k",
     * "v") puts one string extra "k" = "v".
     */
    private static <T extends Activity> T open(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        // Steps by two over the pairs.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Consumes the next started intent and returns its short class name, for example
     * ".SettingActivity". Without a component it returns the action and data string, for example
     * "android.intent.action.DIAL tel:...", or the action followed by " null" when there is no
     * data. It returns null when nothing was started.
     */
    private static String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getDataString();
    }

    /**
     * Drives the view through its touch-event path with a down and an up at (0,0), instead of
     * calling performClick directly.
     */
    private static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Reads the posted notification with that id from the shadow manager; the result is null once
     * it is cancelled.
     */
    private Notification noti(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Returns the action of the most recent broadcast; it throws if none was sent.
     */
    private String lastBroadcast() {
        java.util.List<Intent> all = shadowOf(app).getBroadcastIntents();
        return all.get(all.size() - 1).getAction();
    }

    /**
     * Each More button must open its screen. Sending BR_RUN_SETTING must open settings again.
     */
    @Test
    public void showMoreButtonsOpenTheirScreens() {
        ShowMoreActivity m = open(ShowMoreActivity.class);
        int[] buttons = {R.id.btn_setting, R.id.btn_cs, R.id.btn_notice, R.id.btn_autorun, R.id.btn_push};
        String[] screens = {".SettingActivity", ".CustomerSeviceActivity", ".NoticeActivity", ".AutoRunActivity", ".PushMsgHistoryActivity"};
        for (int i = 0; i < buttons.length; i++) {
            m.findViewById(buttons[i]).performClick();
            // peekNextStartedActivity checks the SINGLE_TOP flag without consuming the intent.
            // opened() then consumes it, so the next iteration sees only its own intent.
            assertTrue((shadowOf(m).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
            assertEquals(screens[i], opened(m));
        }
        // The broadcast goes through the Application. Idling half a second lets delayed
        // main-looper work run before the started intent is read.
        app.sendBroadcast(new Intent(ShowMoreActivity.BR_RUN_SETTING));
        idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(".SettingActivity", opened(m));
    }

    /**
     * Button visibility depends on the safe-coin flag, Bluetooth support and the stored device
     * model.
     */
    @Test
    public void showMoreButtonsShownByModelAndSafeCoin() {
        assertFalse(open(ShowMoreActivity.class).findViewById(R.id.btn_deco_navi).isShown());
        // With the flag off the decoration button stays hidden. It appears only once isNewSafeCoin
        // is set before the activity is built.
        MainActivity.isNewSafeCoin = true;
        ShowMoreActivity m = open(ShowMoreActivity.class);
        m.findViewById(R.id.btn_deco_navi).performClick();
        assertEquals(".DecorateNaviActivity2", opened(m));
        assertFalse(m.findViewById(R.id.btn_export).isShown());
        data.putSupportBT(true);
        // Bluetooth support plus this device info hides the decoration button and shows export.
        // The activity is rebuilt because the visibility is read at setup.
        new Environment(app).putDefualtDeviceInfo("889000000001", "MONSTER 8", "4.5.0", "");
        m = open(ShowMoreActivity.class);
        assertFalse(m.findViewById(R.id.btn_deco_navi).isShown());
        m.findViewById(R.id.btn_export).performClick();
        assertEquals(".ApkExportActivity", opened(m));
        // With the Q100 model stored instead, export is hidden again.
        new Environment(app).putDefualtDeviceInfo("882000000001", "Q100", "4.5.0", "");
        assertFalse(open(ShowMoreActivity.class).findViewById(R.id.btn_export).isShown());
        // Restores the static flag so that later tests in this run do not see it set.
        MainActivity.isNewSafeCoin = false;
    }

    @Test
    public void noticeAndCustomerServiceLinksAndDialer() {
        NoticeActivity n = open(NoticeActivity.class);
        // The news row reacts to touch, so tap is used, not performClick. It must fire a VIEW
        // intent on the NoticeActivity news URL.
        tap(n.findViewById(R.id.ll_noti_news));
        assertEquals("android.intent.action.VIEW " + NoticeActivity.URL_NEWS, opened(n));
        CustomerSeviceActivity cs = open(CustomerSeviceActivity.class);
        tap(cs.findViewById(R.id.ll_cc_faq));
        assertEquals("android.intent.action.VIEW http://www.vendor.example/custcenter/faq.do", opened(cs));
        // The call button opens the dialer with the number filled in, not a direct call.
        cs.findViewById(R.id.tv_call).performClick();
        assertEquals(Intent.ACTION_DIAL + " tel:00000000", opened(cs));
    }

    @Test
    public void webNoticeDoNotShowAgain() {
        // Key/value pairs for open(): the link to load and the notice key to store.
        String[] extras = {WebNoticeActivity.EXTRA_LINK, "http://www.portal.example/notice/1", WebNoticeActivity.EXTRA_KEY, "N1"};
        WebNoticeActivity w = open(WebNoticeActivity.class, extras);
        w.findViewById(R.id.check_allow_all).performClick();
        w.findViewById(R.id.btnOk).performClick();
        // Checking "allow all" and pressing OK must finish the screen and record key N1, so that
        // notice is not shown again.
        assertTrue(w.isFinishing() && NotiKeyManager.contains(app, "N1"));
    }

    @Test
    public void autoRunChoiceIsSaved() {
        // Registers a launchable activity with the shadow package manager so it can appear in the
        // auto-run list.
        ComponentName music = new ComponentName("com.example.music", "com.example.music.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(music);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(music, launcher);
        AutoRunActivity a = open(AutoRunActivity.class);
        // The list adapter is set later, not during setup, so the test polls for it.
        waitFor(() -> a.getListAdapter() != null);
        ListAdapter rows = a.getListAdapter();
        // The search starts at row 1 because row 0 is the entry that clears the choice, as the
        // last assertion shows.
        int pos = 1;
        while (!"com.example.music".equals(((android.content.pm.ApplicationInfo) rows.getItem(pos)).packageName)) pos++;
        // Clicking a row's radio stores that row's package name.
        rows.getView(pos, null, a.getListView()).findViewById(R.id.app_radio).performClick();
        assertEquals("com.example.music", data.getAutoRunApp());
        // Clicking row 0 stores the literal string "null", not a null value.
        rows.getView(0, null, a.getListView()).findViewById(R.id.app_name).performClick();
        assertEquals("null", data.getAutoRunApp());
    }

    @Test
    public void bluetoothGuideAndDevicePicker() {
        // Grants BLUETOOTH_CONNECT so the picker may read bonded devices and their names.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99");
        shadowOf(car).setName("My Car");
        // Exactly one bonded device, so it is item 0 in the paired list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(car));
        BTConnectAutoRunInfoActivity g = open(BTConnectAutoRunInfoActivity.class);
        // The guide's Yes button leads on to the device list.
        g.findViewById(R.id.btnYes).performClick();
        assertEquals(".BTDeviceListActivity", opened(g));
        BTDeviceListActivity l = open(BTDeviceListActivity.class);
        ListView list = l.findViewById(R.id.paired_devices);
        shadowOf(list).populateItems();
        // Picking the device stores its name and closes the picker.
        shadowOf(list).performItemClick(0);
        assertEquals("My Car", data.getBTConDeviceName());
        assertTrue(l.isFinishing());
    }

    @Test
    public void historyEditDeletesSelectedOrAll() {
        // Seeds three search keywords; the list then shows three rows.
        for (String w : new String[] {"강남역", "서울역", "부산역"}) HistoryProvider.getInstance(app).inertSearchKeyword(w);
        HistoryEditActivity e = open(HistoryEditActivity.class);
        ListView list = e.findViewById(R.id.searched_list);
        shadowOf(list).populateItems();
        // Checks only the first row. After the delete is confirmed, two rows remain.
        list.getChildAt(0).findViewById(R.id.cbItem).performClick();
        e.findViewById(R.id.searched_btDelete).performClick();
        yes();
        assertEquals(2, list.getCount());
        // Check-all is followed by a confirmation as well; once yes() runs, the list is empty.
        e.findViewById(R.id.searched_btCheckAll).performClick();
        yes();
        assertEquals(0, list.getCount());
    }

    @Test
    public void serverStopBlocksBackAndClosesOnOk() {
        ServerStopActivity s = open(ServerStopActivity.class, ServerStopActivity.EXTRA_LINK, "http://www.portal.example/");
        // Back is ignored on this screen, so only the OK button can close it.
        s.onBackPressed();
        assertFalse(s.isFinishing());
        s.findViewById(R.id.btnOk).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void connectPromptWaitsForTheNavi() {
        Intent i = new Intent(app, ConnectActivity.class).putExtra(ConnectActivity.EXTRA_TID, "889000000001");
        ActivityController<ConnectActivity> c = Robolectric.buildActivity(ConnectActivity.class, i).setup();
        // Notification 1 is posted while the prompt is shown and must be cancelled on destroy.
        assertNotNull(noti(1));
        c.get().findViewById(R.id.dialog_positive).performClick();
        // The positive button's result is the first broadcast of this test, carrying EXTRA_RESULT
        // set to true.
        assertTrue(shadowOf(app).getBroadcastIntents().get(0).getBooleanExtra(ConnectActivity.EXTRA_RESULT, false));
        // The connected broadcast is what moves the prompt on to MainActivity.
        app.sendBroadcast(new Intent("com.solronix.smartfinedrive.connected"));
        idleMainLooper();
        assertEquals(".MainActivity", opened(c.get()));
        c.pause().stop().destroy();
        assertNull(noti(1));
    }

    /**
     * The disconnect dialog counts 60 seconds down once a second and keeps ticking at that rate
     * across pause and resume. At zero it closes, sends the lost-connection broadcast and cancels
     * notification 1. Its positive button instead sends the IP-reset broadcast.
     */
    @Test
    public void disconnectCountsDown60Seconds() {
        ActivityController<DisconnectActivity> c = Robolectric.buildActivity(DisconnectActivity.class).setup();
        assertNotNull(noti(1));
        // Advances the main looper clock by 30 seconds. One tick a second leaves 30, and one
        // second of slack either way allows for the tick timing.
        idleMainLooper(30, TimeUnit.SECONDS);
        int left = seconds(c.get());
        assertTrue(left <= 31 && left >= 29);
        // After a pause and resume the countdown must not jump or run twice as fast. Ten more
        // seconds take 10 or 11 off: from 30, the value must land on 19 or 20.
        c.pause().resume();
        idleMainLooper(10, TimeUnit.SECONDS);
        int now = seconds(c.get());
        assertTrue("one tick a second after resume", now >= left - 11 && now <= left - 10);
        int steps = 0;
        // Steps one second at a time until the activity finishes, capped at 60 steps. The step
        // count must match the seconds left, give or take one, and the message must read 0 at the
        // end.
        for (; !c.get().isFinishing() && steps < 60; steps++) idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(steps >= now && steps <= now + 1 && seconds(c.get()) == 0);
        c.pause().stop().destroy();
        assertEquals(LOST, lastBroadcast());
        assertNull(noti(1));
        // A second dialog checks that the positive button sends the IP-reset broadcast instead.
        c = Robolectric.buildActivity(DisconnectActivity.class).setup();
        c.get().findViewById(R.id.dialog_positive).performClick();
        c.pause().stop().destroy();
        assertEquals("com.solronix.smartfinedrive.check_ip_reset", lastBroadcast());
    }

    /**
     * Cuts the number out of the message between the auto-close head and tail strings. For
     * example, head + "30" + tail yields 30.
     */
    private static int seconds(Activity a) {
        String t = text(a, R.id.dialog_message), head = a.getString(R.string.dialog_message_auto_close_head);
        return Integer.parseInt(t.substring(head.length(), t.length() - a.getString(R.string.dialog_message_auto_close_tail).length()));
    }

    @Test
    public void errorApNotifiesAndOpensWirelessSettings() {
        ErrorAPActivity e = open(ErrorAPActivity.class);
        // Notification 4's content intent must reopen ErrorAPActivity itself.
        assertEquals(ErrorAPActivity.class, shadowOf(shadowOf(noti(4).contentIntent).getSavedIntent()).getIntentClass());
        e.findViewById(R.id.dialog_positive).performClick();
        assertEquals(LOST, lastBroadcast());
        // The positive button sends the lost-connection broadcast, then opens the wireless
        // settings with no data URI.
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS + " null", opened(e));
    }

    @Test
    public void oreoInfoTurnsItsGuideOff() {
        OreoInfoActivity o = open(OreoInfoActivity.class);
        o.findViewById(R.id.btnYes).performClick();
        // Yes must store the guide as not to be shown and close the screen.
        assertTrue(!data.getOreoGuideMsgShow() && o.isFinishing());
    }

    /**
     * Stores a default device with the given model before building SettingActivity. A null model
     * stores nothing and keeps whatever device info is already saved.
     */
    private SettingActivity settings(String model) {
        if (model != null) new Environment(app).putDefualtDeviceInfo("886000000001", model, "4.0.0", "00:11:22:33:44:55");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the positive button of the latest AlertDialog, then idles so the work it posts has
     * run before the next assertion.
     */
    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    /**
     * Polls the condition for up to five seconds of wall time, idling the main looper each pass.
     * The yield gives background threads a chance to deliver their results.
     */
    public static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.yield()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleMainLooper();
        }
    }

    @Test
    public void hotspotSsidAndKeyAreShown() {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "MyCarAP";
        c.preSharedKey = "k3y12345";
        c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // The AP configuration is set by method name through reflection on the Wi-Fi service.
        ReflectionHelpers.callInstanceMethod(app.getSystemService(Context.WIFI_SERVICE), "setWifiApConfiguration",
                ReflectionHelpers.ClassParameter.from(WifiConfiguration.class, c));
        SettingActivity a = settings(null);
        assertEquals("MyCarAP", text(a, R.id.check_mobile_ap));
        // The key is shown masked until the show button is pressed; after that the plain key
        // appears.
        assertEquals("********", text(a, R.id.check_mobile_ap_pass));
        a.findViewById(R.id.check_mobile_ap_pass_show).performClick();
        assertEquals("k3y12345", text(a, R.id.check_mobile_ap_pass));
    }

    @Test
    public void removingTheRegisteredNavi() {
        SettingActivity a = settings("iQ 5");
        // Removing the navi asks for confirmation. Once confirmed, the stored name is empty and
        // the remove button is hidden.
        a.findViewById(R.id.btn_remove_defult_device).performClick();
        yes();
        assertEquals("", new Environment(app).getDefaultDeviceNAME());
        assertFalse(a.findViewById(R.id.btn_remove_defult_device).isShown());
    }

    @Test
    public void everyToggleIsStored() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // One bonded Bluetooth device is set so that the Bluetooth device row has something to act
        // on.
        shadowOf(bt).setBondedDevices(Collections.singleton(bt.getRemoteDevice("00:11:22:33:44:66")));
        SettingActivity a = settings("BF500");
        // rows and prefs are parallel arrays: clicking rows[i] must flip the value read by
        // prefs[i]. The index is the failure message.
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
        // Turning parking save off must broadcast the common parking command carrying false.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "BR_COM_SET_PARKING_SAVE".equals(i.getStringExtra("BR_COMMON_CMD"))
                && !i.getBooleanExtra("BR_COM_SET_PARKING_SAVE", true)));
        // A second click on the Bluetooth device row opens the device list instead of only
        // toggling.
        a.findViewById(R.id.layout_check_bt_device_connect).performClick();
        assertEquals(".BTDeviceListActivity", opened(a));
        // With TTS and its phonebook-only option both clicked, both must read true afterwards.
        a.findViewById(R.id.layout_check_tts_use).performClick();
        a.findViewById(R.id.layout_check_tts_phonebook).performClick();
        assertTrue(data.getTTS_SpeakOnlyInPhoneBookPrep() && data.getTTSusePrep());
        a.findViewById(R.id.layout_check_push_allow).performClick();
        a.findViewById(R.id.layout_check_push_night_allow).performClick();
        assertTrue(data.getPushNightUseFlag() && data.getPushUseFlag());
        // Turning push off also clears the night-push flag, as both read false.
        a.findViewById(R.id.layout_check_push_allow).performClick();
        assertFalse(data.getPushUseFlag() || data.getPushNightUseFlag());
        // The NFC row asks first; confirming opens the system NFC settings.
        a.findViewById(R.id.layout_check_nfc_swich).performClick();
        yes();
        assertEquals(android.provider.Settings.ACTION_NFC_SETTINGS + " null", opened(a));
        boolean ssid = data.getSsidChange();
        a.findViewById(R.id.layout_check_ssid_change).performClick();
        assertEquals(!ssid, data.getSsidChange());
        // Changing the SSID setting closes settings. The test waits for that, then checks for a
        // BR_RUN_SETTING broadcast, which the More tab answers by reopening settings, as the first
        // test shows.
        waitFor(a::isFinishing);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> ShowMoreActivity.BR_RUN_SETTING.equals(i.getAction())));
    }

    @Test
    public void licencePageAndAppVersion() {
        SettingActivity a = settings(null);
        // The version label is the Korean prefix followed by the app version.
        assertEquals("앱 버젼 : 3.8.7", text(a, R.id.appVersion));
        a.findViewById(R.id.btnOpenSrcLicense).performClick();
        assertTrue(a.findViewById(R.id.scrollLicense).isShown() && !a.findViewById(R.id.scroll_setting).isShown());
        // Back on the licence page returns to the settings scroll view without finishing the
        // activity.
        a.onBackPressed();
        assertTrue(a.findViewById(R.id.scroll_setting).isShown() && !a.isFinishing());
    }

    /**
     * A model table: for each model, shown[i][0] means both TTS rows are visible and shown[i][1]
     * means the lane-warning row is visible. For example, "iQ 3D 9000" shows TTS but no lane
     * warning. The null entry stores no device and so runs with the Q100 info left by the row
     * before it. The hotspot auto-on row is hidden for every model.
     */
    @Test
    public void rowsHiddenPerModel() {
        String[] models = {"BF500", "iQ 3D 9000", "iQ 3D 5000", "Q100", null};
        boolean[][] shown = {{true, true}, {true, false}, {false, true}, {false, false}, {false, false}};
        for (int i = 0; i < models.length; i++) {
            SettingActivity a = settings(models[i]);
            assertEquals(models[i], shown[i][0], a.findViewById(R.id.layoutTTS).isShown() && a.findViewById(R.id.layoutTTS_Reg).isShown());
            assertEquals(models[i], shown[i][1], a.findViewById(R.id.layout_lane_warning).isShown());
            assertFalse(a.findViewById(R.id.layout_hootspot_auto_on).isShown());
        }
        // With Bluetooth support on, the Bluetooth-off, SSID-change and parking-notice rows are
        // all hidden.
        data.putSupportBT(true);
        SettingActivity bt = settings("iQ 5");
        for (int id : new int[] {R.id.layout_bt_auto_off, R.id.layout_ssid_auto_change, R.id.layoutParkingNoti})
            assertFalse(bt.findViewById(id).isShown());
    }
}

package com.solronix.finewifiremocon;

import static com.solronix.finewifiremocon.SettingActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.solronix.calendar.provider.DataInstance;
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

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    private static final String LOST = "com.fineditial.smartfinedrive.ap_connection_lost";
    private final Application app = RuntimeEnvironment.getApplication();
    private DataInstance data;

    @Before
    public void fresh() {
        ReflectionHelpers.setStaticField(DataInstance.class, "_instance", null);
        ReflectionHelpers.setStaticField(HistoryProvider.class, "_instance", null);
        data = DataInstance.createInstance(app);
        FineRemoconApp.getApp().setMainActivity(app);
        MainActivity.isNewSafeCoin = false;
    }

    private static <T extends Activity> T open(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getDataString();
    }

    private static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private Notification noti(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private String lastBroadcast() {
        java.util.List<Intent> all = shadowOf(app).getBroadcastIntents();
        return all.get(all.size() - 1).getAction();
    }

    @Test
    public void showMoreButtonsOpenTheirScreens() {
        ShowMoreActivity m = open(ShowMoreActivity.class);
        int[] buttons = {R.id.btn_setting, R.id.btn_cs, R.id.btn_notice, R.id.btn_autorun, R.id.btn_push};
        String[] screens = {".SettingActivity", ".CustomerSeviceActivity", ".NoticeActivity", ".AutoRunActivity", ".PushMsgHistoryActivity"};
        for (int i = 0; i < buttons.length; i++) {
            m.findViewById(buttons[i]).performClick();
            assertTrue((shadowOf(m).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
            assertEquals(screens[i], opened(m));
        }
        app.sendBroadcast(new Intent(ShowMoreActivity.BR_RUN_SETTING));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(".SettingActivity", opened(m));
    }

    @Test
    public void showMoreButtonsShownByModelAndSafeCoin() {
        assertFalse(open(ShowMoreActivity.class).findViewById(R.id.btn_deco_navi).isShown());
        MainActivity.isNewSafeCoin = true;
        ShowMoreActivity m = open(ShowMoreActivity.class);
        m.findViewById(R.id.btn_deco_navi).performClick();
        assertEquals(".DecorateNaviActivity2", opened(m));
        assertFalse(m.findViewById(R.id.btn_export).isShown());
        data.putSupportBT(true);
        new Environment(app).putDefualtDeviceInfo("889000000001", "MONSTER 8", "4.5.0", "");
        m = open(ShowMoreActivity.class);
        assertFalse(m.findViewById(R.id.btn_deco_navi).isShown());
        m.findViewById(R.id.btn_export).performClick();
        assertEquals(".ApkExportActivity", opened(m));
        new Environment(app).putDefualtDeviceInfo("882000000001", "Q100", "4.5.0", "");
        assertFalse(open(ShowMoreActivity.class).findViewById(R.id.btn_export).isShown());
    }

    @Test
    public void noticeAndCustomerServiceLinksAndDialer() {
        NoticeActivity n = open(NoticeActivity.class);
        tap(n.findViewById(R.id.ll_noti_news));
        assertEquals("android.intent.action.VIEW " + NoticeActivity.URL_NEWS, opened(n));
        CustomerSeviceActivity cs = open(CustomerSeviceActivity.class);
        tap(cs.findViewById(R.id.ll_cc_faq));
        assertEquals("android.intent.action.VIEW http://www.vendor.example/custcenter/faq.do", opened(cs));
        cs.findViewById(R.id.tv_call).performClick();
        assertEquals(Intent.ACTION_DIAL + " tel:00000000", opened(cs));
    }

    @Test
    public void webNoticeDoNotShowAgain() {
        String[] extras = {WebNoticeActivity.EXTRA_LINK, "http://www.portal.example/notice/1", WebNoticeActivity.EXTRA_KEY, "N1"};
        WebNoticeActivity w = open(WebNoticeActivity.class, extras);
        w.findViewById(R.id.btnOk).performClick();
        assertTrue(w.isFinishing());
        assertFalse(NotiKeyManager.contains(app, "N1"));
        w = open(WebNoticeActivity.class, extras);
        w.findViewById(R.id.check_allow_all).performClick();
        w.findViewById(R.id.btnOk).performClick();
        assertTrue(NotiKeyManager.contains(app, "N1"));
    }

    @Test
    public void autoRunChoiceIsSaved() {
        ComponentName music = new ComponentName("com.example.music", "com.example.music.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(music);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(music, launcher);
        AutoRunActivity a = open(AutoRunActivity.class);
        waitFor(() -> a.getListAdapter() != null);
        ListAdapter rows = a.getListAdapter();
        int pos = 1;
        while (!"com.example.music".equals(((android.content.pm.ApplicationInfo) rows.getItem(pos)).packageName)) pos++;
        rows.getView(pos, null, a.getListView()).findViewById(R.id.app_radio).performClick();
        assertEquals("com.example.music", data.getAutoRunApp());
        rows.getView(0, null, a.getListView()).findViewById(R.id.app_name).performClick();
        assertEquals("null", data.getAutoRunApp());
    }

    @Test
    public void bluetoothGuideAndDevicePicker() {
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99");
        shadowOf(car).setName("My Car");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(car));
        BTConnectAutoRunInfoActivity g = open(BTConnectAutoRunInfoActivity.class);
        g.findViewById(R.id.btn_popup_check).performClick();
        assertTrue(data.getBTDeviceConnectingGuideMsgShow());
        g.findViewById(R.id.btnYes).performClick();
        assertEquals(".BTDeviceListActivity", opened(g));
        BTDeviceListActivity l = open(BTDeviceListActivity.class);
        ListView list = l.findViewById(R.id.paired_devices);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        assertEquals("My Car", data.getBTConDeviceName());
        assertTrue(l.isFinishing());
    }

    @Test
    public void historyEditDeletesSelectedOrAll() {
        for (String w : new String[] {"강남역", "서울역", "부산역"}) HistoryProvider.getInstance(app).inertSearchKeyword(w);
        HistoryEditActivity e = open(HistoryEditActivity.class);
        ListView list = e.findViewById(R.id.searched_list);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.cbItem).performClick();
        e.findViewById(R.id.searched_btDelete).performClick();
        yes();
        assertEquals(2, list.getCount());
        e.findViewById(R.id.searched_btCheckAll).performClick();
        yes();
        assertEquals(0, list.getCount());
        app.sendBroadcast(new Intent(LOST));
        ShadowLooper.idleMainLooper();
        assertTrue(e.isFinishing());
    }

    @Test
    public void serverStopBlocksBackAndClosesOnOk() {
        ServerStopActivity s = open(ServerStopActivity.class, ServerStopActivity.EXTRA_LINK, "http://www.portal.example/stop.html");
        s.onBackPressed();
        assertFalse(s.isFinishing());
        s.findViewById(R.id.btnOk).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void connectPromptWaitsForTheNavi() {
        Intent i = new Intent(app, ConnectActivity.class).putExtra(ConnectActivity.EXTRA_TID, "889000000001");
        ActivityController<ConnectActivity> c = Robolectric.buildActivity(ConnectActivity.class, i).setup();
        assertNotNull(noti(1));
        c.get().findViewById(R.id.dialog_positive).performClick();
        Intent result = shadowOf(app).getBroadcastIntents().get(0);
        assertTrue(result.getBooleanExtra(ConnectActivity.EXTRA_RESULT, false));
        assertEquals("889000000001", result.getStringExtra(ConnectActivity.EXTRA_TID));
        app.sendBroadcast(new Intent("com.solronix.smartfinedrive.connected"));
        ShadowLooper.idleMainLooper();
        assertEquals(".MainActivity", opened(c.get()));
        c.pause().stop().destroy();
        assertNull(noti(1));
    }

    @Test
    public void disconnectCountsDown60Seconds() {
        ActivityController<DisconnectActivity> c = Robolectric.buildActivity(DisconnectActivity.class).setup();
        assertNotNull(noti(1));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        int left = seconds(c.get());
        assertTrue(left <= 31 && left >= 29);
        c.pause().resume();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        int now = seconds(c.get());
        assertTrue("one tick a second after resume", now >= left - 11 && now <= left - 10);
        int steps = 0;
        for (; !c.get().isFinishing() && steps < 60; steps++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(steps >= now && steps <= now + 1 && seconds(c.get()) == 0);
        c.pause().stop().destroy();
        assertEquals(LOST, lastBroadcast());
        assertNull(noti(1));
        c = Robolectric.buildActivity(DisconnectActivity.class).setup();
        c.get().findViewById(R.id.dialog_positive).performClick();
        c.pause().stop().destroy();
        assertEquals("com.solronix.smartfinedrive.check_ip_reset", lastBroadcast());
    }

    private static int seconds(Activity a) {
        String t = text(a, R.id.dialog_message), head = a.getString(R.string.dialog_message_auto_close_head);
        return Integer.parseInt(t.substring(head.length(), t.length() - a.getString(R.string.dialog_message_auto_close_tail).length()));
    }

    @Test
    public void errorApNotifiesAndOpensWirelessSettings() {
        ErrorAPActivity e = open(ErrorAPActivity.class);
        Intent tap = shadowOf(noti(FineRemoconApp.NOTI_ERROR_MSG).contentIntent).getSavedIntent();
        assertEquals(ErrorAPActivity.class.getName(), tap.getComponent().getClassName());
        e.findViewById(R.id.dialog_positive).performClick();
        assertEquals(LOST, lastBroadcast());
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS + " null", opened(e));
    }

    @Test
    public void oreoInfoTurnsItsGuideOff() {
        open(OreoInfoActivity.class).findViewById(R.id.btnNo).performClick();
        assertTrue(data.getOreoGuideMsgShow());
        OreoInfoActivity o = open(OreoInfoActivity.class);
        o.findViewById(R.id.btnYes).performClick();
        assertFalse(data.getOreoGuideMsgShow());
        assertTrue(o.isFinishing());
    }
}

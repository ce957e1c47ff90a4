/*
 * Runs the app's navi jobs end to end against the navi object set up by NaviApp. Each test starts
 * a job where the app itself would: a remote button, a broadcast, a phone state change, a settings
 * row, or a calendar or contacts provider. It then checks the frames the navi recorded, plus the
 * databases, files, notifications and broadcasts left behind. Frames are matched by their first
 * byte through collect, frames and last, and payload reads their fields after a five-byte header.
 * The RealTabs shadows are enabled so MainActivity's tabs can host activities.
 */
package com.solronix.finewifiremocon;

import static com.solronix.finewifiremocon.NaviApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.*;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.io.DataInputStreamEx;
import com.solronix.send2navi.SendTargetActivity;
import com.solronix.send2navi.poi.POI;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

/** 내비 작업들: 앱이 시작하는 자리(버튼, 수신기, 서비스)에서 스탠드인 내비까지. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tab.class, RealTabs.Sandbox.class})
public class NaviJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // External storage must read as mounted before MainActivity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = NaviApp.start();
    }

    @After
    public void tearDown() throws Exception {
        // Some tests change the navi's tid and version before reconnecting. These are restored so
        // later tests connect with the usual values.
        navi.tid = "889000000001";
        navi.version = "4.5.0";
        NaviApp.stop();
    }

    // 내비가 받은 프레임 중 cmds 인 것 (0 = 리모컨 짧은 프레임, 핑 제외).
    private static int collect(List<byte[]> l, int... cmds) {
        // Rebuilds the list from scratch on each call. The navi's received list is read under its
        // own lock, since another thread appends to it.
        l.clear();
        synchronized (navi.received()) {
            // A frame whose first byte is 0x24 matches code 0 but not code 0x8C, and a 0x10 frame
            // never matches 0.
            for (byte[] f : navi.received()) for (int c : cmds) if ((f[0] & 0xFF) == c || c == 0 && (f[0] & 0xFF) < 0x80 && f[0] != 0x10) l.add(f);
        }
        return l.size();
    }

    // Waits for at least n matching frames, then asserts exactly n, so an extra frame also fails.
    private static List<byte[]> frames(int n, int... cmds) throws Exception {
        List<byte[]> l = new ArrayList<>();
        until(() -> collect(l, cmds) >= n);
        assertEquals(n, l.size());
        return l;
    }

    // Fails with the code in hex, for example "0x9F", when no such frame arrives within ten
    // seconds.
    private static byte[] last(int cmd) throws Exception {
        List<byte[]> l = new ArrayList<>();
        assertTrue(String.format("0x%02X", cmd), until(() -> collect(l, cmd) > 0));
        return l.get(l.size() - 1);
    }

    // Joins each frame's first byte as two hex digits. Frames starting with 0x8C and then 0x8A
    // give "8C8A".
    private static String codes(List<byte[]> l) {
        StringBuilder s = new StringBuilder();
        for (byte[] f : l) s.append(String.format("%02X", f[0]));
        return s.toString();
    }

    private static DataInputStreamEx payload(byte[] f) {
        return new DataInputStreamEx(new ByteArrayInputStream(f, 5, f.length - 5), "UTF-16LE");
    }

    // Closes the cursor after counting, so callers can pass a query result inline.
    private static int count(Cursor c) {
        try (Cursor x = c) {
            return x.getCount();
        }
    }

    // A long click opens the button's popup. When click is non-zero, that button in the latest
    // dialog is pressed and must report a handled click; 0 only opens the popup.
    private void popup(int button, int click) {
        main.findViewById(button).performLongClick();
        idle();
        if (click != 0) assertTrue(ShadowDialog.getLatestDialog().findViewById(click).performClick());
        idle();
    }

    // Sets the shadow telephony call state, then idles so the app's phone-state listener runs.
    private void call(int state, String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        idle();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    // Tab 4 hosts ShowMoreActivity as an embedded activity. The button is clicked there, and the
    // activity it starts is built and returned.
    private Activity showMore(int button) throws Exception {
        main._mainTab.setCurrentTab(4);
        click(main.getLocalActivityManager().getActivity("TAB_TAG_SHOW_MORE"), button);
        return started();
    }

    @Test
    public void remoteControlButtonsAndPopups() throws Exception {
        // Tab 1 holds the remote buttons. Twelve clicks must give twelve short frames, compared in
        // click order.
        main._mainTab.setCurrentTab(1);
        for (int id : new int[] {R.id.remote_navi, R.id.remote_dmb, R.id.remote_music, R.id.remote_recent, R.id.remote_home, R.id.remote_mute,
                R.id.remote_volume_up, R.id.remote_volume_down, R.id.remote_up, R.id.remote_down, R.id.remote_cancel, R.id.remote_done}) click(main, id);
        assertEquals("243141272116141512132511", codes(frames(12, 0)));
        navi.received().clear();
        // The six navi-popup buttons and the two close buttons each send one short frame, eight in
        // all.
        for (int id : new int[] {R.id.btnRsearch, R.id.btnWayCancle, R.id.btnRegPoint, R.id.btnCompany, R.id.btnFuel, R.id.btnLcd}) popup(R.id.remote_navi, id);
        popup(R.id.remote_dmb, R.id.btnClose);
        popup(R.id.remote_music, R.id.btnClose);
        assertEquals("2625282220183242", codes(frames(8, 0)));
    }

    private Activity sendTarget(String name) {
        Intent i = new Intent(app, SendTargetActivity.class).putExtra(SendTargetActivity.EXTRA_POI, new POI(name, "서울", 126.97, 37.55));
        Activity a = Robolectric.buildActivity(SendTargetActivity.class, i).setup().get();
        idle();
        click(a, R.id.btn_send_target);
        return a;
    }

    @Test
    public void destinationIsSentRecordedAndResentWhenTheLinkComesUp() throws Exception {
        HistoryProvider history = HistoryProvider.getInstance(app);
        // Starts with the link down, so the send fails and is stored as failed history once the
        // dialog is confirmed.
        NaviApp.stop();
        sendTarget("서울역");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, count(history.querySendHistoryFailed()));

        // Reconnecting must resend the failed destination and clear it from the failed list. The
        // name is the second string in the 0x84 payload.
        NaviApp.connect();
        assertTrue(until(() -> count(history.querySendHistoryFailed()) == 0));
        DataInputStreamEx d = payload(last(0x84));
        d.readString();
        assertEquals("서울역", d.readString());

        // While linked, a new send finishes the screen at once, and the history then holds both
        // destinations.
        assertTrue(until(sendTarget("강남역")::isFinishing));
        assertEquals(2, count(history.querySendHistory()));

        navi.received().clear();
        Robolectric.buildActivity(SearchAtlanActivity.class, new Intent(app, SearchAtlanActivity.class)
                .putExtra("EXTRA_VOICE_RET", "판교 역").putExtra("EXTRA_SEARCH_NOW", true)).setup();
        byte[] f = frames(1, 0).get(0);
        // In a short frame, byte 1 gives the byte length of the UTF-16LE text that starts at byte
        // 2. The voice query "판교 역" must arrive as "판교역", without the space.
        assertEquals("23" + "판교역", String.format("%02X", f[0]) + new String(f, 2, f[1] & 0xFF, "UTF-16LE"));
    }

    @Test
    public void callsMuteAndAnnounceTheCaller() throws Exception {
        // Registers Providers under the contacts authority, so caller lookups hit its fixed
        // answer.
        Robolectric.setupContentProvider(Providers.class, ContactsContract.AUTHORITY);
        DataInstance.createInstance(app).setTTSuseFlag(true);
        navi.tid = "810000000001"; // 테스트 모델: 발신자 TTS 지원
        NaviApp.connect();
        navi.received().clear();
        // Rings from a number with no contact, then from the number the provider knows, then from
        // an empty number. It then goes off-hook and back to idle.
        call(TelephonyManager.CALL_STATE_RINGING, "01012345678");
        call(TelephonyManager.CALL_STATE_IDLE, null);
        call(TelephonyManager.CALL_STATE_RINGING, "0212345678");
        call(TelephonyManager.CALL_STATE_RINGING, "");
        call(TelephonyManager.CALL_STATE_OFFHOOK, "");
        call(TelephonyManager.CALL_STATE_IDLE, null);
        List<byte[]> l = frames(5, 0x8C, 0x8A, 0);
        // Three 0x8C announcements come first: the formatted number, the contact name, then the
        // no-name string for the empty number. Two 0x8A frames follow, carrying 1 and then 0 at
        // byte 5 for off-hook and idle.
        assertEquals("8C8C8C8A8A", codes(l));
        String[] said = {"010-1234-5678", "홍길동", app.getString(R.string.setting_tts_no_name)};
        for (int k = 0; k < 3; k++) assertEquals(said[k], payload(l.get(k)).readString());
        assertEquals(1, l.get(3)[5]);
        assertEquals(0, l.get(4)[5]);
    }

    @Test
    public void muteAndPopupFollowTheFirmwareVersion() throws Exception {
        // Version table for one off-hook/idle pair. Version 1.3.0 sends two short 0x16 frames,
        // 1.3.1 sends 0x16 then 0x8A, and 1.4.5 sends two 0x8A frames. Only 1.4.5 shows the
        // register-point button in the navi popup.
        String[] versions = {"1.3.0", "1.3.1", "1.4.5"}, sent = {"1616", "168A", "8A8A"};
        for (int k = 0; k < 3; k++) {
            navi.version = versions[k];
            NaviApp.connect();
            navi.received().clear();
            call(TelephonyManager.CALL_STATE_OFFHOOK, "");
            call(TelephonyManager.CALL_STATE_IDLE, null);
            assertEquals(versions[k], sent[k], codes(frames(2, 0x8A, 0)));
            popup(R.id.remote_navi, 0);
            assertEquals(versions[k], k == 2, ShadowDialog.getLatestDialog().findViewById(R.id.btnRegPoint) != null);
        }
    }

    @Test
    public void parkingFromTheNaviAndTheSettingsToggle() throws Exception {
        navi.command("parking-support 1");
        // The parking-support command must be answered with a 0x98 frame carrying 1 at byte 5.
        assertEquals(1, last(0x98)[5]);
        navi.command("parking 주차장 12659.4 3733.8");
        navi.command("parking-detail 빌딩 -2 A3 지하주차장 12659.4 3733.8");
        // Each parking command is followed by one 0x9A frame.
        assertEquals(2, frames(2, 0x9A).size());
        Set<String> got = new HashSet<>();
        try (Cursor c = HistoryProvider.getInstance(app).queryParkingHistory()) {
            // Rows are keyed as address/building/floor/latitude×1000, rounded. The plain parking
            // entry has an empty building and floor 0, and both entries round to 37563.
            while (c.moveToNext()) got.add(c.getString(c.getColumnIndex("ADDR")) + "/" + c.getString(c.getColumnIndex("DET_BUILDING"))
                    + "/" + c.getInt(c.getColumnIndex("DET_FLOOR")) + "/" + Math.round(c.getDouble(c.getColumnIndex("LATITUDE")) * 1000));
        }
        assertEquals(new HashSet<>(Arrays.asList("주차장//0/37563", "지하주차장/빌딩/-2/37563")), got);
        // Unchecking parking in settings must send a 0x9B frame with 0 at byte 5.
        click(showMore(R.id.btn_setting), R.id.check_parking_enable);
        assertEquals(0, last(0x9B)[5]);
    }

    @Test
    public void screenCaptureIsSavedAnsweredAndNotified() throws Exception {
        // as on a phone, the public folders lie in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        navi.command("capture cap.png");
        // The capture reply 0x9F carries a 16-bit zero. The saved PNG must hold exactly the navi's
        // bytes.
        assertEquals(0, payload(last(0x9F)).readLittleOrder16());
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.screencapture_dir) + "/cap.png");
        assertArrayEquals(navi.backup, Files.readAllBytes(f.toPath()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(until(() -> shadowOf(nm).getNotification(2) != null));
        Notification n = shadowOf(nm).getNotification(2);
        // Android 8 and later drop a notification without a channel.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // As a pending intent leaves the app, Android 7 and later refuse a file URI in it.
        android.os.StrictMode.enableDeathOnFileUriExposure();
        try {
            for (PendingIntent pi : new PendingIntent[] {n.contentIntent, n.actions[0].actionIntent}) {
                Intent i = shadowOf(pi).getSavedIntent();
                // Any stream extra is first moved into clip data, as happens when the intent is
                // sent. That way a file URI in either place trips StrictMode.
                i.migrateExtraStreamToClipData(app);
                i.prepareToLeaveProcess(true);
            }
        } finally {
            android.os.StrictMode.disableDeathOnFileUriExposure();
        }
    }

    @Test
    public void settingsBackupAndRecovery() throws Exception {
        // Registers 100000 free and available blocks for the data directory, so free-space checks
        // see room for the backup.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // recovered is cleared first, so the wait below only succeeds on a fresh upload from the
        // app.
        navi.recovered = null;
        navi.command("backup");
        File set = new File(app.getFilesDir(), "backup/Set_" + navi.tid);
        assertTrue(until(() -> set.length() == navi.backup.length));
        assertArrayEquals(navi.backup, Files.readAllBytes(set.toPath()));
        navi.command("recover");
        assertTrue(until(() -> navi.recovered != null));
        assertArrayEquals(navi.backup, navi.recovered);
    }

    @Test
    public void scheduleSyncSendsTheCalendarWhenTheLinkComesUp() throws Exception {
        // now is cut back to a multiple of a day in epoch time, which is UTC midnight. Every event
        // time is an exact offset from it.
        long day = 86400000L, now = System.currentTimeMillis() / day * day;
        // The in-memory database is shared with Providers, which serves calendar queries from it.
        SQLiteDatabase db = Providers.db = SQLiteDatabase.create(null);
        db.execSQL("create table reminders(event_id, minutes)");
        db.execSQL("insert into reminders values(1, 10)");
        db.execSQL("create table events(_id, calendar_id, title, description, dtstart int, dtend int, lastDate int, rrule, rdate, duration, hasAlarm,"
                + " eventLocation, _sync_id, original_sync_id, originalInstanceTime, eventStatus, deleted)");
        String row = "insert into events values(?, ?, ?, '', ?, ?, ?, ?, null, null, ?, '', ?, null, 0, 1, 0)";
        // Event 1 repeats weekly three times from two days ago and has a reminder. Event 2 is
        // tomorrow. Event 3 sits in calendar 2, while only calendar 1 is marked with setId below.
        db.execSQL(row, new Object[] {1, 1, "주간 회의", now - 2 * day, now - 2 * day + 3600000, null, "FREQ=WEEKLY;COUNT=3", 1, "a"});
        db.execSQL(row, new Object[] {2, 1, "치과", now + day, now + day + 1800000, now + day + 1800000, null, 0, "b"});
        db.execSQL(row, new Object[] {3, 2, "다른 달력", now, now + 1, now + 1, null, 0, "c"});
        // 매개변수 없는 RDATE 하나만 가진 일정도 함께 보낸다.
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        db.execSQL("insert into events values(4, 1, '출장', '', ?, ?, null, null, ?, null, 0, '', 'd', null, 0, 1, 0)",
                new Object[] {now, now + 3600000, utc.format(new Date(now + day + 3600000))});
        Robolectric.setupContentProvider(Providers.class, "com.android.calendar");
        shadowOf(app).grantPermissions("android.permission.READ_CALENDAR");
        // 앞서 사용자가 켜 둔 일정 동기화와 달력 선택이 남긴 값
        DataInstance.createInstance(app).setSchUpdate(true);
        DataInstance.createInstance(app).setId("1", true);
        NaviApp.connect();
        // Waits for the 0x96 frame before reading the 0x94 text frame.
        last(0x96);
        StringBuilder text = new StringBuilder();
        for (byte[] f : frames(1, 0x94)) {
            DataInputStreamEx d = payload(f);
            // Skips a 32-bit field that comes before the schedule text.
            d.readLittleOrder32();
            text.append(d.readString());
        }
        // The sent text must have five lines, three of them for the weekly event, and must include
        // the RDATE event.
        assertEquals(text.toString(), 5, text.toString().split("\n").length);
        assertEquals(3, text.toString().split("주간 회의").length - 1);
        assertTrue(text.toString().contains("출장"));
        assertTrue(until(() -> app.getString(R.string.msg_sync_complete_schedule).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(new File(app.getFilesDir(), "sendSch.txt").isFile());
    }

    @Test
    public void apkExportSendsAnAppInChunks() throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.kakao.talk";
        p.versionCode = 5;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.publicSourceDir = new File(app.getCacheDir(), "talk.apk").getPath();
        // The installed APK holds the navi's backup bytes, so the upload can be compared with
        // navi.apk byte for byte.
        Files.write(new File(p.applicationInfo.publicSourceDir).toPath(), navi.backup);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(p);
        ComponentName cn = new ComponentName(p.packageName, p.packageName + ".Main");
        pm.addActivityIfNotPresent(cn);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, launcher);
        // The navi lists this package at version 3 while the installed versionCode is 5, so row 0
        // must report an update.
        navi.apps.put(p.packageName, 3L);

        ApkExportActivity a = (ApkExportActivity) showMore(R.id.btn_export);
        ListView list = a.getListView();
        // The adapter is wrapped with a header, and the progress dialog must be gone before the
        // rows are used.
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing()));
        ApkExportActivity.ApplicationAdapter ad = (ApkExportActivity.ApplicationAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(ad.getUpdateExist(0));
        List<String> br = new ArrayList<>();
        IntentFilter f = new IntentFilter(ApkExportActivity.BR_APK_SENDING);
        f.addAction(ApkExportActivity.BR_APK_INSTALL_START);
        f.addAction(ApkExportActivity.BR_APK_INSTALL_FINISH);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                // Drops the first seven characters of the action and appends the progress extra,
                // or -1 when it is absent, for example "INSTALL_FINISH-1".
                br.add(i.getAction().substring(7) + i.getIntExtra("progress", -1));
            }
        }, f);
        ad.getView(0, null, list).findViewById(R.id.btn_extract).performClick();
        assertTrue(until(() -> br.contains("INSTALL_FINISH-1")));
        // Three progress steps at 33, 66 and 100 precede install start and finish, and the navi
        // receives four 0xB5 frames.
        assertEquals("[SENDING33, SENDING66, SENDING100, INSTALL_START-1, INSTALL_FINISH-1]", br.toString());
        assertEquals(100, ad.getProgress(0));
        assertArrayEquals(navi.backup, navi.apk);
        assertEquals(4, frames(4, 0xB5).size());
    }

    @Test
    public void carLinkStartAndStatus() throws Exception {
        navi.command("carlink 1");
        // Without the carlink package installed, the app replies 2 in a 0xAE frame and opens its
        // store page.
        assertEquals(2, payload(last(0xAE)).readLittleOrder32());
        assertEquals("market://details?id=com.ubridge.uvs.carlink", shadowOf(app).getNextStartedActivity().getDataString());
        navi.received().clear();
        // Status 1 must be reported as 5 and failure reason 3 as 4, each in its own 0xAE frame, in
        // that order.
        app.sendBroadcast(new Intent("carlink.intent.action.STATUS_CHANGED").putExtra("status", 1));
        idle();
        app.sendBroadcast(new Intent("carlink.intent.action.CONTROL_FAILED").putExtra("fail_reason", 3));
        List<byte[]> l = frames(2, 0xAE);
        assertEquals(5, payload(l.get(0)).readLittleOrder32());
        assertEquals(4, payload(l.get(1)).readLittleOrder32());
        PackageInfo p = new PackageInfo();
        p.packageName = "com.ubridge.uvs.carlink";
        shadowOf(app.getPackageManager()).installPackage(p);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + p.packageName)));
        idle();
        Intent s;
        // Drains started services until the carlink control action turns up. It must be addressed
        // to the newly added package.
        do s = shadowOf(app).getNextStartedService(); while (s != null && !"carlink.service.CONTROL".equals(s.getAction()));
        assertEquals(p.packageName, s == null ? null : s.getPackage());
    }

    @Test
    public void autoRunAppStartsOnConnectionComplete() throws Exception {
        ComponentName music = new ComponentName("com.example.music", "com.example.music.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(music);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(music, launcher);
        DataInstance.createInstance(app).putAutoRunApp(music.getPackageName());
        // Clears the flag that blocks auto-run, and clears earlier started intents, so only this
        // connect's launches are searched.
        FineRemoconApp.mbPreventAutoRun = false; // 새 프로세스처럼
        shadowOf(app).clearNextStartedActivities();
        NaviApp.connect();
        Intent i;
        // Searches the started activities for the one registered auto-run component; connecting
        // must have launched it.
        do i = shadowOf(app).getNextStartedActivity(); while (i != null && !music.equals(i.getComponent()));
        assertNotNull(i);
    }

    // 연락처와 달력 제공자 대역: 02-1234-5678 만 "홍길동", 달력은 표 이름이 경로 끝인 메모리 SQLite.
    public static class Providers extends ContentProvider {
        static SQLiteDatabase db;

        /**
         * Calendar queries read the table named by the URI's last segment and pass selection,
         * arguments and sort order through, with no grouping. Any other authority is treated as a
         * contact lookup.
         */
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            if (uri.getAuthority().equals("com.android.calendar")) return db.query(uri.getLastPathSegment(), projection, s, a, null, null, o);
            MatrixCursor c = new MatrixCursor(projection);
            // The single row assumes a two-column projection. Any other number yields an empty
            // cursor.
            if (uri.getLastPathSegment().equals("0212345678")) c.addRow(new Object[] {1, "홍길동"});
            return c;
        }

        /**
         * Returning true lets Robolectric finish setting up the provider.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}

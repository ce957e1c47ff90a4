/*
 * Runs the app under Robolectric as a user would, from the launcher activity through the
 * write-settings screen, permission and terms dialogs and model choice into MainActivity. It
 * prints what each screen shows with an [app] prefix. The main looper is advanced by hand through
 * idle(), and until() repeats a check while idling. main() builds NetworkService and
 * MobileAPConnector itself, points binds at their binders and sets up MainActivity. services()
 * then passes each queued startService intent to them or runs it as an IntentService. Every
 * controller goes into running, which tearDown closes in reverse order.
 */
package com.solronix.finewifiremocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonElement;
import com.solronix.calendar.provider.DataInstance;
import com.solronix.mobileap.MobileAPConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import standin.NaviStandIn;
import standin.WebServerStandIn;

/**
 * 앱 시작: 런처 인텐트로 IntroActivity 를 띄우고 사용자처럼 첫 실행을 걸으며 화면마다 보이는 것을 찍는다.
 * -Dapp.keepRunning=true 이면 navi 에 연결된 채로 계속 돌고, 127.0.0.1:7811(-Dapp.commandPort)로 받은 줄을
 * navi 명령(NaviStandIn.command)으로 넘긴다. quit 이면 끝난다.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tab.class, RealTabs.Sandbox.class, AppStartTest.Hotspot.class})
public class AppStartTest {
    private Application app;
    private WebServerStandIn web;
    private NaviStandIn navi;
    // Controllers in creation order; tearDown walks it backwards, so MainActivity goes before the
    // services it binds.
    private final List<Object> running = new ArrayList<>();
    // Set in main(); services() sends start commands to these instances, so it needs main() to
    // have run first.
    private ServiceController<NetworkService> nc;
    private ServiceController<MobileAPConnector> ac;

    /** 휴대폰의 핫스팟: 사용자가 켜기 전까지 꺼져 있다. */
    @Implements(WifiManager.class)
    public static class Hotspot extends ShadowWifiManager {
        /**
         * Static so the value set in a test reaches the shadow; setUp puts it back to disabled
         * because statics outlive a test.
         */
        static int state;

        @Implementation
        protected int getWifiApState() {
            return state;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        web = StandIns.web();
        navi = StandIns.navi();
        Hotspot.state = WifiManager.WIFI_AP_STATE_DISABLED;
        // 이 JVM 에서 앞선 실행이 남긴 설정 싱글턴을 새 프로세스처럼 비운다.
        java.lang.reflect.Field f = DataInstance.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
        // 휴대폰: 구글 계정 하나와 Google Play 서비스, 시스템 설정 수정은 아직 허용 안 됨. 서버 중지 스위치는 꺼져 있다.
        shadowOf(AccountManager.get(app)).addAccount(new Account("driver@example.com", "com.google"));
        StandIns.playServices();
        writeSettings(AppOpsManager.MODE_DEFAULT);
        FirebaseDatabase.getInstance().getReference("server_noti/smart_finedrive_server_stoped").setValue(false);
    }

    @After
    public void tearDown() {
        Collections.reverse(running);
        for (Object c : running) {
            // Activities are paused, stopped and destroyed; services are only destroyed.
            if (c instanceof ActivityController) ((ActivityController<?>) c).pause().stop().destroy();
            else ((ServiceController<?>) c).destroy();
        }
        // Runs the tasks the teardown posted to the main looper.
        idle(0);
    }

    @Test
    public void firstRun() throws Exception {
        Activity intro = launch();
        // bg names the drawable resource behind the splash background.
        say("1 splash, picture " + bg(intro.findViewById(R.id.intro_bg)));
        // Advances the looper clock by 1 s so the posts due in that time run before the latest
        // dialog is answered.
        idle(1000);
        answer("2", DialogInterface.BUTTON_POSITIVE);
        // Write-settings is not yet allowed, so accepting the dialog finishes the intro and opens
        // the system screen for it.
        Intent s = shadowOf(app).getNextStartedActivity();
        assertTrue(intro.isFinishing());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, s.getAction());
        say("  app closed, system screen " + s.getAction() + " " + s.getData() + ": the user allows it and starts the app again");
        // The user allowing it is modelled by setting the op mode, then the app is launched
        // afresh.
        writeSettings(AppOpsManager.MODE_ALLOWED);

        intro = launch();
        idle(1000);
        answer("2", DialogInterface.BUTTON_POSITIVE);
        // Accepts every requested runtime permission.
        permissions(intro, true);
        idle(1000);
        show(intro, "3 welcome");
        click(intro, R.id.intro_welcome1_btn_next);
        // The terms URL is the one the WebView last loaded; it is fetched below with a plain URL
        // stream.
        String terms = shadowOf((WebView) intro.findViewById(R.id.webAgreement)).getLastLoadedUrl();
        show(intro, "3 terms");
        // The \A delimiter makes Scanner return the whole body as one token; tags turn into
        // spaces, and runs of whitespace collapse into one.
        say("  web view " + terms + ": " + new Scanner(new URL(terms).openStream(), "UTF-8").useDelimiter("\\A").next().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        for (int id : new int[] {R.id.check_am_personal_1, R.id.check_am_personal_2, R.id.check_am_location, R.id.check_am_age14}) click(intro, id);
        assertTrue(intro.findViewById(R.id.intro_agreement_btn_yes).isEnabled());
        say("  four required boxes ticked, 동의 pressed");
        click(intro, R.id.intro_agreement_btn_yes);
        show(intro, "4 model");
        click(intro, R.id.intro_welcome2_btn_select);
        ListView list = intro.findViewById(R.id.intro_welcome3_list);
        // Position 11 of the adapter is the model chosen; the same index is clicked below.
        say("4 model list: " + list.getAdapter().getCount() + " models, the user picks " + list.getAdapter().getItem(11));
        shadowOf(list).performItemClick(11);
        click(intro, R.id.intro_welcome2_btn_next);
        show(intro, "4 explanation");
        click(intro, R.id.intro_welcome4_btn_done);
        assertTrue(intro.isFinishing());

        MainActivity m = main(shadowOf(app).getNextStartedActivity());
        // The shadow state is changed before the broadcast, so code that asks WifiManager on
        // receipt already sees it enabled.
        Hotspot.state = WifiManager.WIFI_AP_STATE_ENABLED;
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra(WifiManager.EXTRA_WIFI_AP_STATE, Hotspot.state));
        say("7 the user turns the hotspot on");
        // Waits up to 10 s of real time, idling the looper between checks, until the network
        // service reports state 3.
        assertTrue(until(() -> m.msbNetworkService.getConnectState() == 3));
        assertEquals("img_title_logo2", bg(m.findViewById(R.id.iv_logo)));
        Intent found = null;
        // Keeps the last connect broadcast; the key of its first address is EXTRA_ADDRESS with 0
        // appended.
        for (Intent b : shadowOf(app).getBroadcastIntents()) if (MobileAPConnector.ACTION_CONNECT_DEVICE.equals(b.getAction())) found = b;
        Environment env = new Environment(app);
        say("7 the app's scan (ip neigh, ping) sent request_connect " + found.getStringExtra(MobileAPConnector.EXTRA_ADDRESS + 0) + ": connected to "
                + env.getDefaultDeviceNAME() + " " + env.getDefaultDeviceTID() + " " + env.getDefaultDeviceVERSION() + ", indicator " + bg(m.findViewById(R.id.iv_logo)));
        assertTrue(until(() -> !FineRemoconApp.getApp().smartFineFUCKey.isEmpty()));
        assertEquals("00:11:22:33:44:55", env.getDefaultDeviceMacaddress());
        String key = FineRemoconApp.getApp().smartFineFUCKey;
        say("6 MAC check: device MAC " + env.getDefaultDeviceMacaddress() + " from the server, REQF101 key " + key);
        // A one-element array lets the lambda hand the token out.
        String[] token = {null};
        assertTrue(until(() -> {
            // Each round runs the services started since the last round, then looks in web's users
            // for the entry with this key and a token.
            services();
            synchronized (web) {
                for (JsonElement u : web.db.getAsJsonArray("users"))
                    if (u.getAsJsonObject().get("key").getAsString().equals(key) && u.getAsJsonObject().has("token")) token[0] = u.getAsJsonObject().get("token").getAsString();
            }
            return token[0] != null;
        }));
        say("8 push: GcmManager registered with Google, REQF103 token " + token[0] + " stored on the server");
        // Does nothing unless app.keepRunning is set.
        keepRunning();
    }

    @Test
    public void secondStartGoesStraightToMain() throws Exception {
        // 첫 실행에서 사용자가 남긴 상태: 권한 허용, 약관 동의, 인트로 완료, 연결했던 navi.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Grants every permission the manifest requests, as a first run would have left them.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        DataInstance di = DataInstance.createInstance(app);
        di.setAgreement1712(true);
        di.setAgreement1602(true);
        di.putNomoreIntro(true);
        Environment env = new Environment(app);
        env.putDefualtDeviceInfo(navi.tid, navi.name, navi.version);
        env.putDefaultDeviceMacaddress(navi.mac);

        Activity intro = launch();
        idle(2000);
        // With everything granted and agreed, no dialog is shown during the 2 s.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        show(intro, "second start");
        assertFalse(intro.findViewById(R.id.intro_agrement).isShown() || intro.findViewById(R.id.intro_welcome1).isShown());
        assertTrue(intro.isFinishing());
        main(shadowOf(app).getNextStartedActivity());
        assertTrue(until(() -> !FineRemoconApp.getApp().smartFineFUCKey.isEmpty()));
        say("6 REQF101 key " + FineRemoconApp.getApp().smartFineFUCKey + " before any navi link");

        // 서버 중지 스위치가 켜지면 Main 이 중지 안내 화면을 띄운다.
        FirebaseDatabase.getInstance().getReference("server_noti/server_stoped_notice_url").setValue("http://www.portal.example/");
        FirebaseDatabase.getInstance().getReference("server_noti/smart_finedrive_server_stoped").setValue(true);
        // 100 ms of looper time lets the value change reach MainActivity, which then starts
        // ServerStopActivity.
        idle(100);
        Intent stop = shadowOf(app).getNextStartedActivity();
        assertEquals(ServerStopActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("http://www.portal.example/", stop.getStringExtra(ServerStopActivity.EXTRA_LINK));
        // Puts the switch back to false after the check.
        FirebaseDatabase.getInstance().getReference("server_noti/smart_finedrive_server_stoped").setValue(false);
    }

    @Test
    public void refusedPermissionOrTermsKeepsMainClosed() throws Exception {
        writeSettings(AppOpsManager.MODE_ALLOWED);
        Activity intro = launch();
        idle(1000);
        answer("2", DialogInterface.BUTTON_POSITIVE);
        permissions(intro, false);
        // The follow-up dialog after the refusal is declined, and for 5 s nothing moves on: the
        // welcome view stays hidden and Main is not started.
        answer("  refused", DialogInterface.BUTTON_NEGATIVE);
        idle(5000);
        assertFalse(intro.findViewById(R.id.intro_welcome1).isShown());
        assertFalse(mainStarted());

        // 다시 시작해 한 번 거절한 뒤 다시 묻는 창에서 허용하면 환영 화면으로 넘어간다.
        intro = launch();
        idle(1000);
        answer("2", DialogInterface.BUTTON_POSITIVE);
        permissions(intro, false);
        // This time the follow-up dialog is accepted, which asks for the permissions again, and
        // they are allowed.
        answer("  refused", DialogInterface.BUTTON_POSITIVE);
        permissions(intro, true);
        idle(1000);
        assertTrue(intro.findViewById(R.id.intro_welcome1).isShown());
        click(intro, R.id.intro_welcome1_btn_next);
        // Only one required box is ticked before no is pressed, so the intro finishes and
        // getAgreement1712 stays false.
        click(intro, R.id.check_am_personal_1);
        click(intro, R.id.intro_agreement_btn_no);
        say("3 terms refused: finishing " + intro.isFinishing());
        assertTrue(intro.isFinishing());
        assertFalse(DataInstance.createInstance(app).getAgreement1712());
        assertFalse(mainStarted());
    }

    // Intro 가 연 MainActivity 를 호스트가 띄운다. 서비스는 시스템처럼 만들어 시작 명령과 바인드를 넘긴다.
    private MainActivity main(Intent i) throws Exception {
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // Clears the queue so later reads show only the activities Main starts.
        shadowOf(app).clearNextStartedActivities();
        nc = Robolectric.buildService(NetworkService.class).create();
        ac = Robolectric.buildService(MobileAPConnector.class).create();
        running.add(nc);
        running.add(ac);
        Intent ai = new Intent(app, MobileAPConnector.class);
        // A bind to either service gets the binder of the instance built here, not a new one.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ai, ai.getComponent(), ac.get().onBind(ai));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class), nc.get().onBind(null));
        // 기기에서는 listen() 이 돌아온 뒤에 통화 상태가 오지만 Robolectric 은 listen() 안에서 알린다.
        PhoneCallListener.createInstance(app).setPhoneActionListener((mode, number) -> { });
        // setup() runs create, start, post-create and resume, and makes the activity visible.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, i).setup();
        running.add(mc);
        MainActivity m = mc.get();
        // Runs the services Main started, then lets its posted work finish.
        services();
        idle(0);
        List<String> tabs = new ArrayList<>();
        // Collects whether each tab indicator is shown; there must be five.
        for (int t = 0; t < m.getTabWidget().getTabCount(); t++) tabs.add(String.valueOf(m.getTabWidget().getChildTabViewAt(t).isShown()));
        assertEquals(5, tabs.size());
        show(m, "5 main, tab " + m.getTabHost().getCurrentTabTag() + " of 5 tabs (shown " + tabs + ")");
        assertTrue(m.msbNetworkService != null && m.mobileApConnectorService != null);
        say("  bound: " + m.msbNetworkService + ", " + m.mobileApConnectorService);
        Map<String, List<String>> rs = new TreeMap<>();
        // Groups registered actions by receiver class name, with the package and any $ inner part
        // cut off, and keeps only the last segment of each action; TreeMap sorts the output.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            for (int a = 0; a < w.intentFilter.countActions(); a++)
                rs.computeIfAbsent(w.broadcastReceiver.getClass().getName().replaceAll(".*\\.|\\$.*", ""), k -> new ArrayList<>())
                        .add(w.intentFilter.getAction(a).replaceAll(".*\\.", ""));
        say("  receivers: " + rs);
        List<Intent> over = new ArrayList<>();
        // Drains the activities Main started; adding each at the front builds them in reverse
        // order of starting.
        for (Intent g; (g = shadowOf(app).getNextStartedActivity()) != null; ) over.add(0, g);
        for (Intent g : over) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(g.getComponent().getClassName()).asSubclass(Activity.class), g).setup();
            running.add(c);
            show(c.get(), "  opened over main");
        }
        boolean read = false;
        // The log line shows that MainActivity read the stop switch as false.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MainActivity")) read |= l.msg.startsWith("Firebase onDataChange Value is: false");
        assertTrue(read);
        say("6 firebase server_noti/smart_finedrive_server_stoped read: false, no stop screen");
        return m;
    }

    // 시스템처럼 시작된 서비스를 돌린다: 앱의 두 서비스는 만들어 둔 것에 명령을 넘기고, IntentService 는 만들어 인텐트를 처리한다.
    private void services() throws Exception {
        // FilterComparison makes intents that differ only in extras count once, and LinkedHashSet
        // keeps first-start order.
        Set<Intent.FilterComparison> started = new LinkedHashSet<>();
        for (Intent si; (si = shadowOf(app).getNextStartedService()) != null; ) started.add(new Intent.FilterComparison(si));
        for (Intent.FilterComparison f : started) {
            Intent si = f.getIntent();
            Class<?> c = Class.forName(si.getComponent().getClassName());
            say("  service started: " + si.getComponent().getShortClassName() + " " + si.getAction());
            // An IntentService is created and handles the intent at once; NetworkService intents
            // go to nc, and any other intent goes to ac.
            if (IntentService.class.isAssignableFrom(c)) Robolectric.buildIntentService(c.asSubclass(IntentService.class), si).create().handleIntent();
            else (c == NetworkService.class ? nc.get() : ac.get()).onStartCommand(si, 0, 1);
        }
    }

    private void keepRunning() throws Exception {
        if (!Boolean.getBoolean("app.keepRunning")) return;
        final boolean[] quit = {false};
        // Backlog of one, bound to loopback only, on app.commandPort, or 7811 if that is unset.
        ServerSocket cmd = new ServerSocket(Integer.getInteger("app.commandPort", 7811), 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            // Serves one connection at a time. Each line goes to navi.command unless its trimmed
            // text is quit, which sets the flag the main loop reads.
            while (!quit[0]) try (Socket c = cmd.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.trim().equals("quit")) quit[0] = true;
                    else navi.command(line);
                }
            } catch (Exception e) {
                say("command: " + e);
            }
        });
        // A daemon thread does not keep the JVM alive if the test ends while the thread waits in
        // accept.
        t.setDaemon(true);
        t.start();
        say("running, connected; navi commands to 127.0.0.1:" + cmd.getLocalPort() + " (quit ends)");
        // Advances the looper by 50 ms for each 50 ms of real time, so the app keeps working while
        // commands arrive.
        while (!quit[0]) {
            Thread.sleep(50);
            idle(50);
        }
        cmd.close();
    }

    // 런처가 하듯: 패키지의 MAIN/LAUNCHER 액티비티를 PackageManager 로 찾아 띄운다.
    private Activity launch() throws Exception {
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        say("launcher: " + i.getComponent().getShortClassName());
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    // 시스템 권한 창에서 사용자가 모두 허용하거나 모두 거절한다.
    private void permissions(Activity a, boolean allow) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        say("  permissions asked (" + r.requestedPermissions.length + "), the user " + (allow ? "allows" : "refuses") + " them");
        // Left all zero, that is PERMISSION_GRANTED, when allowing; filled with PERMISSION_DENIED
        // when refusing.
        int[] res = new int[r.requestedPermissions.length];
        if (allow) shadowOf(app).grantPermissions(r.requestedPermissions);
        else Arrays.fill(res, PackageManager.PERMISSION_DENIED);
        // After a refusal the app is told to show its rationale; after allowing, it is not.
        for (String p : r.requestedPermissions) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, !allow);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, res);
        idle(0);
    }

    private boolean mainStarted() {
        boolean started = false;
        // Drains every started activity and reports whether any targets MainActivity; intents
        // without a component are passed over.
        for (Intent g; (g = shadowOf(app).getNextStartedActivity()) != null; ) started |= g.getComponent() != null && g.getComponent().getClassName().equals(MainActivity.class.getName());
        return started;
    }

    private void writeSettings(int mode) {
        // Sets the WRITE_SETTINGS op mode for this app's uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private static void answer(String step, int which) {
        // Logs the newest dialog's title, message and button text. performClick returns true only
        // if a click listener ran, so a button without one fails the test.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        say(step + " dialog: " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage() + " -> " + d.getButton(which).getText());
        assertTrue(d.getButton(which).performClick());
        idle(0);
    }

    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        idle(0);
    }

    private static String bg(View v) {
        // Names the resource the view's background drawable was made from.
        return v.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId());
    }

    private static void show(Activity a, String what) {
        StringBuilder sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        say(what + ": " + a.getClass().getSimpleName() + sb);
    }

    private static void texts(View v, StringBuilder sb) {
        // Hidden or gone subtrees are left out, and ListView rows are not walked; any TextView,
        // buttons too, adds its text in brackets.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup && !(v instanceof ListView)) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean until(Callable<Boolean> c) throws Exception {
        // Checks every 20 ms for up to 10 s of real time, idling the looper before each check;
        // returns false on timeout.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(0);
            if (c.call()) return true;
        }
        return false;
    }

    private static void say(String s) {
        System.out.println("[app] " + s);
    }
}

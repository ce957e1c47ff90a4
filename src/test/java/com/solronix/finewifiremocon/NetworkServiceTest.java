/*
 * Drives NetworkService under Robolectric against a navi that listens on 127.0.0.1. Each test
 * feeds the service connect requests as broadcasts and checks the state broadcasts, stored device
 * data and side effects that follow. setUp clears static singletons and registers one receiver
 * that collects every matching broadcast into got. It then starts the service with the foreground
 * action. The link work runs off the main thread, so tests poll with until, which idles the main
 * looper between checks. main() brings up MainActivity bound to the same service instance, and
 * tearDown destroys the activity before the service.
 */
package com.solronix.finewifiremocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.NetworkClientSrv;
import com.solronix.io.DataInputStreamEx;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import standin.NaviStandIn;

/** The navi link jobs, run from NetworkService as the host starts it, against the stand-in navi on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tab.class, RealTabs.Sandbox.class})
public class NetworkServiceTest {
    // Short aliases for the action and extra names that the service and MainActivity broadcast, so
    // the assertions stay readable.
    private static final String STATE = NetworkService.ACTION_STATE_CHANGED, COMMON = MainActivity.BR_COMMON_NAME, CMD = MainActivity.BR_COMMON_CMD;
    // Requests for this address therefore never connect, which the retry test relies on.
    private static final String NO_NAVI = "127.0.0.2"; // 루프백이지만 스탠드인은 127.0.0.1 에서만 듣는다.

    private Application app;
    private NaviStandIn navi;
    private ServiceController<NetworkService> sc;
    private ActivityController<MainActivity> main;
    private NetworkService service;
    // Every broadcast caught by the receiver from setUp, in arrival order; tests clear it to look
    // only at what follows a step.
    private final List<Intent> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // 새 프로세스처럼: 앞 테스트의 컨텍스트를 쥔 싱글턴을 비운다.
        for (Class<?> c : new Class<?>[] {DataInstance.class, com.solronix.finewifiremocon.database.HistoryProvider.class,
                com.solronix.datamanager.DataManager.class, com.solronix.calendar.provider.CalendarProviderConnector.class})
            ReflectionHelpers.setStaticField(c, "_instance", null);
        // Empties what the navi recorded earlier, so await and received() only see this test's
        // traffic.
        navi = StandIns.navi();
        navi.received().clear();
        // One receiver serves both the app context and LocalBroadcastManager, so got mixes both
        // kinds.
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i);
            }
        };
        IntentFilter f = new IntentFilter(STATE);
        // The filter covers the state action plus the common, lost-connection and navi-command
        // actions.
        for (String a : new String[] {COMMON, NetworkService.ACTION_CONNECT_LOST, NetworkService.BR_NAVI_CMD_NAME}) f.addAction(a);
        app.registerReceiver(r, f);
        // BR_CONNECTED goes through LocalBroadcastManager rather than the app context, so it needs
        // its own registration.
        LocalBroadcastManager.getInstance(app).registerReceiver(r, new IntentFilter("BR_CONNECTED"));
        // Starts the service with the same foreground action that startIntent builds;
        // startCommand(0, 1) passes flags 0 and start id 1.
        sc = Robolectric.buildService(NetworkService.class, startIntent()).create().startCommand(0, 1);
        service = sc.get();
    }

    @After
    public void tearDown() {
        // The activity is bound to the service, so it is destroyed first; idling afterwards runs
        // the destroy work that was posted before the next test begins.
        if (main != null) main.destroy();
        sc.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent startIntent() {
        return new Intent(app, NetworkService.class).setAction(NetworkService.ACTION.STARTFOREGROUND_ACTION);
    }

    // MobileAPConnector 의 스캔이 보내는 것과 같은 request_connect
    private void request(String... addresses) {
        // Extras are count plus address0 to addressN-1; for request("a", "b") that gives count=2,
        // address0="a", address1="b".
        Intent i = new Intent("com.solronix.smartfinedrive.request_connect").putExtra("count", addresses.length);
        for (int k = 0; k < addresses.length; k++) i.putExtra("address" + k, addresses[k]);
        app.sendBroadcast(i);
    }

    private void connect() throws InterruptedException {
        request("127.0.0.1");
        assertTrue(until(() -> service.getConnectState() == 3));
    }

    // Polls c every 10 ms for up to 10 s of wall time, running due main-looper tasks before each
    // check. It returns false on timeout instead of failing, so callers wrap it in assertTrue. The
    // looper clock is not advanced here, so delayed messages only run when a caller uses idleFor.
    private static boolean until(BooleanSupplier c) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.getAsBoolean()) return true;
        }
        return false;
    }

    // True if any collected intent has the action and, when key is non-null, an extra under key
    // equal to value; Objects.equals lets value be null.
    private boolean got(String action, String key, Object value) {
        for (Intent i : got) if (i.getAction().equals(action) && (key == null || Objects.equals(i.getExtras().get(key), value))) return true;
        return false;
    }

    // Reads the MAC stored through DataInstance, which the mac command is expected to change.
    private String mac() {
        return DataInstance.createInstance(app).getMacAddress_Prep();
    }

    @Test
    public void connectsOnRequestRetriesAndIgnoresRequestsWhileConnected() throws Exception {
        // A failed attempt at NO_NAVI must broadcast STATE 1, then STATE 0 no sooner than 5 s of
        // looper time later; the inner poll advances the clock one second per round to reach that
        // delay.
        request(NO_NAVI);
        assertTrue(until(() -> got(STATE, "STATE", 1)));
        // Looper uptime at the failure, used as the start point for measuring the retry delay.
        long failed = SystemClock.uptimeMillis();
        assertTrue(until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return got(STATE, "STATE", 0);
        }));
        assertTrue(SystemClock.uptimeMillis() - failed >= 5000);

        // With two addresses the service reaches the navi at the second one, so an unreachable
        // first entry does not stop it.
        request(NO_NAVI, "127.0.0.1");
        assertTrue(until(() -> service.getConnectState() == 3));
        assertEquals("127.0.0.1", service.getServiceAdress().getHostAddress());

        // Once connected, a new request must neither change the state nor broadcast STATE at all.
        got.clear();
        request(NO_NAVI);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, service.getConnectState());
        assertFalse(got(STATE, null, null));
    }

    @Test
    public void identificationNamesTheModelStoresTheDeviceAndAnnouncesTheConnection() throws Exception {
        // The navi reports NAVI during the link, yet the stored default name must still be MONSTER
        // 8; finally restores the name for later tests.
        navi.name = "NAVI";
        try {
            connect();
        } finally {
            navi.name = "MONSTER 8";
        }
        // Environment reads back what the link stored: name, tid, version and MAC must all match
        // the navi's fields.
        Environment env = new Environment(app);
        assertEquals("MONSTER 8", env.getDefaultDeviceNAME());
        assertEquals(navi.tid, env.getDefaultDeviceTID());
        assertEquals(navi.version, env.getDefaultDeviceVERSION());
        assertEquals(navi.mac, env.getDefaultDeviceMacaddress());
        // Besides STATE 3, the link must show up in four more places: the common broadcast, the
        // local BR_CONNECTED, the app flag and NetworkClientSrv.PING_STATE.
        assertTrue(got(STATE, "STATE", 3));
        assertTrue(got(COMMON, CMD, MainActivity.BR_COMMON_CONNECTION_COMPLETE));
        assertTrue(got("BR_CONNECTED", null, null));
        assertTrue(FineRemoconApp.mbNaviConnected);
        assertEquals(3, NetworkClientSrv.PING_STATE);
    }

    @Test
    public void versionRequestIsAnswered() throws Exception {
        connect();
        // A 0x83 frame already arrives while connecting; it is awaited and cleared so the next
        // await only sees the reply to the version command.
        assertNotNull(navi.await(0x83, 5000));
        navi.received().clear();
        navi.command("version");
        byte[] b = navi.await(0x83, 5000);
        // The reply is read from byte 5 on as two UTF-16LE strings: the device model, then the app
        // version.
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(b, 5, b.length - 5), "UTF-16LE");
        assertEquals(Build.MODEL, d.readString());
        assertEquals("3.8.7", d.readString());
    }

    @Test
    public void naviMacIsStored() throws Exception {
        connect();
        // Guards against a MAC that already equals the one sent, which would let the later wait
        // pass without the command being handled.
        assertNotEquals("12:34:56:78:9A:BC", mac());
        navi.command("mac 12:34:56:78:9A:BC");
        assertTrue(until(() -> "12:34:56:78:9A:BC".equals(mac())));
    }

    @Test
    public void laneWarningVibratesMain() throws Exception {
        // Lane warnings are enabled and MainActivity runs before the lane command is sent.
        DataInstance.createInstance(app).setLaneWarningFlag(true);
        main();
        connect();
        navi.command("lane");
        Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Waits for any vibration pattern, then checks that it has 13 entries.
        assertTrue(until(() -> shadowOf(v).getPattern() != null));
        assertEquals(13, shadowOf(v).getPattern().length);
    }

    @Test
    public void macRequestAfterMainClosedIsSkipped() throws Exception {
        // MainActivity is up at connect time and is destroyed once the connection-complete
        // broadcast has arrived.
        main();
        connect();
        assertTrue(until(() -> got(COMMON, CMD, MainActivity.BR_COMMON_CONNECTION_COMPLETE)));
        main.destroy();
        main = null;
        // 연결 10 초 뒤의 MAC 요청은 Main 이 없으면 건너뛴다.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The idleFor above runs the delayed MAC request with no Main; the link must stay at state
        // 3.
        assertEquals(3, service.getConnectState());
    }

    @Test
    public void accOffExitsTheAppWhenAutoFinishIsOn() throws Exception {
        // With auto finish on, MainActivity must be finishing. Every started intent is drained and
        // OR-ed, so one carrying EXTRA_FINISH=true counts no matter where it sits in the queue.
        MainActivity m = accOff(true);
        assertTrue(m.isFinishing());
        boolean exit = false;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) exit |= i.getBooleanExtra("EXTRA_FINISH", false);
        assertTrue(exit);
    }

    @Test
    public void accOffKeepsTheAppWhenAutoFinishIsOff() throws Exception {
        // With auto finish off, the same sequence leaves MainActivity running.
        assertFalse(accOff(false).isFinishing());
    }

    private MainActivity accOff(boolean autoFinish) throws Exception {
        DataInstance.createInstance(app).setAutoFinish(autoFinish);
        MainActivity m = main();
        connect();
        // acc 0 is followed by a new MAC. The test waits for that MAC to be stored, then idles 2 s
        // of looper time before returning the activity.
        navi.command("acc 0");
        navi.command("mac 00:00:00:00:00:01");
        assertTrue(until(() -> "00:00:00:00:00:01".equals(mac())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return m;
    }

    // 이전 실행에서 사용자가 남긴 상태로 Main 을 띄우고, 시스템처럼 이 서비스를 바인드해 준다.
    private MainActivity main() throws Exception {
        DataInstance.createInstance(app).setAgreement1712(true);
        DataInstance.createInstance(app).putNomoreIntro(true);
        // Grants every permission the manifest requests, so setup is not held up by permission
        // checks.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // bindService for NetworkService returns the binder of the service started in setUp, so
        // MainActivity and the tests share one service instance. MobileAPConnector is declared
        // unbindable, so binding to it fails.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class), service.onBind(startIntent()));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MobileAPConnector.class));
        // 기기에서는 listen() 이 돌아온 뒤에 통화 상태가 오지만 Robolectric 은 listen() 안에서 알린다.
        PhoneCallListener.createInstance(app).setPhoneActionListener((mode, number) -> { });
        // setup() runs create through resume and makes the activity visible; the controller is
        // kept so tearDown can destroy it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    @Test
    public void lostConnectionIsReportedAndReconnected() throws Exception {
        connect();
        got.clear();
        // Dropping the link from the navi side must report ACTION_CONNECT_LOST, STATE 0 and a
        // reconnecting common broadcast, and must clear both the app flag and PING_STATE.
        navi.disconnect();
        assertTrue(until(() -> got(NetworkService.ACTION_CONNECT_LOST, null, null)));
        assertTrue(got(STATE, "STATE", 0));
        assertTrue(got(COMMON, CMD, MainActivity.BR_COMMON_RECONNECTING));
        assertFalse(FineRemoconApp.mbNaviConnected);
        assertEquals(0, NetworkClientSrv.PING_STATE);

        // A fresh request must pass through STATE 2 and end at connect state 3 again.
        request("127.0.0.1");
        assertTrue(until(() -> got(STATE, "STATE", 2) && service.getConnectState() == 3));
    }
}

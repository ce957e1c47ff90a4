/*
 * Brings the app up for the navi job tests, much as a cold launch does. It clears four static
 * singletons and creates NetworkService, then routes bind requests for the plain and
 * foreground-start intents to that one service instance. Binding to MobileAPConnector is made to
 * fail, MainActivity is started, and connect() links it to the navi object on 127.0.0.1. The navi,
 * the activity and the service are kept in static fields, so start() must run before connect(),
 * stop() or started().
 */
package com.solronix.finewifiremocon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.solronix.mobileap.MobileAPConnector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.NaviStandIn;

/** MainActivity as IntroActivity starts it, NetworkService bound, linked to the stand-in navi on loopback. */
final class NaviApp {
    static NaviStandIn navi;
    static MainActivity main;
    static NetworkService service;

    static MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        navi = StandIns.navi();
        StandIns.web();
        // 새 프로세스처럼: 앞 테스트의 컨텍스트를 쥔 싱글턴을 비운다.
        for (Class<?> c : new Class<?>[] {com.solronix.calendar.provider.DataInstance.class, com.solronix.finewifiremocon.database.HistoryProvider.class,
                com.solronix.datamanager.DataManager.class, com.solronix.calendar.provider.CalendarProviderConnector.class}) {
            // Each of these classes keeps its singleton in a static field named _instance.
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Robolectric does not bind services by itself. Both intents get the binder of this one
        // instance, so the test can read its state directly through the field.
        service = Robolectric.buildService(NetworkService.class).create().get();
        Intent ni = new Intent(app, NetworkService.class);
        for (Intent i : new Intent[] {ni, new Intent(ni).setAction(NetworkService.ACTION.STARTFOREGROUND_ACTION)})
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(), service.onBind(i));
        // 핫스팟 검색은 이 호스트의 이웃 표(ip neigh)를 읽으므로 띄우지 않고, 연결 요청은 connect() 가 보낸다.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MobileAPConnector.class));
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        connect();
        return main;
    }

    /** 핫스팟 검색이 내비를 찾은 것처럼 연결을 요청한다. */
    static void connect() throws Exception {
        // Drops any current link first, so that each connect starts cleanly, for example after a
        // test changes the navi's tid or version.
        stop();
        // Clears the navi's frame log so that only frames from this connection are counted.
        navi.received().clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.solronix.smartfinedrive.request_connect").putExtra("count", 1).putExtra("address0", "127.0.0.1"));
        // Waits until the service reports connect state 3 and MainActivity holds its service
        // reference, and then until the navi has received a 0x83 frame.
        assertTrue(until(() -> service.getConnectState() == 3 && main.msbNetworkService != null));
        assertTrue(navi.await(0x83, 5000) != null);
        idle();
    }

    static void stop() throws Exception {
        navi.disconnect();
        // The result of until is ignored here; a link that will not drop only costs the ten-second
        // wait.
        until(() -> service.getConnectState() != 3);
    }

    /**
     * Consumes the next started intent and builds the activity named in its component. It fails
     * with an exception if nothing was started.
     */
    static Activity started() throws Exception {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to ten seconds of wall time, idling the main looper each pass. It
     * returns false instead of failing, so callers wrap it in assertTrue where it matters.
     */
    static boolean until(BooleanSupplier c) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (c.getAsBoolean()) return true;
        }
        return false;
    }
}

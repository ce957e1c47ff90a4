/*
 * Tests the push path: GcmListenService handles a received intent, stores it through
 * PushMsgHistoryProvider and posts notification 0. Other tests cover token registration with the
 * web server and the user's push settings. Before each test, the DataInstance and
 * PushMsgHistoryProvider singletons are cleared by reflection, and DataInstance is recreated with
 * push on. The default time zone is also moved so the local clock reads 12:30. @After restores the
 * captured zone, because TimeZone.setDefault affects the whole JVM.
 */
package com.solronix.finewifiremocon.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.common.*;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonElement;
import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.*;
import com.solronix.finewifiremocon.database.PushMsgHistoryProvider;
import com.solronix.network.SafeCoinAPI;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import standin.WebServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The default zone is captured when JUnit creates the instance for a test, before clockAt
     * moves it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private DataInstance data;

    @Before
    public void fresh() {
        // Nulling the static _instance fields makes createInstance and getInstance build new
        // objects for this test's application, so no setting carries over.
        ReflectionHelpers.setStaticField(DataInstance.class, "_instance", null);
        ReflectionHelpers.setStaticField(PushMsgHistoryProvider.class, "_instance", null);
        data = DataInstance.createInstance(app);
        data.setPushUseFlag(true);
        clockAt(12);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The phone's clock shows hour:30. */
    private static void clockAt(int hour) {
        // Minutes to add to UTC so that local time becomes hour:30. The double modulo maps Java's
        // negative remainders into 0..1439, and values above 720 turn negative, keeping the offset
        // within -719..720. For example, at 20:00 UTC with hour 12: 750-1200=-450, which maps to
        // 990, which becomes -450, giving GMT-07:30. Aiming at :30 keeps the hour unchanged even
        // if a minute passes before the assertion.
        int m = (int) (((hour * 60 + 30 - System.currentTimeMillis() / 60000 % 1440) % 1440 + 1440) % 1440);
        if (m > 720) m -= 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%c%02d:%02d", m < 0 ? '-' : '+', Math.abs(m) / 60, Math.abs(m) % 60)));
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    private static void push(String title, String url) {
        // Builds the RECEIVE intent with title, message and url_link extras. The message is the
        // title plus " body", which the history dialog shows later.
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title).putExtra("message", title + " body").putExtra("url_link", url);
        Robolectric.buildService(GcmListenService.class, i).create().startCommand(0, 1);
    }

    private List<String> stored() {
        List<String> titles = new ArrayList<>();
        // Titles in the provider's query order, which the assertions expect newest first.
        try (Cursor c = PushMsgHistoryProvider.getInstance(app).queryPushMsgHistory()) {
            while (c.moveToNext()) titles.add(c.getString(c.getColumnIndex("TITLE")));
        }
        return titles;
    }

    private String posted() {
        // Notification id 0; null when nothing has been posted.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void tokenArrivingAfterTheLinkReachesServer() throws Exception {
        WebServerStandIn web = StandIns.web();
        StandIns.playServices();
        // Registers the MAC with REQF101 to get the key to which the server binds the push token.
        String key = SafeCoinAPI.get("REQF101?MAC=00:11:22:33:44:77&EML=enc&VER=3.8.7", SafeCoinAPI.getURL_14807()).getString("SmartFineFUCKey");
        FineRemoconApp.getApp().smartFineFUCKey = key;
        GcmManager gcm = new GcmManager(app);
        // the navi link completes first, and MainActivity registers before Google's token has come
        gcm.regKey2FineServer();
        // Waits until the main looper has a pending task, which is taken as the server's reply to
        // registration, and fails after 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(10))
            assertTrue("no answer", System.currentTimeMillis() < end);
        // init runs only after the key registration has gone out, so the token reaches the server
        // second, the order this test covers.
        gcm.init();
        Intent reg = shadowOf(app).getNextStartedService();
        // The service intent that init started is handled directly on this thread.
        Robolectric.buildIntentService(GcmRegIntentService.class, reg).create().handleIntent();
        // Reads the token for GcmPref.PROJECT_NUM and the GCM scope, then waits for a server user
        // record that holds both the key and the token.
        String token = InstanceID.getInstance(app).getToken(GcmPref.PROJECT_NUM, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        MoreTabTest.waitFor(() -> {
            synchronized (web) {
                for (JsonElement u : web.db.getAsJsonArray("users"))
                    if (u.toString().contains(key) && u.toString().contains(token)) return true;
            }
            return false;
        });
    }

    @Test
    public void tokenRefreshRestartsRegistration() {
        // A token refresh has to start GcmRegIntentService again; the check is the class of the
        // next started service.
        Robolectric.buildService(GcmInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(GcmRegIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushIsStoredNotifiedAndOpened() {
        String url = "http://www.portal.example/custcenter/notice.do";
        push("공지", url);
        assertEquals(Collections.singletonList("공지"), stored());
        assertEquals("공지", posted());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // Opens the intent saved in the notification's content PendingIntent. The activity should
        // start a view of the url and then finish.
        NotiReactActivity r = Robolectric.buildActivity(NotiReactActivity.class, shadowOf(n.contentIntent).getSavedIntent()).create().get();
        assertEquals(url, shadowOf(r).getNextStartedActivity().getDataString());
        assertTrue(r.isFinishing());
        PushMsgHistoryActivity h = Robolectric.buildActivity(PushMsgHistoryActivity.class).setup().get();
        ListView list = h.findViewById(com.solronix.finewifiremocon.R.id.lv_push_msg_list);
        // populateItems makes the ListView create its row views, so row 0 can be clicked.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        assertEquals("공지 body", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK click before the started activity is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(url, shadowOf(h).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushPrefsAndNightWindow() {
        // Each push arrives at hour:30. With night pushes off, only the 9:30 and 20:30 pushes are
        // stored, so 8:30 and 21:30 fall outside the allowed window.
        for (int hour : new int[] {8, 9, 20, 21}) {
            clockAt(hour);
            push("h" + hour, null);
        }
        assertEquals(Arrays.asList("h20", "h9"), stored());
        // With the night flag on, the 23:30 push gets through. With push then turned off, the
        // 12:30 push is dropped, so "night" is both the newest stored title and the posted
        // notification.
        data.setPushNightUseFlag(true);
        clockAt(23);
        push("night", null);
        data.setPushUseFlag(false);
        clockAt(12);
        push("off", null);
        assertEquals(Arrays.asList("night", "h20", "h9"), stored());
        assertEquals("night", posted());
    }

    @Test
    public void historyKeepsTheNewest50() {
        // Sends 51 pushes against a cap of 50. The oldest, m1, is dropped and the rest are
        // returned newest first, m51 down to m2.
        for (int i = 1; i <= 51; i++) push("m" + i, null);
        List<String> titles = stored();
        assertEquals(50, titles.size());
        assertEquals("m51", titles.get(0));
        assertEquals("m2", titles.get(49));
    }
}

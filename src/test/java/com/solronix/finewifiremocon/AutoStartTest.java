/*
 * Robolectric tests for the ways MainActivity is launched without the user: a power-connected
 * broadcast, a Bluetooth ACL connection to the saved car device, a DC_CONNECTED broadcast, a
 * charging job and a recovery alarm after the app was marked killed. Each test starts from a
 * cleared DataInstance singleton and cleared static flags. It sets the preferences the path
 * depends on and fires the trigger. It then drains the main looper and checks either the activity
 * started directly or the intent saved in notification 7. assertMain pins the AUTO_START extra: 1
 * for power or charging, 2 for Bluetooth or DC.
 */
package com.solronix.finewifiremocon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.*;
import android.bluetooth.BluetoothDevice;
import android.content.*;
import android.net.*;
import android.os.*;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.jobschedule.*;
import com.solronix.utils.RecoveryAlarm;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DataInstance data;

    @Before
    public void fresh() {
        // Resetting the static _instance field and both static flags gives each test the same
        // starting state; later tests assert on both flags.
        ReflectionHelpers.setStaticField(DataInstance.class, "_instance", null);
        FineRemoconApp.mbRecovery = FineRemoconApp.mbIsBtDetectStart = false;
        data = DataInstance.createInstance(app);
        // The Bluetooth path is exercised with BLUETOOTH_CONNECT already granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * Idling the main looper lets receivers finish before the check; the result is the activity
     * they started directly, or null when none was.
     */
    private Intent send(Intent i) {
        app.sendBroadcast(i);
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The intent behind the "tap to start" notification (id 7), which is then cleared. */
    private Intent tapped() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(7);
        // Cancelling every notification means a later tapped() returns null unless a new one was
        // posted, which the negative cases rely on.
        nm.cancelAll();
        return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * getIntExtra defaults to 0, so a missing AUTO_START extra fails both expected values;
     * NEW_TASK is required because the start comes from a non-activity context.
     */
    private static void assertMain(Intent i, int autoStart) {
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(autoStart, i.getIntExtra("AUTO_START", 0));
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private Intent acl(String name) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99");
        shadowOf(d).setName(name);
        // The receiver must not start an activity directly for an ACL connection; the result is
        // whatever notification it posted.
        assertNull(send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, d)));
        return tapped();
    }

    private Intent job() {
        // onStartJob is called with null parameters and must return false, meaning no work is left
        // running, before the posted notification is read.
        assertFalse(Robolectric.buildService(SyncJobService.class).create().get().onStartJob(null));
        return tapped();
    }

    @Test
    public void powerConnectedStartsMain() {
        data.putPowerConnectingGuide(true);
        assertMain(send(new Intent(Intent.ACTION_POWER_CONNECTED)), 1);
    }

    @Test
    public void carBluetoothStartsMainThroughNotification() {
        data.setAgreement1712(true);
        data.setBTConDeviceName("My Car");
        assertMain(acl("My Car"), 2);
        assertTrue(FineRemoconApp.mbIsBtDetectStart);
    }

    @Test
    public void chargingJobStartsMainThroughNotification() {
        // A sticky ACTION_BATTERY_CHANGED with EXTRA_PLUGGED set to AC is the battery state
        // isCharging is checked against.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        assertTrue(jobUtil.isCharging(app));
        jobUtil.setUpdateJob(app);
        // Job id 0x1000 must target SyncJobService, require charging, persist, and wait at least
        // 3000 ms.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0x1000);
        assertEquals(SyncJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isRequireCharging() && job.isPersisted() && job.getMinLatencyMillis() == 3000);
        data.putPowerConnectingGuide(true);
        assertMain(job(), 1);
    }

    @Test
    public void recoveryAlarmRestartsAKilledMain() {
        data.putKilled(true);
        RecoveryAlarm.setTaskKillCheckAlarm(app);
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // A one-minute wakeup on the elapsed clock: the trigger is 60000 ms after the current
        // elapsedRealtime.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
        am.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(FineRemoconApp.mbRecovery);
        // After the fired alarm is consumed, exactly one alarm is still scheduled.
        assertEquals(1, am.getScheduledAlarms().size());
    }

    @Test
    public void autoStartConditions() {
        data.setBTConDeviceName("My Car");
        // Conditions are added one at a time; with no consent, or with a device name other than
        // the saved one, nothing is posted.
        assertNull("no terms consent", acl("My Car"));
        data.setAgreement1712(true);
        assertNull("other device", acl("Other Car"));
        // DC_CONNECTED posts the notification instead of starting directly, with AUTO_START 2.
        assertNull(send(new Intent("com.solronix.DC_CONNECTED")));
        assertMain(tapped(), 2);
        data.putBTDeviceConnectingGuide(false);
        // With the Bluetooth guide off, even the matching device posts nothing.
        assertNull("BT guide off", acl("My Car"));

        Intent power = new Intent(Intent.ACTION_POWER_CONNECTED);
        // With the power guide off, neither the broadcast nor the charging job starts or notifies.
        assertNull("power guide off", send(power));
        assertNull(job());
        data.putPowerConnectingGuide(true);
        data.setFinish_When_WiFi_Connected_Flag(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the guide on and finish-on-Wi-Fi set, only the isConnected argument changes between
        // passes: false lets both paths start, true blocks both.
        for (boolean wifi : new boolean[] {false, true}) {
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
            assertEquals("Wi-Fi connected " + wifi, wifi, send(power) == null);
            assertEquals(wifi, job() == null);
        }

        data.putKilled(false);
        // With the killed flag cleared, RecoveryReceiver must not restart MainActivity.
        new com.solronix.fineremocon.receiver.RecoveryReceiver().onReceive(app, new Intent());
        assertNull("not killed", shadowOf(app).getNextStartedActivity());
    }
}

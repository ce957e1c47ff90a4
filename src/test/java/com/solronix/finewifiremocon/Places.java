/*
 * Shared setup for the screen tests. phone() resets app singletons and caches and supplies
 * permissions, a location fix and mounted storage. main() builds on it with an account, stored
 * navi device info and pre-bound services, then starts MainActivity once the app holds a key.
 * locate, until and idle drive location and the main looper's clock, while started, open, click
 * and text find activities, dialogs and views for assertions. until advances 100 ms of looper time
 * per poll, so delayed posts run while background threads take wall time.
 */
package com.solronix.finewifiremocon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.*;
import android.app.*;
import android.content.*;
import android.location.*;
import android.os.*;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.finewifiremocon.model.CacheManager;
import com.solronix.mobileap.MobileAPConnector;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity started as by a user who has a Google account and linked this navi before (the state that link left). */
public final class Places {
	/**
	 * Default fix given by phone(); ParkingTest's park() stores rows at these coordinates too.
	 */
	public static final double LAT = 37.5009, LON = 127.0361;

	public static MainActivity main(String naviVersion) throws Exception {
		return main("889000000001", naviVersion);
	}

	public static MainActivity main(String tid, String naviVersion) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", app.getBaseContext());
		shadowOf(AccountManager.get(app)).addAccount(new Account("driver@example.com", "com.google"));
		phone();
		new Environment(app).putDefualtDeviceInfo(tid, "MONSTER 8", naviVersion, "00:11:22:33:44:55");
		// Robolectric reports the call state inside listen(), a phone does it later
		PhoneCallListener.createInstance(app).setPhoneActionListener((c, n) -> { });
		// The binder of one NetworkService instance answers both the plain and the
		// foreground-action intent; bindings are registered per intent, so each intent needs its
		// own entry.
		IBinder ns = Robolectric.buildService(NetworkService.class).create().get().onBind(null);
		bind(new Intent(app, NetworkService.class), ns);
		bind(new Intent(app, NetworkService.class).setAction("com.solronix.fineremocon.action.startforeground"), ns);
		bind(new Intent(app, MobileAPConnector.class), Robolectric.buildService(MobileAPConnector.class).create().get().onBind(null));
		// REQF101 starts in onCreate; on a phone its key comes before the tabs' first loads, 1 s after resume
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		// Idles until smartFineFUCKey is non-empty, failing with "no key" after 20 s of wall time.
		// Only then do start, postCreate and resume run.
		for (long end = System.currentTimeMillis() + 20000; FineRemoconApp.getApp().smartFineFUCKey.isEmpty(); Thread.sleep(20)) {
			assertTrue("no key", System.currentTimeMillis() < end);
			idle();
		}
		return c.start().postCreate(null).resume().visible().get();
	}

	public static BeforeDriveActivity beforeDrive(MainActivity m) throws Exception {
		BeforeDriveActivity b = (BeforeDriveActivity) m.getLocalActivityManager().getActivity("TAB_TAG_BEFORE_DRIVE");
		// Waits until the first recent destination of the before-drive tab has a name.
		until(() -> b.mllRecentDst.get(0).poi_name != null);
		return b;
	}

	/** A new app process (empty singletons and caches) on a phone with the permissions granted, location on and storage mounted. */
	public static void phone() throws Exception {
		StandIns.web();
		Application app = RuntimeEnvironment.getApplication();
		// Clearing the static _instance fields drops objects that earlier tests left behind.
		ReflectionHelpers.setStaticField(HistoryProvider.class, "_instance", null);
		ReflectionHelpers.setStaticField(DataInstance.class, "_instance", null);
		CacheManager.getInstance().deleteCaches();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		// Marks gps and network as allowed location providers, then gives GPS a fix at LAT, LON.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
		locate(app, LAT, LON);
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Creates the external storage directory so that files can be written under it.
		android.os.Environment.getExternalStorageDirectory().mkdirs();
	}

	private static void bind(Intent i, IBinder b) {
		// Ties this exact intent to its component and binder, so bindService with it receives b.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(), b);
	}

	public static void locate(Context c, double lat, double lon) {
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// GPS is enabled first, then the fix is simulated as that provider's location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	/** Runs the main looper and its clock until the app's threads, servers and navi have answered. */
	public static void until(Callable<Boolean> done) throws Exception {
		// Runs for up to 20 s of wall time, sleeping 20 ms and moving the looper clock 100 ms each
		// round. On timeout it checks once more and fails with "timed out" only if that last check
		// is still false.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.call()) return;
		}
		assertTrue("timed out", done.call());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Intent started(Class<?> cls) {
		// Consumes started intents until one names cls. Any intents before it are dropped, and
		// null is returned when none match.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
		return null;
	}

	public static <T extends Activity> T open(Class<T> cls, Intent i) {
		// setup() takes the activity through create, start, postCreate and resume and makes it
		// visible.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	public static void click(int id) {
		// Clicks the view with the id in the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	public static String text(Object in, int id) {
		// Takes an activity or a view as the root and returns the text of the TextView with the
		// id; any other root type fails the cast.
		return ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText().toString();
	}
}

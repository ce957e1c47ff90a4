package com.solronix.safetycoin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.*;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.*;
import com.solronix.finewifiremocon.model.CacheManager;
import com.solronix.mobileap.MobileAPConnector;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Base of the drive-result tab tests: MainActivity started as on a later start (terms accepted, permissions granted,
 * navi known, Google account), its tab 4 opened. The shadows let TabHost and ActivityGroup run their own code, so tab
 * contents and group children live in a LocalActivityManager with getParent() as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Sandbox.class, RealTabs.Act.class,
		RealTabs.Group.class, RealTabs.Tab.class})
public abstract class DriveResultTab {
	/** The navi as the new server knows it, and a developer unit it does not know (the old server is asked with the phone MAC). */
	public static final String TID = "889000000001", DEVELOPER_TID = "810000000001";
	/** The seed's drives of that navi: days before today, metres, coins. */
	static final int[][] DRIVES = {{0, 36000, 2800}, {3, 17600, 1056}, {7, 47700, 4770}};

	public static MainActivity open(String tid, String naviVersion) throws Exception {
		return open(tid, naviVersion, "00:11:22:33:44:55");
	}

	/** As open, with the navi's MAC; the old server knows a developer unit by it. */
	static MainActivity open(String tid, String naviVersion, String mac) throws Exception {
		StandIns.web();
		CacheManager.getInstance().deleteCaches();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DataInstance.createInstance(app).setAgreement1712(true);
		DataInstance.createInstance(app).setMacAddress(mac);
		DataInstance.createInstance(app).putNewSafeCoinTID("");
		shadowOf(AccountManager.get(app)).addAccount(new Account("driver@example.com", "com.google"));
		new Environment(app).putDefualtDeviceInfo(tid, "MONSTER 8", naviVersion, mac);
		bind(app, NetworkService.class, "com.solronix.fineremocon.action.startforeground");
		bind(app, MobileAPConnector.class, null);
		// a phone reports the call state after listen() returns, Robolectric inside it
		PhoneCallListener.createInstance(app).setPhoneActionListener((mode, number) -> { });
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) m.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		idle();
		shadowOf(app).clearNextStartedActivities();
		return m;
	}

	/** Command threads close their wait dialog through the main looper after reporting; let that happen within the test. */
	@After
	public void waitDialogsClosed() throws InterruptedException {
		await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	private static void bind(Application app, Class<? extends Service> c, String action) {
		Intent i = new Intent(app, c).setAction(action);
		Service s = Robolectric.buildService(c, i).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, c), s.onBind(i));
	}

	public static Activity child() {
		return SafetyCoinActivityGroup.instance.getCurrentActivity();
	}

	/** The activity a screen started, created from its intent. */
	static <T extends Activity> T started(Class<T> c) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (!c.getName().equals(i.getComponent().getClassName())) throw new AssertionError(i);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The texts of the views, space-separated. */
	static String text(Object in, int... ids) {
		View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		StringBuilder b = new StringBuilder();
		for (int id : ids) b.append(' ').append(((TextView) v.findViewById(id)).getText());
		return b.substring(1);
	}

	/** Metres (field 1) or coins (2) of the seed drives on matching days. */
	static long sum(int field, Predicate<LocalDate> in) {
		long s = 0;
		for (int[] d : DRIVES) if (in.test(LocalDate.now().minusDays(d[0]))) s += d[field];
		return s;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper, 100 ms of its clock per step, until the condition holds; threads and stand-ins answer meanwhile. */
	public static void await(BooleanSupplier ok) throws InterruptedException {
		long end = System.nanoTime() + 15_000_000_000L;
		idle();
		while (!ok.getAsBoolean()) {
			if (System.nanoTime() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
			idleFor(100);
		}
	}
}

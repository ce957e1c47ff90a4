/*
 * Lazily starts, once per JVM, the web server and the navi server that tests connect to. It also
 * installs Play services packages into Robolectric's package manager. The two getters are static
 * synchronized methods, so simultaneous first calls still start only one instance each. Later
 * calls return the same object, whose state therefore carries over between tests.
 */
package com.solronix.finewifiremocon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.solronix.common.NetworkClientSrv;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;

import standin.NaviStandIn;
import standin.WebServerStandIn;

/** One stand-in navi and one replacement web server per test JVM, on loopback; Google Play services as on a phone. */
public final class StandIns {
    private static WebServerStandIn web;
    private static NaviStandIn navi;

    public static synchronized WebServerStandIn web() throws IOException {
        // Seeded from stubs/standin/seed.json on the first call only.
        if (web == null) web = WebServerStandIn.start("stubs/standin/seed.json");
        return web;
    }

    public static synchronized NaviStandIn navi() throws IOException {
        if (navi == null) {
            // Binding port 0 lets the OS choose a free port. The socket is closed before the navi
            // server binds that port, and NetworkClientSrv.PORT is set first so the app connects
            // to the same number.
            try (ServerSocket s = new ServerSocket(0)) {
                NetworkClientSrv.PORT = s.getLocalPort();
            }
            navi = new NaviStandIn(NetworkClientSrv.PORT).start();
        }
        return navi;
    }

    /** Google Play services and Play Store installed and signed with the certificate the library accepts. */
    public static void playServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads, by reflection, the first entry of zzm's static zza array; its zzf method supplies
        // the signature bytes given to both packages.
        Object cert = ((Object[]) ReflectionHelpers.getStaticField(Class.forName("com.google.android.gms.common.zzm"), "zza"))[0];
        for (String p : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = p;
            pi.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            pi.signatures = new Signature[] {new Signature((byte[]) ReflectionHelpers.callInstanceMethod(cert, "zzf"))};
            pi.applicationInfo = new ApplicationInfo();
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        // Fails at once if the library's own availability check still rejects the installed
        // packages, instead of letting a later Play services call fail obscurely.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(app) != ConnectionResult.SUCCESS) throw new AssertionError("Play services check");
    }
}

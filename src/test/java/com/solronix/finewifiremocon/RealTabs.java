/*
 * Groups Robolectric shadows that a test lists in its @Config. Host and Spec override no method,
 * so the framework's own TabHost and TabSpec code runs in place of the default shadows. Act, Group
 * and Tab form one inheritance chain, so the single getParent override applies to Activity,
 * ActivityGroup and TabActivity alike.
 */
package com.solronix.finewifiremocon;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric's own TabHost/TabActivity shadows launch no tab activity: these let the framework code run. */
public final class RealTabs {
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class Spec {}

    /** getParent() as the framework keeps it, so group children reach their group. */
    @Implements(android.app.Activity.class)
    public static class Act extends ShadowActivity {
        @org.robolectric.annotation.RealObject private android.app.Activity real;

        @org.robolectric.annotation.Implementation
        protected android.app.Activity getParent() {
            // Reads the real activity's private mParent field by reflection, so a child started
            // inside a group reports that group as its parent.
            return org.robolectric.util.ReflectionHelpers.getField(real, "mParent");
        }
    }

    @Implements(ActivityGroup.class)
    public static class Group extends Act {}

    @Implements(TabActivity.class)
    public static class Tab extends Group {}

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class Sandbox {
        @org.robolectric.annotation.Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context c, android.content.Intent i) {
            // Returns false for every context and intent, so activity starts take the ordinary
            // path.
            return false;
        }
    }
}

/*
 * Checks that the test runtime loads the app's own FineRemoconApp under its real package name. It
 * also checks that the dialog_connect layout inflates from the app's resources with a message
 * TextView and two Buttons.
 */
package com.solronix.finewifiremocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesJoinTest {

    @Test
    public void dialogConnectInflatesFromAppResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.solronix.finewifiremocon", app.getPackageName());
        assertTrue(app instanceof FineRemoconApp);
        // Resolving the R constant back to its entry name confirms that the generated ids match
        // the loaded resource table.
        assertEquals("dialog_connect", app.getResources().getResourceEntryName(R.layout.dialog_connect));

        View root = LayoutInflater.from(app).inflate(R.layout.dialog_connect, null);
        assertTrue(root.findViewById(R.id.dialog_message) instanceof TextView);
        assertTrue(root.findViewById(R.id.dialog_positive) instanceof Button);
        assertTrue(root.findViewById(R.id.dialog_negative) instanceof Button);
    }
}

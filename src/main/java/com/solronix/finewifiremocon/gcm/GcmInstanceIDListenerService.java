/*
 * When the instance ID token is refreshed, starts GcmRegIntentService again so a new registration
 * token is requested.
 */
package com.solronix.finewifiremocon.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GcmRegIntentService.class);
        startService(intent);
    }
}

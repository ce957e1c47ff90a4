package com.solronix.finewifiremocon.gcm;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GcmRegIntentService extends IntentService {
    private final static String TAG = "RegistrationIntentService";

    public GcmRegIntentService() {
        super(TAG);
    }

    /**
     * Runs on the IntentService worker thread. It ends by broadcasting completion with the token,
     * and broadcasts no completion if getToken threw IOException.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //1.regi-key 생성중 알림
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(GcmPref.REGISTRATION_GENERATING));

        //2.구글서버를 통해 GCM regi-key생성 요청...
        InstanceID instanceID = InstanceID.getInstance(this);
        String token = null;
        try {
            // Locks on the TAG string constant, so getToken calls in this process that lock the
            // same interned string run one at a time.
            synchronized (TAG) {
                token = instanceID.getToken(GcmPref.PROJECT_NUM, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //3.GCM regi-key생성 완료...
        Intent registrationComplete = new Intent(GcmPref.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}

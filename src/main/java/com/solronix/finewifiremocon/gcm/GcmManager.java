/*
 * Registers the device for push and reports its token to the server. init() first installs one
 * local-broadcast receiver for the three registration actions in GcmPref, then starts
 * GcmRegIntentService if Play Services is available. When the service broadcasts
 * REGISTRATION_COMPLETE, the receiver stores the token in mToken and calls regKey2FineServer. That
 * method runs a Command which sends the app's key and the token through SafeCoinAPI.get and keeps
 * the JSON reply in mObjCommandRet. Once that reply contains "success", later completions send
 * nothing. deinit() removes the receiver, and the listener callbacks only log.
 */
package com.solronix.finewifiremocon.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.network.Command;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmManager implements Command.CommandListener {
    private static final String TAG = GcmManager.class.getSimpleName();
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private Context mContext;
    //GCM
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    //GCM regID
    private String mToken;
    /**
     * Holds the last server reply for this manager. It stays null until the first request and
     * gates every later request.
     */
    private JSONObject mObjCommandRet;
    private Command mCommandRegister;

    public GcmManager(Context context) {
        this.mContext = context;
    }

    /**
     * The receiver is registered before the service is started so the completion broadcast already
     * has a listener when it arrives.
     */
    public void init() {
        Log.i(TAG, "init");
        registBroadcastReceiver();
        getInstanceIdToken();
    }

    /**
     * GCM
     */
    public void getInstanceIdToken() {
        // Without Play Services no token is requested, and no completion broadcast or server call
        // follows.
        if (checkPlayServices()) {
            Intent intent = new Intent(mContext, GcmRegIntentService.class);
            mContext.startService(intent);
        }
    }

    public void registBroadcastReceiver() {
        // The null check keeps repeated calls from creating and registering a second receiver.
        if (mRegistrationBroadcastReceiver == null) {
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    // Only REGISTRATION_COMPLETE acts. The ready and generating actions are
                    // received and ignored.
                    if (action.equals(GcmPref.REGISTRATION_READY)) {
                        //reg token 로드대기
                    } else if (action.equals(GcmPref.REGISTRATION_GENERATING)) {
                        //reg token 생성중
                    } else if (action.equals(GcmPref.REGISTRATION_COMPLETE)) {
                        // The "token" extra is the one put on the completion intent by
                        // GcmRegIntentService.
                        mToken = intent.getStringExtra("token");
                        regKey2FineServer();
                    }
                }
            };

            // Registering BroadcastReceiver
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(GcmPref.REGISTRATION_READY));

            // The same receiver object is added under a second filter, so one receiver handles all
            // three actions.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(GcmPref.REGISTRATION_GENERATING));

            LocalBroadcastManager.getInstance(mContext).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(GcmPref.REGISTRATION_COMPLETE));
        }
    }

    public void deinit() {
        try {
            // A single unregister call removes the receiver from all three filters it was
            // registered with.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRegistrationBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether Google Play Services is available on the device.
     * @return true if available
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.e(TAG, "This device is not supported.");
            return false;
        }
        return true;
    }

    public void regKey2FineServer() {
        // Each call creates and starts a new Command and replaces the reference held in
        // mCommandRegister.
        mCommandRegister = new Command(mContext) {

            @Override
            public void doAction(Bundle data) throws NetworkException, JSONException {
                // Retrieving the registration ID
                String emailKey = FineRemoconApp.getApp().smartFineFUCKey;

                // Keys of two characters or fewer are rejected. For example, "ab" only logs, while
                // "abc" proceeds to the request.
                if (emailKey.length() > 2) {
                    //unique key 매칭이 된 대상일 경우에만 진입...
                    if (mObjCommandRet == null || !mObjCommandRet.toString().contains("success")) {
                        // The query carries the key, the fixed OS type and the current token.
                        String path = "REQF103?KEY=" + emailKey + "&OSTYPE=Android&DEVTOKEN=" + mToken;
                        mObjCommandRet = SafeCoinAPI.get(path, SafeCoinAPI.getURL_14807());
                    }
                } else {
                    Log.e(TAG, "emailKey length error : " + emailKey);
                }
            }
        }.start();
    }

    @Override
    public void onSuccess(Command command, Bundle data) {
        Log.i(TAG, "%%%%% reg notify key success.");
    }

    @Override
    public void onFail(Command command, int exceptionType, String msg) {
        Log.e(TAG, "%%%%% reg notify key fail.s");
    }
}

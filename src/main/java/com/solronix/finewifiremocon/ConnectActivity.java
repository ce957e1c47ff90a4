/*
 * Shows a dialog asking the user to accept a device connection, using the device name, TID and
 * message from the launching intent, and posts a notification that brings the dialog back to the
 * front. Accepting broadcasts ACTION_CONNECT_RESULT with true plus the TID and device name, shows
 * a progress view, then waits for the connected broadcast or a 30-second timeout. The connected
 * broadcast opens MainActivity and finishes. The timeout clears the stored default device info,
 * shows a failure toast and finishes. Declining, or closing without accepting, broadcasts false
 * once and clears the device info.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class ConnectActivity extends Activity {
    private static final String TAG = "ConnectActivity";

    /**
     * Thirty seconds in milliseconds, the delay for the timeout message armed in sendResult after
     * the user accepts.
     */
    private static final int TIMEOUT_TRY_CONNECT = 30*1000;

    private TextView _message = null;
    private Button _positive = null;
    private Button _negative = null;

    public static final String EXTRA_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRA_MESSAGE = "MESSAGE";
    public static final String EXTRA_TID = "TID";

    /**
     * Becomes true only when the positive button is pressed; onDestroy treats any other close as a
     * failed connection.
     */
    private boolean _result = false;
    /**
     * Set only on the decline path, so the false result that sendResult already broadcast is not
     * sent a second time by onDestroy.
     */
    private boolean _resultSent = false;

    private String _tid = null;
    private String _deviceName = null;

    /**
     * Registered only on the accept path; any broadcast on the connected action counts as success,
     * and its extras are not read.
     */
    private BroadcastReceiver _connectRceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels the pending timeout (message what 0) so it cannot clear the device info
            // after the connection succeeded.
            if(_handlerTimeOut != null)
                _handlerTimeOut.removeMessages(0);

            // The receiver unregisters itself, so the later unregister in onDestroy throws
            // IllegalArgumentException, which is caught there.
            unregisterReceiver(_connectRceiver);

            Intent page = new Intent(ConnectActivity.this, MainActivity.class);
            startActivity(page);
            finish();
        }
    };

    public static final String ACTION_CONNECT_RESULT = "com.solronix.smartfinedrive.connect.result";
    public static final String EXTRA_RESULT = "RESULT";

    /**
     * Created without a Looper, so it binds to the thread that builds the activity and runs on the
     * UI thread. Its only message is the delayed 0 from sendResult. On this path _result is
     * already true, so onDestroy does not repeat the cleanup.
     */
    private Handler _handlerTimeOut = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Environment env = new Environment(getApplicationContext());
            env.putDefualtDeviceInfo(null, null, null, null);

            Toast.makeText(ConnectActivity.this.getApplicationContext(),
                    R.string.err_connect_fail, Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only API 26 gets an unspecified orientation; every other version is locked to portrait.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connect);
        // Lets the dialog appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        _message = (TextView)findViewById(R.id.dialog_message);
        _positive = (Button)findViewById(R.id.dialog_positive);
        _negative = (Button)findViewById(R.id.dialog_negative);

        _positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _result = true;
                sendResult();
            }
        });

        _negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _result = false;
                sendResult();
            }
        });

        Intent intent = getIntent();
        _deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);
        _tid = intent.getStringExtra(EXTRA_TID);

        String message = intent.getStringExtra(EXTRA_MESSAGE);

        // Starts as refused, so backing out or being destroyed before the positive button is
        // pressed follows the failure branch in onDestroy.
        _result = false;

        if(_deviceName != null)
            setTitle(_deviceName);

        if(message != null)
            _message.setText(message);

        // REORDER_TO_FRONT makes a notification tap raise the running dialog instead of stacking a
        // new copy. FLAG_IMMUTABLE is used from API 23 on, and 0 below that.
        Intent intentPending = new Intent(getApplicationContext(), ConnectActivity.class);
        intentPending.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                intentPending,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0
        );
        // The content text is read from the message view after setText, so it shows the extra
        // message when one was given, or the layout default otherwise. Because auto-cancel is off,
        // the notification stays until onDestroy cancels it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getText(R.string.noti_new_device_title))
                .setContentText(_message.getText())
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setWhen(System.currentTimeMillis());
        FineRemoconApp.getApp().notification(FineRemoconApp.NOTI_STATE, mBuilder.build());
    }

    @Override
    protected void onDestroy() {
        if(_handlerTimeOut != null) {
            _handlerTimeOut.removeMessages(0);
        }
        // Covers a decline as well as a plain close. After a decline, _resultSent stops a second
        // broadcast, but the device info is still cleared and the toast still shown.
        if(_result == false) {
            Environment env = new Environment(getApplicationContext());
            env.putDefualtDeviceInfo(null, null, null, null);

            Toast.makeText(getApplicationContext(),
                    R.string.err_connect_fail, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(ACTION_CONNECT_RESULT);
            intent.putExtra(EXTRA_RESULT, _result);
            if(!_resultSent)
                sendBroadcast(intent);
            finish();
        }
        // The receiver is registered only after the user accepts, and the connected receiver may
        // already have removed it, so a failed unregister is expected here.
        try {
            unregisterReceiver(_connectRceiver);
        } catch (IllegalArgumentException e) {
            // Not registered, or already unregistered after the connected broadcast.
        }

        super.onDestroy();

        FineRemoconApp.getApp().cancelNotification(FineRemoconApp.NOTI_STATE);
    }

    private void sendResult() {
        Intent intent = new Intent(ACTION_CONNECT_RESULT);
        intent.putExtra(EXTRA_RESULT, _result);

        // The accept path hides the message and both buttons so the user cannot answer twice, then
        // shows the progress view. The receiver and the timeout are armed only after the request
        // has been broadcast.
        if(_result) {
            _message.setVisibility(View.GONE);

            findViewById(R.id.dialog_progress).setVisibility(View.VISIBLE);
            findViewById(R.id.dialog_progress_comment).setVisibility(View.VISIBLE);

            _positive.setVisibility(View.GONE);
            _negative.setVisibility(View.GONE);

            intent.putExtra(EXTRA_TID, _tid);
            intent.putExtra(EXTRA_DEVICE_NAME, _deviceName);

            sendBroadcast(intent);
            registerReceiver(_connectRceiver, new IntentFilter("com.solronix.smartfinedrive.connected"));

            _handlerTimeOut.sendEmptyMessageDelayed(0, TIMEOUT_TRY_CONNECT);
        } else {
            // The flag is set before finish, because finish leads to onDestroy, which checks it.
            _resultSent = true;
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}

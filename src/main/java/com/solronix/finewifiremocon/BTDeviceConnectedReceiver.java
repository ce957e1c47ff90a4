/*
 * Reacts to connection broadcasts by bringing up MainActivity with an auto-start extra. It exits
 * at once unless the connecting guide setting is on. A DC_CONNECTED broadcast always counts as a
 * connection, while an ACL connection counts only when the device name equals the saved name. On a
 * match it raises the app-wide detect flag. If no MainActivity instance exists and the agreement
 * flag is set, it starts MainActivity directly below API level 29, or posts a tappable
 * notification from level 29 up.
 */
package com.solronix.finewifiremocon;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solronix.calendar.provider.DataInstance;

public class BTDeviceConnectedReceiver extends BroadcastReceiver {

    private static final String TAG = BTDeviceConnectedReceiver.class.getName();
    /**
     * Key for the extra placed on the MainActivity launch intent built below.
     */
    public static final String EXTRA_AUTO_START = "AUTO_START";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The guide setting acts as a master switch: when it is off, nothing below runs.
        if ( !DataInstance.createInstance( context ).getBTDeviceConnectingGuide() )
            return;

        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
        boolean bConnected = false;
        if ( action.equals("com.solronix.DC_CONNECTED") ) {
            bConnected = true;
        } else if( BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) ){
            String name = DataInstance.createInstance( context ).getBTConDeviceName();
            // The match is by name, not by address, so any connecting device that carries the
            // saved name counts.
            bConnected = name.equals(device.getName()) ? true : false;
        }

        if ( bConnected ) {
            // Set on every matched connection, even when MainActivity is already running and
            // nothing is launched.
            FineRemoconApp.mbIsBtDetectStart = true;
            // A live MainActivity instance means the app is already open, so no launch or
            // notification follows.
            if( MainActivity.getInstance() == null ) {
                if (DataInstance.createInstance(context).getAgreement1712()) {
                    Intent autoRunIntent = new Intent(context, MainActivity.class);
                    autoRunIntent.putExtra(EXTRA_AUTO_START, 2 );
                    // NEW_TASK is needed because a receiver's context is not an activity.
                    autoRunIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);

                    // From Android 10 on, background activity starts are restricted, so the launch
                    // is offered as a notification the user taps.
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Runs on every matched connection. Creating a channel with an existing id
                        // leaves that channel as it is.
                        NotificationChannel channel = new NotificationChannel("finedrive_channel-01", "Finedrive", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(channel);

                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, autoRunIntent, 0);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "finedrive_channel-01")
                                .setSmallIcon(R.drawable.icon)
                                .setTicker(context.getString(R.string.app_name))
                                .setContentText("실행하려면 여기를 눌러 주세요.")
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                        NotificationCompat.BigTextStyle b = new NotificationCompat.BigTextStyle(mBuilder);
                        b.setSummaryText("더보기 +");
                        b.setBigContentTitle(context.getString(R.string.app_name));
                        b.bigText("안드로이드 10 이상에서는 자동실행이 불가 합니다. 실행을 원하실 경우 여기를 눌러 주세요.");

                        // The fixed id 7 makes a later connection replace the earlier notification
                        // instead of adding a second one.
                        notificationManager.notify(7, mBuilder.build());
                    } else {
                        context.startActivity(autoRunIntent);
                    }
                }
            }
        }
    }
}

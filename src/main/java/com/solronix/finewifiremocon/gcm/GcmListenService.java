/*
 * Handles an incoming push message by reading title, message and url_link from the data bundle and
 * posting a notification that opens NotiReactActivity with the link. The message is dropped before
 * anything is shown or stored when pushes are disabled, or when night pushes are off and the
 * current hour falls in the night window. On Jelly Bean and later a platform big-text notification
 * is built, and on older versions a plain NotificationCompat one. Every notification is posted
 * under id 0, so each push replaces the one shown before it. After posting, the message is written
 * to the push history provider. Any exception is printed and the remaining steps are skipped.
 */
package com.solronix.finewifiremocon.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.database.PushMsgHistoryProvider;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Calendar;

public class GcmListenService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    private NotificationManager mNotiManager;
    private PushMsgHistoryProvider pushmsg;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        try {
            // Must be set before either send method runs, because notification() and
            // cancelNotification() silently do nothing while it is null.
            mNotiManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            String title = data.getString("title");
            String message = data.getString("message");
            final String url_link = data.getString("url_link");

            // Checked before any notification or history write, so with pushes disabled the
            // message leaves no trace apart from this log line.
            if (!DataInstance.createInstance(getApplicationContext()).getPushUseFlag()) {
                //apk 설정에 따라 푸쉬 무시
                Log.e(TAG, "Push service is not allowed");
                return;
            }

            if (!DataInstance.createInstance(getApplicationContext()).getPushNightUseFlag()) {
                //야간 푸쉬 제거
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                // The night window covers hours 21 to 23 and 0 to 8 inclusive. For example, 08:59
                // gives hour 8 and is suppressed, 09:00 gives 9 and passes, and 22:10 gives 22 and
                // returns here.
                if (hour >= 21 || hour <= 8) {
                    Log.e(TAG, "Push service is not allowed at night");
                    return;
                }
            }

            // Both branches post under the same id and use the same tap target, so they differ
            // only in builder and style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                sendNotificationBigText(title, message, url_link);
            } else {
                sendNotification(title, message, url_link);
            }

            //수신한 Push를 히스토리 테이블에 저장
            pushmsg = PushMsgHistoryProvider.getInstance(getApplicationContext());
            // This runs only after the notification was posted, so an exception while posting also
            // skips the history row.
            pushmsg.insertMSGData(title, message, url_link);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create and show a big text notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotificationBigText(String title, String message, String url_link) {

        Intent intent = new Intent(this, NotiReactActivity.class);
        intent.putExtra(NotiReactActivity.KEY_URL_LINK, url_link);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every push and
        // overwrites its extras with the newest link. That matches the single notification id 0.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder mNotifyBuilder = new Notification.Builder(
                getApplicationContext()).setSmallIcon(R.drawable.icon)
                .setTicker(title) //타이틀
                .setContentTitle(title) //타이틀
                .setContentText(message) //상세내용
                .setAutoCancel(true) //사용자가 터치시 자동삭제
                .setNumber(0) // message:count
                .setSound(alarmSound)
                .setContentIntent(contentIntent);
        // Notifications on Oreo and later need a channel, so the channel from FineRemoconApp is
        // attached only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyBuilder.setChannelId(FineRemoconApp.NOTI_CHANNEL_ID);
        }

        // Passing the builder to the style constructor attaches the style to it, so
        // mNotifyBuilder.build() below produces the expanded big-text layout without a separate
        // setStyle call.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(mNotifyBuilder);
        bigTextStyle.setSummaryText("더보기 +");
        bigTextStyle.setBigContentTitle(title);
        //more스타일 상세내용
        bigTextStyle.bigText(message);

        Notification notification = mNotifyBuilder.build();
        notification(0, notification);
    }

    private void sendNotification(String title, String message, String url_link) {

        Intent intent = new Intent(this, NotiReactActivity.class);
        intent.putExtra(NotiReactActivity.KEY_URL_LINK, url_link);

        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel id passed to the compat builder only takes effect on Oreo and later, the
        // same rule the big-text path applies by hand.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(), FineRemoconApp.NOTI_CHANNEL_ID)
                        .setSmallIcon(R.drawable.icon)
                        .setTicker(title) //타이틀
                        .setContentTitle(title) //타이틀
                        .setContentText(message) //상세내용
                        .setAutoCancel(true) //사용자가 터치시 자동삭제
                        .setNumber(0) // message:count
                        .setSound(alarmSound)
                        .setContentIntent(contentIntent);

        notification(0, mBuilder.build());
    }

    /**
     * Cancels and then re-posts under the same id, so the alert sound plays again even when a
     * notification with that id is still showing.
     */
    public void notification(int pID, Notification notification) {
        if (mNotiManager != null) {
            cancelNotification(pID);
            mNotiManager.notify(pID, notification);
        }
    }

    public void cancelNotification(int pID) {
        if (mNotiManager != null) {
            mNotiManager.cancel(pID);
        }
    }
}

package com.solronix.finewifiremocon.jobschedule;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.MainActivity;
import com.solronix.finewifiremocon.R;
import com.solronix.utils.Logger;

/**
 * Service to handle callbacks from the JobScheduler. When the job starts it launches the main
 * activity, or on Android 10 and above shows a notification that launches it.
 */
public class SyncJobService extends JobService {
    private static final String TAG = SyncJobService.class.getName();
    public static final String EXTRA_AUTO_START = "AUTO_START";

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "#FINE# SyncJobService onCreate");
    }

    /**
     * Hands the JobScheduler responsibility for the work to be done by this Service. The system will
     * hold a wakelock during this callback. If this method returns true, the system assumes the service
     * is responsible for the work and will continue to hold the wakelock until jobFinished(JobParameters)
     * is called. If it returns false, then the system will release the wakelock immediately.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // Always returns false, because all the work is done inside this call and the job ends
        // when it returns.
        boolean useChargeAutoOnOff = DataInstance.createInstance(this).getPowerConnectingGuide();
        Logger.d(TAG, "#FINE# SyncJobService onStartJob : " + useChargeAutoOnOff);
        if (useChargeAutoOnOff) {
            boolean finish_when_wifi_connected = DataInstance.createInstance(this).getFinish_When_WiFi_Connected_Prep();
            // When the option to stop on Wi-Fi is set and Wi-Fi is already connected, nothing is
            // launched.
            if (finish_when_wifi_connected) {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    return false;
                }
            }

            // Launches only when no MainActivity instance exists, so a running app is not started
            // again.
            if (MainActivity.getInstance() == null) {
                Intent mainActivity = new Intent(SyncJobService.this, MainActivity.class);
                mainActivity.putExtra(EXTRA_AUTO_START, 1);
                // NEW_TASK is needed to start an activity from a service context.
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // From Android 10, background activity starts are blocked, so the user taps a
                // notification instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                    // Creating a channel with an existing ID leaves it as it is, so running this
                    // on every job is harmless.
                    NotificationChannel channel = new NotificationChannel("finedrive_channel-01", "Finedrive", NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(channel);

                    // With flags 0, an existing matching PendingIntent is reused as it stands.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainActivity, 0);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "finedrive_channel-01")
                            .setSmallIcon(R.drawable.icon).setTicker(getString(R.string.app_name))
                            .setContentText("실행하려면 여기를 눌러 주세요.")
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) );

                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
                    bigTextStyle.setSummaryText("더보기 +");
                    bigTextStyle.setBigContentTitle(getString(R.string.app_name));
                    bigTextStyle.bigText("안드로이드 10 이상에서는 자동실행이 불가 합니다. 실행을 원하실 경우 여기를 눌러 주세요.");

                    // The fixed ID 7 replaces an earlier prompt instead of stacking a new one.
                    mNotificationManager.notify(7, builder.build());
                } else {
                    startActivity(mainActivity);
                }
            }
        }

        return false;
    }

    /**
     * This method is called if the system has determined that you must stop execution of your job even
     * before you've had a chance to call {@link #jobFinished(JobParameters, boolean)}.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.d(TAG, "#FINE# SyncJobService onStopJob");
        // Returning false asks the system not to reschedule an interrupted job.
        return false;
    }
}

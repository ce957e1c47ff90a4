/*
 * Handles the recovery broadcast. If no MainActivity instance exists and the stored data says the
 * app was killed, it sets the app's recovery flag and relaunches MainActivity. In every case it
 * then schedules the task kill check alarm again.
 */
package com.solronix.fineremocon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.MainActivity;
import com.solronix.utils.RecoveryAlarm;

public class RecoveryReceiver extends BroadcastReceiver {
    private static final String TAG = RecoveryReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MainActivity.getInstance() == null) {
            DataInstance dataInstance = DataInstance.createInstance(context);
            if (dataInstance.getKilled()) {
                // The static flag is set before the activity is started, so it is already true by
                // the time MainActivity runs.
                FineRemoconApp.mbRecovery = true;
                Intent startIntent = new Intent(context, MainActivity.class);
                // A receiver's context is not an activity, so NEW_TASK is required to start one
                // from here.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);
                Log.i(TAG, "## [RecoveryReceiver] start MainActivity");
            }
        }
        // Rescheduled on every broadcast, whether or not a relaunch happened, so the check keeps
        // recurring.
        RecoveryAlarm.setTaskKillCheckAlarm(context);
    }
}

/*
 * setUpdateJob cancels any job under JOB_ID_UPDATE, then schedules a single run of SyncJobService
 * once the device is charging. The run cannot start sooner than 3000 ms and is kept across
 * reboots. isCharging reads the battery state without keeping a receiver registered.
 */
package com.solronix.finewifiremocon.jobschedule;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.solronix.utils.Logger;

/**
 * Helpers for scheduling the charging job and checking the charging state.
 */
public class jobUtil {
    private static final String TAG = jobUtil.class.getSimpleName();
    private static final int JOB_ID_UPDATE = 0x1000;

    public static void setUpdateJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling first means calling this repeatedly leaves at most one pending job under this
        // id.
        jobScheduler.cancel(JOB_ID_UPDATE);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID_UPDATE, new ComponentName(context, SyncJobService.class));
        builder.setRequiresCharging(true);
        builder.setPersisted(true);
        builder.setMinimumLatency(3000);

        Logger.d(TAG, "#FINE# setUpdateJob - set schedule");
        jobScheduler.schedule(builder.build());
    }

    public static boolean isCharging(Context context) {
        // With a null receiver, registerReceiver only returns the last sticky battery broadcast
        // and registers nothing.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The default -1 is returned when the extra is missing.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean plugged_AC = plugged == BatteryManager.BATTERY_PLUGGED_AC;
        boolean plugged_USB = plugged == BatteryManager.BATTERY_PLUGGED_USB;

        // Only AC and USB count as charging. A wireless source, an unplugged state (0) or a
        // missing extra (-1) returns false.
        if (plugged_AC || plugged_USB) {
            Logger.d(TAG, "#FINE# Charging");
            return true;
        }
        return false;
    }
}

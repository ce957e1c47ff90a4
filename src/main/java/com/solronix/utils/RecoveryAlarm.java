/*
 * Schedules and cancels a one-shot wakeup broadcast to RecoveryReceiver, one minute ahead.
 */
package com.solronix.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.solronix.fineremocon.receiver.RecoveryReceiver;

public class RecoveryAlarm {
	private static final String TAG = RecoveryAlarm.class.getSimpleName();

	/**
	 * ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device. 1000 * 60 =
	 * 60000 ms. Setting again with a matching PendingIntent replaces the earlier alarm.
	 */
	public static void setTaskKillCheckAlarm(Context context) {
		Log.i(TAG, "setAlarm()");
		Intent intent = new Intent(context, RecoveryReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + 1000 * 60, pendingIntent); // 1분 후 부터
	}

	/**
	 * Cancel only matches if the PendingIntent is built the same way as in setTaskKillCheckAlarm
	 * (same receiver, request code 0, flags 0), so the two must stay in step.
	 */
	public static void releaseAlarm(Context context) {
		Log.i(TAG, "releaseAlarm()");
		Intent intent = new Intent(context, RecoveryReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

}

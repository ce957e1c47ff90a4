/*
 * Shows a title-less dialog saying the hotspot cannot be started, and at the same time posts a
 * matching status notification. The positive button broadcasts the ap_connection_lost action,
 * which HistoryEditActivity listens for to close itself. It then opens the system wireless
 * settings and closes this screen, while the negative button just closes it. The notification goes
 * through FineRemoconApp, so it appears only after that app object has received a notification
 * manager from setMainActivity.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

public class ErrorAPActivity extends Activity {
	
	private TextView _message = null;
	private Button _positive = null;
	private Button _negative = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only API level 26 exactly is left with an unspecified orientation; every other level is
		// locked to portrait.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.dialog_connect);
		
		_message = (TextView)findViewById(R.id.dialog_message);
		_positive = (Button)findViewById(R.id.dialog_positive);
		_negative = (Button)findViewById(R.id.dialog_negative);
		
		_positive.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v){
				
				// Sent before opening settings so that any registered receiver, such as the one in
				// HistoryEditActivity, closes its screen.
				Intent in = new Intent("com.fineditial.smartfinedrive.ap_connection_lost");
				sendBroadcast(in);
				
				// 연결 끊김 알림 후 Settings 화면 열기
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
				
				finish();
			}
		});
		
		_negative.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v){
				finish();
			}
		});
		
		// Set before the notification is built, because the notification reuses this text as its
		// content.
		_message.setText(R.string.err_not_support_ap);
		
		// Notification 표시
		Intent resultIntent = new Intent(getApplicationContext(), ErrorAPActivity.class);
		// If this popup is already in the task, it is brought forward instead of a new one being
		// created.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);
		
		NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(getApplicationContext())
			        .setSmallIcon(R.drawable.icon)
			        .setContentTitle("핫스팟을 실행할 수 없습니다.")
			        .setContentText(_message.getText())
			        .setContentIntent(resultPendingIntent)
			        .setDefaults(Notification.DEFAULT_LIGHTS) 
			        .setAutoCancel(false)
			        .setWhen(System.currentTimeMillis());
		
		// Posting first cancels any earlier notification with the same id, so repeated errors
		// leave one entry. Auto-cancel is off, so tapping does not dismiss it, and
		// cancelNotificationAll clears it.
		FineRemoconApp.getApp().notification(FineRemoconApp.NOTI_ERROR_MSG, mBuilder.build());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

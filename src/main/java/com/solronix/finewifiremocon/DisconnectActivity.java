/*
 * Dialog-style screen shown when the link to the navigation unit is lost, counting down for about
 * a minute before it closes itself. A handler ticks once per second to update the message, while a
 * receiver only marks the link as restored, and the next tick then closes the screen with a
 * positive result. The positive button also closes with a positive result, while the close button
 * or the countdown reaching zero leave it negative. onDestroy turns that result into one of two
 * broadcasts and removes the notification posted in onCreate.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.solronix.network.FirebaseEventAPI;

public class DisconnectActivity extends Activity {
	
	private static final int COUNT_TIME = 1000;
	public static final String EXTRA_BLUETOOTH_STATE = "bluetooth_state";

	private TextView _message = null;
	private Button _positive = null;
	private Button _negative = null;
	private boolean mbBtnClick = false;
	/**
	 * Seconds left: the ticks show 60 down to 0 and then close the screen, about 60 seconds after
	 * the first resume.
	 */
	private int closeCount = 60;
	private boolean mbConnected = false;
	/**
	 * Chooses the broadcast onDestroy sends: true sends check_ip_reset, false sends
	 * ap_connection_lost.
	 */
	private boolean _result = false;

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter("com.fineditial.smartfinedrive.ap_connected");
		registerReceiver(mBrConnection, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(mBrConnection);
	}

	/**
	 * Only sets a flag; the countdown handler acts on it at its next tick, so closing can lag the
	 * broadcast by up to COUNT_TIME.
	 */
	private final BroadcastReceiver mBrConnection = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.fineditial.smartfinedrive.ap_connected".equals(action)) {
				mbConnected = true;
			}
		}
	};

	private void setFinishOnTouchOut() {
		this.setFinishOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_connect);
		// Touches outside the dialog do not dismiss it, so it closes only through the buttons, the
		// reconnect flag or the countdown.
		if (Build.VERSION.SDK_INT > 11) {
			setFinishOnTouchOut();
		}
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver();
		_message = (TextView) findViewById(R.id.dialog_message);
		_positive = (Button) findViewById(R.id.dialog_positive);
		_negative = (Button) findViewById(R.id.dialog_negative);
		
		_positive.setText(R.string.dialog_message);
		_negative.setText(R.string.dialog_button_close);
		
		_positive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mbBtnClick = true;
				_result = true;
				DisconnectActivity.this.finish();
			}
		});

		_negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mbBtnClick = true;
				DisconnectActivity.this.finish();
			}
		});
		
		// close notification
		Intent intent = new Intent(getApplicationContext(), DisconnectActivity.class);
		// Tapping the notification brings the existing screen to the front instead of stacking a
		// new one; auto-cancel is off, so the notification stays until onDestroy cancels it.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), FineRemoconApp.NOTI_CHANNEL_ID)
		.setSmallIcon(R.drawable.icon)
		.setContentTitle(getText(R.string.noti_close_title))
		.setContentText(getText(R.string.noti_close_comment))
		.setContentIntent(pi)
		.setAutoCancel(false)
		.setWhen(System.currentTimeMillis());
		
		// With the bluetooth_state extra set, the notification uses the default sound, vibration
		// and lights; otherwise it uses only lights.
		if (getIntent().getBooleanExtra(EXTRA_BLUETOOTH_STATE, false)) {
			builder.setDefaults(NotificationCompat.DEFAULT_ALL);
		} else {
			builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
		}
		FineRemoconApp.getApp().notification(FineRemoconApp.NOTI_STATE, builder.build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(), "P108000000", "자동종료팝업");
		// Removing pending ticks first keeps a repeated resume from starting a second countdown;
		// closeCount is not reset here.
		_countHandler.removeMessages(0);
		_countHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	@Override
	protected void onDestroy() {
		// Pending ticks are dropped so the handler does not touch the views after destruction.
		if(_countHandler != null){
			_countHandler.removeMessages(0);
		}
		
		unregisterReceiver();
		
		// send intent
		if(_result){
			sendBroadcast(new Intent("com.solronix.smartfinedrive.check_ip_reset"));
		} else {
			sendBroadcast(new Intent("com.fineditial.smartfinedrive.ap_connection_lost"));
		}
		super.onDestroy();

		FineRemoconApp.getApp().cancelNotification(FineRemoconApp.NOTI_STATE);
	}
	
	private Handler _countHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(DisconnectActivity.this.mbConnected) {
				_result = true;
				DisconnectActivity.this.finish();
				return;
			}
			_message.setText(getString(R.string.dialog_message_auto_close_head) + closeCount + getString(R.string.dialog_message_auto_close_tail));

			if(closeCount <= 0){
				_result = false;
				DisconnectActivity.this.finish();
			} else {
				closeCount--;
				_countHandler.sendEmptyMessageDelayed(0, COUNT_TIME);
			}
		}
	};

}

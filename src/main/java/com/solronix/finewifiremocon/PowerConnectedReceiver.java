/*
 * Reacts to the power-connected broadcast by launching MainActivity in auto-start mode, but only
 * when the user's power-connect option is on. It does nothing when the skip-on-Wi-Fi option is set
 * and Wi-Fi is connected, or when MainActivity already has an instance.
 */
package com.solronix.finewifiremocon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solronix.calendar.provider.DataInstance;

public class PowerConnectedReceiver extends BroadcastReceiver {

	/**
	 * Set to 1 on the launch intent to mark a start caused by connecting power.
	 */
	public static final String EXTRA_AUTO_START = "AUTO_START";
	private static final String TAG = PowerConnectedReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {

		// 전원연결 저장 및 확인 (전원 연결 시 자동 내비게이션 실행)
		boolean bPowerConnectChecked = DataInstance.createInstance(context)
				.getPowerConnectingGuide();
		if (bPowerConnectChecked == true) {

			// 전원에 의한 메인화면 실행만 허용
			String szAction = intent.getAction();
			// Any other action delivered to this receiver is ignored.
			if ("android.intent.action.ACTION_POWER_CONNECTED".equals(szAction)) {
				// WiFi가 연결되어 있는지 확인해서.. 실행 안하도록.
				boolean bWiFiConnectChecked = DataInstance.createInstance(
						context).getFinish_When_WiFi_Connected_Prep();
				if (bWiFiConnectChecked) {
					ConnectivityManager mgr = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = mgr
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (ni != null && ni.isConnected()) {
						return;
					}
				}

				/**
				 * 메인 액티비티 생성도 함께
				 */
				if( MainActivity.getInstance() == null) {
					Intent auotStartIntent = new Intent(context, MainActivity.class);
					auotStartIntent.putExtra(EXTRA_AUTO_START, 1);
					// Needed because the activity is started from a receiver context, not from an
					// activity.
					auotStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(auotStartIntent);
				}
			}
		}
	}
}

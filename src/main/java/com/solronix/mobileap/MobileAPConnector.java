/*
 * Runs as a bound Android service that switches the phone's Wi-Fi hotspot on and off through
 * hidden framework methods reached by reflection, and then watches for client devices on it. A
 * message loop on _checkIPHandler keeps starting a new IPManager task, which reads the neighbour
 * table, probes each client address and broadcasts the ones that answer. When no client answers
 * within a set number of runs, it posts MSG_END_SEARCH, which shows a disconnect screen,
 * broadcasts a lost connection and exits the main activity, or restarts counting. Broadcast
 * receivers feed AP-state, custom connection-state, suspend/retry and connectivity events into
 * that loop and into the static mWiFiAP_State that other classes read. Callers get the instance
 * through Binder.getService(), which resets the run counter.
 */
package com.solronix.mobileap;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.FineUtil;
import com.solronix.common.NetworkClientSrv;
import com.solronix.common.QSRVDver;
import com.solronix.fineremocon.receiver.ScreenReceiver;
import com.solronix.finewifiremocon.DisconnectActivity;
import com.solronix.finewifiremocon.ErrorAPActivity;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.IntroActivity;
import com.solronix.finewifiremocon.MainActivity;
import com.solronix.finewifiremocon.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Much of the state is static (mWiFiAP_State, the mb* flags, mnRecoveryCnt), so it is shared with
 * other classes and outlives a single service instance; instance fields belong to the IP-check
 * loop.
 */
public class MobileAPConnector extends Service {
	public static final String TAG = "MobileAPConnector";
	public static final String ACTION_CONNECT_DEVICE = "com.solronix.smartfinedrive.request_connect";
	private static final String ACTION_WIFI_AP_STATE_CHANGED  = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	private static final String ACTION_TETHER_STATE_CHANGED  = "android.net.conn.TETHER_STATE_CHANGED";
	public static final String ACTION_AP_STATE_ENABLING = "com.solronix.smartfinedrive.ap_enabling";
	public static final String ACTION_AP_STATE_ENABLED = "com.solronix.smartfinedrive.ap_enabled";
	public static final String ACTION_AP_STATE_DISABLING = "com.solronix.smartfinedrive.ap_disabling";
	public static final String ACTION_AP_STATE_DISABLED = "com.solronix.smartfinedrive.ap_disabled";
	public static final String ACTION_AP_STATE_FAIL = "com.solronix.smartfinedrive.ap_fail";
	public static final String ACTION_CONNECT_SUSPEND = "com.solronix.smartfinedrive.check_ip_suspend";
	public static final String ACTION_CONNECT_RETRY = "com.solronix.smartfinedrive.check_ip_reset";
	/**
	 * Task관리자에서 앱이 종료된 경우의 복구 시도 횟수.
	 */
	private static int mnRecoveryCnt = 0;
	/**
	 * 연결 수 체크 후 이벤트 발생
	 */
	public static final String ACTION_CONNECTED= "com.fineditial.smartfinedrive.ap_connected";
	public static final String ACTION_CONNECT_LOST = "com.fineditial.smartfinedrive.ap_connection_lost";
	private static final String NETWORK_STATE_CHANGED_ACTION ="android.net.wifi.STATE_CHANGE";
	public static final String EXTRA_ADDRESS_COUNT ="count";
	public static final String EXTRA_ADDRESS ="address";
	/**
	 * Handled by _checkIPHandler, which calls stopSelf() when it receives this message.
	 */
	public static final int MSG_STOP_SERVICE = 4;
	public static final String EXTRA_ERROR_SET_AP_FAILE ="ERROR_CODE";
	/** Wifi AP설정 상태 관련 변수*/
	public static int mWiFiAP_State = 0;
	/**
	 * Values held in mWiFiAP_State: ENABLE covers both enabling and enabled, DISABLE covers
	 * disabling and disabled, and FILED is set on an AP failure or an unrecognised state at
	 * startup.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_ENABLE = 1;
	public static final int STATE_DISABLE = 2;
	public static final int STATE_FILED = 3;
	public static boolean mbWifiorgState = false;
	public static Boolean mbBtOffBySmartFine = false;
	/**
	 * Set once DisconnectActivity has been started, so the popup is not started again and the
	 * delayed exitApp() in the end-of-search path is skipped.
	 */
	public static boolean mbShowDiscon = false;
	private static final int SMARTFINE_IDLE = 0;
	private static final int SMARTFINE_TURNON = 1;
	private static final int SMARTFINE_TURNOFF = 2;

	/**
	 * Set by the retry receiver; at the end of a search it makes the handler restart counting
	 * instead of broadcasting a lost connection and exiting.
	 */
	public static boolean mbUserFinishCntStop = false;
	
	public static Boolean mbOldDeviceRecovering = mbBtOffBySmartFine; // 비상복구중인 지 여부 변수
	public static boolean mbApOffByUser = false;//사용자가 수동으로 끈 핫스팟 오프만 한정.
	/**
	 * What codes _checkIPHandler handles: START_PING runs one IPManager cycle, END_SEARCH decides
	 * what happens after the retry limit, and MSG_STOP_SERVICE stops the service.
	 */
	private static final int MSG_START_PING = 0;
	private static final int MSG_END_SEARCH = 1;
	private final int MAX_RETRY_IP_OLD_RECOVER = 9;
	/**
	 * Number of IPManager runs without a reachable client before the search ends: 24 below Android
	 * O and 10 from O onward, at roughly CHECK_WAIT_TIME apart.
	 */
	private final int MAX_RETRY_IP_REACHABLE = 24;
	private final int MAX_RETRY_IP_REACHABLE_10 = 10;
	private final int MAX_RETRY_IP_REACHABLE_NON_CONNECTED = 60;
	private final int MAX_RETRY_IP_REACHABLE_ON_BLUETOOTH = 60;
	/**
	 * Milliseconds used as the delay between IPManager runs, as the per-address probe window, and
	 * as the delay before a data-network check.
	 */
	private final int CHECK_WAIT_TIME = 5000;
	/**
	 * Lets callers restart the run counter without touching the suspend flag or the pending
	 * messages.
	 */
	public void resetCountRechable(){
		_countRechable = 0;
	}
	/**
	 * Counts finished IPManager runs, one per doInBackground call whether or not addresses were
	 * found; compared against the retry limits in both the handler and doInBackground.
	 */
	private int _countRechable = 0;
	private NetworkMonitor _networkMonitor = null;
	private int _networkMonitorCount = 0;
	/**
	 * While true, MSG_START_PING returns at once, so the check loop stops until a retry, state or
	 * reset path clears it.
	 */
	private boolean _suspendRetryConnect = false;
	private final Binder _binder = new Binder();
	private WifiManager _wifiManager;
	private boolean mIsFirstConnect = true;
	private boolean mbTurnOffDone = true;
	/**
	 * Last known presence of MainActivity, used by isSmartFineStateChanged to report only
	 * transitions.
	 */
	private boolean mbSmartFineRun = false;
 
	/**
	 * Partial wake lock held while the hotspot is enabled so the CPU keeps running with the screen
	 * off; acquired and released on AP state changes and released in onDestroy.
	 */
	private PowerManager.WakeLock _wakeLock = null;
	private PowerManager _powerManager = null;
	/**
	 * The current IPManager; AsyncTask instances execute only once, so a new one is created for
	 * every cycle.
	 */
	private IPManager _manager = null;
	
	
	/**IP alive 상태 체크용 핸들러*/
	private final Handler _checkIPHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_START_PING) {
				// Suspended by ACTION_CONNECT_SUSPEND; no message is re-posted, so the loop stays
				// idle until something sends MSG_START_PING again.
				if(_suspendRetryConnect) return;
				// Without a live MainActivity the loop only reschedules itself while the stored
				// killed flag is set, every 5000 ms up to 31 times (counts 0 to 30), about 155 s,
				// then stops.
				if(MainActivity.getInstance() == null) {
					/** Task관리자에서 Kill한 것으로 판단. 카운트를 증가하며 복구 처리.*/

					if(DataInstance.createInstance(getApplicationContext()).getKilled()) {
						_checkIPHandler.removeMessages(MSG_START_PING);
						if(mnRecoveryCnt <= 30) {
							_checkIPHandler.sendEmptyMessageDelayed(MSG_START_PING, CHECK_WAIT_TIME);
							mnRecoveryCnt++;
							Log.e(TAG, "## Task kill recovery count : " + mnRecoveryCnt);
						} else {
							Log.i(TAG, "## mnRecoveryCnt max");
						}
					}
					return;
				}
				// A live MainActivity ends any kill-recovery sequence, so the next kill gets the
				// full retry budget again.
				mnRecoveryCnt = 0;
				/** 구형 상황 복구시나리오*/
                if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					// Below Android O, when the hotspot name was changed by the app and no
					// recovery is in progress, a client that stays absent triggers restoring the
					// user's name and password.
					if (!DataInstance.createInstance(getApplicationContext()).getRecoveryDone() &&
							(!IntroActivity.mbNewNavi) &&
							(!MobileAPConnector.mbOldDeviceRecovering)
							&& DataInstance.createInstance(getApplicationContext()).getSsidChange()
							&& !MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER)) {
						// The first run of a search starts the on-screen countdown, and after 9
						// runs (about 45 s at 5000 ms) the recovery runs once, since
						// mbOldDeviceRecovering blocks a second call.
						if (_countRechable == 0)
							MainActivity.getInstance().startCountDown();
						if (_countRechable >= MAX_RETRY_IP_OLD_RECOVER) {
							mbOldDeviceRecovering = true;
							recoverApNamePwd();
						}
					}
				}
				// Same limit doInBackground uses, so the handler stops scheduling in the run right
				// after doInBackground last sees the count reach it.
				int min_retry = MAX_RETRY_IP_REACHABLE;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					min_retry = MAX_RETRY_IP_REACHABLE_10;
				}

				// Limit reached: pending pings are dropped and a worker thread makes one final
				// reachability check, because isHotSpotConnected does blocking network I/O;
				// END_SEARCH is sent only when no client answers.
				if (_countRechable >= min_retry) {
					_checkIPHandler.removeMessages(MSG_START_PING);
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(!isHotSpotConnected()) {
								/** 연결된 단말이 없다면 검색 종료*/
								mbOldDeviceRecovering = false;
								_checkIPHandler.sendEmptyMessage(MSG_END_SEARCH);
							}
						}
					}).start();
					return;
				}
				
				if(_manager == null){
					_manager = new IPManager(_checkIPHandler);
				}else{
					// The previous run is still probing, so this tick is postponed 500 ms instead
					// of starting a second task beside it.
					if(_manager.getStatus() != AsyncTask.Status.FINISHED){
						_checkIPHandler.sendEmptyMessageDelayed(MSG_START_PING, 500);
						return;
					}
					
					_manager = null;
					_manager = new IPManager(_checkIPHandler);
				}
				
				// Removing pending pings first keeps one cycle in flight; the task's onPostExecute
				// schedules the next one.
				_checkIPHandler.removeMessages(MSG_START_PING);
				_manager.execute();
			}else if(msg.what == MSG_END_SEARCH){
				// End of search: with no MainActivity the hotspot is simply switched off;
				// otherwise the outcome depends on the screen, the foreground app and the user
				// flags.
				if(MainActivity.getInstance() == null) {
					Log.e(TAG, "## MainActivity.mMainActivity = null");

					hotspotStickyOff();
					return;
				} else {
					try {
						ActivityManager am = (ActivityManager) MobileAPConnector.this.getSystemService(Context.ACTIVITY_SERVICE);
						// The first in the list of RunningTasks is always the foreground task.
						ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
						String name = foregroundTaskInfo.topActivity.getPackageName();
						Log.e(TAG, "## name : " + name);
						Log.e(TAG, "## getApplicationContext().getPackageName() : " + getApplicationContext().getPackageName());
						Log.e(TAG, "## mbShowDiscon : " + mbShowDiscon);
						Log.e(TAG, "## mbApOffByUser : " + mbApOffByUser);
						Log.e(TAG, "## NetworkClientSrv.PING_STATE : " + NetworkClientSrv.PING_STATE);
						Log.e(TAG, "## DataInstance.createInstance(getApplicationContext()).getAutoFinishPrep() : " + DataInstance.createInstance(getApplicationContext()).getAutoFinishPrep());
						PowerManager pm = (PowerManager)MobileAPConnector.this.getSystemService(Context.POWER_SERVICE) ;
						// isInteractive() exists from KITKAT_WATCH on; older builds fall back to
						// isScreenOn().
						boolean bInteractive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ?  pm.isInteractive() : pm.isScreenOn();
						if (bInteractive) {
							// Screen on and this app in front: the disconnect popup is shown once,
							// unless the user stopped the countdown or turned the AP off,
							// NetworkClientSrv.PING_STATE is 3 or auto-finish is off.
							if (name.equals(getApplicationContext().getPackageName()) && !mbShowDiscon && !mbApOffByUser && (NetworkClientSrv.PING_STATE != 3) && DataInstance.createInstance(getApplicationContext()).getAutoFinishPrep()) {
								// Present user a message that we are disconnecting the client
								Intent disconnectActivity = new Intent(MobileAPConnector.this, DisconnectActivity.class);
								disconnectActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								disconnectActivity.putExtra("bluetooth_state", false);
								MobileAPConnector.this.startActivity(disconnectActivity);
								// This return also skips the manager cleanup at the bottom of the
								// message case.
								mbShowDiscon = true;
								return;
							}
						} else if (mbUserFinishCntStop || mbApOffByUser) {
							MobileAPConnector.this.sendBroadcast(new Intent(MobileAPConnector.ACTION_CONNECT_LOST));
							/** 아래의 exitApp에서 메인의 오브젝트를 사용하고 있으므로 null 체크 해야함.*/
							if(DataInstance.createInstance(getApplicationContext()).getAutoFinishPrep()) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										/**디스 커넥션이 아니고 사용자가 핫스팟을 끈 것이 아니라면 앱 종료.*/
										if(MainActivity.getInstance() != null){
											if (!mbShowDiscon && !mbApOffByUser)
												MainActivity.getInstance().exitApp();
										}
									}
								}, 1000);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Reached after the screen checks unless the popup was shown; with neither
					// user flag set the loss is broadcast and exitApp() runs after 1000 ms,
					// otherwise the counter resets and a fresh search starts at once.
					if (!mbUserFinishCntStop && !mbApOffByUser) {
						MobileAPConnector.this.sendBroadcast(new Intent(MobileAPConnector.ACTION_CONNECT_LOST));
						/** 아래의 exitApp에서 메인의 오브젝트를 사용하고 있으므로 null 체크 해야함.*/
						if(DataInstance.createInstance(getApplicationContext()).getAutoFinishPrep()) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (MainActivity.getInstance() != null) {
										Log.e(TAG, "## exitApp");
										MainActivity.getInstance().exitApp();
									}
								}
							}, 1000);
						}
					} else {
						/**자동 카운팅 끝에 재시작*/
						_suspendRetryConnect = false;
						_countRechable = 0;
						_checkIPHandler.sendEmptyMessage(MSG_START_PING);
					}
				}
				// A still-running task is stopped so it cannot post another ping after the search
				// has ended.
				if( _manager != null && (_manager.getStatus() != AsyncTask.Status.FINISHED) ){
					_manager.stopMonitor();
				}
				
				_manager = null;
			} else if(msg.what == MSG_STOP_SERVICE){
				stopSelf();
			}
		}
	};
	
	/**
	 * One cycle of client detection: reads the client list in the background, probes each address,
	 * broadcasts results, and tells the handler when to run next.
	 */
	private class IPManager extends AsyncTask<Void, Void, Boolean>{
		private Handler mRetryHandler = null;
		private ArrayList<InetAddress> mlistAddress;
		
		
		private IPManager(Handler retryHandler){
			mlistAddress = new ArrayList<InetAddress>();
			mRetryHandler = retryHandler;
		}
		
		/**
		 * Replaces the address list with the resolved IPs of the scan; entries that fail to
		 * resolve are dropped, and a null scan leaves the list unchanged.
		 */
		private void updateIP(ArrayList<ClientScanResult> result){
			if(result == null) return;
			if(mlistAddress == null) {
				mlistAddress = new ArrayList<InetAddress>();
			}
			mlistAddress.clear();
			
			for(int i = 0 ; i < result.size() ; i++){
				InetAddress addr;
				try {
					// The scan yields numeric IP strings, and getByName on an IP literal only
					// parses it without a name lookup.
					addr = InetAddress.getByName(result.get(i).getIpAddr());
					mlistAddress.add(addr);
				} catch (UnknownHostException e) {
				}
			}
		}

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Returns true to wait CHECK_WAIT_TIME before the next run and false to rerun at once;
			// ACTION_CONNECT_DEVICE carries address0, address1 and so on plus a count.
			boolean res = false;
			int nCon = 0;
			Intent intent = new Intent(ACTION_CONNECT_DEVICE);
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				/** 10버전부터 신 getClientList
				 * */
				updateIP(getClientList_over10(false));
			} else {
				updateIP(getClientList(false));
			}
			// Same retry limits as the handler: 24 runs, lowered to 10 on Android O and later
			// further down.
			int retryCount = MAX_RETRY_IP_REACHABLE;
			if ( mlistAddress == null) {
				mlistAddress = new ArrayList<>();
			}
			boolean bEmpty = mlistAddress.isEmpty();

			// An empty client list still counts as one run, so an idle hotspot reaches the limit
			// after 10 or 24 runs.
			if (bEmpty) {
				_countRechable++;
			} else {

				Log.i(TAG, "## Number of connected IP : " + mlistAddress.size() + ", state : " + getState());
				try {
					for (int index = 0; index < mlistAddress.size(); index++) {
						long nStarted = System.currentTimeMillis();
						// In Bluetooth PAN mode a reachable address counts as connected without
						// checking the hotspot state.
						if (FineRemoconApp.mbIsBtPanMode && mlistAddress.get(index).isReachable(5000)) {
							sendBroadcast(new Intent(ACTION_CONNECTED));
							intent.putExtra(EXTRA_ADDRESS + nCon, mlistAddress.get(index).getHostAddress());
							nCon++;
						} else if (getState() != STATE_ENABLE || !mlistAddress.get(index).isReachable(5000)) {
							mlistAddress.get(index).isReachable(5000);

							// Example: if the probe took 1800 ms, remained is 5000 - 1800 = 3200
							// ms of sleep; a probe lasting 5000 ms or more gives no sleep.
							long remained = CHECK_WAIT_TIME - (System.currentTimeMillis() - nStarted);
							if (remained > 0) Thread.sleep(remained);
						} else {
							sendBroadcast(new Intent(ACTION_CONNECTED));
							intent.putExtra(EXTRA_ADDRESS + nCon, mlistAddress.get(index).getHostAddress());
							nCon++;
						}
						if (mlistAddress == null)    // stopMonitor()로 중지되면 null이 될 수 있다.
							break;
					}
				} catch (Exception e) {

				}
				_countRechable++;
			}
			// At least one reachable client: the device intent goes out with the count and the
			// next run waits 5000 ms.
			if (nCon > 0) {
				intent.putExtra(EXTRA_ADDRESS_COUNT, nCon);
				sendBroadcast(intent);
				res = true;
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					retryCount = 10;
				}
				// No reachable client and the limit is reached: with auto-finish off the counter
				// restarts at 0 and the task reruns at once, so the search never ends.
				if(_countRechable >= retryCount){
					if(!DataInstance.createInstance(getApplicationContext()).getAutoFinishPrep()){
						_countRechable = 0;
						res = false;
					}else{
						// With auto-finish on the task ends the search itself and clears
						// mRetryHandler, so onPostExecute schedules nothing more.
						res = true;

						if (mRetryHandler != null) {
							mRetryHandler.sendEmptyMessage(MSG_END_SEARCH);
							mRetryHandler.removeMessages(MSG_START_PING);
							mlistAddress = null;
							mRetryHandler = null;
						}
					}
				} else {
					/** reachable IP없는 경우*/
					if (bEmpty) {
						// An empty list waits 5000 ms before the next run; a non-empty but silent
						// list reruns at once, since the loop above already slept per address.
						res = true;
					} else
						res = false;
				}
			}
			
			return res;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// A null handler means the search was ended in doInBackground, so no further run is
			// scheduled.
			if(mRetryHandler == null) return;
			
			mRetryHandler.removeMessages(MSG_START_PING);
			
			if(!result){
				mRetryHandler.sendEmptyMessage(MSG_START_PING);
			}else{
				mRetryHandler.sendEmptyMessageDelayed(MSG_START_PING, CHECK_WAIT_TIME);
			}
		}
		
		
		/**
		 * Nulling the list makes the probe loop in doInBackground break after its current address;
		 * cancel(true) also interrupts the worker thread.
		 */
		public void stopMonitor(){
			if(mlistAddress != null){
				if(!mlistAddress.isEmpty())
					mlistAddress.clear();
				
				mlistAddress = null;
			}
			cancel(true);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Blocking check that scans the clients and returns true on the first one that answers within
	 * 5000 ms; must not run on the main thread.
	 */
	private boolean isHotSpotConnected(){
		ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			result = getClientList_over10(false);
		}else{
			result = getClientList(false);
		}
		
		for(int i = 0 ; i < result.size() ; i++){
			try {
				if(InetAddress.getByName(result.get(i).getIpAddr()).isReachable(5000)){
					Log.i(TAG, "Connected IP detacted");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Runs on a new thread because hotspotStickyOff and setWifiApEnabled sleep and retry; goes
	 * through the service instance held by MainActivity and needs it to be non-null, or the
	 * exception is only printed.
	 */
	private void recoverApNamePwd(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					MainActivity.getInstance().mobileApConnectorService.hotspotStickyOff();
					MainActivity.getInstance().mobileApConnectorService.restoreApNamePwd();
					/**  사용자 선택 비활성시 핫스팟 켜는 행위는 중지*/
					if (!MobileAPConnector.mbApOffByUser)
						MainActivity.getInstance().mobileApConnectorService.setWifiApEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	
	/**
	 * Restarts detection from zero: clears suspension and count, stops any running task and starts
	 * a new one at once instead of waiting for a queued ping.
	 */
	public void resetIp(){
		_suspendRetryConnect = false;
		_countRechable = 0;
		if(_checkIPHandler != null){
			_checkIPHandler.removeMessages(MSG_START_PING);
		}
		if(_manager != null){
			_manager.stopMonitor();
			_manager.cancel(true);
			_manager = null;
		}
		
		_manager = new IPManager(_checkIPHandler);
		_manager.execute();
	}
	
	/**
	 * Below Android P, switches the hotspot off and polls its state up to 20 times, 250 ms apart,
	 * asking for off again each time, so it can block for about 5 s plus the retries inside
	 * setWifiApEnabled.
	 */
	public void hotspotStickyOff(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
			Log.e(TAG, "##### hotspotStickyOff");
			setWifiApEnabled(false);
			for(int i = 0 ; i < 20 ; i++){
				WIFI_AP_STATE state = getWifiApState();
				if(WIFI_AP_STATE.WIFI_AP_STATE_DISABLED.equals(state)){
					Log.i(TAG, "WiFi AP disabled");
					break;
				}
				
				if(i < 20){
					Log.i(TAG, "Wait for AP off.." + i);
					FineUtil.sleep(250);
					setWifiApEnabled(false);
				}else{
					Log.e(TAG, "Wait for AP off fail");
				}
			}
		}
	}

	/**
	 * Edge detector on MainActivity's presence: returns TURNON or TURNOFF only on the call that
	 * sees a change and IDLE otherwise; getService() resets the flag, so the next call with an
	 * activity reports TURNON.
	 */
	private int isSmartFineStateChanged(){
		if (MainActivity.getInstance() == null ){
			if (mbSmartFineRun) {
				mbSmartFineRun = false;
				Log.e(TAG, "[isSmartFineStateChanged] SMARTFINE_TURNOFF");
				return SMARTFINE_TURNOFF;
			}
		} else {
			if ( !mbSmartFineRun) {
				mbSmartFineRun = true;
				Log.e(TAG, "[isSmartFineStateChanged] SMARTFINE_TURNON");
				return SMARTFINE_TURNON;
			}
		}
		return SMARTFINE_IDLE;
	}
	
	
	/**
	 * Removing before sending keeps a single pending ping when this is called repeatedly.
	 */
	public void startIpCheck(){
		if(_checkIPHandler != null){
			_checkIPHandler.removeMessages(MSG_START_PING);
			_checkIPHandler.sendEmptyMessage(MSG_START_PING);
		}
	}
	
	/**
	 * Retry request: marks that the user stopped the countdown, so the end of search restarts
	 * instead of exiting, and starts a fresh search at once.
	 */
	private final BroadcastReceiver _retryIpCheckReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_CONNECT_RETRY.equals(intent.getAction()) ){
				mbUserFinishCntStop = true;
				_suspendRetryConnect = false;
				_countRechable = 0;
				_checkIPHandler.sendEmptyMessage(MSG_START_PING);
			}
		}
	};
	
	/**
	 * Pauses the loop without resetting _countRechable, so a later MSG_START_PING continues the
	 * count where it stopped.
	 */
	private final BroadcastReceiver _suspendIpCheckReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_CONNECT_SUSPEND.equals(intent.getAction()) ){
				_suspendRetryConnect = true;
				/**_countRechable를 초기화할 필요가 없다.*/
				if(_checkIPHandler != null){
					_checkIPHandler.removeMessages(MSG_START_PING);
				}
			}
		}
	};
	
	private final BroadcastReceiver _networkStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if("com.solronix.smartfinedrive.state_changed".equals(action)){
				int nState = intent.getIntExtra("STATE", 0);
				
				// STATE 0 restarts the check, 1 and 2 stop it, and 3 means a client is connected:
				// the counter and recovery flag are cleared and the AP is treated as enabled.
				switch(nState){
				case 0:
					if (_checkIPHandler != null) {
						_checkIPHandler.removeMessages(MSG_START_PING);
						_checkIPHandler.sendEmptyMessage(MSG_START_PING);
					}
					break;
				case 1:
				case 2:
					if (_checkIPHandler != null) {
						_checkIPHandler.removeMessages(MSG_START_PING);
					}
					break;
				case 3:
					DataInstance.createInstance(getApplicationContext()).setAutoFinishUserDisable(false);
					if (_checkIPHandler != null) {
						_checkIPHandler.removeMessages(MSG_START_PING);
					}
					mIsFirstConnect = false;
					_countRechable = 0;
					/** 연결되었으므로 복구 모드 해제*/
					if (mbOldDeviceRecovering)
						mbOldDeviceRecovering = false;

                    FineRemoconApp.isApEnabled = true;
					mWiFiAP_State = STATE_ENABLE;
					
					MobileAPConnector.this.sendBroadcast(new Intent(ACTION_AP_STATE_ENABLED));
					// Keeps the CPU awake while a client is connected, the same as when the AP
					// turns on.
					if(_wakeLock != null){
						if(!_wakeLock.isHeld())
							_wakeLock.acquire();
					}
					break;
				}
				
			} else if ("com.solronix.smartfinedrive.connect_fail".equals(action) ){
				if(_checkIPHandler != null){
					_checkIPHandler.removeMessages(MSG_START_PING);
					_checkIPHandler.sendEmptyMessage(MSG_START_PING);
				}
			} else if ("com.solronix.smartfinedrive.connect_lost".equals(action) ){
				// 클라이언트가 핑 실패로 판단
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
						new Intent("BR_CONNECTION_LOST")
				);
				if(_checkIPHandler != null){
					_checkIPHandler.removeMessages(MSG_START_PING);
					_checkIPHandler.sendEmptyMessage(MSG_START_PING);
				}
			}
		}
	};
	
	/**
	 * Reads the state through getWifiApState() instead of the intent extras, so the same value
	 * mapping as at startup is used.
	 */
	private final BroadcastReceiver _apStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(ACTION_WIFI_AP_STATE_CHANGED.equals(action)){
				WIFI_AP_STATE state = getWifiApState();
				handleWifiApStateChanged(state);
			}
		}
	};

	/**
	 * Maps the framework AP state onto mWiFiAP_State and the app's own ACTION_AP_STATE_*
	 * broadcasts; enabling also starts the client search.
	 */
	private void handleWifiApStateChanged(WIFI_AP_STATE state){
		if(WIFI_AP_STATE.WIFI_AP_STATE_DISABLED.equals(state)){
			// In Bluetooth PAN mode hotspot-off events are ignored, since the link runs over
			// Bluetooth tethering.
			if(FineRemoconApp.mbIsBtPanMode) return;
			
			FineRemoconApp.isApEnabled = false;
			mWiFiAP_State = STATE_DISABLE;
			
			if(_wakeLock != null && _wakeLock.isHeld()){
				_wakeLock.release();
			}
			
			sendBroadcast(new Intent(ACTION_AP_STATE_DISABLED));
			return;
		}else if(WIFI_AP_STATE.WIFI_AP_STATE_DISABLING.equals(state)){
			if(FineRemoconApp.mbIsBtPanMode) return;
			mWiFiAP_State = STATE_DISABLE;
			
			sendBroadcast(new Intent(ACTION_AP_STATE_DISABLING));
			
			return;
		}else if(WIFI_AP_STATE.WIFI_AP_STATE_ENABLED.equals(state)){

                FineRemoconApp.isApEnabled = true;

            Log.i(TAG, "###################### mobile ap enabled! #######################");
			// With no MainActivity, the hotspot was turned on outside the app: isApEnabled is
			// updated, but the state, broadcast, wake lock and search are left alone.
			if(MainActivity.getInstance() == null){
				Log.i(TAG, "User turned on hotspot");
				return;
			}
			
			mWiFiAP_State = STATE_ENABLE;
            sendBroadcast(new Intent(ACTION_AP_STATE_ENABLED));
			if(_wakeLock != null && !_wakeLock.isHeld()){
				_wakeLock.acquire();
			}


			
			if(_checkIPHandler != null){
				_checkIPHandler.removeMessages(MSG_START_PING);
				_checkIPHandler.sendEmptyMessage(MSG_START_PING);
			}

			return;
		}else if(WIFI_AP_STATE.WIFI_AP_STATE_ENABLING.equals(state)){
			mWiFiAP_State = STATE_ENABLE;
			sendBroadcast(new Intent(ACTION_AP_STATE_ENABLING));
			return;
		}else if(WIFI_AP_STATE.WIFI_AP_STATE_FAILED.equals(state)){
			// The largest tethering error code goes out with the failure broadcast; below Android
			// O a code above 0 also opens ErrorAPActivity.
			mWiFiAP_State = STATE_FILED;
			Intent intent = new Intent(ACTION_AP_STATE_FAIL);
			int result = getTetheringState();
			intent.putExtra(EXTRA_ERROR_SET_AP_FAILE, result);
			sendBroadcast(intent);
			if(result > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
				Intent intent_popup = new Intent(MobileAPConnector.this, ErrorAPActivity.class);
				intent_popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent_popup);
			}
			return;
		}
		
		return;
	}

	private ScreenReceiver mScreenReceiver;

	/**
	 * Registers all receivers and starts the check loop at once when the AP is already up, so a
	 * service created with the hotspot on needs no further event to begin detecting clients.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mScreenReceiver = new ScreenReceiver(MobileAPConnector.this);
		IntentFilter screenStateFilter = new IntentFilter();
		screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenReceiver, screenStateFilter);


		/** 화면이 꺼져도 데이터 연결이 계속 유지되도록.*/
		_powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		_wakeLock = _powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobileAPConnector");
		_networkMonitor = NetworkMonitor.loadInstance(getApplicationContext());
		// Handles data-network results only while MainActivity exists: on success the warning goes
		// away; on failure it rechecks up to 5 times, 5000 ms apart, while checkSetting() holds,
		// then posts a notification that opens the wireless settings.
		_networkMonitor.setOnResultListener(new NetworkMonitor.ResultListener() {
			
			@Override
			public void onResult(boolean bConnected) {
				if(MainActivity.getInstance() == null) return;
				if(bConnected){
					hideNoti(R.string.msg_disconnect_data_network);
					_networkMonitorCount = 0;
				}else{
					if( _networkMonitorCount < 5 && _networkMonitor.checkSetting() ){
						_networkMonitorCount++;
						_changeDataNetworkHandler.sendEmptyMessageDelayed(0, CHECK_WAIT_TIME);
					}else{
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent,
								Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
						showNoti(FineRemoconApp.NOTI_ERROR_MSG, getString(R.string.msg_comment_check_setting), pi);
						
						_networkMonitorCount = 0;
					}
				}
			}
		});
		
		// permitAll() clears the detections enabled before it, so disk and network access on this
		// main thread are not flagged; onDestroy switches back to the default policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().detectAll().permitAll().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		Log.d(TAG, "onCreate()");
		_wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WIFI_AP_STATE state = getWifiApState();

		// Startup mapping: enabling and enabled give STATE_ENABLE, disabling and disabled give
		// STATE_DISABLE, and any other value, including a failed reflection call, gives
		// STATE_FILED.
		if(WIFI_AP_STATE.WIFI_AP_STATE_ENABLED.equals(state) || WIFI_AP_STATE.WIFI_AP_STATE_ENABLING.equals(state)){
			mWiFiAP_State = STATE_ENABLE;
		}else if(WIFI_AP_STATE.WIFI_AP_STATE_DISABLED.equals(state) || WIFI_AP_STATE.WIFI_AP_STATE_DISABLING.equals(state)){
			mWiFiAP_State = STATE_DISABLE;
		}else{
			mWiFiAP_State = STATE_FILED;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solronix.smartfinedrive.connect_fail");
		filter.addAction("com.solronix.smartfinedrive.connect_lost");
		filter.addAction("com.solronix.smartfinedrive.state_changed");
		// The app's own actions are registered as not exported; the system AP-state and
		// connectivity broadcasts use plain registerReceiver.
		ContextCompat.registerReceiver(this, _networkStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		IntentFilter apFilter = new IntentFilter();
		apFilter.addAction(ACTION_WIFI_AP_STATE_CHANGED);
		registerReceiver(_apStateReceiver, apFilter);
		
		IntentFilter reConnectIntent = new IntentFilter(ACTION_CONNECT_RETRY);
		ContextCompat.registerReceiver(this, _retryIpCheckReceiver, reConnectIntent, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		IntentFilter suspendIntent = new IntentFilter(ACTION_CONNECT_SUSPEND);
		ContextCompat.registerReceiver(this, _suspendIpCheckReceiver, suspendIntent, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		IntentFilter changeDataNetworkIntent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(_changeDataNetworkReceiver, changeDataNetworkIntent);
		
		if(getState() == STATE_ENABLE){
			if(_checkIPHandler != null){
				_checkIPHandler.removeMessages(MSG_START_PING);
				_checkIPHandler.sendEmptyMessage(MSG_START_PING);
			}
			
			_wakeLock.acquire();
		}		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Not restarted by the system after being killed; the instance lives while bound or
		// started by the app.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		StrictMode.enableDefaults();
		super.onDestroy();
		// All unregister calls share one try block, so an exception from one of them skips the
		// rest; the finally block still releases the wake lock and clears the data-network
		// notification.
		try{
			if(mScreenReceiver != null)
				unregisterReceiver(mScreenReceiver);

			if(_retryIpCheckReceiver != null)
				unregisterReceiver(_retryIpCheckReceiver);
			
			if(_suspendIpCheckReceiver != null)
				unregisterReceiver(_suspendIpCheckReceiver);
			
			if(_networkStateReceiver != null)
				unregisterReceiver(_networkStateReceiver);
			
			if(_apStateReceiver != null)	
				unregisterReceiver(_apStateReceiver);
			
			if(_changeDataNetworkReceiver != null)
				unregisterReceiver(_changeDataNetworkReceiver);
			
			if(_manager != null &&  _manager.getStatus() != AsyncTask.Status.FINISHED ){
				_manager.stopMonitor();
				_manager = null;
			}
			
			if(_checkIPHandler != null){
				_checkIPHandler.removeMessages(MSG_START_PING);
			}
		}catch(IllegalArgumentException e){
			// 등록되지 않은 리시버를 해제하려는 경우
		}catch(Exception e){
		} finally {
			if(_wakeLock != null && _wakeLock.isHeld()){
				_wakeLock.release();
			}
			hideNoti(R.string.msg_disconnect_data_network);
		}
	}
	
	/**
	 * Saves the user's current hotspot name and key, then renames the hotspot after the last four
	 * digits of the line number; returns true with no change when the name change is turned off in
	 * settings.
	 */
	public static boolean changeApNamePwd(Context context){
		try{
			if(DataInstance.createInstance(context).getSsidChange() == false) {
				return true;
			}
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			
			WifiConfiguration config = null;
			try {
				config = (WifiConfiguration) wifiManager.getClass().getMethod("getWifiApConfiguration").invoke(wifiManager);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String mPhoneNumber = tMgr.getLine1Number();
			
			// A number shorter than 5 characters is rejected before the suffix is taken;
			// getLine1Number can return null, and the exception is then caught below.
			if(mPhoneNumber.length() < 5){
				Log.e(TAG, "Phone number is incorrect : " + mPhoneNumber);
				return false;
			}
			
			// Example: a number ending in 5678 gives the suffix 5678, an SSID of the fixed prefix
			// plus 5678 and a key of 56785678.
			String preFix = mPhoneNumber.substring(mPhoneNumber.length()-4, mPhoneNumber.length());
			Log.i(TAG, "## user ssid : " + config.SSID);
			// Only a non-empty name without the app's prefix is saved, so applying the change
			// twice does not overwrite the user's original name.
			if(config.SSID.length() > 0 && !config.SSID.contains("SmartFine") ){
				DataInstance.createInstance(context).putUserSSID(config.SSID);
				DataInstance.createInstance(context).putUserPWD(config.preSharedKey);
				Log.i(TAG, "## save ssid : " + DataInstance.createInstance(context).getUserSSID());
			}
			
			
			config.SSID = "SmartFine" + preFix;
			config.preSharedKey = preFix + preFix;
			
			Log.e(TAG, "+_+_ Changing to config.SSID : " + config.SSID);
			// The reflective call returns the framework's own success flag.
			return (Boolean)wifiManager.getClass( ).getMethod("setWifiApConfiguration", WifiConfiguration.class ).invoke(wifiManager, config);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Below Android P, puts the saved user name and key back into the hotspot configuration;
	 * returns false when no name was saved or on any error.
	 */
	public boolean restoreApNamePwd(){
		boolean bRet = false;
		try{
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.P ) {
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiConfiguration config = getWifiApConfiguration();
                String userSsid = DataInstance.createInstance(getApplicationContext()).getUserSSID();
                String userPwd = DataInstance.createInstance(getApplicationContext()).getUserPWD();
                if(userSsid.length() < 1) {
                    return false;
                }
                config.SSID = userSsid;
                config.preSharedKey = userPwd;
                bRet = (Boolean) wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class).invoke(wifiManager, config);
                Log.e(TAG, "Restore default ssid : " + DataInstance.createInstance(getApplicationContext()).getUserSSID());
            }
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return bRet;
	}
	

	/**
	 * Returns false at once on Android P and later; on success mWiFiAP_State is updated right away
	 * instead of waiting for the broadcast.
	 */
	public boolean setWifiApEnabled(boolean bEnable){
		/** Android 9 이상은 동작하지 않음*/
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
			return false;
		}

		Log.i(TAG, "## setWifiApEnabled : " + bEnable);
		boolean bRet=false;
		try{
			int state = _wifiManager.getWifiState();
			// When enabling, client Wi-Fi is switched off first, retried up to 10 times 250 ms
			// apart if the first call fails.
			if(bEnable && (state == WifiManager.WIFI_STATE_ENABLING || state == WifiManager.WIFI_STATE_ENABLED)){
				if(!_wifiManager.setWifiEnabled(false)){
					Log.i(TAG, "## Wi-Fi off : fail");
					for(int i = 0 ; i < 10 ; i++){
						Log.i(TAG, "## Wi-Fi off : retry " + i);
						boolean bWifiOffRet = _wifiManager.setWifiEnabled(false);
						FineUtil.sleep(250);
						if(bWifiOffRet){
							Log.i(TAG, "## Wi-Fi off : success");
							break;
						}
					}
				}else{
					Log.i(TAG, "## Wi-Fi off : success");
				}
			}

			// Oreo and later go through tethering on ConnectivityManager; older releases use the
			// hidden WifiManager call.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				bRet = setWifiApEnabled_oreo(bEnable);
			} else {
				bRet = setWifiApEnabled_under26(bEnable);
			}

			if(bRet == true){
				if( bEnable == true ){
					mWiFiAP_State = STATE_ENABLE;
				} else{
					mWiFiAP_State = STATE_DISABLE;
				}
			} else {
				// A failed enable below Android O opens the error screen; a failed disable is only
				// reflected in the return value.
				if (bEnable && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
					Intent intent = new Intent(MobileAPConnector.this, ErrorAPActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}

		}catch(Exception e){
			bRet = false;
		}
		
		return bRet;
	}

	/**
	 * Calls the hidden WifiManager.setWifiApEnabled with a null configuration, retrying up to 20
	 * times 250 ms apart, for about 5 s at most.
	 */
	private boolean setWifiApEnabled_under26(boolean bEnable){
		boolean bRet=false;
		Method wifiControlMethod = null;
		try{
			wifiControlMethod = _wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			WifiConfiguration netConfig = getWifiApConfiguration();
			// A configuration with an empty SSID is not applied; a null configuration (as on
			// failure of the reflective read) still goes ahead.
			if(netConfig != null && (netConfig.SSID == null || netConfig.SSID.isEmpty())){
				Log.e(TAG, "config.SSID = null || config.SSID.isEmpty()");
			}else{
				bRet = (Boolean)wifiControlMethod.invoke(_wifiManager, (WifiConfiguration)null, bEnable);

				if(bEnable){
					if(!bRet){
						Log.i(TAG, "## Hospot Turn on : fail");
						for(int i = 0 ; i < 20 ; i++){
							Log.i(TAG, "## Hospot Turn on : retry " + i);
							bRet = (Boolean)wifiControlMethod.invoke(_wifiManager, (WifiConfiguration)null, bEnable);
							FineUtil.sleep(250);
							if(bRet){
								Log.i(TAG, "## Hospot Turn on : success");
								break;
							}

						}
					}else{
						Log.i(TAG, "## Hospot Turn on : success");
					}
				}else{
					if(!bRet){
						Log.i(TAG, "## Hospot Turn off : fail");
						for(int i = 0 ; i < 20 ; i++){
							Log.i(TAG, "## Hospot Turn off : retry " + i);
							bRet = (Boolean)wifiControlMethod.invoke(_wifiManager, (WifiConfiguration)null, bEnable);
							FineUtil.sleep(250);
							if(bRet){
								Log.i(TAG, "## Hospot Turn off : success");
								break;
							}

						}
					}else{
						Log.i(TAG, "## Hospot Turn off : success");
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return bRet;
	}

	/**
	 * Starts or stops Wi-Fi tethering (type 0) through the hidden service object behind
	 * ConnectivityManager; true means the call went through, not that tethering is up, since the
	 * ResultReceiver result is not awaited.
	 */
	private boolean setWifiApEnabled_oreo(boolean enable){
		Object iConnectivityManager;
		Class ConnectivityManagerClass ;
		boolean res = false;

		ConnectivityManager mConnectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		try {
			// The hidden service object is read from the manager's mService field, because
			// startTethering is called on it directly.
			Field iConnectivityManagerField = mConnectivityManager.getClass().getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			iConnectivityManager = iConnectivityManagerField.get(mConnectivityManager);
			ConnectivityManagerClass =  Class.forName(iConnectivityManager.getClass().getName());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		Method startTetheringMethod;

		if(enable){
			int type = 0; //TETHERING_MOBILE 0, TETHERING_USB(type for usb) or TETHERING_BLUETOOTH(type for bluetooth)
			try{
				try{
					// The four-argument form takes the calling package name; when it is missing,
					// the three-argument form below is tried.
					startTetheringMethod = ConnectivityManagerClass.getDeclaredMethod("startTethering", int.class, ResultReceiver.class, boolean.class, String.class);
					startTetheringMethod.setAccessible(true);
					startTetheringMethod.invoke(iConnectivityManager, type, new ResultReceiver(null),true, this.getPackageName());
				}catch(NoSuchMethodException e_outter){
					e_outter.printStackTrace();
					/** 패키지명 인자가 없는 startTethering으로 재시도 */
					try {
						startTetheringMethod = ConnectivityManagerClass.getDeclaredMethod("startTethering", int.class, ResultReceiver.class, boolean.class);
						startTetheringMethod.setAccessible(true);
						startTetheringMethod.invoke(iConnectivityManager, type, new ResultReceiver(null),true);
					} catch (NoSuchMethodException e_inner) {
						e_inner.printStackTrace();
						return res;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				return res;
			}

		}else{ //disable
			try{
				try{
					// A missing stopTethering is only printed and the method still returns true.
					Method mStopTethering = mConnectivityManager.getClass().getMethod("stopTethering", int.class);
					mStopTethering.invoke(mConnectivityManager, 0);
				}catch(NoSuchMethodException e){
					e.printStackTrace();
				}
			}catch(Exception e){
				e.printStackTrace();
				return res;
			}
		}
		res = true;
		return res;
	}

	/**
	 * In Bluetooth PAN mode it reports ENABLED without asking WifiManager; any reflection failure
	 * returns FAILED.
	 */
	public WIFI_AP_STATE getWifiApState(){
		try{

			if(FineRemoconApp.mbIsBtPanMode)
				return WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
			
			Method wifiStateMethod = _wifiManager.getClass().getMethod("getWifiApState");
			
			int tmpInt = (Integer)wifiStateMethod.invoke(_wifiManager);
			
			// Raw states at 10 or above are moved down by 10 to index the enum, e.g. 13 becomes
			// constant index 3; negative or too-large values map to FAILED.
			if( tmpInt >= 10)
				tmpInt -= 10;
			
			if( tmpInt < 0 )
				return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
			
			if( tmpInt >= WIFI_AP_STATE.values().length )
				return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
			
			return WIFI_AP_STATE.class.getEnumConstants()[tmpInt];
		}catch(Exception e){
		}
		return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
	}
	
	public int getState(){
		return mWiFiAP_State;
	}
	
	/**
	 * Only below Android O is the hidden getter tried; on O and later, or if it fails, the result
	 * is null.
	 */
	public WifiConfiguration getWifiApConfiguration(){
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
			try {
				Method wifiApConfigurationMethod = _wifiManager.getClass().getMethod("getWifiApConfiguration");
				return (WifiConfiguration) wifiApConfigurationMethod.invoke(_wifiManager);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Client에 연결된 모든 IP를 가져오는 메소드 (/proc/net/arp 사용)
	 * */
	private ArrayList<ClientScanResult> getClientList(boolean onlyReachables) {
		return getClientList(onlyReachables, 500);
	}
	
	/**
	 * Reads /proc/net/arp into ClientScanResult entries; each address is probed for up to
	 * reachableTimeout ms even when onlyReachables is false, so the scan takes longer as entries
	 * grow.
	 */
	private ArrayList<ClientScanResult> getClientList(boolean onlyReachables, int reachableTimeout) {
		BufferedReader br = null;
		ArrayList<ClientScanResult> result = null;
		try {
			
			result = new ArrayList<ClientScanResult>();
			/** 핫스팟 클라이언트 IP 확인 루틴*/
			br = new BufferedReader(new FileReader("/proc/net/arp"));

			String line;
			while ((line = br.readLine()) != null) {
				// Columns are split on runs of spaces: index 0 is the IP, 3 the MAC and 5 the
				// device; the header line fails the MAC pattern and is skipped.
				String[] splitted = line.split(" +");
				if ((splitted != null) && (splitted.length >= 4)) {
					// Basic sanity check
					String mac = splitted[3];
					if (mac.matches("..:..:..:..:..:..")) {
						boolean isReachable = InetAddress.getByName(splitted[0]).isReachable(reachableTimeout);
						
						if (!onlyReachables || isReachable) {
							result.add(new ClientScanResult(splitted[0], splitted[3], splitted[5], false));

							// With Bluetooth support on, a neighbour on a pan interface switches
							// the app into Bluetooth PAN mode and turns the hotspot off.
							if (DataInstance.createInstance(getApplicationContext()).getSupportBT()) {
								/** Bluetooth 테더링 인터페이스인 경우 */
								if (line.contains("bt-pan") || line.contains("pan")) {
									FineRemoconApp.mbIsBtPanMode = true;
									setWifiApEnabled(false);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// If the file could not be opened, br is null and the close is skipped by the catch;
			// an exception inside the loop returns the entries read so far.
			try {br.close();} catch (Exception e) {}
		}
		return result;
	}

	/**
	 * Android 10 이상에서는 /proc/net/arp 대신 ip neigh 결과로 연결된 IP를 가져온다.
	 */
	private ArrayList<ClientScanResult> getClientList_over10(boolean onlyReachables) {
		return getClientList_over10(onlyReachables, 500);
	}

	/**
	 * Same as getClientList, but parses the output of the ip neigh command, as the comment above
	 * says.
	 */
	private ArrayList<ClientScanResult> getClientList_over10(boolean onlyReachables, int reachableTimeout) {
		BufferedReader br = null;
		ArrayList<ClientScanResult> result = null;
		Process process = null;
		try {

			result = new ArrayList<ClientScanResult>();
			/** 핫스팟 클라이언트 IP 확인 루틴*/
			process = Runtime.getRuntime().exec("ip neigh");
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line;
			while ((line = br.readLine()) != null) {
				// Split on single spaces, a line such as "IP dev IFACE lladdr MAC STATE" gives the
				// IP at index 0, the interface at 2 and the MAC at 4; lines without a MAC fail the
				// check.
				String[] splitted = line.split(" ");
				if ((splitted != null) && (splitted.length >= 5)) {
					// Basic sanity check
					String mac = splitted[4];
					if (mac.matches("..:..:..:..:..:..")) {
						boolean isReachable = InetAddress.getByName(splitted[0]).isReachable(reachableTimeout);

						if (!onlyReachables || isReachable) {
							result.add(new ClientScanResult(splitted[0], splitted[4], splitted[2], false));

							if (DataInstance.createInstance(getApplicationContext()).getSupportBT()) {
								/** Bluetooth 테더링 인터페이스인 경우 */
								if (line.contains("bt-pan") || line.contains("pan")) {
									FineRemoconApp.mbIsBtPanMode = true;
									setWifiApEnabled(false);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			try {br.close();} catch (Exception e) {}
			// The process is destroyed even after a partial read.
			if (process != null) process.destroy();
		}
		return result;
	}
	
	/**
	 * Returns null when no configuration can be read, which includes every Android O or later
	 * device.
	 */
	public String getApName(){
		String strRet = null;
		
		try{
			WifiConfiguration config = getWifiApConfiguration();
			strRet = config.SSID;
		}catch(Exception e){
		}
		return strRet;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}

	/**
	 * getService() also clears mbSmartFineRun and the run counter, so each bind starts a fresh
	 * search count.
	 */
	public class Binder extends android.os.Binder {
		public MobileAPConnector getService() {
			mbSmartFineRun = false;
			_countRechable = 0;
			return MobileAPConnector.this;
		}
	}
	
	/**
	 * Returns the highest last-tether-error code across the tethered interfaces, e.g. codes 0 and
	 * 5 give 5; no interfaces or a reflection failure give 0.
	 */
	private int getTetheringState(){
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		String[] sTetherables = null;
		int nFail = 0;
		Method method;
		try {
			method = manager.getClass().getMethod("getTetheredIfaces");
			sTetherables = (String[])method.invoke(manager);
			
			if( sTetherables == null )
				return nFail;
			
			for( int i = 0 ; i < sTetherables.length ; i++ ){
				method = manager.getClass().getMethod("getLastTetherError", String.class);
				Integer nTmp = (Integer)method.invoke(manager, sTetherables[i]);
				if( nFail < nTmp )
					nFail = nTmp;
			}
		} catch (Exception e) {
		}
		return nFail;
	}
	
	/**
	 * Posts through the application object under the given ID with the app's channel; the
	 * notification is not auto-cancelled and any failure is ignored.
	 */
	private void showNoti(int res, String msg, PendingIntent pi){
		NotificationCompat.Builder mBuilder = null;
		try{
			mBuilder = new NotificationCompat.Builder(getApplicationContext(), FineRemoconApp.NOTI_CHANNEL_ID)
				  .setSmallIcon(R.drawable.icon)
				  .setContentTitle(msg)
				  .setContentIntent(pi)
				  .setAutoCancel(false)
				  .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
				  .setWhen(System.currentTimeMillis());
				  
			
			FineRemoconApp app = FineRemoconApp.getApp();
			app.notification(res, mBuilder.build());
		}catch(Exception e){ }
	}

    /**
     * Cancels by the given ID; onCreate posts under NOTI_ERROR_MSG but this service cancels using
     * the message's string ID.
     */
    private void hideNoti(int res){
        FineRemoconApp app = FineRemoconApp.getApp();
        app.cancelNotification(res);
    }

	/// ap on이면 disable시도하고, off이면 enable 시도한다.
	public void changeApState() {
		// A toggle driven by the cached state: turning off records that the user did it, which
		// blocks automatic re-enable and exit, and turning on clears that flag.
		if (mWiFiAP_State == STATE_ENABLE) {
			mbApOffByUser = true;
			setWifiApEnabled(false);
			if (MainActivity.getInstance() != null){
				MainActivity.getInstance().hideNoti(FineRemoconApp.NOTI_STATE);
			}
		} else {
			mbApOffByUser = false;
			setWifiApEnabled(true);
		}
		return;
	}

	
	/**
	 * Every connectivity change schedules one data-network check after 5000 ms.
	 */
	private final BroadcastReceiver _changeDataNetworkReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			_changeDataNetworkHandler.sendEmptyMessageDelayed(0, CHECK_WAIT_TIME);
		}
	};
	
	private final Handler _changeDataNetworkHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Removing queued checks collapses a burst of connectivity changes into the one being
			// handled.
			_changeDataNetworkHandler.removeMessages(0);
			AsyncTask.Status sta = _networkMonitor.getStatus();
			// A fresh monitor is executed normally; a finished one has its background check rerun,
			// and while one is still running the current setting is reported straight to
			// onPostExecute.
			if(sta == AsyncTask.Status.PENDING){
				_networkMonitor.execute(false);
			}else if(sta == AsyncTask.Status.FINISHED){
				// The network check runs off the main thread, as doInBackground is meant to.
				AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						_networkMonitor.doInBackground(true);
					}
				});
			}else{
				_networkMonitor.onPostExecute(_networkMonitor.checkSetting());
			}
		}
	};
}

/*
 * Hosts a five-tab screen and ties it to two bound services: a NetworkService that carries
 * remote-control, mute and caller messages to the navigation device, and a MobileAPConnector that
 * switches the phone's hotspot. onCreate calls initialize, which builds the tabs, wires the
 * listeners, creates the service connections, starts and binds both services and registers the
 * broadcast receivers. The services' onServiceConnected callbacks then feed connection state into
 * setConnectState, and the hotspot callback also runs init_network. One Handler drives periodic
 * work by reposting its own messages: a one-second ping check, a ten-second background exit check,
 * a connect countdown and a dot animation. Shutdown goes through exitApp, which relaunches this
 * activity with EXTRA_FINISH so it finishes; onDestroy then runs deinit to stop services,
 * unregister receivers and restore Wi-Fi and hotspot settings, and kills the process.
 */
package com.solronix.finewifiremocon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.BaseColumns;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.FineCrypto;
import com.solronix.common.FineUtil;
import com.solronix.common.NetworkMessage;
import com.solronix.common.NetworkClientSrv;
import com.solronix.common.PhoneNumberParser;
import com.solronix.common.PrefUtil;
import com.solronix.common.QSRVDver;
import com.solronix.common.QsrvManager_ra;
import com.solronix.common.Utils;
import com.solronix.fineremocon.message.CallRequestMessage;
import com.solronix.fineremocon.message.MuteRequestMessage;
import com.solronix.fineremocon.message.RemoconMessage;
import com.solronix.fineremocon.receiver.CarLinkReceiver;
import com.solronix.fineremocon.receiver.ShutDownReceiver;
import com.solronix.fineremocon.view.CustomPopup;
import com.solronix.fineremocon.view.RemoconView;
import com.solronix.fineremocon.view.RemoteAction;
import com.solronix.finewifiremocon.gcm.GcmManager;
import com.solronix.finewifiremocon.jobschedule.jobUtil;
import com.solronix.finewifiremocon.model.CacheManager;
import com.solronix.finewifiremocon.model.MacReqData;
import com.solronix.finewifiremocon.model.MacReqFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinParking;
import com.solronix.mobileap.BluetoothMonitor;
import com.solronix.mobileap.MobileAPConnector;
import com.solronix.mobileap.WIFI_AP_STATE;
import com.solronix.network.Command;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.solronix.safetycoin.NewSafetyCoinMainActivity;
import com.solronix.safetycoin.SafetyCoinActivity;
import com.solronix.safetycoin.SafetyCoinGuideActivity;
import com.solronix.utils.AdbLogger;
import com.solronix.utils.Logger;
import com.solronix.utils.RecoveryAlarm;
import com.solronix.utils.STTUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed for _handler, an anonymous Handler that holds this activity; its
 * self-reposting messages keep the activity reachable until removeMessages clears them, and
 * onDestroy ends the process anyway.
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	private static final String TAG = "MainActivity";
	public static final String SCHEDULE_SURPPORT_VER = "2.1.0";
	public static final String MEDIA_SURPPORT_VER = "2.0.5";
	/**
	 * Action that mbrCommon listens for; each broadcast carries a BR_COMMON_CMD string extra whose
	 * value is one of the BR_COMMON_* command names below, and intents with any other action are
	 * ignored there.
	 */
	public static final String BR_COMMON_NAME = "com.solronix.smartfinedrive.common.br";
	public static final String BR_COMMON_CMD = "BR_COMMON_CMD";
	public static final String BR_COMMON_FINISH = "BR_COMMON_FINISH";
	public static final String BR_NAVI_CONNECTED = "BR_NAVI_CONNECTED";
	/**
	 * For the parking-save command the boolean payload travels under the same key as the command
	 * name, so a sender puts BR_COMMON_SET_PARKING_SAVE both as the BR_COMMON_CMD value and as the
	 * boolean extra key.
	 */
	public static final String BR_COMMON_SET_PARKING_SAVE = "BR_COM_SET_PARKING_SAVE";
	public static final String BR_COMMON_CONNECTION_COMPLETE = "BR_COMMON_CONNECTION_COMPLETE";
	public static final String BR_COMMON_CONNECTION_LOST = "BR_COMMON_CONNECTION_LOST";
	
	public static final String BR_COMMON_HIDE_NOTI = "BR_COMMON_HIDE_NOTI";
	public static final String BR_COMMON_RECONNECTING = "BR_COMMON_RECONNECTING";
	public static final String BR_COMMON_NAVI_CAPTURE_DONE = "BR_COMMON_NAVI_CAPTURE_DONE";
	public static final String BR_COMMON_REFRESH_PARKING_BTN = "BR_COMMON_REFRESH_PARKING_BTN";
	/**
	 * Sent through the application context by the tab listener after the top bar is updated, on
	 * every tab switch except the result tab with result code 0, which exits instead.
	 */
	public static final String BR_COMMON_TAB_CHANGED = "BR_COMMON_TAB_CHANGED";	//탭이 바뀌었을때
	public static final String BR_COMMON_ACCOFF_FINISH = "BR_COMMON_ACCOFF_FINISH";
	public static final String BR_COMMON_AR_CAPTURE_RECEIVED = "BR_COMMON_AR_CAPTURE_RECEIVED"; // AR 이미지를 받았을때
	public static final String BR_TOPBAR_CALENDAR = "BR_TOPBAR_CALENDAR";
	/**
	 * The action string is BR_TOPBAR_SEARCH even though the constant is named for refresh; the
	 * refresh button broadcasts this string, so any receiver must filter on that value.
	 */
	public static final String BR_TOPBAR_REFRESH = "BR_TOPBAR_SEARCH";
	
	public static final String EXTRA_TURN_ON_AP = "TURNON_AP";
	
	/**
	 * Tab tags in the order init_Tab adds them, which fixes their widget indexes: before-drive 0,
	 * driving 1, arrived 2, drive result 3, show-more 4. showTabWidget and setCurrentTab(1) depend
	 * on these positions.
	 */
	private static final String TAB_TAG_BEFORE_DRIVE = "TAB_TAG_BEFORE_DRIVE";
	private static final String TAB_TAG_DRIVING = "TAB_TAG_DRIVING";
	private static final String TAB_TAG_ARRIVED = "TAB_TAG_ARRIVED";
	private static final String TAB_TAG_DRIVE_RESULT = "TAB_TAG_DRIVE_RESULT";
	private static final String TAB_TAG_SHOW_MORE = "TAB_TAG_SHOW_MORE";

	/**
	 * REQUEST_INTRO results are routed to onIntroActivityClosed by onActivityResult.
	 */
	public static final int REQUEST_INTRO = 1;
	public static final int REQUEST_REMOVE_HISTORY = 5;
	/**
	 * Values accepted by setConnectState; it also has a case 3, and every getConnectState() == 3
	 * test in this class gates sending on that same value.
	 */
	public static final int STATE_CONNECTED = 0x00;
	public static final int STATE_CONNECTING = 0x01;
	public static final int STATE_DISCONNECTED = 0x02;

	/**
	 * Message codes for _handler. The periodic ones (ping check, background-off check, countdown,
	 * connect animation) remove pending copies before reposting, so a second start never doubles
	 * their rate.
	 */
	private static final int MSG_VIEW_CHANGE = 0;
	private static final int MSG_SHOW_AUTO_START = 2;
	private static final int MSG_CLOSE_CONNECTION_NOTI = 3;
	private static final int MSG_MOVE_TASK_BACK = 4;
	private static final int MSG_PING_CHECK = 5;
	private static final int MSG_GET_FOCUS_STATE = 7;
	private static final int MSG_BG_OFF_CHECK = 8;
	private static final int MSG_CONNECT_COUNTDOWN = 9;
	private static final int MSG_CONNECT_ANI = 10;
	private static final String KEYGUARD_LOCK_NAME = "intro_keyguard";
	/**
	 * Request codes that onActivityResult uses to tell the platform speech recognizer's results
	 * (VOICE_REQUEST_CODE) from those of VoiceRecoActivity (KAKAO_VOICE_REQ).
	 */
	private static final int VOICE_REQUEST_CODE = 1000;
	public static int KAKAO_VOICE_REQ = 1001;

	/**
	 * Set true by the one-second MSG_PING_CHECK tick once NetworkClientSrv.PING_STATE equals 3 and
	 * reset by deinit_Flag; the tick never sets it back to false.
	 */
	public static boolean mbConnected = false;
	/**
	 * Which drive-result screen is in use; written by setNewSafeCoin, onIntroActivityClosed and
	 * the result-tab listener, and static so other classes can read it.
	 */
	public static boolean isNewSafeCoin = false;
	/**
	 * One-shot request to register again: requestMac's onSuccess clears it and calls regNavi
	 * without comparing MAC addresses.
	 */
	public static boolean mbReReg = false;
	/**
	 * True from the end of a successful onCreate until onStop.
	 */
	public static boolean active = false;
	/**
	 * Filled by requestMac's doAction and read in its onSuccess; null until that request has
	 * completed.
	 */
	MacReqData macData;
	private Command commandRegister;
	/**
	 * JSON reply of the registration request, written in regNavi's doAction and read in its
	 * onSuccess for the returned key field.
	 */
	protected JSONObject registerResult;
	
	private static FirebaseAnalytics mFirebaseAnalytics = null;
	/**
	 * The running instance, published in onCreate and cleared in deinit's finally block;
	 * getInstance returns null before onCreate and after deinit, while startCountDown,
	 * stopCountDown, setConnected and shareCurView dereference it.
	 */
	private static MainActivity mMainActivity = null;
	/**
	 * Ping counters, reset together by deinit_Flag; mnPingCnt is also reset by
	 * exitAfterUserOptionCheck.
	 */
	private static int mnPingCnt = 0, mnPingRecvCnt = 0, mnPingErrCnt = 0;
	/**
	 * Reference to the server_noti node; init_Firebase attaches a listener that opens
	 * ServerStopActivity when the stop flag there becomes true.
	 */
	private static DatabaseReference mDatabase;

	/**
	 * Whether this activity asked the navigation to mute for a call; set on OFFHOOK and checked on
	 * IDLE so an unmute is sent only after this code muted.
	 */
	private Boolean mbMute = false;
	private Boolean mbRunIndicatorAnimation = false;
	/**
	 * Path of the last navigation capture, kept so the FileProvider URI in showCaptureNoti points
	 * at that file.
	 */
	private static String mStrCaputrePath = "";

	/**
	 * Legacy camera opened for the torch on API levels below 23; released by
	 * releaseCameraAndPreview and again in deinit.
	 */
	Camera cam;
	private ImageView mivTethering = null;
	private ToggleButton mtbFrash = null;
	private Button mbtnRefresh = null;
	private Button mbtnCalendar = null;
	private Button mbtnShare = null;
	private Button mbtnAdas= null;
	/**
	 * Root layout that shareCurView draws into a bitmap at its measured size, so it must have been
	 * laid out first.
	 */
	public LinearLayout mLayoutMain = null;
	private TextView mtvTestServer = null;
	private ImageView mivSearch = null;
	private TextView mtvDest;

	/**
	 * Launch-mode flags from the AUTO_START extra: 1 with the power-connect guide on sets
	 * mIsDC_AutoStart, 2 with the Bluetooth guide on sets mIsBTDeviceConnect_AutoStart; either
	 * makes onCreate move the task to the back and changes keyguard handling in onResume and
	 * onPause.
	 */
	private boolean mIsDC_AutoStart = false;
	private boolean mIsBTDeviceConnect_AutoStart = false;
	private boolean mbFirstConNoti = false;
	/**
	 * Set when a focus loss is confirmed as background by MSG_GET_FOCUS_STATE; cleared on the next
	 * focus gain, which sends one screen index.
	 */
	private boolean mbBackgroundMode = false;
	/**
	 * Becomes true on the first resume of a power-connect start, or when setConnectState finds
	 * this app's task on top, so later resumes skip the one-time keyguard release.
	 */
	private boolean mIsUserOpen = false;

	/**
	 * Null until init_startService's bind completes and again after the service disconnects; each
	 * sender here checks it before queuing a message.
	 */
	public NetworkService msbNetworkService = null;
	private ServiceConnection mscNetworkService = null;
	public MobileAPConnector mobileApConnectorService = null;
	/**
	 * Hotspot service connection. On connect it starts the IP check when Bluetooth support is on,
	 * shows the disconnected indicator, runs init_network to switch the hotspot on, and then
	 * caches the hotspot configuration in the static mWifiConfig.
	 */
	private ServiceConnection _apConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mobileApConnectorService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder cast works only because the service runs in this process and returns its
			// own Binder type.
			mobileApConnectorService = ((MobileAPConnector.Binder) service).getService();

			if (DataInstance.createInstance(getApplicationContext()).getSupportBT()) {
				if (mobileApConnectorService != null) {
					mobileApConnectorService.startIpCheck();
				}
			}

			setConnectState(STATE_DISCONNECTED);
			init_network();
			mWifiConfig = mobileApConnectorService.getWifiApConfiguration();
		}
	};

	/**
	 * Listens for connection-state changes and for the connection-lost action, whose string uses
	 * its own prefix and must match filter1 in registerReceiver exactly. A missing STATE extra
	 * gives -1, which matches no case in setConnectState, so nothing changes.
	 */
	private final BroadcastReceiver _br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solronix.smartfinedrive.state_changed".equals(action)) {
				int state = intent.getIntExtra("STATE", -1);
				setConnectState(state);
			} else if ("com.fineditial.smartfinedrive.ap_connection_lost".equals(action)) {
				exitApp();
			}
		}
	};

	/**
	 * Maps hotspot state broadcasts to the tethering icon: enabled shows hotspot_s, disabled
	 * hotspot_n, and enabling, disabling and fail all show the connecting icon.
	 */
	private final BroadcastReceiver _apStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solronix.smartfinedrive.ap_fail".equals(action)) {
				intent.getIntExtra("ERROR_CODE", 0);
			}

			if ("com.solronix.smartfinedrive.ap_enabled".equals(action)) {
				Log.d(TAG, "ACTION_AP_STATE_ENABLED");
				mivTethering.setBackgroundResource(R.drawable.hotspot_s);
			} else if ("com.solronix.smartfinedrive.ap_enabling".equals(action)) {
				Log.d(TAG, "ACTION_AP_STATE_ENABLING");
				mivTethering.setBackgroundResource(R.drawable.hotspot_connecting);
			} else if ("com.solronix.smartfinedrive.ap_disabled".equals(action)) {
				Log.d(TAG, "ACTION_AP_STATE_DISABLED");
				mivTethering.setBackgroundResource(R.drawable.hotspot_n);
			} else if ("com.solronix.smartfinedrive.ap_disabling".equals(action)) {
				Log.d(TAG, "ACTION_AP_STATE_DISABLING");
				mivTethering.setBackgroundResource(R.drawable.hotspot_connecting);
			} else if ("com.solronix.smartfinedrive.ap_fail".equals(action)) {
				Log.d(TAG, "ACTION_AP_STATE_FAIL");
				mivTethering.setBackgroundResource(R.drawable.hotspot_connecting);
			}
		}
	};

	private final BroadcastReceiver brCommonBrMSG = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at once.
	 * Only USB and AC count as charging; any other plug value, including -1 when the extra is
	 * missing, leaves _isCharging false.
	 */
	private final BroadcastReceiver _powerChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			_isCharging = plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_AC;
		}
	};

	/**
	 * Dispatches BR_COMMON_CMD commands: parking save, connection complete, reconnecting, ACC-off
	 * finish and the two capture notifications. It is registered as not exported, so only
	 * broadcasts from this app reach it.
	 */
	private final BroadcastReceiver mbrCommon = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!BR_COMMON_NAME.equals(intent.getAction())) {
				return;
			}

			// Every sender must include BR_COMMON_CMD, since the value is compared by calling its
			// own equals method.
			String cmd = intent.getStringExtra(BR_COMMON_CMD);
			if (cmd.equals(BR_COMMON_SET_PARKING_SAVE)) {
				boolean bParkingSave = intent.getBooleanExtra(BR_COMMON_SET_PARKING_SAVE, false);
				// Parking is changed only while the network service is bound and reports state 3;
				// otherwise the command is dropped.
				if (msbNetworkService != null && msbNetworkService.getConnectState() == 3) {
					msbNetworkService.setParkingEnable(bParkingSave);
				}
			} else if (cmd.equals(BR_COMMON_CONNECTION_COMPLETE)) {
				// Bluetooth-capable setups get the reduced tab bar; others get all five tabs
				// restored.
				if (DataInstance.createInstance(getApplicationContext()).getSupportBT()) {
					showTabWidget(true);
				} else {
					showTabWidget(false);
				}
				// Below API 26 setConnected also records whether the hotspot SSID was switched and
				// clears the countdown UI.
				if (Build.VERSION.SDK_INT < 26) {
					setConnected();
				}
				notice_Connected();
				mGcmManager.regKey2FineServer();

				// The stored auto-run package is launched only while mbPreventAutoRun is false,
				// which deinit_Flag sets true; the literal string "null" marks that no package was
				// chosen. If the package has no launch intent, getLaunchIntentForPackage returns
				// null and startActivity throws, which the catch only prints.
				if (!FineRemoconApp.mbPreventAutoRun) {
					String autoRunApp = DataInstance.createInstance(getApplicationContext()).getAutoRunApp();
					if (!autoRunApp.equals("null")) {
						try {
							Intent launchIntent = getPackageManager().getLaunchIntentForPackage(autoRunApp);
							startActivity(launchIntent);
							SafeCoinAPI.sendScreenIndex("11040000");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (cmd.equals(BR_COMMON_RECONNECTING)) {
				// No reconnecting notification is shown when the hotspot was turned off by the
				// user. Either way the task goes to the back 2000 ms later if the screen is off at
				// that moment.
				if (!MobileAPConnector.mbApOffByUser) {
					showNoti(getResources().getString(R.string.noti_hide_title_stop), getResources().getString(R.string.noti_hide_text), MainActivity.class, FineRemoconApp.NOTI_STATE);
				}
				_handler.sendEmptyMessageDelayed(MSG_MOVE_TASK_BACK, 2000);
			} else if (cmd.equals(BR_COMMON_ACCOFF_FINISH)) {
				// Only with the auto-finish preference on: the task moves to the back at once and
				// exitApp runs 2000 ms later from a new main-thread Handler.
				if (DataInstance.createInstance(getApplicationContext()).getAutoFinishPrep()) {
					moveTaskToBack(true);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							exitApp();
						}
					}, 2000);
				}
			} else if (cmd.equals(BR_COMMON_NAVI_CAPTURE_DONE)) {
				// The capture path comes from the navi_capture extra; showCaptureNoti builds share
				// and view actions for that file.
				showCaptureNoti(getResources().getString(R.string.noti_navi_capture_done_title),
						getResources().getString(R.string.noti_navi_capture_done_body),
						intent.getStringExtra("navi_capture"), MainActivity.class);
			} else if (cmd.equals(BR_COMMON_AR_CAPTURE_RECEIVED)) {
				// Tapping this notification reopens MainActivity on the arrived tab through the
				// TAB_INDEX extra.
				showARCaptureNoti(getResources().getString(R.string.noti_navi_ar_capture_done_title),
						getResources().getString(R.string.noti_navi_ar_capture_done_body),
						intent.getStringExtra("navi_capture"), MainActivity.class);
			}
		}
	};

	/**
	 * Starts the lane-warning vibration when the navigation sends LANE_WARN. A missing NAVI_CMD
	 * extra is ignored.
	 */
	private final BroadcastReceiver mbrCommandFromNavi = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.solronix.smartfinedrive.navi_command".equals(intent.getAction())
					&& "LANE_WARN".equals(intent.getStringExtra("NAVI_CMD"))) {
				StartLaneWarning();
			}
		}
	};
	
	/**
	 * Keyguard lock created lazily by setScreenLockMode or screenLockModeDisable under
	 * KEYGUARD_LOCK_NAME; both methods disable and re-enable this same object.
	 */
	private KeyguardManager.KeyguardLock _screenLock;
	private KeyguardManager _keyManager;
	private BroadcastReceiver mPowerKeyReceiver = null;
	private TelephonyManager mTelephonyManager;
	private PhoneCallListener mPhoneListener;
	/**
	 * Mirror of the lock preference last read in setScreenLockMode.
	 */
	private boolean _isScreenLock = false;
	/**
	 * Updated by _powerChangedReceiver on each battery broadcast.
	 */
	private boolean _isCharging = false;
	
	/**
	 * Tab host whose widget children 0 to 4 follow the TAB_TAG order; public so other classes can
	 * switch tabs.
	 */
	public TabHost _mainTab = null;
	private RemoconView _remoconView = null;
	/**
	 * Current logo drawable, kept so setConnectIndicator can stop it first when it is an
	 * AnimationDrawable.
	 */
	private Drawable _background = null;
	/**
	 * Registered under two filters in registerReceiver, the car-link actions and package installs;
	 * one unregisterReceiver call in deinit_BroadcastReceiver removes both registrations.
	 */
	private CarLinkReceiver mCarLinkReceiver = null;
	private ShutDownReceiver mShutDownReceiver = null;
	private Vibrator mVibrator;
	public SafeCoinParking mSafeCoinParking;
	/**
	 * Screen state shared across the app, updated by the screen on/off receiver and by
	 * MSG_MOVE_TASK_BACK.
	 */
	public static boolean mIsScreenOn = true;

	private GcmManager mGcmManager;
	private Environment mEnvironment;
	private BluetoothMonitor mBluetoothMonitor;
	/**
	 * Navigation version checker created in initialize; isSupport picks between newer and older
	 * message forms and popups throughout this class.
	 */
	public QSRVDver mQSRVDver;
	private STTUtil mSttUtil;

	/**#########################################################################
	 * # 데이터 저장. 제거 하지 말것.
	 */
	public static WifiConfiguration mWifiConfig = null;
	/**
	 * Counts 10-second MSG_BG_OFF_CHECK ticks while the app is in the background with the screen
	 * off and the hotspot off. A background tick with the screen on resets it; foreground ticks
	 * leave it as is. At 12 ticks, about 120 s, the app exits.
	 */
	private int mnBgOffCnt = 0;
    /**
     * Seconds left on the connect countdown; startCountDown sets 115 and MSG_CONNECT_COUNTDOWN
     * subtracts one per second.
     */
    private int mnConnectCntDown = 0;
	/**
	 * Frame index 0 to 3 of the connecting-dots animation.
	 */
	private int mnConAniCnt = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, the
	 * main thread, so every branch may touch views directly.
	 */
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_VIEW_CHANGE) {
				// Switches to the driving remote-control tab, index 1.
				_mainTab.setCurrentTab(1);
			}
			else if(msg.what == MSG_SHOW_AUTO_START) {
				// When the user turned the hotspot off, the auto-start notification is left as
				// displayHideNoti posted it.
				if(MobileAPConnector.mbApOffByUser == true) {
					return;
				}				
				
				// Replaces the notification under the same NOTI_STATE id; the title tells whether
				// the app will stop or stay, from the auto-finish preference.
				if(DataInstance.createInstance(getApplicationContext()).getAutoFinishPrep() == true){
					showNoti(getResources().getString(R.string.noti_hide_title_stop), getResources().getString(R.string.noti_hide_text), MainActivity.class, FineRemoconApp.NOTI_STATE);
				}
				else {
					showNoti(getResources().getString(R.string.noti_hide_title_stay), getResources().getString(R.string.noti_hide_text), MainActivity.class, FineRemoconApp.NOTI_STATE);
				}
			}
			else if(msg.what == MSG_CLOSE_CONNECTION_NOTI) {
				// nothing to do
			}
			else if(msg.what == MSG_MOVE_TASK_BACK) {
				try {
					PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
					// isInteractive exists from API 20, so newer devices use it and older ones
					// fall back to isScreenOn; the task moves back only when the screen is off.
					if(Build.VERSION.SDK_INT > 19) {
						mIsScreenOn = pm.isInteractive();
					}else {
						mIsScreenOn = pm.isScreenOn();
					}

					if(mIsScreenOn == false && Build.VERSION.SDK_INT > 10)
						moveTaskToBack(true);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(msg.what == MSG_PING_CHECK) {
				// Only ever raises mbConnected; it reposts itself every 1000 ms until
				// deinit_hander removes it.
				if(NetworkClientSrv.PING_STATE == 3) {
					mbConnected = true;
				}
				_handler.removeMessages(MSG_PING_CHECK);
				_handler.sendEmptyMessageDelayed(MSG_PING_CHECK, 1000);
			}
			else if (msg.what == MSG_BG_OFF_CHECK) {
				// Counting applies only when the application object is FineRemoconApp and reports
				// being in the background.
				if(getApplication() instanceof FineRemoconApp) {
					if (((FineRemoconApp) getApplication()).isBackground()) {
						if(FineRemoconApp.mbScreenOn == false) {
							if(FineRemoconApp.isApEnabled == false) {
								mnBgOffCnt++;
								// With a 10000 ms period, 12 ticks is 120 s. Returning here skips
								// the repost, so the check stops along with the exit.
								if (mnBgOffCnt >= 12) {
									exitApp();
									return;
								}
							}
						}
						else {
							mnBgOffCnt = 0;
						}
					}
				}
				_handler.removeMessages(MSG_BG_OFF_CHECK);
				_handler.sendEmptyMessageDelayed(MSG_BG_OFF_CHECK, 10000);
			}
			else if(msg.what == MSG_CONNECT_COUNTDOWN) {
				// Stops early when the hotspot is off and no old-device recovery is in progress.
				if(FineRemoconApp.isApEnabled == false && MobileAPConnector.mbOldDeviceRecovering == false) {
					stopCountDown();
					return;
				}
				// Example: starting at 115, the first tick after one second shows 114; the 115th
				// tick reaches 0 and stopCountDown restores the logo.
				mnConnectCntDown--; // 1 seconds
				if(mnConnectCntDown <= 0) {
					mnConnectCntDown = 0;
				}
				
				if(mnConnectCntDown == 0) {
					stopCountDown();
				}
				else {
					mtvConnecting.setText(mnConnectCntDown + "");
					_handler.removeMessages(MSG_CONNECT_COUNTDOWN);
					_handler.sendEmptyMessageDelayed(MSG_CONNECT_COUNTDOWN, 1000);
					
				}
			}
			else if(msg.what == MSG_CONNECT_ANI) {
				// Four frames of 300 ms each, so one loop of the dots takes 1200 ms; it keeps
				// going until stopCountDown removes MSG_CONNECT_ANI.
				if(mnConAniCnt == 0) {
					mivConnecting.setBackgroundResource(R.drawable.loading_phone_dot_);
					mnConAniCnt = 1;
				}
				else if(mnConAniCnt == 1) {
					mivConnecting.setBackgroundResource(R.drawable.loading_phone_dot);
					mnConAniCnt = 2;
				}
				else if(mnConAniCnt == 2) {
					mivConnecting.setBackgroundResource(R.drawable.loading_phone_dot2);
					mnConAniCnt = 3;
				}
				else {
					mivConnecting.setBackgroundResource(R.drawable.loading_phone_dot3);
					mnConAniCnt = 0;
				}
				_handler.removeMessages(MSG_CONNECT_ANI);
				_handler.sendEmptyMessageDelayed(MSG_CONNECT_ANI, 300);
			}
			else if(msg.what == MSG_GET_FOCUS_STATE) {
				try {
					// Runs 500 ms after focus loss; if the process is then not foreground, the
					// next focus gain reports a return from background.
					_handler.removeMessages(MSG_GET_FOCUS_STATE);
					if (isAppIsInBackground(getApplicationContext())) {
						mbBackgroundMode = true;
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private ImageView mivLogo;
	private LinearLayout mllConnecting;
	private TextView mtvConnecting;
	private ImageView mivConnecting;

	/**
	 * Returns the analytics object held by IntroActivity, not the mFirebaseAnalytics field of this
	 * class.
	 */
	public static FirebaseAnalytics getmFirebaseAnalytics() {
		return IntroActivity.mFirebaseAnalytics;
	}

	public boolean ismIsBTDeviceConnect_AutoStart() {
		return mIsBTDeviceConnect_AutoStart;
	}

	/**
	 * Always resets the counter to 115 s, but shows the countdown UI and starts the timer and
	 * animation only when the SSID-change preference is on, the navigation lacks arSF3_2016_02_VER
	 * support and the hotspot is enabled.
	 */
	public void startCountDown() {
		mnConnectCntDown = 115; // seconds
        if(DataInstance.createInstance(getApplicationContext()).getSsidChange() && getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) == false && FineRemoconApp.isApEnabled == true) {
			mivLogo.setVisibility(View.GONE);
			mllConnecting.setVisibility(View.VISIBLE);
			if(_handler != null) {
				_handler.removeMessages(MSG_CONNECT_COUNTDOWN);
				_handler.sendEmptyMessageDelayed(MSG_CONNECT_COUNTDOWN, 1000);
				_handler.sendEmptyMessageDelayed(MSG_CONNECT_ANI, 300);
			}
		}
	}
	/**
	 * Uses the same preference and version test as startCountDown but not the hotspot check, so it
	 * can hide the countdown after the hotspot has gone off.
	 */
	public void stopCountDown() {
        if(DataInstance.createInstance(getApplicationContext()).getSsidChange() && getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) == false) {
            mivLogo.setVisibility(View.VISIBLE);
            mllConnecting.setVisibility(View.GONE);
            if(_handler != null) {
                _handler.removeMessages(MSG_CONNECT_COUNTDOWN);
                _handler.removeMessages(MSG_CONNECT_ANI);
            }
        }
	}

	/**
	 * From API 21 it scans running processes for a foreground one whose package list includes this
	 * package; older devices compare the package of the top task's top activity. Returns true when
	 * no match is found, and its caller catches any exception.
	 */
	private boolean isAppIsInBackground(Context context) {
		boolean isInBackground = true;

		ActivityManager am	= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT > 20) {
			List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
			for (RunningAppProcessInfo processInfo : runningProcesses) {
				if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		} else {
			List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;

			if (componentInfo.getPackageName().equals(context.getPackageName())) {
				isInBackground = false;
			}
		}

		return isInBackground;
	}

	/**
	 * If mbApOffByUser is set, ping counting restarts from zero and nothing exits; otherwise
	 * exitApp runs only when the auto-finish preference is on.
	 */
	private void exitAfterUserOptionCheck() {	//user가 apoff 한것으로 간주될때

		if(MobileAPConnector.mbApOffByUser == true) {
			mnPingCnt = 0;
			if(_handler != null) {
				_handler.removeMessages(MSG_PING_CHECK);
				_handler.sendEmptyMessageDelayed(MSG_PING_CHECK, 1000);
			}
			return;
		}
		
		if(DataInstance.createInstance(getApplicationContext()).getAutoFinishPrep() == false) {
			return;
		}

		exitApp();
	}
	
	/**
	 * Only creates the ServiceConnection; the bind happens in init_startService, which must run
	 * after this so mscNetworkService is not null there.
	 */
	private void start_NetworkService() {
		mscNetworkService = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				msbNetworkService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				msbNetworkService = ((NetworkService.Binder) service).getService();	
				// Syncs the indicator with the state the service already has at bind time.
				setConnectState(msbNetworkService.getConnectState());
			}		
		};
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// All setup is in one try; any exception shows its message in a dialog whose dismissal
		// exits the app.
		try {
			super.onCreate(bundle);

			// A copy launched by exitApp carries EXTRA_FINISH and finishes before any setup, so it
			// registers nothing and starts no services.
			if (getIntent().getExtras() != null && getIntent().getBooleanExtra("EXTRA_FINISH", false) == true) {
				Log.e(TAG, "##### onCreate() EXTRA_FINISH true");
				finish();
				return;
			}

			// In recovery mode leftover state is torn down first and the task stays in the back if
			// the app was not visible. Otherwise the user's Wi-Fi state is saved for
			// deinit_network to restore, and the killed flag is set true; deinit writes false, so
			// it stays true only while running or when deinit never ran.
			if (FineRemoconApp.mbRecovery == true) {
				deinit();
				if (DataInstance.createInstance(this).getVisibility() == false && Build.VERSION.SDK_INT > 10) {
					moveTaskToBack(true);
				}
			} else {
				wifiOrgStateSave();
				DataInstance.createInstance(this).putKilled(true);
			}

			// Published before any setup that uses getInstance or mMainActivity, such as
			// initialize and requestMac.
			mMainActivity = this;
			FineRemoconApp.getApp().setMainActivity(mMainActivity);
			FineRemoconApp.getApp().cancelNotificationAll();

			init_Firebase();

			// Below API 26 the user's own hotspot SSID and key are saved before changeApNamePwd
			// renames the hotspot, so the originals can be restored later.
			if (Build.VERSION.SDK_INT < 26) { //Oreo Update
				saveUserSsidInfo();
				if (DataInstance.createInstance(getApplicationContext()).getSsidChange()) {
					MobileAPConnector.changeApNamePwd(getApplicationContext());
				}
			}

			// Clears any previous alarm before setting the task-kill check alarm.
			RecoveryAlarm.releaseAlarm(getApplicationContext());
			RecoveryAlarm.setTaskKillCheckAlarm(getApplicationContext());

			mBluetoothMonitor = new BluetoothMonitor(this);
			// mEnvironment must exist before initialize, since displayHideNoti reads the device
			// name from it.
			mEnvironment = new Environment(this);

			/**#########################################################################
			 * # 잠금모드 설정 (단말 / screen) 잠금 관리
			 */
			setScreenLockMode();
			// Lock-screen and keep-screen-on window flags were applied just above, before the
			// content view is set.
			setContentView(R.layout.main);

			initialize();
			enablePhoneEventListener();


			if (mGcmManager == null) {
				mGcmManager = new GcmManager(getApplicationContext());
			}
			requestMac();

			// Auto-started launches go straight to the background and skip every guide screen.
			if (mIsBTDeviceConnect_AutoStart == true || mIsDC_AutoStart == true) {
				moveTaskToBack(true);
			} else {
				// When the guide message was already shown, the device list opens only if the
				// Bluetooth guide is on and no device name is stored; with no bonded devices the
				// guide is turned off and the none-paired label is stored as the device name. When
				// not yet shown, the auto-run info screen opens instead.
				if (DataInstance.createInstance(getApplicationContext()).getBTDeviceConnectingGuideMsgShow()) {
					if (DataInstance.createInstance(getApplicationContext()).getBTDeviceConnectingGuide() == true
							&& DataInstance.createInstance(getApplicationContext()).getBTConDeviceName().isEmpty()) {
						BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

						if (devices.size() > 0) {
							Intent deviceInfointent = new Intent(getApplicationContext(), BTDeviceListActivity.class);
							startActivity(deviceInfointent);
						} else {
							DataInstance.createInstance(getApplicationContext()).putBTDeviceConnectingGuide(false);
							DataInstance.createInstance(getApplicationContext()).setBTConDeviceName(getResources().getText(R.string.none_paired).toString());
						}
					}
				} else {
					Intent autoRunInfoIntent = new Intent(getApplicationContext(), BTConnectAutoRunInfoActivity.class);
					startActivity(autoRunInfoIntent);
				}

				// The Oreo guide screen can open in addition to the Bluetooth screens.
				if (Build.VERSION.SDK_INT >= 26 && DataInstance.createInstance(getApplicationContext()).getOreoGuideMsgShow()) {
					Intent autoRunInfoIntent = new Intent(getApplicationContext(), OreoInfoActivity.class);
					startActivity(autoRunInfoIntent);
				}
			}

			// Starts the 1 s ping check and the 10 s background exit check.
			if (_handler != null) {
				_handler.removeMessages(MSG_PING_CHECK);
				_handler.sendEmptyMessageDelayed(MSG_PING_CHECK, 1000);
				_handler.removeMessages(MSG_BG_OFF_CHECK);
				_handler.sendEmptyMessageDelayed(MSG_BG_OFF_CHECK, 10000);
			}
			active = true;

			// Sets the drive-result mode from IntroActivity's check and starts server registration
			// or GCM setup.
			onIntroActivityClosed(IntroActivity.checkSafetyCoinActivity(this), null);	//screen start

			// TAB_INDEX selects the arrived tab on a fresh start; onNewIntent handles the same
			// extra for a running instance.
			Intent intent = getIntent();
			if (intent != null) {
				String strTabIndex = (String) intent.getCharSequenceExtra("TAB_INDEX");
				if (TAB_TAG_ARRIVED.equalsIgnoreCase(strTabIndex)) {
					_mainTab.setCurrentTabByTag(TAB_TAG_ARRIVED);
				}
			}

			SafeCoinAPI.sendScreenIndex("S1111111");
		}catch (Exception e) {
			e.printStackTrace();
			showMessageAndFinish(e.getLocalizedMessage());
		}

		// Runs after the try block even when setup threw, but not after the early returns above.
		new QsrvManager_ra(getApplicationContext(), mEnvironment.getDefaultDeviceTID());
	}

	/**
	 * The listener fires for the current value and each change of server_noti. Boolean.TRUE.equals
	 * treats a missing flag as false, and a true flag opens ServerStopActivity with the notice
	 * URL, possibly null, as EXTRA_LINK.
	 */
	private void init_Firebase() {
		mDatabase = FirebaseDatabase.getInstance().getReference("server_noti");
		mDatabase.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				Boolean bServerStoped = dataSnapshot.child("smart_finedrive_server_stoped").getValue(Boolean.class);
				String strLink = dataSnapshot.child("server_stoped_notice_url").getValue(String.class);
				Log.d(TAG, "Firebase onDataChange Value is: " + bServerStoped + " , " + strLink);

				if (Boolean.TRUE.equals(bServerStoped)) {
					Intent intent = new Intent(MainActivity.this.getApplicationContext(), ServerStopActivity.class );
					intent.putExtra("EXTRA_LINK", strLink);
					startActivity(intent);
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.w(TAG, "Firebase Failed to read value.", databaseError.toException());
			}
		});
	}

	/**
	 * Calls the hidden getWifiApConfiguration by reflection. The SSID and key are stored only when
	 * the SSID is non-empty and lacks the app's own hotspot prefix, so a renamed hotspot is not
	 * saved as the user's. The local mWifiConfig shadows the static field, which stays unchanged
	 * here.
	 */
	private void saveUserSsidInfo() {
		if (Build.VERSION.SDK_INT < 26) { //Oreo Update
			WifiManager apManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			try {
				Method getWifiApConfiguration = apManager.getClass().getMethod("getWifiApConfiguration");
				WifiConfiguration mWifiConfig = (WifiConfiguration) getWifiApConfiguration.invoke(apManager);

				if (mWifiConfig.SSID.length() > 0) {
					if (!mWifiConfig.SSID.contains("SmartFine")) {
						DataInstance.createInstance(this).putUserSSID(mWifiConfig.SSID);
						DataInstance.createInstance(this).putUserPWD(mWifiConfig.preSharedKey);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * exitApp's relaunch arrives here with EXTRA_FINISH because of CLEAR_TOP with SINGLE_TOP;
	 * finishing returns without touching tabs.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent.getExtras() != null && intent.getBooleanExtra("EXTRA_FINISH", false) == true) {
			Log.e(TAG, "##### onNewIntent() EXTRA_FINISH true");
			finish();
			return;
		}

		// A TAB_INDEX equal to the arrived tag, compared ignoring case, switches tabs; any other
		// value leaves the current tab.
		String tabTag = (String) intent.getCharSequenceExtra("TAB_INDEX");
		Log.e(TAG, "##### onNewIntent " + tabTag + " #####");
		if (TAB_TAG_ARRIVED.equalsIgnoreCase(tabTag)) {
			_mainTab.setCurrentTabByTag(TAB_TAG_ARRIVED);
		}

		super.onNewIntent(intent);
	}

	/**
	 * Enabling counts as on, so a Wi-Fi radio caught mid-start is turned back on later by
	 * deinit_network.
	 */
	private void wifiOrgStateSave() {
		WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int wifiState = wifiManager.getWifiState();

		if((wifiState == WifiManager.WIFI_STATE_ENABLING) || (wifiState == WifiManager.WIFI_STATE_ENABLED)) {
			MobileAPConnector.mbWifiorgState = true;
			DataInstance.createInstance(getApplicationContext()).putUserWiFiState(true);
		}
		else {
			MobileAPConnector.mbWifiorgState = false;
			DataInstance.createInstance(getApplicationContext()).putUserWiFiState(false);
		}
		Log.e(TAG, "## Wifi org State : " + MobileAPConnector.mbWifiorgState);
	}

	private void init_NetworkService() {		
		start_NetworkService();
	}
	
	/**
	 * Starts NetworkService with the start-foreground action, as a foreground service from API 26,
	 * then binds with flags 0, which does not create the service, so the start call must come
	 * first. MobileAPConnector is started and bound the same way.
	 */
	private void init_startService() {
		Log.i(TAG, "init_startService");
		Intent startNetworkServiceIntent = new Intent(this, NetworkService.class);	
		startNetworkServiceIntent.setAction("com.solronix.fineremocon.action.startforeground");

		if (Build.VERSION.SDK_INT >= 26) { //Oreo Update
			startForegroundService(startNetworkServiceIntent);
		}else {
			startService(startNetworkServiceIntent);
		}
		bindService(startNetworkServiceIntent, mscNetworkService, 0);
		
		Intent startMobileAPService = new Intent(this, MobileAPConnector.class);	
		startService(startMobileAPService);
		bindService(startMobileAPService, _apConnection, 0);
	}
	
	/**
	 * Visibility is true while started; onStop writes false.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		DataInstance.createInstance(getApplicationContext()).putVisibility(true);
	}
	
	/**
	 * Logs a screen view for the current tab, choosing the result variant by mnResultcode; a
	 * result code of 0 logs nothing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (TAB_TAG_BEFORE_DRIVE.equals(_mainTab.getCurrentTabTag())) {
			FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B101000000", "출발전");
		} else if (TAB_TAG_DRIVING.equals(_mainTab.getCurrentTabTag())) {
			FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B201000000", "주행중");
		} else if (TAB_TAG_ARRIVED.equals(_mainTab.getCurrentTabTag())) {
			FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B301000000", "도착후");
		} else if (TAB_TAG_DRIVE_RESULT.equals(_mainTab.getCurrentTabTag())) {
			if (mnResultcode == IntroActivity.RESULT_OLD_SAFECOIN) {
				FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B402000000", "구모델_주행결과");
			} else if (mnResultcode == IntroActivity.RESULT_NEW_SAFECOIN) {
				FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B401000000", "주행결과");
			} else if (mnResultcode == IntroActivity.RESULT_SAFECOIN_GUIDE) {
				FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B403000000", "내비미연결_주행결과");
			}
		} else if (TAB_TAG_SHOW_MORE.equals(_mainTab.getCurrentTabTag())) {
			FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B501000000", "더보기");
		}
		
		// A pending Bluetooth-detected start turns the hotspot on once the hotspot service is
		// bound; the flag is cleared after the request whatever its result.
		if(FineRemoconApp.mbIsBtDetectStart == true && FineRemoconApp.isApEnabled == false) {
			if(mobileApConnectorService != null) {
				mobileApConnectorService.setWifiApEnabled(true);
				FineRemoconApp.mbIsBtDetectStart = false;
			}
		}
		
		// Any state other than 3, or an unbound service, marks the indicator as animating.
		if(msbNetworkService != null) {
			if(msbNetworkService.getConnectState() != 3) {
				setConnectIndicator(2);
			}
		}else {
			setConnectIndicator(2);
		}

		try {
			setScreenLockMode();
			// A power-connect start releases the keyguard on its first resume only; a Bluetooth
			// start releases it on every resume.
			if (mIsDC_AutoStart == true && mIsUserOpen == false) {
				mIsUserOpen = true;
				screenLockModeDisable();
			}
			if (mIsBTDeviceConnect_AutoStart == true && mIsUserOpen == false) {
				screenLockModeDisable();
			}
			if(_remoconView != null) {
				_remoconView.clearFocus();
			}
			refreshParkingBtn();
			// The icon follows MobileAPConnector's static state, so it is right after returning
			// from other screens.
			if(MobileAPConnector.mWiFiAP_State == MobileAPConnector.STATE_ENABLE) {
				mivTethering.setBackgroundResource(R.drawable.hotspot_s);
			}else {
				mivTethering.setBackgroundResource(R.drawable.hotspot_n);
			}
		} catch (Exception e) {

		}
	}
	
	
	private void initialize(){
		mQSRVDver = new QSRVDver(this);

		Intent intent = getIntent();
		// AUTO_START 1 means a power-connect start and 2 a Bluetooth-device start; each counts
		// only while its guide preference is on, and 0 or any other value is a normal start.
		int startFlag = intent.getIntExtra("AUTO_START", 0);
		if(startFlag == 1) {
			if(DataInstance.createInstance(getApplicationContext()).getPowerConnectingGuide() == true) {
				mIsDC_AutoStart = true;
				displayHideNoti();
			}
		}
		else if(startFlag == 2){
			if (DataInstance.createInstance(getApplicationContext()).getBTDeviceConnectingGuide() == true) {
				mIsBTDeviceConnect_AutoStart = true;
				displayHideNoti();
			} else {
				mIsBTDeviceConnect_AutoStart = false;
			}
		}

		mLayoutMain = (LinearLayout) findViewById(R.id.mainView);
		mivLogo = (ImageView)findViewById(R.id.iv_logo);
		mllConnecting = (LinearLayout)findViewById(R.id.layout_connecting);
		mivConnecting = (ImageView)findViewById(R.id.iv_connecting);
		mtvConnecting = (TextView)findViewById(R.id.tv_connecting);
		mivTethering = (ImageView)findViewById(R.id.ivTethering);
		mbtnRefresh = (Button)findViewById(R.id.btnRefresh);
		mbtnCalendar = (Button)findViewById(R.id.btn_calendar);
		mbtnShare = (Button)findViewById(R.id.btnShare);
		mtbFrash = (ToggleButton)findViewById(R.id.btnFrash);
		mbtnAdas = (Button)findViewById(R.id.btn_adas_show);

		// Order matters: init_Listener uses _mainTab, init_startService binds with the connection
		// made by init_NetworkService, and receivers come last once the views they touch exist.
		init_Tab();
		init_Listener();
		init_NetworkService();
		init_startService();
		registerReceiver();

		// Resets the auto-finish-disabled-by-user flag on each start.
		DataInstance.createInstance(getApplicationContext()).setAutoFinishUserDisable(false);
	}

	/**
	 * Turns the hotspot on when the auto-on preference is set or the app was started by a
	 * Bluetooth device, and only below API 28; a failed switch shows a toast and stops. A null
	 * service at this point only logs.
	 */
	private void init_network() {
		try {
			boolean isAutoAPOn = DataInstance.createInstance(getApplicationContext()).getHotSpotAutoOnPrep();
			if(isAutoAPOn || mIsBTDeviceConnect_AutoStart) {
				if (Build.VERSION.SDK_INT < 28) {
					if (mobileApConnectorService != null) {
						if (mobileApConnectorService.setWifiApEnabled(true) == false) {
							Toast.makeText(mMainActivity, getResources().getString(R.string.err_not_support_ap_turnon), Toast.LENGTH_LONG).show();
							return;
						}
					} else {
						Log.e(TAG, "[init_network] mobileApConnectorService is null");
					}
				}
			}
			else {
				Log.i(TAG, "[init_network] Hotspot auto turn on disabled");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps firstTab, the tab Back returns to, in step with one tab's visibility. Example: with
	 * firstTab 0, hiding tab 0 sets firstTab to 1; showing tab 0 again lowers it back to 0. Hiding
	 * a tab other than firstTab leaves firstTab alone.
	 */
	public void showTabWidget(int tabIndex, boolean visiblility){
		View indexView = _mainTab.getTabWidget().getChildAt(tabIndex);

		if(visiblility){
			if(tabIndex < firstTab ){
				firstTab = tabIndex;
			}

			indexView.setVisibility(View.VISIBLE);
		}else{
			if(tabIndex == firstTab) firstTab++;
			indexView.setVisibility(View.GONE);
		}
	}

	/**
	 * Walks from tab 4 down to tab 0, so firstTab ends as the lowest visible index. Example:
	 * (false, true, false, true, true) sets 4, then 3, then 1, leaving firstTab 1; with all false
	 * it stays 0.
	 */
	private void showTabWidget(boolean beforeDriveVisibility
			, boolean drivingVisibility
			, boolean arrivedVisibility
			, boolean driveresultVisibility
			, boolean aboutVisibility) {
		firstTab = 0;

		View AboutIndexView = _mainTab.getTabWidget().getChildAt(4);
		if (aboutVisibility) {
			firstTab = 4;
			AboutIndexView.setVisibility(View.VISIBLE);
		} else {
			AboutIndexView.setVisibility(View.GONE);
		}

		View DriveResultIndexView = _mainTab.getTabWidget().getChildAt(3);
		if(driveresultVisibility){
			firstTab = 3;
			DriveResultIndexView.setVisibility(View.VISIBLE);
		}else{
			DriveResultIndexView.setVisibility(View.GONE);
		}

		View ArrivedIndexView = _mainTab.getTabWidget().getChildAt(2);
		if(arrivedVisibility) {
			firstTab = 2;
			ArrivedIndexView.setVisibility(View.VISIBLE);
		} else {
			ArrivedIndexView.setVisibility(View.GONE);
		}

		View DrivingIndexView = _mainTab.getTabWidget().getChildAt(1);
		if(drivingVisibility) {
			firstTab = 1;
			DrivingIndexView.setVisibility(View.VISIBLE);
		} else {
			DrivingIndexView.setVisibility(View.GONE);
		}

		View BeforeDriveIndexView = _mainTab.getTabWidget().getChildAt(0);
		if(beforeDriveVisibility) {
			firstTab = 0;
			BeforeDriveIndexView.setVisibility(View.VISIBLE);
		} else {
			BeforeDriveIndexView.setVisibility(View.GONE);
		}
	}

	/**
	 * In both branches the assignments run from 4 down to 0, so firstTab ends at 0. The Bluetooth
	 * layout hides the arrived and result tabs and uses the _bt backgrounds; the other branch
	 * shows all five with the default ones.
	 */
	private void showTabWidget(boolean isSupportBT) {
		firstTab = 0;

		if (isSupportBT) {
			View AboutIndexView = _mainTab.getTabWidget().getChildAt(4);
			firstTab = 4;
			AboutIndexView.setVisibility(View.VISIBLE);
			AboutIndexView.setBackgroundResource(R.drawable.tab_03s_bt);

			View DriveResultIndexView = _mainTab.getTabWidget().getChildAt(3);
			firstTab = 3;
			DriveResultIndexView.setVisibility(View.GONE);

			View ArrivedIndexView = _mainTab.getTabWidget().getChildAt(2);
			firstTab = 2;
			ArrivedIndexView.setVisibility(View.GONE);

			View DrivingIndexView = _mainTab.getTabWidget().getChildAt(1);
			firstTab = 1;
			DrivingIndexView.setVisibility(View.VISIBLE);
			DrivingIndexView.setBackgroundResource(R.drawable.tab_02s_bt);

			View BeforeDriveIndexView = _mainTab.getTabWidget().getChildAt(0);
			firstTab = 0;
			BeforeDriveIndexView.setVisibility(View.VISIBLE);
			BeforeDriveIndexView.setBackgroundResource(R.drawable.tab_01s_bt);

		} else {
			View AboutIndexView = _mainTab.getTabWidget().getChildAt(4);
			firstTab = 4;
			AboutIndexView.setVisibility(View.VISIBLE);
			AboutIndexView.setBackgroundResource(R.drawable.tab_05s);

			View DriveResultIndexView = _mainTab.getTabWidget().getChildAt(3);
			firstTab = 3;
			DriveResultIndexView.setVisibility(View.VISIBLE);

			View ArrivedIndexView = _mainTab.getTabWidget().getChildAt(2);
			firstTab = 2;
			ArrivedIndexView.setVisibility(View.VISIBLE);

			View DrivingIndexView = _mainTab.getTabWidget().getChildAt(1);
			firstTab = 1;
			DrivingIndexView.setVisibility(View.VISIBLE);
			DrivingIndexView.setBackgroundResource(R.drawable.tab_02s);

			View BeforeDriveIndexView = _mainTab.getTabWidget().getChildAt(0);
			firstTab = 0;
			BeforeDriveIndexView.setVisibility(View.VISIBLE);
			BeforeDriveIndexView.setBackgroundResource(R.drawable.tab_01s);
		}
	}

	/**
	 * Adds the five tabs in TAB_TAG order; the driving tab shows the RemoconView from this layout
	 * while the others host activities.
	 */
	private void init_Tab() {
		_mainTab = (TabHost)findViewById(android.R.id.tabhost);

		_mainTab.addTab(_mainTab.newTabSpec(TAB_TAG_BEFORE_DRIVE)
				.setIndicator("", null)
				.setContent(new Intent(this, BeforeDriveActivity.class)
						.addFlags(0x00400000)));
		_mainTab.addTab(_mainTab.newTabSpec(TAB_TAG_DRIVING)
				.setIndicator("", null)
				.setContent(R.id.viewRemocon));

		_mainTab.addTab(_mainTab.newTabSpec(TAB_TAG_ARRIVED)
				.setIndicator("", null)
				.setContent(new Intent(this, ParkingListTmapActivity.class)
						.addFlags(0x00400000)));
		_mainTab.addTab(_mainTab.newTabSpec(TAB_TAG_DRIVE_RESULT)
				.setIndicator("", null)
				.setContent(new Intent(this, SafetyCoinActivityGroup.class)
						.addFlags(0x00400000)));

		_mainTab.addTab(_mainTab.newTabSpec(TAB_TAG_SHOW_MORE)
				.setIndicator("", null)
				.setContent(new Intent(this, ShowMoreActivity.class)
						.addFlags(0x00400000)));

		TabWidget tabWidget = _mainTab.getTabWidget();

		ViewGroup.LayoutParams layoutParam1 = tabWidget.getLayoutParams();
		// The bar height comes from the tab_01s drawable's minimum height and is copied to each of
		// the five tab views, so all tabs match the first background.
		layoutParam1.height = getResources().getDrawable(R.drawable.tab_01s).getMinimumHeight();
		tabWidget.setLayoutParams(layoutParam1);

		ViewGroup.LayoutParams layoutParam2 = tabWidget.getChildAt(1).getLayoutParams();
		layoutParam2.height = layoutParam1.height;
		tabWidget.getChildAt(1).setLayoutParams(layoutParam2);

		ViewGroup.LayoutParams layoutParam3 = tabWidget.getChildAt(2).getLayoutParams();
		layoutParam3.height = layoutParam1.height;
		tabWidget.getChildAt(2).setLayoutParams(layoutParam3);

		tabWidget.getChildAt(1).setBackgroundResource(R.drawable.tab_02s);
		tabWidget.getChildAt(2).setBackgroundResource(R.drawable.tab_03s);

		ViewGroup.LayoutParams layoutParam4 = tabWidget.getChildAt(0).getLayoutParams();
		layoutParam4.height = layoutParam1.height;
		tabWidget.getChildAt(0).setLayoutParams(layoutParam4);
		tabWidget.getChildAt(0).setBackgroundResource(R.drawable.tab_01s);

		ViewGroup.LayoutParams layoutParam5 = tabWidget.getChildAt(3).getLayoutParams();
		layoutParam5.height = layoutParam1.height;
		tabWidget.getChildAt(3).setLayoutParams(layoutParam5);
		tabWidget.getChildAt(3).setBackgroundResource(R.drawable.tab_04s);

		ViewGroup.LayoutParams layoutParam6 = tabWidget.getChildAt(4).getLayoutParams();
		layoutParam6.height = layoutParam1.height;
		tabWidget.getChildAt(4).setLayoutParams(layoutParam6);
		tabWidget.getChildAt(4).setBackgroundResource(R.drawable.tab_05s);

		// Only the Bluetooth layout is applied here; otherwise the backgrounds set above stay.
		if(DataInstance.createInstance(getApplicationContext()).getSupportBT()) {
			Logger.d(TAG, "getSupportBT : true");
			showTabWidget(true);
		} else {
			Logger.d(TAG, "getSupportBT : false");
		}
	}
	
	private void init_Listener() {
		Log.i(TAG, "Current TAB index : " + _mainTab.getCurrentTab());
		_mainTab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				// Each branch logs the screen, sends its screen index and sets which top-bar
				// controls show; the tab-changed broadcast goes out through the application
				// context after the branch.
				Intent intent = new Intent(BR_COMMON_TAB_CHANGED);
				if (TAB_TAG_BEFORE_DRIVE.equals(_mainTab.getCurrentTabTag())) {
					FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B101000000", "출발전");
					SafeCoinAPI.sendScreenIndex("10010000");

					mivTethering.setVisibility(View.VISIBLE);
					mbtnRefresh.setVisibility(View.VISIBLE);
					mbtnCalendar.setVisibility(View.GONE);
					mbtnShare.setVisibility(View.GONE);
					mtbFrash.setVisibility(View.GONE);
					mbtnAdas.setVisibility(View.GONE);
					mtvDest.setVisibility(View.GONE);
					mivSearch.setVisibility(View.GONE);
				} else if (TAB_TAG_DRIVING.equals(_mainTab.getCurrentTabTag())) {
					FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B201000000", "주행중");
					SafeCoinAPI.sendScreenIndex("10020000");

					mivTethering.setVisibility(View.GONE);
					mbtnRefresh.setVisibility(View.INVISIBLE);
					mbtnCalendar.setVisibility(View.GONE);
					mbtnShare.setVisibility(View.GONE);
					mtbFrash.setVisibility(View.VISIBLE);
					mbtnAdas.setVisibility(View.GONE);
					mtvDest.setVisibility(View.VISIBLE);
					mivSearch.setVisibility(View.VISIBLE);
				} else if (TAB_TAG_ARRIVED.equals(_mainTab.getCurrentTabTag())) {
					FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B301000000", "도착후");
					SafeCoinAPI.sendScreenIndex("10030000");

					mivTethering.setVisibility(View.GONE);
					mbtnRefresh.setVisibility(View.INVISIBLE);
					mbtnCalendar.setVisibility(View.GONE);
					mbtnShare.setVisibility(View.GONE);
					mtbFrash.setVisibility(View.GONE);
					mbtnAdas.setVisibility(View.VISIBLE);
					mtvDest.setVisibility(View.GONE);
					mivSearch.setVisibility(View.GONE);
				} else if (TAB_TAG_DRIVE_RESULT.equals(_mainTab.getCurrentTabTag())) {
					SafeCoinAPI.sendScreenIndex("10040000");

					mivTethering.setVisibility(View.GONE);
					mbtnRefresh.setVisibility(View.VISIBLE);
					mbtnShare.setVisibility(View.VISIBLE);
					mtbFrash.setVisibility(View.GONE);
					mbtnAdas.setVisibility(View.GONE);
					mtvDest.setVisibility(View.GONE);
					mivSearch.setVisibility(View.GONE);

					if(mnResultcode == IntroActivity.RESULT_OLD_SAFECOIN) {
						FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B402000000", "구모델_주행결과");
						isNewSafeCoin = false;
						SafetyCoinActivityGroup.instance.replaceView(SafetyCoinActivity.class, null);
					} else if ( mnResultcode == IntroActivity.RESULT_NEW_SAFECOIN) {
						FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B401000000", "주행결과");
						isNewSafeCoin = true;
						SafetyCoinActivityGroup.instance.replaceView(NewSafetyCoinMainActivity.class, null);
					} else if ( mnResultcode == IntroActivity.RESULT_SAFECOIN_GUIDE) {
						FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B403000000", "내비미연결_주행결과");
						isNewSafeCoin = false;
						SafetyCoinActivityGroup.instance.replaceView(SafetyCoinGuideActivity.class, null);
					} else if (mnResultcode == 0) {
						exitApp();
						return;
					}
				} else if (TAB_TAG_SHOW_MORE.equals(_mainTab.getCurrentTabTag())) {
					FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B501000000", "더보기");
					SafeCoinAPI.sendScreenIndex("10050000");

					mivTethering.setVisibility(View.GONE);
					mbtnRefresh.setVisibility(View.INVISIBLE);
					mbtnCalendar.setVisibility(View.GONE);
					mbtnShare.setVisibility(View.GONE);
					mtbFrash.setVisibility(View.GONE);
					mbtnAdas.setVisibility(View.GONE);
					mtvDest.setVisibility(View.GONE);
					mivSearch.setVisibility(View.GONE);
				}

				getApplication().sendBroadcast(intent);
			}
		});
	
		mivTethering.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing until the hotspot service is bound.
				if (mobileApConnectorService != null) {
					SafeCoinAPI.sendScreenIndex("00050000");
					mobileApConnectorService.changeApState();
				}
			}
		});
		mbtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent(BR_TOPBAR_REFRESH));
			}
		});
		mbtnCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent(BR_TOPBAR_CALENDAR));
			}
		});
		mbtnShare.setOnClickListener(new View.OnClickListener() {
			/**
			 * # 공유하기 버튼 동작 설정 부분
			 */
			@Override
			public void onClick(View v) {
				shareCurView();
			}
		});

		// On API 23 and above without camera permission the toggle asks for it and unchecks
		// itself, so the torch is not shown as on; the user taps again after granting.
		mtbFrash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					String strArr[] = new String[1];
					strArr[0] = Manifest.permission.CAMERA;
					requestPermissions(strArr, 100);
					mtbFrash.setChecked(false);
					return;
				}
				PackageManager packageManager = getPackageManager();
				if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
					try {
						// API 23 and above use CameraManager torch mode; older devices hold the
						// camera open in torch mode with a running preview.
						if (Build.VERSION.SDK_INT >= 23 ) {
							toggleFlashLight(mtbFrash.isChecked());
						} else {
							if (mtbFrash.isChecked()) {
								if (cam != null) {
									// Releases a camera still held from an earlier tap before
									// opening a new one.
									releaseCameraAndPreview();
								}
								cam = Camera.open();

								Camera.Parameters p = cam.getParameters();
								p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
								cam.setParameters(p);
								cam.startPreview();
								SafeCoinAPI.sendScreenIndex("01150000");
							} else {
								releaseCameraAndPreview();
							}
						}
					} catch (Exception e) {
						Log.e(TAG, "failed to open Camera");
						e.printStackTrace();
					}
				}

			}
		});
		mbtnAdas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SafeCoinAPI.sendScreenIndex("02070000");
				Intent adasListIntent = new Intent(MainActivity.this, AdasListActivity.class);
				startActivity(adasListIntent);
			}
		});


		// Remote-control buttons forward their actions straight to sendRemoconMessage.
		_remoconView = (RemoconView)findViewById(R.id.viewRemocon);
		_remoconView.setOnActionListener(new RemoteAction.ActionListener() {
			
			@Override
			public void onActionCommand(View v, RemoteAction action) {
				sendRemoconMessage(action);
			}
		});
		_remoconView.setOnViewActionClickListener(new RemoconView.OnViewActionClickListener() {
			@Override
			public void onSpeechRecognitionClick(View v) {
			}

			@Override
			public void onLongClick(View v, int select) {
				if(select == 0) {
					FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(), "P109000000", "내비게이션팝업");
				} else if(select == 1) {
					FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(), "P110000000", "dmb팝업");
				} else if(select == 2) {
					FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(), "P111000000", "뮤직팝업");
				}
				// Navigations with arSF3_2014_12_VER support get the full navigation popup; older
				// ones get the reduced layout.
				if(mQSRVDver.isSupport(QSRVDver.arSF3_2014_12_VER)) {
					popupRemocon(select);
				}else {
					popupRemoconUnder145(select);
				}
			}

			@Override
			public void onExtraMenuClick(View v) {
				// Switches to tab 1 after 200 ms through MSG_VIEW_CHANGE.
				_handler.sendEmptyMessageDelayed(MSG_VIEW_CHANGE, 200);	
			}
		});  
		mtvTestServer = (TextView)findViewById(R.id.tvTestServerMode);

		mtvDest = (TextView)findViewById(R.id.tv_keyword);
		mtvDest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SafeCoinAPI.sendScreenIndex("01010000");
				// An empty keyword opens the search screen without a query.
				startSearchActivity("");
			}
		});

		mivSearch = (ImageView)findViewById(R.id.iv_voice_input_main);
		mivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SafeCoinAPI.sendScreenIndex("01020000");
				// Without record-audio permission only the request is made; voice input starts on
				// a later tap.
				if (Build.VERSION.SDK_INT >= 23 ) {
					if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						String[] temp = new String[1];
						temp[0] = Manifest.permission.RECORD_AUDIO;
						Logger.d(TAG, "requestPermissions : Manifest.permission.RECORD_AUDIO");
						requestPermissions(temp, 100);
					} else {
						startKakaoVoice();
					}
				} else {
					startKakaoVoice();
				}
			}
		});
	}

	/**
	 * Uses the first id from getCameraIdList; an empty list or any failure is caught and printed.
	 */
	private void toggleFlashLight(boolean switchOn) {
		CameraManager cameraManager;
		try {
			cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
			cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], switchOn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nulls cam after release so a second call does nothing.
	 */
	private void releaseCameraAndPreview() {
		try {
			if (cam != null) {
				cam.stopPreview();
				cam.release();
				cam = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for the MAC data of the default TID. doAction stores it in macData,
	 * onSuccess re-registers when needed and saves the MAC and TID, and onFail decides the
	 * drive-result mode from the navigation version or an earlier TID.
	 */
	public void requestMac() {
		Log.d(TAG, "# requestMac");
		Command command = new Command(mMainActivity) {

			@Override
			public void doAction(Bundle extras) throws NetworkException, JSONException {
				Logger.i(TAG, "# MacReqFacade : " + mEnvironment.getDefaultDeviceTID());
				macData = MacReqFacade.getInstance().get(mEnvironment.getDefaultDeviceTID());
			}
		};

		command.setOnCommandListener(new Command.CommandListener() {

			@Override
			public void onSuccess(Command command, Bundle result) {

				// Any successful reply switches to the new drive-result mode.
				setNewSafeCoin(true);

				try {
					Logger.i(TAG, "# macData bssid : " + macData.bssid);
					Logger.i(TAG, "# macData date : " + macData.date);
					Logger.i(TAG, "# macData modelname : " + macData.modelname);
					
					// Registers again when mbReReg was set, or when the server's non-empty bssid
					// differs from the stored MAC ignoring case. Example: stored "aa:bb" and
					// server "AA:BB" match, so nothing is sent. Any exception here, such as a null
					// macData or bssid, also leads to regNavi.
					if(mbReReg == true) {
						mbReReg = false;
						regNavi();
					}
					else {
						if(macData.bssid.length() > 0) {
							if(macData.bssid.equalsIgnoreCase(mEnvironment.getDefaultDeviceMacaddress()) == false) {
								regNavi();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					regNavi();
				}

				// The server's bssid becomes the stored MAC even when it differed, so the next
				// launch compares against it.
				mEnvironment.putDefaultDeviceMacaddress(macData.bssid);
				if (macData.bssid != null) {
					Logger.d(TAG, "# putDefaultDeviceMacaddress : " + macData.bssid);
				} else {
					Logger.e(TAG, "# putDefaultDeviceMacaddress : null");
				}

				DataInstance.createInstance(MainActivity.this).putNewSafeCoinTID(mEnvironment.getDefaultDeviceTID());
				if (mEnvironment.getDefaultDeviceTID() != null) {
					Logger.d(TAG, "# putNewSafeCoinTID : " + mEnvironment.getDefaultDeviceTID());
				} else {
					Logger.e(TAG, "# putNewSafeCoinTID : null");
				}
			}

			@Override
			public void onFail(Command command, int code, String message) {
				// Without a reply the mode switches to new only if the navigation supports
				// arSF3_2015_12_VER or a TID was saved by an earlier success; otherwise it is left
				// as is.
				Logger.e(TAG, "Request MAC Fail");
				if (mQSRVDver.isSupport(QSRVDver.arSF3_2015_12_VER)) {
					setNewSafeCoin(true);
				} else if (DataInstance.createInstance(MainActivity.this).getNewSafeCoinTID().length() > 0) {
					setNewSafeCoin(true);
				}
			}
		}).showWaitDialog(false, null).start();
	}

	/**
	 * Drive-result screen code from IntroActivity; 0 means none, which makes the result tab exit
	 * the app.
	 */
	private int mnResultcode;
	public void setNewSafeCoin(boolean val) {
		if (val) {
			isNewSafeCoin = true;
			mnResultcode = IntroActivity.RESULT_NEW_SAFECOIN;
			mEnvironment.putUseNewSafeCoin(true);
		} else {
			isNewSafeCoin = false;
			mnResultcode = IntroActivity.RESULT_OLD_SAFECOIN;
			mEnvironment.putUseNewSafeCoin(false);
		}
	}

	/**
	 * CLEAR_TOP reuses an existing search screen; EXTRA_SEARCH_NOW with the keyword asks it to
	 * search at once.
	 */
	private void startSearchActivity(String strKeyword) {
    	Intent intent = new Intent(mMainActivity, SearchAtlanActivity.class);     
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXTRA_VOICE_RET", strKeyword);
		intent.putExtra("EXTRA_SEARCH_NOW", true);
		startActivity(intent);
	}

	/**
	 * Any value other than VISIBLE hides the button with GONE, INVISIBLE included.
	 */
	public void setCalendarBtn(int value){
		if(value == View.VISIBLE){
			mbtnCalendar.setVisibility(View.VISIBLE);
		}else{
			mbtnCalendar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on create, resume and pause. With the lock preference on, the window shows over the
	 * lock screen and the keyguard is disabled; otherwise both are undone. A second preference
	 * keeps the screen on.
	 */
	private void setScreenLockMode(){
		if(_keyManager == null) {
			_keyManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
		}
		
		if(_screenLock == null) {
			_screenLock = _keyManager.newKeyguardLock(KEYGUARD_LOCK_NAME);
		}
		
		_isScreenLock = DataInstance.createInstance(getApplicationContext()).getNumLockPrep();		
		if(_isScreenLock == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			_screenLock.disableKeyguard();
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			_screenLock.reenableKeyguard();	
		}
		
		if(DataInstance.createInstance(getApplicationContext()).getScreenOffLockPrep()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	/**
	 * Restores the keyguard and drops show-when-locked regardless of preferences; used for
	 * auto-started launches and in deinit.
	 */
	private void screenLockModeDisable() {
		if(_keyManager == null) {
			_keyManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
		}
		if(_screenLock == null) {
			_screenLock = _keyManager.newKeyguardLock(KEYGUARD_LOCK_NAME);
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		_screenLock.reenableKeyguard();
	}

	/**
	 * Popups for navigations without arSF3_2014_12_VER support; the navigation layout here lacks
	 * register-point and fuel buttons. Every button hides the dialog first, and the cancel button
	 * sends nothing.
	 */
	public void popupRemoconUnder145(int type) {
		switch(type) {
		case 0:	// navigation
			SafeCoinAPI.sendScreenIndex("F1010000");
			final CustomPopup popupNavi = new CustomPopup(this);
			popupNavi.build(R.layout.popup_remocon_navi_under145, new CustomPopup.CustomPopupListener() {
				
				@Override
				public void onButtonClicked(View v) {
					popupNavi.hideDialog();
					switch(v.getId()) {
					case R.id.btnRsearch:
						sendRemoconMessage(RemoteAction.ACT_REROUTE);
						break;
					case R.id.btnWayCancle:
						sendRemoconMessage(RemoteAction.ACT_CANCEL_ROUTE);
						break;
					case R.id.btnCompany:
						sendRemoconMessage(RemoteAction.ACT_MYCOMPANY);
						break;
					case R.id.btnLcd:
						sendRemoconMessage(RemoteAction.ACT_LCD_ONOFF);
						break;
					default:
						break;
					}
				}
			}, new int[] {R.id.btnRsearch, R.id.btnWayCancle, R.id.btnCompany, R.id.btnLcd, R.id.btnCancel}).show();
			break;
		case 1:	// DMB
			SafeCoinAPI.sendScreenIndex("F1020000");
			final CustomPopup popupDmb = new CustomPopup(this);
			popupDmb.build(R.layout.popup_remocon_dmb, new CustomPopup.CustomPopupListener() {
				@Override
				public void onButtonClicked(View v) {
					popupDmb.hideDialog();
					if(v.getId() == R.id.btnClose) {
						sendRemoconMessage(RemoteAction.ACT_DMB_OFF);	
					}
				}
			}, new int[] {R.id.btnClose, R.id.btnCancel}).show();
			break;
		case 2:	// music
			SafeCoinAPI.sendScreenIndex("F1030000");
			final CustomPopup popupMusic = new CustomPopup(this);
			popupMusic.build(R.layout.popup_remocon_music, new CustomPopup.CustomPopupListener() {
				@Override
				public void onButtonClicked(View v) {
					popupMusic.hideDialog();
					if(v.getId() == R.id.btnClose) {
						sendRemoconMessage(RemoteAction.ACT_MUSIC_OFF);	
					}
				}
			}, new int[] {R.id.btnClose, R.id.btnCancel}).show();
			break;
		}
	}

	/**
	 * Same popups as popupRemoconUnder145 with the full navigation layout, which adds the
	 * register-point and fuel actions.
	 */
	public void popupRemocon(int type) {
		switch(type) {
			case 0:	// navigation
				SafeCoinAPI.sendScreenIndex("F1010000");
				final CustomPopup popupNavi = new CustomPopup(this);
				popupNavi.build(R.layout.popup_remocon_navi, new CustomPopup.CustomPopupListener() {

					@Override
					public void onButtonClicked(View v) {
						popupNavi.hideDialog();
						switch(v.getId()) {
							case R.id.btnRsearch:
								sendRemoconMessage(RemoteAction.ACT_REROUTE);
								break;
							case R.id.btnWayCancle:
								sendRemoconMessage(RemoteAction.ACT_CANCEL_ROUTE);
								break;
							case R.id.btnRegPoint:
								sendRemoconMessage(RemoteAction.ACT_REGISTER);
								break;
							case R.id.btnCompany:
								sendRemoconMessage(RemoteAction.ACT_MYCOMPANY);
								break;
							case R.id.btnFuel:
								sendRemoconMessage(RemoteAction.ACT_FUEL);
								break;
							case R.id.btnLcd:
								sendRemoconMessage(RemoteAction.ACT_LCD_ONOFF);
								break;
							default:
								break;
						}
					}
				}, new int[] {R.id.btnRsearch, R.id.btnWayCancle, R.id.btnRegPoint, R.id.btnCompany, R.id.btnFuel, R.id.btnLcd, R.id.btnCancel}).show();
				break;
			case 1:	// DMB
				SafeCoinAPI.sendScreenIndex("F1020000");
				final CustomPopup popupDmb = new CustomPopup(this);
				popupDmb.build(R.layout.popup_remocon_dmb, new CustomPopup.CustomPopupListener() {
					@Override
					public void onButtonClicked(View v) {
						popupDmb.hideDialog();
						if(v.getId() == R.id.btnClose) {
							sendRemoconMessage(RemoteAction.ACT_DMB_OFF);
						}
					}
				}, new int[] {R.id.btnClose, R.id.btnCancel}).show();
				break;
			case 2:	// music
				SafeCoinAPI.sendScreenIndex("F1030000");
				final CustomPopup popupMusic = new CustomPopup(this);
				popupMusic.build(R.layout.popup_remocon_music, new CustomPopup.CustomPopupListener() {
					@Override
					public void onButtonClicked(View v) {
						popupMusic.hideDialog();
						if(v.getId() == R.id.btnClose) {
							sendRemoconMessage(RemoteAction.ACT_MUSIC_OFF);
						}
					}
				}, new int[] {R.id.btnClose, R.id.btnCancel}).show();
				break;
		}
	}

	/**
	 * Registers every receiver this activity owns; deinit_BroadcastReceiver unregisters the same
	 * set. The state and common-command receivers go through ContextCompat as not exported; the
	 * rest use the platform call.
	 */
	private void registerReceiver(){
		IntentFilter apFilter = new IntentFilter("com.solronix.smartfinedrive.ap_fail");
		apFilter.addAction("com.solronix.smartfinedrive.ap_enabled");
		apFilter.addAction("com.solronix.smartfinedrive.ap_enabling");
		apFilter.addAction("com.solronix.smartfinedrive.ap_disabled");
		apFilter.addAction("com.solronix.smartfinedrive.ap_disabling");
		apFilter.addAction("com.solronix.smartfinedrive.ap_fail");
		registerReceiver(_apStateReceiver, apFilter);
		
		mCarLinkReceiver = new CarLinkReceiver(this);
		IntentFilter carLinkFilter = new IntentFilter();
		carLinkFilter.addAction("carlink.intent.action.CONTROL_FAILED");
		carLinkFilter.addAction("carlink.intent.action.STATUS_CHANGED");
		registerReceiver(mCarLinkReceiver, carLinkFilter);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED carries a package: data URI, so the filter needs the package scheme
		// to match.
		filter.addDataScheme("package");
		registerReceiver(mCarLinkReceiver, filter); 

		mShutDownReceiver = new ShutDownReceiver();
		IntentFilter captureFilter = new IntentFilter();
		captureFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
		captureFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
		// Shutdown and quick power-off broadcasts go to ShutDownReceiver.
		registerReceiver(mShutDownReceiver, captureFilter);

		IntentFilter filter1 = new IntentFilter("com.solronix.smartfinedrive.state_changed");
		filter1.addAction("com.fineditial.smartfinedrive.ap_connection_lost");
		ContextCompat.registerReceiver(this, _br, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter battFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(_powerChangedReceiver, battFilter);
		
		IntentFilter MapPosChangeFilter = new IntentFilter("com.solronix.smartfinedrive.mapposchange");
		registerReceiver(brCommonBrMSG, new IntentFilter(MapPosChangeFilter));
		
		IntentFilter MainFilter = new IntentFilter(BR_COMMON_NAME);
		ContextCompat.registerReceiver(this, mbrCommon, new IntentFilter(MainFilter), ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter naviFilter = new IntentFilter("com.solronix.smartfinedrive.navi_command");
		// Feeds mbrCommandFromNavi with navigation commands.
		registerReceiver(mbrCommandFromNavi, new IntentFilter(naviFilter));
		
		registScreenBroadcastReceiver();
	}
	
	/**
	 * Screen on and off broadcasts reach only receivers registered at run time, so this one is
	 * registered on the application context; deinit_BroadcastReceiver unregisters it from that
	 * same context.
	 */
	private void registScreenBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mPowerKeyReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					mIsScreenOn = false;
				} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
					mIsScreenOn = true;
				}
			}
		};
		
		getApplicationContext().registerReceiver(mPowerKeyReceiver,
				intentFilter);
	}
	
	private void showHistoryEditActivity() {
		Intent intent = new Intent(this, HistoryEditActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Both buttons call dialog.cancel, which fires the cancel listener, so either choice, or Back,
	 * ends in exitApp; the positive button opens system settings first.
	 */
	public void showMessageAndGoSetting(String message) {
		AlertDialog.Builder ab= new AlertDialog.Builder(this);
		ab.setMessage(message);
		ab.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
		ab.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				exitApp();
			}
		});
		ab.show();
	}

	/**
	 * Send remote-control action to the navigation
	 * @param val action to send
	 */
	public void sendRemoconMessage(RemoteAction val) {
		// Dropped silently while the service is unbound. ACT_RECENT also switches to the driving
		// tab before queuing.
		try {
			if(msbNetworkService != null ) {
				RemoconMessage rm = new RemoconMessage(val);	
				if (val.equals(RemoteAction.ACT_RECENT)) {
					_mainTab.setCurrentTab(1);
				}
				msbNetworkService.putMessage(rm);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Sends only while the service reports state 3; on success the stored destination is cleared,
	 * otherwise it stays for a later attempt.
	 */
	public void sendRemoconDest(String dest) {
		try{
			if(msbNetworkService != null) {
				if (msbNetworkService.getConnectState() == 3 ) {
					RemoconMessage rm = new RemoconMessage(dest);
					msbNetworkService.putMessage(rm);
					Toast.makeText( this, getResources().getString(R.string.msg_succ_send_target_destnation), Toast.LENGTH_SHORT ).show();
					DataInstance.createInstance(getApplicationContext()).putDest("");
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Confirming sends the mirroring command, opens system settings and exits; cancelling just
	 * closes the dialog since no cancel listener is set.
	 */
	public void startMiracast() {
		AlertDialog.Builder ab= new AlertDialog.Builder(this);
		ab.setMessage(getResources().getString(R.string.msg_miracast_start));
		ab.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendRemoconMessage(RemoteAction.ACT_COMMON_MIRACAST);
				dialog.cancel();
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				exitApp();
			}
		});
		ab.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		ab.show();
	}
	
	/**
	 * An open hardware keyboard hides the tab bar and a closed one shows it; other values leave
	 * it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
		{
			_mainTab.getTabWidget().setVisibility(View.GONE);
		} 
		else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
		{
			_mainTab.getTabWidget().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps a connection state to the indicator. STATE_CONNECTED shows the static logo only with
	 * auto-finish on, STATE_DISCONNECTED marks the indicator as animating, and 3 handles the
	 * socket connection; STATE_CONNECTING and unknown values do nothing. Exceptions are swallowed.
	 */
	private void setConnectState(int val) {
		try {
			switch (val) {
				case STATE_CONNECTED:
					if (DataInstance.createInstance(getApplicationContext()).getAutoFinishPrep()) {
						setConnectIndicator(0);
					} else {
						setConnectIndicator(2);
					}
					break;
				case STATE_DISCONNECTED:
					setConnectIndicator(2);
					break;
				case 3: {	// connected to the navigation socket
					sendBroadcast(new Intent(BR_NAVI_CONNECTED));
					// Records in global preferences that a socket connection has happened at least
					// once.
					PrefUtil.getInstance(PrefUtil.PrefType.PREF_GLOBAL).putValue("ONCE_SOCKET_CONNECTED", true);

					setConnectIndicator(3);

					// Scans up to 100 tasks; from API 21 getRunningTasks returns only this app's
					// own tasks. A task topped by this package, outside a Bluetooth auto-start,
					// counts as a user-opened launch.
					if (Build.VERSION.SDK_INT > 10) {
						ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
						List<RunningTaskInfo> tasks = am.getRunningTasks(100);
						if (!tasks.isEmpty()) {
							int nSize = tasks.size();
							for (int i = 0; i < nSize; i++) {
								if (tasks.get(i).topActivity.getPackageName().equals(getApplicationContext().getPackageName())
										&& mIsBTDeviceConnect_AutoStart == false) {
									mIsDC_AutoStart = false;
									mIsUserOpen = true;
								}
							}
						}
					}

					// Resends history entries that failed earlier; with 2 resent the toast reads
					// "2 " followed by the message text.
					int nResult = new HistoryManager(MainActivity.this).updateSendFailedPOI();
					if (nResult > 0) {
						String strMsg = nResult + " " + getResources().getString(R.string.msg_send_sendfailed);
						Toast.makeText(MainActivity.this, strMsg, Toast.LENGTH_LONG).show();
					}

					break;
				}
			}
		}catch (Exception e) {

		}

	}
	
	/**
	 * Stops a running animated logo before changing it. 0 shows img_title_logo, 3 shows
	 * img_title_logo2, and 2 only flags the animation and keeps the current drawable; other values
	 * just stop the animation.
	 */
	public void setConnectIndicator(int val) {
		if(_background != null) {
			if(_background instanceof AnimationDrawable) {
				((AnimationDrawable)_background).stop();
			}
		}
		
		switch(val) {
		case 0:
			mbRunIndicatorAnimation = false;
			_background = getResources().getDrawable(R.drawable.img_title_logo);
			mivLogo.setBackgroundDrawable(_background);
			break;
		case 2:
			mbRunIndicatorAnimation = true;
			break;
		case 3:
			mbRunIndicatorAnimation = false;
			_background = getResources().getDrawable(R.drawable.img_title_logo2);
			mivLogo.setBackgroundDrawable(_background);
			break;
		}
	}

	/**
	 * Both voice sources take the first result and remove every space, so "city hall" becomes
	 * "cityhall"; the literal "null" is ignored. Intro results are handled separately below.
	 */
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (requestCode == VOICE_REQUEST_CODE) {
			if (data == null)
				return;
			
			try {
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (results.size() > 0) {
					String word = results.get(0);
					word = word.replaceAll(" ", "");
					if (!word.equals("null"))
						startSearchActivity(word);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
		else if (requestCode == KAKAO_VOICE_REQ && data != null) {
			try {
				ArrayList<String> results = data.getStringArrayListExtra(VoiceRecoActivity.EXTRA_KEY_RESULT_ARRAY);
				if (results.size() > 0) {
					String word = results.get(0);
					word = word.replaceAll(" ", "");
					if (!word.equals("null"))
						startSearchActivity(word);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (requestCode == REQUEST_INTRO) {
			try {
				onIntroActivityClosed(resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Records the result code and sets isNewSafeCoin for the three known codes; 0 stops here,
	 * while any other code keeps the current flag and continues. Without a stored key the app
	 * registers with the server; with one it goes straight to GCM setup.
	 */
	public void onIntroActivityClosed(int resultCode, Intent data) {
		mnResultcode = resultCode;

		if (mnResultcode == IntroActivity.RESULT_OLD_SAFECOIN) {
			isNewSafeCoin = false;
		} else if (mnResultcode == IntroActivity.RESULT_NEW_SAFECOIN) {
			isNewSafeCoin = true;
		} else if (mnResultcode == IntroActivity.RESULT_SAFECOIN_GUIDE) {
			isNewSafeCoin = false;
		} else if (mnResultcode == 0) {
			return;
		}

		if (TextUtils.isEmpty(FineRemoconApp.getApp().smartFineFUCKey)) {
			regNavi();
		} else {
			mGcmManager.init();
		}
	}

	/**
	 * Registers with the server, stores the returned key and then starts GCM. doAction needs a
	 * Google account and sends the MAC, the encrypted account and the app version as query
	 * parameters, keeping the JSON reply for onSuccess.
	 */
	private void regNavi() {
        Logger.d(TAG, "# regNavi start");
	    commandRegister = new Command(this) {

			@Override
			public void doAction(Bundle extras) throws NetworkException, JSONException {
				 String email = FineUtil.getGoogleAccount(mMainActivity);
	    	       // An empty account aborts with NetworkException 10002, and onFail only logs.
	    	       if (TextUtils.isEmpty(email)) {
	    	    		Log.e(TAG, "NetworkException.ERROR_CLIENT no account");
	   	    			 throw new NetworkException(10002, "no account");
	    	    	  	 }
	    	       // If the package lookup fails the version is sent as an empty string.
	    	       String version = "";
	    	       try {
	    	    	   version = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionName;
	    	       } catch (PackageManager.NameNotFoundException e) {
	    	    	   e.printStackTrace();
	    	       }
	    	       
	    	       FineCrypto fineCrypto = new FineCrypto();
	    	       String encryptEmail = fineCrypto.encryptString(MainActivity.this.getString(R.string.key_string), email);
	    	       JSONObject obj = SafeCoinAPI.get("REQF101?MAC=" + Utils.getMACAddress(MainActivity.this.getApplicationContext()) + "&EML=" + encryptEmail + "&VER=" + version, SafeCoinAPI.getURL_14807());
	    	       registerResult = obj;
			}
		};

		commandRegister.setOnCommandListener(new Command.CommandListener() {
			@Override
			public void onSuccess(Command command, Bundle result) {
				// Reacts only to the command it started; a reply without the key throws
				// JSONException, which is caught, so GCM is not started.
				if (command == commandRegister) {
					try {
						Logger.i(TAG, "# Reg navi success");
						String SmartFineFUCKey = registerResult.getString("SmartFineFUCKey");
						FineRemoconApp.getApp().smartFineFUCKey = SmartFineFUCKey;
						mGcmManager.init();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			@Override
			public void onFail(Command command, int code, String message) {
                Logger.i(TAG, "# Reg navi fail");
			}
		}).showWaitDialog(false, null).start();
	}

	private boolean checkSocketDevice(String tid) {
		if(mEnvironment.getDefaultDeviceTID().equalsIgnoreCase(tid)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Forwards call states to the navigation only while the service reports state 3. Ringing may
	 * announce the caller, off-hook mutes, and idle unmutes when this code muted; newer
	 * navigations get dedicated mute and call messages, older ones the remote mute action.
	 * Exceptions are swallowed.
	 */
	private void enablePhoneEventListener() {
		mPhoneListener = PhoneCallListener.createInstance(getApplicationContext());
		mTelephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		mPhoneListener.setPhoneActionListener(new PhoneCallListener.ActionListener() {
			
			@Override
			public void onPhoneActionCommand(int mode, String incommingNum) {
				try {
					if(msbNetworkService != null) {
						if (msbNetworkService.getConnectState() == 3 ) {
							switch(mode) {
							case TelephonyManager.CALL_STATE_IDLE:
								// Unmutes only if mbMute shows this code muted for the call.
								if(DataInstance.createInstance(getApplicationContext()).getAutoMutePrep()) {
									if(mbMute) {
										mbMute = false;
										if(mQSRVDver.isSupport(QSRVDver.arSF3_2014_01_24_VER)) {
											NetworkMessage rm = new MuteRequestMessage(false);
											msbNetworkService.putMessage(rm);
										}else {
											sendRemoconMessage(RemoteAction.ACT_MUTE);
										}
										Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_mute_disable), Toast.LENGTH_LONG).show();
									}
									SafeCoinAPI.sendScreenIndex("11010000");
								}
								break;
							case TelephonyManager.CALL_STATE_RINGING:
								// Announcing needs the TTS preference and a device name from the
								// fixed model list; other models get nothing beyond the screen
								// index.
								if(DataInstance.createInstance(getApplicationContext()).getTTSusePrep() &&
										(mEnvironment.getDefaultDeviceNAME().equals("BF500")
												|| mEnvironment.getDefaultDeviceNAME().equals("BF500G")
												|| mEnvironment.getDefaultDeviceNAME().equals("BF550")
												|| mEnvironment.getDefaultDeviceNAME().equals("BF700")
												|| mEnvironment.getDefaultDeviceNAME().equals("BF700 NEW")
												|| mEnvironment.getDefaultDeviceNAME().equals("G 1.0")
												|| mEnvironment.getDefaultDeviceNAME().equals("iQ 3D 7000v")
												|| mEnvironment.getDefaultDeviceNAME().equals("테스트 모델")
												|| mEnvironment.getDefaultDeviceNAME().equals("iQ 3D 9000V")
												|| mEnvironment.getDefaultDeviceNAME().equals("iQ 3D 9000")
												|| mEnvironment.getDefaultDeviceNAME().equals("iQ 3D 9000 BLACK")
												|| mEnvironment.getDefaultDeviceNAME().equals("iQ IoT 1.0")
												|| mEnvironment.getDefaultDeviceNAME().equals("iQ IoT 1.0 BLACK")
												|| mEnvironment.getDefaultDeviceNAME().equals("iQ IoT 1.0v"))
										 ) { 

									if(mQSRVDver.isSupport(QSRVDver.arSF3_2014_02_25_VER)) {
										NetworkMessage msg = null;
										// A null or empty number is announced with the default
										// no-name text.
										if(incommingNum == null) {
											String defaultTTS = getResources().getString(R.string.setting_tts_no_name);
											msg = new CallRequestMessage(defaultTTS);
										}
										else {
											if(incommingNum.equals("")) {
												String defaultTTS = getResources().getString(R.string.setting_tts_no_name);
												msg = new CallRequestMessage(defaultTTS);
											}else {
												String displayName = getContactDisplayNameByNumber(incommingNum);
												// "?" is the not-found marker from
												// getContactDisplayNameByNumber. With the
												// phonebook-only preference an unknown caller is not
												// announced, and the return also skips the screen
												// index.
												if(displayName.equals("?")) {
													if(DataInstance.createInstance(getApplicationContext()).getTTS_SpeakOnlyInPhoneBookPrep()) {
														return;
													}
													
													PhoneNumberParser parser = new PhoneNumberParser(incommingNum);
													msg = new CallRequestMessage(parser.getParsedPhoneNum());															
												}else {
													msg = new CallRequestMessage(displayName);
												}
											}
										}
										
										msbNetworkService.putMessage(msg);
									}
									SafeCoinAPI.sendScreenIndex("11010000");
								}
								break;
							case TelephonyManager.CALL_STATE_OFFHOOK:
								
								if(DataInstance.createInstance(getApplicationContext()).getAutoMutePrep()) {
									// Mute state is recorded as the request is made so the later
									// idle state sends the unmute.
									if(mQSRVDver.isSupport(QSRVDver.arSF3_2014_02_25_VER)) {
										mbMute = true;
										NetworkMessage rm = new MuteRequestMessage(true);
										msbNetworkService.putMessage(rm);
									}else {
										mbMute = true;
										sendRemoconMessage(RemoteAction.ACT_MUTE);
									}
									Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_mute_enable), Toast.LENGTH_LONG).show();
								}
								SafeCoinAPI.sendScreenIndex("11010000");
								break;
							}
						}
					}
				}catch(Exception e) {

				}
			}
		});
		// Registers for call-state changes only.
		mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * Looks up the number through PhoneLookup with the number URI-encoded and returns the first
	 * row's display name, or "?" when the cursor is null or empty; the cursor is closed in
	 * finally.
	 */
	private String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
        String name = "?";

        ContentResolver contentResolver = getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[] {BaseColumns._ID,
                PhoneLookup.DISPLAY_NAME }, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }

        return name;
    }
	
	/**
	 * For auto-starts: a null or empty device name only shows the no-TID toast. Otherwise the task
	 * goes to the back, a connecting toast and notification appear, and 200 ms later
	 * MSG_SHOW_AUTO_START replaces that notification with a stop or stay title.
	 */
	private void displayHideNoti() {
		try {
			String deviceName = mEnvironment.getDefaultDeviceNAME();
			if(deviceName == null) {
				Toast.makeText(this, getResources().getString(R.string.msg_hide_no_tid), Toast.LENGTH_LONG).show();
				return;
			}
			if(!deviceName.equals("")) {	
				moveTaskToBack(true);
				Toast.makeText(this, getResources().getString(R.string.msg_connect_try_connecting), Toast.LENGTH_LONG).show();
				showNoti(getResources().getString(R.string.noti_hide_title), getResources().getString(R.string.noti_hide_text), MainActivity.class, FineRemoconApp.NOTI_STATE);
				_handler.sendEmptyMessageDelayed(MSG_SHOW_AUTO_START, 200);
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.msg_hide_no_tid), Toast.LENGTH_LONG).show();	
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The tap intent reorders an existing MainActivity to the front instead of creating another.
	 * Posting under the same id replaces the earlier notification, and autoCancel is off so it
	 * stays after a tap.
	 */
	private void showNoti(String title, String message, Class<?> clazz, int id) {
		Intent intent = new Intent(getApplicationContext(), clazz);
		intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
					
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), FineRemoconApp.NOTI_CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
		        .setContentTitle(title)
		        .setContentText(message)
		        .setContentIntent(pendingIntent)
				.setAutoCancel(false)
                .setDefaults(Notification.DEFAULT_LIGHTS)
		        .setWhen(System.currentTimeMillis());
		
		FineRemoconApp.getApp().notification(id, builder.build());
	}

	/**
	 * Shares the capture through a FileProvider content URI whose authority is the package name
	 * plus ".fileprovider". The share action is one-shot and tapping the body opens an image
	 * viewer; both grant read permission. The fixed NOTI_NAVI_CAPTURE id replaces any earlier
	 * capture notification.
	 */
	private void showCaptureNoti(String title, String message, String captuere_path, Class<?> clazz) {
		mStrCaputrePath = captuere_path;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"Share File"});

		intent.putExtra(Intent.EXTRA_SUBJECT, "File Name");
		// Other apps read the image through a content URI, since a file URI may not leave the app.
		Uri captureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(mStrCaputrePath));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_STREAM, captureUri);
		PendingIntent share_pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

		Intent intent_v = new Intent(Intent.ACTION_VIEW);
		intent_v.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent_v.setDataAndType(captureUri, "image/*");
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent_v, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), FineRemoconApp.NOTI_CHANNEL_ID)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(R.drawable.icon)
				.addAction(R.drawable.share, getResources().getString(R.string.noti_navi_capture_done_share), share_pendingIntent)
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.setWhen(System.currentTimeMillis());
	
		FineRemoconApp.getApp().notification(FineRemoconApp.NOTI_NAVI_CAPTURE, builder.build());
	}

	/**
	 * Request code 3 with FLAG_UPDATE_CURRENT keeps this PendingIntent apart from the others and
	 * refreshes its extras; the TAB_INDEX extra opens the arrived tab in onCreate or onNewIntent.
	 */
	private void showARCaptureNoti(String title, String message, String captuere_path, Class<?> clazz) {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("TAB_INDEX", TAB_TAG_ARRIVED);
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), FineRemoconApp.NOTI_CHANNEL_ID)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(R.drawable.icon)
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.setWhen(System.currentTimeMillis());

		FineRemoconApp.getApp().notification(FineRemoconApp.NOTI_AR_CAPTURE, builder.build());
	}


	/**
	 * Errors while cancelling are ignored.
	 */
	public void hideNoti(int id) {
		try {
			FineRemoconApp.getApp().cancelNotification(id);
		}catch (Exception e) {
			
		}
	}

	/**
	 * Vibrates once when the lane-warning preference is on. The pattern starts with a 0 ms wait,
	 * then six 150 ms pulses each followed by a 50 ms pause: 6 × (150 + 50) = 1200 ms in all; -1
	 * means no repeat.
	 */
	private void StartLaneWarning() {
		boolean bLaneWarning = DataInstance.createInstance(getApplicationContext()).getLaneWarningPrep();
		if (bLaneWarning) {
			long[] pattern = new long[13];
			pattern[0]  = 0;
			pattern[1]  = 150;
			pattern[2]  = 50;
			pattern[3]  = 150;
			pattern[4]  = 50;
			pattern[5]  = 150;
			pattern[6]  = 50;
			pattern[7]  = 150;
			pattern[8]  = 50;
			pattern[9]  = 150;
			pattern[10] = 50;
			pattern[11] = 150;
			pattern[12] = 50;

			mVibrator = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			mVibrator.vibrate(pattern, -1);
		}
	}

	/**
	 * For navigations without arSF3_2016_02_VER support below API 28, reads the hotspot SSID by
	 * reflection and compares it with the app prefix plus the last four digits of the line number,
	 * storing the result as the SSID-change flag and marking recovery done. Any failure is
	 * printed, and the logo returns and the countdown stops regardless.
	 */
	private void setConnected() {
		Log.i(TAG, "##### USER SSID/PWD RECOVERY SUCCESS #####");
		try {
			if (getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) == false) {
				if (Build.VERSION.SDK_INT < 28) {
					WifiManager apManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

					Method getWifiApConfiguration = apManager.getClass().getMethod("getWifiApConfiguration");
					WifiConfiguration mWifiConfig = (WifiConfiguration) getWifiApConfiguration.invoke(apManager);
					TelephonyManager phoneManaer = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
					String lastDigit = phoneManaer.getLine1Number();
					// Keeps the last four characters, so a number ending in 5678 yields "5678"; a
					// null or shorter number throws and skips the flags.
					lastDigit = lastDigit.substring(lastDigit.length() - 4, lastDigit.length());
					if (mWifiConfig.SSID.equals("SmartFine" + lastDigit)) {
						DataInstance.createInstance(getApplicationContext()).putSsidChange(true);
					} else {
						DataInstance.createInstance(getApplicationContext()).putSsidChange(false);
					}
					DataInstance.createInstance(getApplicationContext()).putRecoveryDone(true);
				} else {
					DataInstance.createInstance(getApplicationContext()).putSsidChange(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mivLogo.setVisibility(View.VISIBLE);
		mllConnecting.setVisibility(View.GONE);
		if(_handler != null) {
			_handler.removeMessages(MSG_CONNECT_COUNTDOWN);
		}
	}

	/**
	 * Shows the connection notification under NOTI_STATE, replacing the reconnecting or auto-start
	 * one.
	 */
	private void notice_Connected() {
		showNoti(getResources().getString(R.string.msg_connect_success), getResources().getString(R.string.msg_connect_success), MainActivity.class, FineRemoconApp.NOTI_STATE);
		if(mbFirstConNoti == false) {
			mbFirstConNoti = true;
		}
	}

	/**
	 * Opens the home screen only while the service reports state 3.
	 */
	public void showHomeLauncher() {
		try {
			if(msbNetworkService != null) {
				if (msbNetworkService.getConnectState() == 3 ) {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tab bar visibility changes only from the before-drive tab; calls from other tabs are
	 * ignored.
	 */
	public void setVisibilityTab(int visibility) {
		if (TAB_TAG_BEFORE_DRIVE.equals(_mainTab.getCurrentTabTag())) {
			_mainTab.getTabWidget().setVisibility(visibility);
		}
	}
	
	public int getVisibilityTab() {
		return _mainTab.getTabWidget().getVisibility();
	}


	/**
	 * Image Share
	 */
	private void shareCurView() {
		// Draws mLayoutMain into an RGB_565 bitmap of its measured size, saves it as a PNG and
		// opens a chooser that leaves out this app.
		try {
			Bitmap bitmap = Bitmap.createBitmap(MainActivity.getInstance().mLayoutMain.getMeasuredWidth(), MainActivity.getInstance().mLayoutMain.getMeasuredHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			MainActivity.getInstance().mLayoutMain.draw(canvas);

			Intent intent = shareExludingApp(this, "com.solronix.finewifiremocon", Uri.fromFile(saveImage(bitmap)).getPath(), "공유");
			startActivity(Intent.createChooser(intent, "공유"));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists activities that accept an image send, makes an explicit copy of the send intent for
	 * each one outside _package, and uses the first as the chooser's base and the rest as initial
	 * intents. Example: three candidates with one from this app give two targets, one base and one
	 * initial. No candidates returns null.
	 */
	public Intent shareExludingApp(Context context, String _package, String fileName, String contentInfo) {
		List<Intent> targets = new ArrayList<Intent>();
		new Intent(Intent.ACTION_SEND).setType("image/*");
		List<ResolveInfo> candidates = context.getPackageManager().queryIntentActivities(createShareIntent(contentInfo, new File(fileName)),0);

		if (!candidates.isEmpty()) {
			for (ResolveInfo candidate : candidates) {
				Intent sendIntent = createShareIntent(contentInfo, new File(fileName));
				String packageName = candidate.activityInfo.packageName;
				if (!packageName.equalsIgnoreCase(_package)) {
					sendIntent.setComponent(new ComponentName(candidate.activityInfo.applicationInfo.packageName,candidate.activityInfo.name));
					targets.add(sendIntent);
				}
			}
			Intent chooserIntent = Intent.createChooser(targets.remove(0),"공유");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,targets.toArray(new Parcelable[] {}));
			return chooserIntent;
		}
		return null;
	}

	/**
	 * Builds an image send with the text as EXTRA_TEXT when given and the file as a file URI.
	 */
	private static Intent createShareIntent(String contentInfo, File input) {
		Intent i = new Intent(Intent.ACTION_SEND).setType("image/*");
		if (contentInfo != null)
			i.putExtra(Intent.EXTRA_TEXT, contentInfo);
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(input));
		return i;
	}

	/**
	 * Writes to Pictures/<savepark_dir>/captured_Bitmap.png, replacing the previous capture each
	 * time; PNG is lossless, so the quality of 100 is ignored. Returns null if creating or writing
	 * fails.
	 */
	protected File saveImage(Bitmap bitmap) {
		String directory = "/" + getString(R.string.savepark_dir);
		String directory2 = android.os.Environment
				.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES)
				+ directory;
		File file = new File(directory2 + "/captured_Bitmap.png");
		
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
	
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

			return file;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Losing focus schedules the background check 500 ms later; regaining it after a confirmed
	 * background state sends the return screen index once.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus == false) {
			_handler.sendEmptyMessageDelayed(MSG_GET_FOCUS_STATE, 500);
		}
		else {
			if(mbBackgroundMode == true) {
				mbBackgroundMode = false;
				SafeCoinAPI.sendScreenIndex("U3333333");
			}
		}
		
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The OK button cancels the dialog, so it and Back both end in exitApp.
	 */
	public void showMessageAndFinish(String message) {
		AlertDialog.Builder ab= new AlertDialog.Builder(this);
		ab.setMessage(message);
		ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				exitApp();
			}
		});
		ab.show();
	}

	/**
	 * mbPreventAutoRun is set so a later connection-complete command does not launch the auto-run
	 * app.
	 */
	private void deinit_Flag() {
		FineRemoconApp.mbRecovery = false;
		FineRemoconApp.mbPreventAutoRun = true;
		mbConnected = false;
		mnPingCnt = 0;
		mnPingRecvCnt = 0;
		mnPingErrCnt = 0;
	}

	/**
	 * Finishes the parking screen if an instance is open; failures only log.
	 */
	private void deinit_Flagment() {
		try {
			if(ShowSaveParkingActivity.getInstance() != null) {
				ShowSaveParkingActivity.getInstance().finish();
			}
		}catch (Exception e) {
			Log.e(TAG, "## deinit_Flagment fail");
		}
	}

	/**
	 * Turns the hotspot off when the auto-on preference or a Bluetooth start enabled it, polling
	 * up to 5 times 1 s apart and asking again each time. It then turns Bluetooth back on if the
	 * app had switched it off, restores the user's hotspot name and key, and turns Wi-Fi back on
	 * with the same 5-try loop when it was on at start.
	 */
	@SuppressWarnings("deprecation")
	private void deinit_network() {
		try {
			boolean isAutoAPOn = DataInstance.createInstance(getApplicationContext()).getHotSpotAutoOnPrep();
			if(isAutoAPOn || mIsBTDeviceConnect_AutoStart == true) {
				if (mobileApConnectorService.setWifiApEnabled(false) == false) {
					Toast.makeText(mMainActivity, getResources().getString(R.string.err_not_support_ap_turnoff), Toast.LENGTH_LONG).show();
				}
				for (int i = 0; i < 5; i++) {
					WIFI_AP_STATE state = mobileApConnectorService.getWifiApState();

					if (WIFI_AP_STATE.WIFI_AP_STATE_DISABLED.equals(state)) {
						Log.i(TAG, "WiFi AP disabled");
						break;
					}

					if (i < 5) {
						Log.i(TAG, "Wait for AP off.." + i);
						FineUtil.sleep(1000);
						mobileApConnectorService.setWifiApEnabled(false);
					} else {
						Log.e(TAG, "AP off fail");
					}
				}
			}

			if(MobileAPConnector.mbBtOffBySmartFine) {
				FineUtil.setBluetooth(true);
			}

			if (mobileApConnectorService != null) {
                if (DataInstance.createInstance(mMainActivity).getSsidChange()) {
					mobileApConnectorService.restoreApNamePwd();
				}
			}

			if (DataInstance.createInstance(getApplicationContext()).getUseWiFiState()) {
				WifiManager wifiState = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				wifiState.setWifiEnabled(true);
				for (int i = 0; i < 5; i++) {
					int state = wifiState.getWifiState();

					if (WifiManager.WIFI_STATE_ENABLED == state) {
						Log.i(TAG, "WiFi enabled");
						break;
					}

					if (i < 5) {
						Log.i(TAG, "Wait for Wi-Fi turn on.." + i);
						FineUtil.sleep(1000);
						wifiState.setWifiEnabled(true);
					} else {
						Log.e(TAG, "WiFi enable fail");
					}
				}
			}
		}catch (Exception e) {
			Log.e(TAG, "## deinit_network fail");
		}
	}

	/**
	 * Unbinds before stopping each service and nulls the connection, so a second deinit skips it.
	 * NetworkService is stopped with the stop-foreground action.
	 */
	private void deinit_Service() {
		try {
            	
			if(mobileApConnectorService != null) {
				if(_apConnection != null) {
					unbindService(_apConnection);	
					_apConnection = null;
				}
				stopService(new Intent(this, MobileAPConnector.class));
			}
			
			if(mscNetworkService != null) {					
				unbindService(mscNetworkService);
				mscNetworkService = null;
				
				Intent startNetworkServiceIntent = new Intent(this, NetworkService.class);	
				startNetworkServiceIntent.setAction("com.solronix.fineremocon.action.stopforeground");
				stopService(startNetworkServiceIntent);
			}
		}catch (Exception e) {
			Log.e(TAG, "## deinit_Service fail");
		}
	}

	/**
	 * All unregistering shares one try, so an exception from one call skips the calls after it.
	 */
	private void deinit_BroadcastReceiver() {
		try {
			if(_apStateReceiver != null) {
				unregisterReceiver(_apStateReceiver);
			}
			if(_br != null) {
				unregisterReceiver(_br);
			}
			if(_powerChangedReceiver != null) {
				unregisterReceiver(_powerChangedReceiver);
			}
			if(brCommonBrMSG != null) {
				unregisterReceiver(brCommonBrMSG);
			}
			if(mbrCommon != null) {
				unregisterReceiver(mbrCommon);
			}
			if (mbrCommandFromNavi != null) {
				unregisterReceiver(mbrCommandFromNavi);
			}
			if(mCarLinkReceiver != null) {
				unregisterReceiver(mCarLinkReceiver);
			}
			if(mShutDownReceiver != null) {
				unregisterReceiver(mShutDownReceiver);
			}
			if(Build.VERSION.SDK_INT >= 7) {
				try {
					getApplicationContext().unregisterReceiver(mPowerKeyReceiver);
				} catch (IllegalArgumentException e) {
					mPowerKeyReceiver = null;
				}
			}else {
				getApplicationContext().unregisterReceiver(mPowerKeyReceiver);
				mPowerKeyReceiver = null;
			}
		}catch (Exception e) {
			Log.e(TAG, "## deinit_BroadcastReceiver fail");
		}
	}

	/**
	 * Only the ping check is removed; the other timers are not stopped here.
	 */
	private void deinit_hander() {
		try {
			if(_handler != null) {
				_handler.removeMessages(MSG_PING_CHECK);
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.i(TAG, "## deinit_hander fail");
		}
	}

	/**
	 * Launches this activity with EXTRA_FINISH; CLEAR_TOP removes activities above the running
	 * instance and SINGLE_TOP delivers the intent to onNewIntent, where it finishes. This instance
	 * also finishes directly.
	 */
	public void exitApp() {
		Log.e(TAG, "exitApp");

		Intent finishIntent = new Intent(MainActivity.this, MainActivity.class);
		finishIntent.putExtra("EXTRA_FINISH", true);
		finishIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(finishIntent);
		finish();
	}

	/**
	 * Re-applies lock settings, then restores the keyguard for either auto-start mode so leaving
	 * the app does not keep it disabled.
	 */
	@Override
	protected void onPause() {
		setScreenLockMode();
		if (mIsDC_AutoStart == true) {
			screenLockModeDisable();
		}
		if (mIsBTDeviceConnect_AutoStart == true) {
			screenLockModeDisable();
		}

		super.onPause();
	}
	
	/**
	 * Marks the activity inactive and not visible; onDestroy later writes visible true again
	 * before deinit.
	 */
	@Override
	protected void onStop() {
        active = false;
		DataInstance.createInstance(getApplicationContext()).putVisibility(false);
		super.onStop();
	}
	
	/**
	 * Schedules an update job when the power-connect guide is on and the phone is not charging,
	 * tears everything down through deinit, sends the exit index and kills the process, which also
	 * resets every static field.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (DataInstance.createInstance(getApplicationContext()).getPowerConnectingGuide()) {
			if (jobUtil.isCharging(getApplicationContext()) == false) {
				jobUtil.setUpdateJob(getApplicationContext());
			}
		}

		DataInstance.createInstance(getApplicationContext()).putVisibility(true);
		deinit();

		SafeCoinAPI.sendScreenIndex("E0000000");

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * deinit_network runs before deinit_Service because it uses mobileApConnectorService; the log
	 * upload and clearing of the singleton happen in finally even if a step throws.
	 */
	private void deinit() {
		CacheManager.getInstance().deleteCaches();

		DataInstance.createInstance(getApplicationContext()).putKilled(false); // Finished
		try {
			if (cam != null) {
				cam.stopPreview();
				cam.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			RecoveryAlarm.releaseAlarm(getApplicationContext());
		}catch (Exception e) {
			e.printStackTrace();
		}

		try {
			deinit_hander();
			deinit_Flag();
			deinit_network();
			deinit_Flagment();
			deinit_Service();
			deinit_BroadcastReceiver();

			if(mGcmManager != null) {
				mGcmManager.deinit();
			}
			if(mSttUtil != null) {
				mSttUtil.destroy();
			}

			FineRemoconApp.getApp().cancelNotificationAll();
			screenLockModeDisable();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			new AdbLogger(mMainActivity).uploadLogcatFile();
			mMainActivity = null;
		}
	}

	/**
	 * Resets the IP 1 s later through the hotspot service; the service is checked again inside the
	 * Runnable because it can disconnect during that second.
	 */
	public void restart_socket() {
		if(mobileApConnectorService != null) {
			Log.i(TAG, "restart_socket");
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(mobileApConnectorService != null) {
							mobileApConnectorService.resetIp();	
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
		}
	}

	/**
	 * Index of the first visible tab, kept by the showTabWidget methods; Back goes there before
	 * offering to exit.
	 */
	private int firstTab = 0;
	/**
	 * Back from any other tab returns to firstTab; from firstTab, or on any error, the exit popup
	 * opens.
	 */
	@Override
	public void onBackPressed() {
		try{
			if(_mainTab.getCurrentTab() != firstTab ){
				_mainTab.setCurrentTab(firstTab);
			}else{
				showPopupFinishApp();
			}
		}catch(Exception e){
			showPopupFinishApp();
		}
	}

	CustomPopup popupFinish;
	/**
	 * Only the yes button exits; no just hides the popup.
	 */
	private void showPopupFinishApp() {
		FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(), "P107000000", "스마트파인드라이브종료팝업");
		popupFinish = new CustomPopup(this);
		popupFinish.build(R.layout.popup_yes_no, new CustomPopup.CustomPopupListener() {
			@Override
			public void onButtonClicked(View v) {
				popupFinish.hideDialog();
				if (v.getId() == R.id.btnYes) {
					exitApp();
				}
			}
		}, new int[]{R.id.btnYes, R.id.btnNo}).show();
	}

	/**
	 * Null before onCreate runs and after deinit.
	 */
	public static MainActivity getInstance() {
		return mMainActivity;
	}
	
	public Environment getEnvironment() {
		return mEnvironment;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Asks the platform recognizer for up to five Korean free-form results, ending after 1000 ms
	 * of silence; results come back under VOICE_REQUEST_CODE.
	 */
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "목적지를 말씀하세요...");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.KOREAN);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, new Long(1000));
		intent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
		intent.putExtra("android.speech.extra.GET_AUDIO", true);
		startActivityForResult(intent, VOICE_REQUEST_CODE);
	}


	/**
	 * Passes the app key from resources to VoiceRecoActivity; results come back under
	 * KAKAO_VOICE_REQ.
	 */
	private void startKakaoVoice() {
        Intent intent = new Intent(getApplicationContext(), VoiceRecoActivity.class);
		intent.putExtra("api_key", getString(R.string.kakao_app_key));
		startActivityForResult(intent, KAKAO_VOICE_REQ);
	}

	public void refreshParkingBtn() {
	}
}

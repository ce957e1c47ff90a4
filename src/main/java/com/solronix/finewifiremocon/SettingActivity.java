/*
 * Drives the settings screen: it loads stored preferences from DataInstance into checkboxes,
 * writes each change back, and sends a screen-index code through SafeCoinAPI for most toggles.
 * onCreate applies the stored keep-screen-on flag and calls initView, which finds the views and
 * builds the helpers. It then calls init, which fills the checkboxes in initUiState before
 * initEvent attaches listeners, and hides rows the device function table does not support. onStart
 * reads the phone's hotspot SSID and key through a reflective WifiManager call. A ViewChanger
 * switches between the settings scroll view and an open-source licence panel, and both the back
 * button and the system Back key return from the licence panel. A common broadcast carrying the
 * connection-complete command runs init again.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.DeviceFunctionTable;
import com.solronix.common.FineUtil;
import com.solronix.common.QSRVDver;
import com.solronix.fineremocon.view.ViewChanger;
import com.solronix.mobileap.MobileAPConnector;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.SafeCoinAPI;

import java.lang.reflect.Method;
import java.util.Set;

public class SettingActivity extends Activity implements OnClickListener {
    private static final String TAG = SettingActivity.class.getSimpleName();

    private DataInstance _dataInstance = null;
    private Environment mEnvironment; // 동글 정보 관리 클래스..

    private TextView mtvTitle = null;
    private TextView _tvMobileAPTitle = null;
	private TextView _tvMobileAP;
    private TextView mtvMobileAPpassTitle = null;
	private TextView _tvMobileAPpass;
    private TextView mtvShowAPpass = null;
    private CheckBox mcbShowAPpass = null;
    private CheckBox _cbPowerConn = null;
    private CheckBox _cbBTDeviceConn = null;
    private CheckBox _cbSetNFC = null;
    private CheckBox mcbSsidChange = null;
    private CheckBox _cbParking = null;
    private CheckBox _cbSetAutoMute = null;
    private CheckBox mcbNumLock = null;
    private CheckBox mcbScreenOffLock = null;

    private RelativeLayout mrlBTDeviceCon = null;
    private RelativeLayout mrlBtOff = null;
    private RelativeLayout mrlPowerCon = null;
    private RelativeLayout mrlblockAutoOn = null;
    private RelativeLayout mrlNFC = null;
    private RelativeLayout mrlSsidChange = null;
    private RelativeLayout mrHospotAutoOn = null;
    private RelativeLayout mrPushAllow = null;
    private RelativeLayout mrPushNightAllow = null;
    private RelativeLayout mrNumLockEnable = null;
    private RelativeLayout mrScreenOffLock = null;
    private RelativeLayout mrAutoFinishEn = null;
    private RelativeLayout mrParkingEn = null;
    private RelativeLayout mrLaneWarn = null;
    private RelativeLayout mrNaviMute = null;
    private RelativeLayout mrTtsUse = null;
    private RelativeLayout mrTtsPhoneBook = null;

    private LinearLayout mllHotspotAutoOn = null;
    private CheckBox mcbAutoFinish = null;
    private CheckBox mcbAutoStartBlock = null;
    private TextView mtvBTDeviceName = null;
    private CheckBox mcbHotSpotAutoOn = null;
    private CheckBox mcbBtAutoOff = null;
    private CheckBox mcbSetDrivingMode = null;
    private TextView mtvSetDrivingMode = null;
    private CheckBox mcbLaneWarning = null;

    private CheckBox mcbTTSuse = null;
    private CheckBox mcbPushUse = null;
    private TextView mtvPushUse = null;
    private CheckBox mcbPushNightUse = null;
    private TextView mtvPushNightUse = null;
    private CheckBox mcbTTSphonebook = null;


    private Button _buttonRemove = null;
    private TextView mtvDeviceNameTitle = null;
	private TextView _tvDeviceName = null;

    private ScrollView mScrollView = null;

    private View scrollLicense;
    private TextView _tvAppVersion = null;
    private ViewChanger viewChanger;
    private QSRVDver mQSRVDver; // QSRVDver 클래스 생성 및 객체 선언

    /**
     * Support flags from DeviceFunctionTable, indexed by function number;
     * initFunctionForEachDevice reads index 1 for the TTS rows and index 3 for the lane-warning
     * row.
     */
    private boolean[] mFunctionList = null;
    private boolean _noIDList = false;

    private Button mbtnBTInfoPopup = null;
    /**
     * Progress dialog for the hotspot SSID change, created on the UI thread and dismissed and
     * cleared from the worker thread's finally block.
     */
    private ProgressDialog dlg;

    // 공통브로트 케스트
    private final BroadcastReceiver mbrCommon = new BroadcastReceiver() {
        // Only the common action carrying the BR_COMMON_CONNECTION_COMPLETE command is acted on.
        // Any other command on that action, or any other action, is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.solronix.smartfinedrive.common.br".equals(action)) {

                if ("BR_COMMON_CONNECTION_COMPLETE".equals(intent.getStringExtra("BR_COMMON_CMD"))) {

                    // Re-running init refreshes the checkboxes and device info after a connection.
                    // Listeners from the earlier run are still attached at that point. So any
                    // checkbox whose stored value differs from its current state fires its
                    // listener and writes the value back again.
                    init();
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before the window flag and initView, because initView looks
        // up every view by id.
        setContentView(R.layout.setting);

        // 공통 브로드 케스트 등록
        IntentFilter commonFilter = new IntentFilter("com.solronix.smartfinedrive.common.br");
        registerReceiver(mbrCommon, new IntentFilter(commonFilter));


        //- 화면 꺼짐 잠금
        DataInstance dataInstance = DataInstance.createInstance(getApplicationContext());
        // Applies the stored screen-off-lock preference before any view exists. The checkbox
        // listener later toggles the same window flag while the screen is open.
        if (dataInstance.getScreenOffLockPrep() == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // initView must run first: init reads mEnvironment, mQSRVDver, _dataInstance and the view
        // fields that initView assigns.
        initView();
        init();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view for whichever panel is showing. Returning to the activity while the
        // licence panel is open therefore logs the licence screen, not the settings screen.
        if(viewChanger.getCurrentView() == scrollLicense) {
            FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B502010000", "오픈소스라이선스");
        }else {
            FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B502000000", "설정");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only on create. Hotspot changes made in the system wireless
        // settings, which several labels open, show up when the user comes back.
        setApInfo();
    }


    private void initView() {
        mtvTitle = (TextView) findViewById(R.id.tvTitle);
        _tvMobileAPTitle = (TextView) findViewById(R.id.check_mobile_ap_title);
        _tvMobileAP = (TextView) findViewById(R.id.check_mobile_ap);
        mtvMobileAPpassTitle = (TextView) findViewById(R.id.check_mobile_ap_pass_title);
        _tvMobileAPpass = (TextView) findViewById(R.id.check_mobile_ap_pass);
        mtvShowAPpass = (TextView) findViewById(R.id.tv_mobile_ap_pass_show);
        mcbShowAPpass = (CheckBox) findViewById(R.id.check_mobile_ap_pass_show);

        _buttonRemove = (Button) findViewById(R.id.btn_remove_defult_device);

        _cbPowerConn = (CheckBox) findViewById(R.id.check_power_connect);
        _cbBTDeviceConn = (CheckBox) findViewById(R.id.check_bt_device_connect);
        _cbSetNFC = (CheckBox) findViewById(R.id.check_nfc_swich);
        mcbSsidChange = (CheckBox) findViewById(R.id.check_ssid_change);

        mrlBTDeviceCon = (RelativeLayout) findViewById(R.id.layout_check_bt_device_connect);
        mrlBtOff = (RelativeLayout) findViewById(R.id.layout_check_bt_off);
        mrlPowerCon = (RelativeLayout) findViewById(R.id.layout_check_power_connect);
        mrlblockAutoOn = (RelativeLayout) findViewById(R.id.layout_check_block_autostart_wifi);
        mrlNFC = (RelativeLayout) findViewById(R.id.layout_check_nfc_swich);
        mrlSsidChange = (RelativeLayout) findViewById(R.id.layout_check_ssid_change);
        mrHospotAutoOn = (RelativeLayout) findViewById(R.id.layout_check_hotspot_auto_on);
        mrPushAllow = (RelativeLayout) findViewById(R.id.layout_check_push_allow);
        mrPushNightAllow = (RelativeLayout) findViewById(R.id.layout_check_push_night_allow);
        mrNumLockEnable = (RelativeLayout) findViewById(R.id.layout_check_num_lock_enable);
        mrScreenOffLock = (RelativeLayout) findViewById(R.id.layout_check_screen_off_lock_enable);
        mrAutoFinishEn = (RelativeLayout) findViewById(R.id.layout_check_auto_finish_enable);
        mrParkingEn = (RelativeLayout) findViewById(R.id.layout_check_parking_enable);
        mrLaneWarn = (RelativeLayout) findViewById(R.id.layout_check_lane_warning);
        mrNaviMute = (RelativeLayout) findViewById(R.id.layout_check_navi_mute_enable);
        mrTtsUse = (RelativeLayout) findViewById(R.id.layout_check_tts_use);
        mrTtsPhoneBook = (RelativeLayout) findViewById(R.id.layout_check_tts_phonebook);

        mcbHotSpotAutoOn = (CheckBox) findViewById(R.id.check_hotspot_auto_on);
        mllHotspotAutoOn = (LinearLayout)findViewById(R.id.layout_hootspot_auto_on);
        // On API 28 and above the whole hotspot auto-on row is hidden. Its checkbox and listener
        // still exist, so the stored value is loaded but cannot be changed here.
        if (Build.VERSION.SDK_INT >= 28) {
            mllHotspotAutoOn.setVisibility(View.GONE);      /* API 28 이상에서는 핫스팟 자동 켜기 항목을 숨긴다. */
        }

        mcbAutoFinish = (CheckBox) findViewById(R.id.check_auto_finish_enable);
        mcbBtAutoOff = (CheckBox) findViewById(R.id.check_bt_off);

        _cbParking = (CheckBox) findViewById(R.id.check_parking_enable);
        _cbSetAutoMute = (CheckBox) findViewById(R.id.check_navi_mute_enable);
        mcbNumLock = (CheckBox) findViewById(R.id.check_num_lock_enable);
        mcbScreenOffLock = (CheckBox) findViewById(R.id.check_screen_off_lock_enable);

        mcbAutoStartBlock = (CheckBox) findViewById(R.id.check_block_autostart_wifi);
        mtvBTDeviceName = (TextView) findViewById(R.id.tv_comment_bt_device_connect_target);
        mcbSetDrivingMode = (CheckBox) findViewById(R.id.check_driving_mode_enable);
        mtvSetDrivingMode = (TextView) findViewById(R.id.tv_check_driving_mode_enable);
        mcbLaneWarning = (CheckBox) findViewById(R.id.check_lane_warning);
        mcbTTSuse = (CheckBox) findViewById(R.id.check_tts_use);
        mcbPushUse = (CheckBox) findViewById(R.id.check_push_allow);
        mcbPushNightUse = (CheckBox) findViewById(R.id.check_push_night_allow);
        mcbTTSphonebook = (CheckBox) findViewById(R.id.check_tts_phonebook);

        mtvDeviceNameTitle = (TextView) findViewById(R.id.tv_name_title);
        _tvDeviceName = (TextView) findViewById(R.id.tv_name);

        // LayoutScroll 생성
        mScrollView = (ScrollView) findViewById(R.id.scroll_setting);

        // 생성된 DataInstance의 Instance를 받아온다.
        _dataInstance = DataInstance.createInstance(getApplicationContext());

        mbtnBTInfoPopup = (Button)findViewById(R.id.btn_bt_info_msg);


        // 앱버젼 추가
        _tvAppVersion = (TextView) findViewById(R.id.appVersion);

        // Environment supplies the default device name, TID and version shown in the device
        // section, and QSRVDver is checked in init.
        this.mEnvironment = new Environment(getApplicationContext());
        this.mQSRVDver = new QSRVDver(getApplicationContext());

        scrollLicense = (View)findViewById(R.id.scrollLicense);
        // The ViewChanger holds the two panels, and getCurrentView is compared by reference
        // against scrollLicense in onResume, onClick and onBackPressed. The settings scroll view
        // is made current here so that the screen starts on settings.
        viewChanger = new ViewChanger(mScrollView, scrollLicense);
        findViewById(R.id.btnOpenSrcLicense).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        viewChanger.setCurrentView(mScrollView);

        // 앱버젼 추가
        PackageInfo pi = null;
        try {
            // Reads this app's own package info to build the version label.
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String szAPPVerName = "앱 버젼 : " + pi.versionName;
        _tvAppVersion.setText(szAPPVerName);

        SafeCoinAPI.sendScreenIndex("F4000000");
    }

    @Override
    protected void onDestroy() {

        _cbPowerConn.setOnCheckedChangeListener(null);
        _cbBTDeviceConn.setOnCheckedChangeListener(null);
        _cbSetNFC.setOnCheckedChangeListener(null);

        // 공통 브로드 케스트 해제
        unregisterReceiver(mbrCommon);

        super.onDestroy();
    }


    /**
     * Fills the UI from stored state first and attaches listeners second. On the first run,
     * setChecked in initUiState therefore writes nothing back and sends no codes. It then applies
     * the per-device row visibility and reports when no default device name is stored.
     */
    private void init() {
        String deviceName = mEnvironment.getDefaultDeviceNAME();

        initUiState();
        initEvent();

        // 정보기능과 버젼정보 비교하여 UI구성
        if (mQSRVDver.isSupport(QSRVDver.arSF3_2014_01_VER) == true) {
            initFunctionForEachDevice();
        } else {
            initFunctionForEachDevice();
        }

        if (deviceName == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_connect_fail),
                    Toast.LENGTH_LONG).show();
        }

        // The stored Bluetooth target name replaces the label only when it is non-empty. An empty
        // stored name leaves the layout's default text in place.
        String devicename = DataInstance.createInstance(getApplicationContext()).getBTConDeviceName();
        if (devicename.length() > 0) {
            mtvBTDeviceName.setText(devicename);
        }
    }

    /**
     * Starts by hiding the TTS and lane-warning rows, then shows each one only if its index is
     * true in the support list. For example, a list of [false, true, false, false] shows both TTS
     * rows and keeps lane warning hidden. Any exception is swallowed, which leaves both rows
     * hidden.
     */
    private void initFunctionForEachDevice() {
        try {
            int nFunction_Count = DeviceFunctionTable.getInstance(getApplicationContext()).getFunctionNum();
            mFunctionList = new boolean[nFunction_Count];
            mFunctionList = DeviceFunctionTable.getInstance(getApplicationContext()).getSupportFunctions();

            findViewById(R.id.layoutTTS).setVisibility(View.GONE);
            findViewById(R.id.layoutTTS_Reg).setVisibility(View.GONE);
            findViewById(R.id.layout_lane_warning).setVisibility(View.GONE);
            // 1 - TTS, 3 - 차선이탈경고
            for (int i = 0; i < nFunction_Count; i++) {
                if (mFunctionList[i] == true) {
                    switch (i) {
                        case 1:
                            findViewById(R.id.layoutTTS).setVisibility(View.VISIBLE);
                            findViewById(R.id.layoutTTS_Reg).setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            findViewById(R.id.layout_lane_warning).setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Attaches every checkbox and row listener. Most listeners persist the new value to
     * DataInstance and send a different SafeCoinAPI code for the checked and unchecked states.
     * Some toggles also force a related toggle on or off, as noted at each one.
     */
    private void initEvent() {

        // Reveals or masks the hotspot key when the show-password box changes. It re-reads the
        // configuration on each change instead of caching it from setApInfo.
        mcbShowAPpass.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {

                WifiConfiguration mWifiConfiguration;
                WifiManager wifiManager;
                int len;

                try {
                    wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    // getWifiApConfiguration is called through reflection. Any failure, such as
                    // the method being missing or refused, is caught and treated as no
                    // configuration, so the password text is left unchanged.
                    Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
                    mWifiConfiguration = (WifiConfiguration) method.invoke(wifiManager);
                } catch (Exception e) {
                    mWifiConfiguration = null;
                    e.printStackTrace();
                }

                if (mWifiConfiguration != null) {

                    // Bit 0 of allowedKeyManagement is WifiConfiguration.KeyMgmt.NONE. The key is
                    // shown or masked only when that bit is clear, meaning the hotspot uses a key.
                    if (!mWifiConfiguration.allowedKeyManagement.get(0)) {

                        len = mWifiConfiguration.preSharedKey.length();

                        if (isChecked == true) {
                            SafeCoinAPI.sendScreenIndex("04031000");
                            _tvMobileAPpass.setText(mWifiConfiguration.preSharedKey);
                        } else {
                            SafeCoinAPI.sendScreenIndex("04032000");
                            String str = "";

                            // Masks with one asterisk per key character. For example, a
                            // 10-character key becomes "**********", which keeps the key's length
                            // visible while hiding its content.
                            for (int i = 0; i < len; i++) str += "*";
                            _tvMobileAPpass.setText(str);
                        }
                    }
                }
            }
        });


        // Only sends the analytics code for the new state. The real NFC change happens in system
        // settings through the click listener below.
        _cbSetNFC.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04081000");
                } else {
                    SafeCoinAPI.sendScreenIndex("04082000");
                }
            }
        });

        // The click toggles the checkbox before this dialog opens. Confirming opens the NFC
        // settings through callNfcSetting. Cancelling resyncs the checkbox with the adapter's real
        // state, or hides the checkbox when the device has no NFC adapter.
        _cbSetNFC.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //  nfc 설정 화면으로 이동할지 묻는다.

                SettingActivity.this.createTwoButtonDialog(getString(R.string.dialog_message_nfc_setting),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                SettingActivity.this.callNfcSetting();
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //  사용자가 nfc 설정을 진행하지 않았다면 버튼의 상태를 원래 상태로 변경한다.
                                NfcAdapter nfc = ((NfcManager) getSystemService(NFC_SERVICE)).getDefaultAdapter();

                                if (nfc == null) {
                                    _cbSetNFC.setVisibility(View.GONE);
                                } else {
                                    _cbSetNFC.setChecked(nfc.isEnabled());
                                }

                                dialog.dismiss();
                            }
                        }
                ).show();
            }
        });


        // Every toggle here persists the choice, reconfigures the hotspot on a worker thread
        // behind a non-cancelable progress dialog, and then closes the settings screen.
        mcbSsidChange.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                _dataInstance.putSsidChange(isChecked);

                dlg = new ProgressDialog(SettingActivity.this);
                dlg.setCancelable(false);
                dlg.setMessage("핫스팟 설정을 변경중입니다...");
                dlg.show();

                // The hotspot calls go through MainActivity's connector service and
                // MobileAPConnector, off the UI thread. Each MainActivity call is skipped when no
                // MainActivity instance exists.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if( MainActivity.getInstance() != null ) {
                                // Sticky hotspot mode is turned off first, before the SSID and
                                // password are changed or restored.
                                MainActivity.getInstance().mobileApConnectorService.hotspotStickyOff();
                            }

                            if (isChecked == true) {
                                // Checked applies the changed AP name and password through
                                // MobileAPConnector. Unchecked restores the previous ones through
                                // the service.
                                MobileAPConnector.changeApNamePwd(getApplicationContext());
                            } else {
                                if( MainActivity.getInstance() != null ) {
                                    MainActivity.getInstance().mobileApConnectorService.restoreApNamePwd();
                                }
                            }

                            // The hotspot is switched back on afterwards unless MobileAPConnector
                            // records that the user turned it off.
                            if( !MobileAPConnector.mbApOffByUser ) {
                                if( MainActivity.getInstance() != null ) {
                                    MainActivity.getInstance().mobileApConnectorService.setWifiApEnabled(true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs whether the reconfiguration succeeded or threw. The dialog is
                            // dismissed, other components are told through BR_RUN_SETTING that
                            // settings changed, and the activity finishes. So this toggle always
                            // closes the screen.
                            if (dlg != null) {
                                dlg.dismiss();
                                dlg = null;
                            }

                            // 사용자 설정정보 변경을 브로드캐스트로 알린다.
                            FineUtil.sendBR(getApplicationContext(), "BR_RUN_SETTING");

                            finish();
                        }
                    }
                });

                thread.start();
            }
        });


        // 디바이스 정보 지우기...
        _buttonRemove.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Asks for confirmation before clearing the stored default device. Passing null as
                // the negative listener makes createTwoButtonDialog supply a plain dismiss button.
                SafeCoinAPI.sendScreenIndex("04010000");
                FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(), "P113000000", "내비게이션연결삭제팝업");

                SettingActivity.this.createTwoButtonDialog(getString(R.string.dialog_message_remove_device_info),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // Clears all four stored fields of the default device, then
                                // switches the device section to its no-device text and hides the
                                // name and the remove button.
                                mEnvironment.putDefualtDeviceInfo(null, null, null, null);
                                mtvDeviceNameTitle.setText(R.string.setting_connected_device_is_null);
                                _tvDeviceName.setVisibility(View.GONE);
                                _buttonRemove.setVisibility(View.GONE);

                                if (MainActivity.getInstance() != null) {
                                    // When MainActivity is alive, it is told to act as if the
                                    // intro closed with the SafeCoin-guide result. Its
                                    // new-SafeCoin state and the stored TID are also reset to
                                    // false and an empty string.
                                    MainActivity.getInstance().onIntroActivityClosed(IntroActivity.RESULT_SAFECOIN_GUIDE, null);

                                    MainActivity.getInstance().setNewSafeCoin(false);
                                    DataInstance.createInstance(SettingActivity.this).putNewSafeCoinTID("");

                                }

                                dialog.dismiss();
                            }
                        }, null).show();

            }
        });

        // Only persists the value and sends the code. The setting is not applied anywhere on this
        // screen.
        mcbHotSpotAutoOn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _dataInstance.setHotSpotAutoOn(isChecked);

                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04161000");
                } else {
                    SafeCoinAPI.sendScreenIndex("04162000");
                }
            }
        });

        mcbAutoFinish.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04041000");
                } else {
                    SafeCoinAPI.sendScreenIndex("04042000");
                }

                _dataInstance.setAutoFinish(isChecked);
            }
        });

        mcbBtAutoOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _dataInstance.setBtOff(isChecked);

                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04171000");
                } else {
                    SafeCoinAPI.sendScreenIndex("04172000");
                }
            }
        });

        _cbParking.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04051000");
                } else {
                    SafeCoinAPI.sendScreenIndex("04052000");
                }

                // After persisting, the value is broadcast on the common action with the
                // BR_COM_SET_PARKING_SAVE command. That lets a running listener apply it without
                // re-reading storage.
                _dataInstance.setParkingSave(isChecked);

                // 서비스에서 적용할수 있도록 브로드캐스트를 보낸다.
                Intent intent = new Intent("com.solronix.smartfinedrive.common.br");
                intent.putExtra("BR_COMMON_CMD", "BR_COM_SET_PARKING_SAVE");
                intent.putExtra("BR_COM_SET_PARKING_SAVE", isChecked);
                sendBroadcast(intent);
            }
        });

        // Persists the value only. initUiState always shows this box unchecked, whatever was
        // stored.
        mcbSetDrivingMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                _dataInstance.setDrivingModeSave(isChecked);
            }
        });

        _cbSetAutoMute.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04071000");
                } else {
                    SafeCoinAPI.sendScreenIndex("04072000");
                }

                // Persists the auto-mute preference after the analytics code, with no further
                // effect on this screen.
                _dataInstance.setAutoMuteSave(isChecked);
            }
        });

        mcbNumLock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04091000");
                } else {
                    SafeCoinAPI.sendScreenIndex("04092000");
                }

                // Persists the number-lock preference after the analytics code, with no further
                // effect on this screen.
                _dataInstance.setNumLockSave(isChecked);
            }
        });


        _cbPowerConn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04111000");
                } else {
                    SafeCoinAPI.sendScreenIndex("04112000");
                }

                // Unchecking also turns off the auto-start block, because that block requires this
                // guide. setChecked(false) on the block fires its own listener, which sends its
                // code and stores false, and the flag is then stored false here as well.
                _dataInstance.putPowerConnectingGuide(isChecked);

                // 차단기능 초기화
                if (isChecked == false) {
                    mcbAutoStartBlock.setChecked(false);
                    _dataInstance.setFinish_When_WiFi_Connected_Flag(false);
                }
            }
        });


        _cbBTDeviceConn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {

                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04131000");
                } else {
                    SafeCoinAPI.sendScreenIndex("04132000");
                }

                _dataInstance.putBTDeviceConnectingGuide(isChecked);

                if (isChecked) {
                    // 페어링 되어 있는 디바이스가 없을경우 설정 비활성화 기능적용
                    Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                    // Checking needs at least one bonded Bluetooth device. With one or more, the
                    // device picker opens so the user can choose the target. With none, the
                    // preference is stored as false, the target name becomes the no-paired text,
                    // and the box is unchecked again.
                    if (pairedDevices.size() > 0) {
                        // 사용자가 블루투스 동글을 선택할 수 있도록 디바이스 목록을 띄운다.
                        Intent intent = new Intent(getApplicationContext(), BTDeviceListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(intent);
                    } else {
                        DataInstance.createInstance(getApplicationContext()).putBTDeviceConnectingGuide(false);
                        DataInstance.createInstance(getApplicationContext()).setBTConDeviceName(
                                getResources().getText(R.string.none_paired).toString());
                        mtvBTDeviceName.setText(R.string.none_paired);
                        // This setChecked(false) re-enters this listener with false. That only
                        // sends the unchecked code and stores false, so there is no further
                        // recursion.
                        _cbBTDeviceConn.setChecked(false);
                    }
                }
            }
        });

        mcbAutoStartBlock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04121000");
                } else {
                    SafeCoinAPI.sendScreenIndex("04122000");
                }

                // Turning on the auto-start block forces the power-connection guide on. That fires
                // the guide's listener, which stores true and leaves the block alone, because the
                // guide listener touches the block only when it is unchecked.
                if (isChecked == true && _cbPowerConn.isChecked() == false) {
                    _cbPowerConn.setChecked(true);
                }

                _dataInstance.setFinish_When_WiFi_Connected_Flag(isChecked);
            }
        });


        mcbLaneWarning.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04061000");
                } else {
                    SafeCoinAPI.sendScreenIndex("04062000");
                }

                _dataInstance.setLaneWarningFlag(isChecked);
            }
        });

        mcbScreenOffLock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, final boolean isChecked) {
                // The preference is stored and applied to the current window right away, matching
                // what onCreate does from the stored value.
                _dataInstance.setScreenOffLockFlag(isChecked);
                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04101000");
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    SafeCoinAPI.sendScreenIndex("04102000");
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });

        mcbTTSuse.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, final boolean isChecked) {
                _dataInstance.setTTSuseFlag(isChecked);

                // TTS사용 Off일시 주소록 전용 수신모드 자동 off
                if (isChecked == false) {
                    // Unchecking TTS also unchecks phone-book-only mode, which fires that box's
                    // listener, and stores false for it. Phone-book mode is never left on while
                    // TTS is off.
                    mcbTTSphonebook.setChecked(false);
                    _dataInstance.setTTS_SpeakOnlyInPhoneBookFlag(false);

                    SafeCoinAPI.sendScreenIndex("04142000");
                } else {
                    SafeCoinAPI.sendScreenIndex("04141000");
                }
            }
        });

        mcbTTSphonebook.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, final boolean isChecked) {
                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04151000");

                } else {
                    SafeCoinAPI.sendScreenIndex("04152000");

                }
                // 주소록 전용 수신모드 On일시 TTS 사용 자동 on
                if (isChecked == true && mcbTTSuse.isChecked() == false) {
                    // The reverse link: enabling phone-book-only mode while TTS is off turns TTS
                    // on through its listener, which stores true.
                    mcbTTSuse.setChecked(true);
                }

                _dataInstance.setTTS_SpeakOnlyInPhoneBookFlag(isChecked);
            }
        });


        mcbPushUse.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, final boolean isChecked) {
                _dataInstance.setPushUseFlag(isChecked);

                // PUSH 사용 Off일시 PUSH 야간알림 자동 off
                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04181000");

                } else {
                    // Turning push off also turns night push off and stores false. The night box's
                    // listener runs too, and because it receives false it does not turn push back
                    // on.
                    mcbPushNightUse.setChecked(false);
                    _dataInstance.setPushNightUseFlag(false);

                    SafeCoinAPI.sendScreenIndex("04182000");
                }
            }
        });

        mcbPushNightUse.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, final boolean isChecked) {
                if (isChecked == true) {
                    SafeCoinAPI.sendScreenIndex("04191000");

                } else {
                    SafeCoinAPI.sendScreenIndex("04192000");
                }

                // PUSH 야간알림 사용 On일시 PUSH 자동 on
                if (isChecked == true && mcbPushUse.isChecked() == false) {
                    // Enabling night push while push is off turns push on through its listener, so
                    // night push cannot be on without push.
                    mcbPushUse.setChecked(true);
                }
                _dataInstance.setPushNightUseFlag(isChecked);
            }
        });


        mbtnBTInfoPopup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),BTConnectAutoRunInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // NotShow is passed as false to the info activity. How it reads that extra is not
                // visible here.
                intent.putExtra("NotShow",false);
                startActivity(intent);
            }
        });

        // 각 항목 영역을 누르면 해당 체크박스를 누른 것으로 처리한다.
        mrlBTDeviceCon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking a whole row acts like clicking its checkbox. performClick toggles the
                // box and fires its click and change listeners, so each row behaves exactly like a
                // direct tap.
                _cbBTDeviceConn.performClick();
            }
        });

        mrlBtOff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcbBtAutoOff.performClick();
            }
        });

        mrlPowerCon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                _cbPowerConn.performClick();
            }
        });

        mrlblockAutoOn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcbAutoStartBlock.performClick();
            }
        });

        mrlNFC.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // For NFC, the row click also reaches the checkbox's click listener, so it opens
                // the same confirmation dialog.
                _cbSetNFC.performClick();
            }
        });

        mrlSsidChange.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcbSsidChange.performClick();
            }
        });

        mrHospotAutoOn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcbHotSpotAutoOn.performClick();
            }
        });

        mrPushAllow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcbPushUse.performClick();
            }
        });

        mrPushNightAllow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcbPushNightUse.performClick();
            }
        });

        mrNumLockEnable.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcbNumLock.performClick();
            }
        });

        mrScreenOffLock.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcbScreenOffLock.performClick();
            }
        });

        mrAutoFinishEn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcbAutoFinish.performClick();
            }
        });

        mrParkingEn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                _cbParking.performClick();
            }
        });

        mrLaneWarn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcbLaneWarning.performClick();
            }
        });

        mrNaviMute.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                _cbSetAutoMute.performClick();
            }
        });

        mrTtsUse.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcbTTSuse.performClick();
            }
        });

        mrTtsPhoneBook.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcbTTSphonebook.performClick();
            }
        });
    }

    /**
     * Loads every checkbox from DataInstance and sets the visibility of rows that depend on device
     * or platform support. Any exception is only printed, which leaves the remaining fields at
     * their layout defaults.
     */
    private void initUiState() {
        try {
            mcbAutoFinish.setChecked(_dataInstance.getAutoFinishPrep());

            _cbPowerConn.setChecked(_dataInstance.getPowerConnectingGuide());
            _cbBTDeviceConn.setChecked(_dataInstance.getBTDeviceConnectingGuide());

            _cbParking.setChecked(_dataInstance.getParkingSave());
            // Driving mode is always shown unchecked here, regardless of the value stored by its
            // listener.
            mcbSetDrivingMode.setChecked(false);
            _cbSetAutoMute.setChecked(_dataInstance.getAutoMutePrep());

            mcbHotSpotAutoOn.setChecked(_dataInstance.getHotSpotAutoOnPrep());
            mcbBtAutoOff.setChecked(_dataInstance.getBtOffPrep());
            mcbNumLock.setChecked(_dataInstance.getNumLockPrep());
            mcbAutoStartBlock.setChecked(_dataInstance.getFinish_When_WiFi_Connected_Prep());
            mcbLaneWarning.setChecked(_dataInstance.getLaneWarningPrep());

            mcbScreenOffLock.setChecked(_dataInstance.getScreenOffLockPrep());

            mcbTTSuse.setChecked(_dataInstance.getTTSusePrep());
            mcbTTSphonebook.setChecked(_dataInstance.getTTS_SpeakOnlyInPhoneBookPrep());
            mcbPushUse.setChecked(_dataInstance.getPushUseFlag());
            mcbPushNightUse.setChecked(_dataInstance.getPushNightUseFlag());

            mcbSsidChange.setChecked(_dataInstance.getSsidChange());

            // When getSupportBT is true, the Bluetooth auto-off, SSID auto-change and parking
            // notification sections are hidden.
            if (_dataInstance.getSupportBT() == true) {
                findViewById(R.id.layout_bt_auto_off).setVisibility(View.GONE);
                findViewById(R.id.layout_ssid_auto_change).setVisibility(View.GONE);
                findViewById(R.id.layoutParkingNoti).setVisibility(View.GONE);
            }

            String deviceName = mEnvironment.getDefaultDeviceNAME();

            // Three outcomes: a non-empty name shows the device details and the remove button. An
            // empty name shows the no-device text without a toast. A null name also shows that
            // text and adds a short toast.
            if (deviceName != null) {
                if (!deviceName.equals(""))

                {

                    // Builds three lines, for example "모델 : X", "TID : 1234" and "Version : 1.0",
                    // in a single title view.
                    StringBuilder deviceInfo = new StringBuilder("모델 : " + deviceName + "\n");
                    deviceInfo.append("TID : " + mEnvironment.getDefaultDeviceTID() + "\n");
                    deviceInfo.append("Version : " + mEnvironment.getDefaultDeviceVERSION());
                    mtvDeviceNameTitle.setText(deviceInfo.toString());
                    _buttonRemove.setVisibility(View.VISIBLE);
                }

                else

                {
                    mtvDeviceNameTitle.setText(R.string.setting_connected_device_is_null);
                    _buttonRemove.setVisibility(View.GONE);
                }

            } else {
                mtvDeviceNameTitle.setText(R.string.setting_connected_device_is_null);
                _buttonRemove.setVisibility(View.GONE);

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_connect_fail),
                        Toast.LENGTH_SHORT).show();
            }

            // With no NFC adapter the whole NFC section is hidden. Otherwise the checkbox mirrors
            // whether NFC is currently enabled, not a stored preference.
            NfcAdapter nfc = ((NfcManager) getSystemService(NFC_SERVICE)).getDefaultAdapter();
            if (nfc == null) {
                findViewById(R.id.layout_nfc).setVisibility(View.GONE);
            } else {
                _cbSetNFC.setChecked(nfc.isEnabled());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the hotspot SSID and key from the reflectively read configuration. When a value is
     * missing, the matching label becomes a link to the system wireless settings.
     */
    private void setApInfo() {

        WifiConfiguration mWifiConfiguration;
        WifiManager wifiManager;
        int len;


        try {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            mWifiConfiguration = (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            mWifiConfiguration = null;
            e.printStackTrace();
        }

        if (mWifiConfiguration != null) {
            // A null or empty SSID turns the title label into the link, leaving the SSID field as
            // the layout set it.
            if (mWifiConfiguration.SSID != null && !mWifiConfiguration.SSID.isEmpty()) {
                _tvMobileAP.setText(mWifiConfiguration.SSID);
            } else {
                _tvMobileAPTitle.setText(R.string.setting_mobile_ap_config_ssid_null);
                _tvMobileAPTitle.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        SettingActivity.this.startActivity(i);
                    }
                });
            }

            // Three key cases. An open network hides the show-password controls and labels the
            // password as open. A non-empty pre-shared key shows the controls and the key, masked
            // or plain. A missing key hides the controls and makes the title a settings link.
            if (mWifiConfiguration.allowedKeyManagement.get(0)) {
                mtvMobileAPpassTitle.setText(R.string.setting_mobile_ap_pass_open);
                if (mcbShowAPpass != null) {
                    mcbShowAPpass.setVisibility(View.INVISIBLE);
                    mtvShowAPpass.setVisibility(View.INVISIBLE);
                }
            } else if (mWifiConfiguration.preSharedKey != null && !mWifiConfiguration.preSharedKey.isEmpty()) {
                if (mcbShowAPpass != null) {
                    mcbShowAPpass.setVisibility(View.VISIBLE);
                    mtvShowAPpass.setVisibility(View.VISIBLE);
                }

                len = mWifiConfiguration.preSharedKey.length();

                // Follows the current state of the show-password box, so a key revealed before the
                // app was left is shown in plain text again on return.
                if (mcbShowAPpass.isChecked() == true) {
                    _tvMobileAPpass.setText(mWifiConfiguration.preSharedKey);
                } else {
                    String str = "";
                    for (int i = 0; i < len; i++) str += "*";
                    _tvMobileAPpass.setText(str);
                }

            } else {
                if (mcbShowAPpass != null) {
                    mcbShowAPpass.setVisibility(View.INVISIBLE);
                    mtvShowAPpass.setVisibility(View.INVISIBLE);
                }

                mtvMobileAPpassTitle.setText(R.string.setting_mobile_ap_config_presharedkey_null);
                mtvMobileAPpassTitle.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        SettingActivity.this.startActivity(i);
                    }
                });
            }
        } else {
            // With no readable configuration, both the SSID and password fields show explanatory
            // text that opens the wireless settings. The show-password controls are removed from
            // the layout entirely.
            _tvMobileAP.setText(R.string.setting_mobile_ap_config_null);
            _tvMobileAP.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    SettingActivity.this.startActivity(i);
                }
            });

            _tvMobileAPpass.setTextSize(15);
            _tvMobileAPpass.setText(R.string.setting_mobile_ap_config_null_comment);
            _tvMobileAPpass.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    SettingActivity.this.startActivity(i);
                }
            });

            mtvShowAPpass.setVisibility(View.GONE);
            mcbShowAPpass.setVisibility(View.GONE);
        }
    }

    /**
     * Builds, but does not show, a confirm/cancel dialog. When negativeListener is null, a
     * listener that only dismisses the dialog is used instead, so cancel always closes it.
     */
    private AlertDialog createTwoButtonDialog(String message, DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.dialog_button_positive), positiveListener);

        if (negativeListener == null) {
            builder.setNegativeButton(getString(R.string.dialog_button_negative),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
        } else {
            builder.setNegativeButton(getString(R.string.dialog_button_negative), negativeListener);
        }

        return builder.create();
    }

    /**
     * Opens the NFC settings, or the wireless settings before API 16. A failure to start it, for
     * instance when no activity handles the action, is ignored.
     */
    private void callNfcSetting() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            } else {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        } catch (Exception e) {
            // 아무런 동작도 수행하지 않는다.
        }
    }

    private void setTitle(String title) {
        // Sets the custom title view, not the activity's window title.
        mtvTitle.setText(title);
    }

    @Override
    public void onClick(View view) {
        // The licence button switches to the licence panel, retitles the screen, and logs both
        // analytics events. The on-screen back button returns from the licence panel, or else
        // defers to onBackPressed.
        switch (view.getId()) {
            case R.id.btnOpenSrcLicense:
                FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B502010000", "오픈소스라이선스");

                viewChanger.setCurrentView(scrollLicense);
                setTitle("오픈소스 라이선스");
                SafeCoinAPI.sendScreenIndex("04201000");
                break;
            case R.id.btn_back:
                if (viewChanger.getCurrentView() == scrollLicense) {
                    FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B502000000", "설정");

                    viewChanger.setCurrentView(mScrollView);
                    setTitle("설 정");
                } else {
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the licence panel returns to the settings panel and restores the title instead
        // of leaving. Only on the settings panel does it close the activity.
        if (viewChanger.getCurrentView() == scrollLicense) {
            viewChanger.setCurrentView(mScrollView);
            setTitle("설 정");
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Runs as a foreground Android service that keeps a socket link to an in-car device through
 * NetworkClientSrv, receives parsed NetworkMessage objects in onReadCompleted and answers through
 * a SendMessageThread queue. A broadcast listing candidate addresses starts the connection; the
 * service tries the addresses one by one, and the callbacks onDefaultDeviceCheck, onConnected,
 * onError and onStateChanged update shared fields and post to Handlers that send app-wide
 * broadcasts and toasts. Parking, capture and ACC-off messages go to a Handler that writes parking
 * history, saves capture images to storage and sends the common broadcast. Schedule-sync replies
 * walk the calendar provider's message list one position at a time. The send thread exists only
 * from onConnected until stopSendThread, and putMessage silently drops anything sent outside that
 * window.
 */
package com.solronix.finewifiremocon;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solronix.calendar.provider.CalendarProviderConnector;
import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.FineUtil;
import com.solronix.common.NetworkClientSrv;
import com.solronix.common.NetworkMessage;
import com.solronix.common.NetworkStateObserver;
import com.solronix.common.QSRVDver;
import com.solronix.common.Utils;
import com.solronix.datamanager.DataManager;
import com.solronix.fineremocon.message.AccStatusResponseMessage;
import com.solronix.fineremocon.message.ApkInstallFinishN2pMsg;
import com.solronix.fineremocon.message.ApkInstallStartN2pMsg;
import com.solronix.fineremocon.message.CaptureSaveRequestMessage;
import com.solronix.fineremocon.message.CaptureSaveResponseMessage;
import com.solronix.fineremocon.message.CarLinkResponseMessage;
import com.solronix.fineremocon.message.CarLinkStartMessage;
import com.solronix.fineremocon.message.DeviceVersionMessage;
import com.solronix.fineremocon.message.IRequestMessage;
import com.solronix.fineremocon.message.LaneWarningResponseMessage;
import com.solronix.fineremocon.message.MacAddressReceiveMsg;
import com.solronix.fineremocon.message.ParkingEnableRequestMessage;
import com.solronix.fineremocon.message.ParkingEnableResponseMessage;
import com.solronix.fineremocon.message.ParkingSaveRequestDetailMessage;
import com.solronix.fineremocon.message.ParkingSaveRequestMessage;
import com.solronix.fineremocon.message.ParkingSaveResponseMessage;
import com.solronix.fineremocon.message.ParkingSupportRequestMessage;
import com.solronix.fineremocon.message.ParkingSupportResponseMessage;
import com.solronix.fineremocon.message.SMS_TTS_RequestMessage;
import com.solronix.fineremocon.message.ScheduleSyncCompleteMessage;
import com.solronix.fineremocon.message.ScheduleSyncRequestMessage;
import com.solronix.fineremocon.message.ScheduleSyncResponseMessage;
import com.solronix.fineremocon.message.ScheduleUpdateDataResultMessage;
import com.solronix.fineremocon.message.ScheduleUpdateInfoMessage;
import com.solronix.fineremocon.message.ScheduleUpdateInfoResultMessage;
import com.solronix.fineremocon.message.SendTargetResponseMessage;
import com.solronix.fineremocon.message.VersionResponseMessage;
import com.solronix.fineremocon.message.WhiteListAppVerN2pMsg;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.mobileap.MobileAPConnector;
import com.solronix.network.Command;
import com.solronix.network.SafeCoinAPI;
import com.solronix.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NetworkService extends Service implements NetworkStateObserver {
    /**
     * 서비스 이름.
     */
    private static final String SERVICENAME = "FineDrvie-Remocon";

    public static final String TAG = "NetworkService";

    /**
     * Values of msg.what for _connectStateHandler; MSG_CHANGED_STATE carries the new connection
     * state in arg1, and the other three carry no payload.
     */
    public static final int MSG_CHANGED_STATE = 0;
    public static final int MSG_CONNECT_LOST = 1;
    public static final int MSG_CONNECT_FAIL = 2;
    public static final int MSG_CONNECT_RETRY = 3;

    /**
     * Partial wake lock acquired in onCreate and released in onDestroy, so the CPU keeps running
     * for as long as the service holds the connection.
     */
    private PowerManager.WakeLock _cpuLock;
    protected JSONObject registerResult;
    private Command commandRegister;
    /**
     * Values of msg.what for _syncSchMessage, each mapped to one toast string. They overlap the
     * numbers used by the other two handlers, so a code is only meaningful to its own handler.
     */
    private static final int MSG_NOT_SUPORT_SYNC = 0;
    private static final int MSG_SYNC_COMPLITE = 1;
    private static final int MSG_SYNC_ERROR = 2;

    /**
     * Values of msg.what for _saveParkHandler; the three save codes carry the received request in
     * msg.obj, and MSG_ACC_OFF carries nothing.
     */
    private static final int MSG_PARKING_GENERAL_INFO = 0;
    private static final int MSG_PARKING_DETAIL_INFO = 1;
    private static final int MSG_CAPTURE_SAVE = 2;
    private static final int MSG_ACC_OFF = 3;

    /**
     * Last parking request received from the device. Each parking case in _saveParkHandler clears
     * both fields before storing the new one, so after a parking message at most one of the two is
     * non-null. The connect-lost path reads whichever one is set.
     */
    private ParkingSaveRequestMessage mParkingSaveData = null;
    private ParkingSaveRequestDetailMessage mParkingSaveDetailData = null;
    private CaptureSaveRequestMessage mCaptureSaveRequestMessage = null;

    /**
     * Created in onCreate and dereferenced by both handlers without a null check, so no message
     * may reach them before onCreate has run.
     */
    private Environment mEnvironment = null;
    /**
     * Broadcast actions sent by _connectStateHandler and onConnected; ACTION_CONNECT_FAIL is
     * declared but not sent here.
     */
    public static final String ACTION_STATE_CHANGED = "com.solronix.smartfinedrive.state_changed";
    public static final String ACTION_CONNECT_LOST = "com.solronix.smartfinedrive.connect_lost";
    public static final String ACTION_CONNECTED = "com.solronix.smartfinedrive.connected";
    public static final String ACTION_CONNECT_FAIL = "com.solronix.smartfinedrive.connect_fail";

    /**
     * Set to true once the device reports ACC off and never reset afterwards. From then on every
     * parking save in _saveParkHandler also sends the ACC-off finish broadcast.
     */
    private Boolean mbAccRcv = false;
    /**
     * 서비스 binder 객체
     */
    private final IBinder _binder = new Binder();

    /**
     * 소켓 서버 객체.
     */
    private NetworkClientSrv _networkSrv = null;

    /**
     * 스레드 객체.
     */
    private SendMessageThread _sendThread = null;

    /**
     * 클라이언트 요청 리스트
     */
    private InetAddress[] _arrayAddress = null;

    /**
     * 클라이언트가 협의 응답한 주소
     */
    private InetAddress _agreedAddress = null;
    /**
     * Time at which onDefaultDeviceCheck last ran. startClientSrv_ConnectThread reuses
     * _agreedAddress only while less than 15000 ms have passed since this time.
     */
    private long _retryStartTime = 0;
    /**
     * Index of the next entry in _arrayAddress to try. It is reset to 0 when a new address list
     * arrives or after the list has been used up.
     */
    private int _tryConnectIndex = 0;

    /**
     * Identity of the identified device, filled in by onDefaultDeviceCheck, sent in the
     * ACTION_CONNECTED extras and stored as the default device by onConnected.
     */
    private String _deviceVersion = null;
    private String _deviceName = null;
    private String _TID = null;
    private String _macAddress = null;
    /**
     * Set from the device's ParkingSupportRequestMessage. Both parking-save paths and
     * setParkingEnable do nothing while it is false.
     */
    private boolean _supportPakingSave = false;
    /**
     * While false, each request_connect broadcast replaces the address list and restarts the
     * attempts from index 0.
     */
    private boolean _callConnectActivity = false;

    /**
     * Calendar provider that runs the schedule-sync exchange. disconnect resets it if an update is
     * in progress, so a dropped link cannot leave it half-updated.
     */
    private CalendarProviderConnector _provider = null;
    /**
     * Set to 1 on any onError call and to 2 for a socket error.
     */
    private int mConnectErrState = 0;

    /**
     * Extra keys of the ACTION_CONNECTED broadcast; EXTRA_STATE is the int extra of
     * ACTION_STATE_CHANGED.
     */
    public static final String EXTRA_CONNECTED_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRA_CONNECTED_DEVICE_TID = "DEVICE_TID";
    public static final String EXTRA_CONNECTED_DEVICE_MACADDRESS = "DEVICE_MACADDRESS";
    public static final String EXTRA_CONNECTED_DEVICE_VERSION = "DEVICE_VERSION";
    public static final String EXTRA_CONNECTED_DEVICE_IP = "DEVICE_IP";
    public static final String EXTRA_STATE = "STATE";

  // 네비관련
    public static final String NAVI_CMD = "NAVI_CMD";
    /**
     * Values and action name for the navigation-command broadcast; onReadCompleted sends
     * NAVI_CMD_LANE_WARN under the NAVI_CMD extra.
     */
    public static final String NAVI_CMD_LANE_WARN = "LANE_WARN";
    public static final String NAVI_CMD_DRIVE_MODE = "DRIVE_MODE";
    public static final String BR_NAVI_CMD_NAME = "com.solronix.smartfinedrive.navi_command";

    /**
     * 일정 동기화 여부 표시.
     */
    @SuppressLint("HandlerLeak")
    private Handler _syncSchMessage = new Handler() {
        // Turns a sync result code into a short toast. The handler is a field initializer, so it
        // is bound to the looper of the thread that created the service, and toasts posted from
        // other threads are shown there.
        @Override
        public void handleMessage(Message msg) {
            String message = null;
            switch (msg.what) {
                case MSG_NOT_SUPORT_SYNC:
                    message = getString(R.string.msg_not_support_sync_schedule);
                    break;
                case MSG_SYNC_COMPLITE:
                    message = getString(R.string.msg_sync_complete_schedule);
                    break;
                case MSG_SYNC_ERROR:
                    message = getString(R.string.msg_sync_error_schdule);
                    break;
            }
            // Any code outside the three constants leaves message null, so no toast is shown.
            if (message != null)
                Toast.makeText(NetworkService.this, message, Toast.LENGTH_SHORT).show();
        };

    };

    /**
     * 연결을 위한 쓰레드 핸들러
     */
    @SuppressLint("HandlerLeak")
    private Handler _connectStateHandler = new Handler() {
        // Handles connection events posted by onStateChanged and onError and turns them into
        // broadcasts, toasts and retries on the service's looper.
        @Override
        public void handleMessage(Message msg) {
           // The arg1 that onStateChanged passed is forwarded unchanged as the EXTRA_STATE int.
           if (msg.what == MSG_CHANGED_STATE) {
                Intent intent = new Intent();
                intent.setAction(ACTION_STATE_CHANGED);
                intent.putExtra(EXTRA_STATE, msg.arg1);
                sendBroadcast(intent);
            } else if (msg.what == MSG_CONNECT_LOST) {
                // Stops the send thread and the client before anyone hears of the loss, so no
                // listener can queue messages onto a link that is already dead.
                disconnect();
                Intent intent = new Intent();
                intent.setAction(ACTION_CONNECT_LOST);
                sendBroadcast(intent);

                // The loss toast is suppressed when MobileAPConnector records that the user
                // switched the access point off.
                if (MobileAPConnector.mbApOffByUser == false) {
                    String message = getDiviceName() + getString(R.string.err_connect_lost_to_device);
                    Toast.makeText(NetworkService.this, message, Toast.LENGTH_SHORT).show();
                }

                // For the single device name checked here, parking data is not saved when it
                // arrives; it is saved now, at disconnect. The detail message wins over the
                // general one. Because disconnect has already cleared the send thread, the
                // acknowledgement that the save sends is dropped.
                if (mEnvironment.getDefaultDeviceNAME().equals("BF300")) {
                    if (mParkingSaveDetailData != null) {
                        saveParkingDetailData();
                    } else if (mParkingSaveData != null) {
                        saveParkingData();
                    }
                }
            } else if (msg.what == MSG_CONNECT_FAIL) {
                // A failed attempt moves on to the next address while one remains. Example with
                // two addresses: the first attempt uses index 0, a failure tries index 1, and the
                // next failure finds index 2 equal to the length, so a retry is scheduled 5
                // seconds later.
                if (_arrayAddress != null && _tryConnectIndex < _arrayAddress.length) {
                    startClientSrv_ConnectThread();
                } else {
                    _connectStateHandler.sendEmptyMessageDelayed(MSG_CONNECT_RETRY, 5 * DateUtils.SECOND_IN_MILLIS);
                }
            } else if (msg.what == MSG_CONNECT_RETRY) {
                // The delayed retry only resets the client's state to 0; the next request_connect
                // broadcast supplies new addresses.
                if (_networkSrv != null) _networkSrv.setState(0);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler _saveParkHandler = new Handler() {
        // Runs parking, capture and ACC-off work on the handler's looper instead of inside
        // onReadCompleted.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // For the deferred device name the message is only kept until connect loss; for
                // every other device it is saved at once.
                case MSG_PARKING_GENERAL_INFO: {
                    mParkingSaveData = null;
                    mParkingSaveDetailData = null;
                    mParkingSaveData = (ParkingSaveRequestMessage) msg.obj;
                    if (!mEnvironment.getDefaultDeviceNAME().equals("BF300"))
                        saveParkingData();

                    // The activity refresh and the broadcast only happen while a MainActivity
                    // instance exists.
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance().refreshParkingBtn();
                        sendBroadcast(new Intent("BR_ADAS_RECEIVED"));
                    }

                    // If ACC off was reported before this parking data arrived, the finish
                    // broadcast follows the save.
                    if (mbAccRcv == true) {
                        sendPowerOffBR();
                    }

                }
                break;

                case MSG_PARKING_DETAIL_INFO: {
                    mParkingSaveData = null;
                    mParkingSaveDetailData = null;
                    mParkingSaveDetailData = (ParkingSaveRequestDetailMessage) msg.obj;
                    if (!mEnvironment.getDefaultDeviceNAME().equals("BF300"))
                        saveParkingDetailData();

                    if (mbAccRcv == true) {
                        sendPowerOffBR();
                    }

                }
                break;

                // Any exception from saveCaptureImage, including the low-storage and bad-name
                // SaveParkingInfoException, is only printed here, so the user sees no toast for
                // it.
                case MSG_CAPTURE_SAVE: {
                    mCaptureSaveRequestMessage = null;
                    mCaptureSaveRequestMessage = (CaptureSaveRequestMessage) msg.obj;
                    try {
                        saveCaptureImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                // Posted by the ACC-off branch of onReadCompleted, at once or after 20 seconds.
                case MSG_ACC_OFF: {
                    sendPowerOffBR();
                }
                break;
            }
        }
    };

    /**
     * Returns START_STICKY on every path, including a null intent or action, which the system
     * delivers when it restarts a sticky service. The start action does nothing here because
     * onCreate already made the service foreground. The stop action removes the notification and
     * stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent == null || intent.getAction() == null) {
                Log.e(TAG, "" + (intent == null ? "intent" : "action") + " was null, flags=" + flags + " bits=" + Integer.toBinaryString(flags));
                return START_STICKY;
            }
            if (intent.getAction().equals(ACTION.STARTFOREGROUND_ACTION)) {

            } else if (intent.getAction().equals(ACTION.STOPFOREGROUND_ACTION)) {
                stopForeground(true);
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
            return START_STICKY;
    }
    /********
     * Parking Save Data 를 주차 이력에 저장한다.
     */
    private void saveParkingData() {
        // Writes a parking-history row only when the device reported parking support and the user
        // setting DataInstance.getParkingSave is on. Coordinates go through convertCoord with
        // longitude before latitude, the building and zone fields get empty strings and the floor
        // gets 0. The row is acknowledged to the device with result 0.
        try {

            if (mParkingSaveData != null) {
                DataInstance appInfo = DataInstance.createInstance(getApplicationContext());
                if (_supportPakingSave && appInfo.getParkingSave()) {
                    Date currentDateTime = new Date(System.currentTimeMillis());

                    HistoryProvider.getInstance(this).insertParkingHistory(currentDateTime,
                            mParkingSaveData.getAddr(), convertCoord(mParkingSaveData.getLongitude()), convertCoord(mParkingSaveData.getLatitude()),
                            mParkingSaveData.getImage1(), mParkingSaveData.getImage2(), "", 0, "");

                    // 수신이 성공하였다는 응답을 보냄.
                    ParkingSaveResponseMessage res = new ParkingSaveResponseMessage((short) 0);
                    // putMessage is a no-op without a send thread, so on the deferred connect-lost
                    // path this acknowledgement never leaves.
                    putMessage(res);

                    // 관련 정보를 기록한다.
                    SafeCoinAPI.sendScreenIndex("11030000");

                    // Tells the rest of the app through the common broadcast that new parking data
                    // with images was stored.
                    Intent it = new Intent("com.solronix.smartfinedrive.common.br");
                    it.putExtra("BR_COMMON_CMD", "BR_COMMON_AR_CAPTURE_RECEIVED");
                    sendBroadcast(it);
                }
            }
        } catch (SaveParkingInfoException e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as saveParkingData, except that building name, floor and parking zone come from
     * the detail message. It sends no common broadcast.
     */
    private void saveParkingDetailData() {
        try {
            Log.i(TAG, "Get saveParkingDetailData()");
            if (mParkingSaveDetailData != null) {
                DataInstance appInfo = DataInstance.createInstance(getApplicationContext());
                if (_supportPakingSave && appInfo.getParkingSave()) {
                    Date currentDateTime = new Date(System.currentTimeMillis());

                    HistoryProvider.getInstance(this).insertParkingHistory(currentDateTime,
                            mParkingSaveDetailData.getAddr(), convertCoord(mParkingSaveDetailData.getLongitude()), convertCoord(mParkingSaveDetailData.getLatitude()),
                            mParkingSaveDetailData.getImage1(), mParkingSaveDetailData.getImage2(),
                            mParkingSaveDetailData.getBuildingName(), mParkingSaveDetailData.getFloor(), mParkingSaveDetailData.getParkingZone());

                    // 수신이 성공하였다는 응답을 보냄.
                    ParkingSaveResponseMessage res = new ParkingSaveResponseMessage((short) 0);
                    putMessage(res);
                    SafeCoinAPI.sendScreenIndex("11030000");
                }
            }
        } catch (SaveParkingInfoException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the capture image to public Pictures when external storage is mounted and to the cache
     * directory otherwise. It throws before writing when free space is not larger than the image,
     * so an equal size is rejected as well. It then acknowledges to the device, triggers a media
     * scan and broadcasts the file path.
     */
    private void saveCaptureImage() throws SaveParkingInfoException, IOException {
            if (mCaptureSaveRequestMessage != null) {
                boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

                // 이미지 사이즈 비교하여 파일로 저장
                long nImgSize = mCaptureSaveRequestMessage.getImage1().length;
                long nFreeSize = (isSDPresent ? android.os.Environment.getExternalStorageDirectory() : getCacheDir()).getFreeSpace();
                if (nFreeSize <= nImgSize) {
                    String err = getApplicationContext().getResources().getString(R.string.err_not_enough_memery);
                    throw new SaveParkingInfoException(err);
                }

                if (mCaptureSaveRequestMessage.getImage1() != null &&
                        mCaptureSaveRequestMessage.getImage1().length > 0) {

                    File pictureFile = getOutputMediaFile(mCaptureSaveRequestMessage.getFileName(), isSDPresent);
                    FileOutputStream fos = null;
                    // Result sent back to the device: 0 written, 1 open or write failed, 2 the
                    // final close failed.
                    short result = 0;

                    try {
                        fos = new FileOutputStream(pictureFile);
                        fos.write(mCaptureSaveRequestMessage.getImage1());
                        fos.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                        result = 1;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                result = 2;
                            }
                        }

                        // 저장 결과 응답을 보냄.
                        CaptureSaveResponseMessage res = new CaptureSaveResponseMessage(result);
                        putMessage(res);

                        // Before KitKat a whole-directory media-mounted broadcast rescans
                        // Pictures; later versions register only the single file through
                        // Utils.galleryAddPic.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                            String imageDir = "file://"
                                    + android.os.Environment
                                    .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
                            sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_MOUNTED, Uri.parse(imageDir)));
                        } else {
                            Log.d(TAG, "[galleryAddPic] filename  = " + pictureFile.getPath());
                            Utils.galleryAddPic(getApplicationContext(), pictureFile.getPath());
                        }
                    }
                    //네비게이션 화면 캡쳐하기
                    Intent it = new Intent("com.solronix.smartfinedrive.common.br");
                    it.putExtra("BR_COMMON_CMD", "BR_COMMON_NAVI_CAPTURE_DONE");
                    it.putExtra("navi_capture", pictureFile.getAbsolutePath());
                    sendBroadcast(it);
                }
            }
    }

    /**
     * Common broadcast with command BR_COMMON_ACCOFF_FINISH, sent after ACC off either directly or
     * after a parking save.
     */
    private void sendPowerOffBR() {
        Intent it = new Intent("com.solronix.smartfinedrive.common.br");
        it.putExtra("BR_COMMON_CMD", "BR_COMMON_ACCOFF_FINISH");
        sendBroadcast(it);
    }

    /**
     * Resolves the target file in Pictures/<screencapture_dir> or cache/<screencapture_dir>,
     * creating the directory when needed. It then compares canonical paths, so a name that escapes
     * the directory is rejected: with base /x/Pictures/cap/ the name "../a.jpg" resolves to
     * /x/Pictures/a.jpg, which fails the prefix test. The separator appended to the base also
     * stops a sibling such as /x/Pictures/capX from passing.
     */
    private File getOutputMediaFile(String filename, boolean isSDPresent) throws SaveParkingInfoException {
        File sdDir = null;

        String SCREENSHOT_DIR = getResources().getString(R.string.screencapture_dir);
        if (isSDPresent) {
            sdDir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), SCREENSHOT_DIR);
        } else {
            sdDir = new File(getApplicationContext().getCacheDir(), SCREENSHOT_DIR);
        }
        // A directory that is missing and cannot be created is reported with the no-SD-card
        // message.
        if (!sdDir.exists() && !sdDir.mkdirs()) {
            String err = getApplicationContext().getResources().getString(R.string.err_no_sd_card);
            throw new SaveParkingInfoException(err);
        }

        File outputFile = new File(sdDir.getPath() + File.separator + filename);
        String basePath;
        String outputPath;
        try {
            basePath = sdDir.getCanonicalPath() + File.separator;
            outputPath = outputFile.getCanonicalPath();
        } catch (IOException e) {
            throw new SaveParkingInfoException(e.getLocalizedMessage());
        }
        if (!outputPath.startsWith(basePath)) {
            throw new SaveParkingInfoException("Invalid file name: " + filename);
        }

        return outputFile;
    }

    /**
     * Converts a ddmm.mmmm value to decimal degrees. Example: 3730.5 gives ddmm 37, minute 3700,
     * second 30 and time 3730, so the result is 37 + 30/60 + (0.5 * 60)/3600 = 37.50833, the same
     * as 37 + 30.5/60.
     */
    private double convertCoord(double data) {
        int ddmm = (int) (data / 100.0);
        int minute = (ddmm * 100);
        int second = (int) (data - minute);
        double time = (double) (ddmm * 100 + second);

        return ddmm + (second / 60.0) + ((data - time) * 60.0) / 3600.0;
    }

    /**
     * Acquires the wake lock, creates the client with this service as its observer, registers
     * three receivers, creates the calendar provider and Environment, and enters the foreground
     * with a notification. All of these must be in place before any connection callback or handler
     * message runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        _cpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartFineDrive");
        _cpuLock.acquire();

        if (_networkSrv != null) {
            _networkSrv = null;
        }
        _networkSrv = new NetworkClientSrv(this, this);

        /********************************/ /* Register Broadcast receiver */ /*******************************/
        IntentFilter apStateFilter = new IntentFilter();
        apStateFilter.addAction("com.solronix.smartfinedrive.ap_enabled");
        apStateFilter.addAction("com.solronix.smartfinedrive.ap_enabling");
        apStateFilter.addAction("com.solronix.smartfinedrive.ap_disabled");
        apStateFilter.addAction("com.solronix.smartfinedrive.ap_disabling");
        apStateFilter.addAction("com.solronix.smartfinedrive.ap_fail");
        // The same three receivers are unregistered in onDestroy; adding one here needs a matching
        // unregister there.
        registerReceiver(_apStateReceiver, apStateFilter);

        IntentFilter deviceStatusFilter = new IntentFilter();
        deviceStatusFilter.addAction(Intent.ACTION_SCREEN_OFF);
        deviceStatusFilter.addAction(Intent.ACTION_SCREEN_ON);

        /********
         * 클라이언트로부터 연결 요청이 있는 경우 request_connect 메시지를 수신한다.
         *****/
        IntentFilter ipFilter = new IntentFilter("com.solronix.smartfinedrive.request_connect");
        registerReceiver(_ipReceiver, ipFilter);

        /********
         * 클라이언트와 MOBILE AP가 동작중이다가 클라이언트가 lost/fail 발생하는 경우 강제로 서비스를 종료.
         **********/
        IntentFilter autoFilter = new IntentFilter("com.fineditial.smartfinedrive.ap_connection_lost");
        registerReceiver(_autoCloseReceiver, autoFilter);

        _provider = CalendarProviderConnector.createInstance(getApplicationContext());

        mEnvironment = new Environment(getApplicationContext());

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The pending intent reopens MainActivity, reordered to the front, but only the pre-O
        // notification attaches it.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

        // From Android O a notification channel must exist before startForeground; that branch
        // uses notification id 5 while older versions use NOTIFICATION_ID.FOREGROUND_SERVICE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "smartfinedrive_channel-01";
            String channelName = "SmartFinedrive";

            NotificationManager notifiManager  =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notifiManager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.drawable.icon)
                    .setTicker(getString(R.string.app_name))
                    .setContentText("실행중")
                    .setAutoCancel(true)
                    .build();

            startForeground(5, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(this)
                    .setTicker(getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setContentText("실행중").setOngoing(true)
                    .setSmallIcon(R.drawable.icon).build();

            startForeground(NOTIFICATION_ID.FOREGROUND_SERVICE, notification);
        }
    }

        /**
         * Tears down in order: link and send thread, the three receivers, the client reference,
         * the wake lock. The steps share one try block, so an exception in an earlier step skips
         * the later ones, including the wake-lock release.
         */
        @Override
        public void onDestroy () {
            super.onDestroy();
            try {

                disconnect();

                // BroadcastReceiver Unregister
                unregisterReceiver(_autoCloseReceiver);
                unregisterReceiver(_ipReceiver);
                unregisterReceiver(_apStateReceiver);

                _networkSrv = null;

                _cpuLock.release();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * SendThread 에 메시지를 보낸다.
         */
        public void putMessage (NetworkMessage msg){
            try {
                if (_sendThread != null) {
                    _sendThread.pushMessage(msg, false);
                }
            } catch (Exception e) {

            }

        }

    /**
     * SendThread 에 메시지를 보낸다.
     */
    public void putSMS_TTS(NetworkMessage msg) {
        try {
            if (_sendThread != null) {
                if (msg instanceof SMS_TTS_RequestMessage) {
                _sendThread.pushMessage(msg, false);}
                }
        } catch (Exception e) {
        }
    }

        /**
         * Dispatches each received message by type; the branches are tested from top to bottom and
         * the first match wins. The ACC branch matches only ACC-off status, so an ACC-on status
         * falls through to the DataManager branch. Any exception, including a missing send thread,
         * is logged and the message is dropped.
         */
        @Override
        public void onReadCompleted (NetworkMessage msg){
            try {
                if (msg instanceof SendTargetResponseMessage) {
                    SendTargetResponseMessage data = (SendTargetResponseMessage) msg;
                    Intent it = new Intent("com.solronix.fineremocon.SendTargetResponseMessage");
                    it.putExtra("TRANS_ID", data.getTransID());
                    it.putExtra("ERROR_CODE", data.getErrorCode());
                    sendBroadcast(it);
                } else if (msg instanceof DeviceVersionMessage) {

                } else if (msg instanceof ScheduleSyncResponseMessage) {
                    // The device asks to sync schedules with its TID, a byte limit and its last
                    // update time. When the provider starts an update and its total size fits the
                    // limit, the count and total size are sent as the info message; otherwise the
                    // update is reset and nothing is sent back.
                    String TID = ((ScheduleSyncResponseMessage) msg).getTID();
                    int limitSize = ((ScheduleSyncResponseMessage) msg).getLimitSize();
                    String updateTime = ((ScheduleSyncResponseMessage) msg).getUpdateTime();

                    if (_provider.updateStart(TID, updateTime) == true) {
                        int totalSize = _provider.getMessageTotalSize();
                        if (totalSize > limitSize) {
                            _provider.reSetUpdate();
                        } else {
                            ScheduleUpdateInfoMessage infMsg = new ScheduleUpdateInfoMessage(_provider.getMessageListSize(), totalSize);
                            _sendThread.pushMessage(infMsg, false);
                        }
                    } else {
                        _provider.reSetUpdate();
                    }
                } else if (msg instanceof ScheduleUpdateInfoResultMessage) {
                    // The device accepted the info message, so the provider's message at position
                    // 0 is sent.
                    NetworkMessage updateMgs = _provider.getMessage(0);
                    _sendThread.pushMessage(updateMgs, false);
                } else if (msg instanceof ScheduleUpdateDataResultMessage) {
                    // A nonzero result resends the same position and a zero result advances: after
                    // a reply for position 3, a failure resends 3 and a success sends 4. When the
                    // provider returns the completion message, the success toast is posted.
                    int position = 0;
                    if ((int) ((ScheduleUpdateDataResultMessage) msg).getResult() != 0) {
                        position = ((ScheduleUpdateDataResultMessage) msg).getPosition();
                    } else {
                        position = ((ScheduleUpdateDataResultMessage) msg).getPosition() + 1;
                    }

                    NetworkMessage updateMgs = _provider.getMessage(position);
                    _sendThread.pushMessage(updateMgs, false);
                    if (updateMgs instanceof ScheduleSyncCompleteMessage) {
                        _syncSchMessage.sendEmptyMessage(MSG_SYNC_COMPLITE);
                    }
                } else if (msg instanceof ParkingEnableResponseMessage) {
                    // Nothing to do this moment
                } else  if (msg instanceof  ParkingSupportRequestMessage) {
                    // Records whether the device supports parking save and replies with the user's
                    // setting.
                    onReadParkingSupport((ParkingSupportRequestMessage) msg);

                } else if (msg instanceof  ParkingSaveRequestMessage) {
                    // Parking and capture requests are handed to _saveParkHandler so that storage
                    // and UI work run on its looper.
                    Message saveMessage = _saveParkHandler.obtainMessage(MSG_PARKING_GENERAL_INFO, msg);
                    saveMessage.sendToTarget();

                } else if (msg instanceof  ParkingSaveRequestDetailMessage) {
                    Message saveMessage = _saveParkHandler.obtainMessage(MSG_PARKING_DETAIL_INFO, msg);
                    saveMessage.sendToTarget();

                } else if (msg instanceof  CaptureSaveRequestMessage) {
                    Message saveMessage = _saveParkHandler.obtainMessage(MSG_CAPTURE_SAVE, msg);
                    saveMessage.sendToTarget();

                } else if (msg instanceof  IRequestMessage) {
                    // Queues every response the request produces, in order. For file-dump data the
                    // send thread's file buffer is cleared first and each response is pushed with
                    // the flag set to true.
                    if (_sendThread != null) {
                        boolean bInit = ((IRequestMessage) msg).isFileDumpData();
                        if (bInit == true) {
                            _sendThread.clearFileBuffer();
                        }
                        Iterator<NetworkMessage> iterator = ((IRequestMessage) msg).getResponseMessage().iterator();
                        while (iterator.hasNext()) {
                            _sendThread.pushMessage(iterator.next(), bInit);
                        }
                    }
                } else if (msg instanceof AccStatusResponseMessage && !((AccStatusResponseMessage) msg).isAccOn()) {
                    // ACC off takes effect only when the auto-finish setting is on. The finish
                    // broadcast is sent at once when the running MainActivity's device version
                    // reports the feature version checked here; otherwise it is delayed by 20
                    // seconds, and with no MainActivity it is always delayed.
                    mbAccRcv = true;
                    DataInstance appInfo = DataInstance.createInstance(getApplicationContext());
                    if (appInfo.getAutoFinishPrep()) {
                        MainActivity mainActivity = MainActivity.getInstance();
                        QSRVDver qsrvdver = mainActivity != null ? mainActivity.mQSRVDver : null;
                        if (qsrvdver != null && qsrvdver.isSupport(QSRVDver.arSF3_2016_02_VER)) {
                            _saveParkHandler.sendEmptyMessage(MSG_ACC_OFF);
                        } else {
                            _saveParkHandler.sendEmptyMessageDelayed(MSG_ACC_OFF, 20 * DateUtils.SECOND_IN_MILLIS);
                        }
                    }
                } else if (msg instanceof LaneWarningResponseMessage) {
                    // A lane-warning message from the device is forwarded as a navigation-command
                    // broadcast.
                    Intent intent = new Intent(BR_NAVI_CMD_NAME);
                    intent.putExtra(NAVI_CMD, NAVI_CMD_LANE_WARN);
                    sendBroadcast(intent);
                } else if (msg instanceof MacAddressReceiveMsg) {
                    // Stores the MAC address sent by the device in the shared app data.
                    DataInstance inst = DataInstance.createInstance(getApplicationContext());
                    String mac = ((MacAddressReceiveMsg)msg).getMacAddress();
                    inst.setMacAddress(mac);
                } else if (msg instanceof WhiteListAppVerN2pMsg) { // 네비게이션 Apk Version 요청
                    // Stores the reported navigation app version in a static field of
                    // ApkExportActivity before the local broadcast, so receivers can read it when
                    // they are notified.
                    Logger.i("NetworkService", "read WhiteListAppVerN2pMsg");
                    String response = ((WhiteListAppVerN2pMsg)msg).getInfo();
                    ApkExportActivity.mNaviAppVer =  response;
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("BR_APK_GET_VERSION"));
                } else if (msg instanceof ApkInstallStartN2pMsg) { // 네비게이션 업데이트 시작
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("BR_APK_INSTALL_START"));
                } else if (msg instanceof ApkInstallFinishN2pMsg) {// 네비게이션 업데이트 완료
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("BR_APK_INSTALL_FINISH"));
                } else if (msg instanceof CarLinkStartMessage) {
                    CarLinkStartMessage cmd = (CarLinkStartMessage) msg;

                    if (cmd.getResult() == true) {
                        try {
                            Context ctx = getApplicationContext();
                            if (ctx.getPackageManager().getPackageInfo("com.ubridge.uvs.carlink", 0) == null) {
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(android.net.Uri.parse("market://details?id=com.ubridge.uvs.carlink"));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(intent);

                            } else {
                                Intent intent = new Intent("carlink.service.CONTROL");
                                intent.setPackage("com.ubridge.uvs.carlink");

                                int start_cmd = 0;
                                intent.putExtra("command", start_cmd);
                                ComponentName name = ctx.startService(intent);
                                if (name != null)
                                    Log.i(TAG, " CarLink start : " + name.getPackageName());
                            }
                        }catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(android.net.Uri.parse("market://details?id=com.ubridge.uvs.carlink"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);

                            CarLinkResponseMessage reponse = new CarLinkResponseMessage(2);
                            _sendThread.pushMessage(reponse, false);

                        }

                    } else {
                        // On a false result every one of up to 100 running tasks whose top
                        // activity belongs to this app is moved to the front.
                        if (android.os.Build.VERSION.SDK_INT > 10) {
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
                            if (!runningTaskInfos.isEmpty()) {
                                int cnt =  runningTaskInfos.size();
                                for(int i = 0; i < cnt; i++) {
                                    ActivityManager.RunningTaskInfo taskInfo = runningTaskInfos.get(i);

                                    //실행된 어플리케이션의 패키지이름을 가져온다.
                                    if (taskInfo.topActivity.getPackageName().equals(getApplicationContext().getPackageName())) {
                                        am.moveTaskToFront(taskInfo.id, 0);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Every other message type goes to DataManager, and its reply, when not null,
                    // is queued for the device.
                    DataManager dataManager = DataManager.getInstance(getApplicationContext());
                    NetworkMessage recvMsg = dataManager.ResponseMessage(msg);

                    if (recvMsg != null) {
                        _sendThread.pushMessage(recvMsg, false);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onReadCompleted error", e);
            }
        }

        /**
         * Replies with the user's parking-save setting even when the device reports no support; in
         * that case the save paths still do nothing because _supportPakingSave is false.
         */
        private void onReadParkingSupport (ParkingSupportRequestMessage msg){
            // 차량의 지원이 가능한지 여부
            _supportPakingSave = msg.isSupport();

            DataInstance appInfo = DataInstance.createInstance(getApplicationContext());

            // Parking Save 기능을 지원한다는 응답을 보냄.
            putMessage(new ParkingSupportResponseMessage(appInfo.getParkingSave()));
        }

        @Override
        public void onWriteCompleted (NetworkMessage msg){


        }

        /**
         * Forwards the client's state to _connectStateHandler, which broadcasts it as
         * ACTION_STATE_CHANGED on the handler's looper.
         */
        @Override
        public void onStateChanged ( int state){
            Message msg = new Message();
            msg.what = MSG_CHANGED_STATE;
            msg.arg1 = state;
            _connectStateHandler.obtainMessage(MSG_CHANGED_STATE, state, 0).sendToTarget();
        }

        /**
         * Interrupts the send thread and waits for it to end. The reference is cleared in finally,
         * even if join is interrupted, so putMessage stops queueing from then on.
         */
        private void stopSendThread () {
            if (_sendThread == null) return;
            try {
                _sendThread.interrupt();
                _sendThread.join();
            } catch (Exception e) {
            } finally {
                _sendThread = null;
            }
        }
        /**
         * When there is no agreed address or more than 15 seconds have passed since
         * onDefaultDeviceCheck, connects to the next listed address and advances the index. Once
         * the list is used up it only resets the index to 0, without connecting. Within the 15
         * seconds the agreed address is reused. Exceptions such as a missing address list are
         * swallowed.
         */
        private void startClientSrv_ConnectThread () {
            Log.i(TAG, "startClientSrv_ConnectThread. ");
            if (_networkSrv == null) {
                Log.e(TAG, "## _networkSrv is null");
            } else {
                Log.e(TAG, "## _networkSrv.getState() : " + _networkSrv.getState());
            }
            if (_agreedAddress == null) Log.e(TAG, "## _agreedAddress is null");  else {
                Log.e(TAG, "## _retryStartTime : " + _retryStartTime);
                Log.e(TAG, "## _arrayAddress.length : " + _arrayAddress.length);
                Log.e(TAG, "## _tryConnectIndex : " + _tryConnectIndex);
            }
            try {
                if (_networkSrv != null) {
                    _networkSrv.getState();
                }

                if (_agreedAddress == null || (System.currentTimeMillis() - _retryStartTime) > 15000) {
                    if (_arrayAddress.length > 0 && _tryConnectIndex < _arrayAddress.length) {
                        _networkSrv.startConnectThread(_arrayAddress[_tryConnectIndex++]);
                    } else {
                        _tryConnectIndex = 0;
                        int addressCount = _arrayAddress.length;
                        int lastAddressCount = _arrayAddress.length;
                    }
                } else {
                    _networkSrv.startConnectThread(_agreedAddress);
                }
            } catch (Exception e) {

            }
        }


        /**
         * Called when the device identifies itself. An empty name is replaced by a fixed
         * placeholder, and the first three characters of the TID are then matched against a fixed
         * prefix table to choose the display name; an unmatched prefix keeps the reported name.
         * The substring calls are outside the try, so a TID shorter than three characters throws
         * to the caller before any field is set.
         */
        @Override
        public void onDefaultDeviceCheck (String tid, String name, String version, String macAddress){
            Logger.i(TAG, "## onDefaultDeviceCheck ##");

            new Environment(this);
            String deviceName = name;
            try {
                if (deviceName != null && deviceName.length() == 0) {
                    deviceName = "신규 모델";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
                if (tid.substring(0, 3).equalsIgnoreCase("784")) {
                    deviceName = "BF500G";
                } else if (tid.substring(0, 3).equalsIgnoreCase("856")) {
                    deviceName = "BF500 G digital";
                } else if (tid.substring(0, 3).equalsIgnoreCase("871") || tid.substring(0, 3).equalsIgnoreCase("872") || tid.substring(0, 3).equalsIgnoreCase("873")) {
                    deviceName = "BF600G";
                } else if (tid.substring(0, 3).equalsIgnoreCase("788")) {
                    deviceName = "BF550";
                } else if (tid.substring(0, 3).equalsIgnoreCase("795")) {
                    deviceName = "BF700";
                } else if (tid.substring(0, 3).equalsIgnoreCase("890")) {
                    deviceName = "BF700G";
                } else if (tid.substring(0, 3).equalsIgnoreCase("888")) {
                    deviceName = "BF700 NEW";
                } else if (tid.substring(0, 3).equalsIgnoreCase("794")) {
                    deviceName = "G 1.0";
                } else if (tid.substring(0, 3).equalsIgnoreCase("785")) {
                    deviceName = "iQ 3D 7000v";
                } else if (tid.substring(0, 3).equalsIgnoreCase("786")) {
                    deviceName = "iQ 3D 7000 BLACK";
                } else if (tid.substring(0, 3).equalsIgnoreCase("787")) {
                    deviceName = "iQ 3D 7000";
                } else if (tid.substring(0, 3).equalsIgnoreCase("789")) {
                    deviceName = "iQ 3D 9000V";
                } else if (tid.substring(0, 3).equalsIgnoreCase("791")) {
                    deviceName = "iQ 3D 9000";
                } else if (tid.substring(0, 3).equalsIgnoreCase("792")) {
                    deviceName = "iQ 3D 9000 BLACK";
                } else if (tid.substring(0, 3).equalsIgnoreCase("793")) {
                    deviceName = "iQ 7000";
                } else if (tid.substring(0, 3).equalsIgnoreCase("851")) {
                    deviceName = "iQ IoT 1.0v";
                } else if (tid.substring(0, 3).equalsIgnoreCase("852")) {
                    deviceName = "iQ IoT 1.0 BLACK";
                } else if (tid.substring(0, 3).equalsIgnoreCase("853")) {
                    deviceName = "iQ IoT 1.0";
                } else if (tid.substring(0, 3).equalsIgnoreCase("865")) {
                    deviceName = "MONSTER 3";
                } else if (tid.substring(0, 3).equalsIgnoreCase("866")) {
                    deviceName = "MONSTER 5";
                } else if (tid.substring(0, 3).equalsIgnoreCase("875")) {
                    deviceName = "MONSTER 7";
                } else if (tid.substring(0, 3).equalsIgnoreCase("887")) {
                    deviceName = "MONSTER 7 Truck";
                } else if (tid.substring(0, 3).equalsIgnoreCase("604")) {
                    deviceName = "MONSTER 7 Truck S";
                } else if (tid.substring(0, 3).equalsIgnoreCase("889")) {
                    deviceName = "MONSTER 8";
                } else if (tid.substring(0, 3).equalsIgnoreCase("605")) {
                    deviceName = "MONSTER 8 S";
                } else if (tid.substring(0, 3).equalsIgnoreCase("867")) {
                    deviceName = "iQ 3";
                } else if (tid.substring(0, 3).equalsIgnoreCase("868")) {
                    deviceName = "iQ 3S";
                } else if (tid.substring(0, 3).equalsIgnoreCase("869")) {
                    deviceName = "iQ BLACK 3";
                } else if (tid.substring(0, 3).equalsIgnoreCase("877")) {
                    deviceName = "iQ BLACK 3 PLUS";
                } else if (tid.substring(0, 3).equalsIgnoreCase("798")) {
                    deviceName = "F1";
                } else if (tid.substring(0, 3).equalsIgnoreCase("857")) {
                    deviceName = "BFMax";
                } else if (tid.substring(0, 3).equalsIgnoreCase("884")) {
                    deviceName = "BF700 α";
                } else if (tid.substring(0, 3).equalsIgnoreCase("879")) {
                    deviceName = "iQ 3 2018";
                } else if (tid.substring(0, 3).equalsIgnoreCase("881")) {
                    deviceName = "iQ 3S 2018";
                } else if (tid.substring(0, 3).equalsIgnoreCase("810")) {
                    deviceName = "테스트 모델";
                } else if (tid.substring(0, 3).equalsIgnoreCase("882")) {
                    deviceName = "Q100";
                } else if (tid.substring(0, 3).equalsIgnoreCase("883")) {
                    deviceName = "Q100 BLACK";
                } else if (tid.substring(0, 3).equalsIgnoreCase("885")) {
                    deviceName = "Q10";
                } else if (tid.substring(0, 3).equalsIgnoreCase("886")) {
                    deviceName = "iQ 5";
                } else if (tid.substring(0, 3).equalsIgnoreCase("893")) {
                    deviceName = "Q30";
                } else if (tid.substring(0, 3).equalsIgnoreCase("606")) {
                    deviceName = "Q30 S";
                } else if (tid.substring(0, 3).equalsIgnoreCase("894")) {
                    deviceName = "Q300";
                } else if (tid.substring(0, 3).equalsIgnoreCase("607")) {
                    deviceName = "Q300 S";
                } else if (tid.substring(0, 3).equalsIgnoreCase("895")) {
                    deviceName = "iQ 7";
                } else if (tid.substring(0, 3).equalsIgnoreCase("608")) {
                    deviceName = "iQ 7S";
                }

            // Stores the identity that onConnected broadcasts, starts the 15-second reuse window
            // and asks the client to start its connected thread.
            _deviceVersion = version;
            _TID = tid;
            _deviceName = deviceName;
            _macAddress = macAddress;
            _retryStartTime = System.currentTimeMillis();
            _networkSrv.startConnectedThread(true);
        }



        /**
         * Creates and starts the send thread before anything here calls putMessage, then
         * broadcasts the connection and stores this device as the default. It compares the new
         * identity with the stored one to decide whether re-registration is needed. Finally it
         * sends the phone model and app version and, if enabled, the schedule-sync request.
         */
        @Override
        public void onConnected (InetAddress address){
            _agreedAddress = null;
            _sendThread = new SendMessageThread(_networkSrv);
            _sendThread.start();

            Intent intent = new Intent();
            intent.setAction(ACTION_CONNECTED);
            intent.putExtra(EXTRA_CONNECTED_DEVICE_NAME, _deviceName);
            intent.putExtra(EXTRA_CONNECTED_DEVICE_TID, _TID);
            intent.putExtra(EXTRA_CONNECTED_DEVICE_VERSION, _deviceVersion);
            intent.putExtra(EXTRA_CONNECTED_DEVICE_MACADDRESS, _macAddress);
            intent.putExtra(EXTRA_CONNECTED_DEVICE_IP, address.getHostAddress());
            sendBroadcast(intent);

            Context ctx = getApplicationContext();
            Environment env = new Environment(ctx);

            String oldTID = env.getDefaultDeviceTID();
            String oldNAME = env.getDefaultDeviceNAME();
            String oldVER = env.getDefaultDeviceVERSION();

            // Only a non-empty MAC overwrites the stored one, so an empty report keeps the earlier
            // address.
            if (_macAddress.length() > 0) {
                env.putDefaultDeviceMacaddress(_macAddress);
            }
            env.putDefualtDeviceInfo(_TID, _deviceName, _deviceVersion);

            if (MainActivity.getInstance() != null) {
                // An empty stored TID means this is the first device, so re-registration is
                // flagged and MainActivity is asked for the MAC at once.
                if (oldTID.length() == 0) {
                    MainActivity.mbReReg = true;
                    MainActivity.getInstance().requestMac();
                }
            }

            try {
                // TIDs with these prefixes are recorded as Bluetooth-capable. For any other TID,
                // support is stored as false and, if the Bluetooth-off setting is on, Bluetooth is
                // switched off and flagged as switched off by this app. A TID too short to match
                // also ends as not supported.
                if (_TID.substring(0, 3).equalsIgnoreCase("889") ||
                        _TID.substring(0, 3).equalsIgnoreCase("605") ||
                        _TID.substring(0, 3).equalsIgnoreCase("887") ||
                        _TID.substring(0, 3).equalsIgnoreCase("604") ||
                        _TID.substring(0, 3).equalsIgnoreCase("890") ||
                        _TID.substring(0, 3).equalsIgnoreCase("882") ||
                        _TID.substring(0, 3).equalsIgnoreCase("883") ||
                        _TID.substring(0, 3).equalsIgnoreCase("885") ||
                        _TID.substring(0, 3).equalsIgnoreCase("886") ||
                        _TID.substring(0, 3).equalsIgnoreCase("884") ||
                        _TID.substring(0, 3).equalsIgnoreCase("888") ||
                        _TID.substring(0, 3).equalsIgnoreCase("893") ||
                        _TID.substring(0, 3).equalsIgnoreCase("606") ||
                        _TID.substring(0, 3).equalsIgnoreCase("894") ||
                        _TID.substring(0, 3).equalsIgnoreCase("607") ||
                        _TID.substring(0, 3).equalsIgnoreCase("895") ||
                        _TID.substring(0, 3).equalsIgnoreCase("608")
                        ) {    // 블루투스 지원모델
                    DataInstance appInfo = DataInstance.createInstance(getApplicationContext());
                    appInfo.putSupportBT(true);

                } else {
                    DataInstance appInfo = DataInstance.createInstance(getApplicationContext());
                    appInfo.putSupportBT(false);

                    if (DataInstance.createInstance(getApplicationContext()).getBtOffPrep() == true) {
                        MobileAPConnector.mbBtOffBySmartFine = true;
                        FineUtil.setBluetooth(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DataInstance appInfo = DataInstance.createInstance(getApplicationContext());
                appInfo.putSupportBT(false);
            }

            // The check flow is rerun for a first device, or when TID, name or version differ from
            // the stored values ignoring case. In every case the MAC is requested again 10 seconds
            // later, if the activity still exists then.
            if (MainActivity.getInstance() != null) {
                if (TextUtils.isEmpty(oldTID)) {
                    int errorType = IntroActivity.checkSafetyCoinActivity(getApplicationContext());
                    MainActivity.getInstance().onIntroActivityClosed(errorType, null);
                } else {
                    if (oldTID.equalsIgnoreCase(_TID) == false ||
                            oldNAME.equalsIgnoreCase(_deviceName) == false ||
                            oldVER.equalsIgnoreCase(_deviceVersion) == false) {
                        int errorType = IntroActivity.checkSafetyCoinActivity(getApplicationContext());
                        MainActivity.getInstance().onIntroActivityClosed(errorType, null);
                        MainActivity.getInstance().setNewSafeCoin(false);
                    }
                }

                Handler connectedHandler = new Handler();
                connectedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity mainActivity = MainActivity.getInstance();
                        if (mainActivity != null) {
                            mainActivity.requestMac();
                        }
                    }
                }, 10000);
            }

            try {
                PackageInfo info = FineRemoconApp.getApp().getPackageInfo();
                String model = Build.MODEL;
                String appVersion = info.versionName;
                VersionResponseMessage sendMsg = new VersionResponseMessage(model, appVersion);
                // The reply is dropped if the send thread has already been cleared by an error.
                putMessage(sendMsg);
                // 일정 동기화를 켜 두었으면 내비에 청한다: 0x90 → 내비의 0x91 로 동기화가 시작된다.
                if (DataInstance.createInstance(ctx).getSchUpdate()) {
                    putMessage(new ScheduleSyncRequestMessage());
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Code 1 is a failed connect attempt and moves on to the next address. Code 2 is a socket
         * fault: the send thread is stopped right away and the loss is handled on the handler.
         * Other codes only set mConnectErrState to 1.
         */
        @Override
        public void onError ( int errCode){
            mConnectErrState = 1;
            if (errCode == 1) {
                _connectStateHandler.obtainMessage(MSG_CONNECT_FAIL, 0, 0).sendToTarget();

            } else if (errCode == 2) {//소켓의 이상이 발생했을시 상태를 에러로 설정한다.
                mConnectErrState = 2;
                stopSendThread();
                _connectStateHandler.obtainMessage(MSG_CONNECT_LOST, 0, 0).sendToTarget();
            }
        }

        /**
         * Returns the inner Binder, whose getService gives bound clients this instance.
         */
        @Override
        public IBinder onBind (Intent intent){
            return _binder;

        }

        /**
         * Delegates to the client without a null check, so it must not be called after onDestroy
         * has cleared _networkSrv.
         */
        @Override
        public InetAddress getServiceAdress () {
            return _networkSrv.getConnectedAddress();
        }

        public int getConnectState () {
            return _networkSrv.getState();
        }

        public String getDeviceVersion () {
            return _deviceVersion;
        }

        public String getTid () {
            return _TID;
        }

        public String getDiviceName () {
            return _deviceName;
        }
        public String getMacAddres() {
            return _macAddress;
        }
        /**
         * Stops the send thread before the client, so nothing is queued onto a closing socket. If
         * a schedule sync was in progress, the provider is reset and the sync-error toast is
         * posted. It is called on connect loss, on access-point shutdown and from onDestroy.
         */
        public void disconnect () {
            stopSendThread();
            if (_networkSrv != null) _networkSrv.stop();

            if (_provider.isUpdateing() == true) {
                _provider.reSetUpdate();
                _syncSchMessage.sendEmptyMessage(MSG_SYNC_ERROR);
            }
        }

        /**
         * Sent only after the device has reported parking support; otherwise the request is
         * dropped.
         */
        public void setParkingEnable ( boolean enable){
            if (_supportPakingSave) {
                ParkingEnableRequestMessage msg = new ParkingEnableRequestMessage(enable);
                putMessage(msg);
            }
        }

        @Override
        public String getServiceName () {
            return SERVICENAME;
        }


        public class Binder extends android.os.Binder {
            public NetworkService getService() {
                return NetworkService.this;
            }
        }

        /**
         * Only STOPFOREGROUND_ACTION changes anything in onStartCommand; the start action is
         * accepted and ignored.
         */
        public interface ACTION {
            String STARTFOREGROUND_ACTION = "com.solronix.fineremocon.action.startforeground";
            String STOPFOREGROUND_ACTION = "com.solronix.fineremocon.action.stopforeground";

        }

        public interface NOTIFICATION_ID {
            /**
             * Notification id used by startForeground before Android O.
             */
            int FOREGROUND_SERVICE = 101;
        }

        // 소켓 오류가 발생한 경우 서비스를 강제로 종료한다.
        private final BroadcastReceiver _autoCloseReceiver = new BroadcastReceiver() {

            // Stopping the service leads to onDestroy, which disconnects and releases everything.
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("com.fineditial.smartfinedrive.ap_connection_lost".equals(action)) {
                    NetworkService.this.stopSelf();
                }
            }

        };

        /**
         * Reads "count" and the extras "address0", "address1", and so on, into a new array of that
         * size. Addresses that cannot be resolved stay null in the array. The request is ignored
         * while the client reports state 3, and any exception is swallowed.
         */
        private final BroadcastReceiver _ipReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if ("com.solronix.smartfinedrive.request_connect".equals(action)) {
                        if (NetworkService.this._networkSrv.getState() == 3) {
                            return;
                        }
                        int addressLen = intent.getIntExtra("count", 0);
                        InetAddress[] list = new InetAddress[addressLen];

                        for (int i = 0; i < addressLen; i++) {
                            try {
                                InetAddress address = InetAddress.getByName(intent.getStringExtra("address" + i));
                                list[i] = address;
                            } catch (UnknownHostException e) {
                                // 없는 주소 무시
                            }
                        }
                        // A new list replaces the old one and the attempts restart from its first
                        // entry.
                        if (_callConnectActivity == false) {
                            _arrayAddress = list;
                            _tryConnectIndex = 0;
                            startClientSrv_ConnectThread();
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        };

        /**
         * Only the access-point-disabled action has an effect. It disconnects unless the app-wide
         * mbIsBtPanMode flag is set, in which case the link is kept.
         */
        private final BroadcastReceiver _apStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("com.solronix.smartfinedrive.ap_enabled".equals(action) || "com.solronix.smartfinedrive.ap_enabling".equals(action)) {

                } else if ("com.solronix.smartfinedrive.ap_disabled".equals(action)) { // 모바일 AP 종료됨 - 연결을 종료
                    if (FineRemoconApp.mbIsBtPanMode == false) {
                        disconnect();
                    }
                } else if ("com.solronix.smartfinedrive.ap_disabling".equals(action)) {
                } else if ("com.solronix.smartfinedrive.ap_fail".equals(action)) {
                }
            }

        };
    }

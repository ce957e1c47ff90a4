package com.solronix.finewifiremocon;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.solronix.finewifiremocon.model.safecoin.SafeCoinMain;

public class FineRemoconApp extends Application {
	// 파인 서버 개발용 빌드 옵션
	public static final boolean BUILD_OPTION_UPLOAD_LOGFILE = false;
	
	// SmartFineFC 복구 빌드
	public static final boolean BUILD_OPTION_SUDDEN_OFF_RECOVERY = false;

	public static final boolean DEBUG_MAP = false;
	// 개발용 계정으로 변경 : TRUE = 개발용, FALSE = 실제 계정
	public static boolean BUILD_USE_TEST_SERVER = false;
	
	public static final String TAG 				= "FINEDRIVE_REMOCON";	
	public static final boolean D 				= false;

	public static final boolean USE_FAKE_SSID   = false;
	public static final String TEST_DEVICE_TID  = "810000000001";
	public static final boolean USE_TEST_MAC    = false;
	public static final String TEST_MAC         = "000000000000";
	
	/**
	 * Each value is used as the NotificationManager id, so the values must stay distinct.
	 */
	public static final int NOTI_GCM_PUSH = 0;
	public static final int NOTI_STATE = 1; 
	public static final int NOTI_NAVI_CAPTURE = 2; 
	public static final int NOTI_AR_CAPTURE = 3; 
	public static final int NOTI_ERROR_MSG = 4;
	public static final int NOTI_ALIVE = 5;
	public static final int NOTI_NOTICE = 6;
	public static final int NOTI_DC_IN = 7; // 전원 연결
	// Android 8 and later drop a notification whose channel does not exist.
	public static final String NOTI_CHANNEL_ID = "default";

    public static boolean isApEnabled;
	public static boolean mbNaviConnected; // 네비게이션 연결 성공 flag
	public static boolean mbIsBtPanMode; // 블루투스 연결 후, 해당 연결을 통해 CPU mac 주소를 가져왔는지에 대한 flag
	public static boolean mbIsBtDetectStart; //파인드라이브의 siteID와 password를 가져오기 위해 후면 카메라에 WIFI를 검출하고 있는지에 대한 flag
    public static boolean mbPreventAutoRun; // 파인과 테더링이 잘못되어 있는 경우 자동으로 실행되는 동작을 금지시키는 용도
	public static boolean mbScreenOn = true;
	public static boolean mbRecovery;	//파인피씨 비정상 종료 후 복구되었는지에 관한 flag

	private static FineRemoconApp _app;
	
	AppStatus mAppStatus; // 화면 상태값. 화면이 포그라운드(foreground)인지 백그라운드(background) 인지 판별.
	private Context context;
	private NotificationManager mNotiManager;

	public static SafeCoinMain prevSafeCoin2Data;
	
	// GCM 푸시에 의해 실행되었는지 확인
	public String smartFineFUCKey = "";

	/**
	 * Assigning _app here lets getApp() work from the moment the Application object exists, before
	 * onCreate.
	 */
	public FineRemoconApp()
	{
		_app = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// These callbacks exist only from API 14. Below that, mAppStatus stays null.
		if(Build.VERSION.SDK_INT >= 14)
		{
			registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(NOTI_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	// 현재 화면 상태값 가져오기 = 포그라운드 or 백그라운드
	public AppStatus getAppStatus() { 
		return mAppStatus;
	}

	// 화면이 백그라운드(background) 인지 판별
	public boolean isBackground(){ 
		return (mAppStatus == AppStatus.BACKGROUND);
	}

	/**
	 * mAppStatus is null until the first activity starts, so call this only after that.
	 */
	public boolean isReturnedForground(){
		return (mAppStatus.ordinal() == AppStatus.RETURNED_TO_FOREGROUND.ordinal());
	}
	
	/**
	 * Does nothing until setMainActivity has set the manager. Any existing notification with the
	 * same id is removed first.
	 */
	public void notification(int id, Notification notification) {
		if (mNotiManager != null) {
			cancelNotification(id);
			mNotiManager.notify(id, notification);
		}
	}
	
	public void cancelNotification(int id) {
		if(mNotiManager != null) mNotiManager.cancel(id);
	}
	
	/**
	 * GCM_PUSH, AR_CAPTURE, ALIVE, NOTICE and DC_IN notifications are left in place.
	 */
	public void cancelNotificationAll() {
		if (mNotiManager != null) {
			cancelNotification(FineRemoconApp.NOTI_STATE);
			cancelNotification(FineRemoconApp.NOTI_NAVI_CAPTURE);
			// NOTI_DC_IN 알림은 삭제하지 않는다.
			cancelNotification(FineRemoconApp.NOTI_ERROR_MSG);
		}
	}
	
    public PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return getPackageManager().getPackageInfo(getPackageName(), 0);
    }
	
	public static FineRemoconApp getApp() {
		return _app;
	}

    /**
     * Falls back to the Application itself until setMainActivity has stored a context.
     */
    public static Context getContext() {
        if(getApp().context != null) {
            return getApp().context;
        }
        return _app;
    }
	
	/**
	 * This must be called before any notification can be posted.
	 */
	public void setMainActivity(Context context){
		this.context = context;
		mNotiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	// 시작된 액티비티 수로 앱의 포그라운드/백그라운드 상태를 추적
	public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{
		/**
		 * running is the number of started activities minus stopped ones.
		 */
		private int running = 0;

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Going from 0 to 1 marks a return to the foreground. When A opens B, B starts (2)
			// before A stops (1), so the count never reaches 0 in between.
			if (++running == 1) {
				mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
			} else if (running > 1) {
				mAppStatus = AppStatus.FOREGROUND;
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// The app is BACKGROUND only once the last started activity has stopped.
			if (--running == 0) {
				mAppStatus = AppStatus.BACKGROUND;
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
	
    /* 
     * 현재 디바이스의 canonical name을 반환한다.
     * @return current device name
     */
    public static String getDeviceName() { 
    	// Returns the value of the ro.product.device system property.
    	return Build.DEVICE; 
    }
	
    // 화면 status. 포그라운드(foreground), 백그라운드(background)
	public enum AppStatus{
		BACKGROUND, // app is background
		RETURNED_TO_FOREGROUND, // app returned to foreground(or first launch)
		FOREGROUND; // app is foreground
	}
	
}

/*
 * Sends three kinds of analytics events (button clicks, screen views and popup views) to the
 * FirebaseAnalytics instance held by MainActivity. Each static method follows the same path: it
 * returns early on a null context or a null analytics instance, reads the default device TID and
 * name through a new Environment built from the context, packs them with the caller's id and name
 * into a Bundle, and calls logEvent. Callers must not invoke these before MainActivity has set up
 * its analytics instance, or the event is silently dropped. Any Exception is logged and swallowed,
 * so a logging failure never reaches the caller.
 */
package com.solronix.network;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.solronix.finewifiremocon.Environment;
import com.solronix.finewifiremocon.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

/*******************************************************************************************
  FirebaseAnalytics 이벤트 로그 전송 API
 */

public class FirebaseEventAPI {
    /**
     * Log tag shared by all three methods, so their debug and error lines can be filtered
     * together.
     */
    private static final String TAG = "FirebaseEventAPI";

    /**
     * Event names passed to logEvent; each method sends exactly one of these.
     */
    private static final String FIREBASEANALYTICS_EVENT_NAME_SCREEN_VIEW = "screen_view";
    private static final String FIREBASEANALYTICS_EVENT_NAME_POPUP_VIEW = "popup_view";
    private static final String FIREBASEANALYTICS_EVENT_NAME_BUTTON_CLICK = "button_click";
    /**
     * Custom parameter keys; device id and name go into every event, while the screen keys are
     * shared by screen and popup events.
     */
    private static final String FIREBASEANALYTICS_PARAM_DEVICE_ID = "device_id";
    private static final String FIREBASEANALYTICS_PARAM_DEVICE_NAME = "device_name";
    private static final String FIREBASEANALYTICS_PARAM_SCREEN_ID = "screen_id";
    private static final String FIREBASEANALYTICS_PARAM_SCREEN_NAME = "screen_name";
    private static final String FIREBASEANALYTICS_PARAM_BUTTON_ID = "button_id";
    private static final String FIREBASEANALYTICS_PARAM_BUTTON_NAME = "button_name";
    /**
     * Values for the standard CONTENT_TYPE parameter, one per event kind, giving a second field
     * that tells the event kinds apart.
     */
    private static final String FIREBASEANALYTICS_CONTENT_TYPE_BUTTON = "button";
    private static final String FIREBASEANALYTICS_CONTENT_TYPE_SCREEN = "screen";
    private static final String FIREBASEANALYTICS_CONTENT_TYPE_POPUP    = "popup";

    /***************************************************************************************************
     Button Click 이벤트 로그 전송
     (in) context : Activity's Context
     (in) button_id : 버튼 ID
     (in) button_name : 버튼 이름
     API 구현 함수는 try{} catch{} 로 Exception 처리함.
     */
    public static void sendFirebaseLogEventByButtonClick(Context context, String button_id, String button_name) {
        // The whole body is guarded so that a failure in Environment or in the analytics call only
        // produces a log line.
        try {
            if(context == null) {
                Log.d(TAG,"sendFirebaseLogEventByButtonClick() context is null");
                return ;
            }
            // The analytics instance lives in MainActivity, so events sent before it exists are
            // skipped rather than queued.
            if(MainActivity.getmFirebaseAnalytics() == null) {
                Log.d(TAG,"sendFirebaseLogEventByButtonClick() MainActivity.getmFirebaseAnalytics() is null");
                return ;
            }

            // A fresh Environment is built on every call, so the device values reflect whatever is
            // stored at the moment of the event.
            Environment environment = new Environment(context);
            // Fallback id when no default device TID is stored; for example, an empty TID gives
            // device_id "001" and a TID of "A12" gives "A12".
            String strDeviceID = "001";
            if( environment.getDefaultDeviceTID().length() > 0 ) strDeviceID = environment.getDefaultDeviceTID();
            // Fallback name when no default device name is stored, so the parameter is never an
            // empty string.
            String strDeviceName = "navi unconnected";
            if(environment.getDefaultDeviceNAME().length() > 0) strDeviceName = environment.getDefaultDeviceNAME();

            Bundle bundle = new Bundle();
            // The standard CONTENT_TYPE key marks this event as a button event, alongside the
            // button_click event name.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, FIREBASEANALYTICS_CONTENT_TYPE_BUTTON);
            bundle.putString(FIREBASEANALYTICS_PARAM_DEVICE_ID, strDeviceID);
            bundle.putString(FIREBASEANALYTICS_PARAM_DEVICE_NAME, strDeviceName);
            bundle.putString(FIREBASEANALYTICS_PARAM_BUTTON_ID, button_id);
            bundle.putString(FIREBASEANALYTICS_PARAM_BUTTON_NAME, button_name);
            // The same getter is called again here rather than reusing the value checked above.
            MainActivity.getmFirebaseAnalytics().logEvent(FIREBASEANALYTICS_EVENT_NAME_BUTTON_CLICK, bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG,"sendFirebaseLogEventByButtonClick() is Exception : "+ ex.getMessage());
        }
    }

    /***************************************************************************************************
     Screen View 이벤트 로그 전송
     (in) context : Activity's Context
     (in) screen_id : 화면 ID
     (in) screen_name : 화면 이름
     API 구현 함수는 try{} catch{} 로 Exception 처리함.
     */
    public static void sendFirebaseLogEventByScreenView(Context context, String screen_id,  String screen_name) {
        // Same guard and fallback sequence as the button-click method, differing only in the event
        // name, content type and id and name keys.
        try {
            if(context == null) {
                Log.d(TAG,"sendFirebaseLogEventByScreenView() context is null");
                return ;
            }
            if(MainActivity.getmFirebaseAnalytics() == null) {
                Log.d(TAG,"sendFirebaseLogEventByScreenView() MainActivity.getmFirebaseAnalytics() is null");
                return ;
            }

            Environment environment = new Environment(context);
            String strDeviceID = "001";
            if( environment.getDefaultDeviceTID().length() > 0 ) strDeviceID = environment.getDefaultDeviceTID();
            String strDeviceName = "navi unconnected";
            if(environment.getDefaultDeviceNAME().length() > 0) strDeviceName = environment.getDefaultDeviceNAME();

            Bundle bundle = new Bundle();
            // Content type "screen" pairs with the screen_view event name.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, FIREBASEANALYTICS_CONTENT_TYPE_SCREEN);
            bundle.putString(FIREBASEANALYTICS_PARAM_DEVICE_ID, strDeviceID);
            bundle.putString(FIREBASEANALYTICS_PARAM_DEVICE_NAME, strDeviceName);
            bundle.putString(FIREBASEANALYTICS_PARAM_SCREEN_ID, screen_id);
            bundle.putString(FIREBASEANALYTICS_PARAM_SCREEN_NAME, screen_name);
            // Screen id and name travel under the screen_id and screen_name keys.
            MainActivity.getmFirebaseAnalytics().logEvent(FIREBASEANALYTICS_EVENT_NAME_SCREEN_VIEW, bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG,"sendFirebaseLogEventByScreenView() is Exception : "+ ex.getMessage());
        }
    }

    /***************************************************************************************************
     Popup View 이벤트 로그 전송
     (in) context : Activity's Context
     (in) popup_id : 팝업 ID
     (in) popup_name : 팝업 이름
     API 구현 함수는 try{} catch{} 로 Exception 처리함.
     */
    public static void sendFirebaseLogEventByPopupView(Context context, String popup_id,  String popup_name) {
        // Same guard and fallback sequence as the other two methods.
        try {
            if(context == null) {
                Log.d(TAG,"sendFirebaseLogEventByPopupView() context is null");
                return ;
            }
            if(MainActivity.getmFirebaseAnalytics() == null) {
                Log.d(TAG,"sendFirebaseLogEventByPopupView() MainActivity.getmFirebaseAnalytics() is null");
                return ;
            }

            Environment environment = new Environment(context);
            String strDeviceID = "001";
            if( environment.getDefaultDeviceTID().length() > 0 ) strDeviceID = environment.getDefaultDeviceTID();
            String strDeviceName = "navi unconnected";
            if(environment.getDefaultDeviceNAME().length() > 0) strDeviceName = environment.getDefaultDeviceNAME();

            Bundle bundle = new Bundle();
            // Content type "popup" separates these events from screen views that use the same
            // parameter keys.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, FIREBASEANALYTICS_CONTENT_TYPE_POPUP);
            bundle.putString(FIREBASEANALYTICS_PARAM_DEVICE_ID, strDeviceID);
            bundle.putString(FIREBASEANALYTICS_PARAM_DEVICE_NAME, strDeviceName);
            // Popup id and name are stored under the screen_id and screen_name keys, so reports
            // group them with screens by key and tell them apart only by event name and content
            // type.
            bundle.putString(FIREBASEANALYTICS_PARAM_SCREEN_ID, popup_id);
            bundle.putString(FIREBASEANALYTICS_PARAM_SCREEN_NAME, popup_name);
            // Sent as popup_view; the device id and name fallbacks above apply here too.
            MainActivity.getmFirebaseAnalytics().logEvent(FIREBASEANALYTICS_EVENT_NAME_POPUP_VIEW, bundle);
        } catch (Exception ex) {
            // Prints the stack trace and logs the message; the caller gets no return value or
            // error to react to.
            ex.printStackTrace();
            Log.e(TAG,"sendFirebaseLogEventByPopupView() is Exception : "+ ex.getMessage());
        }
    }
}

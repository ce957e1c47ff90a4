/*
 * Typed getters and setters over one private SharedPreferences file holding the connected
 * navigation unit's TID, name, version and MAC address, a test-name override, help flags and the
 * last notification text. Every setter opens the file, writes, and calls apply, so later reads see
 * the change at once while the disk write happens in the background. The putDefualtDeviceInfo
 * overloads also update an analytics user property. When the stored NewSafeCoin TID differs from
 * the new TID, they may clear it and schedule a MAC request on MainActivity a minute later. While
 * the test flag is on, getDefaultDeviceNAME returns the test name instead of the stored one.
 */
package com.solronix.finewifiremocon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.DeviceFunctionTable;
import com.solronix.common.QSRVDver;

public class Environment {
    /**
     * Recreated on each TID change, only to check whether the unit supports arSF3_2015_12_VER.
     */
    private QSRVDver mQSRVDver;
    // Fine Driver Smart Environment Name
    public static final String PREF_NAME = "FINEDRIVE.SMART_FINEDRIVE";

    private static final String PREF_KEY_LAST_NOTI = "PREF_KEY_LAST_NOTI";
    private static final String DEVICE_TEST_TID_ENABLE = "DEVICE_TEST_TID_ENABLE";
    private static final String DEVICE_TEST_TID_SET_NAME = "DEVICE_TEST_TID_SET_NAME";

    private static final String PREF_DATA_HELP_MAIN = "HELP_MAIN";
    private static final String PREF_DATA_HELP_SEND2NAVI = "SEND2NAVI";

    private static final String PREF_DATA_DEVICE_TID = "DEVICE_TID";
    private static final String PREF_DATA_DEVICE_NAME = "DEVICE_NAME";
    private static final String PREF_DATA_DEVICE_MACADDRESS = "DEVICE_MACADDRESS";
    private static final String PREF_DATA_DEVICE_VERSION = "DEVICE_VERSION";
    private static final String PREF_DATA_USE_NEWSAFECOIN = "PREF_DATA_USE_NEWSAFECOIN";

    private Context mContext;
    private DeviceFunctionTable mDeviceFunctionTable;

    public Environment(Context context) {
        mContext = context;
    }

    public void setTestTidEnable(Boolean enable) {
        // Mode 0 is MODE_PRIVATE. Only the flag is written and the stored test name is kept, so
        // turning the flag back on restores the old override.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME, 0);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(DEVICE_TEST_TID_ENABLE, enable);
        edit.apply();
    }

    /**
     * Unlike the four-argument overload, this leaves the stored MAC address untouched.
     */
    public void putDefualtDeviceInfo(String tid, String name, String version){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,0);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(PREF_DATA_DEVICE_TID, tid);
        editor.putString(PREF_DATA_DEVICE_NAME, name);
        editor.putString(PREF_DATA_DEVICE_VERSION, version);

        // The analytics property follows the device name and becomes none when the name is null;
        // it is skipped if analytics is not ready.
        if(MainActivity.getmFirebaseAnalytics() != null){
            if(name != null){
                MainActivity.getmFirebaseAnalytics().setUserProperty("socket_connect_navi_mode", name);
            } else {
                MainActivity.getmFirebaseAnalytics().setUserProperty("socket_connect_navi_mode", "none");
            }
        }

        // apply is issued before the TID comparison below, so a failure there never loses the
        // saved device info.
        editor.apply();

        String oldTid;
        try {
            oldTid = DataInstance.createInstance(mContext).getNewSafeCoinTID();

            // An empty stored TID means no NewSafeCoin TID is set, so nothing is cleared or
            // scheduled; an equal TID also skips everything.
            if(oldTid.length() > 0) {
                if(!oldTid.equals(tid)) {
                    mQSRVDver = new QSRVDver(mContext);
                    // The stored TID is cleared only for units lacking that version, but a MAC
                    // request is scheduled either way.
                    if(!mQSRVDver.isSupport(QSRVDver.arSF3_2015_12_VER)) {
                        DataInstance.createInstance(mContext).putNewSafeCoinTID("");
                    }
                    // The no-argument Handler binds to the calling thread's Looper, so this must
                    // run on a thread that has one, such as the main thread. The request fires
                    // after 60000 ms (60 seconds) and is skipped if MainActivity is gone by then.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            if(MainActivity.getInstance() != null)
                                MainActivity.getInstance().requestMac();
                        }
                    }, 60000);
                }
            }
        } catch (Exception e) {
            // Any failure in the lookup or the scheduling is printed and swallowed, and the caller
            // is not told.
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument version, but it also stores the MAC address in the same apply.
     */
    public void putDefualtDeviceInfo(String tid, String name, String version, String macaddress){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,0);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(PREF_DATA_DEVICE_TID, tid);
        editor.putString(PREF_DATA_DEVICE_NAME, name);
        editor.putString(PREF_DATA_DEVICE_VERSION, version);
        editor.putString(PREF_DATA_DEVICE_MACADDRESS, macaddress);

        if(MainActivity.getmFirebaseAnalytics() != null){
            if(name != null){
                MainActivity.getmFirebaseAnalytics().setUserProperty("socket_connect_navi_mode", name);
            } else {
                MainActivity.getmFirebaseAnalytics().setUserProperty("socket_connect_navi_mode", "none");
            }
        }

        editor.apply();

        String oldTid;
        try {
            oldTid = DataInstance.createInstance(mContext).getNewSafeCoinTID();

            if(oldTid.length() > 0) {
                if(!oldTid.equals(tid)) {
                    mQSRVDver = new QSRVDver(mContext);
                    if(!mQSRVDver.isSupport(QSRVDver.arSF3_2015_12_VER)) {
                        DataInstance.createInstance(mContext).putNewSafeCoinTID("");
                    }
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            if(MainActivity.getInstance() != null)
                                MainActivity.getInstance().requestMac();
                        }
                    }, 60000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putDefaultDeviceMacaddress(String macaddress) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_DATA_DEVICE_MACADDRESS, macaddress);
        editor.apply();
    }

    public String getDefaultDeviceMacaddress() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,0);
        // Returns an empty string until a MAC address has been stored.
        return sharedPreferences.getString(PREF_DATA_DEVICE_MACADDRESS, "");
    }

    public void putDefaultDeviceVERSION(String version) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_DATA_DEVICE_VERSION, version);
        editor.apply();
    }

    public String getDefaultDeviceVERSION() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,0);
        return sharedPreferences.getString(PREF_DATA_DEVICE_VERSION, "");
    }

    public Boolean getUseNewSafeCoin() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,0);
        // False until putUseNewSafeCoin has written a value.
        return sharedPreferences.getBoolean(PREF_DATA_USE_NEWSAFECOIN, false);
    }

    public void putUseNewSafeCoin(boolean flag){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_DATA_USE_NEWSAFECOIN, flag);
        editor.apply();
    }

    public String getDefaultDeviceTID() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,0);
        return sharedPreferences.getString(PREF_DATA_DEVICE_TID, "");
    }

    /**
     * With the test flag on, returns the name from setTestTid, or LOAD FAIL if none was ever
     * stored; getDefaultDeviceTID ignores the flag.
     */
    public String getDefaultDeviceNAME() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,0);
        if (sharedPreferences.getBoolean(DEVICE_TEST_TID_ENABLE, false)) {
            return sharedPreferences.getString(DEVICE_TEST_TID_SET_NAME, "LOAD FAIL");
        } else {
            return sharedPreferences.getString(PREF_DATA_DEVICE_NAME, "");
        }
    }

    public Boolean getTestTidEnablePrep() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,0);
        return sharedPreferences.getBoolean(DEVICE_TEST_TID_ENABLE, false);
    }

    /**
     * Sets the flag and the name in one apply, so a reader never sees the flag without the name.
     */
    public void setTestTid(String name){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,0);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(DEVICE_TEST_TID_ENABLE, true);
        editor.putString(DEVICE_TEST_TID_SET_NAME, name);

        editor.apply();
    }

    public void putLastNoti(String noti) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_KEY_LAST_NOTI, noti);
        editor.apply();
    }

    public String getLastNoti() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME, 0);
        // Empty string until putLastNoti has stored a text.
        return sharedPreferences.getString(PREF_KEY_LAST_NOTI, "");
    }

    public void putHelpSend2Navi(boolean flag) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_DATA_HELP_SEND2NAVI, flag);
        editor.apply();
    }

    /**
     * The help flags read false until they are first written.
     */
    public boolean getHelpSend2Navi() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,0);
        return sharedPreferences.getBoolean(PREF_DATA_HELP_SEND2NAVI, false);
    }

    public void putHelpMain(boolean flag) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_DATA_HELP_MAIN, flag);
        editor.apply();
    }

    public boolean getHelpMain() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME, 0);
        return sharedPreferences.getBoolean(PREF_DATA_HELP_MAIN, false);
    }
}

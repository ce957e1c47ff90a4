/*
 * Gives access to one private SharedPreferences file per PrefType, named after the enum constant.
 * Each getInstance builds a new wrapper over the application context. Writes use apply(), so later
 * reads see them at once while the disk write happens in the background.
 */
package com.solronix.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.solronix.finewifiremocon.FineRemoconApp;

/**
 * PrefType 마다 SharedPreferences 파일 하나.
 */
public class PrefUtil {
    public enum PrefType { PREF_SETTING, PREF_GLOBAL, PREF_FIRST_RUN, PREF_DECORATE, PREF_BOOT_IMG }

    private final SharedPreferences mPref;

    private PrefUtil(PrefType type) {
        // The file name is the constant's name, so renaming a constant would leave existing values
        // in a file that is no longer read.
        mPref = FineRemoconApp.getApp().getSharedPreferences(type.name(), Context.MODE_PRIVATE);
    }

    public static PrefUtil getInstance(PrefType type) {
        return new PrefUtil(type);
    }

    public void putValue(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    /** null 이면 키가 지워진다 */
    public void putValue(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public void removeData(String key) {
        mPref.edit().remove(key).apply();
    }
}

/*
 * Groups static device helpers that share no state: sleeping, switching Bluetooth, numeric checks,
 * file CRC and size, the first account of type com.google, connectivity, opening URLs and sending
 * broadcasts. Several of them swallow errors and return a fallback value instead of throwing.
 */
package com.solronix.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class FineUtil {

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt is only logged, and throwing it cleared the thread's interrupted
            // status, so the sleep just ends early.
            e.printStackTrace();
        }
    }

    public static void setBluetooth(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // On devices without Bluetooth there is no adapter, and nothing happens.
        if (adapter == null) return;
        if (enable) adapter.enable();
        else adapter.disable();
    }

    public static boolean isNumeric(String str) {
        // Allows an optional leading minus followed by digits only: "-12" passes, while "+12",
        // "1.5" and "" fail. Numbers too large for int or long still pass.
        return str != null && str.matches("-?\\d+");
    }

    public static long getCRC32Value(String filePath) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) crc.update(buf, 0, n);
        }
        return crc.getValue();
    }

    public static long getFileSize(String filePath) {
        // File.length returns 0 for a missing file, so a missing file and an empty file look the
        // same.
        return new File(filePath).length();
    }

    /** 첫 번째 구글 계정, 없으면 "" */
    public static String getGoogleAccount(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0].name : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return info != null && info.isConnected();
    }

    public static void openURL(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context requires NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendBR(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }
}

/*
 * Tracks screen state from screen-off and screen-on broadcasts by writing the static
 * FineRemoconApp.mbScreenOn flag. A screen-on broadcast also calls resetCountRechable on the
 * connector passed to the constructor, and broadcasts with any other action change nothing.
 */
package com.solronix.fineremocon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.mobileap.MobileAPConnector;

/**
 * 화면 켜짐/꺼짐을 FineRemoconApp.mbScreenOn 에 남긴다. 화면이 켜지면 연결 재시도 횟수를 처음부터 센다.
 */
public class ScreenReceiver extends BroadcastReceiver {
    /**
     * Called without a null check, so it must be set by the first screen-on broadcast.
     */
    private final MobileAPConnector mService;

    public ScreenReceiver(MobileAPConnector service) {
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            FineRemoconApp.mbScreenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            FineRemoconApp.mbScreenOn = true;
            mService.resetCountRechable();
        }
    }
}

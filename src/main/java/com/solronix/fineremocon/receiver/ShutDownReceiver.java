package com.solronix.fineremocon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.MainActivity;
import com.solronix.utils.RecoveryAlarm;

/**
 * 전원이 꺼질 때는 정상 종료로 남겨 다음 부팅에 복구가 돌지 않게 하고, 앱을 끝내 핫스팟/Wi-Fi 설정을 되돌린다.
 */
public class ShutDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DataInstance.createInstance(context).putKilled(false);
        RecoveryAlarm.releaseAlarm(context);
        if (MainActivity.getInstance() != null)
            MainActivity.getInstance().exitApp();
    }
}

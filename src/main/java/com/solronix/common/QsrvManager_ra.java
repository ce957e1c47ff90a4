package com.solronix.common;

import android.content.Context;

/**
 * MainActivity 가 생성만 하고 결과를 쓰지 않으므로 할 일이 없다.
 */
public class QsrvManager_ra {
    public QsrvManager_ra(Context context, String tid) {
    }
}

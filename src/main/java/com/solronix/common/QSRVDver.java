package com.solronix.common;

import android.content.Context;

import com.solronix.finewifiremocon.Environment;

/**
 * 연결된 네비 펌웨어 버전("4.1.0" -> 410)이 각 배포 버전 이상인지 알려준다.
 * 2014_12 = 1.4.5, 2016_02 = 4.0.0 은 코드에서 나온 값이고 나머지는 그 사이의 추정값이다.
 */
public class QSRVDver {
    public static final int arSF3_2014_01_VER = 130;
    public static final int arSF3_2014_01_24_VER = 131;
    public static final int arSF3_2014_02_25_VER = 132;
    public static final int arSF3_2014_12_VER = 145;
    public static final int arSF3_2015_12_VER = 300;
    public static final int arSF3_2016_02_VER = 400;

    private Context mContext;

    public QSRVDver(Context context) {
        mContext = context;
    }

    public boolean isSupport(int ver) {
        try {
            return Integer.parseInt(new Environment(mContext).getDefaultDeviceVERSION().replaceAll("\\.", "").trim()) >= ver;
        } catch (Exception e) {
            return false;
        }
    }
}

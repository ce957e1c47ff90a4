/*
 * Decides which optional features the currently selected device model supports, going by its name.
 * getSupportFunctions reads the model name from Environment, resets four flag fields and raises
 * flags through groups of exact string comparisons against the DEVNAME constants. It then copies
 * the flags into a new boolean array indexed by MIRACAST, TTS, VOICE and LANEWARN. A single shared
 * instance is handed out by getInstance.
 */
package com.solronix.common;

import android.content.Context;

import com.solronix.finewifiremocon.Environment;

public class DeviceFunctionTable {
    private static final String TAG = "DeviceFunctionTable";
    /**
     * Created on the first getInstance call and reused afterwards. The public constructor can
     * still build separate instances that do not share this one.
     */
    private static DeviceFunctionTable instance;

    private Context mContext;
    private Environment mEnvironment;
    private String mCurrentDeviceName = "";

    /**
     * Length of the array getSupportFunctions returns. Each index constant below must stay below
     * it.
     */
    private static final int mNumOfFunction = 4;

    // Indices of functions in boolean result array.
    public static final int MIRACAST = 0;
    /**
     * Positions in the returned array. getSupportFunctions writes each flag at its constant, so
     * renumbering here changes what callers read.
     */
    public static final int TTS = 1;
    public static final int VOICE = 2;
    public static final int LANEWARN = 3;

    // Device Names.

    public static final String DEVNAME_IQ_BLACK_3 = "iQ BLACK 3";
    /**
     * These must equal the stored default device name exactly, because getSupportFunctions
     * compares with case-sensitive equals. A different case, an extra space or a near-miss
     * spelling falls through every group and reports no features.
     */
    public static final String DEVNAME_IQ_BLACK_3_PLUS = "iQ BLACK 3 PLUS";
    public static final String DEVNAME_IQ_3_2018 = "iQ 3 2018";
    public static final String DEVNAME_IQ_3 = "iQ 3";
    public static final String DEVNAME_IQ_3S_2018 = "iQ 3S 2018";
    public static final String DEVNAME_IQ_3S = "iQ 3S";
    public static final String DEVNAME_BF700_NEW = "BF700 NEW";
    public static final String DEVNAME_IQ_7 = "iQ 7";
    public static final String DEVNAME_MON8 = "MONSTER 8";
    public static final String DEVNAME_MON8_S = "MONSTER 8 S";
    public static final String DEVNAME_BF700G = "BF700G";
    public static final String DEVNAME_Q30 = "Q30";
    public static final String DEVNAME_Q30_S = "Q30 S";
    public static final String DEVNAME_Q300 = "Q300";
    public static final String DEVNAME_Q300_S = "Q300 S";
    public static final String DEVNAME_IQ_7_S = "iQ 7S";
    public static final String DEVNAME_MON7_TRUCK = "MONSTER 7 Truck";
    public static final String DEVNAME_MON7_TRUCK_S = "MONSTER 7 Truck S";
    public static final String DEVNAME_IQ_IOT_1_0V = "iQ IoT 1.0v";
    public static final String DEVNAME_IQ_IOT_1_0 = "iQ IoT 1.0";
    public static final String DEVNAME_IQ_IOT_1_0BLACK = "iQ IoT 1.0 BLACK";
    public static final String DEVNAME_IQ_3D_9000V = "iQ 3D 9000V";
    public static final String DEVNAME_IQ_3D_9000 = "iQ 3D 9000";
    public static final String DEVNAME_IQ_3D_9000BLACK = "iQ 3D 9000 BLACK";

    public static final String DEVNAME_IQ_5 = "iQ 5";
    public static final String DEVNAME_BF700_ALPHA = "BF700 α";

    public static final String DEVNAME_F1 = "F1";
    public static final String DEVNAME_Q100 = "Q100";

    public static final String DEVNAME_MON7 = "MONSTER 7";
    public static final String DEVNAME_MON5 = "MONSTER 5";
    public static final String DEVNAME_MON3 = "MONSTER 3";

    public static final String DEVNAME_BFMAX = "BFMax";

    public static final String DEVNAME_Q100_BLACK = "Q100 BLACK";

    public static final String DEVNAME_BF600G = "BF600G";
    public static final String DEVNAME_BF500G_DIG = "BF500 G digital";
    public static final String DEVNAME_JP_IQ_7000 = "iQ 7000";
    public static final String DEVNAME_G_1_0 = "G 1.0";
    public static final String DEVNAME_BF700 = "BF700";
    public static final String DEVNAME_Q10 = "Q10";
    public static final String DEVNAME_IQ_3D_7000V = "iQ 3D 7000v";
    public static final String DEVNAME_IQ_3D_7000 = "iQ 3D 7000";
    public static final String DEVNAME_IQ_3D_7000BLACK = "iQ 3D 7000 BLACK";
    public static final String DEVNAME_BF550 = "BF550";

    public static final String DEVNAME_IQ_3D_5000 = "iQ 3D 5000";
    public static final String DEVNAME_IQ_3D_5000V = "iQ 3D 5000V";
    public static final String DEVNAME_IQ_3D_5000B = "iQ 3D 5000 BLACK";
    public static final String DEVNAME_IQ_3D_3000 = "iQ 3D 3000";
    public static final String DEVNAME_IQ_3D_HD300 = "iQ 3D HD300";
    public static final String DEVNAME_BF500 = "BF500";
    public static final String DEVNAME_BF500G = "BF500G";
    public static final String DEVNAME_BF300 = "BF300";

    public static final String DEVNAME_TEST_MODEL = "테스트 모델";
    public static final String DEVNAME_OTHER_MODEL = "신규 모델";

    // Device type ids.
    public static final String TID_BF500G = "784";
    public static final String TID_BF500G_DIG = "856";
    public static final String TID_BF550 = "788";
    public static final String TID_BF600G_M7 = "871";
    public static final String TID_BF600G_M8 = "872";
    public static final String TID_BF600G_SPARK = "873";
    public static final String TID_BF700 = "795";
    public static final String TID_BF700G = "890";
    public static final String TID_BF700_ALPHA = "884";
    public static final String TID_BF700_NEW = "888";
    public static final String TID_BFMAX = "857";
    public static final String TID_F1 = "798";
    public static final String TID_G_1_0 = "794";
    public static final String TID_IQ_3 = "867";
    public static final String TID_IQ_3D_7000 = "787";
    public static final String TID_IQ_3D_7000BLACK = "786";
    public static final String TID_IQ_3D_7000V = "785";
    public static final String TID_IQ_3D_9000 = "791";
    public static final String TID_IQ_3D_9000BLACK = "792";
    public static final String TID_IQ_3D_9000V = "789";
    public static final String TID_IQ_3S = "868";
    public static final String TID_IQ_3S_2018 = "881";
    public static final String TID_IQ_3_2018 = "879";
    public static final String TID_IQ_5 = "886";
    public static final String TID_IQ_7 = "895";
    public static final String TID_IQ_7_S = "608";
    public static final String TID_IQ_BLACK_3 = "869";
    public static final String TID_IQ_BLACK_3_PLUS = "877";
    public static final String TID_IQ_IOT_1_0 = "853";
    public static final String TID_IQ_IOT_1_0BLACK = "852";
    public static final String TID_IQ_IOT_1_0V = "851";
    public static final String TID_JP_IQ_7000 = "793";
    public static final String TID_MON3 = "865";
    public static final String TID_MON5 = "866";
    public static final String TID_MON7 = "875";
    public static final String TID_MON7_TRUCK = "887";
    public static final String TID_MON7_TRUCK_S = "604";
    public static final String TID_MON8 = "889";
    public static final String TID_MON8_S = "605";
    public static final String TID_Q10 = "885";
    public static final String TID_Q100 = "882";
    public static final String TID_Q100_BLACK = "883";
    public static final String TID_Q30 = "893";
    public static final String TID_Q300 = "894";
    public static final String TID_Q300_S = "607";
    public static final String TID_Q30_S = "606";
    public static final String TID_TEST_MODEL = "810";

    /**
     * Flag fields persist between calls on the shared instance, which is why getSupportFunctions
     * clears all four before testing the new name. No shown code sets the Miracast flag true, so
     * its slot is always false.
     */
    private boolean mIsSupport_Miracast = false;
    private boolean mIsSupport_TTS = false; // 음성 출력 (TTS)
    private boolean mIsSupport_VOICE = false; // 음성 인식
    private boolean mIsSupport_LANE_WARN = false; // 차선 이탈 경고

	public DeviceFunctionTable(Context mContext) {
		this.mContext = mContext;
		// The Environment is built once here from the given context, and getSupportFunctions asks
		// it for the device name on every call.
		mEnvironment = new Environment(mContext);
	}

    public static DeviceFunctionTable getInstance(Context ctx) {
        // Once the instance exists, a later ctx is ignored, so the Environment stays tied to the
        // first context passed in.
        if (instance == null) {
            instance = new DeviceFunctionTable(ctx);
        }
        return instance;
    }


    /**
     * 접속된 제품은 어떤제품인지 확인하고 지원기능 여부 반환
     */
    public boolean[] getSupportFunctions() {

        // Reading the name on each call, rather than caching it, lets the result follow a change
        // of selected device.
        mCurrentDeviceName = mEnvironment.getDefaultDeviceNAME();
        // A fresh array is made per call, so callers holding an earlier result are not changed by
        // later calls.
        boolean[] isSupport = new boolean[mNumOfFunction];
        mIsSupport_Miracast = false;
        mIsSupport_TTS = false;
        mIsSupport_VOICE = false;
        mIsSupport_LANE_WARN = false;

        // 차선이탈 경고 가능 모델
        if (mCurrentDeviceName.equals(DEVNAME_IQ_3D_5000)
                || mCurrentDeviceName.equals(DEVNAME_IQ_3D_5000B)
                || mCurrentDeviceName.equals(DEVNAME_IQ_3D_5000V)
                || mCurrentDeviceName.equals(DEVNAME_JP_IQ_7000)) {
            // In this group all four models get lane warning, and only the 5000V variant also gets
            // voice recognition; none gets TTS here.
            mIsSupport_LANE_WARN = true;
            if (mCurrentDeviceName.equals(DEVNAME_IQ_3D_5000V))
                mIsSupport_VOICE = true;
        }

        // 음성 인식 + 차선 이탈 경고 + TTS 가능 모델
        if (mCurrentDeviceName.equals(DEVNAME_BF500)
                || mCurrentDeviceName.equals(DEVNAME_BF500G)
                || mCurrentDeviceName.equals(DEVNAME_BF550)
                || mCurrentDeviceName.equals(DEVNAME_BF700)
                || mCurrentDeviceName.equals(DEVNAME_BF700_NEW)
                || mCurrentDeviceName.equals(DEVNAME_G_1_0)
                || mCurrentDeviceName.equals(DEVNAME_IQ_3D_7000V)
                || mCurrentDeviceName.equals(DEVNAME_IQ_IOT_1_0V)
                || mCurrentDeviceName.equals(DEVNAME_TEST_MODEL)) {
            // Each of these models gets TTS, voice and lane warning. The groups are independent
            // ifs that only set flags true, and no name appears in two of them, so the order of
            // the blocks does not change any result.
            mIsSupport_TTS = true;
            mIsSupport_VOICE = true;
            mIsSupport_LANE_WARN = true;
        }

        // The 9000V gets TTS and voice recognition but not lane warning. For example, iQ 3D 9000V
        // yields false, true, true, false.
        if (mCurrentDeviceName.equals(DEVNAME_IQ_3D_9000V)) {
            mIsSupport_TTS = true;
            mIsSupport_VOICE = true;
        }

        // TTS 가능 모델
        if (mCurrentDeviceName.equals(DEVNAME_IQ_3D_9000)
                || mCurrentDeviceName.equals(DEVNAME_IQ_IOT_1_0)
                || mCurrentDeviceName.equals(DEVNAME_IQ_IOT_1_0BLACK)
                || mCurrentDeviceName.equals(DEVNAME_IQ_3D_9000BLACK))
        {
            // TTS only. Because equals is exact, iQ 3D 9000V does not fall into this group, even
            // though the plain 9000 does.
            mIsSupport_TTS = true;
        }

        // Any name outside the four groups, including listed models that no group names such as iQ
        // 7, leaves every slot false.
        isSupport[MIRACAST] = mIsSupport_Miracast;
        isSupport[TTS] = mIsSupport_TTS;
        isSupport[VOICE] = mIsSupport_VOICE;
        isSupport[LANEWARN] = mIsSupport_LANE_WARN;
        return isSupport;
    }

    /**
     * Returns the same value as the length of the array from getSupportFunctions, so callers can
     * size loops without calling it.
     */
    public int getFunctionNum() {
        return mNumOfFunction;
    }

}

/*
 * Gathers public static flags and constants in one class; as every field is static, any code in
 * the process reads and writes the same shared values without an instance.
 */
package com.solronix.finewifiremocon.crop;

public class PhotoConstant {
    public static boolean isUSBMounted = false;
    /**
     * Unlike its neighbours, this flag has no initializer, so it starts false by Java's default.
     */
    public static boolean needScanning;
    public static boolean isOverlapActivity = false;
    public static boolean isFunctionButtonMode = false;
    public static boolean isHomeStart = false;
    public static boolean isComp = false;
    public static boolean isTouch = false;
    public static boolean isRatioCrop = true;
    //Atlan
    public static boolean isAtlan = false;
    public static boolean isAtlanMode = false;
    public static boolean isAtlanMapClickedFineDrive = false;

    /**
     * Half and full window modes are told apart by the distinct codes 1 and 2.
     */
    public static final int WINDOW_MODE_HALF = 1;
    public static final int WINDOW_MODE_FULL = 2;
    /**
     * Both long values have no initializer and start at 0 until assigned.
     */
    public static long CHECKTIME_PARAM_0;
    public static long CHECKTIME_PARAM_10;
}

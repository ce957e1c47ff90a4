/*
 * Reads the default display's metrics once, at construction, into public fields, and converts
 * between dp and pixels with the density scale factor. Later display changes such as rotation are
 * not seen unless a new instance is made.
 */
package com.solronix.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DimensionUtils {

    public float mDensity = 0.0f;
    public float mdensityDpi = 0.0f;
    public float mDensity_x = 0.0f;
    public float mDensity_y = 0.0f;
    public int mPixel_x = 0;
    public int mPixel_y = 0;
    private DisplayMetrics mDisplayMetrics;
    Context mContext;

    public DimensionUtils(Context context) {
        mContext = context;
        getDisplayInfo();
    }

    private void getDisplayInfo() {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        mDisplayMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(mDisplayMetrics);
        mDensity = mDisplayMetrics.density;
        mdensityDpi = mDisplayMetrics.densityDpi; // 화면 밀도 (dpi)

        mDensity_x = mDisplayMetrics.xdpi;
        mDensity_y = mDisplayMetrics.ydpi;

        mPixel_x = mDisplayMetrics.widthPixels; // 화면의 가로 픽셀
        mPixel_y = mDisplayMetrics.heightPixels; // 화면의 세로 픽셀
    }

    public String getDensityName() {
        float density = mDensity;

        // Buckets the scale factor by its lower bound, so 2.625 reports xhdpi and anything under
        // 1.0 reports ldpi.
        if (density >= 4.0) {
            return "xxxhdpi";
        }

        if (density >= 3.0) {
            return "xxhdpi";
        }

        if (density >= 2.0) {
            return "xhdpi";
        }

        if (density >= 1.5) {
            return "hdpi";
        }

        if (density >= 1.0) {
            return "mdpi";
        }

        return "ldpi";
    }

    public float convertDpToPixel(float dp) {
        float px = 0;
        // px = dp times density: for example, 16 dp at density 3.0 gives 48 px, and
        // convertPixelsToDp divides it back.
        px = dp * mDensity;

        return px;
    }

    public float convertPixelsToDp(float px) {
        float dp = 0;
        dp = px / mDensity;

        return dp;
    }
}

// Stand-in for MPAndroidChart 2.0's ValueFormatter (JitPack only, not served).
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}

// Stand-in for MPAndroidChart 2.0's BarEntry (JitPack only, not served): one bar, plain or stacked, at an x index.
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float val;
    private final float[] vals;
    private final int xIndex;

    public BarEntry(float val, int xIndex) {
        this.val = val;
        this.vals = null;
        this.xIndex = xIndex;
    }

    public BarEntry(float[] vals, int xIndex) {
        float sum = 0;
        for (float v : vals) sum += v;
        this.val = sum;
        this.vals = vals;
        this.xIndex = xIndex;
    }

    public float getVal() { return val; }
    public float[] getVals() { return vals; }
    public int getXIndex() { return xIndex; }
}

// Stand-in for MPAndroidChart's XAxis (JitPack only, not served).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    private int labelsToSkip;
    private XAxisPosition position;

    /**
     * Negatives kept; MPAndroidChart clamps them to 0.
     */
    public void setLabelsToSkip(int count) { labelsToSkip = count; }
    public int getLabelsToSkip() { return labelsToSkip; }
    public void setPosition(XAxisPosition position) { this.position = position; }
}

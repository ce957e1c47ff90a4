// Stand-in for MPAndroidChart's AxisBase (JitPack only, not served): axis line and grid colours.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected int axisLineColor;
    protected int gridColor;

    public void setAxisLineColor(int color) { axisLineColor = color; }
    public void setGridColor(int color) { gridColor = color; }
}

// Stand-in for MPAndroidChart 2.0's BarDataSet (JitPack only, not served): entries, label and look.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> yVals;
    private final String label;
    private int[] colors = { 0xFF8CEAFF };
    /**
     * Null until set, unlike MPAndroidChart, whose default is one "Stack" label.
     */
    private String[] stackLabels;
    private float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<BarEntry> getYVals() { return yVals; }
    public String getLabel() { return label; }
    public void setColor(int color) { colors = new int[] { color }; }
    public void setColors(int[] colors) { this.colors = colors; }
    public int[] getColors() { return colors; }
    public void setStackLabels(String[] labels) { stackLabels = labels; }
    public String[] getStackLabels() { return stackLabels; }
    public void setBarSpacePercent(float percent) { barSpacePercent = percent; }
}

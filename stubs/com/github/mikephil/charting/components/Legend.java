// Stand-in for MPAndroidChart's Legend (JitPack only, not served).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private float formSize;
    private float formToTextSpace;
    private float xEntrySpace;

    /**
     * Stored raw, unlike MPAndroidChart's dp-to-pixel conversion.
     */
    public void setFormSize(float size) { formSize = size; }
    public void setFormToTextSpace(float space) { formToTextSpace = space; }
    public void setXEntrySpace(float space) { xEntrySpace = space; }
}

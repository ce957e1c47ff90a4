// Stand-in for MPAndroidChart's Easing (JitPack only, not served): the easing names.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInCubic }
}

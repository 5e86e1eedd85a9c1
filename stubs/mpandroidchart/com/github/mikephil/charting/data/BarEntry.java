// Stand-in for MPAndroidChart (not served by the registries): only the members ABMman calls; it draws nothing.
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float value;
    private final int xIndex;

    public BarEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}

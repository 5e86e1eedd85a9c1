// Stand-in for MPAndroidChart (not served by the registries): only the members ABMman calls; it draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int[] colors;
    private int barShadowColor;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setBarShadowColor(int color) {
        barShadowColor = color;
    }
}

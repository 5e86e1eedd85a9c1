// Stand-in for MPAndroidChart (not served by the registries): only the members ABMman calls; it draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.LargeValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets = new ArrayList<>();
    private LargeValueFormatter formatter;

    public void addDataSet(BarDataSet set) {
        dataSets.add(set);
    }

    public void setValueFormatter(LargeValueFormatter formatter) {
        this.formatter = formatter;
    }
}

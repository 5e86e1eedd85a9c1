// Stand-in for MPAndroidChart (not served by the registries): only the members ABMman calls; it draws nothing.
package com.github.mikephil.charting.formatter;

public class LargeValueFormatter {
}

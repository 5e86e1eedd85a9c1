// Stand-in for MPAndroidChart (not served by the registries): only the members ABMman calls; it draws nothing.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(200, 230, 160), Color.rgb(250, 240, 150), Color.rgb(250, 210, 160),
            Color.rgb(170, 220, 240), Color.rgb(240, 170, 170)
    };
}

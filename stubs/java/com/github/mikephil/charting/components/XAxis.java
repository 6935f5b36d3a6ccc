// Stands in for MPAndroidChart's XAxis: the labels are always drawn under the chart.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {
    public enum XAxisPosition { BOTTOM }

    private boolean drawAxisLine = true;
    private int textColor = Color.BLACK;

    /**
     * The position is ignored here, unlike MPAndroidChart, which stores it for drawing the labels.
     */
    public void setPosition(XAxisPosition position) {
    }

    // No grid is drawn here.
    public void setDrawGridLines(boolean enabled) {
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}

// Stands in for MPAndroidChart's YAxis: the chart draws no y labels or grid, so its settings are taken and ignored.
package com.github.mikephil.charting.components;

public class YAxis {
    public void setLabelCount(int count) {
    }

    public void setTextColor(int color) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}

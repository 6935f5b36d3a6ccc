// Stands in for AMap's location options: whether to locate once, and how often to repeat otherwise.
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean once;
    long interval = 2000;

    public enum AMapLocationMode {
        Battery_Saving, Hight_Accuracy
    }

    public void setOnceLocation(boolean once) {
        this.once = once;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    // Every mode reads the same last known fix here.
    public void setLocationMode(AMapLocationMode mode) {
    }
}

// Stand-in for the AMap location client's AMapLocationClientOption: one result or continuous results.
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean onceLocation;

    public enum AMapLocationMode {
        /** Satellite fix first, then the network's. */
        Hight_Accuracy
    }

    public void setOnceLocation(boolean once) {
        onceLocation = once;
    }

    public void setLocationMode(AMapLocationMode mode) {
    }
}

// Stand-in for the AMap map renderer's MyLocationStyle: how the user's own position is drawn.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private BitmapDescriptor icon;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** No accuracy circle is drawn here. */
    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    /** No accuracy circle is drawn here. */
    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return icon;
    }
}

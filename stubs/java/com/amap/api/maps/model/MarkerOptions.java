// Stand-in for the AMap map renderer's MarkerOptions: what a marker to be added looks like and where it stands.
package com.amap.api.maps.model;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Markers here are never dragged. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    /** Markers here are drawn facing the screen. */
    public MarkerOptions setFlat(boolean flat) {
        return this;
    }

    /** Info windows are not drawn here. */
    public MarkerOptions setInfoWindowOffset(int x, int y) {
        return this;
    }
}

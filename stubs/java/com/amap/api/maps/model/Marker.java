// Stand-in for the AMap map renderer's Marker: a marker kept on the map, at a coordinate or pinned to screen pixels.
package com.amap.api.maps.model;

import android.graphics.Point;

public class Marker {
    private final MarkerOptions options;
    private Point pixels;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    /** The coordinate given in its options; null for a marker placed only by pixels. */
    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    /** Pins the marker to this screen point of the map view, whatever the camera shows. */
    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
    }

    /** The screen point the marker is pinned to, or null when it stands at its coordinate. */
    public Point getPixels() {
        return pixels;
    }

    /** Info windows are not drawn here. */
    public void showInfoWindow() {
    }
}

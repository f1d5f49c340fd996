// Stand-in for the AMap map renderer's Projection: Web Mercator between coordinates and the map view's pixels.
package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Converts between coordinates and view pixels by Web Mercator around the camera target, with
 * latitude clamped to ±85 degrees; its pixel-to-coordinate call is package-private and takes
 * floats, unlike AMap's public fromScreenLocation(Point).
 */
public class Projection {
    private final AMap map;
    private final View view;

    Projection(AMap map, View view) {
        this.map = map;
        this.view = view;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double x = (lngToX(latLng.longitude) - lngToX(camera.target.longitude)) * size + view.getWidth() / 2.0;
        double y = (latToY(latLng.latitude) - latToY(camera.target.latitude)) * size + view.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    LatLng fromScreenLocation(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double wx = lngToX(camera.target.longitude) + (x - view.getWidth() / 2.0) / size;
        double wy = latToY(camera.target.latitude) + (y - view.getHeight() / 2.0) / size;
        double lng = wx * 360 - 180;
        lng = ((lng + 540) % 360) - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh((0.5 - wy) * 2 * Math.PI)));
        return new LatLng(Math.max(-85, Math.min(85, lat)), lng);
    }

    private double worldSize(float zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double lngToX(double lng) {
        return (lng + 180) / 360;
    }

    private static double latToY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}

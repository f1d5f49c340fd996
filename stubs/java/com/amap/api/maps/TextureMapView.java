// Stand-in for the AMap map renderer's TextureMapView: a plain view that draws the markers over a flat background; a tap clicks a marker, a drag pans.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class TextureMapView extends FrameLayout {
    private static final String CAMERA_KEY = "com.amap.api.maps.TextureMapView.camera";
    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final float dotRadius;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEC, 0xE4));
        map = new AMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dotRadius = 8 * getResources().getDisplayMetrics().density;
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_KEY);
        if (camera != null) {
            map.restoreCamera(new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    /** Nothing is rendered continuously here, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing is rendered continuously here, so there is nothing to pause. */
    public void onPause() {
    }

    /** Nothing native is held here, so there is nothing to free. */
    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray(CAMERA_KEY, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only markers and the own-location point are drawn, over a flat fill, in this stub;
        // AMap's view draws map tiles beneath them, and it gives a marker with no icon the
        // library's default pin image rather than a coloured dot.
        super.onDraw(canvas);
        for (Marker marker : map.getMarkers()) {
            Point point = map.screenPoint(marker);
            if (point != null) {
                Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
                draw(canvas, icon, point, Color.RED);
            }
        }
        Location location = map.getMyLocation();
        if (location != null) {
            Point point = map.getProjection().toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            Bitmap icon = map.getMyLocationStyle() == null || map.getMyLocationStyle().getMyLocationIcon() == null
                    ? null : map.getMyLocationStyle().getMyLocationIcon().getBitmap(getContext());
            draw(canvas, icon, point, Color.BLUE);
        }
    }

    /** An icon stands with its bottom centre on the point; without one a dot is drawn. */
    private void draw(Canvas canvas, Bitmap icon, Point point, int dotColor) {
        if (icon != null) {
            canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), null);
        } else {
            paint.setColor(dotColor);
            canvas.drawCircle(point.x, point.y, dotRadius, paint);
        }
    }

    boolean hits(Marker marker, float x, float y) {
        Point point = map.screenPoint(marker);
        if (point == null) {
            return false;
        }
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
        float halfWidth = icon != null ? icon.getWidth() / 2f : dotRadius;
        float top = icon != null ? point.y - icon.getHeight() : point.y - dotRadius;
        float bottom = icon != null ? point.y : point.y + dotRadius;
        return x >= point.x - halfWidth && x <= point.x + halfWidth && y >= top && y <= bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag to pan and a tap to click a marker are handled in this stub,
        // unlike AMap's view, which also zooms and rotates the map by gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    map.panBy(event.getX() - lastX, event.getY() - lastY, false);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.panBy(event.getX() - lastX, event.getY() - lastY, true);
                } else {
                    map.click(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

// Stand-in for the AMap map renderer's AMap: keeps markers, camera and location layer in memory and calls the listeners set on it.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final TextureMapView view;
    private final Projection projection;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
    private boolean finishPending;
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean active;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    AMap(TextureMapView view) {
        this.view = view;
        projection = new Projection(this, view);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera);
        if (next.zoom != camera.zoom || next.target.latitude != camera.target.latitude
                || next.target.longitude != camera.target.longitude) {
            setCamera(next, true);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** With moveToCenter the camera goes to the middle of the markers' coordinates. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<Marker>();
        double lat = 0, lng = 0;
        for (MarkerOptions option : options) {
            Marker marker = addMarker(option);
            added.add(marker);
            if (marker.getPosition() != null) {
                lat += marker.getPosition().latitude / options.size();
                lng += marker.getPosition().longitude / options.size();
            }
        }
        if (moveToCenter && !options.isEmpty()) {
            moveCamera(new CameraUpdate(new LatLng(lat, lng), null));
        }
        return added;
    }

    /** Removes every marker; the user's own position stays shown. */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        view.invalidate();
    }

    public void setLocationSource(LocationSource source) {
        if (active && source != locationSource) {
            active = false;
            locationSource.deactivate();
        }
        locationSource = source;
        activateIfReady();
    }

    /** Turning the location layer on activates the location source; the first position it reports centres the camera. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (!enabled && active) {
            active = false;
            locationSource.deactivate();
        }
        activateIfReady();
    }

    private void activateIfReady() {
        if (!myLocationEnabled || locationSource == null || active) {
            return;
        }
        active = true;
        final LocationSource source = locationSource;
        source.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!active || locationSource != source || location == null) {
                    return;
                }
                boolean first = myLocation == null;
                myLocation = location;
                view.invalidate();
                if (first) {
                    moveCamera(new CameraUpdate(new LatLng(location.getLatitude(), location.getLongitude()), null));
                }
            }
        });
    }

    List<Marker> getMarkers() {
        return markers;
    }

    Location getMyLocation() {
        return myLocation;
    }

    MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    /** Where a marker stands on the view: its pinned pixels, or its coordinate projected; null if it has neither. */
    Point screenPoint(Marker marker) {
        if (marker.getPixels() != null) {
            return marker.getPixels();
        }
        return marker.getPosition() == null ? null : projection.toScreenLocation(marker.getPosition());
    }

    /** A tap on the view: the topmost marker under it goes to the marker click listener. */
    void click(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (markerListener != null && view.hits(marker, x, y)) {
                markerListener.onMarkerClick(marker);
                return;
            }
        }
    }

    /** A drag on the view moves the camera by that many pixels; the change is finished when the finger lifts. */
    void panBy(float dx, float dy, boolean finished) {
        setCamera(new CameraPosition(projection.fromScreenLocation(view.getWidth() / 2f - dx,
                view.getHeight() / 2f - dy), camera.zoom), finished);
    }

    void restoreCamera(CameraPosition position) {
        camera = position;
    }

    /** onCameraChange at once; onCameraChangeFinish once the main thread is free, with the camera as it then is. */
    private void setCamera(CameraPosition next, boolean finished) {
        camera = next;
        view.invalidate();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
        if (finished && !finishPending) {
            finishPending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishPending = false;
                    if (cameraListener != null) {
                        cameraListener.onCameraChangeFinish(camera);
                    }
                }
            });
        }
    }
}

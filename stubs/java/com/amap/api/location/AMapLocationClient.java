// Stand-in for the AMap location client: a device stand-in handing on to Android's own LocationManager (GPS, then network) and Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final int ERROR_NO_FIX = 4;
    private static final int ERROR_NO_PERMISSION = 12;
    private static final long INTERVAL_MS = 2000;
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started) {
                report(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Reports the last known fix (or an error when there is none) once the main thread is free.
     * Unless the option asks for one result only, each later fix the providers give is reported too.
     */
    public void startLocation() {
        started = true;
        if (!option.onceLocation) {
            for (String provider : PROVIDERS) {
                try {
                    manager.requestLocationUpdates(provider, INTERVAL_MS, 0, updates, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // reported by the first result
                } catch (IllegalArgumentException e) {
                    // no such provider on this device
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    locate();
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        boolean permitted = false;
        for (String provider : PROVIDERS) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                permitted = true;
                if (fix != null) {
                    report(fix);
                    return;
                }
            } catch (SecurityException e) {
                // no location permission
            } catch (IllegalArgumentException e) {
                permitted = true;
            }
        }
        deliver(permitted ? new AMapLocation(ERROR_NO_FIX, "no location fix available")
                : new AMapLocation(ERROR_NO_PERMISSION, "location permission missing"));
    }

    /** Province, city and district are the Geocoder's admin area, locality and sub-locality; empty when it names none. */
    private void report(Location fix) {
        String province = "", city = "", district = "";
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                province = orEmpty(address.getAdminArea());
                city = orEmpty(address.getLocality());
                district = orEmpty(address.getSubLocality());
            }
        } catch (IOException e) {
            // no geocoding service reachable: the fix goes without its region
        }
        deliver(new AMapLocation(fix, province, city, district));
    }

    private void deliver(AMapLocation location) {
        if (option.onceLocation) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}

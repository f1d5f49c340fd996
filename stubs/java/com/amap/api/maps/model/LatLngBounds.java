// Stand-in for the AMap map renderer's LatLngBounds: the code builds it from no points, so it is always empty.
package com.amap.api.maps.model;

public class LatLngBounds {
    LatLngBounds() {
    }

    public static final class Builder {
        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}

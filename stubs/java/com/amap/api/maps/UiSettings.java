// Stand-in for the AMap map renderer's UiSettings: this plain map draws no buttons, zoom controls or logo, so settings are only accepted.
package com.amap.api.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setLogoBottomMargin(int margin) {
    }
}

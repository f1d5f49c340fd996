// Stand-in for the AMap location client's AMapLocation: a fix from Android's LocationManager with the region its Geocoder names, or an error.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final String province;
    private final String city;
    private final String district;

    AMapLocation(Location fix, String province, String city, String district) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
        this.province = province;
        this.city = city;
        this.district = district;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("none");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        province = city = district = "";
    }

    /** 0 for a fix; non-zero when there is none (see AMapLocationClient). */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}

// Stand-in for AMap's AMapLocation (com.amap.api.location): a fix of AMapLocationClient, an Android
// Location with AMap's error code (0 for a fix, NO_FIX when the phone has none) and the city and
// address that Android's Geocoder found for it ("" when it found none).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** The error code when the phone has no position. */
    public static final int NO_FIX = 1;

    int errorCode;
    String city = "";
    String address = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}

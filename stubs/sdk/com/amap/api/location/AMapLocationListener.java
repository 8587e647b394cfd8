// Stand-in for AMap's AMapLocationListener (com.amap.api.location): told of each fix of an AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

// Stand-in for AMap's RegeocodeQuery (com.amap.api.services.geocoder): a point to find the address
// of. Android's Geocoder takes neither a radius nor a coordinate system, so only the point counts.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}

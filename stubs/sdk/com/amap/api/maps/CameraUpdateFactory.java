// Stand-in for AMap's CameraUpdateFactory (com.amap.api.maps): the camera changes the code asks for.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, Float.NaN, 0);
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(null, target, Float.NaN, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(null, target, zoom, 0);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, null, Float.NaN, 1);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, null, Float.NaN, -1);
    }
}

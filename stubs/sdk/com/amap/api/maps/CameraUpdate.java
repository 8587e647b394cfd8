// Stand-in for AMap's CameraUpdate (com.amap.api.maps): a change of the camera, made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    /* position replaces the camera; else target (if not null) and zoom (if not NaN, else zoomBy more) */
    CameraUpdate(CameraPosition position, LatLng target, float zoom, float zoomBy) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition camera) {
        if (position != null) return position;
        return new CameraPosition(target != null ? target : camera.target,
                Float.isNaN(zoom) ? camera.zoom + zoomBy : zoom, camera.tilt, camera.bearing);
    }
}

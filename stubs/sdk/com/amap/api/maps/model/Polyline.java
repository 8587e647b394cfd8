// Stand-in for AMap's Polyline (com.amap.api.maps.model): a line kept by the map as its points.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}

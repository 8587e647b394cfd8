// Stand-in for AMap's BitmapDescriptor (com.amap.api.maps.model): the icon of a marker. The map
// draws nothing, so it only keeps what the icon was made from (a bitmap, a resource or a view).
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;
    private final View view;

    BitmapDescriptor(Bitmap bitmap, int resourceId, View view) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.view = view;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }

    /** The view a marker icon was made from (e.g. the info-window layout with the car's name). */
    public View getView() {
        return view;
    }
}

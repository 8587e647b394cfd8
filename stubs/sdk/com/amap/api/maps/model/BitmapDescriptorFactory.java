// Stand-in for AMap's BitmapDescriptorFactory (com.amap.api.maps.model): makes marker icons.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0, null);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId, null);
    }

    /**
     * Keeps the view as it is, while AMap renders it into a bitmap.
     */
    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(null, 0, view);
    }
}

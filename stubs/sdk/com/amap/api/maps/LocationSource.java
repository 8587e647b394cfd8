// Stand-in for AMap's LocationSource (com.amap.api.maps): the code's own source of the phone's
// position; AMap.setMyLocationEnabled(true) activates it and (false) deactivates it.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}

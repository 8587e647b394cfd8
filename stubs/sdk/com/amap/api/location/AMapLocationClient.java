// Stand-in for AMap's AMapLocationClient (com.amap.api.location): hands on to Android's
// LocationManager (GPS_PROVIDER). startLocation answers on the main looper with the last known
// fix, or with error code AMapLocation.NO_FIX when there is none; unless the option asks for one
// fix only, it then passes on every fix the GPS provider reports until stopLocation. With
// setNeedAddress(true) (the default) each fix carries the city and address that Android's Geocoder
// (GeocodeSearch.geocoder) finds for it.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            answer(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                Location last = null;
                try {
                    last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (SecurityException e) {
                    // no location permission: no fix
                }
                answer(last);
                if (option.onceLocation) {
                    started = false;
                } else if (started) {
                    try {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, updates, Looper.getMainLooper());
                    } catch (SecurityException e) {
                        // no location permission: no further fixes
                    }
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(updates);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void answer(Location fix) {
        if (listener == null) return;
        if (fix == null) {
            listener.onLocationChanged(new AMapLocation(LocationManager.GPS_PROVIDER, AMapLocation.NO_FIX));
            return;
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.needAddress) {
            try {
                List<Address> found = GeocodeSearch.geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    if (address.getLocality() != null) location.city = address.getLocality();
                    location.address = GeocodeSearch.formatAddress(address);
                }
            } catch (Exception e) {
                // the Geocoder has no answer: the fix goes without an address
            }
        }
        listener.onLocationChanged(location);
    }
}

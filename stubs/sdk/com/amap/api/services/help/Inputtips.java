// Stand-in for AMap's Inputtips (com.amap.api.services.help): place search handed on to Android's
// Geocoder (GeocodeSearch.geocoder). requestInputtipsAsyn answers on the main looper through
// onGetInputtips: up to 10 places with rCode 1000, or no places with
// AMapException.CODE_SERVICE_UNAVAILABLE when there is no Geocoder or it fails.
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private static final int MAX_TIPS = 10;

    private final Context context;
    private final InputtipsQuery query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        Geocoder geocoder = GeocodeSearch.geocoder(context);
        if (!Geocoder.isPresent()) {
            answer(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(query.getKeyword(), MAX_TIPS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    answer(found);
                }

                @Override
                public void onError(String message) {
                    answer(null);
                }
            });
        } else {
            // Below Android 13 the Geocoder lookup runs on the calling thread and blocks it, while
            // AMap's async request returns at once.
            try {
                answer(geocoder.getFromLocationName(query.getKeyword(), MAX_TIPS));
            } catch (Exception e) {
                answer(null);
            }
        }
    }

    /* found null: the Geocoder failed */
    private void answer(final List<Address> found) {
        final List<Tip> tips = new ArrayList<>();
        if (found != null) {
            for (Address address : found) {
                LatLonPoint point = address.hasLatitude() && address.hasLongitude()
                        ? new LatLonPoint(address.getLatitude(), address.getLongitude()) : null;
                String line = GeocodeSearch.formatAddress(address);
                String district = address.getSubLocality() != null ? address.getSubLocality() : address.getLocality();
                tips.add(new Tip(point == null ? null : point.getLatitude() + "," + point.getLongitude(), point,
                        address.getFeatureName() != null ? address.getFeatureName() : line, district, line));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetInputtips(tips,
                        found == null ? AMapException.CODE_SERVICE_UNAVAILABLE : AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}

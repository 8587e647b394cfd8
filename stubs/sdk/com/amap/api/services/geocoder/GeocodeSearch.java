// Stand-in for AMap's GeocodeSearch (com.amap.api.services.geocoder): reverse geocoding handed on
// to Android's Geocoder. getFromLocationAsyn answers on the main looper through
// onRegeocodeSearched: rCode 1000 with the first address the Geocoder finds (a result without an
// address when it finds none), or AMapException.CODE_SERVICE_UNAVAILABLE when there is no Geocoder
// or it fails. All the AMap stand-ins share one Geocoder per application: geocoder(context) (a
// test gives it addresses through Robolectric's shadowOf(geocoder).setFromLocation).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static Context geocoderContext;
    private static Geocoder geocoder;

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    /** The Geocoder that the AMap stand-ins of this application ask. */
    public static synchronized Geocoder geocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    /** An Android address as one line: its address lines, else its parts from province to place. */
    public static String formatAddress(Address address) {
        StringBuilder text = new StringBuilder();
        if (address.getMaxAddressLineIndex() >= 0) {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) text.append(address.getAddressLine(i));
        } else {
            for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                    address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName()}) {
                if (part != null) text.append(part);
            }
        }
        return text.toString();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int rCode = AMapException.CODE_AMAP_SUCCESS;
                try {
                    if (!Geocoder.isPresent()) throw new IOException("no Geocoder");
                    List<Address> found = geocoder(context).getFromLocation(
                            query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                    result = new RegeocodeResult(found == null || found.isEmpty() ? null
                            : new RegeocodeAddress(formatAddress(found.get(0))));
                } catch (IOException | IllegalArgumentException e) {
                    rCode = AMapException.CODE_SERVICE_UNAVAILABLE;
                }
                if (listener != null) listener.onRegeocodeSearched(result, rCode);
            }
        });
    }
}

// Stand-in for AMap's AMap (com.amap.api.maps): the map behind a MapView. It draws nothing: it
// keeps the markers, lines and camera in memory and calls the listeners the code sets, on the main
// looper:
// - map loaded: once, posted when the view is made;
// - camera: moveCamera and animateCamera set the camera at once; when it changed, onCameraChange is
//   posted, and onCameraChangeFinish too (after the animation's duration for animateCamera);
// - marker click: clickMarker(marker) (a test's tap on a marker, see getMarkers());
// - my location: setMyLocationEnabled(true) activates the LocationSource if the code set one, else
//   a built-in layer asks AMapLocationClient (Android's LocationManager) for fixes every
//   MyLocationStyle.interval; each fix goes to the OnMyLocationChangeListener.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    /** Told when an animated camera move ends; the code only ever passes null. */
    public interface CancelableCallback {
    }

    /* metres per pixel at zoom 0 on the equator: the earth's circumference over a 256-pixel world */
    private static final double METRES_PER_PIXEL_AT_ZOOM_0 = 2 * Math.PI * 6378137 / 256;
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
    private static final long ANIMATION_MS = 250;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapTouchListener mapTouchListener;
    private LocationSource locationSource;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private AMapLocationClient layerClient;
    private boolean paused;

    private final LocationSource.OnLocationChangedListener myLocation = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
        }
    };

    AMap(View view) {
        this.view = view;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /** Adds the markers; with moveToFit the camera then frames them all. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToFit) {
        ArrayList<Marker> added = new ArrayList<>();
        for (MarkerOptions option : options) added.add(addMarker(option));
        if (moveToFit && !added.isEmpty()) fit(options);
        return added;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** A tap on marker: the OnMarkerClickListener's answer (false when none is set). */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, 0);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update, ANIMATION_MS);
    }

    /**
     * The duration times onCameraChangeFinish, but the callback is ignored in this stub and
     * CancelableCallback here has no methods. AMap's CancelableCallback has onFinish and onCancel,
     * which AMap calls when the animation ends or is cut short.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        changeCamera(update, durationMs);
    }

    /** Metres on the ground that one pixel shows at the camera's zoom and latitude. */
    public float getScalePerPixel() {
        return (float) (METRES_PER_PIXEL_AT_ZOOM_0 * Math.cos(Math.toRadians(camera.target.latitude))
                / Math.pow(2, camera.zoom));
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (enabled && locationSource != null) {
            locationSource.activate(myLocation);
        } else if (enabled) {
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setInterval(myLocationStyle.getInterval());
            layerClient = new AMapLocationClient(view.getContext());
            layerClient.setLocationOption(option);
            layerClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    if (location.getErrorCode() == 0) myLocation.onLocationChanged(location);
                }
            });
            if (!paused) layerClient.startLocation();
        } else {
            if (locationSource != null) locationSource.deactivate();
            if (layerClient != null) layerClient.onDestroy();
            layerClient = null;
        }
    }

    void resume() {
        if (paused && layerClient != null) layerClient.startLocation();
        paused = false;
    }

    void pause() {
        paused = true;
        if (layerClient != null) layerClient.stopLocation();
    }

    void destroy() {
        setMyLocationEnabled(false);
        clear();
    }

    void touch(MotionEvent event) {
        if (mapTouchListener != null) mapTouchListener.onTouch(event);
    }

    private void changeCamera(CameraUpdate update, long durationMs) {
        CameraPosition next = update.apply(camera);
        next = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
        if (next.equals(camera)) return;
        camera = next;
        final CameraPosition moved = next;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) cameraChangeListener.onCameraChange(moved);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(moved);
            }
        }, Math.max(0, durationMs));
    }

    /* centres the camera on the points and zooms so that they all fit in the view */
    private void fit(List<MarkerOptions> options) {
        double south = 90, north = -90, west = 180, east = -180;
        for (MarkerOptions option : options) {
            LatLng p = option.getPosition();
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
        }
        LatLng centre = new LatLng((south + north) / 2, (west + east) / 2);
        double cos = Math.cos(Math.toRadians(centre.latitude));
        double spanMetres = Math.max(north - south, (east - west) * cos) * 111320;
        int pixels = Math.min(view.getWidth(), view.getHeight());
        if (pixels <= 0) pixels = 480;
        float zoom = spanMetres == 0 ? camera.zoom
                : (float) (Math.log(METRES_PER_PIXEL_AT_ZOOM_0 * cos * pixels / spanMetres) / Math.log(2));
        moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(centre, zoom, 0, 0)));
    }
}

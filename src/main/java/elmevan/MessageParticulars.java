/*
 * Shows one alarm on an AMap map: a marker at the passed coordinates, the device name, the time,
 * the alarm kind, and an address found by reverse geocoding. onCreateView reads the arguments from
 * newInstance and fills the text views. It then centers the map, adds the marker, creates the
 * geocoder and only then sends the address query, whose result arrives in the listener. The click
 * listener keeps mode and road as 0/1 toggles for satellite view and traffic, zooms the camera,
 * and can hand the point to an external navigation app. Map lifecycle events are forwarded to the
 * TextureMapView.
 */
package elmevan;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.io.File;

public class MessageParticulars extends BackHandledFragment {

    private View rootView;
    private TextureMapView mapView;
    private AMap aMap;

    /**
     * 0 means the normal map and 1 satellite; the iv_mapmode button flips it along with its icon.
     */
    private int mode = 0;
    /**
     * 0 means traffic is hidden and 1 shown; the ll_road button flips it.
     */
    private int road = 0;
    /**
     * Coordinates are kept as decimal strings and parsed with Double.valueOf and parseDouble, so a
     * missing or non-numeric value throws while the map is set up.
     */
    private String centerLat = "", centerLng = "";

    private String devicename = "";
    private String content = "";
    private String time = "";

    private TextView tv_address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_messageparticulars, null);
        mapView = (TextureMapView) rootView.findViewById(R.id.map);
        // The map view must receive create with the saved state before getMap is called; the
        // lifecycle methods below continue this forwarding.
        mapView.onCreate(savedInstanceState);
        // getMap is only called while aMap is unset, so a fragment whose view is rebuilt keeps the
        // map object it already has.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // These keys match the ones newInstance puts into the bundle.
        centerLat = getArguments().getString("centerLat");
        centerLng = getArguments().getString("centerLng");

        devicename = getArguments().getString("devicename");
        content = getArguments().getString("content");
        time = getArguments().getString("time");

        initView();
        initMapView();
        return rootView;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.rall_more);
        rootView.findViewById(R.id.iv_mapmode).setOnClickListener(listener);
        rootView.findViewById(R.id.ll_road).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_plus).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_reduce).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_go).setOnClickListener(listener);

        tv_address = ((TextView) rootView.findViewById(R.id.tv_address));

        ((TextView) rootView.findViewById(R.id.tv_devicename)).setText(devicename);
        ((TextView) rootView.findViewById(R.id.tv_time)).setText(time);
        ((TextView) rootView.findViewById(R.id.tv_content)).setText(getType(content));
    }

    private void initMapView() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);

        // Centers on the alarm point at zoom 16 with no tilt and no rotation.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.valueOf(centerLat), Double.valueOf(centerLng)), 16f, 0, 0)));
        // These steps must run in this order: getAddress uses geocoderSearch, which initGeocoder
        // sets.
        initMarker(centerLat, centerLng);
        initGeocoder();
        getAddress(centerLat, centerLng);
    }

    public void initMarker(String lat, String lng) {
        MarkerOptions markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_sos_marker)))
                .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)))
                .anchor(0.5f, 0.5f)
                .draggable(true);
        aMap.addMarker(markerOption);
    }

    /**
     * 逆地理编码
     */
    public void getAddress(String latitude, String longitude) {
        // The strings are parsed again here. The address is not returned; it comes back later in
        // onRegeocodeSearched.
        LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * Created in initGeocoder and null until then.
     */
    private GeocodeSearch geocoderSearch;

    private void initGeocoder() {
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Results that arrive after the fragment is detached are ignored, since the toasts
                // need the activity.
                if (!isAdded()) return;
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 返回成功
                    // The formatted address is shown only when the result, its address and the
                    // text are all present; otherwise the user gets a no-data toast.
                    if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                        tv_address.setText(result.getRegeocodeAddress().getFormatAddress());
                    } else {
                        Toast.makeText(getActivity(), "无数据", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any code other than success is shown to the user as its number.
                    Toast.makeText(getActivity(), String.valueOf(rCode), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Packs the five strings under the keys onCreateView reads; the two coordinates must be
     * numeric strings.
     */
    public static MessageParticulars newInstance(String centerLat, String centerLng, String devicename, String content, String time) {
        MessageParticulars fragment = new MessageParticulars();
        Bundle bundle = new Bundle();
        bundle.putString("centerLat", centerLat);
        bundle.putString("centerLng", centerLng);
        bundle.putString("devicename", devicename);
        bundle.putString("content", content);
        bundle.putString("time", time);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_mapmode:
                    // Each press flips between the normal and satellite map and swaps the button's
                    // own image to match.
                    if (mode == 0) {
                        ((ImageView) v).setImageResource(R.mipmap.icon_right_map3);
                        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                        mode = 1;
                    } else {
                        ((ImageView) v).setImageResource(R.mipmap.icon_right_map2);
                        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                        mode = 0;
                    }
                    break;
                case R.id.ll_road:
                    if (road == 0) {
                        ((ImageView) rootView.findViewById(R.id.iv_road)).setImageResource(R.mipmap.icon_right_map5);
                        aMap.setTrafficEnabled(true);
                        road = 1;
                    } else {
                        ((ImageView) rootView.findViewById(R.id.iv_road)).setImageResource(R.mipmap.icon_right_map4);
                        aMap.setTrafficEnabled(false);
                        road = 0;
                    }
                    break;
                case R.id.iv_plus:
                    // Each press zooms one level; the built-in zoom controls were hidden in
                    // initMapView.
                    aMap.moveCamera(CameraUpdateFactory.zoomIn());
                    break;
                case R.id.iv_reduce:
                    aMap.moveCamera(CameraUpdateFactory.zoomOut());
                    break;
                case R.id.tv_go:
                    // The stored strings are parsed again, so navigation targets the same point as
                    // the marker.
                    startGaoDeMap(new LatLng(Double.valueOf(centerLat), Double.valueOf(centerLng)));
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The map view gets resume, pause, save and destroy from the matching fragment callbacks,
        // so its rendering and saved state follow the fragment.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void startGaoDeMap(LatLng latLng) {
        Intent intent = new Intent();
        // Builds a navigation URI from the point's latitude and longitude; the other query values
        // are passed exactly as written.
        intent.setData(Uri.parse("androidamap://navi?sourceApplication=appname&poiname=examplepoi&lat="
                + latLng.latitude + "&lon=" + latLng.longitude + "&dev=1&style=2"));
        // The navigation app counts as installed when its data directory exists. Otherwise a toast
        // and a debug log are shown and nothing is launched.
        if (new File("/data/data/com.autonavi.minimap").exists()) {
            getActivity().startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "没有安装高德地图客户端", Toast.LENGTH_LONG).show();
            Log.d("GasStation", "没有安装高德地图客户端");
        }
    }

    public String getType(String type) {
        // The default is switch1, which also covers any value outside 1 to 9.
        String result = getActivity().getResources().getString(R.string.switch1);
        try {
            // Example: "3" gives switch3 and "12" keeps switch1. null or "abc" throw
            // NumberFormatException, and the catch falls back to switch1.
            switch (Integer.valueOf(type).intValue()) {
                case 1:
                    result = getActivity().getResources().getString(R.string.switch1);
                    break;
                case 2:
                    result = getActivity().getResources().getString(R.string.switch2);
                    break;
                case 3:
                    result = getActivity().getResources().getString(R.string.switch3);
                    break;
                case 4:
                    result = getActivity().getResources().getString(R.string.switch4);
                    break;
                case 5:
                    result = getActivity().getResources().getString(R.string.switch5);
                    break;
                case 6:
                    result = getActivity().getResources().getString(R.string.switch6);
                    break;
                case 7:
                    result = getActivity().getResources().getString(R.string.switch7);
                    break;
                case 8:
                    result = getActivity().getResources().getString(R.string.switch8);
                    break;
                case 9:
                    result = getActivity().getResources().getString(R.string.switch9);
                    break;
            }
        } catch (Exception e) {
            result = getActivity().getResources().getString(R.string.switch1);
        }
        return result;
    }

}

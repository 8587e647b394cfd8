/*
 * Shows one shop's position on an AMap map and helps the user get there. newInstance puts the
 * shop's latitude and longitude as strings into the arguments, and those strings are parsed again
 * for the camera, the marker, the reverse-geocoding query, the distance target and the navigation
 * link, so they must be decimal numbers. The map's location layer calls onMyLocationChange, which
 * updates the straight-line distance to the shop. The click listener toggles satellite view and
 * traffic, zooms, and hands navigation to the AMap app. The MapView must receive the fragment's
 * lifecycle calls, which the overrides at the end forward.
 */
package elmevan;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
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
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.io.File;

public class ShopMap extends BackHandledFragment
                     implements AMap.OnMyLocationChangeListener{
    private View rootView;
    private TextureMapView mapView;
    private AMap aMap;
    /**
     * 0 means the normal vector map, 1 the satellite map; flipped by the map-mode button.
     */
    private int mode = 0;
    /**
     * 0 means the traffic layer is off, 1 on.
     */
    private int road = 0;
    /**
     * Shop coordinates as decimal strings from the arguments, parsed anew wherever they are used.
     */
    private String centerLat = "";
    private String centerLng = "";

    /**当前位置经纬度*/
    private LatLonPoint start;
    /**目的地经纬度*/
    private LatLonPoint end;
    private TextView tv_address;
    private GeocodeSearch geocoderSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_shopmap,  null);
        mapView = (TextureMapView) rootView.findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before getMap, which supplies the map
        // used by all later calls.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        centerLat = getArguments().getString("centerLat");
        centerLng = getArguments().getString("centerLng");
        initView();
        // initView must run first because it sets end, which onMyLocationChange reads for the
        // distance.
        initMapView();
        return rootView;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.select_loaction);
        rootView.findViewById(R.id.iv_mapmode).setOnClickListener(listener);
        rootView.findViewById(R.id.ll_road).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_plus).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_reduce).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_go).setOnClickListener(listener);

        tv_address = (TextView)rootView.findViewById(R.id.tv_address);

        // Destination for the distance; a null or non-numeric argument throws here, before the map
        // is set up.
        end = new LatLonPoint(Double.valueOf(centerLat), Double.valueOf(centerLng));
    }

    private void initMapView(){
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(
                        new LatLng(Double.valueOf(centerLat),Double.valueOf(centerLng)),//中心点坐标
                        16f,//设置缩放级别
                        0,//设置倾斜角
                        0//设置旋转角度
                )));

        initMarker(centerLat,centerLng);

        // The geocoder must exist before getAddress, which calls it directly.
        initGeocoder();
        getAddress(centerLat,centerLng);

        // Registered before locationBlue turns on the location layer, which is what produces the
        // fixes.
        aMap.setOnMyLocationChangeListener(this);
        locationBlue();
    }

    //蓝色圆点
    public void locationBlue(){
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // Fully transparent stroke and fill hide the accuracy circle, leaving only the arrow icon.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.map_arrows));// 设置小蓝点的图标
        // Places the icon's horizontal centre, 80% of the way down, on the user's position.
        myLocationStyle.anchor(0.5f, 0.8f);
        myLocationStyle.myLocationType(0) ;
        // Asks for a new fix every 10000 ms, that is every 10 seconds.
        myLocationStyle.interval(10000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    //定位图标
    public void initMarker(String Lat, String Lng){
        // The icon is centred on the shop coordinates; the marker can be dragged, but nothing here
        // reads its new position.
        MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.mipmap.icon_sos_marker)))
                .position(new LatLng(Double.parseDouble(Lat),Double.parseDouble(Lng)))
                .anchor(0.5f, 0.5f)
                .draggable(true);
        aMap.addMarker(markerOption);
    }

    //根据经纬度获取文字描写的地址
    public void getAddress(String latitude,String longitude) {
        // Parses the strings again, so a non-numeric value throws NumberFormatException before any
        // request is sent.
        LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(latitude), Double
                .parseDouble(longitude));
        // 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，
        // 第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        // The answer arrives later in onRegeocodeSearched, set up in initGeocoder.
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    private void initGeocoder(){
        //初始化地址的对象
        geocoderSearch = new GeocodeSearch(getActivity());

        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // The reply can come after the fragment has left its activity; returning early
                // avoids showing a toast without one.
                if (!isAdded()) return;

                if (rCode == AMapException.CODE_AMAP_SUCCESS) {

                    // Any link of the chain can be null, so all are checked before the formatted
                    // address replaces the text of tv_address.
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {

                        tv_address.setText(result.getRegeocodeAddress().getFormatAddress());
                    } else {
                        Toast.makeText(getActivity(),"无数据",Toast.LENGTH_LONG).show();
                    }
                } else {
                        // On any non-success code the raw numeric code itself is shown.
                        Toast.makeText(getActivity(),String.valueOf(rCode),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_mapmode: //地图模式
                    // Each tap flips between the two states, and the icon changes with the state
                    // so it always matches the current mode.
                    if(mode == 0) {
                        ((ImageView)v).setImageResource(R.mipmap.icon_right_map3);
                        aMap.setMapType(AMap.MAP_TYPE_SATELLITE); //卫星地图模式
                        mode = 1;
                    }else{
                        ((ImageView)v).setImageResource(R.mipmap.icon_right_map2);
                        aMap.setMapType(AMap.MAP_TYPE_NORMAL); //矢量地图模式
                        mode = 0;
                    }
                    break;
                case R.id.ll_road:  //路况
                    if(road == 0) {
                        ((ImageView)rootView.findViewById(R.id.iv_road)).setImageResource(R.mipmap.icon_right_map5);
                        aMap.setTrafficEnabled(true);
                        road = 1;
                    }else{
                        ((ImageView)rootView.findViewById(R.id.iv_road)).setImageResource(R.mipmap.icon_right_map4);
                        aMap.setTrafficEnabled(false);
                        road = 0;
                    }
                    break;
                case R.id.iv_plus: //放大
                    aMap.moveCamera(CameraUpdateFactory.zoomIn());
                    break;
                case R.id.iv_reduce: //缩小
                    aMap.moveCamera(CameraUpdateFactory.zoomOut());
                    break;
                case R.id.tv_go:
                    // Navigates to the coordinates from the arguments, not to the marker, even if
                    // the marker was dragged.
                    startGaoDeMap(new LatLng(Double.valueOf(centerLat),Double.valueOf(centerLng)));
                    break;
            }
        }
    };


    /**
     * Both strings are stored under the keys onCreateView reads back; building the fragment any
     * other way leaves the arguments null and onCreateView throws.
     */
    public static ShopMap newInstance(String centerLat, String centerLng) {
        ShopMap fragment = new ShopMap();
        Bundle bundle=new Bundle();
        bundle.putString("centerLat", centerLat);
        bundle.putString("centerLng", centerLng);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void startGaoDeMap(LatLng latLng){
        // The navigation URI carries the destination as its lat and lon parameters; all other
        // parameters are fixed.
        Intent intent =new Intent();
        /**
         * 使用高德地图
         */
        intent.setData(Uri.parse("androidamap://navi?sourceApplication=appname" + "&poiname=northwind" + "&lat="
                + latLng.latitude + "&lon=" + latLng.longitude + "&dev=1"
                + "&style=2"));
        // 判断是否安装了高德地图客户端
        if(new File("/data/data/com.autonavi.minimap").exists()) {
            // The app counts as installed when its data directory exists; otherwise a toast and a
            // debug log report it missing and nothing is started.
            getActivity().startActivity(intent);
        }else {
            Toast.makeText(getActivity(),"没有安装高德地图客户端",Toast.LENGTH_LONG).show();
            Log.d("GasStation", "没有安装高德地图客户端");
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call is passed on to the MapView so it pauses, resumes, saves and
        // releases its rendering in step with the fragment.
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

    @Override
    public void onMyLocationChange(Location location) {

        // A null location is ignored, keeping the last distance on screen.
        if(location != null) {
            // first must be taken before start is overwritten on the next line, or it could never
            // be true.
            boolean first = start == null;
            // calculateLineDistance returns metres; dividing by 1000f gives kilometres, printed as
            // a raw float between the two resource strings, so 2500 m shows as 2.5 and 1500 m as
            // 1.5.
            start = new LatLonPoint(location.getLatitude(), location.getLongitude());
            /**计算两点之间的距离*/
            ((TextView)rootView.findViewById(R.id.tv_distance)).setText(getResources().getString(R.string.distance) +
                    AMapUtils.calculateLineDistance(new LatLng(start.getLatitude(),start.getLongitude()),
                                                    new LatLng(end.getLatitude(),end.getLongitude())) /1000f
                            + getResources().getString(R.string.unit3));

            // The first fix moves the camera to the shop at zoom 16; later ones (about every 10 s)
            // keep the user's pan or zoom.
            if (first) aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(
                            new LatLng(Double.valueOf(centerLat), Double.valueOf(centerLng)),//中心点坐标
                            16f,//设置缩放级别
                            0,//设置倾斜角
                            0//设置旋转角度
                    )));
        }
    }
}

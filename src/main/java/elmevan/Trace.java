/*
 * Shows one tracked device on an AMap map and follows it live. onCreateView sets up the map and
 * its controls, then initData fetches the device once; on the success code it centres the camera,
 * stores the first position in tracks, draws the marker and a track line, fills the status views,
 * asks for a street address and starts a timer. Each timer tick calls pollDevice, which repeats
 * the request, appends the new position and has moveCar slide the marker there and redraw the
 * line. The lifecycle overrides pass events to the map view, hold a screen wake lock while resumed
 * and cancel the timer on destroy.
 */
package elmevan;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.MessageForSimple;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

/**
 * A fragment whose map view, wake lock and timer are all tied to its own lifecycle callbacks
 * below.
 */
public class Trace extends BackHandledFragment {
    private TextureMapView mapView;
    private AMap aMap;
    private Polyline polyline;
    private View rootView;
    /**
     * Map type toggle: 0 means normal map, 1 means satellite. Only the click listener flips it.
     */
    private int mode = 0;
    /**
     * Traffic layer toggle: 0 means off, 1 means on.
     */
    private int road = 0;
    private TextView tv_address;
    private GeocodeSearch geocoderSearch;
    /**
     * Every position received since the view was made, in arrival order. Element 0 is where the
     * marker and line start, and the last element is where moveCar sends the marker.
     */
    private ArrayList<LatLng> tracks;
    MarkerOptions markerOption;
    /**
     * Stays null until the first successful load reaches initMarker.
     */
    private Marker markerCar=null;
    /**
     * Null until timing runs. Each call to timing replaces it.
     */
    private Timer timer;

    /**
     * Made in initView, then acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock mWakeLock;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_trace, null);
        mapView = (TextureMapView) rootView.findViewById(R.id.map);
        // The map view gets the bundle that onSaveInstanceState filled, so it can restore its own
        // state.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        tracks = new ArrayList<>();//创建列表
        // The order matters: initView needs rootView, initMapView needs aMap, and initData goes
        // last because its callback writes to the views, tracks and the map.
        initView();
        initMapView();
        initData();


        return rootView;
    }

    private void  initData(){//基本信息
        // The request runs asynchronously, and the rest of the setup happens in onResponse.
        ApiUtil.getApiService().getDevice(DemoApplication.getToken(), DemoApplication.getDeviceid()).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    // Only the code string 10008 counts as success. Any other code shows the
                    // server message in a toast.
                    if (entity.getCode() .equals("10008")) {
                        // Zoom 16, tilt 0 and bearing 0 give a flat, north-up view around the
                        // device.
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new
                                LatLng(Double.valueOf(entity.getData().getLat()).doubleValue(), Double.valueOf(entity.getData().getLng()).doubleValue()), 16, 0, 0)));

                        // This becomes element 0, which initMarker reads on the next line.
                        tracks.add(new LatLng(Double.parseDouble(entity.getData().getLat()),Double.parseDouble(entity.getData().getLng())));
                        initMarker(DemoApplication.getmarker(entity.getData().getIcon()), entity.getData().getDevicename());
                        ((TextView) rootView.findViewById(R.id.tv_time)).setText(entity.getData().getReporttime());
                        ((TextView) rootView.findViewById(R.id.tv_gpstime)).setText(entity.getData().getReporttime());
                        ((TextView) rootView.findViewById(R.id.tv_devicename)).setText(entity.getData().getDevicename());
                        ((TextView) rootView.findViewById(R.id.tv_state)).setText((entity.getData().isonline()?getResources().getString(R.string.online):getResources().getString(R.string.up_pull_leave)));
                        ((TextView) rootView.findViewById(R.id.tv_state)).setTextColor((entity.getData().isonline()?getResources().getColor(R.color.isline):getResources().getColor(R.color.textcolor2)));
                        ((TextView) rootView.findViewById(R.id.tv_power)).setText((entity.getData().isonline()?entity.getData().getPower() + getResources().getString(R.string.unit2):""));
                        ((ImageView) rootView.findViewById(R.id.iv_power)).setImageResource((entity.getData().isonline()?DemoApplication.getPower(entity.getData().getPower()):R.mipmap.icon_unline));
                        ((TextView) rootView.findViewById(R.id.tv_speed)).setText(entity.getData().getSpeed() + getResources().getString(R.string.unit1));
                        // The geocoder is built before getAddress because getAddress sends its
                        // query through geocoderSearch.
                        initGeocoder();
                        getAddress(entity.getData().getLat(), entity.getData().getLng());
                        // Polling starts only here, after a success, so markerCar and polyline
                        // already exist when moveCar first runs.
                        timing();
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A null body from an error response, or a coordinate that cannot be parsed,
                    // lands here. The views are then left as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                // The reply can arrive after the fragment is detached, when getResources would
                // throw.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }


    private void  pollDevice(){//动的点
        ApiUtil.getApiService().getDevice(DemoApplication.getToken(), DemoApplication.getDeviceid()).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    if (entity.getCode() .equals("10008")) {
                        LatLng position=new LatLng(Double.valueOf(entity.getData().getLat()).doubleValue(), Double.valueOf(entity.getData().getLng()).doubleValue());
                        // changeLatLng keeps the user's current zoom, unlike the fixed zoom 16 set
                        // in initData.
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(position));

                        tracks.add(new LatLng(Double.parseDouble(entity.getData().getLat()),Double.parseDouble(entity.getData().getLng())));

                        // This must run after the append, because moveCar reads the last element
                        // as the target.
                        moveCar();
                        ((TextView) rootView.findViewById(R.id.tv_time)).setText(entity.getData().getGsmtime());
                        ((TextView) rootView.findViewById(R.id.tv_gpstime)).setText(entity.getData().getReporttime());
                        ((TextView) rootView.findViewById(R.id.tv_devicename)).setText(entity.getData().getDevicename());
                        ((TextView) rootView.findViewById(R.id.tv_state)).setText((entity.getData().isonline()?getResources().getString(R.string.online):getResources().getString(R.string.up_pull_leave)));
                        ((TextView) rootView.findViewById(R.id.tv_power)).setText(entity.getData().getPower() + getResources().getString(R.string.unit2));
                        ((ImageView) rootView.findViewById(R.id.iv_power)).setImageResource(DemoApplication.getPower(entity.getData().getPower()));
                        ((TextView) rootView.findViewById(R.id.tv_speed)).setText(entity.getData().getSpeed() + getResources().getString(R.string.unit1));
                        // Each poll builds a new GeocodeSearch that replaces the field, then
                        // requests the address for the new point.
                        initGeocoder();
                        getAddress(entity.getData().getLat(), entity.getData().getLng());
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }


    private void initView() {
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // While held, this lock keeps the screen on but dimmed.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyTag");

        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.trace_title);
        // All four controls share one listener, which tells them apart by view id.
        rootView.findViewById(R.id.iv_mapmode).setOnClickListener(listener);
        rootView.findViewById(R.id.ll_road).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_plus).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_reduce).setOnClickListener(listener);
        tv_address = (TextView) rootView.findViewById(R.id.tv_address);
    }

    private void initMapView() {
        // The built-in zoom buttons are hidden because iv_plus and iv_reduce already zoom.
        // Rotation gestures are also off, so the map stays north-up.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(true);
    }

    private void initMarker(int marker, String name) {

        // The inflated view is turned into the marker's image by fromView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);//自定义 覆盖物
        ((TextView) view.findViewById(R.id.title)).setText(name);
        ((ImageView) view.findViewById(R.id.marker)).setImageResource(marker);
        // A draggable marker can be moved by the user. The next moveCar puts it back on the latest
        // point with setPosition.
        markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(view)).position(tracks.get(0)).draggable(true);
        // clear removes every overlay on the map, including any earlier marker and line, so
        // repeated calls do not stack them.
        aMap.clear();//移除所有覆盖物clear;
        if(markerCar!=null){
            markerCar.destroy();//移除标注
            markerCar=null;
        }

        if(polyline != null) {
            // Only the reference is dropped here. The line it pointed to was already removed by
            // clear.
            polyline = null;//删除轨迹
        }

        markerCar=aMap.addMarker(markerOption);//添加覆盖物
        // The track starts as the same point added twice, a zero-length line. moveCar later
        // replaces all of its points.
        polyline = aMap.addPolyline((new PolylineOptions()).add(tracks.get(0)).add(tracks.get(0)).width(10.0F).color(Color.argb(255, 0, 193, 114)));//添加轨迹
    }
    /**
     * Requires initMarker to have run. The marker slides from where it is to the newest point of
     * tracks in 1000 ms, which finishes well before the next poll 10000 ms later.
     */
    private void moveCar(){
        Animation animation = new TranslateAnimation(tracks.get(tracks.size()-1));
        animation.setDuration(1000);//动画时间
        animation.setInterpolator(new LinearInterpolator());//差值器
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {

            }
        });
        markerCar.setAnimation(animation);//设置动画
        // The marker is set to the final point so it rests there no matter how the animation runs.
        markerCar.setPosition(tracks.get(tracks.size()-1));
        // The whole list is handed over each time, so the line grows by one point per poll. For
        // example, after 30 polls it holds 31 points.
        polyline.setPoints(tracks);
        markerCar.startAnimation();
    }


    public void getAddress(String latitude, String longitude) {
        // parseDouble throws on strings that are not numbers. Both callers run this inside their
        // try blocks.
        LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));//初始化经纬度
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        // The answer arrives later in the listener set up by initGeocoder.
        geocoderSearch.getFromLocationAsyn(query);// 异步查询地址
    }

    private void initGeocoder() {
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            // 逆地址查询监听
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {// 逆地址查询结果
                // The search can finish after the fragment is detached, so the reply is then
                // ignored.
                if (!isAdded()) return;
                // 解析result获取地址描述信息
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    // Each step is null-checked because a successful search can still come back
                    // without a formatted address.
                    if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                        String addressName = result.getRegeocodeAddress().getFormatAddress(); // 逆地理编码不是每次都可以得到对应地址信息
                        tv_address.setText(addressName);
                    } else {
                        Toast.makeText(getActivity(), "无数据", Toast.LENGTH_LONG).show();
                    }
                } else {// 如果抛出异常，可以根据异常码(rCode)返回异常类型，此时地址信息为空
                    // On failure the toast shows only the numeric result code.
                    Toast.makeText(getActivity(), String.valueOf(rCode), Toast.LENGTH_LONG).show();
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
            switch (v.getId()) {
                case R.id.iv_mapmode:
                    // The button icon is swapped together with the map type, so it always matches
                    // the current mode.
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
                    // Each tap zooms in or out by one level.
                    aMap.moveCamera(CameraUpdateFactory.zoomIn());
                    break;
                case R.id.iv_reduce:
                    aMap.moveCamera(CameraUpdateFactory.zoomOut());
                    break;
            }
        }
    };

    /**
     * Turns on the map's own location dot for this phone, drawn with a custom arrow icon.
     */
    public void locationBlue() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // Alpha 0 makes the accuracy circle's border and fill invisible, so only the arrow shows.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));//设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.map_arrows));
        // The anchor is centred across the icon and 80 percent of the way down it.
        myLocationStyle.anchor((float)0.5, (float)0.8);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE);  // 连续定位，定位点随设备方向旋转
        // Asks for a new location fix every 10000 ms.
        myLocationStyle.interval(10000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);//设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
    }


    public static Trace newInstance() {
        // No arguments bundle is set. All data comes from DemoApplication and the network.
        Trace fragment = new Trace();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Paired with the release in onPause, so each acquire is matched and the screen is only
        // held on while the fragment is resumed.
        mWakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        mWakeLock.release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops any further polls. Requests already in flight can still call
        // back, which is why the callbacks check isAdded.
        try {
            if (timer != null) {
                timer.cancel();
            }
            // Any exception thrown here is swallowed so that destroy always completes.
            mapView.onDestroy();
        } catch (Exception e) {
        }
    }

    public void timing(){
        // Timer(true) runs on a daemon thread. The first poll comes 10000 ms after the first
        // successful load, then one every 10000 ms until onDestroy cancels it. A view made again
        // loads again: the timer it had is cancelled before the new one replaces it.
        if (timer != null) {
            timer.cancel();
        }
        timer=new Timer(true);
        TimerTask task=new TimerTask() {
            @Override
            public void run() {
                // pollDevice only queues a request, so run returns at once and the timer thread
                // never waits on the network.
                pollDevice();
            }
        };
        // schedule uses fixed-delay timing, so each 10000 ms gap is counted from when the previous
        // run actually started.
        timer.schedule(task,10000,10000);
    }
}

/*
 * Shows one lost-vehicle notice on an AMap map and lets the user take part in the search for it.
 * onCreateView reads the notice id, coordinates, order id and vehicle name from the arguments. It
 * then sets up the views and the map before starting two requests. The getlost reply supplies the
 * image drawn into the vehicle marker, and the lostorder reply decides whether the start action or
 * the end, found, call and close set is shown. The orderid and peopletel fields are rewritten by
 * these replies and read by later clicks, so those clicks act on whatever the last successful
 * reply stored. A one-shot location request fills nowlatlng, and a reverse geocoder is prepared to
 * show an address as a toast.
 */
package elmevan;

import activity.SonActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimple;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;
import com.wq.cycling.ui.ChatActivity;

import elmevan.backhandle.BackHandledFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.dialog.DialogFromMiddle;

/**
 * Instances are meant to come from newInstance, since onCreateView reads every value from the
 * argument bundle. The class is its own marker-click listener, so every marker on this map opens
 * the notice detail screen.
 */
@SuppressLint("all")
public class FindCarNotice_B extends BackHandledFragment implements AMap.OnMarkerClickListener {

    /**
     * view holds the marker layout most recently inflated by initMarker. The delayed runnable
     * reads this field rather than a local, so it renders whichever layout is current when it
     * runs.
     */
    private View rootView, view;
    private TextureMapView mapView;
    private AMap aMap;
    /**
     * mode and road are two-state toggles flipped by the map-type and traffic buttons. A value of
     * 0 means normal map and no traffic, and 1 means satellite and traffic on.
     */
    private int mode = 0;
    private int road = 0;
    private GeocodeSearch geocoderSearch;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    /**
     * Stays null until the location listener gets a fix with error code 0; initMyMarker needs it
     * set.
     */
    private LatLng nowlatlng;
    private View ll_start, ll_end, ll_call, iv_zhaodao;
    /**
     * An orderid of "0" means no order: lostorder is then sent with null instead. After a
     * successful lostorder reply, orderid holds the server's id. peopletel stays "" until a follow
     * or lostorder reply fills it.
     */
    private String lostid = "", lat = "", lng = "", orderid = "", carname = "", peopletel = "";
    /**
     * A new dialog is built on each click of the found button, so this field only ever refers to
     * the latest one.
     */
    private DialogFromMiddle dialogFormMiddle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root params are not applied from the
        // container.
        rootView = inflater.inflate(R.layout.fragment_findcarnotice_b, null);
        // These five reads expect the bundle built by newInstance; with no arguments set,
        // getArguments returns null.
        lostid = getArguments().getString("lostid");
        lat = getArguments().getString("lat");
        lng = getArguments().getString("lng");
        orderid = getArguments().getString("orderid");
        carname = getArguments().getString("carname");
        mapView = (TextureMapView) rootView.findViewById(R.id.map);
        // The map view's lifecycle is forwarded by hand: onCreate here, then onResume, onPause,
        // onSaveInstanceState and onDestroy further down.
        mapView.onCreate(savedInstanceState);
        // A view made again (the fragment kept) has a map of its own.
        aMap = mapView.getMap();
        // The order matters. initView must look up ll_start, ll_end, ll_call and iv_zhaodao, and
        // initMapView must configure aMap, before initData's callbacks touch them.
        initView();
        initMapView();
        initData();
        return rootView;
    }

    private void initData(){
        // Only the image fields of this reply are used. The marker position always comes from the
        // lat and lng arguments, not from the server.
        ApiUtil.getApiService().getlost(DemoApplication.getToken(),lostid).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity=response.body();
                    EntityForSimple data=entity.getData();
                    // "10008" is the success code checked by every request in this class. The
                    // images are tried in the order img1, img2, img3, and the first non-empty one
                    // is used. If all three are empty, the marker is placed without an image URL,
                    // as on the error paths below.
                    if (entity.getCode().equals("10008")){
                        if (!data.getImg1().isEmpty()){
                            initMarker(lat,lng, data.getImg1());
                        }else{
                            if (!data.getImg2().isEmpty()){
                                initMarker(lat,lng, data.getImg2());
                            }else{
                                if (!data.getImg3().isEmpty()){
                                    initMarker(lat,lng, data.getImg3());
                                }else{
                                    initMarker(lat,lng,"");
                                }
                            }
                        }

                    }else{
                        initMarker(lat,lng,"");
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    initMarker(lat,lng,"");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {}
        });

        // Asks for the user's order on this notice. For example, with orderid "0" the request
        // carries null, and a 10008 reply with id "57" sets orderid to "57" for later apply calls.
        ApiUtil.getApiService().lostorder(DemoApplication.getToken(),lostid,orderid.equals("0")?null:orderid).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity=response.body();
                    if (entity.getCode().equals("10008")){
                            // This is the following state: end, found, call and the rl_close panel
                            // are shown and start is hidden. peopletel is kept for the call and
                            // chat buttons.
                            orderid=entity.getData().getId();
                            ll_end.setVisibility(View.VISIBLE);
                            ll_start.setVisibility(View.GONE);
                            iv_zhaodao.setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.rl_close).setVisibility(View.VISIBLE);
                            peopletel=entity.getData().getPeopletel();
                            ll_call.setVisibility(View.VISIBLE);
                    }else if (entity.getCode().equals("20013")){
                        ll_end.setVisibility(View.GONE);
                        ll_start.setVisibility(View.VISIBLE);
                        iv_zhaodao.setVisibility(View.GONE);
                        rootView.findViewById(R.id.rl_close).setVisibility(View.GONE);
                        ll_call.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {}
        });
    }


    /**
     * ll_start is made visible up front so the start action is on screen before lostorder answers.
     * The click listener below dispatches every button by id.
     */
    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.lose_message);
        rootView.findViewById(R.id.iv_mapmode).setOnClickListener(listener);
        rootView.findViewById(R.id.ll_road).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_plus).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_reduce).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_more).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_close).setOnClickListener(listener);
        ll_start = rootView.findViewById(R.id.ll_start);
        ll_end = rootView.findViewById(R.id.ll_end);
        ll_call = rootView.findViewById(R.id.ll_call);
        ll_start.setVisibility(View.VISIBLE);
        ll_start.setOnClickListener(listener);
        ll_end.setOnClickListener(listener);
        ll_call.setOnClickListener(listener);
        rootView.findViewById(R.id.tv_chat).setOnClickListener(listener);
        iv_zhaodao = rootView.findViewById(R.id.iv_zhaodao);
        iv_zhaodao.setOnClickListener(listener);

    }

    /**
     * The zoom buttons are off because iv_plus and iv_reduce zoom instead. The camera starts at a
     * fixed position with zoom 16 until initMarker moves it to the notice.
     */
    private void initMapView() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(39.90403, 116.407525), 16f, 0, 0)));
        // The geocoder and marker listener are set up before location starts, so both exist by the
        // time any callback can arrive.
        initGeocoder();
        aMap.setOnMarkerClickListener(this);
        initLocation();

    }

    /**
     * Places the notice marker at lat and lng with the image at url drawn into a custom layout.
     * The camera moves at once, while the marker itself is added one second later.
     */
    public void initMarker(final String lat, final String lng, String url) {
        // A null or non-numeric lat or lng ends here with nothing reported. The camera then stays
        // where initMapView put it and no marker is added.
        try {
        final LatLng position = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
        view = getActivity().getLayoutInflater().inflate(
                R.layout.map_custom_info_window1, null);
        // A failing, pending or absent image shows icon_headcar instead, so the marker always has
        // an image to capture.
        Glide.with(getActivity())
                .load(url)
                .error(R.mipmap.icon_headcar)
                .placeholder(R.mipmap.icon_headcar)
                .fallback(R.mipmap.icon_headcar)
                .into((ImageView) view.findViewById(R.id.header));

        // 延迟添加标记，等待图片加载到视图中
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // BitmapDescriptorFactory.fromView copies the view as it is when this runs, one
                // second after Glide started. An image that arrives later never reaches the
                // marker, which keeps the icon_headcar placeholder.
                MarkerOptions markerOption = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromView(view))
                        .position(position)
                        .anchor(0.5f, 0.5f)
                        .draggable(true);
                // The runnable was posted through a Handler made on this thread, so the marker is
                // added on the main thread. Clicks on it go to onMarkerClick.
                aMap.addMarker(markerOption);

            }
        }, 1000);

        // Zoom 16 with no tilt or bearing, centred on the notice. This happens before the marker
        // appears a second later.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                position, 16f, 0, 0)));
    } catch (Exception e) {
    }
    }


    /**
     * Adds a marker at the user's own position using the drawable DemoApplication.getmarker("2")
     * returns. nowlatlng must already be set by a successful location fix.
     */
    public void initMyMarker() {
        MarkerOptions markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), DemoApplication.getmarker("2"))))
                .position(nowlatlng)
                .anchor(0.5f, 0.5f)
                .draggable(true);
        aMap.addMarker(markerOption);
    }

    /**
     * Both strings must parse as doubles; a bad value throws NumberFormatException here because
     * nothing catches it. The query uses a 200 search radius in AMAP coordinates. The answer
     * arrives later in onRegeocodeSearched, so initGeocoder must have run first.
     */
    public void getAddress(String latitude, String longitude) {
        LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(latitude),
                Double.parseDouble(longitude));
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    private void initGeocoder() {
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // The outcome is always a toast: the formatted address, the fixed 无数据 text when
                // any part of the result is null, or the numeric result code on failure.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null
                            && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress()
                            .getFormatAddress() != null) {
                        Toast.makeText(getActivity(), result.getRegeocodeAddress().getFormatAddress(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "无数据", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), String.valueOf(rCode), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }

        });
    }

    private void initLocation() {
        // The application context keeps the client from holding on to the activity. Because the
        // option is one-shot, the listener normally stores a single fix.
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        locationClient.setLocationOption(getDefaultOption());
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setGpsFirst(false);//不使用gps优先
        mOption.setHttpTimeOut(30000);//网络请求超时时间30秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        mOption.setOnceLocation(true);//单次定位
        mOption.setOnceLocationLatest(true);//等待wifi刷新
        mOption.setSensorEnable(false);//不使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(true); //使用缓存定位
        return mOption;
    }

    /**
     * Every value is passed as a string, including the coordinates, which initMarker parses later.
     * Pass "0" as orderid when there is no order yet.
     */
    public static FindCarNotice_B newInstance(String lostid, String lat, String lng, String orderid, String carname) {
        FindCarNotice_B fragment = new FindCarNotice_B();
        Bundle bundle = new Bundle();
        bundle.putString("lostid", lostid);
        bundle.putString("lat", lat);
        bundle.putString("lng", lng);
        bundle.putString("orderid", orderid);
        bundle.putString("carname", carname);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pausing and resuming the fragment must reach the map view too, or the map keeps
        // rendering while hidden.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    // 保存地图的当前状态
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its state in the same bundle that onCreateView later hands to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Setting the client to null means a later onDestroy will not release it a second time.
        if (null != locationClient) {
            // 释放定位客户端
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Opens the same detail screen as the tv_more button, identified by Constant.ReportLoss_G
        // and the lostid. Returning false leaves the map's own marker-click behaviour to run as
        // well.
        Intent intent= new Intent(getActivity(),SonActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt("code", Constant.ReportLoss_G);
        bundle.putString("lostid",lostid);
        intent.putExtras(bundle);
        startActivity(intent);
        return false;
    }

    //设置定位回调监听
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // With the one-shot option this normally fires once. Only the latest fix is kept; a
            // failed location (an error code) is no fix.
            if (null != loc && loc.getErrorCode() == 0) {
                // Only a fix with error code 0 replaces nowlatlng, so a failed attempt keeps any
                // earlier position.
                nowlatlng = new LatLng(loc.getLatitude(), loc.getLongitude());
            }
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every wired view shares this listener, so each case is keyed by the clicked view's
            // id.
            switch (v.getId()) {
                // Found is two steps. The dialog's confirm action is set first, then lostorder is
                // queried again so orderid is current. The dialog opens only on a 10008 reply, and
                // confirming sends apply with that orderid.
                case R.id.iv_zhaodao:
                    dialogFormMiddle = new DialogFromMiddle(getActivity());
                    dialogFormMiddle.setSureListener(new DialogFromMiddle.Sure() {
                        @Override
                        public void onSure() {
                            ApiUtil.getApiService().apply(DemoApplication.getToken(),orderid).enqueue(new Callback<MessageForSimple>() {
                                @Override
                                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                                    try {
                                        MessageForSimple entity=response.body();
                                        // On success the host activity is closed after the message
                                        // is shown; any other code only shows the server's
                                        // message.
                                        if (entity.getCode().equals("10008")){
                                            Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                            getActivity().finish();
                                        }else{
                                            Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<MessageForSimple> call, Throwable t) {
                                    // getResources throws when the fragment is no longer attached,
                                    // so a late failure on a closed screen is dropped.
                                    if (!isAdded()) return;
                                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                }
                            });


                        }
                    });
                    ApiUtil.getApiService().lostorder(DemoApplication.getToken(),lostid,orderid.equals("0")?null:orderid).enqueue(new Callback<MessageForSimple>() {
                        @Override
                        public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                            try {
                                MessageForSimple entity=response.body();
                                if (entity.getCode().equals("10008")){
                                    orderid=entity.getData().getId();
                                    // The dialog text includes carname, taken from the arguments.
                                    dialogFormMiddle.show("寻车成功", "恭喜您，找到车辆（" + carname + "）归还给车主后，您将获得悬赏金。", "", "", "", "", true);
                                }else{
                                    Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<MessageForSimple> call, Throwable t) {}
                    });
                    break;
                // Start asks the server to follow this notice. Only a 10008 reply switches the
                // buttons, so other codes leave the start state in place with a toast.
                case R.id.ll_start:
                    ApiUtil.getApiService().follow(DemoApplication.getToken(),lostid).enqueue(new Callback<MessageForSimple>() {
                        @Override
                        public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                            try {
                                MessageForSimple entity=response.body();
                                if (entity.getCode().equals("10008")){
                                    // The same visible set as a 10008 reply from lostorder,
                                    // and the same order: 电话联系 calls its peopletel.
                                    peopletel=entity.getData().getPeopletel();
                                    ll_start.setVisibility(View.GONE);
                                    ll_end.setVisibility(View.VISIBLE);
                                    iv_zhaodao.setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.rl_close).setVisibility(View.VISIBLE);
                                    ll_call.setVisibility(View.VISIBLE);
                                }else{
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

                    break;
                // The buttons swap back before the server answers. A 10008 reply returns the host
                // SonActivity through backTask; other codes or a failure only show a toast and
                // keep the swapped buttons.
                case R.id.ll_end:
                    ll_end.setVisibility(View.GONE);
                    ll_start.setVisibility(View.VISIBLE);

                    ApiUtil.getApiService().unfollow(DemoApplication.getToken(),lostid).enqueue(new Callback<MessageForSimple>() {
                        @Override
                        public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                            try {
                                MessageForSimple entity=response.body();
                                if (entity.getCode().equals("10008")){
                                    ((SonActivity)getActivity()).backTask();
                                }else{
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

                    break;
                // The icon is swapped together with the map type so the button shows the current
                // mode.
                case R.id.iv_mapmode:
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
                // The icon sits on a child iv_road view, not on the clicked ll_road, so it is
                // looked up from rootView.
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
                // Each press moves the camera by one zoom level without animation.
                case R.id.iv_plus:
                    aMap.moveCamera(CameraUpdateFactory.zoomIn());
                    break;
                case R.id.iv_reduce:
                    aMap.moveCamera(CameraUpdateFactory.zoomOut());
                    break;

                case R.id.tv_more:
                    Intent intent = new Intent(getActivity(), SonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", Constant.ReportLoss_G);
                    bundle.putString("lostid",lostid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // The order is fetched again before chat so peopletel is current. The peopletel
                // value is passed as the chat userId, and an empty one stops the chat with a
                // toast.
                case R.id.tv_chat:
                    ApiUtil.getApiService().lostorder(DemoApplication.getToken(),lostid,orderid.equals("0")?null:orderid).enqueue(new Callback<MessageForSimple>() {
                        @Override
                        public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                            try {
                                MessageForSimple entity=response.body();
                                if (entity.getCode().equals("10008")){
                                    orderid=entity.getData().getId();
                                    peopletel=entity.getData().getPeopletel();
                                    if (!peopletel.isEmpty()){
                                        startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId",peopletel));
                                    }else{
                                        Toast.makeText(getActivity(), "无联系人信息", Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<MessageForSimple> call, Throwable t) {}
                    });

                    break;

                case R.id.ll_call:
                    // Uses peopletel as last stored by a follow or lostorder reply; before either
                    // succeeds it is still "".
                    DemoApplication.call(peopletel, getActivity());
                    break;
                case R.id.tv_close:
                    // Only hides the panel; a later 10008 reply from lostorder or follow shows it
                    // again.
                    rootView.findViewById(R.id.rl_close).setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
}

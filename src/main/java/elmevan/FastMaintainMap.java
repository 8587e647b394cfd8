/*
 * Shows a map screen for booking a repair, a home visit or a tow, where the user picks the service
 * address by moving the map centre or searching. Each time the camera settles, the centre is
 * reverse-geocoded into the address field and nearby repair shops are fetched and drawn as
 * markers. The device location feeds the blue dot and, on the first fix only, moves the camera.
 * The bottom card is rebuilt by initViewState from the mode, time, price, fault and shop fields,
 * which the dialogs change. The confirm button checks these fields and opens SonActivity with
 * them.
 */
package elmevan;

import activity.SonActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimpleList;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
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
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.MySharePerference;
import util.adapter.SearchAdapter;
import util.dialog.DialogForTcShop;
import util.dialog.DialogFroMaintainItem;
import util.dialog.DialogFromBottom2;

/**
 * function:即时抢修、预约上门与拖车服务的地图页面
 */
@SuppressLint("all")
public class FastMaintainMap extends BackHandledFragment implements Inputtips.InputtipsListener,
        LocationSource, AMapLocationListener {
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.lv_searchlist)
    ListView lvSearchlist;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ll_time)
    LinearLayout llTime;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    /**
     * ButterKnife binds this to the same R.id.map view that onCreateView also looks up into
     * mapView; the map is driven only through mapView and aMap.
     */
    @BindView(R.id.map)
    TextureMapView map;
    /**
     * Released in onDestroyView; the bound views must not be touched after that.
     */
    Unbinder unbinder;
    private View rootView;
    private TextureMapView mapView;
    private AMap aMap;
    /**
     * String form of the camera target, rewritten on every camera move and sent as lat/lng on
     * confirm; empty until the camera first moves.
     */
    private String centerLat = "";
    private String centerLng = "";
    /**
     * The same list instance is handed to the adapter, so onGetInputtips clears and refills it in
     * place and then notifies the adapter.
     */
    List<Tip> mlist = new ArrayList<>();
    private SearchAdapter adapter;
    /**
     * Coordinates of the first location fix; both stay 0 until then, and the locate button treats
     * 0 as "no fix yet".
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * Cleared after the first successful fix, so only that fix moves the camera.
     */
    boolean isFirstLocation = true;
    private GeocodeSearch geocoderSearch;
    //地址
    String address = "";
    //区分入口(0:立即拖修，1：预约上门，2：拖车服务)
    String from = "0";
    //时间(立即、selectedtime)
    String time = "现在";
    //维修项目或者预约上门的价格
    String price = "";
    //故障类型
    String faultName = "";
    //门店名称
    String shopName = "";
    //门店id
    String shopId = "";
    //故障类型id
    String faultId = "";
    AMapLocationClient mlocationClient;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged forwards fixes to the map only
     * while it is non-null.
     */
    LocationSource.OnLocationChangedListener mListener;

    //声明AMapLocationClientOption对象
    AMapLocationClientOption mLocationOption;

    //标题集合
    String[] titles = new String[]{"即时抢修", "预约上门", "拖车服务"};

    /**
     * Replaced by each successful, non-empty shop response and read by initMarkerRepair.
     */
    ArrayList<EntityForSimple> repairMarkerDatas = new ArrayList<>();

    /**
     * Rebuilt on each confirm; they carry the order data to SonActivity.
     */
    Bundle bundle;
    Intent intent;

    /**
     * Stores all seven values under keys named like the fields; onCreateView reads them back by
     * the same keys. Pass "" for time to mean "now".
     */
    public static FastMaintainMap newInstance(String from, String time,
                                              String price, String faultName,
                                              String shopName, String shopId,
                                              String faultId) {
        FastMaintainMap fragment = new FastMaintainMap();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("time", time);
        bundle.putString("price", price);
        bundle.putString("faultName", faultName);
        bundle.putString("shopName", shopName);
        bundle.putString("shopId", shopId);
        bundle.putString("faultId", faultId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fastmaintainmap, null);
        mapView = (TextureMapView) rootView.findViewById(R.id.map);
        // The map view needs onCreate with the saved state before its AMap is taken; the lifecycle
        // methods below forward resume, pause, save and destroy to it in the same way.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // Binding must come before initView, which uses the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        from = getArguments().getString("from");
        time = getArguments().getString("time");
        price = getArguments().getString("price");
        faultName = getArguments().getString("faultName");
        shopName = getArguments().getString("shopName");
        shopId = getArguments().getString("shopId");
        faultId = getArguments().getString("faultId");
        // Example: a time of "" becomes "现在", and confirm turns "现在" back into "" for
        // selectedTime.
        time = time.equals("") ? "现在" : time;

        // initView fills the card and search list first; initMapView then starts location and
        // camera tracking.
        initView();
        initMapView();
        return rootView;
    }

    /**
     * 初始化from的状态
     */
    private void initViewState() {
        // Called on create and again from each dialog callback, so the card always shows the
        // current field values. Example: price "120" gives "预计费用：120元 (仅供参考)", and an empty price
        // drops the amount.
        if (from.equals("0")) {
            llTime.setVisibility(View.GONE);
            if (price.equals("")) {
                tvPrice.setText("预计费用：(仅供参考)");
            } else {
                tvPrice.setText("预计费用：" + price + "元 (仅供参考)");
            }
            tvContent.setText(faultName);
            tvTitle.setText(titles[0]);
        } else if (from.equals("1")) {
            llTime.setVisibility(View.VISIBLE);
            tvTime.setText("预约时间：" + time);
            if (price.equals("")) {
                tvPrice.setText("预计费用：(仅供参考)");
            } else {
                tvPrice.setText("预计费用：" + price + "元 (仅供参考)");
            }
            tvContent.setText(faultName);
            tvTitle.setText(titles[1]);

        } else {
            llTime.setVisibility(View.GONE);
            // Any mode other than "0" or "1" gets this fixed tow text, and tv_content shows the
            // chosen shop instead of a fault.
            tvPrice.setText("拖车费用：约每公里10元(以实际价格为准)");
            tvContent.setHint("选择门店");
            tvContent.setText(shopName);
            tvTitle.setText(titles[2]);
        }
    }

    /**
     * Sets up the card, the live search box and the tap handler for search results.
     */
    private void initView() {
        initViewState();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change sends a new async tip query with the trimmed text, no city and
                // no city limit; the results arrive in onGetInputtips.
                InputtipsQuery inputquery = new InputtipsQuery(etSearch.getText().toString().trim(), "");
                inputquery.setCityLimit(false);
                Inputtips inputTips = new Inputtips(getActivity(), inputquery);
                inputTips.setInputtipsListener(FastMaintainMap.this);
                inputTips.requestInputtipsAsyn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        adapter = new SearchAdapter(getActivity(), mlist);
        lvSearchlist.setAdapter(adapter);
        lvSearchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mlist directly because the adapter shows that list; the
                // tip's point moves the camera and is reverse-geocoded into the address.
                getAddress(mlist.get(position).getPoint().getLatitude(), mlist.get(position).getPoint().getLongitude());
                llSearch.setVisibility(View.GONE);
                // Fades the search panel out over 250 ms, the same way as the cancel button.
                AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.1f);
                hideAnimation.setDuration(250);
                llSearch.setAnimation(hideAnimation);
                // Hides the keyboard opened when the search box got focus.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }
        });
    }

    /**
     * Configures the map, then links location and camera events to the address and shop lookups.
     */
    private void initMapView() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        // The geocoder must exist before the camera listener is set, because onCameraChangeFinish
        // uses it.
        initGeocoder();
        //自定义系统定位小蓝点
        aMap.setLocationSource(this);
        // With this fragment set as location source, turning on my-location makes the map call
        // activate(), which starts the location client.
        aMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = getLocationStyle();
        aMap.setMyLocationStyle(myLocationStyle);
        // Enabled again after the custom style is set, so the style applies to the dot.
        aMap.setMyLocationEnabled(true);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Updated on every frame of a move, so confirm sends the centre even if the last
                // geocode has not returned yet.
                centerLng = cameraPosition.target.longitude + "";
                centerLat = cameraPosition.target.latitude + "";
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Runs once the camera settles: the centre is reverse-geocoded into the address
                // and nearby repair shops are fetched for it. Both calls go out again after every
                // pan or zoom. The camera stays where the user left it.
                LatLng latLng = cameraPosition.target;
                geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP));
                initMaintenance(latLng.latitude + "", latLng.longitude + "");
            }
        });
    }

    /**
     * 获取附近的维修店面标注
     */
    private void initMaintenance(String lat, String lng) {
        // Sends the session token and the centre as strings; the reply is handled on the callback
        // thread Retrofit uses.
        ApiUtil.getApiService().repairs(DemoApplication.getToken(), lat, lng).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(final Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                try {
                    MessageForSimpleList entity = response.body();
                    // Only code "10008" counts as success. Example: "10008" with an empty list
                    // keeps the old markers, and any other code shows the server message.
                    if (entity.getCode().equals("10008")) {
                        if (entity.getData() != null && entity.getData().size() > 0) {
                            repairMarkerDatas = entity.getData();
                            initMarkerRepair();
                        }
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                // A network failure is only logged; the user sees nothing.
                Log.d("exception", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * 标注多个维修点
     */
    private void initMarkerRepair() {
        // Shop markers are drawn only in the repair and home-visit modes. aMap.clear() removes
        // every overlay before redrawing, so markers do not pile up across camera moves.
        if (from.equals("0") || from.equals("1")) {
            aMap.clear();
            ArrayList<MarkerOptions> markerOptionlst = new ArrayList<>();
            //循环添加点
            for (int i = 0; i < repairMarkerDatas.size(); i++) {
                // Each shop's lat and lng strings are parsed with Double.valueOf; a non-numeric
                // value throws, and the catch in onResponse then stops the drawing. zIndex i
                // stacks later shops above earlier ones.
                MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.icon_xiu_marker))).position(new LatLng(Double.valueOf(repairMarkerDatas.get(i).getLat()),
                        Double.valueOf(repairMarkerDatas.get(i).getLng()))).anchor(0.5f, 0.5f).zIndex(i).draggable(true);
                markerOptionlst.add(markerOption);
            }
            // false keeps the camera where it is instead of fitting it around the new markers.
            aMap.addMarkers(markerOptionlst, false);
        }

    }


    /**
     * 获得自定义小蓝点
     */
    private MyLocationStyle getLocationStyle() {
        // Location updates every 2000 ms with a custom icon; the accuracy circle's border and fill
        // are fully transparent, so only the icon shows.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //设置连续定位的间隔
        myLocationStyle.interval(2000);
        //设置自定义的定位小蓝点图标。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_phone_marker));

        //设置圆形的边框和填充颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.myLocationType(5);
        return myLocationStyle;
    }

    /**
     * 开启定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The client is created only when none exists, so a second activate only replaces the
        // listener.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //开始定位，在deactivate()中停止
            mlocationClient.startLocation();
        }
    }


    @Override
    public void deactivate() {
        // Stops and destroys the client and clears it, so the next activate builds a new one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unconsumed by this fragment.
        return false;
    }

    /**
     * 初始化逆地理编码搜索
     */
    private void initGeocoder() {
        // One geocoder serves both the camera-settle lookups and getAddress; all results come to
        // this listener.
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // A result can arrive after the fragment is detached; returning early avoids using
                // a missing activity or views.
                if (!isAdded()) return;
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        // This address is what confirm checks and sends, so confirm does nothing
                        // until a lookup has succeeded.
                        address = result.getRegeocodeAddress().getFormatAddress();
                        tvAddress.setText(address);
                    } else {
                        Toast.makeText(getActivity(), "无数据", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any non-success result shows its numeric code to the user.
                    Toast.makeText(getActivity(), String.valueOf(rCode), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    /**
     * 移动地图到该坐标并将坐标转为地址
     */
    public void getAddress(double lat, double lng) {
        // Jumps without animation to zoom 16 with no tilt or rotation, then asks for the address
        // within 200 m of the point.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(lat, lng), 16, 0, 0)));
        LatLonPoint latLonPoint = new LatLonPoint(lat, lng);

        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the map view, as required after mapView.onCreate.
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
    public void onGetInputtips(List<Tip> list, int i) {
        // A null list leaves the old results shown. Only tips with both a POI id and a point are
        // kept, because the tap handler needs the point.
        if (list != null) {
            mlist.clear();
            for (Tip tip : list) {
                if (tip.getPoiID() != null && tip.getPoint() != null) {
                    mlist.add(tip);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes with error code 0 are used, and only while activate has set a listener.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                // Saves the fix's city under "NOWCITY" on every successful fix.
                MySharePerference.addSharePerference(getActivity(), "NOWCITY", aMapLocation.getCity());
                mListener.onLocationChanged(aMapLocation);
                // Only the first fix animates the camera; later fixes move just the dot, so the
                // user's panning is not undone.
                if (isFirstLocation) {
                    lat = aMapLocation.getLatitude();
                    lng = aMapLocation.getLongitude();
                    //定位到当前位置
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                            new LatLng(lat,
                                    lng), 16, 0, 0)));
                }
                isFirstLocation = false;
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the ButterKnife views when the view is torn down.
        unbinder.unbind();
    }

    /**
     * Handles the card, search and confirm buttons by view id.
     */
    @OnClick({R.id.tv_cancel, R.id.iv_phone_address, R.id.tv_address, R.id.ll_time, R.id.tv_content, R.id.tv_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                //关闭搜索
                llSearch.setVisibility(View.GONE);
                AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.1f);
                hideAnimation.setDuration(250);
                llSearch.setAnimation(hideAnimation);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                break;
            case R.id.iv_phone_address:
                // Before the first fix both are 0 and the button does nothing; afterwards it jumps
                // back to that first fix, not the latest one.
                if (lat != 0 && lng != 0) {
                    //定位到当前位置
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                            new LatLng(lat,
                                    lng), 16, 0, 0)));
                }
                break;
            case R.id.tv_address:
                //开启搜索
                llSearch.setVisibility(View.VISIBLE);
                AlphaAnimation showAnimation = new AlphaAnimation(0.1f, 1.0f);
                showAnimation.setDuration(250);
                llSearch.setAnimation(showAnimation);
                // Focus and the keyboard are forced so the user can type as soon as the panel
                // opens.
                etSearch.setFocusable(true);
                etSearch.setFocusableInTouchMode(true);
                etSearch.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etSearch, 0);
                break;
            case R.id.ll_time:
                // The chosen item becomes the new time and the card is rebuilt.
                DialogFromBottom2 dialogFromBottom2 = new DialogFromBottom2(getContext());
                dialogFromBottom2.setSureListener(new DialogFromBottom2.Sure() {
                    @Override
                    public void onSure(String item) {
                        time = item;
                        initViewState();
                    }
                });
                dialogFromBottom2.show();
                break;
            case R.id.tv_content:
                // In tow mode this picks a shop; in the other modes it picks a repair item, which
                // also sets the price and fault.
                if (from.equals("2")) {
                    DialogForTcShop dialogForTcShop = new DialogForTcShop(getActivity());
                    dialogForTcShop.setSureListener(new DialogForTcShop.Sure() {
                        @Override
                        public void onSure(String id, String name) {
                            shopId = id;
                            shopName = name;
                            initViewState();
                        }
                    });
                    dialogForTcShop.show();
                } else {
                    DialogFroMaintainItem dialogFroMaintainItem = new DialogFroMaintainItem(getActivity());
                    dialogFroMaintainItem.setSureListener(new DialogFroMaintainItem.Sure() {
                        @Override
                        public void onSure(String price1, String faultId1, String faultName1) {
                            price = price1;
                            faultId = faultId1;
                            faultName = faultName1;
                            initViewState();
                        }
                    });
                    dialogFroMaintainItem.show();
                }
                break;
            case R.id.tv_sure:

                // Checks run in order: shop or fault first with a toast, then address, which
                // returns silently while empty.
                if (from.equals("2")) {
                    if (shopId.equals("")) {
                        Toast.makeText(getContext(), "请先选择拖车门店", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (address.equals("")) {
                        return;
                    }
                    intent = new Intent(getActivity(), SonActivity.class);
                    bundle = new Bundle();
                    // The coordinates sent are the map centre, not the device fix.
                    bundle.putInt("code", Constant.TcMap);
                    bundle.putString("orderId", "");
                    bundle.putString("shopId", shopId);
                    bundle.putString("lat", centerLat);
                    bundle.putString("lng", centerLng);
                    bundle.putString("address", address);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    if (faultId.equals("")) {
                        Toast.makeText(getContext(), "请先选择报修项目", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (address.equals("")) {
                        return;
                    }
                    intent = new Intent(getActivity(), SonActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("code", Constant.RepairMap1);
                    bundle.putString("faultId", faultId);
                    bundle.putString("orderId", "");
                    bundle.putString("lat", centerLat);
                    bundle.putString("lng", centerLng);
                    // "现在" is sent as "" and a picked time is sent as it is.
                    bundle.putString("selectedTime", time.equals("现在") ? "" : time);
                    bundle.putString("address", address);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                // Reached only after a launch in either branch; the early returns keep this screen
                // open.
                getActivity().finish();
                break;
        }
    }
}

/*
 * Form for filing a loss report on one device, whose id comes from the arguments set by
 * newInstance. On creation it loads the device's details and starts a one-shot location fix. The
 * fix is reverse-geocoded into the address field. The address and price rows open ReportLoss_E and
 * ReportLoss_F, whose callbacks write only into this fragment's string fields. Those fields
 * outlive the view, and initView writes them back into the widgets whenever the view is created
 * again. Submitting needs a non-empty price, then either opens Pay or, for price "0", confirms the
 * free report directly.
 */
package elmevan;

import activity.SonActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimple;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

/**
 * 提交挂失信息
 */
@SuppressLint("all")
public class ReportLoss_D extends BackHandledFragment {
    private Intent intent;
    private Bundle bundle;
    private View rootView;
    private EditText et_describe;

    /**
     * Ensures location starts only on the first view creation. When the view is rebuilt, for
     * example after returning from ReportLoss_E, a new fix cannot overwrite an address the user
     * chose.
     */
    private boolean isfirst = true;
    private GeocodeSearch geocoderSearch;
    /**
     * address, price, describe, lat and lng are the form state. They are kept as strings across
     * view rebuilds and sent as-is in the report. lat and lng stay "" until a fix or ReportLoss_E
     * sets them.
     */
    private String address = "";
    private String price = "";
    private String deviceid = "";
    private String describe = "";
    private String lat = "";
    private String lng = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_reportloss_d, null);
        // Arguments exist only when the fragment is built through newInstance. Otherwise
        // getArguments() is null and this line throws.
        deviceid = getArguments().getString("deviceid");
        initView();
        initData();
        if (isfirst) {
            initLocation();
        }
        // getAddress dereferences geocoderSearch, so it must be assigned by the time the location
        // listener delivers a fix.
        initGeocoder();
        isfirst = false;
        return rootView;
    }


    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();

    /**
     * 初始化定位
     */
    private void initLocation() {

        //初始化client
        locationClient = new AMapLocationClient(getActivity());
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setGpsFirst(false);// 可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);// 可选，设置网络请求超时时间
        mOption.setInterval(60000);// 可选，设置定位间隔
        mOption.setNeedAddress(true);// 可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);// 可选，设置是否单次定位
        mOption.setOnceLocationLatest(true);// 可选，单次定位返回最精确的结果
        mOption.setSensorEnable(false);// 可选，设置是否使用传感器
        mOption.setWifiScan(true); // 可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); // 可选，设置是否使用缓存定位
        return mOption;
    }

    /**
     * 定位监听回调
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null fix or a failed location (an error code) is skipped. Any other fix is
            // geocoded and its coordinates are stored.
            if (null != loc && loc.getErrorCode() == 0) {
                // Coordinates come straight from the fix, before any address lookup.
                getAddress(loc.getLatitude(), loc.getLongitude());
            }
        }
    };

    public void getAddress(double lat, double lng) {
        // Coordinates are stored as decimal strings by concatenation, e.g. 30.25 becomes "30.25".
        // They are kept and sent even if geocoding later fails.
        this.lat = lat + "";
        this.lng = lng + "";

        LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        // The result arrives asynchronously in onRegeocodeSearched, set up in initGeocoder.
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    private void initGeocoder() {
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Also heard while the form waits under the address or price screen, not once the
                // form is gone.
                if (getActivity() == null) return;
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        // Updates the field and the visible text together. The ReportLoss_E
                        // callback only updates the field; initView shows that value when the view
                        // is created again.
                        address = result.getRegeocodeAddress().getFormatAddress();
                        ((TextView) rootView.findViewById(R.id.tv_address)).setText(address);
                    } else {
                        // A successful code with no formatted address shows a toast and leaves
                        // address unchanged.
                        Toast.makeText(getActivity(), "无数据", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any non-success code is shown to the user as the raw number.
                    Toast.makeText(getActivity(), String.valueOf(rCode), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    private void initData() {
        ApiUtil.getApiService().getDevice(
                DemoApplication.getToken(), deviceid
        ).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    // data is read before the code check. A null body or null data throws here,
                    // and the catch below swallows it.
                    EntityForSimple data = entity.getData();
                    if (entity.getCode().equals("10008")) {
                        ((TextView) rootView.findViewById(R.id.tv_content1)).setText("电动车名称：" + (data.getDevicename() == null ? "" : data.getDevicename()));
                        ((TextView) rootView.findViewById(R.id.tv_content2)).setText("车牌：" + (data.getPlatenumber() == null ? "" : data.getPlatenumber()));
                        ((TextView) rootView.findViewById(R.id.tv_content3)).setText("品牌：" + (data.getBrandname() == null ? "" : data.getBrandname()));
                        ((TextView) rootView.findViewById(R.id.tv_content4)).setText("购买店铺：" + (data.getShopname() == null ? "" : data.getShopname()));
                        ((TextView) rootView.findViewById(R.id.tv_content5)).setText("型号：" + (data.getModel() == null ? "" : data.getModel()));
                        ((TextView) rootView.findViewById(R.id.tv_content6)).setText("颜色：" + (data.getColor() == null ? "" : data.getColor()));
                        ((TextView) rootView.findViewById(R.id.tv_content7)).setText("车架号：" + (data.getVinnumber() == null ? "" : data.getVinnumber()));
                        ((TextView) rootView.findViewById(R.id.tv_content8)).setText("电机号：" + (data.getMotornumber() == null ? "" : data.getMotornumber()));

                        // The same icon serves as placeholder, error and fallback image, so a
                        // missing or failing URL shows the default picture.
                        Glide.with(getActivity()).load(data.getImg1()).error(R.mipmap.icon_headcar).placeholder(R.mipmap.icon_headcar).fallback(R.mipmap.icon_headcar).into(((ImageView) rootView.findViewById(R.id.iv_add_photo1)));
                        Glide.with(getActivity()).load(data.getImg2()).error(R.mipmap.icon_headcar).placeholder(R.mipmap.icon_headcar).fallback(R.mipmap.icon_headcar).into(((ImageView) rootView.findViewById(R.id.iv_add_photo2)));
                        Glide.with(getActivity()).load(data.getImg3()).error(R.mipmap.icon_headcar).placeholder(R.mipmap.icon_headcar).fallback(R.mipmap.icon_headcar).into(((ImageView) rootView.findViewById(R.id.iv_add_photo3)));
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored silently, and the detail rows keep their layout
            // defaults.
            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
            }
        });
    }

    public void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.mycar_lose_message);//挂失信息
        rootView.findViewById(R.id.ll_address).setOnClickListener(listener);
        rootView.findViewById(R.id.ll_price).setOnClickListener(listener);
        // All three clickable views share one listener that switches on the view id.
        rootView.findViewById(R.id.tv_sure).setOnClickListener(listener);

        ((TextView) rootView.findViewById(R.id.tv_address)).setText(address);
        ((TextView) rootView.findViewById(R.id.tv_price)).setText(price);


        et_describe = (EditText) rootView.findViewById(R.id.et_describe);
        // Restores the description typed before leaving for a sub-screen.
        et_describe.setText(describe);
    }

    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_address:
                    // Saved before navigating, so initView can put the text back if the view is
                    // created again.
                    describe = et_describe.getText().toString();
                    ((SonActivity) getActivity()).addFragment(ReportLoss_E.newInstance(new ReportLoss_E.CallBackListener() {
                        @Override
                        public void listener(String item, String slat, String slng) {
                            // The callback sets only fields, not views. The new address and
                            // coordinates replace the geocoded ones.
                            address = item;
                            lat = slat;
                            lng = slng;
                        }
                    }));
                    break;
                case R.id.ll_price:
                    describe = et_describe.getText().toString();
                    ((SonActivity) getActivity()).addFragment(ReportLoss_F.newInstance(price, new ReportLoss_F.CallBackListener() {
                        @Override
                        public void listener(String item) {
                            price = item;
                        }
                    }));
                    break;
                case R.id.tv_sure:
                    // Only emptiness is checked. "0" passes and takes the free path below.
                    if (price.isEmpty()){
                        Toast.makeText(getActivity(), "请输入金额", Toast.LENGTH_LONG).show();
                    }else {
                        // "2000" is a fixed argument. The description is read straight from the
                        // EditText, not from describe.
                        ApiUtil.getApiService().report(DemoApplication.getToken(), deviceid, lat, lng, address, price, "2000", et_describe.getText().toString())
                                .enqueue(new Callback<MessageForSimple>() {
                                    @Override
                                    public void onResponse(Call<MessageForSimple> call,
                                                           Response<MessageForSimple> response) {
                                        try {
                                            MessageForSimple entity = response.body();
                                            if (entity.getCode().equals("10008")) {
                                                // An exact string comparison: "0" goes to the free
                                                // branch, while "0.0" or "00" still go to Pay with
                                                // that amount.
                                                if (!price.equals("0")) {
                                                    ((SonActivity) getActivity()).addFragment(Pay.newInstance("baoshi", price,entity.getData().getRequestno()));
                                                } else {//免费
                                                    // Free path: the request number from the report
                                                    // response is confirmed at once, and code "10008"
                                                    // pops this screen.
                                                    ApiUtil.getApiService().pay_success(DemoApplication.getToken(),entity.getData().getRequestno())
                                                            .enqueue(new Callback<MessageForSimple>() {
                                                                @Override
                                                                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                                                                    try {
                                                                        MessageForSimple entity = response.body();
                                                                        if (entity.getCode().equals("10008")) {
                                                                            ((SonActivity) getActivity()).backTask();
                                                                        } else {
                                                                            Toast.makeText(getActivity(),entity.getMsg(),Toast.LENGTH_LONG).show();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(Call<MessageForSimple> call, Throwable t) {
                                                                    // Skips the toast once the fragment is detached,
                                                                    // where getResources would throw.
                                                                    if (!isAdded()) return;
                                                                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<MessageForSimple> call, Throwable t) {
                                        // Same detach guard as the free-confirmation failure.
                                        if (!isAdded()) return;
                                        Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                    break;
            }
        }
    };


    /**
     * The only route that sets the "deviceid" argument that onCreateView reads.
     */
    public static ReportLoss_D newInstance(String deviceid) {
        ReportLoss_D fragment = new ReportLoss_D();
        Bundle bundle = new Bundle();
        bundle.putString("deviceid", deviceid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}

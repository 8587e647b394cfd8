package elmevan;

import activity.SonActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.dialog.DialogFromMiddle;

/**
 * Shows one loss report on a map. From here the owner can confirm the returned vehicle through its
 * last order, cancel the report, or open its details.
 */
@SuppressLint("all")
public class ReportLoss_B extends BackHandledFragment {
    private View rootView;
    private TextureMapView mapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    /**
     * 0 is the normal map and 1 the satellite map. Each tap on iv_mapmode flips the value and
     * swaps the icon.
     */
    private int mode = 0;
    /**
     * 0 means traffic is off and 1 means it is on; ll_road toggles it.
     */
    private int road = 0;

    /**
     * These empty defaults are replaced in onCreateView by the argument values, which are null for
     * any key that was not put.
     */
    private String lostid = "";
    private String lat = "", lng = "";
    private String orderid = "";
    private String carname = "";

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_plus://地图放大
                    aMap.moveCamera(CameraUpdateFactory.zoomIn());
                    break;
                case R.id.iv_reduce://地图缩小
                    aMap.moveCamera(CameraUpdateFactory.zoomOut());
                    break;
                case R.id.iv_queren://查询最后一单详情
                    // Fetches the report's last order first. The order id used for the deal call
                    // comes from this reply, not from the arguments.
                    ApiUtil.getApiService().lastorder(DemoApplication.getToken(), lostid).enqueue(new Callback<MessageForSimple>() {
                        @Override
                        public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                            try {
                                final MessageForSimple entity = response.body();
                                // This is read before the code check, so a reply with null data
                                // throws into the catch below and no dialog is shown.
                                orderid = entity.getData().getOrderid();
                                if (entity.getCode().equals("10008")) {
                                    DialogFromMiddle dialogFormMiddle = new DialogFromMiddle(getActivity());
                                    dialogFormMiddle.setSureListener(new DialogFromMiddle.Sure() {
                                        @Override
                                        public void onSure() {
                                            // The deal request is sent only after the user
                                            // confirms, using the order id just fetched.
                                            ApiUtil.getApiService().deal(DemoApplication.getToken(), orderid).enqueue(new Callback<MessageForSimple>() {
                                                @Override
                                                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                                                    try {
                                                        MessageForSimple entity = response.body();
                                                        if (entity.getCode().equals("10008")) {
                                                            Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                                            // On success the whole host activity is closed, not
                                                            // just this fragment.
                                                            getActivity().finish();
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
                                    });
                                    // "没收到车" refuses the finder's claim.
                                    dialogFormMiddle.setCancelListener(new DialogFromMiddle.MCancel() {
                                        @Override
                                        public void onCancel() {
                                            ApiUtil.getApiService().refuse(DemoApplication.getToken(), orderid).enqueue(new Callback<MessageForSimple>() {
                                                @Override
                                                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                                                    try {
                                                        Toast.makeText(getActivity(), response.body().getMsg(), Toast.LENGTH_LONG).show();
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
                                    });
                                    // The dialog shows the car name from the arguments and the
                                    // finder's name from the reply.
                                    dialogFormMiddle.show("还车提醒", "您丢失的电瓶车（" + carname + "）已被" + entity.getData().getPeoplename() + "找到并归还给您，请确认信息；点“确认”后，您将支付悬赏金给他。", "", "", "确定", "没收到车", true);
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
                    break;
                case R.id.iv_mapmode:// 切换地图模式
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
                case R.id.ll_road:// 切换地图的路况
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
                case R.id.tv_more://报失详情
                    Intent intent = new Intent(getActivity(), SonActivity.class);
                    Bundle bundle = new Bundle();
                    // The details screen is started as a new SonActivity that carries the
                    // ReportLoss_G code and this lostid.
                    bundle.putInt("code", Constant.ReportLoss_G);
                    bundle.putString("lostid", lostid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.tv_result://取消报失
                    DialogFromMiddle dialogFormMiddle = new DialogFromMiddle(getActivity());
                    dialogFormMiddle.setSureListener(new DialogFromMiddle.Sure() {
                        @Override
                        public void onSure() {
                            // The cancel request goes to the server only after the dialog is
                            // confirmed; on success backTask is called on the host.
                            ApiUtil.getApiService().cancle(DemoApplication.getToken(), lostid).enqueue(new Callback<MessageForSimple>() {
                                @Override
                                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                                    try {
                                        MessageForSimple entity = response.body();
                                        if (entity.getCode().equals("10008")) {
                                            Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                            ((SonActivity) getActivity()).backTask();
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
                    });
                    dialogFormMiddle.show(getResources().getString(R.string.dialog_title3), getResources().getString(R.string.dialog_content3),
                            "", "", getResources().getString(R.string.dialog_yes3), getResources().getString(R.string.dialog_no3), true);
                    break;
                case R.id.tv_close:
                    // Hides only the rl_close panel; nothing on this screen shows it again.
                    rootView.findViewById(R.id.rl_close).setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reportloss_b, null);
        // A missing key gives null here, so initMarker fails silently and the default camera
        // position stays.
        lat = getArguments().getString("lat");
        lng = getArguments().getString("lng");
        lostid = getArguments().getString("lostid");
        orderid = getArguments().getString("orderid");
        carname = getArguments().getString("carname");
        mapView = (TextureMapView) rootView.findViewById(R.id.map);
        // The map view must receive onCreate with the saved state before getMap is called. Its
        // other lifecycle calls are forwarded below.
        mapView.onCreate(savedInstanceState);
        // A view made again (the fragment kept) has a map of its own.
        aMap = mapView.getMap();
        initView();
        initMapView();
        return rootView;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.lose_message);
        rootView.findViewById(R.id.iv_mapmode).setOnClickListener(listener);
        rootView.findViewById(R.id.ll_road).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_plus).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_reduce).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_result).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_more).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_queren).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_close).setOnClickListener(listener);
    }

    private void initMapView() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        // Fixed starting position at zoom 16. It stays in place whenever the report's coordinates
        // cannot be parsed.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(39.904030, 116.407525), 16, 0, 0)));
        initMarker(lat, lng);
        initGeocoder();
    }

    public void initMarker(String lat, String lng) {
        // Any parse error, for example a lat of "" or null, skips both the marker and the camera
        // move without notice.
        try {
            // draggable(true) lets the user move the marker, but the moved position is never read
            // here.
            MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_marker1)))
                    .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng))).anchor(0.5F, 0.5F).draggable(true);
            aMap.addMarker(markerOption);
            // Centres the map on the report at zoom 16, with no tilt or bearing.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), 16, 0, 0)));
        } catch (Exception e) {
        }
    }

    /**
     * Needs initGeocoder to have run first, because geocoderSearch is only created there. The
     * result arrives in onRegeocodeSearched.
     */
    public void getAddress(String latitude, String longitude) {
        LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        // 第一个参数表示一个Latlng,第二参数表示范围多少米,第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 准备逆向地理编译相关的参数
     */
    private void initGeocoder() {
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only an rCode of 1000 is read as a result. Any other value is shown as its bare
                // number in a toast.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        // The formatted address is only shown in a toast and is not stored.
                        Toast.makeText(getActivity(), result.getRegeocodeAddress().getFormatAddress(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "无数据", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), String.valueOf(rCode), Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * All five values are passed as strings, with lat and lng as decimal text such as "30.5" that
     * initMarker parses.
     */
    public static ReportLoss_B newInstance(String lostid, String lat, String lng, String orderid, String carname) {
        ReportLoss_B fragment = new ReportLoss_B();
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
        // Every fragment lifecycle call is passed on to mapView so the map starts, pauses, saves
        // and releases in step with the fragment.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map state into the same bundle that onCreateView later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is released only when the fragment is destroyed, not when its view is destroyed.
        mapView.onDestroy();
    }
}

/*
 * Runs a tow-truck request screen on a map. It reads an order id, shop id, position and address
 * from its arguments, and once the map has loaded it places a new tow order if no order id was
 * given; an existing order is left to the status poll. After an order exists, a five-second timer
 * polls the order status, and each successful reply in state "0", "1", "6" or "4" redraws the
 * markers and switches the bottom panels, title and cancel link. The string fields lat, lng,
 * orderId, the two contact mobiles and the repairer point are shared state. Arguments, location
 * fixes and server replies write them; markers, chat, phone and camera buttons read them.
 * Lifecycle callbacks forward to the map view, stop the timer on pause, and unbind the views and
 * EventBus when the view is destroyed.
 */
package elmevan.tuoche;

import activity.SonActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MessageForSimple;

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
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;
import com.wq.cycling.ui.ChatActivity;

import elmevan.backhandle.BackHandledFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.dialog.DialogFromMiddle;
import util.event.EaseShowRedPoint;
import util.event.MessageRefreshEvent;

@SuppressLint("all")
public class TcMap extends BackHandledFragment implements AMap.OnMarkerClickListener {

    /**
     * Map controller taken from mapView in onCreateView. Every marker and camera call goes through
     * it, so none may run before that assignment.
     */
    private AMap aMap;
    @BindView(R.id.map)
    TextureMapView mapView;
    @BindView(R.id.ll_comeon)
    LinearLayout llComeon;
    @BindView(R.id.tv_goback)
    TextView tvGoback;
    @BindView(R.id.ll_dengdaiup_yuan)
    LinearLayout llDengdaiupYuan;
    @BindView(R.id.ll_sure)
    LinearLayout llSure;
    @BindView(R.id.ll_dengdaiup)
    LinearLayout llDengdaiup;
    @BindView(R.id.tv_dengdaidown)
    TextView tvDengdaidown;
    @BindView(R.id.ll_dengdaiup_dian)
    LinearLayout llDengdaiupDian;
    @BindView(R.id.iv_star1)
    ImageView ivStar1;
    @BindView(R.id.iv_star2)
    ImageView ivStar2;
    @BindView(R.id.iv_star3)
    ImageView ivStar3;
    @BindView(R.id.iv_star4)
    ImageView ivStar4;
    @BindView(R.id.iv_star5)
    ImageView ivStar5;
    @BindView(R.id.tv_star_shop_forshop)
    TextView tvStarShopForshop;
    @BindView(R.id.tv_nick_shop_forshop)
    TextView tvNickShopForshop;
    @BindView(R.id.iv_chat_shop_forshop)
    ImageView ivChatShopForshop;
    @BindView(R.id.iv_phone_shop_forshop)
    ImageView ivPhoneShopForshop;
    @BindView(R.id.iv_phone_repair_forshop)
    ImageView ivPhoneRepairForshop;
    @BindView(R.id.tv_nick_repair_forshop)
    TextView tvNickRepairForshop;
    @BindView(R.id.iv_chat_repair_forshop)
    ImageView ivChatRepairForshop;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_exit)
    TextView tvExit;
    private View rootView;


    /**
     * Created only by initLocation. onPause and onDestroyView destroy it and null both it and the
     * option, so a later initLocation call would build a fresh client.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    /**
     * Bike owner's position as decimal strings, parsed with Double.valueOf wherever a marker or
     * camera is placed; text that is not a number makes those calls throw. It is written from the
     * arguments, from location fixes while no order exists, and from every status reply.
     */
    String lat="0",lng="0";
    /**
     * Click counter for bt_test, which steps through stages 0 to 3 and keeps counting after that.
     */
    int i = 0;
    /**
     * These start as empty strings. orderId, shopid and address are then overwritten from the
     * arguments, and the mobiles and repairer point from status replies.
     */
    String orderId = "", shopid = "", address = "", shopMobile = "", repairMobile = "", rapLat = "", rapLon = "";
    /**
     * Cleared by the first drawMarker call, so only the first repairer position centers the
     * camera; later polls keep whatever view the user chose.
     */
    public boolean isFirst = true;


    /**
     * Latest polling timer. timing assigns a new one each time it runs, and onPause cancels the
     * one held here.
     */
    Timer timer;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tcmap, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Registered here and unregistered in onDestroyView, so the two Refresh subscribers
        // receive events only while the view exists.
        EventBus.getDefault().register(this);

        // Keys match those written by newInstance. A missing key yields null, and both submit and
        // getOrderStatus check orderId for null as well as empty.
        shopid = getArguments().getString("shopid");
        orderId = getArguments().getString("orderId");
        lat= getArguments().getString("lat");
        lng= getArguments().getString("lng");
        address= getArguments().getString("address");

        // The map view must receive onCreate before getMap is used. The other lifecycle callbacks
        // below forward onResume, onPause and onSaveInstanceState to it, and onDestroyView its
        // onDestroy.
        mapView.onCreate(savedInstanceState);
        // initMapView needs aMap, and its load listener is what later calls submit, so it runs
        // after getMap.
        aMap = mapView.getMap();
        initView();
        initMapView();

        return rootView;
    }


    /**
     * Starts polling getOrderStatus on a daemon timer thread: first run after 1 ms, then every
     * 5000 ms until the timer is cancelled. The timer thread only enqueues the request; Retrofit
     * on Android delivers the reply on the main thread, where the views are changed.
     */
    private void timing() {
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getOrderStatus();
            }
        };
        timer.schedule(task, 1, 5000);
    }

    /**
     * Turns the shop score string into filled stars. All five are reset to the empty icon first,
     * then "2", "4", "6", "8" or "10" fill one to five stars from the left. For example, "6" fills
     * stars 1 to 3, while any other text, such as "5" or "7", leaves all five empty. A null score
     * throws, which the polling reply handler catches.
     */
    private void refreshStar( String score) {
        ivStar1.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar2.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar3.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar4.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar5.setImageResource(R.mipmap.icon_star_unsmall);
        if ( score.equals("2")) {
            ivStar1.setImageResource(R.mipmap.icon_star_small);

        } else if ( score.equals( "4")) {
            ivStar1.setImageResource(R.mipmap.icon_star_small);
            ivStar2.setImageResource(R.mipmap.icon_star_small);

        } else if ( score.equals( "6")) {
            ivStar1.setImageResource(R.mipmap.icon_star_small);
            ivStar2.setImageResource(R.mipmap.icon_star_small);
            ivStar3.setImageResource(R.mipmap.icon_star_small);

        } else if ( score.equals( "8")) {
            ivStar1.setImageResource(R.mipmap.icon_star_small);
            ivStar2.setImageResource(R.mipmap.icon_star_small);
            ivStar3.setImageResource(R.mipmap.icon_star_small);
            ivStar4.setImageResource(R.mipmap.icon_star_small);

        } else if ( score.equals("10")) {
            ivStar1.setImageResource(R.mipmap.icon_star_small);
            ivStar2.setImageResource(R.mipmap.icon_star_small);
            ivStar3.setImageResource(R.mipmap.icon_star_small);
            ivStar4.setImageResource(R.mipmap.icon_star_small);
            ivStar5.setImageResource(R.mipmap.icon_star_small);

        }
    }

    /**
     * Fetches the current order state and rebuilds the screen from it; nothing is sent without an
     * order id.
     */
    private void getOrderStatus() {
        if ( orderId==null||orderId.equals("")){
            return;
        }

        ApiUtil.getApiService().trailerorderstatus(DemoApplication.getToken(),
                orderId).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    final MessageForSimple entity = response.body();
                    // A reply counts as a success only with code "10008"; any other code shows the
                    // server message. A success in any state other than the four below leaves the
                    // screen unchanged. Any exception inside, such as a missing body or nested
                    // field or an unparsable coordinate, is printed, and the rest of that branch
                    // is skipped.
                    if ( entity.getCode().equals("10008")) {
                        // Only the shop is known in this state. The panel shows the shop's name,
                        // score and mobile, the cancel link appears, and the map holds just the
                        // owner's position.
                        if ( entity.getData().getRepairState().equals("0")) {//待接单

                            tvNickShopForshop.setText( entity.getData().getUserShop().getNickname());
                            shopMobile = entity.getData().getUserShop().getMobile();
                            refreshStar( entity.getData().getUserShop().getScore());
                            tvStarShopForshop.setText( entity.getData().getUserShop().getScore());
                            llSure.setVisibility(View.GONE);
                            llDengdaiup.setVisibility(View.VISIBLE);
                            tvDengdaidown.setText("等待门店确认");
                            tvExit.setVisibility(View.VISIBLE);
                            tvTitle.setText("待接单");

                            lat = entity.getData().getBikeOwner().getPoint().getLat();
                            lng = entity.getData().getBikeOwner().getPoint().getLon();
                            // Clearing first removes the previous poll's markers, so repeated
                            // polls do not stack them.
                            aMap.clear();
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                    new LatLng(Double.valueOf(lat), Double.valueOf(lng)), 16, 0, 0)));
                            initMarker(Double.valueOf(lat), Double.valueOf(lng), "等待维修人员接单");
                        } else if (entity.getData().getRepairState().equals("1")) {//已接单
                            // lat and lng must be set before drawMarker, which places the owner
                            // marker from these fields.
                            lat = entity.getData().getBikeOwner().getPoint().getLat();
                            lng = entity.getData().getBikeOwner().getPoint().getLon();
                            tvNickShopForshop.setText(entity.getData().getUserShop().getNickname());
                            shopMobile = entity.getData().getUserShop().getMobile();
                            refreshStar( entity.getData().getUserShop().getScore());
                            tvStarShopForshop.setText( entity.getData().getUserShop().getScore());
                            tvNickRepairForshop.setText( entity.getData().getRepairer().getNickname());
                            repairMobile = entity.getData().getRepairer().getMobile();
                            drawMarker( entity.getData().getRepairer().getPoint().getLat(), entity.getData().getRepairer().getPoint().getLon());

                            llDengdaiupYuan.setVisibility(View.VISIBLE);
                            llSure.setVisibility(View.GONE);
                            llDengdaiup.setVisibility(View.VISIBLE);
                            // arrivedState "0" selects the first waiting text; any other value
                            // selects the second.
                            if (entity.getData().getArrivedState().equals("0")) {
                                tvDengdaidown.setText("拖车正在赶来，请耐心等待");
                            } else {
                                tvDengdaidown.setText("正在送往维修门店");
                            }
                            tvExit.setVisibility(View.VISIBLE);
                            tvTitle.setText("已接单");
                        } else if (entity.getData().getRepairState().equals("6")) {//已完成
                            lat = entity.getData().getBikeOwner().getPoint().getLat();
                            lng = entity.getData().getBikeOwner().getPoint().getLon();
                            tvNickShopForshop.setText( entity.getData().getUserShop().getNickname());
                            shopMobile = entity.getData().getUserShop().getMobile();
                            refreshStar( entity.getData().getUserShop().getScore());
                            tvStarShopForshop.setText( entity.getData().getUserShop().getScore());
                            tvNickRepairForshop.setText( entity.getData().getRepairer().getNickname());
                            repairMobile = entity.getData().getRepairer().getMobile();
                            rapLat = entity.getData().getRepairer().getPoint().getLat();
                            rapLon = entity.getData().getRepairer().getPoint().getLon();

                            drawMarker( entity.getData().getRepairer().getPoint().getLat(), entity.getData().getRepairer().getPoint().getLon());
                            llDengdaiupYuan.setVisibility(View.VISIBLE);
                            llSure.setVisibility(View.GONE);
                            llDengdaiup.setVisibility(View.VISIBLE);
                            tvDengdaidown.setText("拖车完成");
                            tvTitle.setText("已完成");
                            tvExit.setVisibility(View.GONE);
                        } else if ( entity.getData().getRepairState().equals("4")) {//已取消
                            tvNickShopForshop.setText( entity.getData().getUserShop().getNickname());
                            shopMobile = entity.getData().getUserShop().getMobile();
                            refreshStar( entity.getData().getUserShop().getScore());
                            tvStarShopForshop.setText( entity.getData().getUserShop().getScore());
                            llSure.setVisibility(View.GONE);
                            llDengdaiup.setVisibility(View.VISIBLE);
                            tvDengdaidown.setText("已取消");
                            tvExit.setVisibility(View.GONE);
                            tvTitle.setText("已取消");
                            lat = entity.getData().getBikeOwner().getPoint().getLat();
                            lng = entity.getData().getBikeOwner().getPoint().getLon();
                            aMap.clear();
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                    new LatLng(Double.valueOf(lat), Double.valueOf(lng)), 16, 0, 0)));
                            initMarker(Double.valueOf(lat), Double.valueOf(lng), "已取消");
                            tvNickRepairForshop.setText( entity.getData().getRepairer().getNickname());
                            repairMobile = entity.getData().getRepairer().getMobile();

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
                // Skips the toast once the fragment is detached, since getResources needs an
                // attached fragment.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Asks the server to cancel the current order. On code "10008" it closes the hosting activity
     * and shows the server message; otherwise it shows only the message.
     */
    private void cancel() {

        ApiUtil.getApiService().trailerordercancel(DemoApplication.getToken(), orderId).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                // A reply can arrive after the fragment is detached; this guard keeps getActivity
                // and getResources from being used then.
                if (!isAdded()) return;
                try {
                    final MessageForSimple entity = response.body();
                    if ( entity.getCode().equals("10008")) {

                        // finish only schedules the close, so getActivity still returns the
                        // activity for the toast that follows.
                        getActivity().finish();
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });

    }

    //发起订单
    private void submit() {
        // Places a new tow order only when no order id exists. Calling it again after success, or
        // for an order opened from its id, does nothing.
        if ( orderId==null||orderId.equals("")) {

            // An empty latitude, or "0.0" (the text a zero double becomes when concatenated to a
            // string), counts as no usable position, and the request is not sent.
            if (lat.equals("0.0")||lat.equals("")) {

                Toast.makeText(getActivity(), "为获取到当前位置信息", Toast.LENGTH_LONG).show();
                return;
            }

            // Longitude is passed before latitude in this call.
            ApiUtil.getApiService().trailerorder(DemoApplication.getToken(), shopid, lng, lat, address).enqueue(new Callback<MessageForSimple>() {
                @Override
                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                    if (!isAdded()) return;
                    try {
                        final MessageForSimple entity = response.body();
                        if ( entity.getCode().equals("10008")) {

                            // Storing the id makes later submit calls return early and lets
                            // onResume restart polling; timing below then polls right away.
                            orderId = entity.getData().getOrderId();
                            aMap.clear();
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                    new LatLng(Double.valueOf(lat), Double.valueOf(lng)), 16, 0, 0)));
                            initMarker(Double.valueOf(lat), Double.valueOf(lng), "等待维修人员接单");
                            timing();
                        } else {
                            Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<MessageForSimple> call, Throwable t) {
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Starting title. The cancel link stays hidden until a status reply or bt_test shows it.
     */
    private void initView() {
        tvTitle.setText("呼叫拖车");
        tvExit.setVisibility(View.GONE);
    }

    /**
     * Renders the custom info-window layout, with the given title and the center-point icon, into
     * a bitmap and adds it as a draggable marker centered on the point (anchor 0.5, 0.5). Markers
     * accumulate, so callers clear the map first when they redraw.
     */
    public void initMarker(Double lat, Double lng, String name) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(name);
        ImageView marker = (ImageView) view.findViewById(R.id.marker);
        marker.setImageResource(R.mipmap.icon_centerpoint);

        MarkerOptions markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(view))
                .position(new LatLng(lat, lng))
                .anchor(0.5f, 0.5f)
                .draggable(true);

        aMap.addMarker(markerOption);
    }

    /**
     * Same as initMarker except for the repairer icon.
     */
    public void initRepairerMarker(Double lat, Double lng, String name) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(name);
        ImageView marker = (ImageView) view.findViewById(R.id.marker);
        marker.setImageResource(R.mipmap.icon_xiu_marker);

        MarkerOptions markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(view))
                .position(new LatLng(lat, lng))
                .anchor(0.5f, 0.5f)
                .draggable(true);

        aMap.addMarker(markerOption);
    }

    /**
     * Hides the zoom buttons, shows the compass and moves the logo to the bottom right. Marker
     * clicks go to onMarkerClick, which returns false and leaves the map's default marker handling
     * in place.
     */
    private void initMapView() {
        ///设置地图
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setCompassEnabled(true);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // An ongoing order opened from home has no place yet: its status poll moves the map.
                if (!lat.isEmpty())
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(Double.valueOf(lat), Double.valueOf(lng)), 16, 0, 0)));
                // Submitting waits for the map to load, so the new order's camera move and marker
                // land on a ready map.
                submit();
            }
        });
    }

    /**
     * Builds the fragment with the five strings that onCreateView reads back under the same keys.
     * Pass an empty orderId to place a new order, or an existing id to follow that order.
     */
    public static TcMap newInstance(String orderId, String shopid, String lat, String lng, String address) {
        TcMap fragment = new TcMap();
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("shopid", shopid);
        bundle.putString("lat", lat);
        bundle.putString("lng", lng);
        bundle.putString("address", address);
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

        if (mapView != null) {
            mapView.onResume();
        }
        // Resumes polling for an existing order; a new order starts its own timer from submit.
        if ( !orderId.equals("")) {
            timing();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops polling while the screen is not visible; onResume starts a new timer.
        if (timer != null) {
            timer.cancel();
        }
        if (mapView != null) {
            mapView.onPause();
        }
        // Releases the location client here, so location updates stop on pause.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // If onDestroyView has already run, unbind has set mapView to null, and this call is
        // skipped.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Before unbind, which sets mapView to null.
        mapView.onDestroy();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Follows location fixes only while no order exists: it records position and address for
     * submit and centers the camera. Once an order id is set, the position comes from status
     * replies instead. A null address becomes the text "null" through the string concatenation.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc&&orderId.equals("")) {
                lat = loc.getLatitude() + "";
                lng = loc.getLongitude() + "";
                address = loc.getAddress() + "";
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(Double.valueOf(lat), Double.valueOf(lng)), 16, 0, 0)));
            }
        }
    };

    /**
     * Creates, configures and starts the location client, which reports each fix to
     * locationListener.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getContext());
        locationClient.setLocationOption(getDefaultOption());
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    /**
     * Requests continuous fixes every 30 s rather than a single one, network-first rather than
     * GPS-first, with a 30 s network timeout and cached results allowed. Address lookup is on, so
     * locationListener receives an address.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setGpsFirst(false);
        mOption.setHttpTimeOut(30000);
        mOption.setInterval(30000);
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(false);
        mOption.setOnceLocationLatest(true);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    /**
     * Redraws the two-marker view. It clears the map and centers on the repairer only on the first
     * call, then adds the owner marker from the lat/lng fields and the repairer marker from the
     * arguments. Callers must set lat and lng first, and all four strings must parse as doubles.
     */
    public void drawMarker(String raplat, String raplng) {
        aMap.clear();
        if ( isFirst) {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(Double.valueOf(raplat), Double.valueOf(raplng)), 16, 0, 0)));
            isFirst = false;
        }
        initMarker(Double.valueOf(lat), Double.valueOf(lng), "拖车位置");
        initRepairerMarker(Double.valueOf(raplat), Double.valueOf(raplng), "维修员位置");
    }

    @OnClick({2131165915, R.id.bt_test, 2131165845, R.id.iv_chat_shop_forshop,
            R.id.iv_phone_shop_forshop, R.id.iv_chat_repair_forshop, R.id.iv_phone_repair_forshop,
            R.id.iv_otherpoint, R.id.iv_mypoint})
    public void onViewClicked(View view) {
        // One handler for all bound clicks, dispatched on the view id.
        switch (view.getId()) {
            // Walks the screen through the stages without a server. Click 1 shows the owner marker
            // and waiting panel, click 2 the repairer row and llComeon, and click 3 swaps llComeon
            // for tvGoback. Click 4 opens SonActivity with Constant.TcPay and the order id, then
            // finishes. i rises on every click, so from the fifth click on only tvExit is shown.
            case R.id.bt_test:
                tvExit.setVisibility(View.VISIBLE);
                //门店接单
                if (i == 0) {
                    aMap.clear();
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                            new LatLng(Double.valueOf(lat), Double.valueOf(lng)), 16, 0, 0)));
                    initMarker(Double.valueOf(lat), Double.valueOf(lng), "等待维修人员接单");

                    llSure.setVisibility(View.GONE);
                    llDengdaiup.setVisibility(View.VISIBLE);
                    tvDengdaidown.setVisibility(View.VISIBLE);


                } else if (i == 1) {//已到达
                    llDengdaiupYuan.setVisibility(View.VISIBLE);

                    llSure.setVisibility(View.GONE);
                    llDengdaiup.setVisibility(View.VISIBLE);
                    tvDengdaidown.setVisibility(View.GONE);
                    llComeon.setVisibility(View.VISIBLE);
                } else if (i == 2) {//送往门店中
                    llDengdaiupYuan.setVisibility(View.VISIBLE);

                    llSure.setVisibility(View.GONE);
                    llDengdaiup.setVisibility(View.VISIBLE);
                    tvDengdaidown.setVisibility(View.GONE);
                    llComeon.setVisibility(View.GONE);
                    tvGoback.setVisibility(View.VISIBLE);
                } else if (i == 3) {//订单完成

                    Intent intent = new Intent(getActivity(), SonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", Constant.TcPay);
                    bundle.putString("orderId", orderId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                }
                i++;

                break;
            case R.id.iv_chat_repair_forshop:
                // The chat user id is the mobile plus the "repair" suffix, the same key Refresh
                // matches to show the unread dot; opening the chat restores the plain icon.
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", repairMobile + "repair"));
                ivChatRepairForshop.setImageResource(R.mipmap.icon_chat);
                break;
            case R.id.iv_chat_shop_forshop:
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", shopMobile + "repair"));
                ivChatShopForshop.setImageResource(R.mipmap.icon_chat);
                break;
            case R.id.iv_phone_repair_forshop:
                DemoApplication.call(repairMobile, getActivity());
                break;
            case R.id.iv_phone_shop_forshop:
                DemoApplication.call(shopMobile, getActivity());
                break;
            case R.id.iv_mypoint://跳转到我的位置
                toCenterAddress(lat, lng);
                break;
            case R.id.iv_otherpoint://跳转到维修员位置
                // rapLat and rapLon are set only by a state "6" reply; until then toCenterAddress
                // returns without moving.
                toCenterAddress(rapLat, rapLon);
                break;
            case R.id.tv_exit:
                // Asks for confirmation first; only the confirm button sends the cancel request.
                DialogFromMiddle dialogFromMiddle = new DialogFromMiddle(getActivity());
                dialogFromMiddle.setSureListener(new DialogFromMiddle.Sure() {
                    @Override
                    public void onSure() {
                        cancel();
                    }
                });
                dialogFromMiddle.show("取消呼叫", "您要取消呼叫拖车吗？", "", "", "是的", "再想想", true);
                break;
        }
    }

    /**
     * Shows the unread-dot icon on each chat button whose key matches the event's user id. Both
     * checks run, so when the two keys are equal, one event marks both buttons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Refresh(EaseShowRedPoint event) {
        if (event != null && event.getUserId().equals( shopMobile + "repair")) {
            ivChatShopForshop.setImageResource(R.mipmap.icon_chat_point);

        }
        if (event != null && event.getUserId().equals( repairMobile + "repair")) {
            ivChatRepairForshop.setImageResource(R.mipmap.icon_chat_point);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Refresh(MessageRefreshEvent event) {
        if (event != null) {
            // Forces an immediate poll outside the 5 s timer. With no order id, getOrderStatus
            // returns at once.
            getOrderStatus();
        }
    }

    //跳转到当前经纬度地图
    private void toCenterAddress(String lat, String lng) {
        // Only the latitude is checked, and an empty latitude skips the move. Unlike the other
        // camera changes, this one animates to zoom 16.
        if (lat == null || lat.equals("")) {
            return;
        }
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), 16, 0, 0)));
    }


}

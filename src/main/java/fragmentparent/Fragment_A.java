/*
 * Shows a full-screen map page that places a phone-location layer, the selected vehicle's GPS
 * marker and nearby repair-point markers over a four-page ViewPager of child items. onCreateView
 * binds the views, registers for EventBus events and then builds the map, pager and car list in
 * that order. initCars loads the user's vehicles, picks the current one and triggers the
 * device-state check and the marker redraw. Map camera moves feed the centre coordinates into
 * reverse geocoding, the repair-point query and the fence-circle sizing. EventBus messages from
 * other screens drive fence saving, camera jumps, header hiding and live trace drawing on the
 * shared AMap instance.
 */
package fragmentparent;

import SoldeLio.MainItem_A;
import SoldeLio.MainItem_B;
import SoldeLio.MainItem_C;
import SoldeLio.MainItem_D;

import activity.ParentActivity;
import activity.SonActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimple;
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
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.MySharePerference;
import util.ScreenAdaptive;
import util.adapter.CarListAdapter;
import util.adapter.SimpleFragmentPagerAdapter;
import util.dialog.DialogFromMiddle;
import util.event.RefreshDeviceList;
import util.event.RefreshNewOrders;
import util.event.SendAddress;
import util.event.SendDeviceHas;
import util.event.SendDeviceState;
import util.event.SendGpsLocation;
import util.event.SendHadDeviceWithGps;
import util.event.SendInitData;
import util.event.SendLocation;
import util.event.SendRallRadius;
import util.event.SendRefreshRalllist;
import util.event.SendSafeRall;
import util.event.SendTrace;
import util.event.SendTraceStop;
import util.event.SendTractClose;
import util.event.SendTractLine;
import util.event.ShowTitle;
import util.myview.ViewPagerScroller;

/**
 * Acts as the map's LocationSource, so AMap calls activate and deactivate, and receives the
 * location client's fixes through onLocationChanged.
 */
@SuppressLint("all")
public class Fragment_A extends Fragment implements AMap.OnMarkerClickListener, LocationSource, AMapLocationListener {
    @BindView(R.id.map)
    MapView map;
    @BindView(R.id.ll_titleview)
    LinearLayout llTitleview;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.tv_tab1)
    TextView tvTab1;
    @BindView(R.id.tv_tab2)
    TextView tvTab2;
    @BindView(R.id.tv_tab3)
    TextView tvTab3;
    @BindView(R.id.tv_tab4)
    TextView tvTab4;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Holds the four pager pages in tab order; the tab handlers index pages 0 to 3 against this
     * order.
     */
    List<Fragment> fragments = new ArrayList<>();
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Latest phone position as strings, filled by onLocationChanged; SendLocation animates the
     * camera back to it.
     */
    String nowLat = "";
    String nowLng = "";
    /**
     * Camera target after the last finished move, kept as strings because they are passed straight
     * to the repair query and the fence save request.
     */
    String nowCenterLng = "";
    String nowCenterLat = "";
    @BindView(R.id.tv_select)
    TextView tvSelect;
    @BindView(R.id.iv_up_down)
    ImageView ivUpDown;
    @BindView(R.id.ll_carlist)
    LinearLayout llCarlist;
    @BindView(R.id.lv_carlist)
    ListView lvCarlist;
    @BindView(R.id.ll_sosarea)
    LinearLayout llSosarea;
    /**
     * Vehicle list from the last successful device request; the car-list adapter and the click
     * handlers read it by position.
     */
    ArrayList<EntityForSimple> mCarDatas = new ArrayList<>();
    /**
     * Repair points from the last non-empty repair response; an empty response leaves the previous
     * points in place.
     */
    ArrayList<EntityForSimple> repairMarkerDatas = new ArrayList<>();
    /**
     * Selected vehicle; set to null when the account has no vehicles, so every reader checks it
     * for null before using the IMEI or coordinates.
     */
    EntityForSimple nowCarEntity = new EntityForSimple();
    Intent intent;
    Bundle bundle;
    Unbinder unbinder;
    private View rootView;
    /**
     * Fence radius, in the same unit as the map's scale per pixel, so 100 with a scale of 0.5
     * gives a circle 400 pixels across.
     */
    int radius = 100;
    /**
     * Kept as the strings "true" or "false" because they are sent unchanged in the fence save
     * request and the SendRallRadius event.
     */
    String isin = "true";
    String isout = "true";
    private AMap aMap;
    AMapLocationClientOption mLocationOption;
    AMapLocationClient mlocationClient;
    OnLocationChangedListener mListener;
    private GeocodeSearch geocoderSearch;
    /**
     * Holds whichever reverse-geocode answer arrived last, from either a camera move or a location
     * fix; safeRall sends this value as the fence address.
     */
    String address = "";
    private PowerManager.WakeLock mWakeLock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife must bind before any bound view is touched below, and the bus is registered
        // before the init calls so events posted during them reach this fragment.
        rootView = inflater.inflate(R.layout.activity_fragment_aa, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);
        // Pads the title bar by the status-bar height because the layout-fullscreen flag lets
        // content draw under the status bar.
        llTitleview.setPadding(0, DemoApplication.getStateBar(getActivity()), 0, 0);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // MapView needs onCreate with the saved state before getMap returns a usable AMap, and the
        // init methods that follow all rely on aMap.
        map.onCreate(savedInstanceState);// 此方法必须重写
        if (aMap == null) {
            aMap = map.getMap();
        }
        initView();
        initMapView();
        initViewPager();
        initCars();
        draw();
        return rootView;
    }

    private void initView() {
        lvCarlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped vehicle as current and reloads the list; initCars then matches
                // this id and makes that vehicle nowCarEntity.
                DemoApplication.setNowDeviceid(mCarDatas.get(position).getDeviceid());
                initCars();
                llCarlist.setVisibility(View.GONE);
                ((ParentActivity) (getActivity())).hint(false);
            }
        });
    }

    /**
     * Re-applies the window flags from onCreateView; they sit on the activity's decor view, so
     * another screen that changed them would otherwise leave this page without the light status
     * bar.
     */
    public void refreshBar() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void draw() {
        final LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) llCarlist.getLayoutParams();
        linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Places the drop-down car list just below the title bar: 47 dp for the bar plus the
        // status-bar height, since the page draws under the status bar.
        linearParams.topMargin = ScreenAdaptive.dp2px(getActivity(), 47) + DemoApplication.getStateBar(getActivity());
        linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        llCarlist.setLayoutParams(linearParams);
    }

    private void initViewPager() {
        fragments.add(MainItem_A.newInstance());
        fragments.add(MainItem_B.newInstance());
        fragments.add(MainItem_C.newInstance());
        fragments.add(MainItem_D.newInstance());

        //设置需要预加载的个数
        viewpager.setOffscreenPageLimit(fragments.size());
        // The pager gets the activity's fragment manager, so the child pages are owned by the
        // activity rather than nested in this fragment.
        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new MyPagerOnPageChangeListener());
        // Replaces the pager's scroller so each animated page change takes 1500 ms.
        ViewPagerScroller scroller = new ViewPagerScroller(getActivity());
        scroller.setScrollDuration(1500);
        scroller.initViewPagerScroll(viewpager);
    }

    public void initCars() {
        // Fetches the vehicle list for the stored token; the response runs on the main thread
        // through Retrofit's enqueue, so it may touch views directly.
        ApiUtil.getApiService().getDevices(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                MessageForSimpleList entity;
                try {
                    entity = response.body();
                    // Only a response whose code equals this string counts as a success; any other
                    // code shows the server's message as a toast.
                    if (entity.getCode().equals("10008")) {
                        // With no vehicles the list is emptied, the selection cleared and the
                        // header switched to the add-vehicle prompt and icon.
                        if (entity.getData() == null || entity.getData().size() <= 0) {
                            if (mCarDatas != null) {
                                mCarDatas.clear();
                                lvCarlist.setAdapter(new CarListAdapter(getActivity(), mCarDatas));
                            }
                            nowCarEntity = null;
                            ivUpDown.setVisibility(View.GONE);
                            ivAdd.setVisibility(View.VISIBLE);
                            tvSelect.setText("添加电动车");
                        } else {
                            mCarDatas = entity.getData();
                            lvCarlist.setAdapter(new CarListAdapter(getActivity(), mCarDatas));
                            ivAdd.setVisibility(View.GONE);
                            nowCarEntity = null;
                            // An empty stored id selects the first vehicle; otherwise the loop
                            // looks for the stored id.
                            if (DemoApplication.getNowDeviceid().equals("")) {
                                nowCarEntity = mCarDatas.get(0);
                            } else {
                                // The loop does not stop at a match, so if two entries share the
                                // stored id the later one is selected.
                                for (EntityForSimple entityForSimple : mCarDatas) {
                                    if (entityForSimple.getDeviceid().equals(DemoApplication.getNowDeviceid())) {
                                        nowCarEntity = entityForSimple;
                                    }
                                }
                                // The stored id no longer matches any vehicle, so the first one
                                // becomes current.
                                if (nowCarEntity == null) {
                                    nowCarEntity = mCarDatas.get(0);
                                }
                            }
                            // Writes the chosen id back so later calls, such as the add-device
                            // dialog, use the same vehicle.
                            DemoApplication.setNowDeviceid(nowCarEntity.getDeviceid());
                            ivUpDown.setVisibility(View.VISIBLE);
                            tvSelect.setText(nowCarEntity.getDevicename());
                            // The device-state check must follow the selection because it reads
                            // nowCarEntity's IMEI and device id.
                            initDeviceState();
                            initMarkerRepair();
                        }
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                // Skips the toast once the fragment is detached, since getResources needs an
                // attached fragment.
                if (!isAdded()) return;
                Log.d("exception", String.valueOf(t.getMessage()));
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initMaintenance(String lat, String lng) {
        // Asks for repair points around the given coordinates; called after the map first loads
        // and after each finished camera move.
        ApiUtil.getApiService().repairs(DemoApplication.getToken(), lat, lng).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                MessageForSimpleList entity;
                try {
                    entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        // Only a non-empty result replaces the stored points and redraws the
                        // markers.
                        if (entity.getData() != null && entity.getData().size() > 0) {
                            repairMarkerDatas = entity.getData();
                            initMarkerRepair();
                        }
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                if (!isAdded()) return;
                Log.d("exception", String.valueOf(t.getMessage()));
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initDeviceState() {
        // A null selection or an empty IMEI means no GPS device is bound: the IMEI preference is
        // set to an empty string and listeners are told there is no device.
        if (nowCarEntity == null || nowCarEntity.getImei().isEmpty()) {
            MySharePerference.addSharePerference(getActivity(), "IMEI", "");
            EventBus.getDefault().post(new SendDeviceHas(false));
            // Sent only when a vehicle exists but has no IMEI, which lets listeners tell this case
            // apart from having no vehicle at all.
            if (nowCarEntity != null && nowCarEntity.getImei().isEmpty()) {
                EventBus.getDefault().post(new SendHadDeviceWithGps(true));
            }
        } else {
            MySharePerference.addSharePerference(getActivity(), "IMEI", "has");
            EventBus.getDefault().post(new SendDeviceHas(true));
            // With a bound device the preference is set to "has", then the device settings are
            // fetched to learn whether defence is on.
            ApiUtil.getApiService().devicegetsetting(DemoApplication.getToken(), nowCarEntity.getDeviceid()).enqueue(new Callback<MessageForSimple>() {
                @Override
                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                    MessageForSimple entity;
                    try {
                        entity = response.body();
                        if (entity.getCode().equals("10008")) {

                            // The defence flag from the settings is forwarded as SendDeviceState
                            // so other pages can show the armed state.
                            if (entity.getData().isDefence()) {
                                EventBus.getDefault().post(new SendDeviceState(true));

                            } else {
                                EventBus.getDefault().post(new SendDeviceState(false));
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
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void safeRall() {
        // Builds a four-digit number from 1000 to 9999 for the fence name, e.g. a random value of
        // 0.5 gives (4.5 + 1) * 1000 = 5500.
        int number = (int) ((Math.random() * 9 + 1) * 1000);
        String name = number + "围栏";
        // Saves a circular fence around the current camera centre, using the stored radius,
        // address and in/out flags; success asks the fence list to refresh.
        ApiUtil.getApiService().saveSafeRegion(DemoApplication.getToken(), nowCarEntity.getDeviceid(), "",
                nowCenterLng, nowCenterLat, radius + "", name, address, isin, isout).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                MessageForSimple entity;
                try {
                    entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        EventBus.getDefault().post(new SendRefreshRalllist(true));
                        Toast.makeText(getActivity(), "围栏设置成功", Toast.LENGTH_LONG).show();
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

    private void initGpsMarker() {
        // The device marker is drawn only when a GPS device is bound, at the coordinates the
        // vehicle entry carries.
        if (nowCarEntity != null && !nowCarEntity.getImei().isEmpty()) {
            MarkerOptions markerOption = new MarkerOptions().
                    icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_device_marker)))
                    .position(new LatLng(Double.parseDouble(nowCarEntity.getLat()), Double.parseDouble(nowCarEntity.getLng())))
                    .draggable(true);
            aMap.addMarker(markerOption);
        }
    }

    private void initMapView() {
        // Hides zoom buttons, moves the logo and sets this fragment as the marker listener and
        // location source before turning on the location layer.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        aMap.setOnMarkerClickListener(this);
        initGeocoder();
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationStyle(getLocationStyle());
        // Enabling the location layer is what makes AMap call activate, which creates and starts
        // the location client.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Waits one second after the map loads before reading the camera centre, then runs
                // the same centre update as a finished camera move.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This fragment is itself subscribed to SendRallRadius, so posting the
                        // current values resizes the on-screen fence circle for the current map
                        // scale.
                        EventBus.getDefault().post(new SendRallRadius(radius, isin, isout));
                        nowCenterLng = aMap.getCameraPosition().target.longitude + "";
                        nowCenterLat = aMap.getCameraPosition().target.latitude + "";
                        Log.d("centerlng", nowCenterLng);
                        getAddress(nowCenterLat, nowCenterLng);
                        initMaintenance(nowCenterLat, nowCenterLng);
                    }
                }, 1000);
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Each finished pan or zoom updates the stored centre, reverse-geocodes it,
                // resizes the fence circle for the new scale and reloads nearby repair points.
                nowCenterLng = cameraPosition.target.longitude + "";
                nowCenterLat = cameraPosition.target.latitude + "";
                Log.d("centerlng", nowCenterLng);
                getAddress(nowCenterLat, nowCenterLng);
                EventBus.getDefault().post(new SendRallRadius(radius, isin, isout));
                initMaintenance(nowCenterLat, nowCenterLng);
            }
        });
    }

    private MyLocationStyle getLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Refreshes the location layer every 2000 ms with the phone icon.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_phone_marker));
        // Fully transparent stroke and fill hide the accuracy circle around the phone icon.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.myLocationType(5);
        return myLocationStyle;
    }

    private void initMarkerRepair() {
        // Repair markers belong to the first page only; on other pages the call does nothing, so
        // their drawings are not cleared.
        if (viewpager.getCurrentItem() == 0) {
            // Clearing removes every overlay, so the device marker is redrawn first and then all
            // repair markers are added again.
            aMap.clear();
            initGpsMarker();
            ArrayList<MarkerOptions> markerOptionlst = new ArrayList<>();
            for (int i = 0; i < repairMarkerDatas.size(); i++) {
                // Each repair marker is centred on its point and stacked by list index, so later
                // entries draw above earlier ones.
                MarkerOptions markerOption = new MarkerOptions().
                        icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_xiu_marker))).
                        position(new LatLng(Double.valueOf(repairMarkerDatas.get(i).getLat()), Double.valueOf(repairMarkerDatas.get(i).getLng())))
                        .anchor(0.5f, 0.5f)
                        .zIndex(i)
                        .draggable(true);
                markerOptionlst.add(markerOption);
            }
            aMap.addMarkers(markerOptionlst, false);
        }

    }

    public static Fragment_A newInstance() {
        Fragment_A fragment = new Fragment_A();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the location client stopped in onPause; on the first resume the client may not
        // exist yet, since activate creates it.
        if (mlocationClient != null) {
            mlocationClient.startLocation();// 启动定位
        }
        map.onResume();
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Reloads the vehicle list on every resume so vehicles added or removed on other screens
        // show up.
        initCars();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops periodic location requests while the page is not visible to save power and
        // traffic.
        if (mlocationClient != null && mlocationClient.isStarted()) {
            mlocationClient.stopLocation();// 停止定位
        }
        map.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView keeps its own state, so it must be handed the same bundle that onCreate
        // later receives.
        map.onSaveInstanceState(outState);
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    private void initGeocoder() {
        // Creates the reverse geocoder once; getAddress only sends queries, and all answers come
        // back through this listener.
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only result code 1000 reads an address; any other code is shown as a toast.
                if (rCode == 1000) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        // Stores the formatted address for the next fence save and broadcasts it
                        // to listeners.
                        address = result.getRegeocodeAddress().getFormatAddress();// 逆转地里编码不是每次都可以得到对应地图上的opi
                        EventBus.getDefault().post(new SendAddress(address));

                    } else {
                        Toast.makeText(getActivity(), "无数据", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), String.valueOf(rCode), Toast.LENGTH_LONG).show();
                }
            }

        });

    }


    public void getAddress(String latitude, String longitude) {
        // Parses the string coordinates and sends an asynchronous query; the answer arrives later
        // in onRegeocodeSearched, not as a return value.
        LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters before the views are released so no event handler touches a view after
        // unbinding.
        EventBus.getDefault().unregister(this);
        // Released here, while the bound map view is still set; unbind then nulls it.
        map.onDestroy();
        unbinder.unbind();
    }

    @OnClick({R.id.iv_add, R.id.tv_select, R.id.ll_carlist, R.id.tv_addcar, R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_add:
            case R.id.tv_select:
                // With no vehicles this tap opens the add-vehicle screen instead of the empty
                // drop-down.
                if (mCarDatas == null || mCarDatas.size() <= 0) {
                    intent = new Intent(getActivity(), SonActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("code", Constant.AddCar_A);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Toggles the drop-down 100 ms after the tap, flipping the arrow and telling
                    // the parent activity whether the list is open.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (llCarlist.getVisibility() == View.VISIBLE) {
                                rotate(ivUpDown, false);
                                llCarlist.setVisibility(View.INVISIBLE);
                                ((ParentActivity) (getActivity())).hint(false);
                            } else {
                                rotate(ivUpDown, true);
                                llCarlist.setVisibility(View.VISIBLE);
                                ((ParentActivity) (getActivity())).hint(true);
                            }
                        }
                    }, 100);
                }
                break;
            case R.id.ll_carlist:
                // Tapping the list background closes it the same way as the toggle.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotate(ivUpDown, false);
                        llCarlist.setVisibility(View.INVISIBLE);
                        ((ParentActivity) (getActivity())).hint(false);
                    }
                }, 100);
                break;
            case R.id.tv_addcar:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.AddCar_A);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_tab1:
                refresh();
                EventBus.getDefault().post(new RefreshNewOrders());
                tvTab1.setTextColor(getResources().getColor(R.color.iscur));
                // For a jump of more than one page the pager first moves without animation to a
                // page next to the target, then animates the last step; e.g. from page 3 to tab 1
                // it jumps to page 1 and slides to page 0.
                if (Math.abs(0 - viewpager.getCurrentItem()) > 1) {
                    if (0 - viewpager.getCurrentItem() > 0) {
                        viewpager.setCurrentItem(0, false);
                    } else {
                        viewpager.setCurrentItem(1, false);
                    }
                }
                viewpager.setCurrentItem(0, true);
                llSosarea.setVisibility(View.GONE);
                initMarkerRepair();
                break;
            case R.id.tv_tab2:
                // Tabs 2 to 4 need a bound GPS device; without one the bind-device dialog appears
                // and the page does not change.
                if (nowCarEntity == null || nowCarEntity.getImei().isEmpty()) {
                    showDialog();
                } else {
                    refresh();
                    tvTab2.setTextColor(getResources().getColor(R.color.iscur));
                    // Same jump rule as tab 1: from page 3 the pager jumps to page 2 and slides to
                    // page 1.
                    if (Math.abs(1 - viewpager.getCurrentItem()) > 1) {
                        if (1 - viewpager.getCurrentItem() > 0) {
                            viewpager.setCurrentItem(0, false);
                        } else {
                            viewpager.setCurrentItem(2, false);
                        }
                    }
                    viewpager.setCurrentItem(1, true);
                    llSosarea.setVisibility(View.VISIBLE);
                    initGpsMarker();
                    // Tells the child pages that page 1 was opened so they can load their data.
                    EventBus.getDefault().post(new SendInitData(1));
                }
                break;
            case R.id.tv_tab3:
                if (nowCarEntity == null || nowCarEntity.getImei().isEmpty()) {
                    showDialog();
                } else {
                    refresh();
                    tvTab3.setTextColor(getResources().getColor(R.color.iscur));
                    if (Math.abs(2 - viewpager.getCurrentItem()) > 1) {
                        if (2 - viewpager.getCurrentItem() > 0) {
                            viewpager.setCurrentItem(1, false);
                        } else {
                            viewpager.setCurrentItem(3, false);
                        }
                    }
                    viewpager.setCurrentItem(2, true);
                    llSosarea.setVisibility(View.GONE);
                    initGpsMarker();
                    EventBus.getDefault().post(new SendInitData(2));
                }
                break;
            case R.id.tv_tab4:
                if (nowCarEntity == null || nowCarEntity.getImei().isEmpty()) {
                    showDialog();
                } else {
                    // Hands the shared map to the trace page before refresh clears the map and
                    // switches pages.
                    EventBus.getDefault().post(new SendTractLine(aMap));
                    refresh();
                    tvTab4.setTextColor(getResources().getColor(R.color.iscur));
                    if (Math.abs(3 - viewpager.getCurrentItem()) > 1) {
                        if (3 - viewpager.getCurrentItem() > 0) {
                            viewpager.setCurrentItem(2, false);
                        } else {
                            viewpager.setCurrentItem(4, false);
                        }
                    }
                    viewpager.setCurrentItem(3, true);
                    llSosarea.setVisibility(View.GONE);
                    initGpsMarker();
                }
                break;
        }
    }

    /**
     * Receives pager callbacks; scroll events are only logged and page selection has no effect.
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            System.out.println("arg0-1:" + arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.d("arg1", arg0 + "，arg1" + arg1);
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {

                default:
                    break;
            }
        }
    }

    private void rotate(View view, boolean open) {
        // Open turns the arrow from 0 to 180 degrees and close turns it back, both around the view
        // centre over 300 ms.
        if (open) {
            Animation rotateUp = new RotateAnimation(0f, 180f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            // Fill-after keeps the arrow at its final angle after the animation ends.
            rotateUp.setFillAfter(true);
            rotateUp.setDuration(300);
            rotateUp.setInterpolator(new AccelerateInterpolator());
            view.startAnimation(rotateUp);
        } else {
            Animation rotateDown = new RotateAnimation(180f, 0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateDown.setFillAfter(true);
            rotateDown.setDuration(300);
            rotateDown.setInterpolator(new AccelerateInterpolator());
            view.startAnimation(rotateDown);
        }
    }

    /**
     * Builds continuous high-accuracy location options with GPS first, a fix every 5000 ms,
     * address data and cached positions.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(true);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setInterval(5000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(false); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Keeps AMap's listener so fixes can be forwarded to the location layer in
        // onLocationChanged.
        mListener = onLocationChangedListener;
        // The client is built once; deactivate destroys it and sets it to null, so a later
        // activate builds a new one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getActivity());
            mLocationOption = getDefaultOption();
            mlocationClient.setLocationListener(this);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Offers to bind a GPS device; confirming opens the add-device screen for the currently
     * selected vehicle id.
     */
    private void showDialog() {
        DialogFromMiddle dialogFromMiddle = new DialogFromMiddle(getActivity());
        dialogFromMiddle.setSureListener(new DialogFromMiddle.Sure() {
            @Override
            public void onSure() {
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                // The extras mark the request as add-device, coming from the home page, for the
                // stored device id.
                bundle.putInt("code", Constant.AddDevice);
                bundle.putString("from", "shouye");
                bundle.putString("deviceid", DemoApplication.getNowDeviceid());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Cancelling only closes the dialog.
        dialogFromMiddle.setCancelListener(new DialogFromMiddle.MCancel() {
            @Override
            public void onCancel() {

            }
        });
        dialogFromMiddle.show("温馨提示", "您还未绑定Gps设备，是否立即绑定？", "", "", "立即绑定", "详细说明", true);
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client when AMap turns the layer off; onResume then skips the
        // restart because the field is null.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes with error code 0 are used, while a listener from activate is present.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                // Saves the fix's city under NOWCITY and shows it as the page title.
                MySharePerference.addSharePerference(getActivity(), "NOWCITY", aMapLocation.getCity());
                tvTitle.setText(aMapLocation.getCity());
                nowLat = aMapLocation.getLatitude() + "";
                nowLng = aMapLocation.getLongitude() + "";
                mListener.onLocationChanged(aMapLocation);// 显示系统图标
                getAddress(nowLat, nowLng);
                // Only the first good fix moves the camera to the phone at zoom 16; later fixes
                // update the layer without moving the map.
                if (isFirstLocation) {
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(nowLat), Double.parseDouble(nowLng)), 16, 0, 0)));
                }
                isFirstLocation = false;
            }
        }
    }

    /**
     * Set to false after the first good fix, so the camera follows the phone only once.
     */
    boolean isFirstLocation = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(ShowTitle messageEvent) {
        // Slides the title bar in or out only when its visibility differs from the requested
        // state, so repeated events do nothing.
        if (messageEvent != null) {
            if (messageEvent.isShow()) {
                if (llTitleview.getVisibility() == View.GONE) {
                    showHeader(llTitleview);
                }
            } else {
                if (llTitleview.getVisibility() == View.VISIBLE) {
                    hideHeader(llTitleview);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendSafeRall messageEvent) {
        if (messageEvent != null) {
            // Any SendSafeRall event saves a fence with the current centre, radius, address and
            // flags.
            safeRall();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendRallRadius messageEvent) {
        if (messageEvent != null) {
            // Keeps the values from the event so the next fence save and every later resize use
            // them.
            isin = messageEvent.getIsin();
            isout = messageEvent.getIsout();
            radius = messageEvent.getRadius();
            Log.d("getRadius", messageEvent.getRadius() + "");
            // Turns the radius into pixels with the current scale: a radius of 100 and 0.5 units
            // per pixel give a diameter of 200 / 0.5 = 400 pixels for the square fence view.
            float scale = aMap.getScalePerPixel();
            float diameter = messageEvent.getRadius() * 2 / scale;
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) llSosarea.getLayoutParams();
            linearParams.height = (int) diameter;
            linearParams.width = (int) diameter;
            llSosarea.setLayoutParams(linearParams);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendLocation messageEvent) {
        // Animates the camera to the last phone fix at zoom 16.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(Double.parseDouble(nowLat), Double.parseDouble(nowLng)), 16, 0, 0)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(RefreshDeviceList messageEvent) {
        // Another screen changed the vehicles, so the list and selection are loaded again.
        initCars();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendGpsLocation messageEvent) {
        // Animates the camera to the selected vehicle's coordinates at zoom 16, when a vehicle is
        // selected.
        if (nowCarEntity != null) {
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(Double.parseDouble(nowCarEntity.getLat()), Double.parseDouble(nowCarEntity.getLng())), 16, 0, 0)));
        }
    }

    /**
     * Trace points received through SendTrace, in arrival order; the polyline is drawn through all
     * of them.
     */
    private ArrayList<LatLng> tracks = new ArrayList<>();
    MarkerOptions markerOption;
    private Marker markerCar = null;
    private Polyline polyline;

    private void moveCar() {
        // Slides the car marker to the newest point over 1000 ms at constant speed.
        com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(tracks.get(tracks.size() - 1));
        animation.setDuration(1000); // 动画的时间
        animation.setInterpolator(new LinearInterpolator()); // 插补器
        animation
                .setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {

                    }
                });
        markerCar.setAnimation(animation);
        // Sets the marker's final position and the full polyline before starting the animation.
        markerCar.setPosition(tracks.get(tracks.size() - 1));
        polyline.setPoints(tracks);
        markerCar.startAnimation();

    }

    private void initTraceMarker(int marker, String name) {
        // Builds the marker icon from a custom view that shows the device icon and name.
        View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(name);
        ImageView img = (ImageView) view.findViewById(R.id.marker);
        img.setImageResource(marker);
        // The trace marker starts at the first recorded point, and moveCar then slides it to the
        // newest one.
        markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(view))
                .position(tracks.get(0))
                .draggable(true);
        // Clearing the map removes the old trace marker and polyline, so they are rebuilt on every
        // trace event.
        aMap.clear();
        // The marker is destroyed and the references are dropped so only the newly added marker
        // and polyline are used afterwards.
        if (markerCar != null) {
            markerCar.destroy();
            markerCar = null;
        }
        if (polyline != null) {
            polyline = null;
        }
        markerCar = aMap.addMarker(markerOption);
        // Starts the polyline with the first point twice; moveCar then replaces its points with
        // the whole track.
        polyline = aMap.addPolyline(new PolylineOptions().add(tracks.get(0))
                .add(tracks.get(0)).width(10).color(Color.argb(255, 0, 193, 114)));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendTrace messageEvent) {
        // Centres the camera on the new point without changing zoom.
        LatLng marker = new LatLng(Double.valueOf(messageEvent.getLat()), Double.valueOf(messageEvent.getLng()));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker));
        tracks.add(new LatLng(Double.parseDouble(messageEvent.getLat()), Double.parseDouble(messageEvent.getLng())));
        // The event's icon code is mapped to a drawable for the marker view, which is labelled
        // with the device name.
        initTraceMarker(DemoApplication.getmarker(messageEvent.getIcon()), messageEvent.getDevicename());
        moveCar();

    }


    private void refresh() {
        // Leaving page 2 sends a trace-stop event and leaving page 3 sends a trace-close event, so
        // those pages can end their work.
        if (viewpager.getCurrentItem() == 2) {
            EventBus.getDefault().post(new SendTraceStop(true));
        }
        if (viewpager.getCurrentItem() == 3) {
            EventBus.getDefault().post(new SendTractClose());
        }
        tvTab1.setTextColor(getResources().getColor(R.color.textcolor3));
        tvTab2.setTextColor(getResources().getColor(R.color.textcolor3));
        tvTab3.setTextColor(getResources().getColor(R.color.textcolor3));
        tvTab4.setTextColor(getResources().getColor(R.color.textcolor3));
        // Clears every overlay; the selected tab then redraws only the markers it needs.
        aMap.clear();
    }


    /**
     * 显示头部
     *
     * @param view
     */
    private void showHeader(View view) {
        // Makes the bar visible first, then slides it down from one bar height above its position
        // over 200 ms.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            android.view.animation.TranslateAnimation mHiddenAction = new android.view.animation.TranslateAnimation(
                    0, 0, -view.getHeight(), 0);
            mHiddenAction.setDuration(200);
            view.startAnimation(mHiddenAction);
        }
    }

    /**
     * 隐藏头部
     *
     * @param view
     */
    private void hideHeader(View view) {
        // Sets the bar to GONE at once and plays a 200 ms slide up, so later layout already treats
        // the bar as removed.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            android.view.animation.TranslateAnimation mHiddenAction = new android.view.animation.TranslateAnimation(
                    0, 0, 0, -view.getHeight());
            mHiddenAction.setDuration(200);
            view.startAnimation(mHiddenAction);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check guards the MapView call, since the bound field may already be null when
        // this runs.
        if (map != null) {
            map.onDestroy();
        }

    }
}

/*
 * Runs one bike repair report on a map, from submitting it to handing off to the next screen. The
 * start position comes from the fragment arguments or, when none was passed, from repeated
 * location fixes. Either source submits a new report once no orderId is held, then draws the
 * report point and nearby repair markers. Once the server returns an orderId, a 10 s timer polls
 * the order status, and each answer redraws markers, fills the repairer or shop panel, or opens
 * another SonActivity screen. A separate one-second timer drives the elapsed-time label through
 * the main-thread handler, and EventBus events can trigger an extra poll or light the chat dot.
 */
package elmevan.repair;

import activity.SonActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.dialog.DialogFromMiddle;
import util.event.EaseShowRedPoint;
import util.event.MessageRefreshEvent;
import util.myview.CircleImageView;

/**
 * Registered as the map's marker click listener by initMapView; every bound view field below is
 * filled by ButterKnife in onCreateView.
 */
@SuppressLint("all")
public class RepairMap extends BackHandledFragment implements AMap.OnMarkerClickListener {


    /**
     * Kept so onDestroyView can release the bindings; after unbind the bound view fields are null.
     */
    Unbinder unbinder;
    /**
     * Its lifecycle is forwarded by hand from onCreateView, onResume, onPause, onSaveInstanceState
     * and onDestroyView.
     */
    @BindView(R.id.map)
    TextureMapView mapView;
    @BindView(R.id.tv_nick_forrepair)
    TextView tvNickForrepair;
    @BindView(R.id.iv_head_forrepair)
    CircleImageView ivHeadForrepair;
    @BindView(R.id.tv_star_forrepair)
    TextView tvStarForrepair;
    /**
     * ivStar1X to ivStar5X form the five-star row that refreshStar lights from the repairer score.
     */
    @BindView(R.id.iv_star1_x)
    ImageView ivStar1X;
    @BindView(R.id.iv_star2_x)
    ImageView ivStar2X;
    @BindView(R.id.iv_star3_x)
    ImageView ivStar3X;
    @BindView(R.id.iv_star4_x)
    ImageView ivStar4X;
    @BindView(R.id.iv_star5_x)
    ImageView ivStar5X;
    /**
     * Repairer panel used when the order has no shop; ShowMessageforRepair slides it in.
     */
    @BindView(R.id.ll_message_forrepair)
    LinearLayout llMessageForrepair;
    @BindView(R.id.tv_gettime)
    TextView tvGettime;
    @BindView(R.id.iv_head_repair_forshop)
    CircleImageView ivHeadRepairForshop;
    @BindView(R.id.tv_nick_repair_forshop)
    TextView tvNickRepairForshop;
    @BindView(R.id.tv_nick_shop_forshop)
    TextView tvNickShopForshop;
    @BindView(R.id.tv_star_shop_forshop)
    TextView tvStarShopForshop;
    @BindView(R.id.iv_head_shop_forshop)
    CircleImageView ivHeadShopForshop;
    /**
     * Cancel bar for a report nobody has taken yet; either ShowMessagefor method hides it.
     */
    @BindView(R.id.ll_cancle_forun)
    LinearLayout llCancleForun;
    @BindView(R.id.ll_message_forshop)
    LinearLayout llMessageForshop;
    /**
     * Switches between the plain chat icon and the dotted one: Refresh(EaseShowRedPoint) sets the
     * dot and opening the chat clears it.
     */
    @BindView(R.id.iv_chat_forrepair)
    ImageView ivChatforrepair;
    /**
     * Shows addTime as mm:ss, or as h:mm:ss above 3600 seconds.
     */
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Status poll timer. timing() makes a new one on each onResume because a cancelled Timer
     * cannot schedule again; onPause and the arrived branch cancel it.
     */
    Timer timer;
    /**
     * Elapsed-seconds timer. It starts at most once, since timingAdd is guarded by refreshFirst or
     * a null check, and only onDestroy cancels it.
     */
    Timer timerAdd;
    private View rootView;

    private AMap aMap;
    /**
     * Created only when no start latitude was passed, so the null checks in onResume, onPause and
     * onDestroyView skip it otherwise.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    /**
     * Report position as decimal strings. It is set from the arguments, then from a fix, then from
     * the bike owner point in each status reply; drawMarker and iv_mypoint read these fields.
     */
    String lat = "";
    String lng = "";
    /**
     * Used for calling, for the chat id (mobile plus "repair"), and for matching the red-dot
     * event.
     */
    String repairerMobile = "";
    String shopMobile = "";
    /**
     * Stays empty unless the six-argument newInstance passed a value; submit sends null instead of
     * an empty string.
     */
    String selectedTime = "";
    String address = "";
    /**
     * Empty until submit stores the server's id. While empty, getOrderStatus does nothing and the
     * map-loaded and location paths keep submitting.
     */
    private String orderId, faultId;
    /**
     * False until drawMarker first runs; after that drawMarker stops fitting the camera to both
     * markers.
     */
    boolean isMarkers = false;
    /**
     * Latest repairer position, which iv_otherpoint centers on; toCenterAddress ignores the empty
     * default.
     */
    String rapLat = "", rapLng = "";
    @BindView(R.id.ll_time)
    LinearLayout llTime;

    /**
     * Seconds since the report was created. The timer thread increments it, the handler copies
     * msg.what back, and status replies may reset it from the server's create time.
     */
    int addTime = 0;
    /**
     * One-shot flags. refreshFirst syncs and starts the counter in the first state "0" reply or on
     * first drawing; refreshSecond resyncs it once in the first accepted-not-arrived reply.
     */
    boolean refreshFirst = true;
    boolean refreshSecond = true;

    /**
     * Status text the handler writes on each tick; the accepted-not-arrived branch replaces it.
     */
    String content = "等待维修人员接单";
    @BindView(R.id.tv_content)
    TextView tvContent;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment, which lets the timer thread hand ticks to the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Takes the counter value carried in msg.what rather than reading the field the
                // timer thread is writing.
                addTime = msg.what;
                // Example: 3725 gives h=1, m=(125)/60=2 as "02", s=125%60=5 as "05", shown as
                // "1:02:05".
                if (addTime > 3600) {
                    String h = addTime / 3600 + "";
                    String m = (addTime % 3600) / 60 < 10 ? "0" + (addTime % 3600) / 60 : (addTime % 3600) / 60 + "";
                    String s = (((addTime % 3600) % 60) < 10) ? "0" + (addTime % 3600) % 60 : ((addTime % 3600) % 60) + "";
                    tvTime.setText(h + ":" + m + ":" + s);

                } else {
                    // Example: 125 gives "02:05"; each part is zero-padded below 10.
                    String m = (addTime / 60) < 10 ? "0" + (addTime / 60) : (addTime / 60) + "";
                    String s = (addTime % 60) < 10 ? "0" + (addTime % 60) : (addTime % 60) + "";
                    tvTime.setText(m + ":" + s);
                }

                // content is re-read on every tick, so changing that field is enough to change the
                // status line.
                tvContent.setText(content);
            } catch (Exception e) {
            }
            super.handleMessage(msg);

        }
    };


    /**
     * Nearby repair points from initMaintenance; status replies clear the list.
     */
    ArrayList<EntityForSimple> repairMarkerDatas = new ArrayList<>();

    /**
     * Order matters: binding has to come before any view use, and mapView.onCreate has to come
     * before getMap. Arguments must be set, as newInstance does, or getArguments() is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_repairmap, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        orderId = getArguments().getString("orderId");
        faultId = getArguments().getString("faultId");
        lat = getArguments().getString("lat");
        lng = getArguments().getString("lng");
        // The four-argument newInstance stores no selectedTime or address, so both keep their ""
        // defaults.
        if (getArguments().containsKey("selectedTime"))
            selectedTime = getArguments().getString("selectedTime");
        if (getArguments().containsKey("address"))
            address = getArguments().getString("address");
        initView();
        // Only registers listeners; submitting and drawing wait for onMapLoaded.
        initMapView();
        return rootView;
    }

    /**
     * The first poll runs at once (delay 0) and then every 10 s on the timer's daemon thread;
     * getOrderStatus only enqueues the request.
     */
    private void timing() {
        timer = new Timer(true);
        java.util.TimerTask task = new java.util.TimerTask() {
            public void run() {
                getOrderStatus();
            }
        };
        timer.schedule(task, 0, 10000);
    }

    /**
     * Ticks every second starting at once. Each tick increments addTime on the timer thread and
     * posts the new value to handler for display.
     */
    private void timingAdd() {
        timerAdd = new Timer(true);
        java.util.TimerTask taskadd = new java.util.TimerTask() {
            public void run() {
                addTime++;
                Message message = new Message();
                message.what = addTime;
                handler.sendMessage(message);
            }
        };
        timerAdd.schedule(taskadd, 0, 1000);
    }

    /**
     * All five stars are reset first, so a lower score after a higher one clears the extra stars.
     * Scores "2", "4", "6", "8" and "10" light one to five stars; "6" lights stars 1 to 3. Any
     * other string, such as "7", leaves all unlit.
     */
    private void refreshStar(String score) {
        ivStar1X.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar2X.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar3X.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar4X.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar5X.setImageResource(R.mipmap.icon_star_unsmall);
        if (score.equals("2")) {
            ivStar1X.setImageResource(R.mipmap.icon_star_small);
        } else if (score.equals("4")) {
            ivStar1X.setImageResource(R.mipmap.icon_star_small);
            ivStar2X.setImageResource(R.mipmap.icon_star_small);
        } else if (score.equals("6")) {
            ivStar1X.setImageResource(R.mipmap.icon_star_small);
            ivStar2X.setImageResource(R.mipmap.icon_star_small);
            ivStar3X.setImageResource(R.mipmap.icon_star_small);
        } else if (score.equals("8")) {
            ivStar1X.setImageResource(R.mipmap.icon_star_small);
            ivStar2X.setImageResource(R.mipmap.icon_star_small);
            ivStar3X.setImageResource(R.mipmap.icon_star_small);
            ivStar4X.setImageResource(R.mipmap.icon_star_small);
        } else if (score.equals("10")) {
            ivStar1X.setImageResource(R.mipmap.icon_star_small);
            ivStar2X.setImageResource(R.mipmap.icon_star_small);
            ivStar3X.setImageResource(R.mipmap.icon_star_small);
            ivStar4X.setImageResource(R.mipmap.icon_star_small);
            ivStar5X.setImageResource(R.mipmap.icon_star_small);
        }
    }

    /**
     * Fetches repair points around the given position and draws them. The list is cleared before
     * the request, so an empty or failed reply leaves no stale points.
     */
    private void initMaintenance(String lat, String lng) {
        repairMarkerDatas.clear();
        ApiUtil.getApiService().repairs(DemoApplication.getToken(), lat, lng).enqueue(new retrofit2.Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                // The reply can arrive after the fragment is detached; getActivity and
                // getResources need it attached.
                if (!isAdded()) return;
                try {
                    MessageForSimpleList entity = response.body();
                    // Only code "10008" reaches the data path; any other code shows the server's
                    // msg as a toast.
                    if (entity.getCode().equals("10008")) {
                        if (entity.getData() != null && entity.getData().size() > 0) {
                            repairMarkerDatas = entity.getData();
                            initMarkerRepair();
                        }
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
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

    /**
     * Draws one icon marker per repair point. A lat or lng that does not parse throws inside
     * initMaintenance's try, which shows the error toast.
     */
    private void initMarkerRepair() {
        ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
        for (int i = 0; i < repairMarkerDatas.size(); i++) {
            // zIndex(i) stacks later list entries above earlier ones; the bitmap is decoded again
            // for each point.
            MarkerOptions markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            getResources(), R.mipmap.icon_xiu_marker)))
                    .position(new LatLng(Double.valueOf(repairMarkerDatas.get(i).getLat()), Double.valueOf(repairMarkerDatas.get(i).getLng())))
                    .anchor(0.5f, 0.5f)
                    .zIndex(i)
                    .draggable(true);
            markerOptionlst.add(markerOption);
        }
        // Passing false to addMarkers leaves the camera where the caller put it, on the report
        // point.
        aMap.addMarkers(markerOptionlst, false);
    }

    /**
     * Does nothing until orderId is set, so polls before submit succeeds are skipped. Then it
     * branches on the repair state; states not handled here change nothing.
     */
    private void getOrderStatus() {
        if (orderId != null && !orderId.equals("")) {
            ApiUtil.getApiService().orderstatus(DemoApplication.getToken(), orderId).enqueue(new retrofit2.Callback<MessageForSimple>() {
                @Override
                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                    try {
                        MessageForSimple entity = response.body();
                        if (entity.getCode().equals("10008")) {
                            // Cleared on each successful reply; state "0" refills it through
                            // initMaintenance.
                            repairMarkerDatas.clear();
                            // State "0": the whole map is rebuilt around the bike owner point on
                            // each 10 s poll, including a fresh nearby-repairers request.
                            if (entity.getData().getRepairState().equals("0")) {
                                lat = entity.getData().getBikeOwner().getPoint().getLat();
                                lng = entity.getData().getBikeOwner().getPoint().getLon();
                                aMap.clear();
                                aMap.moveCamera(CameraUpdateFactory.newCameraPosition
                                        (new CameraPosition(new
                                                com.amap.api.maps.model.LatLng(Double.valueOf(lat), Double.valueOf(lng)), 16, 0, 0)));
                                initMarker(Double.valueOf(lat), Double.valueOf(lng), "抢修位置");
                                initMaintenance(lat, lng);
                                // Only on the first state "0" reply, the counter is set from the
                                // server's create time and the one-second timer is started.
                                if (refreshFirst) {
                                    String time = entity.getData().getCreateTime();
                                    if (time != null && !time.isEmpty()) {
                                        try {
                                            // The create time is parsed as whole seconds. A
                                            // non-numeric or out-of-int-range value is swallowed,
                                            // leaving addTime unchanged.
                                            long createTime = Integer.valueOf(time);
                                            // Example: now 1,000,100 s and create time 1,000,000
                                            // give 100, shown as "01:40". A create time in the
                                            // future is clamped to 0.
                                            addTime = (int) (System.currentTimeMillis() / 1000 - createTime);
                                            if (addTime < 0)
                                                addTime = 0;
                                        } catch (Exception e) {
                                        }
                                    }
                                    timingAdd();
                                    refreshFirst = false;
                                }
                            } else if (entity.getData().getRepairState().equals("1")) {
                                //维修接单了
                                if (entity.getData().getArrivedState().equals("0")) {
                                    //维修未到
                                    if (entity.getData().getUserShop() == null) {
                                        // Without a shop the repairer panel with the star row is
                                        // filled; with a shop, the shop panel shows the repairer
                                        // name and the shop name and score.
                                        ShowMessageforRepair();
                                        tvNickForrepair.setText(entity.getData().getRepairer().getNickname());
                                        tvStarForrepair.setText(entity.getData().getRepairer().getScore());
                                        repairerMobile = entity.getData().getRepairer().getMobile();
                                        refreshStar(entity.getData().getRepairer().getScore());
                                    } else {
                                        ShowMessageforShop();
                                        tvNickRepairForshop.setText(entity.getData().getRepairer().getNickname());
                                        tvNickShopForshop.setText(entity.getData().getUserShop().getNickname());
                                        tvStarShopForshop.setText(entity.getData().getUserShop().getScore());
                                        repairerMobile = entity.getData().getRepairer().getMobile();
                                        shopMobile = entity.getData().getUserShop().getMobile();
                                    }
                                    // These must be set before drawMarker, which reads the lat and
                                    // lng fields for the report marker.
                                    lat = entity.getData().getBikeOwner().getPoint().getLat();
                                    lng = entity.getData().getBikeOwner().getPoint().getLon();
                                    drawMarker(entity.getData().getRepairer().getPoint().getLat(), entity.getData().getRepairer().getPoint().getLon());

                                    // Stored so that iv_otherpoint can center on the repairer.
                                    rapLat = entity.getData().getRepairer().getPoint().getLat();
                                    rapLng = entity.getData().getRepairer().getPoint().getLon();

                                    // Tip "0" shows the arriving-now text; any other value is
                                    // embedded as minutes.
                                    if (entity.getData().getTimeTip() != null && entity.getData().getTimeTip().equals("0"))
                                        tvGettime.setText(Html.fromHtml("<font color=#008bfa>马上到达<font/>"));
                                    else {
                                        tvGettime.setText(Html.fromHtml("预计<font color=#008bfa>" + entity.getData().getTimeTip() + "分<font/>到达"));
                                    }
                                    // Resync once on the first accepted-not-arrived reply. Here a
                                    // bad or missing create time resets the counter to 0, unlike
                                    // the state "0" path.
                                    if (refreshSecond) {
                                        String time = entity.getData().getCreateTime();
                                        if (time != null && !time.isEmpty()) {
                                            try {
                                                long createTime = Integer.valueOf(time);
                                                addTime = (int) (System.currentTimeMillis() / 1000 - createTime);
                                                if (addTime < 0)
                                                    addTime = 0;
                                            } catch (Exception e) {
                                                addTime = 0;
                                            }
                                        } else
                                            addTime = 0;
                                        refreshSecond = false;
                                    }
                                    content = "等待维修人员到达现场";
                                    // Starts the counter when no state "0" reply was seen first,
                                    // for example when the fragment opened with an existing
                                    // accepted order.
                                    if (timerAdd == null)
                                        timingAdd();
                                } else {
                                    //维修已到
                                    if (entity.getData().getUserShop() == null) {
                                        // Same panel filling as the not-arrived branch; only the
                                        // arrival text and the timer handling differ.
                                        ShowMessageforRepair();
                                        tvNickForrepair.setText(entity.getData().getRepairer().getNickname());
                                        tvStarForrepair.setText(entity.getData().getRepairer().getScore());
                                        repairerMobile = entity.getData().getRepairer().getMobile();
                                        refreshStar(entity.getData().getRepairer().getScore());
                                    } else {
                                        ShowMessageforShop();
                                        tvNickRepairForshop.setText(entity.getData().getRepairer().getNickname());
                                        tvNickShopForshop.setText(entity.getData().getUserShop().getNickname());
                                        tvStarShopForshop.setText(entity.getData().getUserShop().getScore());
                                        repairerMobile = entity.getData().getRepairer().getMobile();
                                        shopMobile = entity.getData().getUserShop().getMobile();
                                    }
                                    lat = entity.getData().getBikeOwner().getPoint().getLat();
                                    lng = entity.getData().getBikeOwner().getPoint().getLon();
                                    drawMarker(entity.getData().getRepairer().getPoint().getLat(), entity.getData().getRepairer().getPoint().getLon());

                                    rapLat = entity.getData().getRepairer().getPoint().getLat();
                                    rapLng = entity.getData().getRepairer().getPoint().getLon();

                                    tvGettime.setText(Html.fromHtml("<font color=#008bfa>修理员已到达<font/>"));

                                    // Stops status polling once the repairer has arrived. A later
                                    // onResume calls timing() again and restarts it.
                                    timer.cancel();
                                    // Hides the elapsed-time row; timerAdd keeps ticking into the
                                    // hidden label.
                                    llTime.setVisibility(View.GONE);
                                }
                            } else if (entity.getData().getRepairState().equals("4")) {

                                // State "4" finishes the host and opens SonActivity with the
                                // RepairCancelMap code and the order id.
                                getActivity().finish();
                                Intent intent = new Intent(getActivity(), SonActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("code", Constant.RepairCancelMap);
                                bundle.putString("orderId", orderId);//报修单号
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if (entity.getData().getRepairState().equals("6")) {
                                // State "6": a non-null payState other than "1" opens the
                                // RepairPay screen; otherwise, including a null payState, it opens
                                // RepairListParticulars.
                                if (entity.getData().getPayState() != null && !entity.getData().getPayState().equals("1")) {
                                    Intent intent = new Intent(getActivity(), SonActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("code", Constant.RepairPay);
                                    bundle.putString("orderId", orderId);//报修单号
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    getActivity().finish();
                                    Intent intent = new Intent(getActivity(), SonActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("code", Constant.RepairListParticulars);
                                    bundle.putString("orderId", orderId);//报修单号
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<MessageForSimple> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Takes longitude first, so callers pass (lng, lat). The request is made only while no orderId
     * is held.
     */
    private void submit(String lon, String lat) {
        if (orderId == null || orderId.equals(""))
            ApiUtil.getApiService().rporder(DemoApplication.getToken(), faultId, lon, lat, selectedTime.equals("") ? null : selectedTime, address)
                    .enqueue(new retrofit2.Callback<MessageForSimple>() {
                        @Override
                        public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                            if (!isAdded()) return;
                            try {
                                MessageForSimple entity = response.body();
                                if (entity.getCode().equals("10008")) {
                                    // From here on getOrderStatus polls this order, and the
                                    // map-loaded and location paths stop submitting.
                                    orderId = entity.getData().getOrderId();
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

    private void initView() {
        tvTitle.setText("报修详情");
    }

    /**
     * Draws a single marker whose icon is rendered from the inflated info-window layout: the title
     * text over the center-point image.
     */
    public void initMarker(Double lat, Double lng, String name) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(name);
        ImageView markerView = (ImageView) view.findViewById(R.id.marker);
        markerView.setImageResource(R.mipmap.icon_centerpoint);
        MarkerOptions markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(view))
                .position(new LatLng(lat, lng))
                .anchor(0.5f, 0.5f)
                .draggable(true);
        aMap.addMarker(markerOption);
    }

    //维修
    public void initRepairerMarker(Double lat, Double lng, String name) {
        // Same as initMarker but with the repair icon; drawMarker uses it on every call after the
        // first.
        View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(name);
        ImageView markerView = (ImageView) view.findViewById(R.id.marker);
        markerView.setImageResource(R.mipmap.icon_xiu_marker);
        MarkerOptions markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(view))
                .position(new LatLng(lat, lng))
                .anchor(0.5f, 0.5f)
                .draggable(true);
        aMap.addMarker(markerOption);
    }

    /**
     * Builds the options without adding them, so drawMarker can add both markers in one batch and
     * fit the camera to them.
     */
    public MarkerOptions initMarkers(Double lat, Double lng, String name) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(name);
        ImageView markerView = (ImageView) view.findViewById(R.id.marker);
        markerView.setImageResource(R.mipmap.icon_centerpoint);
        MarkerOptions markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(view))
                .position(new LatLng(lat, lng))
                .anchor(0.5f, 0.5f)
                .draggable(true);
        return markerOption;
    }

    /**
     * Repair-icon counterpart of initMarkers, batched by drawMarker on its first call.
     */
    public MarkerOptions initRepairerMarkers(Double lat, Double lng, String name) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(name);
        ImageView markerView = (ImageView) view.findViewById(R.id.marker);
        markerView.setImageResource(R.mipmap.icon_xiu_marker);
        MarkerOptions markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(view))
                .position(new LatLng(lat, lng))
                .anchor(0.5f, 0.5f)
                .draggable(true);
        return markerOption;
    }

    /**
     * Sets up map controls and the marker listener, and defers all drawing to the map-loaded
     * callback so camera moves apply to a ready map.
     */
    private void initMapView() {
        aMap.getUiSettings().setZoomControlsEnabled(false);//缩放按钮隐藏
        aMap.getUiSettings().setCompassEnabled(true);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            public void onMapLoaded() {
                Log.d("lat1111", String.valueOf(lat));
                // A null or empty latitude from the arguments means no start point, so the device
                // location is used instead.
                if (lat != null && !lat.equals("")) {
                    // Only a new report submits and draws here. Existing orders are left to
                    // getOrderStatus.
                    if (orderId == null || orderId.equals("")) {
                        // Argument order is longitude, then latitude.
                        submit(lng + "", lat);
                        aMap.clear();
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition
                                (new CameraPosition(new LatLng(Double.valueOf(lat), Double.valueOf(lng)), 16, 0, 0)));
                        initMarker(Double.valueOf(lat), Double.valueOf(lng), "抢修位置");
                        initMaintenance(lat, lng);
                        // refreshFirst is shared with getOrderStatus, so the counter is started
                        // only once across both paths.
                        if (refreshFirst) {
                            timingAdd();
                            refreshFirst = false;
                        }
                    }
                } else {
                    // The location listener then takes over the submit-and-draw sequence for each
                    // fix.
                    initLocation();
                }
            }
        });
    }

    /**
     * Leaves selectedTime and address out of the bundle, so onCreateView keeps their empty
     * defaults.
     */
    public static RepairMap newInstance(String faultId, String orderId, String lat, String lng) {
        RepairMap fragment = new RepairMap();
        Bundle bundle = new Bundle();
        bundle.putString("faultId", faultId);
        bundle.putString("orderId", orderId);
        bundle.putString("lat", lat);
        bundle.putString("lng", lng);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Also stores selectedTime and address, which onCreateView reads back and submit sends.
     */
    public static RepairMap newInstance(String faultId, String orderId, String lat, String lng, String selectedTime, String address) {
        RepairMap fragment = new RepairMap();
        Bundle bundle = new Bundle();
        bundle.putString("faultId", faultId);
        bundle.putString("orderId", orderId);
        bundle.putString("lat", lat);
        bundle.putString("lng", lng);
        bundle.putString("selectedTime", selectedTime);
        bundle.putString("address", address);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }


    /**
     * A fresh poll timer is started on every resume, and it fires at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        timing();
        if (null != locationClient)
            locationClient.startLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while paused; the elapsed counter in timerAdd keeps running.
        if (timer != null) timer.cancel();
        if (mapView != null)
            mapView.onPause();
        // The location client stops here and starts again in onResume. onDestroyView releases it.
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    /**
     * Ends the one-second timer. mapView is usually already null here because onDestroyView
     * unbound it and called mapView.onDestroy first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerAdd != null)
            timerAdd.cancel();
        if (mapView != null)
            mapView.onDestroy();
    }

    /**
     * Does not consume the click.
     */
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
        // Pairs with the register call in onCreateView, so events stop reaching the unbound views.
        EventBus.getDefault().unregister(this);
        if (null != locationClient) {
            locationClient.onDestroy();
            // Nulling the client keeps later onResume and onPause calls from touching a destroyed
            // client.
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Handles the chat, call, cancel and recenter buttons of both panels and the unaccepted cancel
     * bar.
     */
    @OnClick({R.id.ll_cancle_forun, R.id.iv_phone_shop_forshop, R.id.iv_chat_shop_forshop, R.id.iv_chat_repair_forshop, R.id.iv_phone_repair_forshop, R.id.iv_phone_forrepair, R.id.iv_chat_forrepair, R.id.tv_cancel_forrepair, R.id.tv_cancel_forshop, R.id.iv_mypoint, R.id.iv_otherpoint})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_chat_forrepair:
                // The chat id is the mobile number with "repair" appended, the same string
                // Refresh(EaseShowRedPoint) compares against.
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", repairerMobile + "repair"));
                // Opening the chat clears the red dot.
                ivChatforrepair.setImageResource(R.mipmap.icon_chat);
                break;
            case R.id.iv_chat_repair_forshop:
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", repairerMobile + "repair"));
                break;
            case R.id.iv_chat_shop_forshop:
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", shopMobile + "repair"));
                break;
            case R.id.iv_mypoint:
                // Centers on the report position; toCenterAddress does nothing while lat is empty.
                toCenterAddress(lat, lng);
                break;
            case R.id.iv_otherpoint:
                // Centers on the repairer; this does nothing until a status reply has set rapLat.
                toCenterAddress(rapLat, rapLng);
                break;
            case R.id.iv_phone_forrepair:
                DemoApplication.call(repairerMobile, getActivity());
                break;
            case R.id.iv_phone_repair_forshop:
                DemoApplication.call(repairerMobile, getActivity());
                break;
            case R.id.iv_phone_shop_forshop:
                DemoApplication.call(shopMobile, getActivity());
                break;
            // All three cancel entries confirm through a dialog and then call cancel(); only the
            // warning text differs.
            case R.id.ll_cancle_forun:
                DialogFromMiddle dialogFormMiddle = new DialogFromMiddle(getContext());
                dialogFormMiddle.setSureListener(new DialogFromMiddle.Sure() {
                    @Override
                    public void onSure() {
                        cancel();
                    }
                });
                dialogFormMiddle.show("取消报修", "您确认要取消本次报修吗？", "", "", "确认取消", "不取消", true);
                break;
            case R.id.tv_cancel_forrepair:
                DialogFromMiddle dialogFormMiddle1 = new DialogFromMiddle(getContext());
                dialogFormMiddle1.setSureListener(new DialogFromMiddle.Sure() {
                    @Override
                    public void onSure() {
                        cancel();
                    }
                });
                dialogFormMiddle1.show("取消报修", "随意取消报修导致对方投诉，将影响您的评分，确认取消本次报修吗？", "", "", "确认取消", "考虑一下", true);
                break;
            case R.id.tv_cancel_forshop:
                DialogFromMiddle dialogFormMiddle2 = new DialogFromMiddle(getContext());
                dialogFormMiddle2.setSureListener(new DialogFromMiddle.Sure() {
                    @Override
                    public void onSure() {
                        cancel();
                    }
                });
                dialogFormMiddle2.show("取消报修", "随意取消报修导致对方投诉，将影响您的评分，确认取消本次报修吗？", "", "", "确认取消", "考虑一下", true);
                break;
        }
    }

    /**
     * With an orderId, the order is cancelled on the server and the host goes back only on
     * success. With a null orderId it goes back at once without a request.
     */
    private void cancel() {
        if (orderId != null) {
            ApiUtil.getApiService().ordercancel(DemoApplication.getToken(), orderId).enqueue(new retrofit2.Callback<MessageForSimple>() {
                @Override
                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                    if (!isAdded()) return;
                    try {
                        MessageForSimple entity = response.body();
                        // Success casts the host to SonActivity to go back.
                        if (entity.getCode().equals("10008")) {
                            ((SonActivity) getActivity()).backTask();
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
        } else {
            ((SonActivity) getActivity()).backTask();
        }

    }

    /**
     * Fixes arrive every 30 s because the client does not stop after one fix. Each fix repeats the
     * submit-and-draw sequence only while no orderId has been stored yet. A failed fix (non-zero
     * error code) carries no position and is skipped.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc && loc.getErrorCode() == 0) {
                if (orderId == null || orderId.equals("")) {
                    // Stored as strings so that later submits, drawMarker and iv_mypoint use this
                    // fix.
                    lat = loc.getLatitude() + "";
                    lng = loc.getLongitude() + "";
                    submit(lng + "", lat);
                    aMap.clear();
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition
                            (new CameraPosition(new LatLng(loc.getLatitude(), loc.getLongitude()), 16, 0, 0)));
                    initMarker(loc.getLatitude(), loc.getLongitude(), "抢修位置");
                    initMaintenance(lat, lng);
                    // The shared flag keeps repeated fixes from starting a second one-second
                    // timer.
                    if (refreshFirst) {
                        timingAdd();
                        refreshFirst = false;
                    }
                }
            }
        }
    };

    /**
     * Hides the unaccepted cancel bar on every call. The slide-in plays only while the panel is
     * GONE, so polls every 10 s do not replay it.
     */
    private void ShowMessageforRepair() {
        llCancleForun.setVisibility(View.GONE);
        if (llMessageForrepair.getVisibility() == View.GONE) {
            llMessageForrepair.setVisibility(View.VISIBLE);
            // Slides the panel from 300 px below its place up to 0 over 500 ms.
            TranslateAnimation anim = new TranslateAnimation(0f, 0f, 300f, 0f);
            anim.setDuration(500);
            llMessageForrepair.startAnimation(anim);
        }
    }

    /**
     * Shop-panel counterpart of ShowMessageforRepair with the same hide-and-animate-once rule.
     */
    private void ShowMessageforShop() {
        llCancleForun.setVisibility(View.GONE);
        if (llMessageForshop.getVisibility() == View.GONE) {
            llMessageForshop.setVisibility(View.VISIBLE);
            TranslateAnimation anim = new TranslateAnimation(0f, 0f, 300f, 0f);
            anim.setDuration(500);
            llMessageForshop.startAnimation(anim);
        }
    }

    /**
     * Used only when no start latitude was given. Results arrive through locationListener until
     * onPause stops the client or onDestroyView destroys it.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getContext());
        locationClient.setLocationOption(getDefaultOption());
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    /**
     * Builds a fresh option set on each call; the locationOption field is not used here.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setGpsFirst(false);
        mOption.setHttpTimeOut(30000);
        // Continuous mode (setOnceLocation false) with a 30000 ms interval gives the 30 s fix
        // cadence; setOnceLocationLatest is set as well.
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
     * Clears the map and redraws the report point and the repairer point. Any nearby repair
     * markers vanish once the order is accepted.
     */
    public void drawMarker(String raplat, String raplng) {
        aMap.clear();

        // First call: both markers are added in one batch with the camera fitted to them, then
        // zoomed out one level after 500 ms so neither marker sits on the edge.
        if (!isMarkers) {
            ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
            markerOptionlst.add(initMarkers(Double.valueOf(lat), Double.valueOf(lng), "抢修位置"));
            markerOptionlst.add(initRepairerMarkers(Double.valueOf(raplat), Double.valueOf(raplng), "维修员位置"));
            aMap.addMarkers(markerOptionlst, true);
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    aMap.moveCamera(CameraUpdateFactory.zoomOut());
                }
            };
            handler.postDelayed(runnable, 500);
        } else {
            // Later calls redraw the two markers without moving the camera, so the user's own pan
            // and zoom survive each poll.
            initMarker(Double.valueOf(lat), Double.valueOf(lng), "抢修位置");
            initRepairerMarker(Double.valueOf(raplat), Double.valueOf(raplng), "维修员位置");
        }
        isMarkers = true;
    }

    /**
     * Delivered on the main thread. Lights the chat dot only for messages from the current
     * repairer's chat id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Refresh(EaseShowRedPoint event) {
        if (event != null && event.getUserId().equals(repairerMobile + "repair")) {
            ivChatforrepair.setImageResource(R.mipmap.icon_chat_point);
        }
    }

    /**
     * Any non-null event triggers an immediate poll outside the 10 s schedule, which still needs
     * an orderId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Refresh(MessageRefreshEvent event) {
        if (event != null) {
            getOrderStatus();
        }
    }

    /**
     * Ignores a null or empty latitude and animates to zoom 16 with no tilt or bearing.
     */
    private void toCenterAddress(String lat, String lng) {
        if (null != lat && !lat.equals("")) {
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition
                    (new CameraPosition(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), 16, 0, 0)));
        }
    }
}

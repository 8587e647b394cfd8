/*
 * Shows one repair order: once the map has loaded it fetches the order by the id passed in through
 * newInstance, then fills the repairer's name, score stars, item list, total price and address and
 * puts a marker on the owner's reported position. onCreateView binds the views, registers with
 * EventBus and starts the map, and the data request only runs from the map-loaded callback. The
 * repairer's mobile, kept from that response, is the number dialled by the phone button and, with
 * "repair" appended, the chat user id that Refresh compares against to show an unread dot on the
 * chat icon.
 */
package elmevan.repair;

import activity.SonActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimple;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;
import com.wq.cycling.ui.ChatActivity;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.adapter.RepairMenu;
import util.event.EaseShowRedPoint;
import util.myview.CircleImageView;
import util.myview.FullListview;

/**
 * 描述：(订单详情)
 */

public class RepairListParticulars extends BackHandledFragment {
    /**
     * Order number from the loaded order; stays null until initData succeeds, and is passed on to
     * the comment screen.
     */
    String orderNo;
    //Map
    private AMap aMap;
    /**
     * Backing list for the menu adapter; initData replaces it with the server's item list when
     * that list is non-empty.
     */
    ArrayList<EntityForSimple> datas=new ArrayList<>();
    RepairMenu adapter;
    /**
     * Read from the arguments written by newInstance, so the fragment must be created through that
     * method.
     */
    String orderId;
    @BindView(R.id.map)
    TextureMapView mapView;
    @BindView(R.id.tv_totalmoney)
    TextView tvTotalmoney;
    @BindView(R.id.lv_repairmenu)
    FullListview lvRepairmenu;
    @BindView(R.id.lv_repairtype)
    FullListview lvRepairtype;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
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
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_star)
    TextView tvStar;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_nick)
    TextView tvNick;
    @BindView(R.id.iv_chat)
    ImageView ivChat;
    private View rootView;

    Unbinder unbinder;
    boolean isAlipay=true;
    /**
     * Starts empty rather than null so the call and chat actions and the "repair" concatenation
     * work before the order arrives.
     */
    String repairerMobile="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated and bound before mapView is touched; mapView.onCreate must run
        // before getMap so the returned map is usable.
        rootView = inflater.inflate(R.layout.fragment_repairlistparticulars, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this);
        orderId=getArguments().getString("orderId");
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initView();
        // Data is not fetched here; initMapView defers initData until the map has loaded.
        initMapView();
        return rootView;
    }

    /**
     * 描述：(地图初始化)
     */
    private void initMapView() {
        // Hides zoom buttons, shows the compass and moves the logo to the bottom right before any
        // data is drawn.
        UiSettings uiSettings=aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(true);
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        // Loading the order from the map-loaded callback ensures the camera move and marker in
        // initData run on a ready map.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                initData();
            }
        });

    }

    /**
     * Maps an even score string to filled stars, one star per two points: "2" gives one, "6" gives
     * three, "10" gives five. Every star is reset first, so any other value, such as "5" or "0",
     * leaves all five empty.
     */
    private void refreshStar(String score){
        ivStar1.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar2.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar3.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar4.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar5.setImageResource(R.mipmap.icon_star_unsmall);
        if(score.equals("2")){
            ivStar1.setImageResource(R.mipmap.icon_star_small);
        }else if(score.equals("4")){
            ivStar1.setImageResource(R.mipmap.icon_star_small);
            ivStar2.setImageResource(R.mipmap.icon_star_small);
        }else if(score.equals("6")){
            ivStar1.setImageResource(R.mipmap.icon_star_small);
            ivStar2.setImageResource(R.mipmap.icon_star_small);
            ivStar3.setImageResource(R.mipmap.icon_star_small);
        }else if(score.equals("8")){
            ivStar1.setImageResource(R.mipmap.icon_star_small);
            ivStar2.setImageResource(R.mipmap.icon_star_small);
            ivStar3.setImageResource(R.mipmap.icon_star_small);
            ivStar4.setImageResource(R.mipmap.icon_star_small);
        }else if(score.equals("10")){
            ivStar1.setImageResource(R.mipmap.icon_star_small);
            ivStar2.setImageResource(R.mipmap.icon_star_small);
            ivStar3.setImageResource(R.mipmap.icon_star_small);
            ivStar4.setImageResource(R.mipmap.icon_star_small);
            ivStar5.setImageResource(R.mipmap.icon_star_small);
        }
    }
    /**
     * 描述：(订单详情)
     */
    private void initData(){
        // The result callback may arrive after the fragment is detached, so both paths return
        // early unless isAdded.
        ApiUtil.getApiService().orderstatus(DemoApplication.getToken(),orderId).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                if(!isAdded()) return;
                try {
                    MessageForSimple entity=response.body();
                    // Only code "10008" fills the screen; any other code shows the server's
                    // message instead.
                    if(entity.getCode().equals("10008")){
                        tvNick.setText(entity.getData().getRepairer().getNickname());
                        tvStar.setText(entity.getData().getRepairer().getScore());
                        repairerMobile=entity.getData().getRepairer().getMobile();
                        orderNo=entity.getData().getOrderNo();
                        refreshStar(entity.getData().getRepairer().getScore());
                        // When the order has no items, the adapter set in initView stays on the
                        // menu list.
                        datas = entity.getData().getItemInfos();
                        if(datas!=null){
                            if(datas.size()>0){
                                adapter=new RepairMenu(getActivity(),datas);
                                lvRepairmenu.setAdapter(adapter);
                            }
                        }
                        tvTotalmoney.setText(entity.getData().getTotalMoney()+"元");
                        // Clearing first keeps a repeated load from stacking markers.
                        aMap.clear();
                        // CameraPosition takes target, zoom, tilt and bearing: zoom 16, flat and
                        // north-up, centred on the owner's point. Latitude and longitude arrive as
                        // strings and are parsed here; a non-numeric value throws and ends in the
                        // catch below.
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                new LatLng(
                                        Double.valueOf(entity.getData().getBikeOwner().getPoint().getLat()),
                                        Double.valueOf(entity.getData().getBikeOwner().getPoint().getLon())
                                ),
                                16,  0, 0)));
                        initMarker(
                                Double.valueOf(entity.getData().getBikeOwner().getPoint().getLat()),
                                Double.valueOf(entity.getData().getBikeOwner().getPoint().getLon()),
                                "我的报修位置"
                        );
                        tvAddress.setText(entity.getData().getBikeOwner().getAddress());
                    }else{
                        Toast.makeText(getActivity(), entity.getMsg(),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in the success path, including missing nested data, ends in
                    // the same generic error toast as a network failure.
                    Toast.makeText(getActivity(),getResources().getString(R.string.error),Toast.LENGTH_LONG).show();
                }
            }

            /**
             * 描述：(标记)
             */
            public void initMarker(Double lat, Double lon, String title){
                // The info-window layout is inflated into a detached view and turned into a bitmap
                // icon, so its title is fixed when the marker is made.
                View view= getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window,null);
                TextView name=(TextView) view.findViewById(R.id.title);
                name.setText(title);
                ImageView marker=(ImageView) view.findViewById(R.id.marker);
                marker.setImageResource(R.mipmap.icon_marker1);
                // An anchor of 0.5, 0.5 centres the icon on the coordinate rather than pinning its
                // bottom edge there.
                MarkerOptions markerOption = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromView(view))
                        .position(new LatLng(lat, lon))
                        .anchor(0.5f, 0.5f)
                        .draggable(true);
                aMap.addMarker(markerOption);
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                if(!isAdded()) return;
                Toast.makeText(getActivity(),getResources().getString(R.string.error),Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        // TextureMapView has to receive the fragment's lifecycle calls; these forward resume and
        // pause to it.
        super.onResume();
        if(mapView!=null){
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapView!=null){
            mapView.onPause();
        }
    }

    /**
     * 描述：(数据填充)
     */
    private void initView(){
        // Adds two empty entities and binds a single adapter to both list views; the type list
        // keeps this adapter for the life of the view.
        datas.add(new EntityForSimple());
        datas.add(new EntityForSimple());
        adapter=new RepairMenu(getActivity(),datas);
        lvRepairmenu.setAdapter(adapter);
        lvRepairtype.setAdapter(adapter);
    }

    /**
     * Stores the order id under "orderId", the key onCreateView reads back.
     */
    public static RepairListParticulars newInstance(String orderId){
        RepairListParticulars fragment=new RepairListParticulars();
        Bundle bundle=new Bundle();
        bundle.putString("orderId",orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mapView!=null){
            mapView.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView so no events reach a destroyed view.
        EventBus.getDefault().unregister(this);
        // Before unbind, which sets mapView to null.
        mapView.onDestroy();
        unbinder.unbind();
    }
    @Override
    public boolean onBackPressed() {
        // Returns false in every case, so this fragment adds no back handling of its own.
        return false;
    }

    @OnClick({R.id.iv_phone, R.id.tv_submit,R.id.iv_chat})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_phone:
                // Dials the repairer's mobile, which is empty until the order has loaded.
                DemoApplication.call(repairerMobile,getActivity());
                break;
            case R.id.tv_submit:
                ((SonActivity) getActivity()).addFragment(RepairComment.newInstance(orderNo,orderId));
                break;
            case R.id.iv_chat:
                // The chat id is the repairer's mobile plus "repair"; opening the chat also swaps
                // the icon back from the unread-dot version.
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", repairerMobile+"repair"));
                ivChat.setImageResource(R.mipmap.icon_chat);
                break;
        }
    }

    /**
     * Runs on the main thread because it changes an ImageView; only events whose user id equals
     * the repairer's chat id set the unread dot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Refresh(EaseShowRedPoint event) {
        if(event!=null){
            if(event.getUserId().equals(repairerMobile+"repair")){
                ivChat.setImageResource(R.mipmap.icon_chat_point);
            }
        }
    }
}

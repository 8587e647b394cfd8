/*
 * Collects a repair request: the user chooses a fault type from a server list, a location and a
 * time, then moves on to the repair map with those values. On first creation a one-shot location
 * fix supplies coordinates, which are reverse-geocoded into a readable address; the user may
 * instead pick an address through ReportLoss_E, which overwrites the same fields. The address
 * field doubles as the gate for continuing, so nothing proceeds until either the geocoder or a
 * manual pick has set it. Fault selection is single-choice and also sets the suggested price and
 * the fault id sent onward.
 */
package elmevan.repair;

import activity.SonActivity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.ReportLoss_E;
import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.adapter.RepairParticulatsAdapter;
import util.dialog.DialogFromBottom2;
import util.myview.springview.DefaultHeader;
import util.myview.springview.SpringView;

public class RepairParticulars extends BackHandledFragment {
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.lv_repairparticulars)
    ListView lvRepairparticulars;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.springview)
    SpringView springview;
    Unbinder unbinder;
    private View rootView;
    /**
     * Replaced by the server list in initData; each entity carries its own checked flag, and at
     * most one is set at a time.
     */
    private ArrayList<EntityForSimple> mDatas=new ArrayList<>();
    private RepairParticulatsAdapter adapter;
    private AMapLocationClient locationClient=null;
    private AMapLocationClientOption locationOption=new AMapLocationClientOption();
    /**
     * Lets the location request start only the first time a view is created; later recreations
     * keep the coordinates and address already held in fields.
     */
    private boolean isfirst=true;
    /**
     * Id of the chosen fault, defaulting to the first entry once the list loads.
     */
    private String faultId;
    /**
     * Coordinates kept as strings because they are passed on as strings; empty until a fix or a
     * manual pick.
     */
    private String lat="";
    private String lng="";
    /**
     * An empty value stands for the "现在" choice in the time dialog.
     */
    String selectedTime="";
    /**
     * Must be non-empty before the repair button proceeds.
     */
    String address="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_repairparticulars,null);
        unbinder=ButterKnife.bind(this,rootView);

        initView();
        initData();
        if(isfirst){
            initLocation();
        }
        // initGeocoder runs on every view creation, replacing the search object that getAddress
        // uses.
        initGeocoder();
        isfirst=false;
        return rootView;
    }
    public void initView(){
        initSpringView();
        // Clears every checked flag before checking the tapped row, keeping exactly one selection,
        // then shows its suggested price and records its id.
        lvRepairparticulars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (EntityForSimple entity:mDatas
                        ) {
                    entity.setIschecked(false);
                }
                mDatas.get(i).setIschecked(true);
                adapter.notifyDataSetChanged();
                tvPrice.setText(mDatas.get(i).getSuggestPrice());
                faultId=mDatas.get(i).getId();
            }
        });
    }
    public void initData(){
        // The callback may arrive after detachment, so both paths return early unless isAdded.
        ApiUtil.getApiService().faults(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                if (!isAdded()) return;
                try {
                    MessageForSimpleList entity=response.body();
                    if(entity.getCode().equals("10008")){
                        if(entity.getData()!=null){
                            mDatas=entity.getData();
                            // The first fault is preselected so price and faultId have a value
                            // without a tap. With an empty list, get(0) below throws and the catch
                            // shows the generic error toast.
                            if(mDatas.size()>=1){
                                mDatas.get(0).setIschecked(true);
                            }
                            tvPrice.setText(mDatas.get(0).getSuggestPrice());
                            faultId=mDatas.get(0).getId();
                            adapter=new RepairParticulatsAdapter(getActivity(),mDatas);
                            lvRepairparticulars.setAdapter(adapter);

                        }
                    }else{
                        Toast.makeText(getActivity(), entity.getMsg(),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),getResources().getString(R.string.error),Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                if (!isAdded()) return;
                Log.d("exception",String.valueOf(t.getMessage()));
                Toast.makeText(getActivity(),getResources().getString(R.string.error),Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Pull-to-refresh and load-more reload nothing; each only ends the spring animation after 1000
     * ms. The null check covers a view unbound within that second, since unbinding clears the
     * bound field.
     */
    private void initSpringView() {
        springview.setType(SpringView.Type.FOLLOW);
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (springview != null) springview.onFinishFreshAndLoad();
                    }
                }, 1000);
            }
            @Override
            public void onLoadmore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (springview != null) springview.onFinishFreshAndLoad();
                    }
                }, 1000);
            }
        });
        springview.setHeader(new DefaultHeader(getActivity()));
    }
    public static RepairParticulars newInstance(){
        RepairParticulars fragment=new RepairParticulars();
        return fragment;
    }
    @Override
    public boolean onBackPressed() {
        return false;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
    @OnClick({R.id.tv_torepair,R.id.ll_address, R.id.ll_time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_address:
                ((SonActivity)getActivity()).addFragment(ReportLoss_E.newInstance(new ReportLoss_E.CallBackListener() {
                    @Override
                    public void listener(String item, String slat, String slng) {
                        tvAddress.setText(item);
                        address=item;
                        lat=slat;
                        lng=slng;
                    }
                },lat,lng),true);
                break;
            case R.id.ll_time:
                final DialogFromBottom2 dialogFromBottom2=new DialogFromBottom2(getContext());
                dialogFromBottom2.setSureListener(new DialogFromBottom2.Sure() {
                    @Override
                    public void onSure(String item) {
                        // Choosing "现在" stores an empty time, while any other choice stores the
                        // label itself; the label is shown either way.
                        if(item.equals("现在")){
                            selectedTime="";
                        }else {
                            selectedTime=item;
                        }
                        tvTime.setText(item);
                    }
                });
                dialogFromBottom2.show();

                break;
            case R.id.tv_torepair:
                // Blocks until address has been set by the geocoder or the picker; the toast asks
                // the user to wait for location.
                if(address.equals("")){
                    Toast.makeText(getContext(), "请等待定位",Toast.LENGTH_LONG).show();
                    return;
                }
                ((SonActivity) getActivity()).addFragment(RepairMap.newInstance(faultId,"",lat,lng,selectedTime,address));
                break;
        }
    }
    /**
     * 初始化定位
     */
    private void initLocation(){
        //初始化client
        locationClient = new AMapLocationClient(getActivity());

        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        //定位
        locationClient.startLocation();
    }
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // Network-first single fix with address lookup, wifi scanning and cached locations
        // allowed, and a 30000 ms network timeout.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setGpsFirst(false);//可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        mOption.setInterval(60000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(true);//可选，设置是否等待wifi刷新
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        return mOption;
    }
    /**
     * 定位监听
     */
    AMapLocationListener locationListener=new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // The coordinates are kept for the repair map. The readable address comes from the
            // reverse-geocode callback. A failed fix (non-zero error code) carries no position.
            if (null != amapLocation && amapLocation.getErrorCode() == 0) {
                // Coordinates are kept as strings for the later fragments, and the numeric values
                // go straight to the reverse geocoder.
                lat = amapLocation.getLatitude() + "";
                lng = amapLocation.getLongitude() + "";
                getAddress(amapLocation.getLatitude(),amapLocation.getLongitude());
            }
        }
    };
    private GeocodeSearch geocoderSearch;

    public void getAddress(double lat, double lng) {
        LatLonPoint latLonPoint = new LatLonPoint(lat,lng);
        // Searches within 200 metres of the point; the result arrives asynchronously in the
        // listener set by initGeocoder.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    private void initGeocoder(){
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (!isAdded()) return;
                // On success with a formatted address, stores it, which unblocks the repair
                // button, and shows it; an empty result shows "无数据", and any other result code is
                // shown as its number.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                       address = result.getRegeocodeAddress().getFormatAddress();
                        tvAddress.setText(address);
                    } else {
                        Toast.makeText(getActivity(), "无数据",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), String.valueOf(rCode),Toast.LENGTH_LONG).show();
                }

            }
            // Left empty because only reverse-geocode queries are issued.
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }
}

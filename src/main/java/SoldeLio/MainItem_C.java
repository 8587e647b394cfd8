/*
 * Shows the current device's name, online state, battery, speed, report time and a
 * reverse-geocoded address, and can poll them every ten seconds while tracing is on. initData
 * fetches them once when a page-2 SendInitData event arrives. timing starts a Timer whose task
 * calls startTrace, which fetches the device again, fills the same labels and posts SendTrace with
 * its position. Both paths build a GeocodeSearch through initGeocoder before calling getAddress,
 * whose async result sets tvAddress. The start flag, the Timer and the button icon are kept in
 * step by the button, the SendTraceStop and SendInitData handlers and onDestroyView.
 */
package SoldeLio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.MessageForSimple;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.event.SendDeviceHas;
import util.event.SendGpsLocation;
import util.event.SendInitData;
import util.event.SendLocation;
import util.event.SendTrace;
import util.event.SendTraceStop;

@SuppressLint("all")
public class MainItem_C extends Fragment {
    View rootView;
    Unbinder unbinder;
    /**
     * Tracing state. It is toggled by the start button and reset to false, with the timer
     * cancelled, when SendInitData arrives for page 2.
     */
    boolean start = false;
    @BindView(R.id.tv_devicename)
    TextView tvDevicename;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_power)
    TextView tvPower;
    @BindView(R.id.iv_power)
    ImageView ivPower;
    @BindView(R.id.iv_starttrace)
    ImageView ivStarttrace;
    @BindView(R.id.tv_speed)
    TextView tvSpeed;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_time)
    TextView tvTime;

    /**
     * Holds the latest polling Timer. A cancelled Timer cannot be scheduled again, so timing makes
     * a new one each time.
     */
    private Timer timer;
    /**
     * initGeocoder replaces it before each lookup. getAddress needs it set, or it throws a
     * NullPointerException.
     */
    private GeocodeSearch geocoderSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mainitem_c, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Registering here pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        initView();
        return rootView;
    }

    private void initView() {
        // Sets the button icon to match start. It is called on view creation and on the page-2
        // reset. A view made again while tracing polls again (onDestroyView stopped the timer).
        if (start) {
            ivStarttrace.setImageResource(R.mipmap.icon_endtrace);
            timing();
        } else {
            ivStarttrace.setImageResource(R.mipmap.icon_starttrace);
        }
    }

    private void initData() {
        // Fetches once and fills the labels from the device data, using reporttime for the time
        // label.
        ApiUtil.getApiService().getDevice(DemoApplication.getToken(), DemoApplication.getNowDeviceid()).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        tvTime.setText(entity.getData().getReporttime());
                        tvDevicename.setText(entity.getData().getDevicename());
                        // The online state picks the state text and color. When offline, the power
                        // label is blank and the power icon is icon_unline instead of the one
                        // DemoApplication.getPower picks.
                        tvState.setText(entity.getData().isonline() ? getResources().getString(R.string.online) : getResources().getString(R.string.up_pull_leave));
                        tvState.setTextColor(entity.getData().isonline() ? getResources().getColor(R.color.isline) : getResources().getColor(R.color.textcolor2));
                        tvPower.setText(entity.getData().isonline() ? entity.getData().getPower() + getResources().getString(R.string.unit2) : "");
                        ivPower.setImageResource(entity.getData().isonline() ? DemoApplication.getPower(entity.getData().getPower()) : R.mipmap.icon_unline);
                        tvSpeed.setText(entity.getData().getSpeed() + getResources().getString(R.string.unit1));
                        // The geocoder is built before getAddress, which uses it. If
                        // Double.parseDouble fails on a bad lat or lng, the exception is thrown
                        // inside this try and only printed.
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
                // Skips the toast once detached, since getResources needs an attached fragment.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static MainItem_C newInstance() {
        MainItem_C fragment = new MainItem_C();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view that never started tracing. start keeps its value here.
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @OnClick({R.id.iv_gps_address, R.id.iv_phone_address, R.id.iv_starttrace})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_gps_address:
                EventBus.getDefault().post(new SendGpsLocation());
                break;
            case R.id.iv_phone_address:
                EventBus.getDefault().post(new SendLocation());
                break;
            case R.id.iv_starttrace:
                // Starting swaps to the end icon and schedules polling; stopping swaps back and
                // cancels the timer. start is flipped after the branch, so the branch reads the
                // old value.
                if (!start) {
                    ivStarttrace.setImageResource(R.mipmap.icon_endtrace);
                    timing();
                } else {
                    ivStarttrace.setImageResource(R.mipmap.icon_starttrace);
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                start = !start;
                break;
            default:
                break;
        }
    }
    private void  initGeocoder(){
        // A new GeocodeSearch and listener are made on each call, once per fetch.
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Results that arrive after the fragment is detached are dropped before any view
                // is touched.
                if (!isAdded()) return;
                // On success, a non-null formatted address fills tvAddress and a missing one shows
                // a fixed toast. Any other result code is shown as its number.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        tvAddress.setText(result.getRegeocodeAddress().getFormatAddress());
                    } else {
                        Toast.makeText(getActivity(),"无数据",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(),"" + rCode,Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }
    private void startTrace() {
        // The polling fetch run from the timer task. Besides filling the labels, it posts
        // SendTrace with lat, lng, icon and device name. Unlike initData, it shows gsmtime, leaves
        // the state color as it is and shows power whether or not the device is online.
        ApiUtil.getApiService().getDevice(DemoApplication.getToken(), DemoApplication.getNowDeviceid()).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        EventBus.getDefault().post(new SendTrace(entity.getData().getLat(), entity.getData().getLng(), entity.getData().getIcon(),entity.getData().getDevicename()));
                        tvTime.setText(entity.getData().getGsmtime());
                        tvDevicename.setText(entity.getData().getDevicename());
                        tvState.setText(entity.getData().isonline() ? getResources().getString(R.string.online) : getResources().getString(R.string.up_pull_leave));
                        tvPower.setText(entity.getData().getPower() + getResources().getString(R.string.unit2));
                        ivPower.setImageResource(DemoApplication.getPower(entity.getData().getPower()));
                        tvSpeed.setText(entity.getData().getSpeed() + getResources().getString(R.string.unit1));
                        initGeocoder();
                        getAddress(entity.getData().getLat(),entity.getData().getLng());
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

    public void timing() {
        // Passing true makes this a daemon timer, so it does not keep the process alive.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                startTrace();
            }
        };
        // The first run comes after 100 ms, then one every 10 000 ms. The task runs on the timer
        // thread, but startTrace only enqueues the Retrofit call, whose callbacks on Android
        // arrive on the main thread, where the labels are set.
        timer.schedule(task, 100, 10 * 1000);
    }

    public void getAddress(String latitude,String longitude) {
        // Both coordinates arrive as strings and are parsed here. The query asks for addresses
        // within 200 of the point in AMap coordinates, and the answer goes to the listener set in
        // initGeocoder.
        LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendDeviceHas messageEvent) {
        if (messageEvent != null) {
            if (messageEvent.isHas()) {

            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendTraceStop messageEvent) {
        if (messageEvent != null) {
            // SendTraceStop only cancels the timer; start and the button icon keep their values.
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendInitData messageEvent) {
        if (messageEvent != null) {
            // Page 2 resets tracing: the timer is cancelled, start is cleared, initView shows the
            // start icon and initData loads the status once.
            if (messageEvent.getPage() == 2) {
               if (timer != null) {
                   timer.cancel();
               }
               start=false;
               initView();
               initData();
            }
        }
    }
}

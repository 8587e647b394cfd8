/*
 * Shows a profile screen with the user's name and avatar, the live weather for a stored city, and
 * a swipeable pager of bound vehicles with a row of dot indicators. onCreateView binds the views,
 * registers with EventBus, starts the async weather query and the device request, and builds the
 * pager at once from whatever mCarDatas holds. When the device response arrives, its callback
 * replaces mCarDatas and rebuilds the pager. onResume re-requests user info on each resume, and a
 * RefreshCarlist event asks for the device list again. Taps on the bound views open SonActivity
 * with an int "code" extra that picks the screen to show.
 */
package fragmentparent;

import SoldeLio.DeviceList;

import activity.SonActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimple;
import bean.MessageForSimpleList;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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
import util.adapter.SimpleFragmentPagerAdapter;
import util.event.RefreshCarlist;
import util.myview.CircleImageView;
import util.myview.ViewPagerScroller;

@SuppressLint("all")
public class Fragment_D extends Fragment {

    @BindView(R.id.linear)
    RelativeLayout linear;

    Unbinder unbinder;
    /**
     * One DeviceList page per entry of mCarDatas, rebuilt by initViewPager; index i in fragments,
     * mCarDatas and views refers to the same vehicle.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Starts empty, so the pager built in onCreateView shows zero vehicles until the getDevices
     * callback fills this list and rebuilds.
     */
    ArrayList<EntityForSimple> mCarDatas = new ArrayList<>();
    /**
     * Dot indicators, one per page, in page order; the same images are the children of llPoints.
     */
    ArrayList<ImageView> views = new ArrayList<>();
    /**
     * Index of the last selected page, kept across rebuilds so a refreshed list reopens on the
     * same vehicle when it still exists.
     */
    int startPage = 0;
    /**
     * Reused by every branch of onViewClicked; each click assigns a new Intent and Bundle before
     * starting the activity.
     */
    private Intent intent;
    private Bundle bundle;

    @BindView(R.id.iv_photo)
    CircleImageView ivPhoto;
    @BindView(R.id.tv_nice)
    TextView tvNice;
    @BindView(R.id.tv_tq1)
    TextView tvTq1;
    @BindView(R.id.tv_tq2)
    TextView tvTq2;
    @BindView(R.id.tv_tq3)
    TextView tvTq3;
    @BindView(R.id.tv_tq4)
    TextView tvTq4;
    @BindView(R.id.vp_devices)
    ViewPager vpDevices;
    @BindView(R.id.ll_points)
    LinearLayout llPoints;
    @BindView(R.id.tv_count)
    TextView tvCount;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_fragment_d, container, false);
        // Binds the @BindView fields and the @OnClick handler to rootView; the returned Unbinder
        // is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        // Top padding from DemoApplication.getStateBar goes with the layout-fullscreen flag below,
        // which lets the layout draw under the status bar.
        linear.setPadding(0, DemoApplication.getStateBar(getActivity()), 0, 0);
        // LAYOUT_FULLSCREEN extends the layout behind the status bar, and LIGHT_STATUS_BAR asks
        // for dark status bar icons over it.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Paired with the unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
        initWeather();
        initCars();
        // Runs before any response arrives, so on first creation the count label reads 0 until
        // initCars' callback rebuilds the pager.
        initViewPager();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a screen opened by onViewClicked fetches the
        // name and avatar again.
        initData();
    }

    //初始化ViewPager
    private void initViewPager() {
        // All three are cleared because initViewPager runs again from the device callback and must
        // not append to the previous pages and dots.
        fragments.clear();
        views.clear();
        llPoints.removeAllViews();
        // For example, 3 vehicles produce the label 绑定车辆（共3辆）.
        tvCount.setText("绑定车辆（共" + mCarDatas.size() + "辆）");
        for (int i = 0; i < mCarDatas.size(); i++) {
            fragments.add(DeviceList.newInstance(mCarDatas.get(i)));
            ImageView imageView = new ImageView(getActivity());
            // The first dot starts selected because setAdapter leaves the pager on item 0.
            if (i == 0) {
                imageView.setImageResource(R.mipmap.icon_select_is);
            } else {
                imageView.setImageResource(R.mipmap.icon_select_un);
            }
            // 5dp of padding on each side, converted to pixels for the screen density by
            // ScreenAdaptive.dp2px.
            imageView.setPadding(ScreenAdaptive.dp2px(getActivity(), 5), 0, ScreenAdaptive.dp2px(getActivity(), 5), 0);
            views.add(imageView);
            llPoints.addView(imageView);
        }

        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragments);
        vpDevices.setAdapter(adapter);
        // For example, if page 2 was selected and the refreshed list has 2 vehicles, 2 >= 2 resets
        // to page 0; an empty list also gives 0.
        if (startPage >= fragments.size()) {
            startPage = 0;
        }
        vpDevices.setCurrentItem(startPage);
        //为viewpager设置页改动监听
        vpDevices.addOnPageChangeListener(new MyPagerOnPageChangeListener());

        // Slows page transitions by giving the pager a scroller whose duration is set to 1500.
        ViewPagerScroller scroller = new ViewPagerScroller(getActivity());
        scroller.setScrollDuration(1500);
        scroller.initViewPagerScroll(vpDevices);
    }

    //viewpager 切换监听类
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        //页面滑动状态改变的时候执行  arg0:滑动状态
        @Override
        public void onPageScrollStateChanged(int arg0) {
            System.out.println("arg0-1:" + arg0);
        }

        //页面滑动过程中执行 arg0:滑动到哪个界面position,arg1:移动百分比position，arg2:px
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.d("arg1", arg0 + "，arg1" + arg1);
        }

        //页面变化后执行 position切换后的页面
        @Override
        public void onPageSelected(int position) {
            // Clears every dot, then marks the selected one; position indexes views directly
            // because pages and dots are added in the same loop.
            for (ImageView imageView : views) {
                imageView.setImageResource(R.mipmap.icon_select_un);
            }
            views.get(position).setImageResource(R.mipmap.icon_select_is);
            // Remembered so the next rebuild of the pager can restore this page.
            startPage = position;
        }

    }

    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so OnHintFinish stops receiving RefreshCarlist once unbind releases the
        // bound views.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    //初始化天气功能
    private void initWeather() {
        // City comes from the shared preference "NOWCITY", with 福州 used when it is unset;
        // WEATHER_TYPE_LIVE means only onWeatherLiveSearched receives data.
        WeatherSearchQuery mquery = new WeatherSearchQuery(MySharePerference.getShardPerferience(getActivity(), "NOWCITY", "福州"), WeatherSearchQuery.WEATHER_TYPE_LIVE);//WEATHER_TYPE_FORECAST（预报），WEATHER_TYPE_LIVE（实时天气）
        WeatherSearch mweathersearch = new WeatherSearch(getContext());
        mweathersearch.setOnWeatherSearchListener(new WeatherSearch.OnWeatherSearchListener() {
            @Override
            public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
                // The result can arrive after the fragment is detached, and then nothing is
                // written to the views.
                if (!isAdded()) return;
                // 1000 is success; a failed query leaves the weather empty.
                if (rCode != 1000 || localWeatherLiveResult == null) return;

                // Fills city, temperature with ℃ appended, humidity with % appended, and the
                // weather text.
                LocalWeatherLive weatherlive = localWeatherLiveResult.getLiveResult();
                tvTq1.setText(weatherlive.getCity());
                tvTq2.setText(weatherlive.getTemperature() + "℃");
                tvTq3.setText(weatherlive.getHumidity() + "%");
                tvTq4.setText(weatherlive.getWeather());
            }

            // Left empty because the query asks only for live weather.
            @Override
            public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {

            }
        });
        mweathersearch.setQuery(mquery);
        mweathersearch.searchWeatherAsyn(); //异步搜索
    }

    //获取绑定的车辆
    private void initCars() {
        // Requests the bound devices with the stored token; the callback runs on Retrofit's
        // callback thread and rebuilds the pager from the result.
        ApiUtil.getApiService().getDevices(DemoApplication.getToken())
                .enqueue(new Callback<MessageForSimpleList>() {
                    @Override
                    public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                        try {
                            MessageForSimpleList entity = response.body();
                            // "10008" is treated as success; any other code shows the server's msg
                            // in a long toast and keeps the current list.
                            if (entity.getCode().equals("10008")) {
                                if (entity.getData() != null && entity.getData().size() > 0) {
                                    mCarDatas.clear();
                                    // The response list replaces mCarDatas outright. A non-empty
                                    // list rebuilds the pager; a null or empty list clears it.
                                    mCarDatas = entity.getData();
                                    initViewPager();
                                } else {
                                    mCarDatas.clear();
                                    initViewPager();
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
                        // String.valueOf turns a null message into the text "null" for the log.
                        Log.d("exception", String.valueOf(t.getMessage()));
                    }
                });
    }

    /**
     * Reapplies the same status bar flags as onCreateView, then requests user info; it is public
     * and also runs on every onResume.
     */
    public void initData() {
        //黑色字体
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //个人信息
        ApiUtil.getApiService().getUserinfo(DemoApplication.getToken())
                .enqueue(new Callback<MessageForSimple>() {
                    @Override
                    public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                        try {
                            MessageForSimple entity = response.body();
                            if (entity.getCode().equals("10008")) {
                                tvNice.setText(entity.getData().getUsername());
                                // placeholder, error and fallback all name icon_me_head; only
                                // onResourceReady is overridden, and it puts the loaded drawable
                                // into iv_photo, looked up under rootView.
                                Glide.with(getActivity()).load(entity.getData().getHeadimg())
                                        .error(R.mipmap.icon_me_head).placeholder(R.mipmap.icon_me_head)
                                        .fallback(R.mipmap.icon_me_head).into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        ((CircleImageView) rootView.findViewById(R.id.iv_photo)).setImageDrawable(resource);
                                    }
                                });
                            } else {
                                Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // A failed request is ignored, so the name and avatar keep their earlier
                    // values.
                    @Override
                    public void onFailure(Call<MessageForSimple> call, Throwable t) {

                    }
                });
    }

    /**
     * No-argument factory; no arguments Bundle is attached.
     */
    public static Fragment_D newInstance() {
        Fragment_D fragment = new Fragment_D();
        return fragment;
    }

    /**
     * MAIN delivers on the UI thread; each RefreshCarlist posted to the default bus triggers a new
     * device request and, on success, a pager rebuild.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(RefreshCarlist messageEvent) {
        initCars(); //刷新车辆列表
    }

    /**
     * Every case builds the same kind of Intent for SonActivity and differs only in the extras:
     * the int "code" from Constant and, for the repair lists, a "from" string.
     */
    @OnClick({R.id.iv_setting, R.id.iv_photo, R.id.tv_order1, R.id.tv_order2, R.id.tv_order3, R.id.tv_order4, R.id.iv_addcar})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_setting: //设置
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.UserInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Opens the same destination as the settings icon, Constant.UserInfo.
            case R.id.iv_photo: //头像
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.UserInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // tv_order1 and tv_order2 both open MyRepairList and differ only in "from", "1" versus
            // "2".
            case R.id.tv_order1:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.MyRepairList);
                bundle.putString("from", "1");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_order2:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.MyRepairList);
                bundle.putString("from", "2");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // No "from" extra here; only the code TcHistoryList is passed.
            case R.id.tv_order3:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.TcHistoryList);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_order4:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.YueHistoryList);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Opens the AddCar_A screen; the vehicle list here refreshes only when a
            // RefreshCarlist event is posted.
            case R.id.iv_addcar: //新增车辆
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.AddCar_A);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
}

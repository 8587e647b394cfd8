/*
 * Screen for choosing a time slot at one shop and booking it. initData fetches the slots for
 * shopId. The response's orders field is a JSON string, which is parsed into EntityForYue and used
 * to build two TimeFragment pages, "1" for am and "2" for pm, in a ViewPager. The tag buttons
 * switch pages, and the page listener restyles the tags. The chosen slot arrives as a
 * TimeRefreshEvent and is kept as bookTime. The confirm button sends it with today's date, and a
 * success dialog then finishes the host activity.
 */
package elmevan.yue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForYue;
import bean.MessageForSimple;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.adapter.SimpleFragmentPagerAdapter;
import util.dialog.DialogForSuccess;
import util.event.TimeRefreshEvent;

/**
 * des:预约时间选择
 */

public class TimeList extends BackHandledFragment {

    Unbinder unbinder;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_sureadd)
    TextView tvSureadd;
    @BindView(R.id.tv_tag1)
    TextView tvTag1;
    @BindView(R.id.tv_tag2)
    TextView tvTag2;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    List<Fragment> fragments = new ArrayList<>();
    private View rootView;

    private String shopId = "";
    private String bookTime = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timelist, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Registered before any page exists, so every slot selection from either TimeFragment
        // reaches Refresh. It is unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        // Set by newInstance. ShopList passes the id of the tapped shop.
        shopId = getArguments().getString("shopId");
        initView();
        initData();
        return rootView;
    }

    public void initData() {
        ApiUtil.getApiService().appointmentorders(DemoApplication.getToken(), shopId).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                if (!isAdded()) return;
                try {
                    MessageForSimple entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        // orders holds JSON as a string inside the response, so it needs a second
                        // parse with Gson.
                        String orders = entity.getData().getOrders();
                        Gson gson = new Gson();
                        EntityForYue entityForYue = gson.fromJson(orders, EntityForYue.class);
                        // Both pages share one entity. The index strings must be "1" for am, which
                        // TimeFragment checks, and they must differ between pages so each page's
                        // Refresh can tell its own events apart.
                        fragments.add(TimeFragment.newInstance("1", entityForYue));
                        fragments.add(TimeFragment.newInstance("2", entityForYue));
                        // A limit equal to the page count (2) keeps both pages alive. The page
                        // that is not showing stays registered and can clear its check when the
                        // other page posts.
                        viewpager.setOffscreenPageLimit(fragments.size());
                        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragments);
                        viewpager.setAdapter(adapter);
                        // The page listener is only attached once data has loaded. Before that,
                        // the tags do not restyle.
                        viewpager.addOnPageChangeListener(new MyPagerOnPageChangeListener());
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

    //确认预约
    public void submit() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get the usual month number.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        String bookDate = "";
        bookDate = bookDate + year;
        // Zero padding: month 3 becomes "03" and month 11 stays "11", and the day is padded the
        // same way. The result is the year digits followed by two month digits and two day digits.
        if (month < 10) {
            bookDate = bookDate + "0" + month;
        } else {
            bookDate = bookDate + month;
        }
        if (day < 10) {
            bookDate = bookDate + "0" + day;
        } else {
            bookDate = bookDate + day;
        }
        Log.d("mytime", bookDate);
        // The booking is always for today's date. bookTime is the slot name taken from the last
        // TimeRefreshEvent.
        ApiUtil.getApiService().appointmentbook(DemoApplication.getToken(), shopId, bookDate, bookTime).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                if (!isAdded()) return;
                try {
                    MessageForSimple entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        DialogForSuccess dialogForSuccess = new DialogForSuccess(getContext());
                        // Pressing the dialog's confirm button finishes the whole host activity,
                        // not only this fragment.
                        dialogForSuccess.setSureListener(new DialogForSuccess.Sure() {
                            @Override
                            public void onSure() {
                                getActivity().finish();
                            }
                        });
                        // The message tells the user to arrive at the chosen slot time and warns
                        // that the booking lapses if they are late.
                        dialogForSuccess.show("预约成功", "请您在" + bookTime + "准时到门店维修，过时失效。");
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
        tvTitle.setText("选择预约时间");
    }
    @OnClick({R.id.tv_tag1, R.id.tv_tag2, R.id.tv_sureadd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_tag2:
                viewpager.setCurrentItem(1, true);
                break;
            case R.id.tv_tag1:
                viewpager.setCurrentItem(0, true);
                break;
            case R.id.tv_sureadd:
                if (!bookTime.equals("")){
                    submit();
                }
                break;
        }
    }
    public static TimeList newInstance(String shopId) {
        TimeList fragment = new TimeList();
        Bundle bundle = new Bundle();
        bundle.putString("shopId", shopId);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
    @Override
    public boolean onBackPressed() {
        return false;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Refresh(TimeRefreshEvent event) {
        bookTime = event.getContent();
        tvSureadd.setText("确认预约（" + event.getContent() + ")");
    }

    /**
     * Fires both for swipes and for the setCurrentItem calls made by the tags, so the tag styling
     * always follows the page that is showing.
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            System.out.println("arg0-1:" + arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 highlights tag1 with white text and the variant-1 drawables. Every other
            // position highlights tag2 with the variant-2 drawables.
            if (position == 0) {
                tvTag1.setTextColor(getResources().getColor(R.color.white));
                tvTag1.setBackgroundResource(R.drawable.halfround_view_left1);
                tvTag2.setTextColor(getResources().getColor(R.color.textcolor1));
                tvTag2.setBackgroundResource(R.drawable.halfround_view_right1);
            } else {
                tvTag1.setTextColor(getResources().getColor(R.color.textcolor1));
                tvTag1.setBackgroundResource(R.drawable.halfround_view_left2);
                tvTag2.setTextColor(getResources().getColor(R.color.white));
                tvTag2.setBackgroundResource(R.drawable.halfround_view_right2);
            }
        }
    }
}

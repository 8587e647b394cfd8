/*
 * Shows a paged list of the user's repair orders and opens a detail screen for a tapped order.
 * Each load goes through initData, which sends the token, the current page, a page size of 20 and
 * a booktime filter taken from the "from" argument. The response either replaces the list or is
 * appended to it, depending on the page index. Pull-down, onResume and any MessageRefreshEvent
 * reset to page 1, while pull-up moves to the next page. The shared pageindex field is read when
 * the response arrives, not when the request is sent.
 */
package elmevan.repair;

import activity.SonActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import butterknife.Unbinder;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.adapter.MyRepairAdapter;
import util.event.MessageRefreshEvent;
import util.myview.springview.DefaultFooter;
import util.myview.springview.DefaultHeader;
import util.myview.springview.SpringView;

@SuppressLint("all")
public class MyRepairList extends BackHandledFragment {

    @BindView(R.id.lv_repairlist)
    ListView lvRepairlist;
    @BindView(R.id.springview)
    SpringView springview;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private View rootView;
    private MyRepairAdapter adapter;
    /**
     * The adapter is built over this same list instance, so changes made here followed by
     * notifyDataSetChanged show up on screen; reassigning the field would cut the adapter off from
     * it.
     */
    private ArrayList<EntityForSimple> datas = new ArrayList<>();
    Unbinder unbinder;
    Bundle bundle;
    Intent intent;
    /**
     * A 1-based page number. After two pull-ups it is 3, so the rows that come back are appended
     * rather than replacing the list.
     */
    int pageindex = 1;
    int pagesize = 20;
    /**
     * "1" selects the emergency order list with booktime "NOW"; any other value lists appointments
     * with an empty booktime.
     */
    String from = "1";
    String booktime="NOW";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myrepairlist, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Unregistered in onDestroyView, so events reach Refresh only while the view exists.
        EventBus.getDefault().register(this);
        // Expects the argument set by newInstance; initView calls equals on it, so it must not be
        // null.
        from = getArguments().getString("from");
        initView();
        return rootView;
    }

    private void initSpringView() {
        springview.setType(SpringView.Type.FOLLOW);//显示类型设置为FOLLOW
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                //下拉时触发
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageindex = 1;
                        initData();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore() {
                //上拉时触发
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page number is advanced before the request, so the response handler
                        // sees a value above 1 and appends.
                        pageindex++;
                        initData();
                    }
                }, 1000);
            }
        });
        springview.setHeader(new DefaultHeader(getActivity()));//正在刷新的样式
        springview.setFooter(new DefaultFooter(getActivity()));//正在加载的样式
    }

    private void initView() {
        initSpringView();
        if (from.equals("1")) {
            tvTitle.setText("抢修订单");
            booktime="NOW";
        } else {
            tvTitle.setText("预约上门");
            booktime="";
        }
        adapter = new MyRepairAdapter(getActivity(), datas);
        lvRepairlist.setAdapter(adapter);
        lvRepairlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Chooses the target screen. State "6" with a non-null pay state other than "0"
                // opens RepairListParticulars. State "6" with a null or "0" pay state opens
                // RepairPay. State "4" opens RepairCancelMap, and any other state opens RepairMap
                // with an empty faultId.
                if (datas.get(position).getState().equals("6")) {//已完成
                    if (datas.get(position).getPayState() != null && !datas.get(position).getPayState().equals("0")) {//查看
                        intent = new Intent(getActivity(), SonActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("code", Constant.RepairListParticulars);
                        bundle.putString("orderId", datas.get(position).getOrderId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {//待支付
                        intent = new Intent(getActivity(), SonActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("code", Constant.RepairPay);
                        bundle.putString("orderId", datas.get(position).getOrderId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (datas.get(position).getState().equals("4")) {
                    intent = new Intent(getActivity(), SonActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("code", Constant.RepairCancelMap);
                    bundle.putString("orderId", datas.get(position).getOrderId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), SonActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("code", Constant.RepairMap);
                    bundle.putString("faultId", "");
                    bundle.putString("orderId", datas.get(position).getOrderId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    public void initData() {

        // Page values are sent as strings; for example, the second page of 20 is sent as "2" and
        // "20".
        ApiUtil.getApiService().rporders(DemoApplication.getToken(), pageindex + "", pagesize + "",booktime).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                // The response can arrive after the fragment is detached, when getActivity would
                // return null.
                if (!isAdded()) return;
                try {
                    MessageForSimpleList entity = response.body();
                    // Only success replaces or extends the list. A null data field leaves the
                    // current rows unchanged.
                    if (entity.getCode().equals("10008")) {
                        if (entity.getData() != null) {
                            // The list is cleared here rather than before the request, so the old
                            // rows stay visible until the new page arrives.
                            if (pageindex == 1) datas.clear();
                            datas.addAll(entity.getData());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    // The refresh or load indicator is stopped both on success and on server
                    // errors. The catch path below stops it as well, so it never stays spinning.
                    springview.onFinishFreshAndLoad();
                } catch (Exception e) {
                    e.printStackTrace();
                    springview.onFinishFreshAndLoad();
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                // getResources throws when the fragment is not attached, and the empty catch
                // absorbs that.
                try {
                    Log.d("exception", String.valueOf(t.getMessage()));
                    springview.onFinishFreshAndLoad();
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * The value is stored in the arguments so it can be read back in onCreateView.
     */
    public static MyRepairList newInstance(String from) {
        MyRepairList fragment = new MyRepairList();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        // Reloads the first page on every resume, for example after returning from SonActivity.
        pageindex = 1;
        initData();
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press; the fragment never intercepts it.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Refresh(MessageRefreshEvent event) {
        if (event != null) {
            pageindex = 1;
            initData();
        }

    }
}

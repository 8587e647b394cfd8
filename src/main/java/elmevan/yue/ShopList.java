/*
 * Shows the shops available for booking and lets the user pick one. initData fetches the list with
 * the user's token and shows it through RepairShopAdapter. Tapping a row asks the hosting
 * SonActivity to push a TimeList for that shop's id. The pull-to-refresh view only plays its
 * animation and does not reload anything. The history icon opens another SonActivity, passing
 * Constant.YueHistoryList under the "code" key.
 */
package elmevan.yue;

import activity.SonActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimpleList;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.adapter.RepairShopAdapter;
import util.myview.springview.DefaultHeader;
import util.myview.springview.SpringView;

/**
 * des:选择门店
 */
public class ShopList extends BackHandledFragment {

    Unbinder unbinder;
    @BindView(R.id.lv_repairshop)
    ListView lvRepairshop;
    @BindView(R.id.springview)
    SpringView springview;
    private View rootView;
    private ArrayList<EntityForSimple> mDatas = new ArrayList<>();
    private RepairShopAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shoplist, null);
        // Binding has to come before initView, because initView uses lvRepairshop and springview
        // right away. The returned unbinder is kept so onDestroyView can release these views.
        unbinder = ButterKnife.bind(this, rootView);
        // The click listener is set before any data arrives. It reads mDatas when a tap happens,
        // so it sees whatever list initData has stored by then.
        initView();
        initData();
        return rootView;
    }

    public void initData() {
        ApiUtil.getApiService().appointmentshops(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                // The response can arrive after the fragment has been detached. Without this
                // guard, getActivity() and getResources() below would fail.
                if (!isAdded()) return;
                try {
                    MessageForSimpleList entity = response.body();
                    // Only code "10008" fills the list. Any other code shows the server's own
                    // message. If that code comes back with null data, the list on screen is left
                    // as it was.
                    if (entity.getCode().equals("10008")) {
                        if (entity.getData() != null) {
                            // Replacing the field keeps the click listener and the adapter on the
                            // same list, so a tapped position always picks the shop that is shown
                            // in that row.
                            mDatas = entity.getData();
                            adapter = new RepairShopAdapter(getActivity(), mDatas);
                            lvRepairshop.setAdapter(adapter);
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

    public void initView() {
        initSpringView();
        lvRepairshop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SonActivity) getActivity()).addFragment(TimeList.newInstance(mDatas.get(position).getId()));
            }
        });
    }

    private void initSpringView() {
        springview.setType(SpringView.Type.FOLLOW);
        // Both refresh and load-more just end the spinner after 1000 ms. No request is made, so
        // the shop list does not change.
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The null check matters because ButterKnife's unbind sets bound fields to
                        // null. The delayed task can run after the view has been destroyed.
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

    public static ShopList newInstance() {
        ShopList fragment = new ShopList();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as not consumed by this fragment.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife bindings, so the view fields are null from this point on.
        unbinder.unbind();
    }

    @OnClick(R.id.iv_history)
    public void onViewClicked() {
        // Starts a separate SonActivity rather than pushing a fragment. The only thing passed is
        // the Constant.YueHistoryList value under "code".
        Intent intent = new Intent(getActivity(), SonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("code", Constant.YueHistoryList);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}

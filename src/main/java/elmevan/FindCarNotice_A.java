/*
 * pageindex and pagesize are the paging state shared by the pull handlers and initData. A pull
 * down resets pageindex to 1, a pull up adds one, and each then calls initData. initData asks
 * myfollows for that page with the stored token. A reply with code "10008" fills mDatas, which is
 * the adapter's own list, so it is changed in place and the adapter is told. A row tap opens
 * SonActivity on FindCarNotice_B with that row's fields.
 */
package elmevan;

import activity.SonActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimpleList;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.adapter.NoticeAdapter;
import util.myview.springview.DefaultFooter;
import util.myview.springview.DefaultHeader;
import util.myview.springview.SpringView;

/**
 * 我的关注: the find-car notices the user follows, paged with pull-to-refresh and load-more like the
 * notice tab; a row opens the notice.
 */
public class FindCarNotice_A extends BackHandledFragment {
    private View rootView;
    private SpringView springview;
    private NoticeAdapter adapter;
    /**
     * The same list object is shared with NoticeAdapter and read by position in the row click, so
     * it is only ever changed in place, never replaced.
     */
    private ArrayList<EntityForSimple> mDatas = new ArrayList<>();
    private int pageindex = 1;
    /**
     * Both numbers go to the server as strings; for example, page 2 of size 30 is sent as "2" and
     * "30".
     */
    private int pagesize = 30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_findcarnotice_a, null);
        initView();
        // The first page loads as soon as the view exists, with pageindex still at its initial 1.
        initData();
        return rootView;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("我的关注");
        ListView lvNotice = (ListView) rootView.findViewById(R.id.lv_notice);
        adapter = new NoticeAdapter(getActivity(), mDatas);
        lvNotice.setAdapter(adapter);
        lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same extras the notice tab puts for FindCarNotice_B.
                Intent intent = new Intent(getActivity(), SonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("code", Constant.FindCarNotice_B);
                bundle.putString("lostid", mDatas.get(position).getLostid());
                bundle.putString("lat", mDatas.get(position).getLat());
                bundle.putString("lng", mDatas.get(position).getLng());
                // orderid here is the lower-case field of EntityForSimple, distinct from orderId.
                bundle.putString("orderid", mDatas.get(position).getOrderid());
                bundle.putString("carname", mDatas.get(position).getName());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        springview = (SpringView) rootView.findViewById(R.id.springview);
        springview.setType(SpringView.Type.FOLLOW);
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // The Handler posts to the looper of the thread that creates it, and pageindex
                // changes only when the one-second delay has passed.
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
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageindex has no upper bound: pulling past the last page asks for a page
                        // the server may return empty, which appends nothing.
                        pageindex += 1;
                        initData();
                    }
                }, 1000);
            }
        });
        springview.setHeader(new DefaultHeader(getActivity()));
        springview.setFooter(new DefaultFooter(getActivity()));
    }

    private void initData() {
        ApiUtil.getApiService().myfollows(DemoApplication.getToken(), "" + pageindex, "" + pagesize).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                try {
                    // The spring is released first, on a server error as on success, so the header
                    // or footer closes either way.
                    springview.onFinishFreshAndLoad();
                    MessageForSimpleList entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        // Page 1 replaces the rows, later pages are appended.
                        if (pageindex == 1) {
                            mDatas.clear();
                        }
                        // A null data list on code "10008" still clears page 1, so the list then
                        // shows empty.
                        if (entity.getData() != null) {
                            mDatas.addAll(entity.getData());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                // The fragment may have been detached by the time the call fails, and getResources
                // would then throw, so it returns quietly.
                if (!isAdded()) return;
                springview.onFinishFreshAndLoad();
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static FindCarNotice_A newInstance() {
        FindCarNotice_A fragment = new FindCarNotice_A();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press to the default handling rather than consuming it
        // here.
        return false;
    }
}

/*
 * Shows a paged list of notices from the listall call, sent with the token, page index and page
 * size. SpringView's refresh and load-more each wait one second, adjust pageindex and request
 * again. The response callback replaces the rows for page 1 and appends them for later pages in
 * mDatas, which the NoticeAdapter displays. Tapping a row opens SonActivity with that notice's
 * ids, location and name. Three buttons open SonActivity with two report codes and one notice
 * code.
 */
package fragmentparent;

import activity.SonActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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

public class Fragment_CC extends Fragment {
    private Bundle bundle;
    private Intent intent;
    private View rootView;
    @BindView(R.id.springview)
    SpringView springview;
    Unbinder unbinder;
    private NoticeAdapter adapter;
    private ArrayList<EntityForSimple> mDatas = new ArrayList<>();
    @BindView(R.id.lv_notice)
    ListView lvNotice;
    /**
     * 1-based page sent to listall; refresh sets it to 1 and load-more adds one before requesting.
     */
    private int pageindex = 1;
    /**
     * Rows asked for per page.
     */
    private int pagesize = 30;
    @BindView(R.id.tv_back)
    LinearLayout tv_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root element's layout parameters are not resolved against a
        // container.
        rootView = inflater.inflate(R.layout.fragment_findcarnotice, null);
        unbinder = ButterKnife.bind(this, rootView);

        //选择性的全屏2
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        // The back control in this layout is hidden on this screen.
        tv_back.setVisibility(View.GONE);
        adapter = new NoticeAdapter(getActivity(), mDatas);
        lvNotice.setAdapter(adapter);
        lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.FindCarNotice_B);
                // Extras are read from the clicked row in mDatas under the keys SonActivity is
                // started with.
                bundle.putString("lostid", mDatas.get(position).getLostid());
                bundle.putString("lat", mDatas.get(position).getLat());
                bundle.putString("lng", mDatas.get(position).getLng());
                bundle.putString("orderid", mDatas.get(position).getOrderid());
                bundle.putString("carname", mDatas.get(position).getName());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        initSpringView();
    }


    private void initData() {
        ApiUtil.getApiService().listall(DemoApplication.getToken(), "" + pageindex, "" + pagesize).enqueue(new Callback<MessageForSimpleList>() {

            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                if (!isAdded()) return;
                try {
                    // The spinner closes before the body is read, so it also closes when the body
                    // turns out null and the catch runs.
                    springview.onFinishFreshAndLoad();
                    MessageForSimpleList entity = response.body();
                    // Only code "10008" changes the list; any other code just shows the server's
                    // message.
                    if (entity.getCode().equals("10008")) {
                        // Null data leaves the rows as they were, but the adapter is still
                        // notified.
                        if (entity.getData() != null) {
                            // Page 1 replaces the rows and later pages append. For example, with
                            // pagesize 30, a load-more at pageindex 3 adds rows 61 to 90.
                            if (pageindex == 1) {
                                mDatas.clear();
                            }
                            mDatas.addAll(entity.getData());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A null body or other failure ends here with the generic error text.
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                if (!isAdded()) return;
                // String.valueOf lets a null message be logged as "null" instead of throwing.
                Log.d("exception", String.valueOf(t.getMessage()));
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initSpringView() {

        springview.setType(SpringView.Type.FOLLOW);
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                //延时1000毫秒后刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have gone within the second: its views are unbound.
                        if (springview == null) return;
                        // The header is closed right after the request is enqueued, not when it
                        // answers; the response closes it again.
                        pageindex = 1;
                        initData();
                        springview.onFinishFreshAndLoad();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore() {
                //延时1000毫秒后加载下一页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (springview == null) return;
                        // The increment is not rolled back when the request fails or returns
                        // nothing, so the next load-more asks for the page after.
                        pageindex += 1;
                        initData();
                        springview.onFinishFreshAndLoad();
                    }
                }, 1000);
            }
        });
        springview.setHeader(new DefaultHeader(getActivity()));
        springview.setFooter(new DefaultFooter(getActivity()));


    }


    /**
     * Takes no arguments; the token is read from DemoApplication at request time.
     */
    public static Fragment_CC newInstance() {
        Fragment_CC fragment = new Fragment_CC();
        return fragment;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound fields, which is what the delayed runnables check springview
        // against.
        unbinder.unbind();
    }

    /**
     * Each button opens SonActivity with only a code extra: ReportLoss_C, ReportLoss_A or
     * FindCarNotice_A.
     */
    @OnClick({R.id.tv_find1, R.id.tv_find2, R.id.tv_find3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_find1:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.ReportLoss_C);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_find2:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.ReportLoss_A);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_find3:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.FindCarNotice_A);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
}

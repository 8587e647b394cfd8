package elmevan;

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

import util.adapter.MyNoticeAdapter;
import util.myview.springview.DefaultFooter;
import util.myview.springview.DefaultHeader;
import util.myview.springview.SpringView;

/**
 * Lists the user's loss reports, loaded page by page from the server. Tapping a row opens
 * ReportLoss_B for that report.
 */
public class ReportLoss_A extends BackHandledFragment {
    private View rootView;
    private Bundle bundle;
    private Intent intent;

    private ListView lv_notice;
    private ArrayList<EntityForSimple> mDatas = new ArrayList<>();
    private MyNoticeAdapter adapter;
    private SpringView springView;
    /**
     * Page numbers start at 1. Page 1 replaces the list contents; each later page is appended to
     * it.
     */
    private int pageindex = 1;
    private int pagesize = 30;

    public View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_mylost:
                    ((SonActivity) getActivity()).addFragment(ReportLoss_C.newInstance());
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_reportloss_a, null);
        initView();
        // Reset so that a recreated view reloads from the first page and replaces the old rows
        // instead of appending to them.
        pageindex = 1;
        initData();
        return rootView;
    }

    public void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("我的报失");
        rootView.findViewById(R.id.tv_mylost).setOnClickListener(listener);
        lv_notice = (ListView) rootView.findViewById(R.id.lv_notice);
        // The adapter works on mDatas itself, so the list is always changed in place and then
        // followed by notifyDataSetChanged; it is never reassigned.
        adapter = new MyNoticeAdapter(getActivity(), mDatas);
        lv_notice.setAdapter(adapter);
        // Each row passes its lostid, lat, lng, orderid and name on to ReportLoss_B.
        lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SonActivity) getActivity()).addFragment(ReportLoss_B.newInstance(mDatas.get(position).getLostid(), mDatas.get(position).getLat(), mDatas.get(position).getLng(), mDatas.get(position).getOrderid(), mDatas.get(position).getName()));
            }
        });
        initSpringView();
    }

    private void initData() {
        // Page index and size are sent as strings, so page 2 of size 30 sends "2" and "30".
        ApiUtil.getApiService().list(DemoApplication.getToken(), "" + pageindex, "" + pagesize).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                try {
                    // Stops the header or footer spinner before the body is read, whatever the
                    // reply turns out to be.
                    springView.onFinishFreshAndLoad();
                    MessageForSimpleList entity = response.body();
                    // Any code other than "10008" clears the whole list and shows the server
                    // message instead.
                    if (entity.getCode().equals("10008")) {
                        // A null data field keeps the current rows, even when the request was for
                        // page 1.
                        if (entity.getData() != null) {
                            if (pageindex == 1) {
                                mDatas.clear();
                            }
                            mDatas.addAll(entity.getData());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        mDatas.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A null body or code ends here and leaves the list as it was.
                    e.printStackTrace();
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

    private void initSpringView() {
        springView = (SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Each pull waits one second before sending the request. The spinner is stopped as
                // soon as the request is queued, and again when the reply arrives.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pageindex = 1;
                        initData();
                        springView.onFinishFreshAndLoad();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The page number advances before the request is sent and is never
                        // decreased, so every load-more asks for the next page.
                        pageindex++;
                        initData();
                        springView.onFinishFreshAndLoad();
                    }
                }, 1000);
            }
        });
        springView.setHeader(new DefaultHeader(getActivity()));
        springView.setFooter(new DefaultFooter(getActivity()));
    }

    public static ReportLoss_A newInstance() {
        ReportLoss_A fragment = new ReportLoss_A();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, leaving the back press to the host.
        return false;
    }
}

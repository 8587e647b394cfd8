/*
 * Lists the user's devices and lets them pick one to report lost. onCreateView builds the view,
 * wires the list and pull-to-refresh in initView, then fetches the device list in initData. Each
 * onResume fetches the already-reported devices into mDatasReported. The list click handler checks
 * against that list before opening ReportLoss_D for the tapped device. Pull-to-refresh and
 * load-more do not fetch anything; they only close their animation after a second.
 */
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

import util.adapter.DevicesAdapter;
import util.myview.springview.DefaultFooter;
import util.myview.springview.DefaultHeader;
import util.myview.springview.SpringView;

/**
 * 提交挂失信息
 */
public class ReportLoss_C extends BackHandledFragment {
    private Intent intent;
    private Bundle bundle;
    private ListView lv_devices;
    private View rootView;
    private SpringView springView;
    private DevicesAdapter adapter;
    /**
     * Rows shown in lv_devices. The click handler indexes it by list position, so it is replaced
     * only together with a new adapter built from it.
     */
    private ArrayList<EntityForSimple> mDatas = new ArrayList<>();
    /**
     * Entries are matched by their getId() against a row's getDeviceid(). It starts empty and is
     * filled by initDataReported.
     */
    private ArrayList<EntityForSimple> mDatasReported = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because the response callback uses springView and
        // lv_devices, which initView assigns.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_reportloss_c, null);
        initView();
        initData();
        return rootView;
    }

    public void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.title_mycar);

        lv_devices = (ListView) rootView.findViewById(R.id.lv_devices);
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While mDatasReported is still empty, every tap goes through to ReportLoss_D.
                for (EntityForSimple data : mDatasReported) {//该设备是否已报失
                    // The match compares this row's getDeviceid() with the reported entry's
                    // getId(). The first hit blocks the tap.
                    if (mDatas.get(position).getDeviceid().equals(data.getId())) {
                        Toast.makeText(getContext(), "该电动车已报失", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                ((SonActivity) getActivity()).addFragment(ReportLoss_D.newInstance(mDatas.get(position).getDeviceid()));

            }
        });
        // springView is assigned here, before any network callback can call onFinishFreshAndLoad
        // on it.
        initSpringView();
    }

    public void initData() {
        ApiUtil.getApiService().getDevices(DemoApplication.getToken())
                .enqueue(new Callback<MessageForSimpleList>() {
                    @Override
                    public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                        try {
                            // Closes any running refresh animation first. A null body then throws
                            // on getCode() and is swallowed by the catch below.
                            springView.onFinishFreshAndLoad();
                            MessageForSimpleList entity = response.body();
                            // Only code "10008" rebuilds the list. Any other code shows the
                            // server's message and leaves the current rows as they are.
                            if (entity.getCode().equals("10008")) {
                                if (entity.getData() != null){
                                    mDatas = entity.getData();
                                }else {
                                    // Null data becomes an empty list, so the adapter shows no
                                    // rows instead of failing.
                                    mDatas = new ArrayList<>();
                                }
                                // Every row gets status "4" before it reaches DevicesAdapter,
                                // whatever the server sent.
                                for (EntityForSimple data:mDatas){//电动车状态传递
                                    data.setStatus("4");
                                }
                                // A new adapter is built on each successful response rather than
                                // updating the old one.
                                adapter = new DevicesAdapter(getActivity(), mDatas);
                                lv_devices.setAdapter(adapter);
                            } else {
                                Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                        // Without this guard, getResources would throw once the fragment is
                        // detached.
                        if (!isAdded()) return;
                        Log.d("exception", String.valueOf(t.getMessage()));
                        Toast.makeText(getActivity(), ReportLoss_C.this.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void initSpringView() {
        springView = (SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh does not reload data. It only ends the header animation after 1000 ms on
                // the thread that created the Handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore() {
                // Load-more behaves the same way: no request, just the animation closed after 1000
                // ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                    }
                }, 1000);

            }
        });
        springView.setHeader(new DefaultHeader(getActivity()));
        springView.setFooter(new DefaultFooter(getActivity()));
    }

    public static ReportLoss_C newInstance() {
        ReportLoss_C fragment = new ReportLoss_C();
        return fragment;
    }


    /**
     * Only code "10008" with non-null data replaces mDatasReported. Otherwise the previous list
     * stays.
     */
    private void initDataReported() {//获取已报失
        // Sends the fixed arguments "1" and "30". Whatever this single response holds is the whole
        // set the click check uses.
        ApiUtil.getApiService().list(DemoApplication.getToken(), "1", "30")
                .enqueue(new Callback<MessageForSimpleList>() {
                    @Override
                    public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                        try {
                            // Also ends the refresh animation, like initData. A null body throws
                            // and is swallowed below.
                            springView.onFinishFreshAndLoad();
                            MessageForSimpleList entity = response.body();
                            if (entity.getCode().equals("10008")) {
                                if (entity.getData() != null){
                                    mDatasReported = entity.getData();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                        // A failure is only logged, so mDatasReported keeps its previous contents.
                        Log.d("exception", String.valueOf(t.getMessage()));
                    }
                });
    }

    @Override
    public void onResume() {
        // Runs on first display and on every return to this screen. The block list therefore picks
        // up a report filed on ReportLoss_D.
        initDataReported();
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press.
        return false;
    }
}

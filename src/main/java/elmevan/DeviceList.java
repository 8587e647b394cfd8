/*
 * Lists the user's devices from getDevices in a pull-to-refresh list and marks the tapped entry as
 * checked. onCreateView inflates the layout, then initView wires the add button, the item clicks
 * and the SpringView. Only after that does initData send the request, because the reply uses
 * springView and lv_devices. Each successful reply builds a fresh adapter over the returned list,
 * and a pull reloads through the same initData path. The checked state is kept on the static
 * mDatas list of DevicesAdapter, not on this fragment's field.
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
import util.myview.springview.DefaultHeader;
import util.myview.springview.SpringView;

public class DeviceList extends BackHandledFragment {
    private View rootView;
    private ListView lv_devices;
    /**
     * Replaced on every successful reply, never appended to. It starts empty, and a reply without
     * data also sets an empty list, so it is never null.
     */
    private ArrayList<EntityForSimple> mDatas = new ArrayList<>();
    private DevicesAdapter adapter;
    private SpringView springView;
    private Bundle bundle;
    private Intent intent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(
                R.layout.fragment_devicelist, null);
        initView();
        initData();
        return rootView;
    }

    /**
     * 定义View初始化
     */
    public  void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.title_mycar);
        rootView.findViewById(R.id.iv_add).setOnClickListener(listener);
        lv_devices=(ListView)rootView.findViewById(R.id.lv_devices);
        // Clears every flag before setting the tapped one, so only one entry is checked at a time.
        // For example, after tapping row 2 and then row 0, only row 0 is set.
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Iterates the static list kept on DevicesAdapter, not this fragment's mDatas.
                for(EntityForSimple esp:DevicesAdapter.mDatas){
                    esp.setIschecked(false);
                }
                DevicesAdapter.mDatas.get(position).setIschecked(true);
                // Redraws the rows so the new flags show. Rows can only be tapped after a reply
                // has installed the adapter.
                adapter.notifyDataSetChanged();
            }
        });
        initSpringView();
    }

    /**
     * 定义初始化数据
     */
    public  void initData() {
        ApiUtil.getApiService().getDevices(
                DemoApplication.getToken()).enqueue(
                new Callback<MessageForSimpleList>() {
                    @Override
                    public void onResponse(Call<MessageForSimpleList> call,
                                           Response<MessageForSimpleList> response) {
                        // Once the fragment is detached, getActivity and getResources no longer
                        // work, so a late answer is dropped here.
                        if (!isAdded()) return;
                        try {
                            // Closes the header before anything else, so it closes for every
                            // answer, whether the code is accepted, rejected or throws.
                            springView.onFinishFreshAndLoad();
                            MessageForSimpleList entity = response.body();
                            if (entity.getCode().equals("10008")) {
                                // A reply with no data shows an empty list rather than keeping the
                                // previous one.
                                if (entity.getData() != null) {
                                    mDatas = entity.getData();
                                } else {
                                    mDatas = new ArrayList<>();
                                }
                                adapter = new DevicesAdapter(
                                        getActivity(), mDatas);
                                lv_devices.setAdapter(adapter);
                            } else {
                                Toast.makeText(getActivity(),
                                        entity.getMsg(), Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (Exception e) {
                            // Any exception, including one from a null body, ends in the generic
                            // error toast.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                        if (!isAdded()) return;
                        // String.valueOf turns a null message into the text "null" before logging.
                        Log.d("exception", String.valueOf(t.getMessage()));
                        springView.onFinishFreshAndLoad();
                        Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 初始化springview
     */
    private void initSpringView() {
        springView = (SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads after 1000 ms. The header closes when the answer or the
                // failure comes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore() {
                // Load-more fetches nothing; it only closes the footer after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                    }
                }, 1000);
            }
        });
        springView.setHeader(new DefaultHeader(getActivity()));
    }


    public static DeviceList newInstance() {
        DeviceList fragment = new DeviceList();
        return fragment;
    }

    public View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // The add button pushes AddCar_A onto the SonActivity host.
                case R.id.iv_add:
                    ((SonActivity) getActivity()).addFragment(AddCar_A.newInstance());
                    break;
            }
        }
    };

    /**
     * Returns false in every case.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}

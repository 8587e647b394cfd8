/*
 * Shows the user's devices from getDevices. Tapping one stores its device id in DemoApplication
 * and finishes the hosting activity. onCreateView calls initView before initData, since the reply
 * fills the lv_devices view that initView looks up. The tap listener is attached only inside a
 * successful reply, so taps before that do nothing, and each reply replaces the list, the adapter
 * and the listener. Unlike DeviceList, there is no refresh and no check that the fragment is still
 * attached.
 */
package elmevan;

import activity.SonActivity;

import android.os.Bundle;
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

import util.adapter.DevicesAdapterDemo;

public class DeviceListDemo extends BackHandledFragment {
    private View rootView;
    private ListView lv_devices;
    /**
     * Starts empty. A successful reply points it at the server's list, which may be null when the
     * reply has no data.
     */
    private ArrayList<EntityForSimple> mDatas = new ArrayList<>();
    private DevicesAdapterDemo adapter;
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
     * 定义初始化数据
     */
    public  void initData() {
        ApiUtil.getApiService().getDevices(
                DemoApplication.getToken()).enqueue(
                new Callback<MessageForSimpleList>() {
                    @Override
                    public void onResponse(Call<MessageForSimpleList> call,
                                           Response<MessageForSimpleList> response) {
                        try {
                            MessageForSimpleList entity = response.body();
                            // On code "10008" the list is replaced, and any other code shows the
                            // server message. Any exception, such as one from a null body, only
                            // prints the trace.
                            if (entity.getCode().equals("10008")) {
                                mDatas = entity.getData();
                                adapter = new DevicesAdapterDemo(
                                        getActivity(), mDatas);
                                lv_devices.setAdapter(adapter);
                                lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                        // Reads mDatas at tap time, which is the list from the
                                        // latest reply, so the position matches the rows the
                                        // adapter shows.
                                        DemoApplication.setDeviceid(mDatas.get(position).getDeviceid());
                                        // Finishing the activity leaves the chosen id in
                                        // DemoApplication for whatever screen started it.
                                        getActivity().finish();
                                    }
                                });
                            } else {
                                Toast.makeText(getActivity(),
                                        entity.getMsg(), Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // On a network failure no message appears and the list stays as it was.
                    @Override
                    public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                    }
                });
    }


    public static DeviceListDemo newInstance() {
        DeviceListDemo fragment = new DeviceListDemo();
        return fragment;
    }

    /**
     * The add button pushes AddDeviceDemo onto the SonActivity host.
     */
    public View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_add:
                    ((SonActivity) getActivity()).addFragment(AddDeviceDemo.newInstance());
                    break;
            }
        }
    };

    /**
     * Looks up only the title, the add button and the list. The list's adapter and tap listener
     * come later from initData.
     */
    public void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.title_mycar);
        rootView.findViewById(R.id.iv_add).setOnClickListener(listener);
        lv_devices=(ListView)rootView.findViewById(R.id.lv_devices);
    }


    /**
     * Returns false in every case.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}

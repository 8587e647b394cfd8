/*
 * Collects a device name and an IMEI and sends them through scanDevice. When the server answers
 * with code "10008", the hosting activity closes. initView binds the two inputs and the next
 * button, and the click handler looks both EditText views up again by id, which returns the same
 * views the fields hold. Any other code shows the server message, and a network failure shows
 * nothing.
 */
package elmevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.MessageForSimple;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

public class AddDeviceDemo extends BackHandledFragment {
    private View rootView;
    private EditText et_deviceimei;
    private EditText et_devicename;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(
                R.layout.fragment_adddevicedemo, null);
        initView();
        return rootView;
    }

    /**
     * 定义View初始化
     */
    private void initView() {
        ((TextView)rootView.findViewById(R.id.tv_title)).setText(R.string.add_device_title2);
        rootView.findViewById(R.id.tv_next).setOnClickListener(listener);
        et_devicename=(EditText)rootView.findViewById(R.id.et_devicename);
        et_deviceimei=(EditText)rootView.findViewById(R.id.et_deviceimei);
    }

    public static AddDeviceDemo newInstance() {
        AddDeviceDemo fragment = new AddDeviceDemo();
        return fragment;
    }

    private View.OnClickListener listener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_next:
                    // Arguments go in the order token, name, the constant "1", then IMEI. Both
                    // texts are read at click time and may be empty.
                    ApiUtil.getApiService().scanDevice(DemoApplication.getToken(),
                            ((EditText)rootView.findViewById(R.id.et_devicename)).getText().toString(),
                            "1",
                            ((EditText)rootView.findViewById(R.id.et_deviceimei)).getText().toString()).enqueue(new Callback<MessageForSimple>() {
                        @Override
                        public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                            try {
                                MessageForSimple entity = response.body();
                                // If the body is null, getCode throws and the catch only prints
                                // the stack trace, so the user sees no message.
                                if(entity.getCode().equals("10008")){
                                      // Finishes the whole hosting activity, not just this
                                      // fragment.
                                      getActivity().finish();
                                }else{
                                    Toast.makeText(getActivity(),entity.getMsg(),Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<MessageForSimple> call, Throwable t) {
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Returns false in every case, whatever the state of the form.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}

/*
 * Lets the user type or scan an IMEI and send it for one device through setimei, then leaves the
 * screen. newInstance packs "from" and "deviceid" into the arguments, and onCreateView reads them
 * back, so the fragment has to be built through newInstance for getArguments to hold them. The
 * "from" value decides every exit: "shouye" finishes the hosting activity, while any other value
 * calls backTask, so in that case the host has to be a SonActivity. A scan result comes back
 * through onActivityResult and fills the same IMEI box that the send reads.
 */
package elmevan;

import activity.SonActivity;

import android.app.Activity;
import android.content.Intent;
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

public class AddDevice extends BackHandledFragment {
    private View rootView;
    /**
     * Device id and origin tag from the arguments. onCreateView replaces these empty defaults with
     * whatever the bundle holds.
     */
    private String deviceid="";
    private EditText et_imei;
    private String from="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_adddevice, null);
        deviceid=getArguments().getString("deviceid");
        from=getArguments().getString("from");
        ((TextView)rootView.findViewById(R.id.tv_next)).setText("添加设备");
        initView();
        return rootView;
    }

    /**
     * 定义View初始化
     */
    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.device_more_imei);
        rootView.findViewById(R.id.tv_next).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_scan).setOnClickListener(listener);
        et_imei=(EditText)rootView.findViewById(R.id.et_imei);
        rootView.findViewById(R.id.tv_buy).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_myback).setOnClickListener(listener);
    }

    public static AddDevice newInstance(String from,String deviceid) {
        AddDevice fragment = new AddDevice();
        Bundle bundle=new Bundle();
        bundle.putString("from",from);
        bundle.putString("deviceid",deviceid);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_myback:
                    // Same exit rule as the success path of the send and as onBackPressed:
                    // "shouye" closes the activity, anything else pops back through the host.
                    if(from.equals("shouye")){
                        getActivity().finish();
                    }else{
                        ((SonActivity) getActivity()).backTask();
                    }
                    break;
                case R.id.tv_next:
                    // Reads the IMEI as typed at click time, with no local check, so an empty box
                    // is sent as an empty string. enqueue runs the call asynchronously and answers
                    // in the callbacks below.
                    ApiUtil.getApiService().setimei(DemoApplication.getToken(),deviceid,et_imei.getText().toString()).enqueue(new Callback<MessageForSimple>() {
                        @Override
                        public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                            try {
                                MessageForSimple entity = response.body();
                                // On code "10008" the screen exits by the from rule, and any other
                                // code shows the server's msg. If the body is null, getCode throws
                                // inside the try and only a stack trace is printed.
                                if (entity.getCode().equals("10008")) {
                                    if(from.equals("shouye")){
                                        getActivity().finish();
                                    }else {
                                        ((SonActivity) getActivity()).backTask();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // On a network failure the user gets no feedback and the screen stays as
                        // it is.
                        @Override
                        public void onFailure(Call<MessageForSimple> call, Throwable t) {
                        }
                    });
                    break;
                 // The buy link pushes the AddGpsDevice purchase screen onto the SonActivity host.
                 case R.id.tv_buy:
                     ((SonActivity) getActivity()).addFragment(AddGpsDevice.newInstance());
                     break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the scan. Only a RESULT_OK answer copies its "QR_CODE" extra into
            // the IMEI box, so a cancelled scan leaves the typed text untouched.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("QR_CODE");
                    et_imei.setText(result);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onBackPressed() {
        // Returns false in every case, including after it finishes the activity when from is
        // "shouye".
        if(from.equals("shouye")){
            getActivity().finish();
        }
        return false;
    }
}

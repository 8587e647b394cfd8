/*
 * Shows a single switch for the device's defence setting and keeps it in step with the server. On
 * creation the view is built and the switch gets its listener. The current setting is then fetched
 * with the stored token and device id and applied to the switch. Each user toggle sends the
 * switch's state back. When the reply carries a code other than "10008", or the call fails, the
 * switch is flipped again to undo the toggle.
 */
package elmevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import util.myview.SwitchView;

/**
 * 布防
 */
public class Fortify extends BackHandledFragment {

    private SwitchView switchView1;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because the response callback writes to switchView1,
        // which only initView assigns.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_fortify, null);
        initView();
        initData();
        return rootView;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The call is asynchronous, so the switch keeps its layout default until the reply
        // arrives. A null body makes entity.getCode() throw, which the catch only prints. A failed
        // call leaves the switch as it is.
        ApiUtil.getApiService().devicegetsetting(DemoApplication.getToken(), DemoApplication.getDeviceid()).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        switchView1.setOpened(entity.getData().isDefence());
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {

            }
        });
    }

    /**
     * 监听开关改变事件
     */
    public SwitchView.ChangeListener listener = new SwitchView.ChangeListener() {
        @Override
        public void listener(View v, boolean ischecked) {
            // Dispatches by view id, so one listener could serve several switches; any id other
            // than switchview1 falls to default and is ignored.
            switch (v.getId()) {
                case R.id.switchview1:
                    submit(1, ischecked);
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.title_fortify);
        switchView1 = (SwitchView) rootView.findViewById(R.id.switchview1);
        switchView1.setChangeListener(listener);
    }

    public static Fortify newInstance() {
        Fortify fragment = new Fortify();
        return fragment;
    }

    /**
     * 发送提交设定请求
     */
    public void submit(final int index, final boolean ischecked) {
        // The value sent is the switch's current state, turned into "true" or "false" by string
        // concatenation; the ischecked argument is not what is sent.
        ApiUtil.getApiService().setDefence(DemoApplication.getToken(), DemoApplication.getDeviceid(), switchView1.isOpened() + "").enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        // Inverting whatever the switch now shows undoes the user's toggle
                        // whenever the code is not "10008", and the server's message explains why.
                        switchView1.setOpened(!switchView1.isOpened());
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // an error status has no body: the switch goes back as on a failure
                    switchView1.setOpened(!switchView1.isOpened());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                // A network failure undoes the toggle in the same way but shows no message.
                switchView1.setOpened(!switchView1.isOpened());

            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}

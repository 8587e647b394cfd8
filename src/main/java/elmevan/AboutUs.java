/*
 * onCreateView inflates the layout and wires the submit button. A tap sends the typed text,
 * together with the stored token, the version from DemoApplication, Build.MODEL and
 * Build.VERSION.RELEASE, through the API's put call. A reply with code "10008" clears the field
 * and thanks the user. Any other code shows the server's msg, and a network failure shows the
 * shared error string.
 */
package elmevan;

import android.os.Build;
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

/**
 * 关于我们: the app's version, and a feedback form sent with the app version, the phone model and the
 * Android version.
 */
public class AboutUs extends BackHandledFragment {
    private View rootView;
    private EditText et_question;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept as a field because initView looks up every view through it.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_aboutus, null);
        initView();
        return rootView;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("关于我们");
        ((TextView) rootView.findViewById(R.id.tv_version)).setText("当前版本：" + DemoApplication.getVersion());
        et_question = (EditText) rootView.findViewById(R.id.et_question);
        rootView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The text is sent exactly as typed, an empty string included. The call runs
        // asynchronously, and Retrofit on Android delivers the callback on the main thread.
        ApiUtil.getApiService().put(DemoApplication.getToken(), et_question.getText().toString(),
                DemoApplication.getVersion(), Build.MODEL, Build.VERSION.RELEASE).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                // A missing body or code throws inside this try and is only printed, so the user
                // then sees no message.
                try {
                    MessageForSimple entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        et_question.setText("");
                        Toast.makeText(getActivity(), "感谢您的反馈", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                // The fragment may have been detached by the time the call fails, and getResources
                // would then throw, so it returns quietly.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static AboutUs newInstance() {
        AboutUs fragment = new AboutUs();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press to the default handling rather than consuming it
        // here.
        return false;
    }
}

/*
 * Changes the account password. The user enters the old password and the new one twice, and the
 * request is sent only when the two new entries match. It carries the token, the old password and
 * the repeated entry. On code "10008" the SonActivity host pops this screen with backTask;
 * otherwise the server message is shown, and a network failure is ignored.
 */
package elmevan;

import activity.SonActivity;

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

public class ChangePassword extends BackHandledFragment {
    private View rootView;
    private EditText et_oldpassword;
    private EditText et_passwordone;
    private EditText et_passwordtwo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(
                R.layout.fragment_changepassword, null);
        initView();
        return rootView;
    }

    /**
     * 定义View初始化
     */
    private void initView() {
        ((TextView)rootView.findViewById(R.id.tv_title)).setText(R.string.change_password);
        rootView.findViewById(R.id.tv_next).setOnClickListener(listener);
        et_oldpassword=(EditText)rootView.findViewById(R.id.et_oldpassword);
        et_passwordone=(EditText)rootView.findViewById(R.id.et_passwordone);
        et_passwordtwo=(EditText)rootView.findViewById(R.id.et_passwordtwo);
    }

    public static ChangePassword newInstance() {
        ChangePassword fragment = new ChangePassword();
        return fragment;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_next:
                    // Compares the strings exactly. Two empty boxes count as equal and go on to
                    // the request, and no local check touches the old password.
                    if(!et_passwordone.getText().toString().equals(et_passwordtwo.getText().toString())){
                        Toast.makeText(getActivity(),getResources().getString(R.string.error_password),Toast.LENGTH_LONG).show();
                    }else {
                        // Only the second new entry is sent. After the check above, it equals the
                        // first.
                        ApiUtil.getApiService().setPassWord(DemoApplication.getToken(), et_oldpassword.getText().toString(),
                                et_passwordtwo.getText().toString()).enqueue(new Callback<MessageForSimple>() {
                            @Override
                            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                                try {
                                    MessageForSimple entity = response.body();
                                    // If the body is null, getCode throws and the catch only
                                    // prints the trace, so the screen stays open with no message.
                                    if (entity.getCode().equals("10008")) {
                                        ((SonActivity) getActivity()).backTask();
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

/*
 * One screen serves both registration and password reset, chosen by the "code" argument: "1"
 * selects registration and any other value selects reset. The code button becomes active once the
 * phone field holds exactly 11 characters. A tap then requests an SMS code; on "10008" the phone
 * field is locked and a 120-second countdown starts. A Timer thread lowers the count each second
 * and posts it to a Handler, which shows the seconds left and, at zero, restores the button and
 * unlocks the phone. The next button checks the passwords, then calls the register or reset
 * endpoint, and on success opens ParentActivity.
 */
package elmevan;

import activity.ParentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.MessageForSimple;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.wq.cycling.DemoHelper;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.MySharePerference;

/**
 * 注册，忘记密码
 */
public class LogonFragment_B extends BackHandledFragment {

    private View rootView;
    private TextView tv_getcode;
    private EditText et_passwordone, et_passwordtwo, et_code, et_phone;
    /**
     * Read from the arguments in onCreateView. A fragment not made through newInstance has null
     * arguments, so onCreateView would throw.
     */
    private String code = "";//标识 1注册 2忘记密码

    /**
     * Seconds left on the SMS countdown. It is lowered on the timer thread and set back to 120 by
     * the handler when it reaches zero.
     */
    private int countdown = 120;
    private Timer timer;
    /**
     * True only while the phone text is exactly 11 characters; it gates the SMS code request.
     */
    private boolean canClick = false;
    /**
     * Module name sent with the SMS request; it is overwritten from code before each request.
     */
    private String module = "reg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_logon_b, null);
        code = getArguments().getString("code");
        initView();
        return rootView;
    }

    private void initView() {
        // Anything other than "1" gets the reset title, which matches the reset endpoint used on
        // submit.
        if (code.equals("1")) {
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.logon_register_title);
        } else {
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.logon_password_title);
        }
        rootView.findViewById(R.id.tv_next).setOnClickListener(listener);
        tv_getcode = (TextView) rootView.findViewById(R.id.tv_getcode);
        tv_getcode.setOnClickListener(listener);
        et_passwordone = (EditText) rootView.findViewById(R.id.et_passwordone);
        et_passwordtwo = (EditText) rootView.findViewById(R.id.et_passwordtwo);
        et_code = (EditText) rootView.findViewById(R.id.et_code);
        et_phone = (EditText) rootView.findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked: 11 characters enable the button, while 10 or 12
                // disable it, and the two backgrounds show which state applies.
                if (s.toString().length() == 11) {
                    canClick = true;
                    tv_getcode.setBackgroundResource(R.drawable.corner_view_unline_green);
                } else {
                    canClick = false;
                    tv_getcode.setBackgroundResource(R.drawable.corner_view_unline_green_light);
                }
            }
        });
    }

    public static LogonFragment_B newInstance(String code) {
        LogonFragment_B fragment = new LogonFragment_B();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_getcode:
                    // The label equals the idle text only when no countdown is running, so taps
                    // during a countdown are ignored; canClick adds the 11-character rule.
                    if (tv_getcode.getText().equals("发送验证码") && canClick) {
                        if (code.equals("1")) {
                            module = "reg";
                        } else {
                            module = "resetpassword";
                        }
                        // The phone field stays editable while this request is in flight. Any code
                        // other than "10008" shows the server message and leaves the button usable
                        // for another try.
                        ApiUtil.getApiService().generateSMSCode(et_phone.getText().toString(), module).enqueue(new Callback<MessageForSimple>() {
                            @Override
                            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                                try {
                                    MessageForSimple entity = response.body();
                                    if (entity.getCode().equals("10008")) {
                                        tv_getcode.setBackgroundResource(R.drawable.corner_view_unline_green_light);
                                        // Disabling the phone keeps canClick true for the whole
                                        // countdown, because the text cannot change.
                                        et_phone.setEnabled(false);
                                        timing();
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
                case R.id.tv_next:
                    // Only the first password field is checked for spaces; the equality check
                    // below then rejects a second field that differs.
                    if (((EditText) rootView.findViewById(R.id.et_passwordone)).getText().toString().contains(" ")) {
                        Toast.makeText(getActivity(), "空格输入无效", Toast.LENGTH_SHORT).show();

                        return;
                    }
                    if (!et_passwordone.getText().toString().equals(et_passwordtwo.getText().toString())) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_password), Toast.LENGTH_LONG).show();
                    } else {
                        if (code.equals("1")) {
                            ApiUtil.getApiService().logon(et_phone.getText().toString(), et_code.getText().toString(), et_passwordone.getText().toString()).enqueue(new Callback<MessageForSimple>() {
                                @Override
                                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                                    try {
                                        MessageForSimple entity = response.body();
                                        // Registration succeeds on "10006", unlike reset, which
                                        // uses "10008".
                                        if (entity.getCode().equals("10006")) {

                                            // The preference write and the chat account creation
                                            // run on a new thread, while the switch to
                                            // ParentActivity below happens at once, so navigation
                                            // does not wait for them; a HyphenateException is only
                                            // logged.
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    try {

                                                        MySharePerference.addSharePerference(getActivity(), "ACCOUTN", et_phone.getText().toString());
                                                        //注册环信账号
                                                        EMClient.getInstance().createAccount(et_phone.getText().toString(), "123456");
                                                        //顺便把环信的信息更新一下
                                                        DemoHelper.getInstance().setCurrentUserName(et_phone.getText().toString());

                                                        Log.d("logonhuanxin", "注册成功");

                                                    } catch (HyphenateException e) {
                                                        e.printStackTrace();
                                                        Log.d("logonhuanxin", "注册失败");
                                                    }
                                                }
                                            }.start();

                                            startActivity(new Intent(getActivity(), ParentActivity.class));
                                            getActivity().finish();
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
                        } else {
                            ApiUtil.getApiService().forgotPassWord(et_phone.getText().toString(), et_code.getText().toString(), et_passwordone.getText().toString()).enqueue(new Callback<MessageForSimple>() {
                                @Override
                                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                                    try {
                                        MessageForSimple entity = response.body();
                                        // On "10008" the phone is stored under the same "ACCOUTN"
                                        // key the login screen prefills from.
                                        if (entity.getCode().equals("10008")) {
                                            MySharePerference.addSharePerference(getActivity(), "ACCOUTN", et_phone.getText().toString());
                                            startActivity(new Intent(getActivity(), ParentActivity.class));
                                            getActivity().finish();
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
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that constructed the fragment, not on the timer thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the seconds left. A value of 0 ends the countdown: it restores the
            // idle label, the active background and the phone field, and sets countdown back to
            // 120 for the next request.
            if (msg.what == 0) {
                et_phone.setEnabled(true);
                tv_getcode.setText("发送验证码");
                tv_getcode.setBackgroundResource(R.drawable.corner_view_unline_green);
                countdown = 120;
            } else {
                tv_getcode.setText("剩余" + msg.what + "秒");
            }
            super.handleMessage(msg);
        }
    };

    public void timing() {
        // Timer(true) runs its thread as a daemon. With delay 0 the first tick fires at once, so
        // 120 becomes 119 and 119 shows immediately. On the 120th tick the count reaches 0, the
        // timer is cancelled, and that 0 is still posted so the handler can reset the screen.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                countdown--;
                if (countdown <= 0) {
                    timer.cancel();
                }
                Message message = new Message();
                message.what = countdown;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}

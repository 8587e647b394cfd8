/*
 * Login screen that is also the way into registration and password reset, and that checks for a
 * newer app build when it opens. The register and forgot-password links push LogonFragment_B, with
 * argument "1" or "2", onto the hosting SonActivity. The login button posts phone and password. On
 * code "10005" it stores the phone under the "ACCOUTN" preference key and replaces the activity
 * with ParentActivity. Alongside this, initVersion asks the server for the latest version and may
 * offer an update that either opens a web page or downloads and installs a package. Download
 * progress arrives through a broadcast receiver that is registered only between onResume and
 * onPause.
 */
package elmevan;

import activity.ParentActivity;
import activity.SonActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;
import service.AsyncTaskForUpdata;

import util.EncodeUtil;
import util.MySharePerference;
import util.dialog.DialogForLoading;
import util.dialog.DialogForUpdata;
import util.dialog.DialogFromMiddle;

/**
 * 登陆界面
 */
public class LogonFragment_A extends BackHandledFragment {

    private View rootView;
    private TextView operationTextView;
    private DialogForLoading loadingDialog;//加载提示窗
    private DialogForUpdata dialogForUpdata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_logon_a, null);
        // The back link is hidden on this screen; the back key is handled by onBackPressed below
        // instead.
        rootView.findViewById(R.id.tv_back).setVisibility(View.GONE);
        initView();
        // The version check starts as soon as the view exists, before the user can act.
        initVersion();
        return rootView;
    }

    private void initView() {
        // Created once and reused for every login attempt; the same view also prefills the phone
        // field from the "ACCOUTN" preference, which both logon fragments write.
        loadingDialog = new DialogForLoading(getActivity());
        operationTextView = (TextView) rootView.findViewById(R.id.tv_operation);
        operationTextView.setText(R.string.logon_register);
        operationTextView.setOnClickListener(listener);

        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.logon_login);
        rootView.findViewById(R.id.tv_forget).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_login).setOnClickListener(listener);

        ((EditText) rootView.findViewById(R.id.et_phone)).setText(MySharePerference.getShardPerferience(getActivity(), "ACCOUTN", ""));
    }

    public static LogonFragment_A newInstance() {
        LogonFragment_A fragment = new LogonFragment_A();
        return fragment;
    }

    /**
     * The forgot and register branches cast the host to SonActivity, so this fragment must be
     * hosted by one, or the cast throws ClassCastException.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_forget:
                    ((SonActivity) getActivity()).addFragment(LogonFragment_B.newInstance("2"));
                    break;
                case R.id.tv_login:
                    // A password containing any space is rejected before a request is sent; the
                    // phone field is not checked this way.
                    if (((EditText) rootView.findViewById(R.id.et_password)).getText().toString().contains(" ")) {
                        Toast.makeText(getActivity(), "空格输入无效", Toast.LENGTH_SHORT).show();

                        return;
                    }
                    // The dialog is shown before enqueuing and dismissed on every outcome below:
                    // success, another code, a thrown exception and network failure.
                    loadingDialog.show();
                    ApiUtil.getApiService().login(((EditText) rootView.findViewById(R.id.et_phone)).getText().toString(), ((EditText) rootView.findViewById(R.id.et_password)).getText().toString()).enqueue(new Callback<MessageForSimple>() {
                        @Override
                        public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                            try {
                                MessageForSimple entity = response.body();
                                // Only "10005" counts here; saving the phone first means the next
                                // visit to this screen prefills it. Any other code shows the
                                // server's message.
                                if (entity.getCode().equals("10005")) {
                                    loadingDialog.dismiss();
                                    MySharePerference.addSharePerference(getActivity(), "ACCOUTN", ((EditText) rootView.findViewById(R.id.et_phone)).getText().toString());
                                    startActivity(new Intent(getActivity(), ParentActivity.class));
                                    // Finishing removes the login activity, so going back from
                                    // ParentActivity does not return to this screen.
                                    getActivity().finish();
                                } else {
                                    loadingDialog.dismiss();
                                    Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // A null body throws at entity.getCode() and lands here, so the
                                // dialog still closes.
                                loadingDialog.dismiss();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<MessageForSimple> call, Throwable t) {
                            loadingDialog.dismiss();
                        }
                    });
                    break;
                case R.id.tv_operation:
                    ((SonActivity) getActivity()).addFragment(LogonFragment_B.newInstance("1"));
                    break;
                default:
                    break;
            }
        }
    };


    private void test() {
        HashMap map = new HashMap();
        map.put("mobile", "188000000");
        map.put("pwd", "abc");
        JSONObject jsonObject = new JSONObject(map);
        String jsonString = jsonObject.toString();
        String data = EncodeUtil.getData(jsonString);

        String sign = EncodeUtil.getSign(data);
        ApiUtil.getApiService().test("YOUR_APP_KEY", data, sign).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {

            }
        });
    }


    private void initVersion() {
        // The reply's data carries the version, the two download urls and the force-install flag
        // used below.
        ApiUtil.getApiService().getVersion("xandroid", "pre").enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                DialogFromMiddle dialogFormMiddle;
                try {
                    final MessageForSimple entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        // The dialog is built on every "10008" reply but shown only if the version
                        // test below passes; its sure action is bound first so it is ready when
                        // shown.
                        dialogFormMiddle = new DialogFromMiddle(getActivity());
                        dialogFormMiddle.setSureListener(new DialogFromMiddle.Sure() {
                            @Override
                            public void onSure() {
                                // An empty native url means there is no direct package, so the web
                                // url is opened through a chooser and the user picks the app to
                                // view it. Otherwise the package is downloaded in the background
                                // behind a progress dialog.
                                if (entity.getData().getNativeurl().isEmpty()) {
                                    Intent it = new Intent(Intent.ACTION_VIEW);

                                    it.setData(Uri.parse(entity.getData().getWeburl()));


                                    it = Intent.createChooser(it, null);
                                    startActivity(it);
                                } else {
                                    dialogForUpdata = new DialogForUpdata(getActivity());
                                    dialogForUpdata.show();

                                    // When the task reports the saved file path, the progress
                                    // dialog closes and a view intent with the package-archive
                                    // MIME type hands the file to the system installer.
                                    AsyncTaskForUpdata task = new AsyncTaskForUpdata(new AsyncTaskForUpdata.Listener() {
                                        @Override
                                        public void finish(String path) {
                                            dialogForUpdata.dismiss();
                                            Intent intent = new Intent();
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setAction(Intent.ACTION_VIEW);
                                            Uri uri = Uri.fromFile(new File(path));
                                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                            startActivity(intent);
                                        }
                                    }, getActivity());
                                    // The arguments are the download url and the file name to save
                                    // under.
                                    task.execute(entity.getData().getNativeurl(), "app-axq.apk");
                                }
                            }
                        });
                        // Equal strings skip the test entirely. Otherwise the dots are removed and
                        // the rest is parsed as an integer: local "1.2.3" becomes 123, server
                        // "1.2.4" becomes 124, and since 123 < 124 the dialog appears. Text that
                        // does not parse throws NumberFormatException, which the empty catch
                        // swallows, so no dialog is shown.
                        if (!entity.getData().getVersion().equals(DemoApplication.getVersion())) {
                            try {
                                int serviceCode = Integer.valueOf(entity.getData().getVersion().replace(".", ""));
                                int nowCode = Integer.valueOf(DemoApplication.getVersion().replace(".", ""));
                                if (nowCode < serviceCode) {
                                    // The last argument is the negation of the server's
                                    // force-install flag.
                                    dialogFormMiddle.show(getResources().getString(R.string.dialog_title4), getResources().getString(R.string.dialog_content4), "", "", getResources().getString(R.string.dialog_yes4), getResources().getString(R.string.dialog_no4), !entity.getData().isForceinstall());
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                // The reply can arrive after the fragment is detached, when getActivity() would
                // return null; the check skips the toast in that case.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "服务器发生错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back on the login screen clears the app's activities through DemoApplication and returns
        // true, unlike the other two fragments here, which return false.
        DemoApplication.clearActivity();
        return true;
    }

    /**
     * 接受下载进度的广播
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "finished" integer extra, or 0 if it is absent, becomes the progress value. The
            // null check is needed because dialogForUpdata exists only after the user accepts an
            // update.
            if ("ACTION_UPDATE".equals(intent.getAction()) && dialogForUpdata != null) {
                dialogForUpdata.setProgress(intent.getIntExtra("finished", 0));
            }

        }
    };

    /**
     * 注册广播
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE");

        // Registered on each resume and unregistered in the matching onPause, so progress reaches
        // the dialog only while this fragment is resumed.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 取消广播注册
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onPause();
    }
}

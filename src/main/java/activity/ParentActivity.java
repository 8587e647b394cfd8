/*
 * Runs the app's main screen: a bottom bar that switches among four page fragments kept in one
 * container, and a menu dialog that opens SonActivity with a mode code. In onCreate it asks the
 * server for a version and may offer an update, which either opens a browser or is downloaded,
 * signature-checked and passed to the package installer. It also binds a push alias and logs the
 * stored account into the chat client on a background thread. While resumed, two receivers are
 * live: one feeds download progress to the update dialog, and one toasts pushed message content.
 */
package activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import bean.MessageForSimple;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.DemoHelper;
import com.wq.cycling.R;

import fragmentparent.Fragment_A;
import fragmentparent.Fragment_B;
import fragmentparent.Fragment_CC;
import fragmentparent.Fragment_D;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

import service.ApiUtil;
import service.AsyncTaskForUpdata;

import util.Constant;
import util.MySharePerference;
import util.dialog.DialogForMenu;
import util.dialog.DialogForUpdata;
import util.dialog.DialogFromMiddle;

@SuppressLint("all") public class ParentActivity extends FragmentActivity{
    /**
     * Set by ParentActivity_ViewBinding when ButterKnife.bind runs in onCreate. It is null before
     * that, so hint throws if called earlier.
     */
    @BindView(R.id.v_hint)
    View vHint;
    /**
     * Reassigned by each launching branch of the menu dialog, so it holds only the last intent
     * built there.
     */
    public Intent intent;
    public Bundle bundle;
    /**
     * Passed to the permission screen and matched again in onActivityResult to recognise that
     * screen's result.
     */
    private static final int REQUEST_CODE = 0; // 请求码
    /**
     * Checked as a group at startup on Android 6.0 and up. When mPermissionsChecker reports them
     * lacking, the permission screen is opened with the whole array.
     */
    static final String[] PERMISSIONS = new String[]{
            "android.permission.CAMERA",
            "android.permission.CALL_PHONE",
            "android.permission.RECORD_AUDIO",
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private PermissionsChecker mPermissionsChecker;
    /**
     * Null until the user accepts a native download, which is why broadcastReceiver checks for
     * null before updating it.
     */
    public DialogForUpdata dialogForUpdata;
    /**
     * setContentView must come before ButterKnife.bind and initPages, because both look up views
     * in that layout. The version, push and chat setup calls return at once, and their results
     * arrive later in callbacks or on another thread.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.addActivity(this);
        setContentView(R.layout.activity_parent);
        ButterKnife.bind(this);
        initPages();
        mPermissionsChecker = new PermissionsChecker(this);
        initVersion();
        initJpush();
        inithuanxin();
        applyKitKatTranslucency();
        // Runtime permissions exist only from Android 6.0, so older devices skip this check
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }
    }

    /* 透明状态栏设置 */
    public void applyKitKatTranslucency() {
        // The three version blocks stack. On KitKat the status bar is made translucent and tinted.
        // From Lollipop the translucent flag is cleared again and the window draws a transparent
        // bar itself. From 6.0 the tint is transparent and dark status icons are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mTintManager.setStatusBarTintResource(R.color.transparency);
            } else {
                mTintManager.setStatusBarTintResource(R.color.textcolor1);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This replaces the whole visibility value set above instead of adding to it, so on
            // 6.0 and up LAYOUT_STABLE is no longer set, while LAYOUT_FULLSCREEN keeps content
            // drawn under the status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Works on the attributes object returned by getAttributes: on ORs the FLAG_TRANSLUCENT_STATUS
     * bit in, and off ANDs with its complement, so other window flags keep their values.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT) public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
    }

    //底部导航: the four pages, and the menu entry
    private void initPages() {
        // pages and tabs are index-aligned: tab i selects pages[i], and the click loop reads
        // tabs[j] for every page index, so both arrays must keep the same length and order.
        final Fragment[] pages = {Fragment_A.newInstance(), Fragment_B.newInstance(), Fragment_CC.newInstance(), Fragment_D.newInstance()};
        final int[] tabs = {R.id.tv_page1, R.id.tv_page2, R.id.tv_page3, R.id.tv_page4};
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment page : pages) {
            // Each page is added once and hidden, so switching tabs only toggles visibility, and
            // each fragment keeps its views and state instead of being recreated.
            ft.add(R.id.fl_page, page).hide(page);
        }
        // Starts on the first page with its tab marked selected; all additions and the first show
        // go out in one commit.
        ft.show(pages[0]).commit();
        findViewById(tabs[0]).setSelected(true);
        for (int i = 0; i < tabs.length; i++) {
            // A copy of i is captured because the anonymous listener needs an effectively final
            // value. For example, tapping the third tab gives index 2, which hides all four pages,
            // shows pages[2] and leaves only that tab selected.
            final int index = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    for (int j = 0; j < pages.length; j++) {
                        ft.hide(pages[j]);
                        findViewById(tabs[j]).setSelected(j == index);
                    }
                    ft.show(pages[index]).commit();
                }
            });
        }
        // tv_menu is not a page tab; it opens the menu dialog without changing the shown page.
        findViewById(R.id.tv_menu).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showMenu();
            }
        });
    }

    //展示开启menu
    private void showMenu() {
        // A new dialog is built on each tap. Modes 1 to 4 and 6 open SonActivity with a different
        // Constant value under "code", mode 5 only shows a toast, and any other mode does nothing.
        DialogForMenu dialogForMenu = new DialogForMenu(this);
        dialogForMenu.setSureListener(new DialogForMenu.Sure() {
            @Override public void onSure(int mode) {
                switch (mode) {
                    case 1:
                        intent = new Intent(ParentActivity.this, SonActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("code", Constant.Fortify);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(ParentActivity.this, SonActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("code", Constant.Trace);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(ParentActivity.this, SonActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("code", Constant.Track);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(ParentActivity.this, SonActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("code", Constant.Rall);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 5:
                        Toast.makeText(ParentActivity.this, "开发中", Toast.LENGTH_LONG).show();
                        break;
                    case 6:
                        intent = new Intent(ParentActivity.this, SonActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("code", Constant.SwitchMenu);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        dialogForMenu.show();
    }

    private void initVersion() {
        // Requests the version record with the fixed arguments "xandroid" and "pre"; the callback
        // runs after onCreate has returned.
        ApiUtil.getApiService()
                .getVersion("xandroid", "pre")
                .enqueue(new retrofit2.Callback<MessageForSimple>() {
                    @Override public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                        try {
                            // A null body throws NullPointerException on the next line; the outer
                            // catch prints it and no dialog appears.
                            final MessageForSimple entity = response.body();
                            // Only a response whose code is the string "10008" goes on; any other
                            // code returns silently.
                            if (!entity.getCode()
                                    .equals("10008")) return;
                            // The dialog and its confirm action are built before the version
                            // check, but the dialog is shown only when the server version is
                            // newer.
                            DialogFromMiddle dialogFormMiddle = new DialogFromMiddle(ParentActivity.this);
                            dialogFormMiddle.setSureListener(new DialogFromMiddle.Sure() {
                                @Override public void onSure() {
                                    // An empty native URL means there is no package to download,
                                    // so the web URL is opened through a chooser instead.
                                    if (entity.getData()
                                            .getNativeurl()
                                            .isEmpty()) {
                                        Intent it = new Intent(Intent.ACTION_VIEW);
                                        it.setData(Uri.parse(entity.getData()
                                                                     .getWeburl()));
                                        it = Intent.createChooser(it, null);
                                        startActivity(it);
                                    } else {
                                        dialogForUpdata = new DialogForUpdata(ParentActivity.this);
                                        dialogForUpdata.show();
                                        /*进行下载操作*/
                                        AsyncTaskForUpdata task = new AsyncTaskForUpdata(new AsyncTaskForUpdata.Listener() {
                                            @Override public void finish(String path) {
                                                dialogForUpdata.dismiss();
                                                // A package whose name or signing certificates
                                                // differ from this app's is deleted and never handed
                                                // to the installer.
                                                if (!isSignedLikeThisApp(path)) {
                                                    new File(path).delete();
                                                    Toast.makeText(ParentActivity.this, "安装包校验失败", Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                Intent intent = new Intent();
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                                // A file URI with the APK MIME type lets the system
                                                // package installer pick up the downloaded file.
                                                Uri uri = Uri.fromFile(new File(path));
                                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                                startActivity(intent);
                                            }
                                        }, ParentActivity.this);
                                        task.execute(entity.getData()
                                                             .getNativeurl(), "app-axq.apk");
                                    }
                                }
                            });
                            // Equal version strings skip the comparison entirely.
                            if (!entity.getData()
                                    .getVersion()
                                    .equals(DemoApplication.getVersion())) {
                                try {
                                    // Versions are compared as integers after the dots are
                                    // removed. For example, server "2.1.0" gives 210 and current
                                    // "2.0.5" gives 205, and since 205 < 210 the dialog is shown.
                                    // A version that is still not numeric after removing dots
                                    // throws NumberFormatException, which the empty catch below
                                    // absorbs, and no dialog is shown.
                                    int serviceCode = Integer.valueOf(entity.getData()
                                                                              .getVersion()
                                                                              .replace(".", "")); //获取服务版本
                                    int nowCode = Integer.valueOf(DemoApplication.getVersion()
                                                                          .replace(".", "")); //获取当前版本
                                    if (nowCode < serviceCode) {
                                        // The last argument is the negation of the server's
                                        // isForceinstall flag.
                                        dialogFormMiddle.show(getResources().getString(R.string.dialog_title4), getResources().getString(R.string.dialog_content4), "", "", getResources().getString(R.string.dialog_yes4), getResources().getString(R.string.dialog_no4), !entity.getData()
                                                .isForceinstall());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A network or conversion failure only shows a toast; nothing is retried.
                    @Override public void onFailure(Call<MessageForSimple> call, Throwable t) {
                        Toast.makeText(ParentActivity.this, "服务器发生错误", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /* 校验安装包的包名与签名是否与当前应用一致 */
    private boolean isSignedLikeThisApp(String path) {
        // Returns true only when the archive parses, carries signatures, has this app's package
        // name, and its signature array equals the installed one element by element, in the same
        // count and order. A NameNotFoundException yields false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*初始化极光依赖*/
    private void initJpush() {
        // Push delivery is resumed before the alias is set. The alias is the account stored under
        // "ACCOUTN", with "" as the default, and the callback only logs the result.
        JPushInterface.resumePush(getApplicationContext());
        JPushInterface.setAlias(getApplicationContext(), MySharePerference.getShardPerferience(ParentActivity.this, "ACCOUTN", ""), new TagAliasCallback() {
            @Override public void gotResult(int i, String s, Set<String> set) {
                Log.d("jpushalias", "设置的别名: " + s);
            }
        });
    }

    private void inithuanxin() {
        // Login and the fallback registration run off the main thread; the callbacks below only
        // log or call the chat client and never touch views.
        new Thread() {
            @Override public void run() {
                EMClient.getInstance()
                        .login(MySharePerference.getShardPerferience(ParentActivity.this, "ACCOUTN", ""), "PASSWORD_PLACEHOLDER", new EMCallBack() {
                            /**
                             * 登陆成功的回调
                             */
                            @Override public void onSuccess() {
                                // Groups and conversations are loaded into memory only after a
                                // successful login, so they belong to the account just logged in.
                                Log.d("logonhuanxin", "登陆成功");
                                // 加载所有群组和会话到内存
                                EMClient.getInstance()
                                        .groupManager()
                                        .loadAllGroups();
                                EMClient.getInstance()
                                        .chatManager()
                                        .loadAllConversations();
                                // 更新当前用户的推送昵称
                                boolean updatenick = EMClient.getInstance()
                                        .pushManager()
                                        .updatePushNickname(DemoApplication.currentUserNick.trim());
                                // A failed nickname update is logged but does not undo the login.
                                if (!updatenick) {
                                    Log.e("LoginActivity", "update current user nick fail");
                                }
                            }

                            @Override public void onProgress(int progress, String status) {
                                Log.d("denglu", "login: onProgress");
                            }

                            /**
                             * 登陆失败时注册账号
                             */
                            @Override public void onError(final int i, final String s) {
                                // Every login error is handled the same way, whatever its code:
                                // the same name and password are registered, and the name is
                                // stored as the current user. A failed registration is only
                                // logged.
                                Log.d("denglu", "登陆失败" + i);
                                try {
                                    EMClient.getInstance()
                                            .createAccount(MySharePerference.getShardPerferience(ParentActivity.this, "ACCOUTN", ""), "PASSWORD_PLACEHOLDER");
                                    DemoHelper.getInstance()
                                            .setCurrentUserName(MySharePerference.getShardPerferience(ParentActivity.this, "ACCOUTN", ""));
                                    Log.d("logonhuanxin", "注册成功");
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                    Log.d("logonhuanxin", "注册失败");
                                }
                            }
                        });
            }
        }.start();
    }

    /**
     * Saves nothing and does not call super, so the outState bundle stays empty and no fragment or
     * view state is written into it.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The menu key is consumed with no action. Back on ACTION_DOWN calls
     * DemoApplication.clearActivity and is consumed. Other keys and other back actions go to the
     * default handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOver = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    DemoApplication.clearActivity();
                } else {
                    isOver = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                isOver = super.onKeyDown(keyCode, event);
        }
        return isOver;
    }

    /**
     * Receivers are registered on every resume and unregistered in onPause.
     */
    @Override protected void onResume() {
        super.onResume();
        //注册广播动态更新UI
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE");
        // This filter accepts only "ACTION_UPDATE", the same action broadcastReceiver checks
        // before touching the dialog.
        registerReceiver(broadcastReceiver, intentFilter);
        registerReceiver(mMessageReceiver, new IntentFilter("io.zhixun"));
    }

    private void startPermissionsActivity() {
        // The result comes back to onActivityResult under REQUEST_CODE.
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    // 下载广播
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if ("ACTION_UPDATE".equals(intent.getAction()) && dialogForUpdata != null) {
                // dialogForUpdata exists only after the user has accepted a native download; before
                // that the progress is ignored. Progress defaults to 0 when "finished" is absent.
                dialogForUpdata.setProgress(intent.getIntExtra("finished", 0));
            }
        }
    };

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限页面返回结果为1时关闭页面
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            // Any other result code leaves this activity open.
            finish();
        }
    }

    @Override protected void onPause() {
        // Both receivers must be registered when this runs, otherwise unregisterReceiver throws
        // IllegalArgumentException; onResume registers them before every pause.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    //动态注册的广播
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            int AlarmId = intent.getIntExtra("PushId", 0);
            String content = intent.getStringExtra("Content");
            String messageTitle = intent.getStringExtra("Title"); //主题
            // Only the Content extra is displayed, as a long toast on the application context.
            Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
        }
    };

    public void hint(boolean isShow) {
        // INVISIBLE keeps vHint's layout space, unlike GONE, so surrounding views do not shift
        // when it toggles.
        if (isShow) {
            vHint.setVisibility(View.VISIBLE);
        } else {
            vHint.setVisibility(View.INVISIBLE);
        }
    }
}

/*
 * Drives a panel that edits a circular region and lists the current device's regions. A seek bar
 * and plus/minus buttons set a radius starting at 100, and two toggles set in and out flags; each
 * change is posted on EventBus as SendRallRadius for other subscribers. The list is filled by
 * initData when a SendRefreshRalllist or page-1 SendInitData event arrives. Rows can be deleted on
 * the server after a confirm dialog, or opened in SonActivity. Touch listeners flip the static
 * ObservableScrollView.scrollable flag so only some areas scroll the page, and scrolling past
 * moveY posts ShowTitle(false).
 */
package SoldeLio;

import activity.SonActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimple;
import bean.MessageForSimpleList;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.ScreenAdaptive;
import util.adapter.RallAdapter;
import util.dialog.DialogFromMiddle;
import util.event.SendDeviceHas;
import util.event.SendGpsLocation;
import util.event.SendInitData;
import util.event.SendLocation;
import util.event.SendRallRadius;
import util.event.SendRefreshRalllist;
import util.event.SendSafeRall;
import util.event.ShowTitle;
import util.myview.FullListview;
import util.myview.ObservableScrollView;

@SuppressLint("all")
public class MainItem_B extends Fragment {
    View rootView;
    Unbinder unbinder;

    @BindView(R.id.scrollview)
    ObservableScrollView scrollview;
    @BindView(R.id.tv_radius)
    TextView tvRadius;
    @BindView(R.id.timeline)
    SeekBar timeline;
    @BindView(R.id.v_contentview)
    View vContentview;
    @BindView(R.id.v_contentview1)
    View vContentview1;
    @BindView(R.id.iv_in)
    ImageView ivIn;
    @BindView(R.id.iv_out)
    ImageView ivOut;
    @BindView(R.id.ll_alpha)
    LinearLayout llAlpha;
    @BindView(R.id.v_whiteview)
    View vWhiteview;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.lv_safe)
    FullListview lvSafe;
    @BindView(R.id.iv_plus)
    ImageView ivPlus;
    @BindView(R.id.iv_subtract)
    ImageView ivSubtract;

    /**
     * Backing list shared with RallAdapter. initData replaces its contents and a confirmed delete
     * removes one entry, each followed by notifyDataSetChanged so the list view redraws.
     */
    ArrayList<EntityForSimple> datas = new ArrayList<>();
    RallAdapter adapter;
    /**
     * Scroll offset in pixels past which the title is hidden. draw() sets it from the screen
     * height, and the llAlpha fade uses it too.
     */
    int moveY = 0;
    /**
     * Radius shown in tvRadius and sent in SendRallRadius. The seek bar listener sets it to
     * progress plus 100, so progress 0 gives 100.
     */
    int radius = 100;
    /**
     * The in and out flags are kept as the strings "true" and "false", not booleans, and are
     * posted in that form with every SendRallRadius.
     */
    String isin = "true";
    String isout = "true";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mainitem_b, container, false);
        // Binding must come before initView, which reads the bound views. Registering here pairs
        // with the unregister in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);
        initView();
        return rootView;
    }

    private void draw() {
        // Takes two thirds of the screen height minus 160 dp. With a height of 1920 and dp2px
        // returning 480, moveY is 1280 - 480 = 800. The division runs before the multiply, so a
        // height of 1000 gives 333 * 2 = 666.
        moveY = (ScreenAdaptive.getHeightSizeByAllSize(getActivity()) / 3) * 2 - ScreenAdaptive.dp2px(getActivity(), 160);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) vWhiteview.getLayoutParams();
        linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The white view gets the same two-thirds height used for moveY, set through LinearLayout
        // params. The cast means its parent must be a LinearLayout, or a ClassCastException is
        // thrown here.
        linearParams.height = (ScreenAdaptive.getHeightSizeByAllSize(getActivity()) / 3) * 2;
        vWhiteview.setLayoutParams(linearParams);
    }

    private void initView() {
        // draw runs first so moveY is set before the scroll listener below can read it.
        draw();
        vWhiteview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("ontouch", motionEvent.getAction() + "");
                // A press that starts on the white view turns scrolling off through the static
                // flag, which every ObservableScrollView shares. Returning false leaves the event
                // to normal dispatch.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ObservableScrollView.scrollable = false;
                }
                return false;
            }
        });
        // A press on either content view or on the list turns scrolling back on, undoing the white
        // view's switch.
        vContentview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ObservableScrollView.scrollable = true;

                }
                return false;
            }
        });
        vContentview1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ObservableScrollView.scrollable = true;

                }
                return false;
            }
        });
        lvSafe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ObservableScrollView.scrollable = true;

                }
                return false;
            }
        });
        scrollview.setOnScollChangedListener(new ObservableScrollView.OnScollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                Log.d("scrolly", y + "");
                // ShowTitle is posted on every scroll change, not only when y crosses moveY, so
                // subscribers get it repeatedly.
                if (y > moveY) {
                    EventBus.getDefault().post(new ShowTitle(false));
                } else {
                    EventBus.getDefault().post(new ShowTitle(true));
                }
                // The divisor y - (moveY - 100) is at least 1 inside this branch, so there is
                // never a division by zero. With moveY 800: y 750 gives alpha 2.0, y 800 gives
                // 1.0, y 900 gives 0.5.
                if (y > (moveY - 100)) {
                    llAlpha.setAlpha(100.0F / (y - (moveY - 100)));
                }
            }
        });
        // Shows the starting radius of 100 with the R.string.mi unit before the seek bar is
        // touched.
        tvRadius.setText(radius + getResources().getString(R.string.mi));
        timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d("seekbar", i + "");
                // Progress 0 maps to radius 100 and progress 250 to 350. The new value is shown
                // and posted with the current in and out flags.
                radius = i + 100;
                tvRadius.setText(radius + getResources().getString(R.string.mi));
                EventBus.getDefault().post(new SendRallRadius(radius, isin, isout));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The adapter is set up last, and the list stays empty until initData runs.
        initAdapter();
    }

    /**
     * Loads the regions of DemoApplication.getNowDeviceid() with the session token. Within this
     * class it runs only on SendRefreshRalllist or page-1 SendInitData events.
     */
    public void initData() {
        ApiUtil.getApiService().getSafeRegions(DemoApplication.getToken(), DemoApplication.getNowDeviceid()).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                try {
                    MessageForSimpleList entity = response.body();
                    // On code "10008" the whole list is replaced, not merged; any other code shows
                    // the server message. A null body or null code throws here and is only printed
                    // by the catch.
                    if (entity.getCode().equals("10008")) {
                        datas.clear();
                        datas.addAll(entity.getData());
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                // Skips the toast once the fragment is detached, since getResources needs an
                // attached fragment.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initAdapter() {
        adapter = new RallAdapter(getActivity(), datas);
        // Deleting takes two steps. The adapter reports a row index and a confirm dialog opens;
        // only onSure calls deleteSafeRegions, with that row's region id.
        adapter.setDeleteListener(new RallAdapter.MyItemDelete() {
            @Override
            public void listener(int item) {
                DialogFromMiddle dialogFormMiddle = new DialogFromMiddle(getActivity());
                dialogFormMiddle.setSureListener(new DialogFromMiddle.Sure() {
                    @Override
                    public void onSure() {
                        ApiUtil.getApiService().deleteSafeRegions(DemoApplication.getToken(), DemoApplication.getNowDeviceid(), datas.get(item).getRegionid()).enqueue(new Callback<MessageForSimple>() {
                            @Override
                            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                                try {
                                    MessageForSimple entity = response.body();
                                    if (entity.getCode().equals("10008")) {
                                        // The row is removed by the index captured when the delete
                                        // was requested, and only after the server answers with
                                        // code "10008".
                                        datas.remove(item);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                                if (!isAdded()) return;
                                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                dialogFormMiddle.show(getString(R.string.dialog_title2), getString(R.string.dialog_content2), "", "", getString(R.string.dialog_yes2), getString(R.string.dialog_no2), true);
            }
        });
        lvSafe.setAdapter(adapter);
        lvSafe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rall_B saves to getDeviceid(): this list is of the home car.
                DemoApplication.setDeviceid(DemoApplication.getNowDeviceid());
                Intent intent = new Intent(getActivity(), SonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("code", Constant.Rall_B);
                bundle.putString("regionid", datas.get(i).getRegionid());
                bundle.putString("centerlat", datas.get(i).getCenterlat());
                bundle.putString("centerlng", datas.get(i).getCenterlng());
                bundle.putString("name", datas.get(i).getName());
                bundle.putString("inalarm", datas.get(i).isInalarm() + "");
                bundle.putString("Outalarm", datas.get(i).isOutalarm() + "");
                bundle.putString("radius", datas.get(i).getRadius());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static MainItem_B newInstance() {
        MainItem_B fragment = new MainItem_B();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unregistering, events posted while the view is gone, such as SendInitData, are not
        // received. Unbinding then clears the bound views.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //点击事件触发
    @OnClick({R.id.iv_gps_address, R.id.iv_in, R.id.iv_out, R.id.iv_phone_address, R.id.iv_plus, R.id.iv_subtract, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The GPS and phone buttons only post events and leave the location work to their
            // subscribers.
            case R.id.iv_gps_address:
                EventBus.getDefault().post(new SendGpsLocation());
                break;
            case R.id.iv_in:
                // Each toggle flips its string flag, swaps the checked icon and posts the new
                // flags with the current radius.
                if (isin.equals("true")) {
                    ivIn.setImageResource(R.mipmap.rall_unchecked);
                    isin = "false";
                } else {
                    ivIn.setImageResource(R.mipmap.rall_checked);
                    isin = "true";
                }
                EventBus.getDefault().post(new SendRallRadius(radius, isin, isout));
                break;
            case R.id.iv_out:
                if (isout.equals("true")) {
                    ivOut.setImageResource(R.mipmap.rall_unchecked);
                    isout = "false";
                } else {
                    ivOut.setImageResource(R.mipmap.rall_checked);
                    isout = "true";
                }
                EventBus.getDefault().post(new SendRallRadius(radius, isin, isout));
                break;
            case R.id.iv_phone_address:
                EventBus.getDefault().post(new SendLocation());
                break;
            case R.id.iv_plus:
                // Steps up by 100 with a cap of 1000: 950 becomes 1050 and is cut to 1000, while
                // 1000 stays. The seek bar then moves to radius - 100; when its progress changes,
                // onProgressChanged relabels and posts.
                if (radius < 1000) {
                    radius = radius + 100;
                    if (radius > 1000) {
                        radius = 1000;
                    }
                }
                timeline.setProgress((radius - 100));
                break;
            case R.id.iv_subtract:
                // Steps down by 100 only while above 100. So 300 becomes 200 with progress 100,
                // and 100 stays.
                if (radius > 100) {
                    radius = radius - 100;
                }
                timeline.setProgress((radius - 100));
                break;
            // Submit only posts SendSafeRall(true). The radius and flags already went out with the
            // last SendRallRadius.
            case R.id.tv_submit:
                //提交安全围栏
                EventBus.getDefault().post(new SendSafeRall(true));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendDeviceHas messageEvent) {
        if (messageEvent != null) {
            if (messageEvent.isHas()) {

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendRefreshRalllist messageEvent) {
        if (messageEvent != null) {
            // Any SendRefreshRalllist reloads the list.
            initData();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendInitData messageEvent) {
        if (messageEvent != null) {
           // SendInitData carries a page number. This panel reloads only for page 1, while
           // MainItem_C reacts to page 2.
           if(messageEvent.getPage()==1){
               //刷新安全围栏
               initData();
           }
        }
    }
}

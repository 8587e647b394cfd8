/*
 * A home-screen fragment that lets the user pick one of four service tabs, each with its own
 * selection rows. The user confirms a choice in a dialog, and the fragment then opens SonActivity
 * with a bundle whose "code" picks the screen. The int field from holds the active tab (0 to 3).
 * It indexes the hint arrays and decides which dialog and extras each row click produces. EventBus
 * events drive the device, defence and address widgets, and a network call lists ongoing orders in
 * four rows. Orders are reloaded on every onResume and whenever a RefreshNewOrders event arrives.
 * Subscription runs from onCreateView to onDestroyView.
 */
package SoldeLio;

import activity.SonActivity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import util.adapter.MainMessageAdapter;
import util.dialog.DialogForTcShop;
import util.dialog.DialogForYueShop;
import util.dialog.DialogFroMaintainItem;
import util.dialog.DialogFromBottom2;
import util.event.RefreshNewOrders;
import util.event.SendAddress;
import util.event.SendDeviceHas;
import util.event.SendDeviceState;
import util.event.SendGpsLocation;
import util.event.SendHadDeviceWithGps;
import util.event.SendLocation;
import util.event.ShowTitle;
import util.myview.FullListview;
import util.myview.ObservableScrollView;

/**
 * Tab state, order ids and the last address live in instance fields. Every callback reads and
 * writes them on the main thread: UI listeners, EventBus subscribers marked ThreadMode.MAIN, and
 * Retrofit callbacks, which Android delivers on the main thread.
 */
@SuppressLint("all")
public class MainItem_A extends Fragment {


    public MainItem_A() {
        // Required empty public constructor
    }

    /**
     * Inflated in onCreateView; the ButterKnife views below are bound against it.
     */
    View rootView;
    /**
     * Returned by ButterKnife.bind and released in onDestroyView, so the bound view fields must
     * not be touched after that.
     */
    Unbinder unbinder;
    /**
     * Fed to the message list adapter in initView, which fills it with three blank entries.
     */
    ArrayList<EntityForSimple> datas = new ArrayList<>();
    @BindView(R.id.ll_alpha)
    LinearLayout llAlpha;
    @BindView(R.id.lv_message)
    FullListview lvMessage;
    @BindView(R.id.scrollview)
    ObservableScrollView scrollview;
    @BindView(R.id.v_whiteview)
    View vWhiteview;
    @BindView(R.id.ll_selectcontent1)
    LinearLayout llSelectcontent1;
    @BindView(R.id.ll_selectcontent2)
    LinearLayout llSelectcontent2;
    @BindView(R.id.ll_selecttime)
    LinearLayout llSelecttime;
    @BindView(R.id.iv_gps_address)
    ImageView ivGpsAddress;
    @BindView(R.id.iv_phone_address)
    ImageView ivPhoneAddress;
    @BindView(R.id.iv_addgps)
    ImageView ivAddgps;
    @BindView(R.id.iv_line)
    ImageView ivLine;
    @BindView(R.id.v_line2)
    View vLine2;
    @BindView(R.id.tv_tab1)
    TextView tvTab1;
    @BindView(R.id.tv_tab2)
    TextView tvTab2;
    @BindView(R.id.tv_tab3)
    TextView tvTab3;
    @BindView(R.id.v_contentview)
    View vContentview;
    @BindView(R.id.v_contentview1)
    View vContentview1;
    @BindView(R.id.iv_setsafe)
    ImageView ivSetsafe;
    @BindView(R.id.tv_tab4)
    TextView tvTab4;
    /**
     * Scroll offset at which the title is toggled, computed in draw(); the header fade starts 100
     * px before it.
     */
    int moveY = 0;
    /**
     * Width of one tab in px, measured after layout. Until then it stays 0, so moveToForLine does
     * not move the indicator.
     */
    int lineWidth = 0;
    /**
     * Active tab index, 0 to 3, set by the tab clicks and read by the row clicks and the address
     * handler.
     */
    int from = 0;
    /**
     * Hint for the first selection row, indexed by from; tabs 0 and 1 share one hint, as do tabs 2
     * and 3.
     */
    String[] content1hint = {"选择报修项目", "选择报修项目", "选择门店", "选择门店"};
    /**
     * Hint for the second selection row, indexed by from; the entry for tab 3 is set even though
     * that row is hidden on tab 3.
     */
    String[] content2hint = {"报修地址信息", "报修地址信息", "拖车地址", "选择预约时间"};
    /**
     * Mirrors the last SendDeviceState received. The defence click sends its negation, so the icon
     * and this flag change only once the server accepts.
     */
    boolean isDefence = false;
    /**
     * Reused for every navigation; each click overwrites both intent and bundle before
     * startActivity.
     */
    Intent intent;
    Bundle bundle;
    @BindView(R.id.tv_content1)
    TextView tvContent1;
    @BindView(R.id.tv_content2)
    TextView tvContent2;
    @BindView(R.id.ll_order1)
    LinearLayout llOrder1;
    @BindView(R.id.tv_order1)
    TextView tvOrder1;
    @BindView(R.id.ll_order2)
    LinearLayout llOrder2;
    @BindView(R.id.tv_order2)
    TextView tvOrder2;
    @BindView(R.id.ll_order3)
    LinearLayout llOrder3;
    @BindView(R.id.tv_order3)
    TextView tvOrder3;
    @BindView(R.id.ll_order4)
    LinearLayout llOrder4;
    @BindView(R.id.tv_order4)
    TextView tvOrder4;
    /**
     * Order ids for the four order rows, filled by initIndexOrders and passed as "orderId" when a
     * row is tapped; they keep the last value, or "", if the server stops returning that type.
     */
    String order1 = "";
    String order2 = "";
    String order3 = "";
    String order4 = "";
    /**
     * Last address from a SendAddress event. It is kept even while tab 3 hides it, so switching
     * back to tabs 0 to 2 can show it again.
     */
    String address = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mainitem_a, container, false);
        // Binding must happen before initView, which uses the bound views right away.
        unbinder = ButterKnife.bind(this, rootView);
        // Paired with unregister in onDestroyView so that each created view registers exactly
        // once; registering the same subscriber twice makes EventBus throw.
        EventBus.getDefault().register(this);
        initView();
        return rootView;
    }

    private void draw() {
        // Two thirds of the screen height, minus 160 dp, using integer division first. For
        // example, a height of 1000 px gives 1000/3*2 = 666, and if 160 dp comes to 480 px, moveY
        // is 186.
        moveY = ScreenAdaptive.getHeightSizeByAllSize(getActivity()) / 3 * 2 - ScreenAdaptive.dp2px(getActivity(), 160);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) vWhiteview.getLayoutParams();
        linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The white spacer takes two thirds of the screen height, so the content below begins
        // after it.
        linearParams.height = ScreenAdaptive.getHeightSizeByAllSize(getActivity()) / 3 * 2;
        vWhiteview.setLayoutParams(linearParams);
    }

    private void initView() {
        draw();
        // Posted so the code runs after layout, when the tab has a real width; the indicator line
        // is then sized to one tab.
        tvTab1.post(new Runnable() {
            @Override
            public void run() {
                lineWidth = tvTab1.getWidth();
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ivLine.getLayoutParams();
                linearParams.width = lineWidth;
                linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                ivLine.setLayoutParams(linearParams);
            }
        });
        // Pressing the top spacer clears ObservableScrollView's static scrollable flag, while
        // pressing either content view sets it again. Because the flag is static, it is shared by
        // every ObservableScrollView.
        vWhiteview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("ontouch", "" + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ObservableScrollView.scrollable = false;
                }
                // Returning false leaves the event unconsumed so normal touch handling goes on.
                return false;
            }
        });

        vContentview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ObservableScrollView.scrollable = true;
                }
                return false;
            }
        });
        vContentview1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ObservableScrollView.scrollable = true;
                }
                return false;
            }
        });
        // Scrolling past moveY posts ShowTitle(false) and scrolling above it posts
        // ShowTitle(true). An event is posted on every scroll callback, not only when the state
        // changes.
        scrollview.setOnScollChangedListener(new ObservableScrollView.OnScollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                Log.d("scrolly", "" + y);
                if (y > moveY) {
                    EventBus.getDefault().post(new ShowTitle(false));
                } else {
                    EventBus.getDefault().post(new ShowTitle(true));
                }
                // Above moveY - 100, alpha is 100 divided by the distance past that point. With
                // moveY = 800, y = 750 gives 100/50 = 2, and y = 900 gives 100/200 = 0.5. Below
                // that point the alpha is not changed.
                if (y > moveY - 100) {
                    // The divisor is at least 1 here because y is strictly greater than moveY -
                    // 100.
                    llAlpha.setAlpha(100 / (float) (y - (moveY - 100)));
                }
            }
        });
        // Three blank entries are given to the adapter, and the list is then hidden.
        datas.add(new EntityForSimple());
        datas.add(new EntityForSimple());
        datas.add(new EntityForSimple());
        lvMessage.setAdapter(new MainMessageAdapter(getActivity(), datas));
        lvMessage.setVisibility(View.GONE);
    }

    private void initIndexOrders() {
        // Fetches the user's current orders with the stored token.
        ApiUtil.getApiService().indexOrders(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                try {
                    final MessageForSimpleList entity = response.body();
                    // Only code "10008" fills the rows; any other code just hides all four.
                    if (entity.getCode().equals("10008")) {
                        // Hides all rows first, so a type missing from this response does not stay
                        // visible from an earlier call.
                        refreshOrder();
                        if (entity.getData() != null && entity.getData().size() > 0) {
                            for (int i = 0; i < entity.getData().size(); i++) {
                                EntityForSimple entityForSimple = entity.getData().get(i);
                                // REPAIRNOW goes to row 1, TRAILLER to row 3, APPOINTMENT to row
                                // 4, and any other type to row 2. If several orders share a row,
                                // the last one in the list sets the text and id.
                                if (entityForSimple.getType().equals("REPAIRNOW")) {
                                    llOrder1.setVisibility(View.VISIBLE);
                                    tvOrder1.setText(entityForSimple.getStateMsg());
                                    order1 = entityForSimple.getOrderId();
                                } else if (entityForSimple.getType().equals("TRAILLER")) {
                                    llOrder3.setVisibility(View.VISIBLE);
                                    tvOrder3.setText(entityForSimple.getStateMsg());
                                    order3 = entityForSimple.getOrderId();
                                } else if (entityForSimple.getType().equals("APPOINTMENT")) {
                                    llOrder4.setVisibility(View.VISIBLE);
                                    tvOrder4.setText(entityForSimple.getStateMsg());
                                    order4 = entityForSimple.getOrderId();
                                } else {
                                    llOrder2.setVisibility(View.VISIBLE);
                                    tvOrder2.setText(entityForSimple.getStateMsg());
                                    order2 = entityForSimple.getOrderId();
                                }
                            }
                        }
                    } else {
                        refreshOrder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                // On failure only the message is logged; the rows keep what the last successful
                // call showed.
                Log.d("exception", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Builds the fragment with an empty arguments bundle; nothing reads the arguments.
     */
    public static MainItem_A newInstance() {
        MainItem_A fragment = new MainItem_A();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // This method will be called when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendDeviceState messageEvent) {
        // All subscribers share the name OnHintFinish; EventBus picks the one to call by the
        // event's parameter type.
        if (messageEvent != null) {
            if (messageEvent.isOpen()) {
                // The flag follows the server's confirmed state, which the defence click reposts
                // after a successful call.
                isDefence = true;
                ivSetsafe.setImageResource(R.mipmap.icon_setsafeis);
            } else {
                isDefence = false;
                ivSetsafe.setImageResource(R.mipmap.icon_setsafeun);
            }
        }
    }

    // This method will be called when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendDeviceHas messageEvent) {
        if (messageEvent != null) {
            // With a device present, the defence icon and GPS-location button are shown and the
            // add-GPS button hidden. Without a device, only the first two are hidden, and the
            // add-GPS button keeps its visibility.
            if (messageEvent.isHas()) {
                ivSetsafe.setVisibility(View.VISIBLE);
                ivGpsAddress.setVisibility(View.VISIBLE);
                ivAddgps.setVisibility(View.GONE);
            } else {
                ivSetsafe.setVisibility(View.GONE);
                ivGpsAddress.setVisibility(View.GONE);
            }
        }
    }

    // This method will be called when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendHadDeviceWithGps messageEvent) {
        // Any non-null event of this type shows the add-GPS button.
        if (messageEvent != null) {
            ivAddgps.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(RefreshNewOrders messageEvent) {
        if (messageEvent != null) {
            // Reloads the order rows, as onResume also does.
            initIndexOrders();
        }
    }

    // This method will be called when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendAddress messageEvent) {
        if (messageEvent != null) {
            // Always stored, so the value can be restored when leaving tab 3.
            address = messageEvent.getAddress();
            // On tab 3 the second row is hidden and holds no address, so the text is not updated.
            if (from != 3) {
                tvContent2.setText(messageEvent.getAddress());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbinding keeps events from reaching views that are being released.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so orders placed from SonActivity show up when the user returns.
        initIndexOrders();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One ButterKnife click handler for all tappable views, switched on the view id.
     */
    @OnClick({R.id.iv_setsafe, R.id.iv_addgps, R.id.ll_selectcontent1, R.id.ll_selectcontent2, R.id.ll_selecttime, R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4, R.id.ll_order1, R.id.ll_order2, R.id.ll_order3, R.id.ll_order4, R.id.iv_gps_address, R.id.iv_phone_address})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_setsafe:
                // Sends the opposite of isDefence as the string "true" or "false"; when isDefence
                // is true the request asks for "false".
                ApiUtil.getApiService().setDefence(DemoApplication.getToken(), DemoApplication.getNowDeviceid(), (isDefence ? false : true) + "").enqueue(new Callback<MessageForSimple>() {
                    @Override
                    public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                        try {
                            final MessageForSimple entity = response.body();
                            if (entity.getCode().equals("10008")) {
                                // Posts the toggled state instead of setting it directly; this
                                // fragment's own SendDeviceState subscriber then updates isDefence
                                // and the icon.
                                EventBus.getDefault().post(new SendDeviceState(isDefence ? false : true));
                            } else {
                                Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<MessageForSimple> call, Throwable t) {
                        // Stops before getResources, which needs the fragment attached.
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.iv_addgps:
                // Opens the add-device screen with the current device id and the from tag
                // "shouye".
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.AddDevice);
                bundle.putString("from", "shouye");
                bundle.putString("deviceid", DemoApplication.getNowDeviceid());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ll_selectcontent1:
                // Tabs 0 and 1 use the same fault dialog and send price, fault id and fault name.
                // The field from is read when the user confirms, not when the dialog opens.
                if (from == 0) {
                    final DialogFroMaintainItem dialogFroMaintainItem = new DialogFroMaintainItem(getActivity());
                    dialogFroMaintainItem.setSureListener(new DialogFroMaintainItem.Sure() {
                        @Override
                        public void onSure(String price, String faultId, String faultName) {
                            intent = new Intent(getActivity(), SonActivity.class);
                            bundle = new Bundle();
                            bundle.putInt("code", Constant.FastMaintainMap);
                            bundle.putString("from", from + "");
                            bundle.putString("time", "");
                            bundle.putString("price", price);
                            bundle.putString("faultName", faultName);
                            bundle.putString("shopName", "");
                            bundle.putString("shopId", "");
                            bundle.putString("faultId", faultId);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    dialogFroMaintainItem.show();
                } else if (from == 1) {
                    final DialogFroMaintainItem dialogFroMaintainItem = new DialogFroMaintainItem(getActivity());
                    dialogFroMaintainItem.setSureListener(new DialogFroMaintainItem.Sure() {
                        @Override
                        public void onSure(String price, String faultId, String faultName) {
                            intent = new Intent(getActivity(), SonActivity.class);
                            bundle = new Bundle();
                            bundle.putInt("code", Constant.FastMaintainMap);
                            bundle.putString("from", from + "");
                            bundle.putString("time", "");
                            bundle.putString("price", price);
                            bundle.putString("faultName", faultName);
                            bundle.putString("shopName", "");
                            bundle.putString("shopId", "");
                            bundle.putString("faultId", faultId);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    dialogFroMaintainItem.show();
                } else if (from == 2) {
                    final DialogForTcShop dialogForTcShop = new DialogForTcShop(getActivity());
                    dialogForTcShop.setSureListener(new DialogForTcShop.Sure() {
                        @Override
                        public void onSure(String id, String name) {
                            intent = new Intent(getActivity(), SonActivity.class);
                            bundle = new Bundle();
                            bundle.putInt("code", Constant.FastMaintainMap);
                            bundle.putString("from", from + "");
                            bundle.putString("time", "");
                            bundle.putString("price", "");
                            bundle.putString("faultName", "");
                            bundle.putString("shopName", name);
                            bundle.putString("shopId", id);
                            bundle.putString("faultId", "");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    dialogForTcShop.show();
                } else {
                    final DialogForYueShop dialogForYueShop = new DialogForYueShop(getActivity());
                    dialogForYueShop.setSureListener(new DialogForYueShop.Sure() {
                        @Override
                        public void onSure(String id) {
                            intent = new Intent(getActivity(), SonActivity.class);
                            bundle = new Bundle();
                            bundle.putInt("code", Constant.TimeList);
                            bundle.putString("id", id);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    dialogForYueShop.show();
                }
                break;
            case R.id.ll_selectcontent2:
                // On tab 3 the toast is only a guard: the tab click also sets this row to GONE.
                if (from == 3) {
                    Toast.makeText(getActivity(), "请先选择门店", Toast.LENGTH_LONG).show();
                } else {
                    // Opens the map screen with only from filled in and every other extra empty.
                    intent = new Intent(getActivity(), SonActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("code", Constant.FastMaintainMap);
                    bundle.putString("from", from + "");
                    bundle.putString("time", "");
                    bundle.putString("price", "");
                    bundle.putString("faultName", "");
                    bundle.putString("shopName", "");
                    bundle.putString("shopId", "");
                    bundle.putString("faultId", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.ll_selecttime:
                // This row is shown only on tab 1. The chosen item goes out as "time", and the
                // other extras are empty.
                final DialogFromBottom2 dialogFromBottom2 = new DialogFromBottom2(getContext());
                dialogFromBottom2.setSureListener(new DialogFromBottom2.Sure() {
                    @Override
                    public void onSure(String item) {
                        intent = new Intent(getActivity(), SonActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("code", Constant.FastMaintainMap);
                        bundle.putString("from", from + "");
                        bundle.putString("time", item);
                        bundle.putString("price", "");
                        bundle.putString("faultName", "");
                        bundle.putString("shopName", "");
                        bundle.putString("shopId", "");
                        bundle.putString("faultId", "");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                dialogFromBottom2.show();
                break;
            // Rows 1 and 2 both open RepairMap, differing only in the stored order id.
            case R.id.ll_order1:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.RepairMap);
                bundle.putString("faultId", "");
                bundle.putString("orderId", order1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ll_order2:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.RepairMap);
                bundle.putString("faultId", "");
                bundle.putString("orderId", order2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Row 3 opens TcMap with its order id; shop, coordinates and address are empty.
            case R.id.ll_order3:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.TcMap);
                bundle.putString("orderId", order3);
                bundle.putString("shopId", "");
                bundle.putString("lat", "");
                bundle.putString("lng", "");
                bundle.putString("address", "");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Row 4 opens the appointment history list and passes no order id.
            case R.id.ll_order4:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.YueHistoryList);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // These two buttons post location requests for other subscribers and do not change
            // this fragment.
            case R.id.iv_gps_address:
                EventBus.getDefault().post(new SendGpsLocation());
                break;
            case R.id.iv_phone_address:
                EventBus.getDefault().post(new SendLocation());
                break;
            // Each tab click follows the same steps when it changes tab. It collapses the time row
            // if leaving tab 1, slides the indicator, resets all tab colours, sets the hints and
            // restores the address. Only after that is from updated, because the earlier steps
            // need the old value.
            case R.id.tv_tab1:
                llSelectcontent2.setVisibility(View.VISIBLE);
                vLine2.setVisibility(View.VISIBLE);
                // Clicking the tab already selected skips the animation and resets, so it does not
                // flicker.
                if (from != 0) {
                    if (from == 1) {
                        dismiss(llSelecttime, llSelectcontent1.getHeight());
                    }
                    // Slides from the old index to 0, e.g. from tab 2 with lineWidth 270 it goes
                    // from 540 to 0.
                    moveToForLine(from, 0);
                    // Resets all four tabs to the inactive colour before the chosen one is
                    // highlighted.
                    refresh();
                    tvContent1.setHint(content1hint[0]);
                    tvContent2.setHint(content2hint[0]);
                    // Brings back the address saved while another tab was active.
                    tvContent2.setText(address);
                    tvTab1.setTextColor(getResources().getColor(R.color.textcolor1));
                }
                from = 0;
                break;
            // Tab 1 is the only tab that shows the time row.
            case R.id.tv_tab2:
                llSelectcontent2.setVisibility(View.VISIBLE);
                vLine2.setVisibility(View.VISIBLE);
                if (from != 1) {
                    moveToForLine(from, 1);
                    refresh();
                    tvContent1.setHint(content1hint[1]);
                    tvContent2.setHint(content2hint[1]);
                    tvContent2.setText(address);
                    tvTab2.setTextColor(getResources().getColor(R.color.textcolor1));
                }
                from = 1;
                // Grows the time row to the height of the first selection row. It runs even when
                // tab 1 was already active.
                show(llSelecttime, llSelectcontent1.getHeight());
                break;
            case R.id.tv_tab3:
                llSelectcontent2.setVisibility(View.VISIBLE);
                vLine2.setVisibility(View.VISIBLE);
                if (from != 2) {
                    if (from == 1) {
                        dismiss(llSelecttime, llSelectcontent1.getHeight());
                    }
                    moveToForLine(from, 2);
                    refresh();
                    tvContent1.setHint(content1hint[2]);
                    tvContent2.setHint(content2hint[2]);
                    tvContent2.setText(address);
                    tvTab3.setTextColor(getResources().getColor(R.color.textcolor1));
                }
                from = 2;
                break;
            case R.id.tv_tab4:
                // Tab 3 hides the second row and its divider, and clears the address text while
                // address keeps the value.
                llSelectcontent2.setVisibility(View.GONE);
                vLine2.setVisibility(View.GONE);
                if (from != 3) {
                    if (from == 1) {
                        dismiss(llSelecttime, llSelectcontent1.getHeight());
                    }
                    moveToForLine(from, 3);
                    refresh();
                    tvContent1.setHint(content1hint[3]);
                    tvContent2.setHint(content2hint[3]);
                    tvContent2.setText("");
                    tvTab4.setTextColor(getResources().getColor(R.color.textcolor1));
                }
                from = 3;
                break;
        }
    }

    /**
     * Slides the indicator by whole tab widths. The parameter from hides the field of the same
     * name and holds the tab being left. For example, with lineWidth 270, going from 1 to 3
     * animates translationX from 270 to 810 over 300 ms.
     */
    public void moveToForLine(int from, int to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivLine, "translationX", lineWidth * from, lineWidth * to);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Makes v visible at once, then animates its height from 0 up to height over 300 ms. It writes
     * the layout params back on each frame so the new height takes effect.
     */
    public void show(final View v, int height) {
        v.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, height);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Changes the height on the existing layout params, then sets them again so the
                // view lays itself out once more.
                v.getLayoutParams().height = value;
                v.setLayoutParams(v.getLayoutParams());
            }
        });
        animator.start();
    }

    /**
     * Shrinks v from height to 0 over 300 ms and sets it to GONE when the animated value reaches
     * 0, which the final frame gives.
     */
    public void dismiss(final View v, int height) {
        ValueAnimator animator = ValueAnimator.ofInt(height, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Hiding at 0 keeps the row out of the layout once collapsed, so a later show()
                // starts again from a hidden row.
                if (value == 0) {
                    v.setVisibility(View.GONE);
                }
                v.getLayoutParams().height = value;
                v.setLayoutParams(v.getLayoutParams());
            }
        });
        animator.start();
    }

    /**
     * Sets every tab to the inactive colour; the tab click then sets the active one.
     */
    private void refresh() {
        tvTab1.setTextColor(getResources().getColor(R.color.textcolor3));
        tvTab2.setTextColor(getResources().getColor(R.color.textcolor3));
        tvTab3.setTextColor(getResources().getColor(R.color.textcolor3));
        tvTab4.setTextColor(getResources().getColor(R.color.textcolor3));
    }

    /**
     * Hides all four order rows; initIndexOrders calls it before showing the rows from a new
     * response.
     */
    private void refreshOrder() {
        llOrder1.setVisibility(View.GONE);
        llOrder2.setVisibility(View.GONE);
        llOrder3.setVisibility(View.GONE);
        llOrder4.setVisibility(View.GONE);
    }
}

/*
 * Drives the app's service flows end to end under Robolectric: instant and home-visit repairs, tow
 * orders, shop appointments, shop lists and payments. Each test signs in, seeds state through
 * api() or backend, opens screens and checks both what the screens show and what the backend
 * recorded. The private helpers turn raw views, intents and shadows into short steps: reading a
 * row's text, tapping rows, picking in dialogs, delivering pushes, feeding GPS fixes and closing
 * screens. Most tests change the backend first, then send a push or wait, and only then assert, so
 * the screen has reloaded. The tests named "closes quietly" open and leave a screen inside
 * synchronized (backend), then check that no toast follows.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import SoldeLio.MainItem_A;

import activity.ParentActivity;
import activity.SonActivity;

import bean.EntityForSimple;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.hyphenate.chat.EMClient;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wq.cycling.R;
import com.wq.cycling.ui.ChatActivity;

import elmevan.repair.RepairParticulars;
import elmevan.yue.ShopList;
import elmevan.yue.TimeFragment;

import fragmentparent.Fragment_A;
import fragmentparent.Fragment_D;

import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import util.Constant;
import util.event.MessageRefreshEvent;

/**
 * Relies on JobTest for app, backend, api(), token(), LAT/LNG and the screen helpers.
 * WXAPIFactory.paid is a static flag that the payment tests set to true before their second pay
 * tap.
 */
public class ServiceJobsTest extends JobTest {
    // ---------------------------------------------------------------------------------- helpers

    private Intent nextIntent(int code) {
        // Takes the next SonActivity intent through started() and checks its "code" extra, which
        // reads as 0 when absent. The intent is returned so callers can read orderId or run it.
        Intent intent = started(SonActivity.class);
        assertEquals(code, intent.getIntExtra("code", 0));
        return intent;
    }

    private boolean shown(View root, int id) {
        // Only the view's own visibility counts, so a VISIBLE child of a GONE parent still reads
        // as shown, unlike View.isShown() used elsewhere. An id missing under root gives a
        // NullPointerException.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The drawable resource an ImageView of the screen shows. */
    private int image(Activity screen, int id) {
        // view(screen, id) finds the view; the cast throws ClassCastException if the id names
        // another kind of view.
        return shownRes((ImageView) view(screen, id));
    }

    /** The number the app last dialled. */
    private String called() {
        // Drains the queue of started activities in order and returns the data of the first
        // ACTION_CALL found, e.g. "tel:" plus the worker's number. Intents queued before the call
        // are consumed, so later started() or nextIntent() calls no longer see them.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (Intent.ACTION_CALL.equals(intent.getAction())) {
                return intent.getDataString();
            }
        }
        // Reached once the queue is empty without any call intent.
        throw new AssertionError("no call");
    }

    /** The text of a view of a list's row. */
    private String row(ListView list, int position, int id) {
        // Builds a fresh row view with no convertView, so the text reflects the adapter's data at
        // call time rather than a row already on screen.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** A tap on a list's row. */
    private void pick(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Passes the row view, its position and the adapter's item id, the same values a real tap
        // hands to the list's OnItemClickListener.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        settle();
    }

    /** The dialog on top of the screen. */
    private View asked() {
        // The decor view lets tests find and tap ids of the dialog's own layout, such as
        // tv_content, tv_sure and tv_cancel.
        return dialog().getWindow().getDecorView();
    }

    /** The row of a loaded pick-one dialog whose name holds the text. */
    private void pickInDialog(String name) {
        Dialog dialog = dialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_list);
        // Scans rows from the top and taps the first whose tv_name contains the text as a
        // substring, so a short name also matches longer names that include it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i, R.id.tv_name).contains(name)) {
                pick(list, i);
                return;
            }
        }
        // The error names the text that matched no row.
        throw new AssertionError("no row " + name);
    }

    /** A push from the service: the order screens reload. */
    private void push(String message) {
        // Only the message text changes between tests; the id 1 and the title "订单" are fixed.
        JPushInterface.deliverMessage(app, 1, "订单", message);
        settle();
    }

    /** A repair order placed as RepairMap places it: booktime null for now; its orderId. */
    private String repairOrder(String booktime) throws Exception {
        // Places the order straight through api() with "1" as the fault, the LNG/LAT fix
        // (longitude first) and a fixed address. A null booktime makes an immediate repair; a time
        // string such as "2030-01-01 10:00" makes a home visit. Prefixing "" turns the doubles
        // into Double.toString form, the same text String.valueOf(LAT) gives in the ownerPoint
        // checks.
        return api().rporder(token(), "1", "" + LNG, "" + LAT, booktime, "福建省福州市鼓楼区五四路").execute()
                .body().getData().getOrderId();
    }

    private String towOrder() throws Exception {
        // Same call shape as repairOrder but without a booktime; the returned orderId is the key
        // of backend.towOrders().
        return api().trailerorder(token(), "1", "" + LNG, "" + LAT, "福建省福州市鼓楼区五四路").execute()
                .body().getData().getOrderId();
    }

    private Map<String, Object> repair(String orderId) {
        // Returns the backend's own map for the order, so tests both read fields such as
        // repairState and write into it (createTime, the repairer's score) before a screen
        // reloads. Null when no order has that id.
        return backend.repairOrders().get(orderId);
    }

    /** The view of that id in root but not in the part inner (a page of root's own pager). */
    private View outside(View root, View inner, int id) {
        // Depth-first search that skips the whole subtree rooted at inner; the check is by
        // identity, so only that exact view is excluded.
        if (root == inner) {
            return null;
        }
        // The root itself is checked before its children, so the first match in pre-order wins.
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = outside(group.getChildAt(i), inner, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ParentActivity home() {
        // Starts the home activity through JobTest's run() with a plain explicit intent.
        return run(ParentActivity.class, new Intent(app, ParentActivity.class));
    }

    private View page(ParentActivity parent, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that type held by the support FragmentManager,
        // in the manager's own order.
        for (Fragment fragment : parent.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** A screen the test closes itself, to show what reaches a screen that the user has left. */
    private ActivityController<SonActivity> screen(int code, String... extras) {
        // Extras come as key, value pairs; the loop needs i + 1 < length, so an odd trailing key
        // is dropped. For example ("orderId", id, "shopId") adds only orderId.
        Intent intent = new Intent(app, SonActivity.class).putExtra("code", code);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the screen through create, start and resume; the controller is returned so
        // the test can end its lifecycle itself.
        return Robolectric.buildActivity(SonActivity.class, intent).setup();
    }

    /** The user leaves the screen: it is closed. */
    private void leave(ActivityController<SonActivity> screen) {
        // Runs the lifecycle back down in order without finish(), the way the system tears down a
        // screen the user has left.
        screen.pause().stop().destroy();
    }

    /** The phone's GPS: a fix at lat, lng. */
    private void fix(double lat, double lng) {
        // A GPS-provider fix stamped with the current time, pushed to every location listener
        // through the shadow LocationManager.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The point of a repair order's owner. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> ownerPoint(Map<String, Object> order) {
        // The order stores the owner under "bikeOwner" then "point", with "lat" and "lon" string
        // values; a missing level gives a NullPointerException.
        return (Map<String, Object>) ((Map<String, Object>) order.get("bikeOwner")).get("point");
    }

    /** A finger pulling a pull-to-refresh list down from its top and letting go. */
    private void pullDown(View spring) {
        // All events share one down time t. The finger goes down at y = 20, moves from 60 in steps
        // of 40 through 1180 (29 moves) and lifts at 1200, always at x = 100.
        long t = SystemClock.uptimeMillis();
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 1200; y += 40) {
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    // ------------------------------------------------------------------------------------- jobs

    @Test
    public void theHomePanelShowsTheOngoingOrdersAndOpensEach() throws Exception {
        // All three orders exist before home() so the panel reads them when it is created.
        signIn();
        String now = repairOrder(null);
        String visit = repairOrder("2030-01-01 10:00");
        String tow = towOrder();
        ParentActivity parent = home();
        View panel = page(parent, MainItem_A.class);
        // Two repair slots are shown, the tow status sits in tv_order3, and slot 4 stays hidden
        // because no appointment was made.
        assertTrue(shown(panel, R.id.ll_order1));
        assertEquals("等待维修人员接单", text(panel, R.id.tv_order1));
        assertTrue(shown(panel, R.id.ll_order2));
        assertEquals("等待门店确认", text(panel, R.id.tv_order3));
        assertFalse(shown(panel, R.id.ll_order4));

        // Immediate and visit slots both open RepairMap, each carrying its own orderId.
        tap(panel, R.id.ll_order1);
        assertEquals(now, nextIntent(Constant.RepairMap).getStringExtra("orderId"));
        tap(panel, R.id.ll_order2);
        assertEquals(visit, nextIntent(Constant.RepairMap).getStringExtra("orderId"));
        tap(panel, R.id.ll_order3);
        Intent towMap = nextIntent(Constant.TcMap);
        assertEquals(tow, towMap.getStringExtra("orderId"));
        // Running the tow intent shows the tow screen's state for an order no shop has taken yet.
        SonActivity towing = run(SonActivity.class, towMap);
        assertEquals("待接单", text(towing, R.id.tv_title));
        assertEquals("等待门店确认", text(towing, R.id.tv_dengdaidown));
    }

    @Test
    public void anInstantRepairIsCalledFromHomeAndFollowedUntilItIsToBePaid() throws Exception {
        signIn();
        // ll_selectcontent2 on the panel's default tab opens the instant-repair map.
        View panel = page(home(), MainItem_A.class);
        tap(panel, R.id.ll_selectcontent2);
        SonActivity map = next(Constant.FastMaintainMap);
        // The map gets time to resolve its address before the title and address are read.
        later(300);
        assertEquals("即时抢修", text(map, R.id.tv_title));
        assertTrue(text(map, R.id.tv_address).contains("五四路"));
        // Confirming with no fault chosen only shows a toast; the screen stays.
        click(map, R.id.tv_sure);
        assertEquals("请先选择报修项目", toast());
        click(map, R.id.tv_content);
        pickInDialog("补胎");
        // Choosing the tyre fault shows its reference price.
        assertEquals("预计费用：15元 (仅供参考)", text(map, R.id.tv_price));
        click(map, R.id.tv_sure);
        assertTrue(map.isFinishing());

        SonActivity repair = next(Constant.RepairMap1);
        // Exactly one order is sent; an immediate repair stores an empty booktime, not null.
        assertEquals(1, backend.repairOrders().size());
        String id = backend.repairOrders().keySet().iterator().next();
        assertEquals("1", repair(id).get("faultId"));
        assertEquals("", repair(id).get("booktime"));
        waitFor("the status line", () -> text(repair, R.id.tv_content).equals("等待维修人员接单"));

        // The worker takes the order with score "8", a 5-minute estimate and no shop. As the next
        // asserts show, 8 lights four of the five small stars.
        backend.takeRepairOrder(id, "李师傅", "13900000001", "8", "26.0800", "119.3000", "5", null);
        push("维修员已接单");
        assertTrue(view(repair, R.id.ll_message_forrepair).isShown());
        assertEquals("李师傅", text(repair, R.id.tv_nick_forrepair));
        assertEquals("预计5分到达", text(repair, R.id.tv_gettime));
        assertEquals(R.mipmap.icon_star_small, image(repair, R.id.iv_star4_x));
        assertEquals(R.mipmap.icon_star_unsmall, image(repair, R.id.iv_star5_x));
        // The status line changes only after the push, hence the wait rather than a direct assert.
        waitFor("the status line", () -> text(repair, R.id.tv_content).equals("等待维修人员到达现场"));
        click(repair, R.id.iv_phone_forrepair);
        assertEquals("tel:13900000001", called());

        // A chat message from the worker's number plus "repair" switches the chat icon to the
        // dotted variant; opening the chat clears it back.
        EMClient.getInstance().chatManager().receiveMessage("13900000001repair", "马上到");
        settle();
        assertEquals(R.mipmap.icon_chat_point, image(repair, R.id.iv_chat_forrepair));
        click(repair, R.id.iv_chat_forrepair);
        assertEquals("13900000001repair", started(ChatActivity.class).getStringExtra("userId"));
        assertEquals(R.mipmap.icon_chat, image(repair, R.id.iv_chat_forrepair));

        // Moving the worker to a 2-minute estimate only shows after a push.
        backend.moveWorker(id, "26.0780", "119.2990", "2");
        push("维修员正在赶来");
        assertEquals("预计2分到达", text(repair, R.id.tv_gettime));
        click(repair, R.id.iv_otherpoint);
        // Tapping iv_otherpoint centres the camera on the worker's new latitude, 26.0780, to
        // within 1e-9.
        assertEquals(26.0780, ((MapView) view(repair, R.id.map)).getMap().getCameraPosition().target.latitude, 1e-9);
        backend.arriveOrder(id);
        push("维修员已到达");
        assertEquals("修理员已到达", text(repair, R.id.tv_gettime));
        // Finishing at 15 closes the tracking screen and opens payment for the same order.
        backend.finishOrder(id, "15");
        push("维修完成");
        assertTrue(repair.isFinishing());
        assertEquals(id, nextIntent(Constant.RepairPay).getStringExtra("orderId"));
    }

    @Test
    public void theRepairMapKeepsTheZoomTheUserSettlesOn() throws Exception {
        signIn();
        // Empty extras with "from" "0" open the map in its default mode.
        SonActivity map = open(Constant.FastMaintainMap, "from", "0", "time", "", "price", "", "faultName", "",
                "shopName", "", "shopId", "", "faultId", "");
        later(300);
        AMap amap = ((MapView) view(map, R.id.map)).getMap();
        // The map opens at zoom 16; one zoomOut step gives 15, and after the screen's own delayed
        // work it must still be 15.
        assertEquals(16, amap.getCameraPosition().zoom, 0);
        amap.moveCamera(CameraUpdateFactory.zoomOut()); // a pinch
        later(300);
        assertEquals(15, amap.getCameraPosition().zoom, 0);
        assertTrue(text(map, R.id.tv_address).contains("五四路"));
    }

    @Test
    public void aHomeVisitIsBookedForTheChosenTime() throws Exception {
        signIn();
        View panel = page(home(), MainItem_A.class);
        // Tab 2 is the home-visit tab; its time dialog lists slots, and row 2 (the third) is
        // picked.
        tap(panel, R.id.tv_tab2);
        tap(panel, R.id.ll_selecttime);
        ListView times = (ListView) dialog().findViewById(R.id.lv_list);
        String time = row(times, 2, R.id.tv_name);
        pick(times, 2);
        SonActivity map = next(Constant.FastMaintainMap);
        assertEquals("预约上门", text(map, R.id.tv_title));
        // The picked slot text is carried onto the map screen and later into the order's booktime.
        assertEquals("预约时间：" + time, text(map, R.id.tv_time));
        click(map, R.id.tv_content);
        pickInDialog("电瓶检修");
        click(map, R.id.tv_sure);
        assertFalse(map.isFinishing()); // the place has no name yet: the tap waits for it
        later(300);
        click(map, R.id.tv_sure);
        assertTrue(map.isFinishing());

        SonActivity repair = next(Constant.RepairMap1);
        Map<String, Object> order = backend.repairOrders().values().iterator().next();
        // The battery fault is sent as fault id "4".
        assertEquals("4", order.get("faultId"));
        assertEquals(time, order.get("booktime"));
        assertEquals("报修详情", text(repair, R.id.tv_title));
    }

    @Test
    public void theOrphanRepairFormWaitsForTheFixThenSendsTheChosenFaultAndTime() throws Exception {
        signIn();
        // The fragment is hosted on a MyRepairList screen opened with "from" "2".
        SonActivity host = open(Constant.MyRepairList, "from", "2");
        host.addFragment(RepairParticulars.newInstance());
        host.getSupportFragmentManager().executePendingTransactions();
        click(host, R.id.tv_torepair);
        // Before any address is known, sending only shows a toast.
        assertEquals("请等待定位", toast());
        assertTrue(text(host, R.id.tv_address).contains("五四路"));
        fix(26.0500, 119.3100); // the phone moves on: the order stays at the address shown
        // The default fault costs 15; picking row 2 changes it to 10 and the fault id to "3".
        assertEquals("15", text(host, R.id.tv_price));
        pick((ListView) view(host, R.id.lv_repairparticulars), 2);
        assertEquals("10", text(host, R.id.tv_price));
        click(host, R.id.ll_time);
        ListView times = (ListView) dialog().findViewById(R.id.lv_list);
        String time = row(times, 1, R.id.tv_name);
        pick(times, 1);
        assertEquals(time, text(host, R.id.tv_time));
        click(host, R.id.tv_torepair);

        Map<String, Object> order = backend.repairOrders().values().iterator().next();
        assertEquals("3", order.get("faultId"));
        assertEquals(time, order.get("booktime"));
        // The owner point is still LAT/LNG, the place whose address was shown, not the later fix
        // at 26.05, 119.31.
        assertEquals(String.valueOf(LAT), ownerPoint(order).get("lat"));
        assertEquals(String.valueOf(LNG), ownerPoint(order).get("lon"));
        assertEquals("报修详情", text(host, R.id.tv_title));
    }

    @Test
    public void theRepairFormLeftBeforeItsAddressComesClosesQuietly() throws Exception {
        signIn();
        // An unrelated screen serves as a host so the fragment can be added and then left before
        // its address arrives.
        ActivityController<SonActivity> host = screen(Constant.AboutUs);
        host.get().addFragment(RepairParticulars.newInstance());
        host.get().getSupportFragmentManager().executePendingTransactions();
        leave(host);
        settle();
        // Success is the absence of any toast once the screen is destroyed.
        assertNull(toast());
    }

    @Test
    public void aRepairCalledBeforeAnyFixIsPlacedAtTheFirstFixEvenAfterAPause() throws Exception {
        signIn();
        // Clearing the last known GPS location means the screen starts with no fix at all.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ActivityController<SonActivity> repair = screen(Constant.RepairMap1, "faultId", "1", "orderId", "",
                "selectedTime", "", "address", "福建省福州市鼓楼区五四路");
        settle();
        assertTrue(backend.repairOrders().isEmpty()); // no fix yet, no place to send
        repair.pause();
        // The pause and resume cycle comes before the first fix; afterwards exactly one order must
        // be sent, not zero or two.
        repair.resume();
        fix(LAT, LNG);
        settle();
        assertEquals(1, backend.repairOrders().size());
        Map<String, Object> order = backend.repairOrders().values().iterator().next();
        assertEquals(String.valueOf(LAT), ownerPoint(order).get("lat"));
        assertEquals("1", order.get("faultId"));
        leave(repair);
    }

    @Test
    public void cancellingAWaitingRepairAsksFirstThenEndsTheOrder() throws Exception {
        signIn();
        String id = repairOrder(null);
        ParentActivity parent = home();
        View panel = page(parent, MainItem_A.class);
        tap(panel, R.id.ll_order1);
        SonActivity repair = next(Constant.RepairMap);
        // The unassigned-order cancel button first asks in a dialog.
        click(repair, R.id.ll_cancle_forun);
        assertEquals("您确认要取消本次报修吗？", text(asked(), R.id.tv_content));
        tap(asked(), R.id.tv_cancel);
        // Declining keeps state "0" and the screen open; confirming sets state "4" and finishes
        // it.
        assertEquals("0", repair(id).get("repairState"));
        assertFalse(repair.isFinishing());
        click(repair, R.id.ll_cancle_forun);
        tap(asked(), R.id.tv_sure);
        assertEquals("4", repair(id).get("repairState"));
        assertTrue(repair.isFinishing());

        // tv_tab1 also exists inside the panel, so outside() finds the one in Fragment_A's own
        // view; clicking it reloads the panel, whose first slot is then hidden.
        outside(page(parent, Fragment_A.class), panel, R.id.tv_tab1).performClick();
        settle();
        assertFalse(shown(panel, R.id.ll_order1));
    }

    @Test
    public void myRepairOrdersListEachStateAndOpenTheMatchingScreen() throws Exception {
        signIn();
        // Five orders are placed in this order: waiting, cancelled, unpaid, paid, visit. rpconfirm
        // with "RP" plus the id and "15" marks one paid.
        String waiting = repairOrder(null);
        String cancelled = repairOrder(null);
        api().ordercancel(token(), cancelled).execute();
        String unpaid = finishedRepair("8");
        String paid = finishedRepair("8");
        api().rpconfirm(token(), "RP" + paid, "15").execute();
        String visit = repairOrder("2030-01-01 10:00");
        ParentActivity parent = home();
        click(parent, R.id.tv_page4);
        tap(page(parent, Fragment_D.class), R.id.tv_order1);
        SonActivity list = next(Constant.MyRepairList);
        assertEquals("抢修订单", text(list, R.id.tv_title));
        ListView rows = view(list, R.id.lv_repairlist);
        // The instant-repair list holds four rows, newest first (paid, unpaid, cancelled,
        // waiting); the visit only appears in the tv_order2 list.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("RP" + paid, row(rows, 0, R.id.tv_name));
        assertEquals("已完成", row(rows, 0, R.id.tv_state));
        assertEquals("维修完成，待支付", row(rows, 1, R.id.tv_state));
        assertEquals("已取消", row(rows, 2, R.id.tv_state));
        // Each state opens its own screen: done opens the bill, finished-unpaid opens payment,
        // cancelled opens the cancelled map and waiting opens the tracking map.
        pick(rows, 0);
        assertEquals(paid, nextIntent(Constant.RepairListParticulars).getStringExtra("orderId"));
        pick(rows, 1);
        assertEquals(unpaid, nextIntent(Constant.RepairPay).getStringExtra("orderId"));
        pick(rows, 2);
        assertEquals(cancelled, nextIntent(Constant.RepairCancelMap).getStringExtra("orderId"));
        pick(rows, 3);
        assertEquals(waiting, nextIntent(Constant.RepairMap).getStringExtra("orderId"));

        tap(page(parent, Fragment_D.class), R.id.tv_order2);
        SonActivity visits = next(Constant.MyRepairList);
        assertEquals("预约上门", text(visits, R.id.tv_title));
        ListView visitRows = view(visits, R.id.lv_repairlist);
        assertEquals(1, visitRows.getAdapter().getCount());
        assertEquals("RP" + visit, row(visitRows, 0, R.id.tv_name));
    }

    /** A repair order taken by 李师傅 (score as given) and finished at 15 yuan, not paid. */
    private String finishedRepair(String score) throws Exception {
        // The worker takes the order with the given score, a 5-minute estimate and no shop;
        // finishing at 15 leaves it unpaid.
        String id = repairOrder(null);
        backend.takeRepairOrder(id, "李师傅", "13900000001", score, "26.0800", "119.3000", "5", null);
        backend.finishOrder(id, "15");
        return id;
    }

    @Test
    public void aFinishedRepairShowsItsBillAndTheRepairerIsRated() throws Exception {
        signIn();
        String id = finishedRepair("8");
        // rpconfirm takes the displayed order number, "RP" plus the id.
        api().rpconfirm(token(), "RP" + id, "15").execute();
        SonActivity bill = open(Constant.RepairListParticulars, "orderId", id);
        assertEquals("李师傅", text(bill, R.id.tv_nick));
        assertEquals("15元", text(bill, R.id.tv_totalmoney));
        assertEquals("福建省福州市鼓楼区五四路", text(bill, R.id.tv_address));
        assertEquals("补胎", row((ListView) view(bill, R.id.lv_repairmenu), 0, R.id.tv_name));
        // Score 8 again lights four of the five stars on the bill.
        assertEquals(R.mipmap.icon_star_small, image(bill, R.id.iv_star4));
        assertEquals(R.mipmap.icon_star_unsmall, image(bill, R.id.iv_star5));

        // Submitting before any rating keeps the bill open.
        click(bill, R.id.tv_submit);
        assertEquals("李师傅", text(bill, R.id.tv_nick));
        EMClient.getInstance().chatManager().receiveMessage("13900000001repair", "修好了，请评价");
        settle();
        assertEquals(R.mipmap.icon_chat_point, image(bill, R.id.iv_chat));
        click(bill, R.id.iv_chat);
        assertEquals("13900000001repair", started(ChatActivity.class).getStringExtra("userId"));
        assertEquals(R.mipmap.icon_chat, image(bill, R.id.iv_chat));
        // Tapping the third star lights stars 1 to 3, and the vote sent is "6", twice the star
        // count.
        click(bill, R.id.iv_click3);
        assertEquals(R.mipmap.icon_star_small, image(bill, R.id.iv_click3));
        assertEquals(R.mipmap.icon_star_unsmall, image(bill, R.id.iv_click4));
        click(bill, R.id.tv_submit);
        assertEquals("6", repair(id).get("vote"));
        assertEquals("评论成功", toast());
        assertTrue(bill.isFinishing());
    }

    @Test
    public void aFinishedRepairIsPaidWithWeChatOnceWeChatSaysPaid() throws Exception {
        signIn();
        String id = finishedRepair("8");
        // The order number shown is "RP" plus the id.
        SonActivity pay = open(Constant.RepairPay, "orderId", id);
        assertEquals("订单号：RP" + id, text(pay, R.id.tv_orderno));
        assertEquals("15元", text(pay, R.id.tv_totalmoney));
        assertEquals("维修员：李师傅", text(pay, R.id.tv_repairer));
        // The first pay tap runs with WXAPIFactory.paid not yet set, so WeChat answers failure and
        // payState stays "0".
        click(pay, R.id.tv_pay);
        waitFor("WeChat's answer", () -> "支付失败".equals(toast()));
        assertEquals("0", repair(id).get("payState"));

        // With paid set, the answer is success; payState becomes "1" and payMoney "15".
        WXAPIFactory.paid = true;
        click(pay, R.id.tv_pay);
        waitFor("WeChat's answer", () -> "支付成功".equals(toast()));
        settle();
        assertEquals("1", repair(id).get("payState"));
        assertEquals("15", repair(id).get("payMoney"));
        assertEquals("李师傅", text(pay, R.id.tv_nick));
    }

    @Test
    public void aTowTruckIsCalledFollowedAndCancelled() throws Exception {
        signIn();
        View panel = page(home(), MainItem_A.class);
        // Tab 3 turns the same ll_selectcontent2 entry into the tow service.
        tap(panel, R.id.tv_tab3);
        tap(panel, R.id.ll_selectcontent2);
        SonActivity map = next(Constant.FastMaintainMap);
        later(300);
        assertEquals("拖车服务", text(map, R.id.tv_title));
        click(map, R.id.tv_sure);
        assertEquals("请先选择拖车门店", toast());
        click(map, R.id.tv_content);
        ((TextView) dialog().findViewById(R.id.et_search)).setText("台江");
        tap(asked(), R.id.tv_search);
        assertEquals(1, ((ListView) dialog().findViewById(R.id.lv_list)).getAdapter().getCount());
        pickInDialog("台江道路救援");
        assertEquals("台江道路救援", text(map, R.id.tv_content));
        click(map, R.id.tv_sure);
        assertTrue(map.isFinishing());

        SonActivity tow = next(Constant.TcMap);
        waitFor("the order", () -> text(tow, R.id.tv_title).equals("待接单"));
        // The order map is the backend's live one, so the repairState reads further down see later
        // changes.
        Map<String, Object> order = backend.towOrders().values().iterator().next();
        assertEquals("2", order.get("shopid"));
        assertEquals("等待门店确认", text(tow, R.id.tv_dengdaidown));
        String id = (String) order.get("orderId");
        // Once a shop takes the order, a push moves the title to taken and shows the driver.
        backend.takeTowOrder(id, "张师傅", "13900000002", "26.0800", "119.3000");
        push("门店已接单");
        assertEquals("已接单", text(tow, R.id.tv_title));
        assertEquals("张师傅", text(tow, R.id.tv_nick_repair_forshop));
        assertEquals("拖车正在赶来，请耐心等待", text(tow, R.id.tv_dengdaidown));

        click(tow, R.id.tv_exit);
        // Declining the cancel dialog keeps state "1"; confirming sets "4", shows a toast and
        // closes the map.
        tap(asked(), R.id.tv_cancel);
        assertEquals("1", order.get("repairState"));
        click(tow, R.id.tv_exit);
        assertEquals("您要取消呼叫拖车吗？", text(asked(), R.id.tv_content));
        tap(asked(), R.id.tv_sure);
        assertEquals("4", order.get("repairState"));
        assertEquals("订单已取消", toast());
        assertTrue(tow.isFinishing());
    }

    @Test
    public void theTowingHistoryListsTheOrdersAndOpensOne() throws Exception {
        signIn();
        // The first tow order stays waiting; the second is taken and finished at 30.
        towOrder();
        String done = towOrder();
        backend.takeTowOrder(done, "张师傅", "13900000002", "26.0800", "119.3000");
        backend.finishOrder(done, "30");
        ParentActivity parent = home();
        click(parent, R.id.tv_page4);
        tap(page(parent, Fragment_D.class), R.id.tv_order3);
        SonActivity list = next(Constant.TcHistoryList);
        assertEquals("拖车订单", text(list, R.id.tv_title));
        ListView rows = view(list, R.id.lv_order);
        // Rows are newest first, so the finished order is row 0.
        assertEquals("拖车完成", row(rows, 0, R.id.tv_state));
        assertEquals("等待门店确认", row(rows, 1, R.id.tv_state));
        pick(rows, 0);
        SonActivity tow = next(Constant.TcMap);
        waitFor("the order", () -> text(tow, R.id.tv_title).equals("已完成"));
        assertEquals("拖车完成", text(tow, R.id.tv_dengdaidown));
        // A finished tow hides the cancel button.
        assertFalse(view(tow, R.id.tv_exit).isShown());
    }

    @Test
    public void aTowMapLeftWhileItsOrderFailsToLoadClosesQuietly() throws Exception {
        signIn();
        String id = towOrder();
        // The screen is opened, a reload is posted through EventBus, calls are set to fail with
        // -1, and the screen is left, all inside the backend's lock.
        synchronized (backend) {
            ActivityController<SonActivity> tow = screen(Constant.TcMap, "orderId", id, "shopId", "", "lat", "",
                    "lng", "", "address", "");
            EventBus.getDefault().post(new MessageRefreshEvent()); // a push: the order is read again
            backend.failCalls(-1);
            leave(tow);
        }
        settle();
        // No toast may follow once the lock is released and the failed load returns.
        assertNull(toast());
    }

    @Test
    public void aFinishedTowIsPaidFromItsMap() throws Exception {
        signIn();
        String id = towOrder();
        backend.takeTowOrder(id, "张师傅", "13900000002", "26.0800", "119.3000");
        backend.finishOrder(id, "30");
        pick((ListView) view(open(Constant.TcHistoryList), R.id.lv_order), 0);
        SonActivity tow = next(Constant.TcMap);
        waitFor("the order", () -> text(tow, R.id.tv_title).equals("已完成"));
        // Four taps on bt_test close the finished tow map and open tow payment.
        for (int i = 0; i < 4; i++) {
            click(tow, R.id.bt_test);
        }
        assertTrue(tow.isFinishing());
        SonActivity pay = next(Constant.TcPay);
        assertEquals("30元", text(pay, R.id.tv_totalmoney));
        click(pay, R.id.tv_pay);
        // With paid unset the pay screen stays open; with paid set, success closes it.
        waitFor("WeChat's answer", () -> "支付失败".equals(toast()));
        assertFalse(pay.isFinishing());
        WXAPIFactory.paid = true;
        click(pay, R.id.tv_pay);
        waitFor("WeChat's answer", () -> "支付成功".equals(toast()));
        assertTrue(pay.isFinishing());
    }

    /** The time-slot pages of the booking screen: 1 morning, 2 afternoon. */
    private GridView slots(SonActivity booking, String index) {
        // Matches TimeFragment pages by their "index" argument; a page without arguments gives a
        // NullPointerException.
        for (Fragment page : booking.getSupportFragmentManager().getFragments()) {
            if (page instanceof TimeFragment && index.equals(page.getArguments().getString("index"))) {
                return (GridView) page.getView().findViewById(R.id.gv_parts);
            }
        }
        throw new AssertionError("no page " + index);
    }

    private void pickSlot(GridView grid, String slot) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matches the slot text exactly, unlike pickInDialog's substring match, and passes the
            // position as the item id.
            if (slot.equals(text(grid.getAdapter().getView(i, null, grid), R.id.tv_name))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no slot " + slot);
    }

    @Test
    public void aShopAppointmentIsBookedForAFreeSlotToday() throws Exception {
        signIn();
        View panel = page(home(), MainItem_A.class);
        // Tab 4 opens the shop dialog for appointments.
        tap(panel, R.id.tv_tab4);
        tap(panel, R.id.ll_selectcontent1);
        pickInDialog("台江预约维修中心");
        SonActivity booking = next(Constant.TimeList);
        later(100);
        assertEquals("选择预约时间", text(booking, R.id.tv_title));
        // Confirming before any slot books nothing and shows no dialog.
        click(booking, R.id.tv_sureadd);
        assertTrue(backend.bookings().isEmpty());
        assertFalse(dialog().isShowing());
        // The last afternoon slot is picked on page "2".
        pickSlot(slots(booking, "2"), "21:00-24:00");
        assertEquals("确认预约（21:00-24:00)", text(booking, R.id.tv_sureadd));
        click(booking, R.id.tv_sureadd);
        Map<String, Object> book = backend.bookings().values().iterator().next();
        assertEquals("2", book.get("shopid"));
        assertEquals("21:00-24:00", book.get("booktime"));
        View success = asked();
        // The success dialog repeats the slot; tapping its confirm closes the booking screen.
        assertEquals("请您在21:00-24:00准时到门店维修，过时失效。", text(success, R.id.tv_content));
        tap(success, R.id.tv_sure);
        assertTrue(booking.isFinishing());
    }

    @Test
    public void aBookingTheServerFailsToAnswerSaysSo() throws Exception {
        signIn();
        SonActivity booking = open(Constant.TimeList, "id", "2");
        later(100);
        pickSlot(slots(booking, "2"), "21:00-24:00");
        // Calls fail with 500 only after the slots have loaded, so just the booking call fails.
        backend.failCalls(500);
        click(booking, R.id.tv_sureadd);
        assertEquals(app.getString(R.string.error), toast());
        assertFalse(booking.isFinishing());
    }

    @Test
    public void theBookingScreenLeftWhileItsSlotsFailToLoadClosesQuietly() throws Exception {
        signIn();
        // The screen is opened and left inside the lock, so its slot load can only fail after it
        // is destroyed.
        synchronized (backend) {
            ActivityController<SonActivity> booking = screen(Constant.TimeList, "id", "2");
            backend.failCalls(-1);
            leave(booking);
        }
        settle();
        assertNull(toast());
    }

    @Test
    public void theAppointmentShopListLeftWhileRefreshingClosesQuietly() throws Exception {
        signIn();
        ActivityController<SonActivity> host = screen(Constant.AboutUs);
        host.get().addFragment(ShopList.newInstance());
        host.get().getSupportFragmentManager().executePendingTransactions();
        settle();
        // Two shops load before the pull.
        assertEquals(2, ((ListView) view(host.get(), R.id.lv_repairshop)).getAdapter().getCount());
        pullDown(view(host.get(), R.id.springview));
        leave(host);
        // Leaves the refresh a second to end after the screen is gone; the test passes if nothing
        // throws.
        later(1000);
    }

    private String bookToday(String shopId, String slot) throws Exception {
        // The date is today in yyyyMMdd form, from the default time zone; the book id is returned.
        return api().appointmentbook(token(), shopId, new SimpleDateFormat("yyyyMMdd").format(new Date()), slot)
                .execute().body().getData().getBookId();
    }

    @Test
    public void myAppointmentsAreListedFromHomeAndOneIsCancelled() throws Exception {
        signIn();
        String id = bookToday("2", "21:00-24:00");
        View panel = page(home(), MainItem_A.class);
        // The panel's appointment line joins the state, the shop name and the slot.
        assertEquals("已预约 台江预约维修中心 21:00-24:00", text(panel, R.id.tv_order4));
        tap(panel, R.id.ll_order4);
        SonActivity list = next(Constant.YueHistoryList);
        assertEquals("我的预约单", text(list, R.id.tv_title));
        ListView rows = view(list, R.id.lv_repairlist);
        // Rows are built fresh from the adapter, so the row is read again after the cancel.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("台江预约维修中心", text(row, R.id.tv_name));
        assertEquals("已预约", text(row, R.id.tv_state));
        tap(row, R.id.tv_button);
        assertEquals("已取消", backend.bookings().get(id).get("state"));
        row = rows.getAdapter().getView(0, null, rows);
        assertEquals("已取消", text(row, R.id.tv_state));
        // A cancelled booking shows its new state and hides its cancel button.
        assertFalse(shown(row, R.id.tv_button));
    }

    @Test
    public void myAppointmentsSayWhenTheServerFailsToCancelOrReload() throws Exception {
        signIn();
        String id = bookToday("2", "21:00-24:00");
        SonActivity list = open(Constant.YueHistoryList);
        ListView rows = view(list, R.id.lv_repairlist);
        backend.failCalls(500);
        tap(rows.getAdapter().getView(0, null, rows), R.id.tv_button);
        assertEquals(app.getString(R.string.error), toast());
        // The failed cancel shows the error string and leaves the booking as booked.
        assertEquals("已预约", backend.bookings().get(id).get("state"));
        // Clearing the toasts makes the next toast() read only the failure of the reload triggered
        // by the push.
        ShadowToast.reset();
        push("预约单有更新");
        assertEquals(app.getString(R.string.error), toast());
    }

    @Test
    public void myAppointmentsLeftWhileTheyFailToLoadCloseQuietly() throws Exception {
        signIn();
        synchronized (backend) {
            // Same pattern as the booking screen: open and leave under the lock, then check for no
            // toast.
            ActivityController<SonActivity> list = screen(Constant.YueHistoryList);
            backend.failCalls(-1);
            leave(list);
        }
        settle();
        assertNull(toast());
    }

    @Test
    public void aRepairShopIsFoundInTheListAndItsDetailsCallChatMapAndCommentWork() throws Exception {
        signIn();
        // 41 is passed as the screen code directly.
        SonActivity shops = open(41); // RepairShopList
        assertEquals("维修门店", text(shops, R.id.tv_title));
        ListView rows = view(shops, R.id.lv_shop);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("鼓楼快修店", row(rows, 0, R.id.tv_name));
        pick(rows, 0);
        SonActivity shop = next(Constant.ShopParticulars);
        assertEquals("门店详情", text(shop, R.id.tv_title));
        View head = details(shop);
        assertEquals("鼓楼快修店", text(head, R.id.tv_name));
        assertEquals("福州市鼓楼区五四路92号", text(head, R.id.tv_address));
        // its two photos, served by the backend, with a dot each; a swipe moves the dot
        ViewPager photos = (ViewPager) head.findViewById(R.id.viewpager);
        assertEquals(2, photos.getAdapter().getCount());
        // The first photo's URL, taken from the "mData" extra of the details intent, must serve a
        // PNG.
        String photo = ((EntityForSimple) shop.getIntent().getSerializableExtra("mData")).getImg2();
        assertEquals("image/png", new URL(photo).openConnection().getContentType());
        ViewGroup dots = (ViewGroup) head.findViewById(R.id.linear);
        // Swiping to photo 1 moves the checked dot from dot 0 to dot 1.
        photos.setCurrentItem(1);
        assertEquals(R.mipmap.point_unchecked, shownRes((ImageView) dots.getChildAt(0)));
        assertEquals(R.mipmap.point_checked, shownRes((ImageView) dots.getChildAt(1)));
        tap(head, R.id.ll_call);
        assertEquals("tel:059187030001", called());
        tap(head, R.id.ll_chat);
        assertEquals("demo_user", started(ChatActivity.class).getStringExtra("userId"));

        tap(head, R.id.iv_map);
        assertEquals("门店位置", text(shop, R.id.tv_title));
        assertTrue(text(shop, R.id.tv_address).contains("五四路"));
        // The distance reads like "距离：1.23公里"; the failure message is the actual text.
        assertTrue(text(shop, R.id.tv_distance), text(shop, R.id.tv_distance).matches("距离：1\\.\\d+公里"));
        // a zoom by the user stays when the phone's next fix comes
        click(shop, R.id.iv_plus);
        fix(LAT + 0.001, LNG);
        later(300);
        assertEquals(17, ((MapView) view(shop, R.id.map)).getMap().getCameraPosition().zoom, 0);
        click(shop, R.id.tv_go);
        // With no map client installed, navigation only shows a toast.
        assertEquals("没有安装高德地图客户端", toast());
        shop.onBackPressed();
        settle();

        // The list head is fetched again after going back, since the earlier view came from before
        // the map.
        head = details(shop);
        tap(head, R.id.tv_comment);
        assertEquals("我要评价", text(shop, R.id.tv_title));
        // Tapping star 3 lights stars 1 to 3 and leaves star 4 unlit; submitting returns to the
        // details.
        click(shop, R.id.iv_star3);
        assertEquals(R.mipmap.icon_stared, image(shop, R.id.iv_star3));
        assertEquals(R.mipmap.icon_unstared, image(shop, R.id.iv_star4));
        click(shop, R.id.tv_submit);
        assertEquals("门店详情", text(shop, R.id.tv_title));
    }

    /** The head of the shop page's list: name, address, map, call, chat, comment. */
    private View details(SonActivity shop) {
        // The head is row 0 of the details list, built fresh each call.
        ListView details = view(shop, R.id.lv_shopparticulars);
        return details.getAdapter().getView(0, null, details);
    }

    @Test
    public void theShopMapLeftBeforeItsAddressComesClosesQuietly() throws Exception {
        signIn();
        // An empty geocoder result means the shop map's address never arrives.
        shadowOf(GeocodeSearch.geocoder(app)).setFromLocation(Collections.emptyList());
        pick((ListView) view(open(41), R.id.lv_shop), 0);
        // The details intent is built into a controller by hand so the test can leave that screen
        // itself.
        ActivityController<SonActivity> shop = Robolectric.buildActivity(SonActivity.class,
                nextIntent(Constant.ShopParticulars)).setup();
        settle();
        details(shop.get()).findViewById(R.id.iv_map).performClick();
        // Runs the pending transaction so the map page is showing before the title is read.
        shop.get().getSupportFragmentManager().executePendingTransactions();
        assertEquals("门店位置", text(shop.get(), R.id.tv_title));
        leave(shop);
        settle();
        assertNull(toast());
    }

    @Test
    public void theTowShopListSearchesByKeyword() throws Exception {
        signIn();
        // 44 is passed as the screen code directly.
        SonActivity shops = open(44); // TcShopList
        assertEquals("拖车门店", text(shops, R.id.tv_title));
        ListView rows = view(shops, R.id.lv_shop);
        assertEquals(3, rows.getAdapter().getCount());
        type(shops, R.id.et_search, "仓山");
        click(shops, R.id.tv_search);
        // Searching "仓山" cuts three shops down to one.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("仓山拖车服务站", row(rows, 0, R.id.tv_name));
    }

    @Test
    public void thePackageScreenAsksBeforeItsConfirm() throws Exception {
        signIn();
        SonActivity sum = open(34); // RemainingSum
        assertEquals("设备续费", text(sum, R.id.tv_title));
        // The next button asks first; confirming closes the dialog but not the screen.
        click(sum, R.id.tv_next);
        Dialog ask = dialog();
        assertTrue(ask.isShowing());
        tap(ask.getWindow().getDecorView(), R.id.tv_sure);
        assertFalse(ask.isShowing());
        assertFalse(sum.isFinishing());
    }

    // ------------------------------------------------------------------- rules, branches, errors

    @Test
    public void theRepairTimerShowsHoursPastAnHour() throws Exception {
        signIn();
        String id = repairOrder(null);
        // createTime is in seconds; 3725 s ago is 1 h 2 min 5 s, so the timer reads "1:02:05", and
        // the pattern allows a few more seconds before the check runs.
        repair(id).put("createTime", String.valueOf(System.currentTimeMillis() / 1000 - 3725));
        tap(page(home(), MainItem_A.class), R.id.ll_order1);
        SonActivity map = next(Constant.RepairMap);
        waitFor("the elapsed time", () -> text(map, R.id.tv_time).matches("1:02:0\\d"));
    }

    @Test
    public void theBillsStarsFollowALowerScoreAfterAHigherOne() throws Exception {
        signIn();
        // Score 10 lights all five stars.
        String id = finishedRepair("10");
        api().rpconfirm(token(), "RP" + id, "15").execute();
        SonActivity bill = open(Constant.RepairListParticulars, "orderId", id);
        assertEquals(R.mipmap.icon_star_small, image(bill, R.id.iv_star5));
        ((Map<String, Object>) repair(id).get("repairer")).put("score", "6");
        // the map reports loaded again: the page reads the order again
        AMap map = ((MapView) view(bill, R.id.map)).getMap();
        // The private mapLoadedListener field of AMap is read by reflection so the test can fire
        // onMapLoaded, which makes the page read the order again.
        Field loaded = AMap.class.getDeclaredField("mapLoadedListener");
        loaded.setAccessible(true);
        ((AMap.OnMapLoadedListener) loaded.get(map)).onMapLoaded();
        settle();
        // After score 6, stars 1 to 3 stay lit and stars 4 and 5, lit before, are turned off.
        assertEquals("6", text(bill, R.id.tv_star));
        assertEquals(R.mipmap.icon_star_small, image(bill, R.id.iv_star3));
        assertEquals(R.mipmap.icon_star_unsmall, image(bill, R.id.iv_star4));
        assertEquals(R.mipmap.icon_star_unsmall, image(bill, R.id.iv_star5));
    }

    @Test
    public void aRepairTakenByAShopShowsTheShopAndCancellingItWarnsOfTheRating() throws Exception {
        signIn();
        String id = repairOrder(null);
        // The last argument "2" makes a shop take the order, and a 0-minute estimate reads as
        // arriving at once.
        backend.takeRepairOrder(id, "陈师傅", "13900000003", "6", "26.0800", "119.3000", "0", "2");
        SonActivity map = open(Constant.RepairMap, "faultId", "", "orderId", id);
        assertTrue(view(map, R.id.ll_message_forshop).isShown());
        // The shop layout replaces the unassigned cancel button; the shop's own number is dialled.
        assertFalse(view(map, R.id.ll_cancle_forun).isShown());
        assertEquals("台江车友维修店", text(map, R.id.tv_nick_shop_forshop));
        assertEquals("陈师傅", text(map, R.id.tv_nick_repair_forshop));
        assertEquals("马上到达", text(map, R.id.tv_gettime));
        click(map, R.id.iv_phone_shop_forshop);
        assertEquals("tel:059187030002", called());
        click(map, R.id.tv_cancel_forshop);
        View ask = asked();
        // Cancelling a shop-taken order warns about the rating, then sets state "4" and closes the
        // map.
        assertEquals("随意取消报修导致对方投诉，将影响您的评分，确认取消本次报修吗？", text(ask, R.id.tv_content));
        tap(ask, R.id.tv_sure);
        assertEquals("4", repair(id).get("repairState"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void anOrderCancelledElsewhereClosesItsMapAndShowsTheCancelledOrder() throws Exception {
        signIn();
        String id = repairOrder(null);
        SonActivity map = open(Constant.RepairMap, "faultId", "", "orderId", id);
        // The order is cancelled through api(), not on screen; the push alone makes the map close
        // and the cancelled view open.
        api().ordercancel(token(), id).execute();
        push("订单已取消");
        assertTrue(map.isFinishing());
        SonActivity cancelled = next(Constant.RepairCancelMap);
        assertEquals("报修详情", text(cancelled, R.id.tv_title));
        assertEquals("福建省福州市鼓楼区五四路", text(cancelled, R.id.tv_address));
    }

    @Test
    public void aFullSlotCannotBePicked() throws Exception {
        // A second account logs in through api() and books the slot before signIn(), so the slot
        // is taken by someone else.
        backend.addAccount("13800000002", PASSWORD);
        api().login("13800000002", PASSWORD).execute();
        bookToday("2", "21:00-24:00");
        signIn();
        SonActivity booking = open(Constant.TimeList, "id", "2");
        later(100);
        GridView grid = slots(booking, "2");
        // The full slot is the grid's last cell and shows as fully booked.
        View cell = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        assertEquals("已约满", text(cell, R.id.tv_state));
        pickSlot(grid, "21:00-24:00");
        // Picking it is ignored: the button keeps its plain text with no slot.
        assertEquals("确认预约", text(booking, R.id.tv_sureadd));
    }

    @Test
    public void aRefusedBookingShowsTheServersWord() throws Exception {
        signIn();
        // The same user already holds this slot at shop 1, so the server refuses and its message
        // is shown as a toast.
        bookToday("1", "21:00-24:00");
        SonActivity booking = open(Constant.TimeList, "id", "1");
        later(100);
        pickSlot(slots(booking, "2"), "21:00-24:00");
        click(booking, R.id.tv_sureadd);
        assertEquals("您已预约该时段", toast());
        assertEquals(1, backend.bookings().size());
        assertFalse(booking.isFinishing());
    }

    @Test
    public void cancellingABookingCancelledElsewhereShowsTheServersWord() throws Exception {
        signIn();
        String id = bookToday("2", "21:00-24:00");
        SonActivity list = open(Constant.YueHistoryList);
        // The booking is cancelled through api() while the list still shows it as booked.
        api().appointmentcanclebook(token(), id).execute();
        ListView rows = view(list, R.id.lv_repairlist);
        tap(rows.getAdapter().getView(0, null, rows), R.id.tv_button);
        assertEquals("该预约已取消", toast());
    }

    @Test
    public void theRepairListFollowsAPush() throws Exception {
        signIn();
        repairOrder(null);
        // The list opens with "from" "1" and one order.
        SonActivity list = open(Constant.MyRepairList, "from", "1");
        ListView rows = view(list, R.id.lv_repairlist);
        assertEquals(1, rows.getAdapter().getCount());
        String id = repairOrder(null);
        push("新订单");
        // After the push the new order appears first, as "RP" plus its id.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("RP" + id, row(rows, 0, R.id.tv_name));
    }
}

/*
 * Robolectric tests that drive the lost-car screens of SonActivity and ParentActivity through
 * taps, typing, map markers and list pulls, then check toasts, view texts and visibility, started
 * intents, and the backend's stored reports and orders. Most tests sign in, build reports through
 * the API helpers, open a screen by its "code" extra, and settle the main looper before asserting.
 * Reports by another account are made while logged in as OWNER, so signIn must follow to switch
 * back. Failing calls come from backend.failCalls(-1), and failCalls(0) lets calls succeed again.
 * The private helpers read list rows by collecting visible texts and build pull gestures from raw
 * touch events.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import activity.ParentActivity;
import activity.PhotoActivity;
import activity.SonActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wq.cycling.R;

import fragmentparent.Fragment_CC;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import util.Constant;

/**
 * Loss reports with a bounty, the owner's reports, and the find-car notices that
 * other users search for. The other party (a finder, another owner) comes from the backend's
 * feeding calls or a second account signed in through the API.
 */
public class LossJobsTest extends JobTest {
    /**
     * The other account. othersLoss reports its cars, and the owner-dial step expects "tel:" plus
     * this value.
     */
    private static final String OWNER = "13900000002";
    /**
     * The address myLoss sends, and the address the report form fills in when a last location is
     * known.
     */
    private static final String PLACE = "福建省福州市鼓楼区五四路";

    // ---------------------------------------------------------------------------- the jobs

    /** A report with the address picker and the bounty's WeChat payment: unpaid, then paid. */
    @Test
    public void aCarReportedLostWithABountyIsPublishedOnlyWhenWeChatPays() throws Exception {
        // Goes through the whole paid path: an empty form, the address picker, the amount, then a
        // failed payment followed by a successful one.
        signIn();
        addCar("小白", null);
        // no fix and no address here: the place comes from the address picker
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // With no arguments the geocoder gets an empty list, so it finds nothing until a place is
        // supplied at the picker step.
        places();
        ParentActivity parent = run(ParentActivity.class, new Intent(app, ParentActivity.class));
        // tv_page3 selects the page that holds Fragment_CC; noticePage later finds that fragment's
        // view.
        click(parent, R.id.tv_page3);
        noticePage(parent).findViewById(R.id.tv_find1).performClick();
        Intent report = started(SonActivity.class);
        // The report screen is started with ReportLoss_C. Running it from this same intent follows
        // the user's path instead of building a new one.
        assertEquals(Constant.ReportLoss_C, report.getIntExtra("code", 0));
        SonActivity son = run(SonActivity.class, report);
        assertTrue(row(son, R.id.lv_devices, 0), row(son, R.id.lv_devices, 0).contains("小白"));
        tapRow(son, R.id.lv_devices, 0);
        assertEquals("电动车名称：小白", text(son, R.id.tv_content1));
        // The last location was cleared above, so the car's address starts empty.
        assertEquals("", text(son, R.id.tv_address));
        // Confirming with no amount only raises a toast; nothing is sent.
        click(son, R.id.tv_sure);
        assertEquals("请输入金额", toast());

        // Opening the picker and confirming before any place is known gives only the wait toast.
        click(son, R.id.ll_address);
        click(son, R.id.tv_sure);
        assertEquals("请等待定位", toast());
        // The geocoder gets its one place before the search text is typed, so the search that
        // settle lets finish lists it as row 0.
        places(place("福建省福州市仓山区上渡路", 26.04, 119.31));
        type(son, R.id.et_search, "上渡路");
        settle();
        tapRow(son, R.id.lv_searchlist, 0);
        assertEquals("福建省福州市仓山区上渡路", text(son, R.id.tv_address));
        // Confirming the picker returns to the form with the picked address kept.
        click(son, R.id.tv_sure);
        assertEquals("福建省福州市仓山区上渡路", text(son, R.id.tv_address));
        type(son, R.id.et_describe, "车座上有划痕");
        click(son, R.id.ll_price);
        type(son, R.id.et_price, "50");
        // tv_next copies the typed amount into tv_price without a unit.
        click(son, R.id.tv_next);
        assertEquals("50", text(son, R.id.tv_price));

        click(son, R.id.tv_sure);
        // The next confirm switches to the payment view, where the price gains a unit suffix.
        assertEquals("报失悬赏金", text(son, R.id.tv_content));
        assertEquals("50元", text(son, R.id.tv_price));
        // WXAPIFactory.paid is not yet set, so the payment ends in the unfinished toast. The form
        // keeps the bare amount, and the backend holds no report.
        pay(son, "支付未完成，报失未发布");
        assertEquals("50", text(son, R.id.tv_price));
        assertTrue(backend.lostReports().isEmpty());

        // With paid set, the same confirm and pay lead to the success toast, and the report is
        // stored.
        WXAPIFactory.paid = true;
        click(son, R.id.tv_sure);
        pay(son, "支付成功");
        view(son, R.id.lv_devices);
        // This is the only report, so the first value is the one just made. Its lat is the picked
        // place's 26.04, not a device location.
        Map<String, Object> lost = backend.lostReports().values().iterator().next();
        assertEquals("1", lost.get("status"));
        assertEquals("50", lost.get("bounty"));
        assertEquals("福建省福州市仓山区上渡路", lost.get("address"));
        assertEquals("26.04", lost.get("lat"));
        assertEquals("车座上有划痕", lost.get("desc"));
    }

    /**
     * A report without a bounty, my reports, and the report's details with PhotoActivity: the typed
     * description reaches the report; the loss time is labelled as such.
     */
    @Test
    public void aFreeReportShowsInMyReportsAndItsDetailsShowTheDescriptionTimeAndPhotos() throws Exception {
        // Same form, but with a zero bounty and a known location: there is no payment step, and
        // the details screen is checked.
        signIn();
        String deviceid = addCar("小白", null);
        // The car's first photo URL; the details screen must pass exactly this to PhotoActivity.
        String photo = photo(deviceid);
        SonActivity son = open(Constant.ReportLoss_A);
        // The account has no reports yet, so the list starts empty.
        assertEquals(0, list(son, R.id.lv_notice).getCount());
        click(son, R.id.tv_mylost);
        tapRow(son, R.id.lv_devices, 0);
        // Here the last location is not cleared, and the address is filled in as PLACE.
        assertEquals(PLACE, text(son, R.id.tv_address));
        type(son, R.id.et_describe, "车座上有划痕");
        click(son, R.id.ll_price);
        // A zero amount sends the report straight on tv_sure, with no payment view, which is why
        // the next tap is on the car list again.
        type(son, R.id.et_price, "0");
        click(son, R.id.tv_next);
        click(son, R.id.tv_sure);
        // back at the car list, which now refuses that car
        tapRow(son, R.id.lv_devices, 0);
        assertEquals("该电动车已报失", toast());

        // Going back reloads my reports; settle lets the reply arrive before the rows are read.
        son.onBackPressed();
        settle();
        // Row texts run together, so the pattern is name, then place, then anything, ending with
        // the searching status.
        assertTrue(row(son, R.id.lv_notice, 0), row(son, R.id.lv_notice, 0).matches("小白" + PLACE + ".*寻找中"));
        tapRow(son, R.id.lv_notice, 0);
        click(son, R.id.tv_more);
        Intent more = started(SonActivity.class);
        assertEquals(Constant.ReportLoss_G, more.getIntExtra("code", 0));
        SonActivity details = run(SonActivity.class, more);
        assertEquals("描述：车座上有划痕", text(details, R.id.tv_content11));
        // The loss time must follow its label in the yyyy-MM-dd HH:mm:ss form.
        assertTrue(text(details, R.id.tv_content9),
                text(details, R.id.tv_content9).matches("丢失时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("丢失地址：" + PLACE, text(details, R.id.tv_content10));
        assertEquals("电机号：MOTOR001", text(details, R.id.tv_content8));
        click(details, R.id.iv_add_photo2);
        // peekNextStartedActivity does not consume the queue, so the later started() still sees
        // only the first photo's intent.
        assertNull("an empty photo opens nothing", shadowOf(app).peekNextStartedActivity());
        click(details, R.id.iv_add_photo1);
        Intent shown = started(PhotoActivity.class);
        assertEquals(photo, shown.getStringExtra("URL"));
        PhotoActivity viewer = run(PhotoActivity.class, shown);
        ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** A record that has no URL for a photo: a tap on that photo opens nothing. */
    @Test
    public void aPhotoWithNoUrlOpensNothing() throws Exception {
        signIn();
        String lostid = myLoss("小白");
        // A null value, not just an empty string, must also open nothing.
        backend.lostReports().get(lostid).put("img2", null);
        SonActivity details = open(Constant.ReportLoss_G, "lostid", lostid);
        click(details, R.id.iv_add_photo2);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** A report with no fix: the place stays empty, not the point 0, 0 and its address. */
    @Test
    public void aReportWithoutAFixLeavesThePlaceEmpty() throws Exception {
        signIn();
        addCar("小白", null);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // With no last location, the form must not use the point 0, 0; the stored lat below is an
        // empty string.
        SonActivity son = open(Constant.ReportLoss_C);
        tapRow(son, R.id.lv_devices, 0);
        assertEquals("", text(son, R.id.tv_address));
        click(son, R.id.ll_price);
        type(son, R.id.et_price, "0");
        click(son, R.id.tv_next);
        click(son, R.id.tv_sure);
        assertEquals("", backend.lostReports().values().iterator().next().get("lat"));
    }

    /** A report that cannot be sent says so. */
    @Test
    public void aReportThatCannotBeSentSaysSo() throws Exception {
        signIn();
        addCar("小白", null);
        SonActivity son = open(Constant.ReportLoss_C);
        tapRow(son, R.id.lv_devices, 0);
        click(son, R.id.ll_price);
        type(son, R.id.et_price, "50");
        click(son, R.id.tv_next);
        // From here every backend call fails, so the send shows R.string.error and stores nothing.
        backend.failCalls(-1);
        click(son, R.id.tv_sure);
        assertEquals(app.getString(R.string.error), toast());
        assertTrue(backend.lostReports().isEmpty());
    }

    /** The car list left before its call fails: nothing is shown for it. */
    @Test
    public void leavingTheCarListBeforeItsCallFailsIsQuiet() throws Exception {
        // Has no assertion of its own. It passes when the failure that arrives after leaving the
        // car list throws nothing, and the notice list can still be found.
        signIn();
        addCar("小白", null);
        SonActivity son = open(Constant.ReportLoss_A);
        backend.failCalls(-1);
        synchronized (backend) {
            // The tap starts the failing call, and the back press leaves the car list before
            // settle delivers the failure.
            view(son, R.id.tv_mylost).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            son.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        view(son, R.id.lv_notice);
    }

    @Test
    public void theOwnerConfirmsTheReturnedCarAndPaysTheBounty() throws Exception {
        // A confirm before any finder applies only gives a toast; once finderApplies adds an
        // order, the confirm dialog names the car and the finder.
        signIn();
        String lostid = myLoss("小白");
        SonActivity son = open(Constant.ReportLoss_A);
        tapRow(son, R.id.lv_notice, 0);
        click(son, R.id.iv_queren);
        assertEquals("暂无人找到您的车辆", toast());

        backend.finderApplies(lostid, "李四", "13700000003");
        click(son, R.id.iv_queren);
        assertTrue(dialogText(R.id.tv_content).contains("小白）已被李四找到并归还给您"));
        // Confirming the return finishes the screen and sets the report's status to 3.
        tapDialog(R.id.tv_sure);
        assertEquals("已确认收车，悬赏金将支付给寻车人", toast());
        assertTrue(son.isFinishing());
        assertEquals("3", backend.lostReports().get(lostid).get("status"));
    }

    /** "没收到车" refuses the finder's claim. */
    @Test
    public void theOwnerRefusesAClaimWhenNoCarCameBack() throws Exception {
        signIn();
        String lostid = myLoss("小白");
        // finderApplies returns the order id, which is used below to read the order's state.
        String orderid = backend.finderApplies(lostid, "李四", "13700000003");
        SonActivity son = open(Constant.ReportLoss_A);
        tapRow(son, R.id.lv_notice, 0);
        click(son, R.id.iv_queren);
        assertEquals("没收到车", dialogText(R.id.tv_cancel));
        // The refuse button sets the order's state to 0, keeps the report at 1, and leaves the
        // screen open.
        tapDialog(R.id.tv_cancel);
        assertEquals("已告知寻车人未收到车辆", toast());
        assertFalse(son.isFinishing());
        assertEquals("0", backend.lostOrders().get(orderid).get("state"));
        assertEquals("1", backend.lostReports().get(lostid).get("status"));
    }

    @Test
    public void theOwnerCancelsAReport() throws Exception {
        signIn();
        String lostid = myLoss("小白");
        SonActivity son = open(Constant.ReportLoss_A);
        tapRow(son, R.id.lv_notice, 0);
        // tv_result asks before cancelling. On confirm, the status becomes 4 and the reloaded row
        // shows the cancelled text.
        click(son, R.id.tv_result);
        assertEquals("确定取消这次报失吗？", dialogText(R.id.tv_content));
        tapDialog(R.id.tv_sure);
        assertEquals("报失已取消", toast());
        assertEquals("4", backend.lostReports().get(lostid).get("status"));
        assertTrue(row(son, R.id.lv_notice, 0), row(son, R.id.lv_notice, 0).contains("已取消"));
    }

    /** A report left before its order's call fails: nothing is shown for it. */
    @Test
    public void leavingAReportBeforeItsCallFailsIsQuiet() throws Exception {
        // The order lookup behind iv_queren fails after the screen is left; it passes if nothing
        // throws.
        signIn();
        myLoss("小白");
        SonActivity son = open(Constant.ReportLoss_A);
        tapRow(son, R.id.lv_notice, 0);
        backend.failCalls(-1);
        synchronized (backend) {
            view(son, R.id.iv_queren).performClick();
            son.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        view(son, R.id.lv_notice);
    }

    /** The notices on the 寻车 page; SonActivity code 57 shows the same list. */
    @Test
    public void theNoticesPageListsOtherUsersLostCarsAndOpensOne() throws Exception {
        // The report is made as OWNER before signIn, so the signed-in account sees it as another
        // user's notice.
        String lostid = othersLoss("小黑");
        signIn();
        ParentActivity parent = run(ParentActivity.class, new Intent(app, ParentActivity.class));
        click(parent, R.id.tv_page3);
        ListView notices = (ListView) noticePage(parent).findViewById(R.id.lv_notice);
        assertEquals(1, notices.getCount());
        // othersLoss sets a bounty of 100, which the row shows with its label and unit.
        assertTrue(row(notices, 0), row(notices, 0).contains("小黑") && row(notices, 0).contains("悬赏100元"));
        tap(notices, 0);
        Intent notice = started(SonActivity.class);
        assertEquals(Constant.FindCarNotice_B, notice.getIntExtra("code", 0));
        assertEquals(lostid, notice.getStringExtra("lostid"));
        // A notice the user has not joined is opened with orderid "0".
        assertEquals("0", notice.getStringExtra("orderid"));

        // Opened on its own with FindCarNotice, the same list shows identical row text and hides
        // the back button.
        SonActivity son = open(Constant.FindCarNotice);
        assertEquals(View.GONE, view(son, R.id.tv_back).getVisibility());
        assertEquals(row(notices, 0), row(son, R.id.lv_notice, 0));
    }

    /** ll_call dials the owner. */
    @Test
    public void aUserJoinsTheSearchCallsTheOwnerAndLeaves() throws Exception {
        String lostid = othersLoss("小黑");
        signIn();
        SonActivity son = notice();
        // Before joining, only the join control shows; the leave control and the found button stay
        // hidden.
        assertEquals(View.VISIBLE, view(son, R.id.ll_start).getVisibility());
        assertEquals(View.GONE, view(son, R.id.ll_end).getVisibility());
        assertEquals(View.GONE, view(son, R.id.iv_zhaodao).getVisibility());
        // the car's photo marker comes a second later; a tap on it opens the details
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second later the map has exactly one marker, and clicking it starts the details with
        // the same lostid.
        AMap map = ((TextureMapView) view(son, R.id.map)).getMap();
        assertEquals(1, map.getMarkers().size());
        map.clickMarker(map.getMarkers().get(0));
        assertEquals(lostid, started(SonActivity.class).getStringExtra("lostid"));

        // Joining swaps the controls and creates an order whose peopletel is the signed-in PHONE.
        click(son, R.id.ll_start);
        assertEquals(View.GONE, view(son, R.id.ll_start).getVisibility());
        assertEquals(View.VISIBLE, view(son, R.id.ll_end).getVisibility());
        assertEquals(View.VISIBLE, view(son, R.id.ll_call).getVisibility());
        assertEquals(View.VISIBLE, view(son, R.id.iv_zhaodao).getVisibility());
        Map<String, Object> order = backend.lostOrders().values().iterator().next();
        assertEquals(PHONE, order.get("peopletel"));

        // right after joining
        click(son, R.id.ll_call);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing dialled", call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + OWNER, call.getDataString());
        // Leaving finishes the screen and sets the order's state to 3.
        click(son, R.id.ll_end);
        assertTrue(son.isFinishing());
        assertEquals("3", order.get("state"));
    }

    /** A notice that has no place: the map shows no car and the screen stays. */
    @Test
    public void aNoticeWithoutAPlaceShowsNoCar() throws Exception {
        String lostid = othersLoss("小黑");
        // Empty lat and lng must leave the map without a marker and must not close the screen.
        backend.lostReports().get(lostid).put("lat", "");
        backend.lostReports().get(lostid).put("lng", "");
        signIn();
        SonActivity son = notice();
        later(1000);
        assertTrue(((TextureMapView) view(son, R.id.map)).getMap().getMarkers().isEmpty());
        assertFalse(son.isFinishing());
    }

    /** A notice of a car that has no photos: the car still shows where it was lost. */
    @Test
    public void aNoticeWithoutPhotosShowsTheCarWhereItWasLost() throws Exception {
        String lostid = othersLoss("小黑");
        // With no first photo, the marker still appears at the report's latitude, 26.08 from
        // othersLoss.
        backend.lostReports().get(lostid).put("img1", "");
        signIn();
        SonActivity son = notice();
        later(1000);
        AMap map = ((TextureMapView) view(son, R.id.map)).getMap();
        assertEquals(1, map.getMarkers().size());
        assertEquals(26.08, map.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    /** The notice's view made again (the fragment kept) shows the car on its own map. */
    @Test
    public void aNoticeShownAgainShowsTheCarOnItsMap() throws Exception {
        othersLoss("小黑");
        signIn();
        SonActivity son = notice();
        later(1000);
        // Detaching and attaching the same fragment rebuilds its view. executePendingTransactions
        // runs each commit at once, so the new map exists before waiting another second.
        android.support.v4.app.FragmentManager fragments = son.getSupportFragmentManager();
        android.support.v4.app.Fragment page = fragments.findFragmentById(R.id.contentfragment);
        fragments.beginTransaction().detach(page).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(page).commit();
        fragments.executePendingTransactions();
        settle();
        later(1000);
        assertEquals(1, ((TextureMapView) view(son, R.id.map)).getMap().getMarkers().size());
    }

    @Test
    public void aSearcherReportsTheCarFound() throws Exception {
        String lostid = othersLoss("小黑");
        signIn();
        // Joining through the API first makes the found button usable without tapping ll_start.
        api().follow(token(), lostid).execute();
        SonActivity son = notice();
        click(son, R.id.iv_zhaodao);
        assertTrue(dialogText(R.id.tv_content).contains("找到车辆（小黑）归还给车主后，您将获得悬赏金"));
        // Reporting the car found finishes the screen, sets the order's state to 1 and the
        // report's status to 2.
        tapDialog(R.id.tv_sure);
        assertEquals("已通知车主确认收车", toast());
        assertTrue(son.isFinishing());
        assertEquals("1", backend.lostOrders().values().iterator().next().get("state"));
        assertEquals("2", backend.lostReports().get(lostid).get("status"));
    }

    /** Code 28 from the notices page. */
    @Test
    public void myFollowsListTheNoticesJoinedAndOpenOne() throws Exception {
        // Two notices, only the first joined. The follows screen (FindCarNotice_A, opened from
        // tv_find3) must list just that one.
        String joined = othersLoss("小黑");
        othersLoss("小红");
        signIn();
        api().follow(token(), joined).execute();
        SonActivity page = open(Constant.FindCarNotice);
        assertEquals(2, list(page, R.id.lv_notice).getCount());
        click(page, R.id.tv_find3);
        Intent follows = started(SonActivity.class);
        assertEquals(Constant.FindCarNotice_A, follows.getIntExtra("code", 0));
        SonActivity son = run(SonActivity.class, follows);
        assertEquals(1, list(son, R.id.lv_notice).getCount());
        assertTrue(row(son, R.id.lv_notice, 0).contains("小黑"));
        tapRow(son, R.id.lv_notice, 0);
        Intent notice = started(SonActivity.class);
        assertEquals(joined, notice.getStringExtra("lostid"));
        // There is a single order, so its key is the orderid the follows row must pass on.
        assertEquals(backend.lostOrders().keySet().iterator().next(), notice.getStringExtra("orderid"));
    }

    /** A load of my follows that fails says so. */
    @Test
    public void myFollowsSayWhenTheyCannotLoad() throws Exception {
        String joined = othersLoss("小黑");
        signIn();
        api().follow(token(), joined).execute();
        SonActivity son = open(Constant.FindCarNotice_A);
        backend.failCalls(-1);
        // The failing load-more keeps the one loaded row and shows R.string.error.
        pullUp(list(son, R.id.lv_notice));
        assertEquals(app.getString(R.string.error), toast());
        assertEquals(1, list(son, R.id.lv_notice).getCount());
    }

    // ---------------------------------------------------------------------------- rules and errors

    /** The notice list pages by 30: a pull at its end appends the next page. */
    @Test
    public void theNoticeListLoadsItsNextPageOnAPullAtItsEnd() throws Exception {
        // Makes 31 reports named 车0 to 车30. The list shows the last made first, so row 0 is 车30
        // and the 31st row, appended by the pull, is 车0.
        for (int i = 0; i < 31; i++) {
            othersLoss("车" + i);
        }
        signIn();
        SonActivity son = open(Constant.FindCarNotice);
        ListView notices = list(son, R.id.lv_notice);
        assertEquals(30, notices.getCount());
        assertTrue(row(notices, 0).contains("车30"));
        pullUp(notices);
        assertEquals(31, notices.getCount());
        assertTrue(row(notices, 30).contains("车0"));
    }

    /**
     * A pull on the notice list that fails says so, and a screen left within the
     * second that a pull waits is gone quietly.
     */
    @Test
    public void aFailedPullOnTheNoticeListSaysSoAndLeavingRightAfterAPullIsQuiet() throws Exception {
        othersLoss("小黑");
        signIn();
        // An ActivityController, rather than run, so the screen can be paused, stopped and
        // destroyed in the middle of a pull.
        org.robolectric.android.controller.ActivityController<SonActivity> son = org.robolectric.Robolectric
                .buildActivity(SonActivity.class, new Intent(app, SonActivity.class).putExtra("code", Constant.FindCarNotice)).setup();
        settle();
        ListView notices = list(son.get(), R.id.lv_notice);
        assertEquals(1, notices.getCount());

        backend.failCalls(-1);
        pullDown(notices);
        // The pull's call is answered only after about a second, so the looper idles 1100 ms
        // before the error toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        settle();
        assertEquals(app.getString(R.string.error), toast());
        assertEquals(1, notices.getCount());

        backend.failCalls(0);
        pullDown(notices);
        // This pull succeeds, but the screen is destroyed before the delay ends. The second half
        // passes if the late reply throws nothing.
        son.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        settle();
    }

    /** A notice whose owner has cancelled it meanwhile cannot be joined. */
    @Test
    public void joiningAnEndedSearchShowsWhy() throws Exception {
        String lostid = othersLoss("小黑");
        signIn();
        SonActivity son = notice();
        // The owner cancels through the API while the notice is open; signIn switches back before
        // the join is tried.
        api().login(OWNER, PASSWORD).execute();
        api().cancle(token(), lostid).execute();
        signIn();
        click(son, R.id.ll_start);
        assertEquals("该报失已结束", toast());
        assertEquals(View.VISIBLE, view(son, R.id.ll_start).getVisibility());
        // The refused join shows the ended toast, keeps ll_start visible and creates no order.
        assertTrue(backend.lostOrders().isEmpty());
    }

    /** Joining, reporting the car found and leaving, when they cannot be sent, say so. */
    @Test
    public void aSearchersStepsThatCannotBeSentSaySo() throws Exception {
        othersLoss("小黑");
        signIn();
        SonActivity son = notice();
        backend.failCalls(-1);
        // A failing join creates no order. After failCalls(0) the join goes through, so the found
        // and leave steps can be tried failing.
        click(son, R.id.ll_start);
        assertEquals(app.getString(R.string.error), toast());
        assertTrue(backend.lostOrders().isEmpty());

        backend.failCalls(0);
        click(son, R.id.ll_start);
        click(son, R.id.iv_zhaodao);
        backend.failCalls(-1);
        // ShadowToast.reset clears earlier toasts so toast() can only return the one raised by the
        // next failing step.
        ShadowToast.reset();
        tapDialog(R.id.tv_sure);
        assertEquals(app.getString(R.string.error), toast());
        ShadowToast.reset();
        click(son, R.id.ll_end);
        assertEquals(app.getString(R.string.error), toast());
        assertFalse(son.isFinishing());
        // Neither failed step changed the order, and the failed leave keeps the screen open.
        assertEquals("0", backend.lostOrders().values().iterator().next().get("state"));
    }

    /** A claim withdrawn while the owner reads it cannot be confirmed: the message shows, the screen stays. */
    @Test
    public void confirmingAWithdrawnClaimShowsWhy() throws Exception {
        signIn();
        String lostid = myLoss("小白");
        backend.finderApplies(lostid, "李四", "13700000003");
        SonActivity son = open(Constant.ReportLoss_A);
        tapRow(son, R.id.lv_notice, 0);
        click(son, R.id.iv_queren);
        // The finder's account withdraws through unfollow while the confirm dialog is already
        // shown, then signIn switches back.
        backend.addAccount("13700000003", PASSWORD);
        api().login("13700000003", PASSWORD).execute();
        api().unfollow(token(), lostid).execute();
        signIn();
        tapDialog(R.id.tv_sure);
        // The confirm is refused with a message; the screen stays and the report keeps status 1.
        assertEquals("寻车人尚未确认找到车辆", toast());
        assertFalse(son.isFinishing());
        assertEquals("1", backend.lostReports().get(lostid).get("status"));
    }

    /** My reports: any reply but success empties the list and shows the message. */
    @Test
    public void myReportsEmptyWhenTheReloadFails() throws Exception {
        signIn();
        myLoss("小白");
        SonActivity son = open(Constant.ReportLoss_A);
        assertEquals(1, list(son, R.id.lv_notice).getCount());
        click(son, R.id.tv_mylost);
        // After backend.reset the reload gets a reply other than success, so the list is emptied
        // and the reply's message is shown.
        backend.reset();
        son.onBackPressed();
        settle();
        assertEquals("登录已失效，请重新登录", toast());
        assertEquals(0, list(son, R.id.lv_notice).getCount());
    }

    // ---------------------------------------------------------------------------- helpers

    /** A car of the signed-in account reported lost (bounty 50, paid): its lostid. */
    private String myLoss(String name) throws Exception {
        // Reports with LAT, LNG and PLACE, then marks the request paid by its requestno.
        String deviceid = addCar(name, null);
        String requestno = api().report(token(), deviceid, String.valueOf(LAT), String.valueOf(LNG), PLACE, "50", "2000", "")
                .execute().body().getData().getRequestno();
        api().pay_success(token(), requestno).execute();
        // Takes the first stored key, so it returns this report only while no other report exists
        // yet.
        return backend.lostReports().keySet().iterator().next();
    }

    /** A car of the account OWNER reported lost through the API (bounty 100, paid): its lostid. */
    private String othersLoss(String name) throws Exception {
        // Logs in as OWNER, so token() gives OWNER's token for the calls below and stays so until
        // the caller signs in again.
        backend.addAccount(OWNER, PASSWORD);
        api().login(OWNER, PASSWORD).execute();
        String deviceid = addCar(name, null);
        photo(deviceid);
        bean.EntityForSimple report = api().report(token(), deviceid, "26.08", "119.30", "福州市台江区", "100", "2000", "黑色")
                .execute().body().getData();
        api().pay_success(token(), report.getRequestno()).execute();
        // The lostid comes from the report reply itself, so repeated calls each return their own
        // id.
        return report.getLostid();
    }

    /** The car gets a first photo: its URL. */
    private String photo(String deviceid) throws Exception {
        // The URL is built from the backend's base URL and the device id, so each car gets a
        // different one.
        String url = backend.baseUrl() + "files/car" + deviceid + ".jpg";
        // Only the photo argument is non-null in this call.
        api().deviceSet(token(), deviceid, null, null, null, null, null, null, null, null, null, url, null, null, null).execute();
        return url;
    }

    /** The first notice opened from the list of code 57 (the notices page). */
    private SonActivity notice() {
        // Opens the notices screen and taps row 0, then runs the SonActivity that the tap started.
        SonActivity page = open(Constant.FindCarNotice);
        tapRow(page, R.id.lv_notice, 0);
        return run(SonActivity.class, started(SonActivity.class));
    }

    /** The phone's Geocoder finds these places (any name, any point). */
    private void places(Address... found) {
        // Arrays.asList of the varargs; with no arguments the geocoder returns an empty list.
        shadowOf(GeocodeSearch.geocoder(app)).setFromLocation(java.util.Arrays.asList(found));
    }

    /**
     * An Address with one address line and the given point, which is all the picker reads in these
     * tests.
     */
    private static Address place(String line, double lat, double lng) {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /** Taps the pay button and waits for WeChat's answer and the backend's reply to it. */
    private void pay(SonActivity son, final String answer) {
        // waitFor repeats until the toast equals the expected answer, then settle lets the backend
        // reply that follows it arrive.
        click(son, R.id.tv_pay);
        waitFor(answer, () -> answer.equals(toast()));
        settle();
    }

    private View noticePage(ParentActivity parent) {
        // Scans the fragments for the Fragment_CC instance and returns its view; if there is none,
        // it fails with an AssertionError.
        for (android.support.v4.app.Fragment page : parent.getSupportFragmentManager().getFragments()) {
            if (page instanceof Fragment_CC) {
                return page.getView();
            }
        }
        throw new AssertionError("no notices page");
    }

    private ListView list(Activity activity, int id) {
        // view's result is cast to ListView by the return type, so a wrong id fails here with a
        // ClassCastException.
        return view(activity, id);
    }

    private void tapRow(Activity activity, int id, int position) {
        tap(list(activity, id), position);
    }

    private void tap(ListView list, int position) {
        // Builds a fresh row view from the adapter and passes the position as both position and
        // id; settle then lets any call the tap started finish.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private String row(Activity activity, int id, int position) {
        return row(list(activity, id), position);
    }

    /** The texts a row shows, one after another. */
    private static String row(ListView list, int position) {
        // Reads a newly built row from the adapter, not the view on screen, so the row does not
        // need to be laid out.
        StringBuilder texts = new StringBuilder();
        collect(list.getAdapter().getView(position, null, list), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Subtrees that are GONE or INVISIBLE add nothing, so the row text only holds what the
        // user sees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Texts are appended with no separator, in depth-first child order.
            texts.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private String dialogText(int id) {
        // Finds the view by id in the dialog() view and returns its text as a String.
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private void tapDialog(int id) {
        dialog().findViewById(id).performClick();
        settle();
    }

    /** A finger pulls the list down from its first row, past the header: refresh. */
    private void pullDown(ListView list) {
        // The list's parent receives the touches, since that parent handles the pull.
        View spring = (View) list.getParent();
        float x = spring.getWidth() / 2f;
        // Starts at 10% of the height; ten moves of 8% each end at 90%, with moves 10 ms apart and
        // the lift at 200 ms.
        float y = spring.getHeight() * 0.1f;
        long t = SystemClock.uptimeMillis();
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            y += spring.getHeight() * 0.08f;
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // 100 ms of looper time lets the release be handled before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger pulls the list up from its last row, past the footer: load more. */
    private void pullUp(ListView list) {
        // Scrolling to the last row first puts the list at its end, so an upward drag triggers
        // loading more instead of a scroll.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View spring = (View) list.getParent();
        float x = spring.getWidth() / 2f;
        // Mirrors pullDown: it starts at 90% of the height and ends at 10% after ten moves of 8%.
        float y = spring.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            y -= spring.getHeight() * 0.08f;
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // 1100 ms covers the second the load waits before its call, and settle then delivers the
        // reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        settle();
    }
}

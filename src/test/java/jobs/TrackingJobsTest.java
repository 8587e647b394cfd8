/*
 * Drives the tracking features through the real activities and fragments against the test backend.
 * Each test signs in, adds cars and tracker reports on the backend, and opens screens. It then
 * taps, drags, pulls or picks dates, and checks both the UI and the car and fence records the
 * backend stores. Replays are timed by moving the main looper's clock forward one segment at a
 * time. Several tests tap and leave a screen while holding the backend's monitor. The calls made
 * then are still under way when the activity is destroyed, and the settle after the block lets
 * them end with no screen left to receive them.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import SoldeLio.DeviceList;
import SoldeLio.MainItem_A;
import SoldeLio.MainItem_B;
import SoldeLio.MainItem_C;
import SoldeLio.MainItem_D;

import activity.ParentActivity;
import activity.SonActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.wq.cycling.R;

import fragmentparent.Fragment_A;
import fragmentparent.Fragment_B;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import service.ApiUtil;

import util.myview.SwitchView;

/** Arming, live position, track replay, the home map, fences and alarms. */
public class TrackingJobsTest extends JobTest {
    /**
     * The tracker id that trackedCar binds and that drive reports under. Alarm and replay data for
     * the home car are filed against it.
     */
    private static final String IMEI = "860000000000001";
    /**
     * The address text the tests expect on the live, trace, alarm and fence screens and in saved
     * fences.
     */
    private static final String ADDRESS = "福建省福州市鼓楼区五四路";

    // ------------------------------------------------------------------------------ helpers

    /** The signed-in account's car 小白, with a tracker that has reported once from (lat, lng). */
    private String trackedCar(String lat, String lng) throws Exception {
        // Signs in before adding the car, since the car is added for the signed-in account.
        signIn();
        String car = addCar("小白", IMEI);
        // The arguments are the position, speed 15 and power 80; the live page later shows these
        // as 15km/h and 80%. The last two, the time and the alarm type, are left null, so this
        // report is not an alarm.
        backend.trackerReport(IMEI, lat, lng, "15", "80", null, null);
        return car;
    }

    /** The main screen after sign-in, once the map has loaded and the phone has its first fix. */
    private ParentActivity home() {
        ParentActivity parent = run(ParentActivity.class, new Intent(app, ParentActivity.class));
        // The 1.5 s wait covers the map load and the first location fix named above, so callers
        // can assert on map contents at once.
        later(1500);
        return parent;
    }

    /** An activity built as run() builds it, with its controller, so that the user can leave it. */
    private <T extends Activity> ActivityController<T> leavable(Class<T> type, Intent intent) {
        ActivityController<T> screen;
        // As run() does, setup and the first 100 ms of main-looper work happen while the backend
        // is held. settle runs only after the lock is released, so the calls that setup started
        // can then finish.
        synchronized (backend) {
            screen = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle();
        return screen;
    }

    /** The user leaves the screen (Back): it is paused, stopped and destroyed. */
    private static void leave(ActivityController<?> screen) {
        // Pause, stop and destroy go in lifecycle order, and the controller runs each of them at
        // once.
        screen.pause().stop().destroy();
    }

    /** A tap while the backend is held: the call it makes stays under way (no settle). */
    private static void tapHeld(View v) {
        // Only the main looper is idled, so the click's posted work runs. Unlike tap, nothing
        // waits here for the backend call the click started.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass for the app's timers (threads of their own), running the main looper. */
    private void pass(long ms) throws InterruptedException {
        // Loops on the wall clock, not idleFor, because the timers run on threads of their own and
        // only fire as real time passes. Each 10 ms pause is followed by an idle so their
        // callbacks to the main looper run; pass(11000) is about 1100 rounds.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        settle();
    }

    /** The user drags the time line to progress and lets go. */
    private void drag(SeekBar timeline, int progress) {
        // Calls the listener's three methods in the order a real touch would, with fromUser true.
        // Code that acts only on user changes or on release therefore runs, which setProgress
        // alone would not do.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(timeline).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(timeline);
        drag.onProgressChanged(timeline, progress, true);
        drag.onStopTrackingTouch(timeline);
        settle();
    }

    /** The screen the app started last, running. */
    private SonActivity next() {
        // Sub-screens are SonActivity instances told apart by their intent, so the latest started
        // one is taken and run.
        return run(SonActivity.class, started(SonActivity.class));
    }

    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment in the activity's manager that is an instance of the class. A
        // missing page throws AssertionError, so it counts as a test failure rather than an error.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T in(Fragment fragment, int id) {
        // The assert names a missing view by its resource entry name. The unchecked cast lets the
        // caller's declared type choose T, so a wrong type shows up as a ClassCastException where
        // the result is used.
        View v = fragment.getView().findViewById(id);
        assertNotNull("no view " + fragment.getResources().getResourceEntryName(id), v);
        return (T) v;
    }

    private void tap(View v) {
        // settle after the click lets the call it starts, and what that call shows, finish before
        // the next assertion; tapHeld is the variant that does not wait.
        v.performClick();
        settle();
    }

    private void tap(Fragment fragment, int id) {
        tap(in(fragment, id));
    }

    private static String text(Fragment fragment, int id) {
        // Reads the view's current text; an id that is not a TextView fails with
        // ClassCastException.
        return ((TextView) in(fragment, id)).getText().toString();
    }

    /** One of the home page's own tabs 服务 围栏 追踪 轨迹 (1-4), over the map. */
    private void homeTab(ParentActivity parent, int tab) {
        // Tabs are numbered 1 to 4 as on screen, so tab 1 is index 0 and any other number throws
        // ArrayIndexOutOfBoundsException. The lookup goes through Fragment_A's title bar because
        // the tabs live inside it.
        int[] tabs = {R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4};
        tap(in(page(parent, Fragment_A.class), R.id.ll_titleview).findViewById(tabs[tab - 1]));
    }

    private static AMap map(Activity activity) {
        // There are two overloads because a sub-screen holds its map in the activity layout, while
        // the home page holds it in Fragment_A's view.
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    private static AMap map(Fragment fragment) {
        return ((MapView) in(fragment, R.id.map)).getMap();
    }

    private static int icon(ImageView view) {
        // Identifies a drawable by the resource id Robolectric recorded when it was made, so tests
        // can compare icons with R.mipmap ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The texts of a list's rows (name, then the other lines shown). */
    private static List<String> rows(ListView list) {
        // Each row is built fresh through the adapter's getView with no recycled view. The text
        // therefore reflects the adapter's data now, not what the ListView last laid out.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(row(list, i));
        }
        return rows;
    }

    private static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        // The name comes first, then " | " and each of the content and time lines that is VISIBLE;
        // a GONE or INVISIBLE line is left out. For example, name 小白 with content 超速报警 and a shown
        // time gives "小白 | 超速报警 | " followed by that time.
        StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.tv_name)).getText());
        for (int id : new int[]{R.id.tv_content, R.id.tv_time}) {
            TextView line = (TextView) row.findViewById(id);
            if (line.getVisibility() == View.VISIBLE) s.append(" | ").append(line.getText());
        }
        return s.toString();
    }

    /** Taps the delete button of row i, then a button of the confirmation dialog. */
    private void deleteRow(ListView list, int i, int button) {
        // The delete button is taken from a freshly built row, so the tap reaches whatever
        // listener getView set on it.
        tap(list.getAdapter().getView(i, null, list).findViewById(R.id.tv_button));
        Dialog dialog = dialog();
        // The confirmation must be showing before its button is pressed; the tests pass
        // R.id.tv_sure or R.id.tv_cancel.
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(button));
    }

    private void tapRow(ListView list, int i) {
        // Position and id are both i, and the row view passed is a fresh one; the list's item
        // click listener runs as it would for a user tap.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle();
    }

    /** The tap of a feature in the bottom bar's 功能 menu (1 设防, 2 追踪, ...). */
    private void menu(ParentActivity parent, int entry) {
        // Opens the menu dialog from the bottom bar, then taps one of its six entries, numbered
        // from 1.
        click(parent, R.id.tv_menu);
        int[] entries = {R.id.tv_menu1, R.id.tv_menu2, R.id.tv_menu3, R.id.tv_menu4, R.id.tv_menu5, R.id.tv_menu6};
        tap(dialog().findViewById(entries[entry - 1]));
    }

    /** On the me page, a button of the car card (轨迹, 围栏, 报警设置 ...); the screen it opens. */
    private SonActivity meCard(ParentActivity parent, int button) {
        // Switches to the fourth bottom tab first because the car card is on the DeviceList page.
        // The button tapped there starts a SonActivity, which is then run.
        click(parent, R.id.tv_page4);
        tap(page(parent, DeviceList.class), button);
        return next();
    }

    /** Points 0.001° apart going north from (lat, lng), reported by the tracker today. */
    private List<LatLng> drive(double lat, double lng, int n) {
        List<LatLng> points = new ArrayList<>();
        // Each point is reported with speed 20, power 80 and no time or alarm type. For example,
        // drive(26.08, 119.30, 3) reports latitudes 26.08, 26.081 and 26.082 at longitude 119.30.
        // The returned LatLng objects hold exactly the values reported, so tests can compare them
        // with what the map draws.
        for (int i = 0; i < n; i++) {
            LatLng p = new LatLng(lat + i * 0.001, lng);
            points.add(p);
            backend.trackerReport(IMEI, p.latitude + "", p.longitude + "", "20", "80", null, null);
        }
        return points;
    }

    /**
     * Plays a drawn track (the car marker is the third marker, after the start and end points) and
     * returns where the car stands after each step's time, a step taking 5 ms a metre at speed 慢.
     */
    private List<LatLng> play(AMap map, ImageView playButton, List<LatLng> points, int speed) {
        // Index 2 depends on the start and end markers being added before the car.
        Marker car = map.getMarkers().get(2);
        tap(playButton);
        // The 100 ms after the play tap lets playback begin before the steps are timed.
        later(100);
        List<LatLng> seen = new ArrayList<>();
        for (int i = 1; i < points.size(); i++) {
            // Each step moves the looper's clock on by that segment's time: 5 ms per metre, then
            // divided by speed, 1 for 慢 and 2 for 快. Points 0.001° of latitude apart are about 111
            // m, so a step is roughly 556 ms at speed 1 and 278 ms at speed 2. The int cast
            // applies before the integer division.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                    (int) (5 * AMapUtils.calculateLineDistance(points.get(i - 1), points.get(i))) / speed));
            // The car is sampled once after each step, so the list has one entry fewer than the
            // points.
            seen.add(car.getPosition());
        }
        return seen;
    }

    /** Every point after the first in turn, then back at the start (the last step rewinds). */
    private static List<LatLng> everyStep(List<LatLng> points) {
        // For n points the expected list is points 1 to n-2, then point 0, because the last step
        // lands back on the start rather than on the final point. With six points it is p1, p2,
        // p3, p4, p0. At least two points are needed.
        List<LatLng> steps = new ArrayList<>(points.subList(1, points.size() - 1));
        steps.add(points.get(0));
        return steps;
    }

    /** A pull on a pull-to-refresh list, let go well past its header (down) or footer (up). */
    private void pull(View spring, boolean down) {
        // All events share one timestamp. Pulling down presses at y 20, moves in 40-pixel steps up
        // to 1180 (the loop stops before passing 1200) and lets go at 1200. Pulling up presses at
        // 1200, moves down to 40 and lets go at 20, since the release is at 1200 - from + 20.
        long t = SystemClock.uptimeMillis();
        int from = down ? 20 : 1200;
        int step = down ? 40 : -40;
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int y = from + step; y >= 20 && y <= 1200; y += step) {
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200 - from + 20, 0));
        settle();
    }

    /** Picks a day and time in the date picker dialog that is showing. */
    private void pickTime(int hour, int minute) {
        // DatePicker months start at 0, so 0 is January. The day is always the same one, and only
        // the hour and minute change between calls. tv_sure then confirms the choice.
        Dialog picker = dialog();
        ((android.widget.DatePicker) picker.findViewById(R.id.dp_date)).updateDate(2026, 0, 1);
        ((android.widget.TimePicker) picker.findViewById(R.id.tp_time)).setHour(hour);
        ((android.widget.TimePicker) picker.findViewById(R.id.tp_time)).setMinute(minute);
        tap(picker.findViewById(R.id.tv_sure));
    }

    private Map<String, Object> onlyFence() {
        // Fails unless the backend holds exactly one fence, then returns that fence's stored
        // fields keyed by name.
        assertEquals(1, backend.fences().size());
        return backend.fences().values().iterator().next();
    }

    // ------------------------------------------------------------------------------ arming

    @Test
    public void theHomeShieldArmsAndDisarmsTheCar() throws Exception {
        // The car has a tracker, so the home shield is shown and starts unarmed.
        String car = trackedCar("26.0800", "119.3000");
        ParentActivity parent = home();
        MainItem_A service = page(parent, MainItem_A.class);
        ImageView shield = in(service, R.id.iv_setsafe);
        assertEquals(View.VISIBLE, shield.getVisibility());
        assertEquals(R.mipmap.icon_setsafeun, icon(shield));

        // Each tap settles, so the backend's defence flag has been written before it is read. The
        // icon must follow the flag on every toggle.
        tap(shield);
        assertEquals(true, car(car).get("defence"));
        assertEquals(R.mipmap.icon_setsafeis, icon(shield));
        tap(shield);
        assertEquals(false, car(car).get("defence"));
        assertEquals(R.mipmap.icon_setsafeun, icon(shield));
    }

    /** The car picked on the home map is the menu's car, with no me-page card picked first. */
    @Test
    public void fortifyFromTheMenuArmsTheCarPickedOnTheHomeMapAndARefusalTurnsTheSwitchBack() throws Exception {
        String first = trackedCar("26.0800", "119.3000");
        String car = addCar("小蓝", "860000000000009");
        backend.trackerReport("860000000000009", "26.0700", "119.2900", "0", "80", null, null);
        ParentActivity parent = home();
        // Picks the second row, 小蓝, in the home car list. The fortify screen opened from the menu
        // must then act on that car, while the first car's flag stays false.
        tap(page(parent, Fragment_A.class), R.id.tv_select);
        tapRow(in(page(parent, Fragment_A.class), R.id.lv_carlist), 1);
        assertEquals("小蓝", text(page(parent, Fragment_A.class), R.id.tv_select));
        menu(parent, 1);
        SonActivity fortify = next();
        assertEquals("设防", text(fortify, R.id.tv_title));
        SwitchView armed = view(fortify, R.id.switchview1);
        assertFalse(armed.isOpened());

        tap(armed);
        assertEquals("设防成功", toast());
        assertEquals(true, car(car).get("defence"));
        assertEquals(false, car(first).get("defence"));

        // the tracker was unbound meanwhile: disarming is refused and the switch stays on
        ApiUtil.getApiService().unbind(token(), car).execute();
        // The switch still shows on from the arming above, so this tap asks to disarm the car that
        // is no longer bound.
        tap(armed);
        assertEquals("该车辆未绑定定位器", toast());
        assertTrue(armed.isOpened());
    }

    @Test
    public void aServerErrorOnArmingTurnsTheSwitchBack() throws Exception {
        String car = trackedCar("26.0800", "119.3000");
        ParentActivity parent = home();
        menu(parent, 1);
        SwitchView armed = view(next(), R.id.switchview1);
        // The failure is set only after the fortify screen has loaded, so only the arming call
        // meets it.
        backend.failCalls(500);
        tap(armed);
        assertFalse(armed.isOpened());
        assertEquals(false, car(car).get("defence"));
    }

    /** The user leaves the app while the home pages' calls are under way, and they fail. */
    @Test
    public void callsFailingAfterTheUserLeftTheHomePageEndQuietly() throws Exception {
        String car = trackedCar("26.0800", "119.3000");
        // The saved fence gives the fence tab a row whose delete button is tapped below; it must
        // survive.
        api().saveSafeRegion(token(), car, "", "119.31", "26.09", "300", "家", "", "true", "true").execute();
        ActivityController<ParentActivity> screen = leavable(ParentActivity.class, new Intent(app, ParentActivity.class));
        later(1500);
        ParentActivity parent = screen.get();
        // Visiting the fence tab once and returning to tab 1 leaves the fence page's views in
        // place for the taps below.
        homeTab(parent, 2);
        homeTab(parent, 1);
        View tabs = in(page(parent, Fragment_A.class), R.id.ll_titleview);
        ListView fences = in(page(parent, MainItem_B.class), R.id.lv_safe);
        // Every tap in this block happens while the backend is held and every call is set to fail.
        // Each call is still under way when leave destroys the screen, and the settle after the
        // block lets them all end.
        synchronized (backend) {
            backend.failCalls(-1);
            tapHeld(in(page(parent, MainItem_A.class), R.id.iv_setsafe));
            tapHeld(tabs.findViewById(R.id.tv_tab2));
            tapHeld(fences.getAdapter().getView(0, null, fences).findViewById(R.id.tv_button));
            tapHeld(dialog().findViewById(R.id.tv_sure));
            tapHeld(tabs.findViewById(R.id.tv_tab3));
            tapHeld(tabs.findViewById(R.id.tv_tab4));
            tapHeld(in(page(parent, MainItem_D.class), R.id.tv_time1));
            leave(screen);
        }
        settle();
        // The failed calls changed nothing: the car stays unarmed and the fence 家 is still stored.
        assertEquals(false, car(car).get("defence"));
        assertEquals("家", onlyFence().get("name"));
    }

    // ------------------------------------------------------------------------------ live position

    @Test
    public void followingTheCarOnTheHomePageShowsItsStateAndDrawsItsWay() throws Exception {
        // The report at 26.08, 119.30 with speed 15 and power 80 is what the live page shows
        // first.
        trackedCar("26.0800", "119.3000");
        ParentActivity parent = home();
        homeTab(parent, 3);
        MainItem_C live = page(parent, MainItem_C.class);
        assertEquals("小白", text(live, R.id.tv_devicename));
        assertEquals("在线", text(live, R.id.tv_state));
        assertEquals("80%", text(live, R.id.tv_power));
        assertEquals("15km/h", text(live, R.id.tv_speed));
        assertEquals(ADDRESS, text(live, R.id.tv_address));

        // A second report moves the car and changes its speed, so the followed marker and the
        // speed text have something new to show.
        backend.trackerReport(IMEI, "26.0810", "119.3010", "22", "79", null, null);
        ImageView follow = in(live, R.id.iv_starttrace);
        tap(follow);
        assertEquals(R.mipmap.icon_endtrace, icon(follow));
        AMap map = map(page(parent, Fragment_A.class));
        // Polled rather than asserted at once, because the marker update arrives some time after
        // the tap.
        waitFor("the car drawn where it is", () -> map.getMarkers().size() == 1
                && map.getMarkers().get(0).getPosition().equals(new LatLng(26.081, 119.301)));
        // One polyline, the way drawn while following.
        assertEquals(1, map.getPolylines().size());
        assertEquals("22km/h", text(live, R.id.tv_speed));

        tap(follow);
        assertEquals(R.mipmap.icon_starttrace, icon(follow));
    }

    @Test
    public void followingStopsWhenTheFollowPageIsOpenedAgainAndWhenTheAppIsLeft() throws Exception {
        trackedCar("26.0800", "119.3000");
        ActivityController<ParentActivity> screen = leavable(ParentActivity.class, new Intent(app, ParentActivity.class));
        // The 1.5 s wait matches home(), which is not used here so that the controller is kept for
        // leaving later.
        later(1500);
        ParentActivity parent = screen.get();
        homeTab(parent, 3);
        ImageView follow = in(page(parent, MainItem_C.class), R.id.iv_starttrace);
        AMap map = map(page(parent, Fragment_A.class));
        tap(follow);
        waitFor("the car followed", () -> map.getPolylines().size() == 1);

        // the user swipes on to the replay page, then taps 追踪 again: it shows not following
        ((android.support.v4.view.ViewPager) in(page(parent, Fragment_A.class), R.id.viewpager)).setCurrentItem(3, true);
        // The smooth scroll to page index 3, the replay page, needs time to finish before tab 3 is
        // tapped again.
        later(1600);
        homeTab(parent, 3);
        assertEquals(R.mipmap.icon_starttrace, icon(follow));
        // Eleven seconds runs past a 10 s poll, so a polyline would reappear if following had
        // stayed on.
        pass(11000);
        assertTrue(map.getPolylines().isEmpty());

        // following, the user leaves the app and opens it again: the home map stays where it is
        tap(follow);
        // Following is turned on again so that a follow is running when the screen is left.
        waitFor("the car followed", () -> map.getPolylines().size() == 1);
        leave(screen);
        // home() builds a fresh main screen, and its camera target is read as the user first sees
        // it.
        AMap home = map(page(home(), Fragment_A.class));
        LatLng shown = home.getCameraPosition().target;
        pass(11000);
        // After another poll's worth of time, a follow left running from the destroyed screen must
        // not have moved the new map.
        assertEquals(shown, home.getCameraPosition().target);
    }

    @Test
    public void traceFromTheMenuShowsTheCarWhereItIs() throws Exception {
        trackedCar("26.0800", "119.3000");
        ParentActivity parent = home();
        // Opening the track screen from the me card first picks that card's car for the menu's
        // trace entry.
        meCard(parent, R.id.tv_track);
        menu(parent, 2);
        SonActivity trace = next();
        assertEquals("小白", text(trace, R.id.tv_devicename));
        assertEquals("在线", text(trace, R.id.tv_state));
        assertEquals("80%", text(trace, R.id.tv_power));
        assertEquals(ADDRESS, text(trace, R.id.tv_address));
        AMap map = map(trace);
        // The marker and the camera both sit on the tracker's single report.
        assertEquals(new LatLng(26.08, 119.3), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(26.08, 119.3), map.getCameraPosition().target);
    }

    @Test
    public void aTracePollFailingAfterTheScreenClosedEndsQuietly() throws Exception {
        trackedCar("26.0800", "119.3000");
        ParentActivity parent = home();
        meCard(parent, R.id.tv_track);
        menu(parent, 2);
        // The trace screen is built from the intent the menu just started, keeping its controller
        // so it can be left.
        ActivityController<SonActivity> trace = leavable(SonActivity.class, started(SonActivity.class));
        assertEquals("小白", text(trace.get(), R.id.tv_devicename));
        // Holding the backend for the whole sleep keeps the first poll under way until after the
        // screen is destroyed.
        synchronized (backend) {
            backend.failCalls(-1);
            // the first poll goes out 10 s after the car was shown
            Thread.sleep(11000);
            leave(trace);
        }
        // The test passes if the failing poll ends without throwing now that its screen is gone.
        settle();
    }

    // ------------------------------------------------------------------------------ track replay

    @Test
    public void replayOnTheHomePageMovesTheCarThroughEveryPoint() throws Exception {
        signIn();
        addCar("小白", IMEI);
        // Six points, one apart in latitude; only one day's track exists, so yesterday's range is
        // empty.
        List<LatLng> points = drive(26.08, 119.30, 6);
        ParentActivity parent = home();
        homeTab(parent, 4);
        MainItem_D replay = page(parent, MainItem_D.class);
        AMap map = map(page(parent, Fragment_A.class));
        ImageView play = in(replay, R.id.iv_play);

        // yesterday has no track: play does nothing
        tap(replay, R.id.tv_time2);
        tap(play);
        // The play tag is true both here, with no track, and after a replay ends below, so true
        // marks a player that is not running.
        assertEquals(true, play.getTag());

        tap(replay, R.id.tv_time1);
        // The drawn line holds every reported point in order.
        assertEquals(points, map.getPolylines().get(0).getPoints());
        assertEquals(everyStep(points), play(map, play, points, 1));
        assertEquals(true, play.getTag());
        // After the final step rewinds to the start, the time line is back at 0.
        assertEquals(0, ((SeekBar) in(replay, R.id.timeline)).getProgress());
    }

    @Test
    public void draggingTheHomeTimeLineAfterTheTrackClosedOrWithAnEmptyRangeDoesNothing() throws Exception {
        signIn();
        addCar("小白", IMEI);
        // The track is loaded once with tv_time1 and then closed by switching tabs before the
        // drag.
        drive(26.08, 119.30, 6);
        ParentActivity parent = home();
        homeTab(parent, 4);
        MainItem_D replay = page(parent, MainItem_D.class);
        SeekBar timeline = in(replay, R.id.timeline);
        tap(replay, R.id.tv_time1);
        // another tab closes the track; back on 轨迹 the user drags the time line
        homeTab(parent, 1);
        // Back on the replay tab, the closed track must leave the drag with nothing to move.
        homeTab(parent, 4);
        drag(timeline, 50);
        assertEquals(true, in(replay, R.id.iv_play).getTag());

        // today's track, then yesterday's, which has none
        tap(replay, R.id.tv_time1);
        // Yesterday has no points, so the drag below works on an empty range.
        tap(replay, R.id.tv_time2);
        drag(timeline, 50);
        assertEquals(true, in(replay, R.id.iv_play).getTag());
    }

    @Test
    public void theTrackScreenReplaysTodayPointByPointAndTwiceAsFastOn快() throws Exception {
        signIn();
        addCar("小白", IMEI);
        List<LatLng> points = drive(26.08, 119.30, 5);
        ParentActivity parent = home();
        SonActivity track = meCard(parent, R.id.tv_track);
        // The 200 ms let the track screen load and draw the day's points.
        later(200);
        AMap map = map(track);
        assertEquals(points, map.getPolylines().get(0).getPoints());
        assertEquals(everyStep(points), play(map, view(track, R.id.iv_play), points, 1));

        // Toggling the speed to 快 halves each step's time, so the same positions appear when play
        // runs at speed 2.
        click(track, R.id.tv_speed);
        assertEquals("快", text(track, R.id.tv_speed));
        assertEquals(everyStep(points), play(map, view(track, R.id.iv_play), points, 2));
    }

    @Test
    public void theTrackScreenStaysUpAfterAnEmptyRangeAndWhenLeftDuringAFailingLoad() throws Exception {
        signIn();
        addCar("小白", IMEI);
        drive(26.08, 119.30, 5);
        ParentActivity parent = home();
        click(parent, R.id.tv_page4);
        tap(page(parent, DeviceList.class), R.id.tv_track);
        // Built through leavable so the screen can be left later while a load is under way.
        ActivityController<SonActivity> screen = leavable(SonActivity.class, started(SonActivity.class));
        later(200);
        SonActivity track = screen.get();
        // All five points from drive are in the first line drawn.
        assertEquals(5, map(track).getPolylines().get(0).getPoints().size());
        // yesterday has no track; the user drags the time line
        click(track, R.id.tv_time2);
        // The drag on an empty range must not start play, as the tag shows.
        drag(view(track, R.id.timeline), 50);
        assertEquals(true, view(track, R.id.iv_play).getTag());

        // tv_time1 asks for the day's track again while the backend is held and failing, and the
        // screen is left before that load ends.
        synchronized (backend) {
            backend.failCalls(-1);
            tapHeld(view(track, R.id.tv_time1));
            leave(screen);
        }
        settle();
    }

    // ------------------------------------------------------------------------------ home map

    @Test
    public void theHomeMapShowsTheCityTheCarAndRepairPointsNearby() throws Exception {
        trackedCar("26.0800", "119.3000");
        ParentActivity parent = home();
        Fragment_A home = page(parent, Fragment_A.class);
        // The title shows the city of the phone's position.
        assertEquals("福州市", text(home, R.id.tv_title));
        assertEquals("小白", text(home, R.id.tv_select));
        AMap map = map(home);
        List<LatLng> markers = new ArrayList<>();
        for (Marker m : map.getMarkers()) markers.add(m.getPosition());
        assertEquals(new LatLng(26.08, 119.3), markers.get(0));
        // The car's marker comes first, then five repair points, one of which is checked below.
        assertEquals(1 + 5, markers.size());
        assertTrue(markers.toString(), markers.contains(new LatLng(26.0855, 119.3)));

        // The locate button on the service page brings the camera back to the car.
        tap(page(parent, MainItem_A.class), R.id.iv_gps_address);
        assertEquals(new LatLng(26.08, 119.3), map.getCameraPosition().target);
    }

    /** A tracker bound but not yet reported stands at 0, 0; the map and its pages still work. */
    @Test
    public void aTrackerThatHasNotReportedYetLeavesTheHomeMapAndItsPagesWorking() throws Exception {
        signIn();
        addCar("小白", IMEI);
        ParentActivity parent = home();
        Fragment_A home = page(parent, Fragment_A.class);
        List<LatLng> markers = new ArrayList<>();
        for (Marker m : map(home).getMarkers()) markers.add(m.getPosition());
        // The repair points still appear though the car has no report to place a marker.
        assertTrue(markers.toString(), markers.contains(new LatLng(26.0855, 119.3)));
        for (int tab = 2; tab <= 4; tab++) {
            homeTab(parent, tab);
            // Tab n selects pager page n - 1, so no dialog stops the tracker pages for a bound
            // tracker.
            assertEquals(tab - 1, ((android.support.v4.view.ViewPager) in(home, R.id.viewpager)).getCurrentItem());
        }
    }

    @Test
    public void aCarWithoutTrackerGetsTheBindDialogInsteadOfTheTrackerPages() throws Exception {
        signIn();
        addCar("小黑", null);
        ParentActivity parent = home();
        // With no tracker the shield is hidden.
        assertEquals(View.GONE, in(page(parent, MainItem_A.class), R.id.iv_setsafe).getVisibility());
        // Each tracker tab shows the bind prompt instead. Cancelling it leaves the pager on its
        // first page, as the check after the loop shows.
        for (int tab = 2; tab <= 4; tab++) {
            homeTab(parent, tab);
            Dialog bind = dialog();
            assertEquals("您还未绑定Gps设备，是否立即绑定？", ((TextView) bind.findViewById(R.id.tv_content)).getText().toString());
            tap(bind.findViewById(R.id.tv_cancel));
        }
        assertEquals(0, ((android.support.v4.view.ViewPager) in(page(parent, Fragment_A.class), R.id.viewpager)).getCurrentItem());
    }

    /**
     * Leaving the main screen releases the home map; the car list's failure that
     * comes after it reaches no page that has gone.
     */
    @Test
    public void leavingTheMainScreenReleasesTheHomeMapAndALateFailureIsQuiet() throws Exception {
        trackedCar("26.0800", "119.3000");
        org.robolectric.android.controller.ActivityController<ParentActivity> parent =
                org.robolectric.Robolectric.buildActivity(ParentActivity.class).setup();
        later(1500);
        AMap map = map(page(parent.get(), Fragment_A.class));
        assertFalse(map.getMarkers().isEmpty());

        // From here every call fails. Inside the lock, the pause and resume start the car list
        // call mentioned above, and the screen is destroyed while it is still under way.
        backend.failCalls(-1);
        synchronized (backend) {
            parent.pause().resume();
            parent.pause().stop().destroy();
        }
        settle();
        // The empty marker list shows the home map was cleared when the screen was left.
        assertTrue(map.getMarkers().isEmpty());
    }

    // ------------------------------------------------------------------------------ fences

    @Test
    public void aFenceSetOnTheHomePageIsSavedAroundTheMapCentreAndListed() throws Exception {
        String car = trackedCar("26.0800", "119.3000");
        ParentActivity parent = home();
        homeTab(parent, 2);
        MainItem_B fences = page(parent, MainItem_B.class);
        // below the smallest radius: it stays at 100 m
        tap(fences, R.id.iv_subtract);
        // One minus tap at 100 m leaves the radius unchanged.
        assertEquals("100米", text(fences, R.id.tv_radius));
        tap(fences, R.id.iv_plus);
        assertEquals("200米", text(fences, R.id.tv_radius));
        // iv_out turns the out-of-fence alarm off. Both alarms start on, as the saved inalarm true
        // and outalarm false show.
        tap(fences, R.id.iv_out);
        tap(fences, R.id.tv_submit);

        assertEquals("围栏设置成功", toast());
        Map<String, Object> fence = onlyFence();
        assertEquals(car, fence.get("deviceid"));
        assertEquals("200", fence.get("radius"));
        assertEquals(true, fence.get("inalarm"));
        assertEquals(false, fence.get("outalarm"));
        // The centre is the phone's position LAT, LNG, where the map is centred; the car reported
        // elsewhere.
        assertEquals(LAT + "", fence.get("centerlat"));
        assertEquals(LNG + "", fence.get("centerlng"));
        assertEquals(ADDRESS, fence.get("address"));
        // A fence saved without a name gets one of four digits followed by 围栏.
        assertTrue((String) fence.get("name"), ((String) fence.get("name")).matches("\\d{4}围栏"));
        // The list shows the new fence as a single row with its radius and alarm states.
        assertEquals(Arrays.asList(fence.get("name") + " | 半径：200米 | 进围栏报警：开　出围栏报警：关"), rows(in(fences, R.id.lv_safe)));
    }

    @Test
    public void aFenceDrawnInTheFenceScreenIsSavedWithItsNameAndListed() throws Exception {
        String car = trackedCar("26.0800", "119.3000");
        SonActivity rall = meCard(home(), R.id.tv_rall);
        // A car with no fences starts with an empty list.
        assertEquals(Collections.emptyList(), rows(view(rall, R.id.listview)));
        click(rall, R.id.iv_add);
        assertEquals(ADDRESS, text(rall, R.id.tv_address));
        type(rall, R.id.et_rallname, "家");
        // Two plus taps take the radius from 100 to 300, iv_in turns the in alarm off, and
        // tv_login saves.
        click(rall, R.id.iv_plus);
        click(rall, R.id.iv_plus);
        click(rall, R.id.iv_in);
        click(rall, R.id.tv_login);

        Map<String, Object> fence = onlyFence();
        assertEquals(car, fence.get("deviceid"));
        assertEquals("家", fence.get("name"));
        assertEquals("300", fence.get("radius"));
        assertEquals(false, fence.get("inalarm"));
        assertEquals(LAT + "", fence.get("centerlat"));
        assertEquals(ADDRESS, fence.get("address"));
        assertEquals(Arrays.asList("家 | 半径：300米 | 进围栏报警：关　出围栏报警：开"), rows(view(rall, R.id.listview)));
    }

    @Test
    public void aNewFenceKeepsTheCentreChosenOnTheMapWhenTheNextFixComes() throws Exception {
        trackedCar("26.0800", "119.3000");
        SonActivity rall = meCard(home(), R.id.tv_rall);
        click(rall, R.id.iv_add);
        AMap map = map(rall);
        assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);
        // the user moves the map to the fence's place, then the phone's next fix comes
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(26.09, 119.31)));
        // The 300 ms let the camera move settle before the next fix arrives.
        later(300);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT + 0.001);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        // The fix is 0.001° north of the phone's position; the camera must stay where the user put
        // it.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        later(300);
        assertEquals(new LatLng(26.09, 119.31), map.getCameraPosition().target);
        type(rall, R.id.et_rallname, "学校");
        click(rall, R.id.tv_login);
        // The saved centre is the map's centre, not the phone's position.
        assertEquals("26.09", onlyFence().get("centerlat"));
        assertEquals("119.31", onlyFence().get("centerlng"));

        // the fence screen opened for a new fence with no region given
        SonActivity bare = open(util.Constant.Rall_B);
        // With no region given, the screen centres on the latest fix.
        assertEquals(new LatLng(LAT + 0.001, LNG), map(bare).getCameraPosition().target);
        type(bare, R.id.et_rallname, "家");
        click(bare, R.id.tv_login);
        assertEquals(2, backend.fences().size());
        // Saving from this screen finishes it, whereas the fence screen opened from the me card
        // stays open after saving.
        assertTrue(bare.isFinishing());
    }

    /** A fence edited from the home list is saved for the home car (not for the me page's, here none). */
    @Test
    public void aFenceEditedFromTheHomeListIsSavedForTheHomeCar() throws Exception {
        String car = trackedCar("26.0800", "119.3000");
        // The fence is saved through the API first, and its region id is kept to find it after the
        // edit.
        String id = ApiUtil.getApiService().saveSafeRegion(token(), car, "", "119.31", "26.09", "300", "公司", "五四路",
                "true", "false").execute().body().getData().getRegionid();
        ParentActivity parent = home();
        homeTab(parent, 2);
        tapRow(in(page(parent, MainItem_B.class), R.id.lv_safe), 0);
        SonActivity edit = next();
        assertEquals("公司", text(edit, R.id.et_rallname));
        assertEquals("300米", text(edit, R.id.tv_radius));
        type(edit, R.id.et_rallname, "新公司");
        // One minus tap takes 300 to 200.
        click(edit, R.id.iv_subtract);
        click(edit, R.id.tv_login);

        assertTrue(toast(), edit.isFinishing());
        Map<String, Object> fence = backend.fences().get(id);
        assertEquals(car, fence.get("deviceid"));
        assertEquals("新公司", fence.get("name"));
        assertEquals("200", fence.get("radius"));
        assertEquals("26.09", fence.get("centerlat"));
        // The out alarm keeps the value it was saved with, since it was not touched.
        assertEquals(false, fence.get("outalarm"));
    }

    @Test
    public void aFenceEditedFromTheFenceScreenIsSavedAndListedAgain() throws Exception {
        String car = trackedCar("26.0800", "119.3000");
        ApiUtil.getApiService().saveSafeRegion(token(), car, "", "119.31", "26.09", "300", "公司", "五四路",
                "true", "true").execute();
        SonActivity rall = meCard(home(), R.id.tv_rall);
        // Tapping the row opens the fence in the same screen, filled with its stored fields.
        tapRow(view(rall, R.id.listview), 0);
        assertEquals("公司", text(rall, R.id.et_rallname));
        type(rall, R.id.et_rallname, "学校");
        click(rall, R.id.iv_out);
        click(rall, R.id.tv_login);

        // An edit saved from the fence list keeps that screen open and refreshes its list.
        assertFalse(rall.isFinishing());
        assertEquals("学校", onlyFence().get("name"));
        assertEquals(false, onlyFence().get("outalarm"));
        assertEquals(Arrays.asList("学校 | 半径：300米 | 进围栏报警：开　出围栏报警：关"), rows(view(rall, R.id.listview)));
    }

    @Test
    public void deletingAFenceAsksFirstThenRemovesItFromTheHomeListAndTheFenceScreen() throws Exception {
        String car = trackedCar("26.0800", "119.3000");
        for (String name : new String[]{"家", "公司"}) {
            ApiUtil.getApiService().saveSafeRegion(token(), car, "", "119.31", "26.09", "300", name, "",
                    "true", "true").execute();
        }
        ParentActivity parent = home();
        homeTab(parent, 2);
        ListView homeList = in(page(parent, MainItem_B.class), R.id.lv_safe);
        assertEquals(2, rows(homeList).size());
        // Cancel in the dialog leaves both fences; sure then deletes the first row, 家.
        deleteRow(homeList, 0, R.id.tv_cancel);
        assertEquals(2, backend.fences().size());
        deleteRow(homeList, 0, R.id.tv_sure);
        assertEquals("公司", onlyFence().get("name"));
        assertEquals(1, rows(homeList).size());
        assertTrue(rows(homeList).get(0).startsWith("公司"));

        // The same delete from the me card's fence screen removes the last fence and empties its
        // list.
        SonActivity rall = meCard(parent, R.id.tv_rall);
        deleteRow(view(rall, R.id.listview), 0, R.id.tv_sure);
        assertTrue(backend.fences().isEmpty());
        assertEquals(Collections.emptyList(), rows(view(rall, R.id.listview)));
    }

    @Test
    public void theFenceScreensLeftBeforeAFailingCallAnswersEndQuietly() throws Exception {
        trackedCar("26.0800", "119.3000");
        ParentActivity parent = home();
        // the fence list is opened and left at once
        click(parent, R.id.tv_page4);
        tap(page(parent, DeviceList.class), R.id.tv_rall);
        // Only the intent is kept here; the fence screen is built from it twice below.
        Intent fences = started(SonActivity.class);
        synchronized (backend) {
            backend.failCalls(-1);
            // Built and left while the backend is held and failing, so the list load ends after
            // the screen is gone.
            leave(Robolectric.buildActivity(SonActivity.class, fences).setup());
        }
        settle();
        // Failures are turned off so the second screen loads normally.
        backend.failCalls(0);

        // a new fence is submitted and the screen left
        ActivityController<SonActivity> screen = leavable(SonActivity.class, fences);
        // The add form opens before the held, failing submit.
        click(screen.get(), R.id.iv_add);
        synchronized (backend) {
            backend.failCalls(-1);
            tapHeld(view(screen.get(), R.id.tv_login));
            leave(screen);
        }
        settle();
        // Neither failed call stored a fence.
        assertTrue(backend.fences().isEmpty());
    }

    // ------------------------------------------------------------------------------ alarm switches

    @Test
    public void theAlarmSwitchesShowTheCarsSettingsAndSaveEachToggle() throws Exception {
        String car = trackedCar("26.0800", "119.3000");
        // Switch eight, the eighth setting, is turned off on the backend before the screen loads.
        ApiUtil.getApiService().setting(token(), car, "8", "false").execute();
        SonActivity settings = meCard(home(), R.id.tv_sos);
        assertEquals("报警设置", text(settings, R.id.tv_title));
        int[] switches = {R.id.switchview1, R.id.switchview2, R.id.switchview3, R.id.switchview4, R.id.switchview5,
                R.id.switchview6, R.id.switchview7, R.id.switchview8, R.id.switchview9};
        String[] names = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
        for (int i = 0; i < 9; i++) {
            // Switch i shows the stored setting names[i]; only eight starts off.
            assertEquals(names[i], i != 7, ((SwitchView) view(settings, switches[i])).isOpened());
        }
        for (int i = 0; i < 9; i++) {
            // Each click flips one switch and saves it at once, so eight becomes true and every
            // other setting false.
            click(settings, switches[i]);
            assertEquals(names[i], i == 7, car(car).get(names[i]));
        }
    }

    @Test
    public void alarmSettingsThatCannotBeLoadedSaySoAndALateFailureAfterLeavingIsQuiet() throws Exception {
        // Sets the app's current device directly rather than through the me card, because the
        // screen is opened with open().
        com.wq.cycling.DemoApplication.setDeviceid(trackedCar("26.0800", "119.3000"));
        backend.failCalls(500);
        SonActivity settings = open(util.Constant.SwitchMenu);
        assertEquals("网络异常，请稍后再试", toast());
        // Clearing the toasts makes the next assertion read the toast from the tap, not the one
        // from loading.
        org.robolectric.shadows.ShadowToast.reset();
        SwitchView vibration = view(settings, R.id.switchview1);
        boolean was = vibration.isOpened();
        tap(vibration);
        assertEquals("网络异常，请稍后再试", toast());
        // The failed save leaves the switch as it was.
        assertEquals(was, vibration.isOpened());

        // the screen is left before its settings fail to come
        backend.failCalls(-1);
        // Built, idled once and destroyed while the backend is held, so the settings load fails
        // only after the screen has gone.
        synchronized (backend) {
            org.robolectric.android.controller.ActivityController<SonActivity> screen = org.robolectric.Robolectric
                    .buildActivity(SonActivity.class, new Intent(app, SonActivity.class).putExtra("code", util.Constant.SwitchMenu)).setup();
            shadowOf(Looper.getMainLooper()).idle();
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    // ------------------------------------------------------------------------------ alarms

    @Test
    public void theAlarmTabListsTheAlarmsAndOneOpensOnTheMap() throws Exception {
        trackedCar("26.0800", "119.3000");
        // Two alarms an hour apart of different types; the list shows the later one first.
        backend.trackerReport(IMEI, "26.0810", "119.3010", "60", "80", "20260101080000", "4");
        backend.trackerReport(IMEI, "26.0820", "119.3020", "0", "80", "20260101090000", "1");
        // another car's alarm is not on the home car's list
        addCar("小蓝", "860000000000009");
        // This alarm belongs to 小蓝 and must not appear, since the home car is still 小白.
        backend.trackerReport("860000000000009", "26.07", "119.29", "0", "80", "20260101100000", "1");
        ParentActivity parent = home();
        click(parent, R.id.tv_page2);
        Fragment_B alarms = page(parent, Fragment_B.class);
        pull(in(alarms, R.id.springview), true);
        // The empty view is hidden once rows exist.
        assertEquals(View.GONE, in(alarms, R.id.defalut).getVisibility());
        ListView list = in(alarms, R.id.lv_message);
        assertEquals(Arrays.asList("小白 | 震动报警 | 2026-01-01 09:00:00", "小白 | 超速报警 | 2026-01-01 08:00:00"), rows(list));

        // Row 1 is the earlier alarm, and its detail screen shows it on the map.
        tapRow(list, 1);
        SonActivity alarm = next();
        assertEquals("报警详情", text(alarm, R.id.tv_title));
        assertEquals("小白", text(alarm, R.id.tv_devicename));
        assertEquals("超速报警", text(alarm, R.id.tv_content));
        assertEquals("2026-01-01 08:00:00", text(alarm, R.id.tv_time));
        assertEquals(ADDRESS, text(alarm, R.id.tv_address));
        assertEquals(new LatLng(26.081, 119.301), map(alarm).getMarkers().get(0).getPosition());
        click(alarm, R.id.tv_go);
        // tv_go hands off to an outside map app; none is installed under Robolectric, so the toast
        // says so.
        assertEquals("没有安装高德地图客户端", toast());
    }

    @Test
    public void theAlarmListLoadsThirtyAtATimeAndAPullShowsNewAlarms() throws Exception {
        trackedCar("26.0800", "119.3000");
        // 31 alarms one second apart. The first page holds 30 with the newest, at second 30, on
        // top.
        for (int i = 0; i < 31; i++) {
            backend.trackerReport(IMEI, "26.08", "119.30", "0", "80", String.format("202601010800%02d", i), "2");
        }
        ParentActivity parent = home();
        click(parent, R.id.tv_page2);
        tap(page(parent, Fragment_B.class), R.id.tv_message1);
        SonActivity list = next();
        assertEquals("报警消息", text(list, R.id.tv_title));
        ListView rows = view(list, R.id.lv_message);
        assertEquals(30, rows.getAdapter().getCount());
        assertTrue(row(rows, 0).endsWith("2026-01-01 08:00:30"));

        backend.trackerReport(IMEI, "26.08", "119.30", "0", "80", "20260101090000", "9");
        // A pull reloads from the top, so the count stays 30 and the new alarm takes row 0.
        pull(view(list, R.id.springview), true);
        assertEquals(30, rows.getAdapter().getCount());
        assertEquals("小白 | SOS求救报警 | 2026-01-01 09:00:00", row(rows, 0));
    }

    /**
     * A pull on the alarm tab that fails ends the spinner and says so; one that
     * gets an error status leaves the list in step with its rows; the next pull loads them again.
     */
    @Test
    public void aFailedPullOnTheAlarmTabEndsTheSpinnerAndSaysSo() throws Exception {
        trackedCar("26.0800", "119.3000");
        backend.trackerReport(IMEI, "26.0810", "119.3010", "60", "80", "20260101080000", "4");
        ParentActivity parent = home();
        click(parent, R.id.tv_page2);
        Fragment_B alarms = page(parent, Fragment_B.class);
        ListView list = in(alarms, R.id.lv_message);
        assertEquals(1, list.getCount());

        // With every call failing, the pull must end and show the error toast.
        backend.failCalls(-1);
        pull(in(alarms, R.id.springview), true);
        later(300);
        // A top of 0 means the list has sprung back after the pull.
        assertEquals(0, list.getTop());
        assertEquals(app.getString(R.string.error), toast());

        backend.failCalls(500);
        // The toast count is taken first, so the next pull must add exactly one toast for the
        // error status.
        int shown = org.robolectric.shadows.ShadowToast.shownToastCount();
        pull(in(alarms, R.id.springview), true);
        later(300);
        assertEquals(0, list.getTop());
        assertEquals(shown + 1, org.robolectric.shadows.ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.error), toast());
        // The ListView's count matches its adapter, so the list and its rows stay in step.
        assertEquals(list.getAdapter().getCount(), list.getCount());

        backend.failCalls(0);
        // With failures off, the next pull loads the one alarm again.
        pull(in(alarms, R.id.springview), true);
        assertEquals(Arrays.asList("小白 | 超速报警 | 2026-01-01 08:00:00"), rows(list));
    }

    @Test
    public void aPullOnTheAlarmListThatFailsEndsSaysSoAndCanBePulledAgain() throws Exception {
        com.wq.cycling.DemoApplication.setDeviceid(trackedCar("26.0800", "119.3000"));
        backend.trackerReport(IMEI, "26.08", "119.30", "0", "80", "20260101080000", "2");
        // The alarm list is opened directly as type 1 for the device set above.
        SonActivity list = open(util.Constant.MessageList, "type", "1");
        ListView rows = view(list, R.id.lv_message);
        assertEquals(1, rows.getAdapter().getCount());
        backend.failCalls(-1);
        pull(view(list, R.id.springview), true);
        assertEquals("网络异常，请稍后再试", toast());
        // Clearing the toasts lets the second failure's toast be checked on its own.
        org.robolectric.shadows.ShadowToast.reset();
        backend.failCalls(500);
        later(500);
        pull(view(list, R.id.springview), true);
        assertEquals("网络异常，请稍后再试", toast());
        later(500);
        backend.failCalls(0);
        backend.trackerReport(IMEI, "26.08", "119.30", "0", "80", "20260101090000", "9");
        pull(view(list, R.id.springview), true);
        // Both alarms appear once failures are off.
        assertEquals(2, rows.getAdapter().getCount());
    }

    /** With no alarms the alarm tab and the alarm list show their empty view. */
    @Test
    public void noAlarmsShowTheEmptyView() throws Exception {
        trackedCar("26.0800", "119.3000");
        ParentActivity parent = home();
        click(parent, R.id.tv_page2);
        Fragment_B alarms = page(parent, Fragment_B.class);
        // With no alarms the tab shows its empty view.
        assertEquals(View.VISIBLE, in(alarms, R.id.defalut).getVisibility());
        tap(alarms, R.id.tv_message1);
        assertEquals(View.VISIBLE, view(next(), R.id.defalut).getVisibility());
    }

    /** A pull on the order and notice lists does not fill them with alarms. */
    @Test
    public void aPullOnTheOrderAndNoticeListsLeavesThemEmpty() throws Exception {
        trackedCar("26.0800", "119.3000");
        // An alarm exists, so the empty lists below are not for lack of data.
        backend.trackerReport(IMEI, "26.08", "119.30", "0", "80", null, "1");
        ParentActivity parent = home();
        click(parent, R.id.tv_page2);
        String[] titles = {"订单消息", "系统公告"};
        int[] entries = {R.id.tv_message2, R.id.tv_message3};
        for (int i = 0; i < 2; i++) {
            tap(page(parent, Fragment_B.class), entries[i]);
            SonActivity list = next();
            assertEquals(titles[i], text(list, R.id.tv_title));
            pull(view(list, R.id.springview), true);
            // The pull leaves the list empty and its empty view showing.
            assertEquals(0, ((ListView) view(list, R.id.lv_message)).getAdapter().getCount());
            assertEquals(View.VISIBLE, view(list, R.id.defalut).getVisibility());
        }
    }

    // ------------------------------------------------------------------------------ rules

    @Test
    public void refusedCallsShowTheServersMessageAndKeepTheSwitchOrShieldAsItWas() throws Exception {
        String car = trackedCar("26.0800", "119.3000");
        // The shield on the home page is checked after the alarm switch.
        ParentActivity parent = home();
        SonActivity settings = meCard(parent, R.id.tv_sos);
        // the car was deleted on another phone
        ApiUtil.getApiService().deviceDel(token(), car).execute();
        SwitchView vibration = view(settings, R.id.switchview1);
        tap(vibration);
        assertEquals("车辆不存在", toast());
        // The switch keeps its on state after the refusal.
        assertTrue(vibration.isOpened());

        ImageView shield = in(page(parent, MainItem_A.class), R.id.iv_setsafe);
        tap(shield);
        assertEquals("车辆不存在", toast());
        // The shield keeps its unarmed icon after the same refusal.
        assertEquals(R.mipmap.icon_setsafeun, icon(shield));
    }

    @Test
    public void theFenceRadiusGoesUpByHundredsToAThousandMetresAtMost() throws Exception {
        trackedCar("26.0800", "119.3000");
        SonActivity rall = meCard(home(), R.id.tv_rall);
        click(rall, R.id.iv_add);
        // Ten plus taps from 100 would pass 1000, but the radius stops there; one minus then gives
        // 900.
        for (int i = 0; i < 10; i++) {
            click(rall, R.id.iv_plus);
        }
        assertEquals("1000米", text(rall, R.id.tv_radius));
        click(rall, R.id.iv_subtract);
        assertEquals("900米", text(rall, R.id.tv_radius));
    }

    @Test
    public void aPausedReplayKeepsTheCarAfterItsStepPlayGoesOnAndDraggingTheTimeLineMovesIt() throws Exception {
        signIn();
        addCar("小白", IMEI);
        List<LatLng> points = drive(26.08, 119.30, 6);
        SonActivity track = meCard(home(), R.id.tv_track);
        later(200);
        // The third marker is the car, after the start and end markers.
        Marker car = map(track).getMarkers().get(2);
        ImageView play = view(track, R.id.iv_play);
        // step is one segment's time at speed 1 in milliseconds, computed as in play().
        long step = (int) (5 * AMapUtils.calculateLineDistance(points.get(0), points.get(1)));
        tap(play);
        // 100 ms to start plus two steps put the car on point 2.
        later(100 + 2 * step);
        assertEquals(points.get(2), car.getPosition());
        // This tap pauses. Five steps of time pass, but the car only finishes the step under way
        // and stops on point 3.
        tap(play);
        later(5 * step);
        assertEquals(points.get(3), car.getPosition());
        // The time line shows point 4 of 6: 4 * 100 / 6 = 66 with integer division.
        assertEquals(4 * 100 / 6, ((SeekBar) view(track, R.id.timeline)).getProgress());
        // Playing again moves one step on, to point 4.
        tap(play);
        later(step);
        assertEquals(points.get(4), car.getPosition());

        SeekBar timeline = view(track, R.id.timeline);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(timeline).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(timeline);
        // Dragging to 50 puts the car on point 3 of six and stops play, as the true tag shows.
        drag.onProgressChanged(timeline, 50, true);
        drag.onStopTrackingTouch(timeline);
        assertEquals(points.get(3), car.getPosition());
        assertEquals(true, play.getTag());
    }

    @Test
    public void aChosenTimeRangeReplaysOnlyThePointsWithinIt() throws Exception {
        signIn();
        addCar("小白", IMEI);
        for (int minute = 5; minute <= 25; minute += 5) {
            // "26.08" + minute gives 26.085 for minute 5, then 26.0810, 26.0815, 26.0820 and
            // 26.0825, reported at 08:05 to 08:25.
            backend.trackerReport(IMEI, "26.08" + minute, "119.30", "20", "80", String.format("2026010108%02d00", minute), null);
        }
        ParentActivity parent = home();
        homeTab(parent, 4);
        MainItem_D replay = page(parent, MainItem_D.class);
        // tv_time5 opens the custom range with start and end pickers.
        tap(replay, R.id.tv_time5);
        tap(replay, R.id.tv_starttime);
        pickTime(8, 10);
        tap(replay, R.id.tv_endtime);
        pickTime(8, 20);
        assertEquals("2026-01-01 08:10", text(replay, R.id.tv_starttime));
        tap(replay, R.id.tv_sure);
        // Only the reports from 08:10 to 08:20, both ends included, are drawn: three points.
        assertEquals(Arrays.asList(new LatLng(26.0810, 119.3), new LatLng(26.0815, 119.3), new LatLng(26.0820, 119.3)),
                map(page(parent, Fragment_A.class)).getPolylines().get(0).getPoints());
    }

    @Test
    public void theAlarmListLoadsTheNextThirtyOnAPullUpAndNoMoreAfterTheLast() throws Exception {
        trackedCar("26.0800", "119.3000");
        for (int i = 0; i < 31; i++) {
            backend.trackerReport(IMEI, "26.08", "119.30", "0", "80", String.format("202601010800%02d", i), "2");
        }
        ParentActivity parent = home();
        click(parent, R.id.tv_page2);
        ListView rows = in(page(parent, Fragment_B.class), R.id.lv_message);
        assertEquals(30, rows.getAdapter().getCount());
        // Selecting the last row brings it into view so a pull up reaches the footer.
        rows.setSelection(29);
        later(50);
        pull(in(page(parent, Fragment_B.class), R.id.springview), false);
        // The 31st alarm, the oldest, comes in as the next page.
        assertEquals(31, rows.getAdapter().getCount());
        assertTrue(row(rows, 30).endsWith("2026-01-01 08:00:00"));

        // older alarms came in meanwhile, but the last page has been read
        for (int i = 0; i < 31; i++) {
            // These alarms are older than any loaded so far.
            backend.trackerReport(IMEI, "26.08", "119.30", "0", "80", String.format("202601010700%02d", i), "2");
        }
        rows.setSelection(30);
        later(50);
        pull(in(page(parent, Fragment_B.class), R.id.springview), false);
        // After the last page has been read, a further pull up adds nothing.
        assertEquals(31, rows.getAdapter().getCount());
    }
}

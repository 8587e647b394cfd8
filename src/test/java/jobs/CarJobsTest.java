/*
 * Drives the car screens under Robolectric: adding a car over two form pages and binding a
 * tracker, buying a tracker through WeChat Pay, viewing, editing, unbinding and deleting a car,
 * the home map's car choice, the my-cars list and the device picker. The last group checks the
 * rules the car forms keep: the name length, a brand change, photo slots and crops, photo fields
 * left empty, failed lists and a car deleted elsewhere. The private helpers act on the fragment at
 * R.id.contentfragment, because pickers are added over the form, and settle after each tap. Photo
 * flows answer the screen's ACTION_PICK and crop requests with picture files the test writes.
 * Results are checked against what the backend keeps for the car and what the screens show.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import activity.ParentActivity;
import activity.PhotoActivity;
import activity.SonActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import fragmentparent.Fragment_A;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import service.ApiUtil;

import util.Constant;
import util.MySharePerference;

/** The car jobs: add, bind, buy, view and edit, unbind, delete, choose, list, demo picker. */
public class CarJobsTest extends JobTest {

    // ---------------------------------------------------------------- helpers

    /** The root view of the screen on top in a SonActivity (pickers are added over the form). */
    private View top(SonActivity son) {
        // findFragmentById returns the fragment added last to the container, so a picker added
        // over the form is the one searched.
        return son.getSupportFragmentManager().findFragmentById(R.id.contentfragment).getView();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T on(SonActivity son, int id) {
        // The cast is unchecked, so a wrong view type fails with ClassCastException where the
        // caller uses the view; a missing view fails at once with its resource entry name.
        T view = (T) top(son).findViewById(id);
        assertNotNull("no view " + son.getResources().getResourceEntryName(id), view);
        return view;
    }

    private void tap(SonActivity son, int id) {
        // Clicks the view found on the top fragment and settles.
        on(son, id).performClick();
        settle();
    }

    /**
     * setText runs the field's text watchers, so rules such as the name cut below apply as they
     * would to typing.
     */
    private void put(SonActivity son, int id, String text) {
        ((TextView) on(son, id)).setText(text);
    }

    private String seen(SonActivity son, int id) {
        return ((TextView) on(son, id)).getText().toString();
    }

    /** Taps the row of the list that shows name in its tv_name, as the list's adapter draws it. */
    private void pick(AdapterView<?> list, String name) {
        // Each row is built fresh from the adapter instead of read from the list's children, so
        // rows never laid out are found too; the first match is clicked with its position as both
        // position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                list.performItemClick(row, i, i);
                settle();
                return;
            }
        }
        // No row with the name fails the test, naming the row sought.
        throw new AssertionError("no row " + name);
    }

    /** Opens the picker behind the row, waits for its list and picks name from it. */
    private void choose(SonActivity son, int row, String name) {
        // Example: choose(son, R.id.ll_linear2, "风行") opens the brand picker and picks that brand
        // from its lv_property list.
        tap(son, row);
        pick((AdapterView<?>) on(son, R.id.lv_property), name);
    }

    /** The tap on a button of the dialog shown last. */
    private void answerDialog(int id) {
        // Clicks a button of the dialog shown last and settles.
        dialog().findViewById(id).performClick();
        settle();
    }

    /** A small picture file, as a camera or the crop screen leaves it. */
    private static void writePicture(File file) throws Exception {
        // mkdirs makes the parent directory first, as a crop output may be asked for in one that
        // does not yet exist.
        file.getParentFile().mkdirs();
        // An 8 by 8 bitmap filled with one opaque colour, written as a PNG at full quality.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The next activity the screen started for a result; it must be of that action. */
    private ShadowActivity.IntentForResult asked(SonActivity son, String action) {
        // Requests for other actions ahead of the match are consumed; if none matches, the failure
        // carries the last toast, which shows what the screen said instead.
        for (ShadowActivity.IntentForResult request = shadowOf(son).getNextStartedActivityForResult(); request != null;
                request = shadowOf(son).getNextStartedActivityForResult()) {
            if (action.equals(request.intent.getAction())) {
                return request;
            }
        }
        throw new AssertionError("not started for a result: " + action + ", toast " + toast());
    }

    /** Adding a car: its first page filled in, on to the photo page. */
    private SonActivity photoPage() {
        // Fills the first page with valid values so that tv_next moves on to the photo page.
        SonActivity son = open(Constant.AddCar_A);
        put(son, R.id.et_edittext1, "小牛");
        put(son, R.id.et_edittext2, "闽A12345");
        choose(son, R.id.ll_linear2, "风行");
        choose(son, R.id.ll_linear3, "风行F1");
        choose(son, R.id.ll_linear4, "白色");
        tap(son, R.id.tv_next);
        return son;
    }

    /** The photo slot's add button, then gallery (a file the test writes) and the crop screen. */
    private void photoFromGallery(SonActivity son, int slot) throws Exception {
        tap(son, slot);
        answerDialog(R.id.tv_gallery);
        File picked = new File(app.getCacheDir(), "picked.png");
        writePicture(picked);
        // The picked file's URI is the gallery's answer; the screen must then ask to crop it.
        shadowOf(son).receiveResult(asked(son, Intent.ACTION_PICK).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        crop(son);
    }

    /** The crop screen writes its output where the app asked and answers OK. */
    private void crop(SonActivity son) throws Exception {
        Intent crop = asked(son, "com.android.camera.action.CROP").intent;
        // The crop intent names its output in EXTRA_OUTPUT; the picture is written there and the
        // answer is an empty intent.
        writePicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(son).receiveResult(crop, Activity.RESULT_OK, new Intent());
        settle();
    }

    /** Pastes text into a field; how many times its text changed, the cut included. */
    private static int paste(EditText field, String text) {
        // A one-element array lets the anonymous watcher count, as a local int cannot be changed
        // from inside it.
        final int[] changes = {0};
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changes[0]++;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The count is read right after setText, as the watchers run during the call; 2 means the
        // paste and one cut by the field's own rule.
        field.setText(text);
        return changes[0];
    }

    /** A view of the home page itself (its pager's pages have views of the same ids). */
    private View homeView(ParentActivity parent, int id) {
        // The home page is the Fragment_A among the activity's fragments, searched by find so that
        // a view of the same id inside its pager is never returned.
        for (Fragment page : parent.getSupportFragmentManager().getFragments()) {
            if (page instanceof Fragment_A) {
                View found = find(page.getView(), id);
                assertNotNull(found);
                return found;
            }
        }
        throw new AssertionError("no home page");
    }

    private static View find(View view, int id) {
        // Depth-first, the view itself before its children in order; a ViewPager's subtree is
        // never entered.
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup && !(view instanceof ViewPager)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private ParentActivity mePage() {
        // A fresh main screen switched to its fourth tab, the me page; the activity itself is
        // returned, since its views are read by id.
        ParentActivity parent = run(ParentActivity.class, new Intent(app, ParentActivity.class));
        click(parent, R.id.tv_page4);
        return parent;
    }

    // ---------------------------------------------------------------- add a car

    @Test
    public void addingACarTakesItsDetailsAPhotoAndAShopThenBindsItsTracker() throws Exception {
        signIn();
        ParentActivity parent = mePage();
        // A fresh account shows zero bound cars.
        assertEquals("绑定车辆（共0辆）", text(parent, R.id.tv_count));
        click(parent, R.id.iv_addcar);
        Intent intent = started(SonActivity.class);
        assertEquals(Constant.AddCar_A, intent.getIntExtra("code", 0));
        SonActivity son = run(SonActivity.class, intent);

        // An empty first page is refused, the name checked first.
        tap(son, R.id.tv_next);
        assertEquals("电动车名称不能为空", toast());
        put(son, R.id.et_edittext1, "小蓝");
        put(son, R.id.et_edittext2, "闽A88888");
        // The model picker refuses to open before a brand is chosen.
        tap(son, R.id.ll_linear3);
        assertEquals("请先选择品牌", toast());
        choose(son, R.id.ll_linear2, "骏驰");
        choose(son, R.id.ll_linear3, "骏驰J7");
        choose(son, R.id.ll_linear4, "蓝色");
        assertEquals("骏驰J7", seen(son, R.id.tv_textview3));
        put(son, R.id.et_edittext3, "VIN777");
        tap(son, R.id.tv_next);

        // step B: a photo in the second slot, the shop found by searching, the police station
        photoFromGallery(son, R.id.iv_add_photo2);
        assertEquals(View.VISIBLE, on(son, R.id.iv_delete_photo2).getVisibility());
        tap(son, R.id.ll_linear1);
        // The shop list holds four shops, and typing 台江 into the search leaves one.
        AdapterView<?> shops = on(son, R.id.lv_property);
        assertEquals(4, shops.getAdapter().getCount());
        put(son, R.id.et_search, "台江");
        assertEquals(1, shops.getAdapter().getCount());
        pick(shops, "台江骏驰车行");
        choose(son, R.id.ll_linear6, "仓山派出所");
        tap(son, R.id.tv_next);

        // The one car the backend holds after the second page; img1 stays empty because only slot
        // 2 got a photo.
        Map<String, Object> car = backend.cars().values().iterator().next();
        assertEquals("小蓝", car.get("devicename"));
        assertEquals("闽A88888", car.get("platenumber"));
        assertEquals("骏驰", car.get("brandname"));
        assertEquals("骏驰J7", car.get("model"));
        assertEquals("蓝色", car.get("color"));
        assertEquals("VIN777", car.get("vinnumber"));
        assertEquals("台江骏驰车行", car.get("shopname"));
        assertEquals("仓山派出所", car.get("policename"));
        assertEquals("", car.get("img1"));
        assertTrue((String) car.get("img2"), ((String) car.get("img2")).contains("/files/img"));
        // The me page already counts the new car while the add screen is still open.
        assertEquals("绑定车辆（共1辆）", text(parent, R.id.tv_count));

        // then the tracker's IMEI, first left empty
        assertEquals("添加设备", seen(son, R.id.tv_next));
        // An empty IMEI is refused; a filled one binds it, closes the screen and shows on the car.
        tap(son, R.id.tv_next);
        assertEquals("请输入IMEI号", toast());
        put(son, R.id.et_imei, "860000000000001");
        tap(son, R.id.tv_next);
        assertTrue(son.isFinishing());
        assertEquals("860000000000001", car.get("imei"));
    }

    // ---------------------------------------------------------------- bind a tracker, buy one

    @Test
    public void aCarWithoutTrackerAsksOnTheHomeMapToBindOneAndThenShowsItsPages() throws Exception {
        signIn();
        // A null IMEI makes a car with no tracker.
        String id = addCar("小牛", null);
        ActivityController<ParentActivity> home = Robolectric.buildActivity(ParentActivity.class,
                new Intent(app, ParentActivity.class)).setup();
        settle();
        ParentActivity parent = home.get();
        // The home map picks the only car and shows its name.
        assertEquals("小牛", text(parent, R.id.tv_select));
        // tv_tab2 of the home page itself asks whether to bind a GPS device, since the car has
        // none.
        homeView(parent, R.id.tv_tab2).performClick();
        settle();
        assertEquals("您还未绑定Gps设备，是否立即绑定？", ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
        answerDialog(R.id.tv_sure);
        Intent intent = started(SonActivity.class);
        assertEquals(Constant.AddDevice, intent.getIntExtra("code", 0));
        // The bind screen opens with from set to shouye.
        assertEquals("shouye", intent.getStringExtra("from"));
        SonActivity son = run(SonActivity.class, intent);
        put(son, R.id.et_imei, "860000000000002");
        tap(son, R.id.tv_next);
        assertTrue(son.isFinishing());
        assertEquals("860000000000002", car(id).get("imei"));

        // the tracker reports, the user is back on the home map: the car's pages open now
        backend.trackerReport("860000000000002", "26.08", "119.30", "0", "90", null, null);
        // The dialog shown last before the report is kept: after the resume, tv_tab2 must change
        // pages without a new dialog.
        Dialog asked = dialog();
        home.pause().resume();
        settle();
        homeView(parent, R.id.tv_tab2).performClick();
        settle();
        assertTrue(asked == dialog());
        // Now tv_tab2 shows page 1 of the home pager, and IMEI holds has.
        assertEquals(1, ((ViewPager) homeView(parent, R.id.viewpager)).getCurrentItem());
        assertEquals("has", MySharePerference.getShardPerferience(app, "IMEI", ""));
    }

    @Test
    public void buyingATrackerShowsItsPriceAndPaysWithWeChatOnlyWhenWeChatPays() throws Exception {
        signIn();
        String id = addCar("小牛", null);
        SonActivity son = open(Constant.AddDevice, "from", "shouye", "deviceid", id);
        tap(son, R.id.tv_buy);
        // Device and plan are picked at first: the plan is 10 per year and the total 130.
        assertEquals("10元/年", seen(son, R.id.tv_comboprice));
        assertEquals("130元", seen(son, R.id.tv_allprice));
        // the tracker's picture picks it (with its plan) or leaves it
        tap(son, R.id.iv_gpsdevice);
        // Unselecting the device also unselects the plan, so the total drops from 130 to 0; a
        // second tap brings back 130.
        assertEquals("0元", seen(son, R.id.tv_allprice));
        assertEquals(R.mipmap.icon_device_unselect, shownRes(on(son, R.id.iv_combo)));
        tap(son, R.id.iv_gpsdevice);
        assertEquals("130元", seen(son, R.id.tv_allprice));
        choose(son, R.id.ll_linear5, "江滨小区物业");
        assertEquals("江滨小区物业", seen(son, R.id.tv_textview5));
        tap(son, R.id.tv_next);
        // After a shop is chosen, tv_next opens the order page, priced at 298 for the tracker.
        assertEquals("购买定位设备", seen(son, R.id.tv_content));
        assertEquals("298元", seen(son, R.id.tv_price));

        // Pay fails while WXAPIFactory.paid is false, leaving the order page up; once it is true,
        // pay succeeds and the form's total reads 130 again.
        tap(son, R.id.tv_pay);
        waitFor("WeChat's answer", () -> "支付失败".equals(toast()));
        assertEquals("298元", seen(son, R.id.tv_price));
        WXAPIFactory.paid = true;
        tap(son, R.id.tv_pay);
        waitFor("WeChat's answer", () -> "支付成功".equals(toast()));
        settle();
        assertEquals("130元", seen(son, R.id.tv_allprice));
    }

    // ---------------------------------------------------------------- the car's details

    /** Taps the car card of the me page that is showing; its details screen. */
    private SonActivity details(ParentActivity parent) {
        // findViewById gives the first tv_message found in vp_devices, the me page's car pager,
        // and the tap must open the details screen.
        parent.findViewById(R.id.vp_devices).findViewById(R.id.tv_message).performClick();
        Intent intent = started(SonActivity.class);
        assertEquals(Constant.DeviceParticulars, intent.getIntExtra("code", 0));
        return run(SonActivity.class, intent);
    }

    /** A picture uploaded as the car's first photo; its URL. */
    private String givePhoto(String deviceid) throws Exception {
        File file = new File(app.getCacheDir(), "car.png");
        writePicture(file);
        // The picture is uploaded through saveImg and its picurl set as the first photo: the photo
        // field is the URL and eight commas, nine slots in all, the first one filled.
        String url = ApiUtil.getApiService().saveImg(token(), ApiUtil.upload(file.getPath())).execute().body().getData().getPicurl();
        ApiUtil.getApiService().deviceSet(token(), deviceid, null, null, null, null, null, null, null, null, null,
                url + ",,,,,,,,", null, null, null).execute();
        return url;
    }

    @Test
    public void aCarsDetailsShowItsPhotoAndAreEditedWithNewBrandAndCameraPhotoThenSaved() throws Exception {
        signIn();
        String id = addCar("小牛", null);
        String url = givePhoto(id);
        // The car's status is set to 3, which the details show as 审核通过.
        backend.setCarStatus(id, "3");
        ParentActivity parent = mePage();
        SonActivity son = details(parent);
        assertEquals("审核通过", seen(son, R.id.iv_help));
        assertEquals("小牛", seen(son, R.id.et_edittext1));
        assertEquals("风行", seen(son, R.id.tv_textview2));
        assertEquals("小牛N1", seen(son, R.id.tv_textview3));
        // With no tracker the ll_unhasimei block shows, and fields are read-only until tv_modify.
        assertEquals(View.VISIBLE, on(son, R.id.ll_unhasimei).getVisibility());
        assertTrue(!on(son, R.id.et_edittext1).isEnabled());

        // read-only: a photo opens full screen, a tap closes it
        tap(son, R.id.iv_add_photo1);
        Intent photo = started(PhotoActivity.class);
        assertEquals(url, photo.getStringExtra("URL"));
        PhotoActivity shown = run(PhotoActivity.class, photo);
        ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(shown.isFinishing());

        // tv_modify toggles edit mode and saving; in edit mode its label reads 保存 and photos get
        // delete buttons.
        tap(son, R.id.tv_modify);
        assertEquals("保存", seen(son, R.id.tv_modify));
        assertEquals(View.VISIBLE, on(son, R.id.iv_delete_photo1).getVisibility());
        // An empty name is refused at save.
        put(son, R.id.et_edittext1, "");
        tap(son, R.id.tv_modify);
        assertEquals("电动车名称不能为空", toast());
        put(son, R.id.et_edittext1, "小牛二号");
        choose(son, R.id.ll_linear2, "青城");
        choose(son, R.id.ll_linear3, "青城Q2");
        choose(son, R.id.ll_linear4, "绿色");
        // Slot 1's photo is removed, then slot 3 asks for the camera, which is refused while
        // storage is not mounted.
        tap(son, R.id.iv_delete_photo1);
        tap(son, R.id.iv_add_photo3);
        answerDialog(R.id.tv_camera);
        assertEquals("SD卡不可用", toast());
        // a card is put in: the photo is taken (FileProvider covers DCIM)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(son, R.id.iv_add_photo3);
        answerDialog(R.id.tv_camera);
        takePhoto(son);
        assertEquals(View.VISIBLE, on(son, R.id.iv_delete_photo3).getVisibility());
        tap(son, R.id.tv_modify);
        assertEquals("车辆信息保存成功", toast());
        assertTrue(son.isFinishing());

        // The saved car has the new name, brand, model and colour, an empty img1 and an uploaded
        // img3, and the me page card shows the new name.
        Map<String, Object> car = car(id);
        assertEquals("小牛二号", car.get("devicename"));
        assertEquals("青城", car.get("brandname"));
        assertEquals("青城Q2", car.get("model"));
        assertEquals("绿色", car.get("color"));
        assertEquals("", car.get("img1"));
        assertTrue(((String) car.get("img3")).contains("/files/img"));
        assertEquals("小牛二号", ((TextView) parent.findViewById(R.id.vp_devices).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void unbindingTheTrackerInEditModeShowsTheCarUnboundAndANewOneCanBeBound() throws Exception {
        signIn();
        String id = addCar("小牛", "860000000000003");
        // The tracker reports before the details open; tv_unbing stays hidden until edit mode.
        backend.trackerReport("860000000000003", "26.08", "119.30", "0", "90", null, null);
        SonActivity son = details(mePage());
        assertEquals("860000000000003", seen(son, R.id.tv_textview8));
        assertEquals(View.GONE, on(son, R.id.tv_unbing).getVisibility());
        tap(son, R.id.tv_modify);
        tap(son, R.id.tv_unbing);
        assertEquals("解除绑定", ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
        // Confirming clears the car's imei on the backend and switches the screen to the
        // no-tracker block.
        answerDialog(R.id.tv_sure);
        assertEquals(View.VISIBLE, on(son, R.id.ll_unhasimei).getVisibility());
        assertEquals(View.GONE, on(son, R.id.ll_hasimei1).getVisibility());
        assertEquals("", car(id).get("imei"));

        // tv_adddevice on the same screen binds a new IMEI, which then shows with its block.
        tap(son, R.id.tv_adddevice);
        put(son, R.id.et_imei, "860000000000004");
        tap(son, R.id.tv_next);
        assertEquals("860000000000004", car(id).get("imei"));
        assertEquals("860000000000004", seen(son, R.id.tv_textview8));
        assertEquals(View.VISIBLE, on(son, R.id.ll_hasimei1).getVisibility());
    }

    @Test
    public void deletingTheLastCarTakesItsCardOffTheMePage() throws Exception {
        signIn();
        addCar("小牛", null);
        ParentActivity parent = mePage();
        assertEquals("绑定车辆（共1辆）", text(parent, R.id.tv_count));
        SonActivity son = details(parent);
        tap(son, R.id.tv_delete);
        assertEquals("删除车辆", ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
        // Confirming closes the details, empties the backend and sets the me page's count and
        // pager to zero.
        answerDialog(R.id.tv_sure);
        assertTrue(son.isFinishing());
        assertTrue(backend.cars().isEmpty());
        assertEquals("绑定车辆（共0辆）", text(parent, R.id.tv_count));
        assertEquals(0, ((ViewPager) parent.findViewById(R.id.vp_devices)).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- choose the home car

    @Test
    public void theHomeMapOffersToAddACarUntilThereIsOneThenSwitchesCarsFromItsList() throws Exception {
        signIn();
        ActivityController<ParentActivity> home = Robolectric.buildActivity(ParentActivity.class,
                new Intent(app, ParentActivity.class)).setup();
        settle();
        ParentActivity parent = home.get();
        // With no car, tv_select reads 添加电动车 and opens the add-car screen.
        assertEquals("添加电动车", text(parent, R.id.tv_select));
        homeView(parent, R.id.tv_select).performClick();
        assertEquals(Constant.AddCar_A, started(SonActivity.class).getIntExtra("code", 0));

        // The first car has no tracker, the second has one that reports; after the resume the
        // first one is selected and IMEI holds an empty string.
        addCar("小牛", null);
        String second = addCar("小蓝", "860000000000005");
        backend.trackerReport("860000000000005", "26.08", "119.30", "0", "90", null, null);
        home.pause().resume();
        settle();
        assertEquals("小牛", text(parent, R.id.tv_select));
        assertEquals("", MySharePerference.getShardPerferience(app, "IMEI", "x"));
        homeView(parent, R.id.tv_select).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, homeView(parent, R.id.ll_carlist).getVisibility());
        assertEquals(View.VISIBLE, view(parent, R.id.v_hint).getVisibility());
        // Picking 小蓝 closes the list, makes v_hint INVISIBLE rather than GONE, makes it the
        // current device and sets IMEI to has.
        pick((AdapterView<?>) homeView(parent, R.id.lv_carlist), "小蓝");
        assertEquals("小蓝", text(parent, R.id.tv_select));
        assertEquals(View.GONE, homeView(parent, R.id.ll_carlist).getVisibility());
        assertEquals(View.INVISIBLE, view(parent, R.id.v_hint).getVisibility());
        assertEquals(second, DemoApplication.getNowDeviceid());
        assertEquals("has", MySharePerference.getShardPerferience(app, "IMEI", ""));
    }

    // ---------------------------------------------------------------- my cars, the demo picker

    private static View row(AdapterView<?> list, int position) {
        // Builds a fresh row for a position, so its state follows the adapter's data, not a
        // laid-out child.
        return list.getAdapter().getView(position, null, list);
    }

    /** A finger pulls the list down and lets go. */
    private static void pullDown(View view) {
        // One gesture at x 100: down at y 10, twelve moves every 50 px from 60 to 610, each
        // stamped its y in ms after the down, then up at 610 after 700 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    @Test
    public void myCarsListsTheCarsChecksTheOneTappedRefreshesWhenPulledAndLeadsToAddingACar() throws Exception {
        signIn();
        addCar("小牛", null);
        // The second car gets status 2, shown as 审核失败 on its row.
        backend.setCarStatus(addCar("小蓝", null), "2");
        // Screen code 29 opens the list titled 我的车辆.
        SonActivity son = open(29);
        assertEquals("我的车辆", seen(son, R.id.tv_title));
        AdapterView<?> list = on(son, R.id.lv_devices);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("审核失败", ((TextView) row(list, 1).findViewById(R.id.tv_state)).getText().toString());
        pick(list, "小蓝");
        // Picking 小蓝 shows tv_check on its row and hides it on the other.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_check).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_check).getVisibility());

        // A third car is added while the list is up; a pull and one second of main-looper time
        // refresh it to three.
        addCar("小青", null);
        pullDown(on(son, R.id.springview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(3, list.getAdapter().getCount());

        // a pull while offline says so and lets the list be pulled again
        backend.failCalls(-1);
        // After a failed pull the list must take another: with calls working again and a fourth
        // car added, the next pull shows four.
        pullDown(on(son, R.id.springview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals("网络异常，请稍后再试", toast());
        backend.failCalls(0);
        addCar("小紫", null);
        pullDown(on(son, R.id.springview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(4, list.getAdapter().getCount());

        // iv_add switches the same screen to the add form, titled 添加车辆.
        tap(son, R.id.iv_add);
        assertEquals("添加车辆", seen(son, R.id.tv_title));
    }

    @Test
    public void theDevicePickerPicksACarOrRegistersATrackerByNameAndImei() throws Exception {
        signIn();
        String id = addCar("小牛", "860000000000006");
        // Screen code 36 is the device picker: picking a car finishes it and makes that car the
        // current device.
        SonActivity picker = open(36);
        pick((AdapterView<?>) on(picker, R.id.lv_devices), "小牛");
        assertTrue(picker.isFinishing());
        assertEquals(id, DemoApplication.getDeviceid());

        SonActivity son = open(36);
        // iv_add opens the form for a new tracker; an empty IMEI is refused, and a name with an
        // IMEI adds a second car holding them.
        tap(son, R.id.iv_add);
        tap(son, R.id.tv_next);
        assertEquals("请输入IMEI号", toast());
        put(son, R.id.et_devicename, "小绿");
        put(son, R.id.et_deviceimei, "860000000000007");
        tap(son, R.id.tv_next);
        assertTrue(son.isFinishing());
        assertEquals(2, backend.cars().size());
        for (Map<String, Object> car : backend.cars().values()) {
            if (!car.get("deviceid").equals(id)) {
                assertEquals("小绿", car.get("devicename"));
                assertEquals("860000000000007", car.get("imei"));
            }
        }
    }

    // ---------------------------------------------------------------- rules the car jobs rest on

    @Test
    public void aCarsNameIsCutAtTenNarrowOrFiveWideCharacters() throws Exception {
        SonActivity son = open(Constant.AddCar_A);
        // Narrow characters count one, wide ones two, up to ten: ab and five wide characters would
        // be 12, so the last is cut, leaving 2 + 4 × 2 = 10.
        put(son, R.id.et_edittext1, "ab电动车名字");
        assertEquals("ab电动车名", seen(son, R.id.et_edittext1));
        // a long name pasted is cut once, in adding a car and in editing one
        assertEquals(2, paste((EditText) on(son, R.id.et_edittext1), "一二三四五六七八九十甲乙丙丁戊己"));
        // The sixteen wide characters pasted are cut to the first five, the 5 × 2 = 10 limit.
        assertEquals("一二三四五", seen(son, R.id.et_edittext1));
        signIn();
        // setDeviceid picks which car DeviceParticulars opens, without going through the me page.
        DemoApplication.setDeviceid(addCar("小牛", null));
        SonActivity details = open(Constant.DeviceParticulars);
        tap(details, R.id.tv_modify);
        assertEquals(2, paste((EditText) on(details, R.id.et_edittext1), "一二三四五六七八九十甲乙丙丁戊己"));
        assertEquals("一二三四五", seen(details, R.id.et_edittext1));
    }

    @Test
    public void changingTheBrandClearsTheModelAndColourOfTheOldOne() throws Exception {
        signIn();
        SonActivity son = open(Constant.AddCar_A);
        put(son, R.id.et_edittext1, "小牛");
        put(son, R.id.et_edittext2, "闽A12345");
        choose(son, R.id.ll_linear2, "骏驰");
        choose(son, R.id.ll_linear3, "骏驰J7");
        choose(son, R.id.ll_linear4, "蓝色");
        // Picking the same brand again keeps model and colour; a different brand empties both, and
        // the form then refuses to go on without a model.
        choose(son, R.id.ll_linear2, "骏驰");
        assertEquals("骏驰J7", seen(son, R.id.tv_textview3));
        choose(son, R.id.ll_linear2, "风行");
        assertEquals("", seen(son, R.id.tv_textview3));
        assertEquals("", seen(son, R.id.tv_textview4));
        tap(son, R.id.tv_next);
        assertEquals("型号不能为空", toast());

        DemoApplication.setDeviceid(addCar("小蓝", null));
        SonActivity details = open(Constant.DeviceParticulars);
        tap(details, R.id.tv_modify);
        // The edit screen clears model and colour in the same way when the brand changes.
        choose(details, R.id.ll_linear2, "青城");
        assertEquals("", seen(details, R.id.tv_textview3));
        assertEquals("", seen(details, R.id.tv_textview4));
    }

    @Test
    public void aRemovedPhotoAndOneWhoseCropWasCancelledAreNotSentWithTheCar() throws Exception {
        signIn();
        SonActivity son = photoPage();
        // Slot 1 gets a photo that is then removed; slot 2's crop is cancelled and leaves no
        // photo.
        photoFromGallery(son, R.id.iv_add_photo1);
        tap(son, R.id.iv_delete_photo1);
        assertEquals(View.GONE, on(son, R.id.iv_delete_photo1).getVisibility());
        tap(son, R.id.iv_add_photo2);
        answerDialog(R.id.tv_gallery);
        shadowOf(son).receiveResult(asked(son, Intent.ACTION_PICK).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "picked.png"))));
        shadowOf(son).receiveResult(asked(son, "com.android.camera.action.CROP").intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(View.GONE, on(son, R.id.iv_delete_photo2).getVisibility());
        tap(son, R.id.tv_next);
        Map<String, Object> car = backend.cars().values().iterator().next();
        assertEquals("", car.get("img1"));
        assertEquals("", car.get("img2"));
        // The backend holds one file, from slot 1's upload, but the car gets neither photo.
        assertEquals(1, backend.files().size());
    }

    @Test
    public void photosPickedWhileAnEarlierOneIsUploadingEachGoToTheirOwnSlot() throws Exception {
        signIn();
        SonActivity son = photoPage();
        File picked = new File(app.getCacheDir(), "picked.png");
        writePicture(picked);
        tap(son, R.id.iv_add_photo1);
        answerDialog(R.id.tv_gallery);
        shadowOf(son).receiveResult(asked(son, Intent.ACTION_PICK).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent first = asked(son, "com.android.camera.action.CROP").intent;
        writePicture(new File(((Uri) first.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The whole second pick runs inside this block with only the main looper idled, so both
        // photos are outstanding together.
        synchronized (backend) {
            // the first photo is still uploading when the second is picked
            shadowOf(son).receiveResult(first, Activity.RESULT_OK, new Intent());
            shadowOf(Looper.getMainLooper()).idle();
            on(son, R.id.iv_add_photo2).performClick();
            dialog().findViewById(R.id.tv_gallery).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(son).receiveResult(asked(son, Intent.ACTION_PICK).intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picked)));
            Intent second = asked(son, "com.android.camera.action.CROP").intent;
            writePicture(new File(((Uri) second.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            // this crop app answers with no intent: its picture is in the file it was given
            shadowOf(son).receiveResult(second, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        assertEquals(View.VISIBLE, on(son, R.id.iv_delete_photo1).getVisibility());
        assertEquals(View.VISIBLE, on(son, R.id.iv_delete_photo2).getVisibility());
        // A failed save shows the network toast; the photos must survive to the retry, which
        // stores two different URLs.
        backend.failCalls(500);
        tap(son, R.id.tv_next);
        assertEquals("网络异常，请稍后再试", toast());
        backend.failCalls(0);
        tap(son, R.id.tv_next);
        Map<String, Object> car = backend.cars().values().iterator().next();
        assertTrue((String) car.get("img1"), ((String) car.get("img1")).contains("/files/img"));
        assertTrue((String) car.get("img2"), ((String) car.get("img2")).contains("/files/img"));
        assertTrue(!car.get("img1").equals(car.get("img2")));
    }

    @Test
    public void aCropWhosePictureIsMissingChangesNothingAndOneAnsweredWithoutAnIntentGivesThePhoto() throws Exception {
        signIn();
        String id = addCar("小牛", null);
        DemoApplication.setDeviceid(id);
        SonActivity son = open(Constant.DeviceParticulars);
        tap(son, R.id.tv_modify);
        File picked = new File(app.getCacheDir(), "picked.png");
        writePicture(picked);
        tap(son, R.id.iv_add_photo1);
        answerDialog(R.id.tv_gallery);
        shadowOf(son).receiveResult(asked(son, Intent.ACTION_PICK).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // the crop app answers OK but its picture is not where it was asked
        Intent lost = asked(son, "com.android.camera.action.CROP").intent;
        // The output file is gone before the OK answer, so nothing is uploaded and slot 1 shows no
        // delete button.
        new File(((Uri) lost.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
        shadowOf(son).receiveResult(lost, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(View.GONE, on(son, R.id.iv_delete_photo1).getVisibility());
        assertEquals(0, backend.files().size());

        tap(son, R.id.iv_add_photo2);
        answerDialog(R.id.tv_gallery);
        shadowOf(son).receiveResult(asked(son, Intent.ACTION_PICK).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent crop = asked(son, "com.android.camera.action.CROP").intent;
        writePicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // A null result intent with the picture in its file still gives slot 2 its photo, saved as
        // img2 while img1 stays empty.
        shadowOf(son).receiveResult(crop, Activity.RESULT_OK, null);
        settle();
        assertEquals(View.VISIBLE, on(son, R.id.iv_delete_photo2).getVisibility());
        tap(son, R.id.tv_modify);
        assertEquals("", car(id).get("img1"));
        assertTrue(((String) car(id).get("img2")).contains("/files/img"));
    }

    @Test
    public void aCarWhosePhotoUrlsTheServerLeavesOutShowsOnTheMePageAndInItsDetails() throws Exception {
        signIn();
        String id = addCar("小牛", null);
        // All nine photo fields are set to null on the backend's car.
        for (int i = 1; i <= 9; i++) {
            car(id).put("img" + i, null);
        }
        // The card still shows the car's name; in the details, tapping slot 1 must start no
        // PhotoActivity.
        ParentActivity parent = mePage();
        assertEquals("小牛", ((TextView) parent.findViewById(R.id.vp_devices).findViewById(R.id.tv_name)).getText().toString());
        SonActivity son = details(parent);
        tap(son, R.id.iv_add_photo1);
        // Every activity started since is drained and checked.
        for (Intent opened = shadowOf(app).getNextStartedActivity(); opened != null; opened = shadowOf(app).getNextStartedActivity()) {
            assertTrue(!PhotoActivity.class.getName().equals(opened.getComponent().getClassName()));
        }
        // Edit mode shows no delete button on the empty slot, and saving writes img1 back as an
        // empty string.
        tap(son, R.id.tv_modify);
        assertEquals(View.GONE, on(son, R.id.iv_delete_photo1).getVisibility());
        tap(son, R.id.tv_modify);
        assertEquals("车辆信息保存成功", toast());
        assertEquals("", car(id).get("img1"));
    }

    @Test
    public void theShopPickerTakesTypingAfterItsListFailedAndALateFailureAfterLeavingItIsQuiet() throws Exception {
        signIn();
        DemoApplication.setDeviceid(addCar("小牛", null));
        SonActivity son = open(Constant.DeviceParticulars);
        tap(son, R.id.tv_modify);
        // The brand list fails with the network toast; back leaves the picker and later(1000)
        // passes time before the next step.
        backend.failCalls(500);
        tap(son, R.id.ll_linear2);
        assertEquals("网络异常，请稍后再试", toast());
        son.onBackPressed();
        later(1000);
        // The toasts are reset so the next check sees the shop picker's toast, not the brand
        // picker's.
        ShadowToast.reset();
        backend.failCalls(-1);
        tap(son, R.id.ll_linear1);
        assertEquals("网络异常，请稍后再试", toast());
        // Typing into the search of a shop list that failed must not throw.
        put(son, R.id.et_search, "台江");
        son.onBackPressed();
        later(1000);
        // the picker is left while its list is on the way, and the list then fails
        synchronized (backend) {
            // The picker is opened and left with only the main looper idled, inside the block, so
            // its list is still on the way when it is left.
            on(son, R.id.ll_linear1).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            son.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        settle();
        backend.failCalls(0);
        // With calls working again the shop picker opens and picks as usual.
        choose(son, R.id.ll_linear1, "台江骏驰车行");
        assertEquals("台江骏驰车行", seen(son, R.id.tv_textview1));
    }

    @Test
    public void aCarDeletedFromAnotherPhoneShowsThatItIsGoneOnItsDetails() throws Exception {
        signIn();
        String id = addCar("小牛", null);
        ParentActivity parent = mePage();
        // The car is deleted through the API after the me page was built, so its card is stale,
        // and opening its details toasts 车辆不存在.
        ApiUtil.getApiService().deviceDel(token(), id).execute();
        details(parent);
        assertEquals("车辆不存在", toast());
    }
}

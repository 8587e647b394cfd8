/*
 * Drives the account screens of the app end to end under Robolectric: sign-in, register and reset
 * with SMS codes, password and nickname changes, the avatar, the me page, update offers and the
 * APK download, push toasts, repair chat and feedback. Each test sets up the backend's state,
 * opens or runs a screen, acts on its views, then asserts on views, toasts, started intents and
 * what the backend recorded. Tests that open the register or reset form store the login screen in
 * signUp, and stopCountdown cancels that form's Timer after the test. userInfo signs in and walks
 * from the me page to the profile screen, and the failure test at the end builds its screens
 * through screen and leave so they can be torn down by hand.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import SoldeLio.DeviceList;

import activity.ParentActivity;
import activity.SonActivity;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.chat.EMClient;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.DemoHelper;
import com.wq.cycling.R;
import com.wq.cycling.ui.ChatActivity;

import elmevan.LogonFragment_B;

import fragmentparent.Fragment_D;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import service.ApiUtil;

import util.Constant;
import util.MySharePerference;

/** Signing in and up, the password, the profile, the me page, update, push, chat, about. */
public class AccountJobsTest extends JobTest {

    // ---------------------------------------------------------------- helpers

    /** The login screen of a test that opens the register or reset form. */
    private SonActivity signUp;

    /**
     * The form's SMS countdown ticks on a Timer of its own for 120 s, also after the screen is gone:
     * stopped here so that it ticks into no later test.
     */
    @After
    public void stopCountdown() throws Exception {
        // Only tests that opened the register or reset form set signUp, so every other test leaves
        // here at once.
        if (signUp == null) return;
        // timer is a private field of LogonFragment_B, so it is reached by reflection and made
        // accessible before get can read it.
        Field timer = LogonFragment_B.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // Every LogonFragment_B attached to the login screen is checked, and a form whose timer is
        // still null is skipped rather than cancelled.
        for (Fragment form : signUp.getSupportFragmentManager().getFragments()) {
            if (form instanceof LogonFragment_B && timer.get(form) != null) ((Timer) timer.get(form)).cancel();
        }
        // Settled once more after the cancels, as the tests do after each of their actions.
        settle();
    }

    /** The main screen with the me page shown; its root view. */
    private View mePage() {
        // A fresh main screen is started each time and switched to its fourth tab, tv_page4, which
        // is what attaches Fragment_D.
        ParentActivity parent = run(ParentActivity.class, new Intent(app, ParentActivity.class));
        click(parent, R.id.tv_page4);
        // The me page is found by its type among the activity's fragments, not by an id; if none
        // is attached, the caller fails with an AssertionError.
        for (Fragment page : parent.getSupportFragmentManager().getFragments()) {
            if (page instanceof Fragment_D) return page.getView();
        }
        throw new AssertionError("no me page");
    }

    /** The me page's UserInfo, reached through the settings button. */
    private SonActivity userInfo() throws Exception {
        // Signs in first, so every test built on userInfo starts as PHONE with a token; the
        // settings icon of the me page then leads to the screen with code Constant.UserInfo.
        signIn();
        tap(mePage(), R.id.iv_setting);
        return next(Constant.UserInfo);
    }

    /**
     * Compares titles and toasts against the app's own string resources, so those tests follow a
     * change of the text.
     */
    private String s(int id) {
        return app.getString(id);
    }

    /**
     * Drains the app's queue of started activities until one with the given action turns up;
     * intents ahead of it are consumed and lost, and null comes back once the queue is empty.
     */
    private Intent startedAction(String action) {
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    // ---------------------------------------------------------------- sign in

    @Test
    public void signInRefusesASpaceInThePasswordAndTellsAWrongPassword() {
        backend.addAccount(PHONE, PASSWORD);
        // A phone kept under ACCOUTN prefills the login screen's phone field, as the next
        // assertion checks.
        MySharePerference.addSharePerference(app, "ACCOUTN", PHONE);
        SonActivity login = open(Constant.Login);
        assertEquals(PHONE, text(login, R.id.et_phone));

        // A password holding a space is refused with the space toast, and no token is stored.
        type(login, R.id.et_password, "pass 123");
        click(login, R.id.tv_login);
        assertEquals("空格输入无效", toast());
        assertEquals("", token());

        // A wrong password shows the backend's refusal as the toast; the loading dialog must be
        // closed again and the login screen must stay open, still with no token.
        type(login, R.id.et_password, "wrong1");
        click(login, R.id.tv_login);
        assertEquals("密码错误", toast());
        assertFalse("loading closed", dialog().isShowing());
        assertFalse(login.isFinishing());
        assertEquals("", token());
    }

    /** The passwords of sign-in, register, reset and change go in the form body, not in the address. */
    @Test
    public void thePasswordsGoInTheRequestBodyNotInTheAddress() throws Exception {
        // Each call is only built, not run; request() exposes the OkHttp request so its URL and
        // form body can be read. The four calls are sign-in, register, reset and change password.
        okhttp3.Request[] requests = {api().login(PHONE, PASSWORD).request(),
                api().logon(PHONE, "123456", PASSWORD).request(),
                api().forgotPassWord(PHONE, "123456", PASSWORD).request(),
                api().setPassWord("token", "oldpass1", PASSWORD).request()};
        for (okhttp3.Request request : requests) {
            String url = request.url().toString();
            // Neither the new nor the old password may appear anywhere in the URL, query included;
            // the URL is the failure message, so a failure names the call.
            assertFalse(url, url.contains(PASSWORD) || url.contains("oldpass1"));
            okio.Buffer body = new okio.Buffer();
            // writeTo serialises the form body into an okio Buffer so it can be read as text and
            // searched for password=PASSWORD.
            request.body().writeTo(body);
            assertTrue(url, body.readUtf8().contains("password=" + PASSWORD));
        }
        // The change-password request, fourth in the array, must also carry the old password under
        // oldpassword in its body.
        okio.Buffer change = new okio.Buffer();
        requests[3].body().writeTo(change);
        assertTrue(change.readUtf8().contains("oldpassword=oldpass1"));
    }

    // ---------------------------------------------------------------- register

    @Test
    public void registerSendsACodeChecksThePasswordsAndEntersWithTheNewAccount() {
        String phone = "13900000009";
        // signUp is set so that stopCountdown cancels this form's countdown after the test.
        SonActivity son = signUp = open(Constant.Login);
        // tv_operation switches the login screen to the register form, whose title is checked
        // against the register title resource.
        click(son, R.id.tv_operation);
        assertEquals(s(R.string.logon_register_title), text(son, R.id.tv_title));

        // Ten digits, one fewer than the phone used next, must get no SMS code from the backend.
        type(son, R.id.et_phone, "1390000000");
        click(son, R.id.tv_getcode);
        assertNull("no code for ten digits", backend.lastSmsCode("1390000000"));

        type(son, R.id.et_phone, phone);
        click(son, R.id.tv_getcode);
        // The code the backend recorded for the phone stands for the one read from the SMS; once
        // it is sent the phone field locks and the button counts down with text that starts with
        // 剩余.
        String code = backend.lastSmsCode(phone);
        assertTrue(code != null);
        assertFalse(view(son, R.id.et_phone).isEnabled());
        waitFor("countdown", () -> text(son, R.id.tv_getcode).startsWith("剩余"));

        type(son, R.id.et_code, code);
        type(son, R.id.et_passwordone, "newpass1");
        // Mismatched passwords (newpass1 against newpass2) give the error_password toast and must
        // not create the account.
        type(son, R.id.et_passwordtwo, "newpass2");
        click(son, R.id.tv_next);
        assertEquals(s(R.string.error_password), toast());
        assertFalse(backend.accounts().containsKey(phone));

        type(son, R.id.et_passwordtwo, "newpass1");
        click(son, R.id.tv_next);
        // The backend keeps the password under _password. Registering also signs the user in: the
        // form closes, the main screen starts, chat runs as the new phone and the phone is kept
        // under ACCOUTN.
        assertEquals("newpass1", backend.accounts().get(phone).get("_password"));
        assertTrue(son.isFinishing());
        started(ParentActivity.class);
        waitFor("chat user", () -> phone.equals(DemoHelper.getInstance().getCurrentUserName()));
        waitFor("account kept", () -> phone.equals(MySharePerference.getShardPerferience(app, "ACCOUTN", "")));
    }

    @Test
    public void registerShowsTheBackendsRefusalsAndStays() {
        // The already registered PHONE is refused when the code is asked for, and the phone field
        // stays editable so another number can be typed.
        backend.addAccount(PHONE, PASSWORD);
        SonActivity son = signUp = open(Constant.Login);
        click(son, R.id.tv_operation);
        type(son, R.id.et_phone, PHONE);
        click(son, R.id.tv_getcode);
        assertEquals("该手机号已注册", toast());
        assertTrue(view(son, R.id.et_phone).isEnabled());

        String phone = "13900000008";
        type(son, R.id.et_phone, phone);
        click(son, R.id.tv_getcode);
        // abc is not the code the backend sent, so registration is refused with the wrong-code
        // toast, the form stays open and no account is made.
        type(son, R.id.et_code, "abc");
        type(son, R.id.et_passwordone, "newpass1");
        type(son, R.id.et_passwordtwo, "newpass1");
        click(son, R.id.tv_next);
        assertEquals("验证码错误", toast());
        assertFalse(son.isFinishing());
        assertFalse(backend.accounts().containsKey(phone));
    }

    // ---------------------------------------------------------------- reset a forgotten password

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        backend.addAccount(PHONE, PASSWORD);
        SonActivity son = signUp = open(Constant.Login);
        // tv_forget opens the reset form on the same login screen, checked by its title.
        click(son, R.id.tv_forget);
        assertEquals(s(R.string.logon_password_title), text(son, R.id.tv_title));
        type(son, R.id.et_phone, PHONE);
        click(son, R.id.tv_getcode);
        type(son, R.id.et_code, backend.lastSmsCode(PHONE));

        // The space rule also holds for a new password: the reset is refused and the stored
        // password is still PASSWORD.
        type(son, R.id.et_passwordone, "new pass");
        type(son, R.id.et_passwordtwo, "new pass");
        click(son, R.id.tv_next);
        assertEquals("空格输入无效", toast());
        assertEquals(PASSWORD, backend.accounts().get(PHONE).get("_password"));

        type(son, R.id.et_passwordone, "newpass");
        type(son, R.id.et_passwordtwo, "newpass");
        click(son, R.id.tv_next);
        // A valid reset stores the new password and signs in, so the main screen starts and a
        // token is kept.
        assertEquals("newpass", backend.accounts().get(PHONE).get("_password"));
        assertTrue(son.isFinishing());
        started(ParentActivity.class);
        assertNotEquals("", token());
    }

    // ---------------------------------------------------------------- change password

    @Test
    public void thePasswordIsChangedFromTheProfile() throws Exception {
        SonActivity info = userInfo();
        click(info, R.id.ll_password);
        SonActivity change = next(Constant.ChangePassword);
        assertEquals(s(R.string.change_password), text(change, R.id.tv_title));

        // First attempt: the right old password but two new passwords that differ, refused with
        // the error_password toast.
        type(change, R.id.et_oldpassword, PASSWORD);
        type(change, R.id.et_passwordone, "other1");
        type(change, R.id.et_passwordtwo, "other2");
        click(change, R.id.tv_next);
        assertEquals(s(R.string.error_password), toast());

        // The new pair now matches (other1 twice) but the old password is wrong; the backend's
        // refusal is toasted and the screen stays open.
        type(change, R.id.et_oldpassword, "notmine");
        type(change, R.id.et_passwordtwo, "other1");
        click(change, R.id.tv_next);
        assertEquals("原密码错误", toast());
        assertFalse(change.isFinishing());

        // With the right old password and matching new ones the screen closes and the backend
        // holds other1.
        type(change, R.id.et_oldpassword, PASSWORD);
        click(change, R.id.tv_next);
        assertTrue(change.isFinishing());
        assertEquals("other1", backend.accounts().get(PHONE).get("_password"));
    }

    // ---------------------------------------------------------------- edit profile

    @Test
    public void theNicknameIsEditedFromTheProfile() throws Exception {
        SonActivity info = userInfo();
        // Before any edit the nickname shown on the profile equals PHONE.
        assertEquals(PHONE, text(info, R.id.tv_nick));
        // ll_nick turns the profile into the nickname editor inside the same activity, its title
        // and prefilled field checked below.
        click(info, R.id.ll_nick);
        assertEquals(s(R.string.userinfo_nice), text(info, R.id.tv_title));
        assertEquals(PHONE, text(info, R.id.et_nice));

        // A name of only a space counts as empty: it is refused with a toast and the backend's
        // username stays PHONE.
        type(info, R.id.et_nice, " ");
        click(info, R.id.tv_next);
        assertEquals("昵称不能为空", toast());
        assertEquals(PHONE, backend.accounts().get(PHONE).get("username"));

        type(info, R.id.et_nice, "骑士小王");
        click(info, R.id.tv_next);
        assertEquals("骑士小王", backend.accounts().get(PHONE).get("username"));
        // Saving stores the new name and returns to the profile view, whose title reads 个人信息 and
        // whose nickname row shows the new name.
        assertEquals("个人信息", text(info, R.id.tv_title));
        assertEquals("骑士小王", text(info, R.id.tv_nick));
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraIsCroppedAndUploadedAsTheAvatar() throws Exception {
        SonActivity info = userInfo();
        click(info, R.id.ll_head);
        // The picture dialog's gallery button starts an ACTION_PICK for a result.
        dialog().findViewById(R.id.tv_gallery).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult hands the picked URI back as if the gallery had answered; the screen must
        // then start the crop action on that same URI.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The crop's answer carries a 200 by 200 bitmap in its data extra; that picture is what
        // gets uploaded and shown.
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        settle();

        // headimg must point into the backend's files, and the file named after its last slash
        // must hold at least one byte.
        String headimg = (String) backend.accounts().get(PHONE).get("headimg");
        assertTrue(headimg, headimg.contains("/files/"));
        assertTrue(backend.files().get(headimg.substring(headimg.lastIndexOf('/') + 1)).length > 0);
        // The avatar view must draw the cropped bitmap itself.
        assertEquals(cropped, ((BitmapDrawable) ((ImageView) view(info, R.id.iv_head)).getDrawable()).getBitmap());

        // 拍照 (FileProvider covers DCIM)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With external storage reported mounted, the camera path runs; after takePhoto the stored
        // avatar URL must differ from the gallery one.
        click(info, R.id.ll_head);
        dialog().findViewById(R.id.tv_camera).performClick();
        takePhoto(info);
        assertNotEquals(headimg, backend.accounts().get(PHONE).get("headimg"));
    }

    // ---------------------------------------------------------------- the me page

    @Test
    public void theMePageShowsTheUserAndTheCarsAndLeavesTheWeatherEmptyWhenItFails() throws Exception {
        signIn();
        // Two cars, one with a tracker IMEI and one without; the first one's id is kept for the
        // last assertion.
        String tracked = addCar("小牛", "860000000000001");
        addCar("绿源", null);
        View me = mePage();
        assertEquals(PHONE, text(me, R.id.tv_nice));
        assertEquals("", text(me, R.id.tv_tq1));
        // Both the count text and ll_points follow the number of cars: two cars, two children.
        assertEquals("绑定车辆（共2辆）", text(me, R.id.tv_count));
        assertEquals(2, ((ViewGroup) me.findViewById(R.id.ll_points)).getChildCount());

        // Each car card is a DeviceList fragment; the cards are keyed by the name in their
        // tv_name, so the check does not depend on their order in the pager.
        Map<String, View> cards = new HashMap<>();
        for (Fragment card : ((ParentActivity) me.getContext()).getSupportFragmentManager().getFragments()) {
            if (card instanceof DeviceList) cards.put(text(card.getView(), R.id.tv_name), card.getView());
        }
        assertEquals(2, cards.size());
        View withTracker = cards.get("小牛"), without = cards.get("绿源");
        // The model line joins brand, model and colour with hyphens, here 风行, 小牛N1 and 白色.
        assertEquals("风行-小牛N1-白色", text(withTracker, R.id.tv_model));
        // tv_rall, tv_track and tv_sos must show on the card whose car has a tracker and be gone
        // on the other.
        for (int id : new int[]{R.id.tv_rall, R.id.tv_track, R.id.tv_sos}) {
            assertEquals(View.VISIBLE, withTracker.findViewById(id).getVisibility());
            assertEquals(View.GONE, without.findViewById(id).getVisibility());
        }
        // tv_message on the tracked card opens the details screen and makes that car
        // DemoApplication's current device.
        tap(withTracker, R.id.tv_message);
        assertEquals(Constant.DeviceParticulars, started(SonActivity.class).getIntExtra("code", 0));
        assertEquals(tracked, DemoApplication.getDeviceid());
    }

    @Test
    public void theMePageShortcutsOpenTheirScreens() throws Exception {
        signIn();
        View me = mePage();
        // Each pair is a view id of the me page and the screen code it must open; the two
        // repair-order shortcuts must also pass from as 1 and 2.
        int[][] shortcuts = {{R.id.iv_setting, Constant.UserInfo}, {R.id.iv_photo, Constant.UserInfo},
                {R.id.tv_order1, Constant.MyRepairList}, {R.id.tv_order2, Constant.MyRepairList},
                {R.id.tv_order3, Constant.TcHistoryList}, {R.id.tv_order4, Constant.YueHistoryList},
                {R.id.iv_addcar, Constant.AddCar_A}};
        for (int[] shortcut : shortcuts) {
            tap(me, shortcut[0]);
            Intent intent = started(SonActivity.class);
            assertEquals(shortcut[1], intent.getIntExtra("code", 0));
            if (shortcut[0] == R.id.tv_order1) assertEquals("1", intent.getStringExtra("from"));
            if (shortcut[0] == R.id.tv_order2) assertEquals("2", intent.getStringExtra("from"));
        }
    }

    // ---------------------------------------------------------------- app update

    @Test
    public void theUpdateDownloadMovesTheProgressAndOpensTheInstaller() throws Exception {
        // 64 KiB of the byte 7 is the package the backend serves; the file written by the download
        // must hold exactly these bytes.
        byte[] apk = new byte[64 * 1024];
        Arrays.fill(apk, (byte) 7);
        // Version 1.0.1 lies above the app's 1.0.0, so opening the login screen offers the update;
        // with false the offer keeps its cancel button.
        backend.setVersion("1.0.1", false, apk);
        open(Constant.Login);
        Dialog ask = dialog();
        assertEquals(s(R.string.dialog_title4), ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, ask.findViewById(R.id.tv_cancel).getVisibility());
        ask.findViewById(R.id.tv_sure).performClick();

        // Accepting closes the offer and shows a separate progress dialog whose bar starts at 0.
        Dialog progress = dialog();
        assertNotEquals(ask, progress);
        assertEquals(0, ((ProgressBar) progress.findViewById(R.id.pb_progress)).getProgress());
        // Once the progress dialog has closed, its bar must hold 100 and its label 100%.
        waitFor("download finished", () -> !progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_progress)).getProgress());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());

        // The installer is started as an ACTION_VIEW with the APK MIME type on
        // downloads/app-axq.apk under external storage; canonical paths make the comparison hold
        // through symlinks or dot segments.
        Intent install = startedAction(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "downloads/app-axq.apk").getCanonicalPath(), file.getCanonicalPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void theMainScreenDeletesAForcedPackageNotSignedLikeTheApp() throws Exception {
        signIn();
        // The true flag makes the offer forced: it has no cancel button and cannot be dismissed.
        backend.setVersion("1.2.0", true);
        run(ParentActivity.class, new Intent(app, ParentActivity.class));
        Dialog ask = dialog();
        assertEquals(View.GONE, ask.findViewById(R.id.tv_cancel).getVisibility());
        assertFalse(shadowOf(ask).isCancelable());
        ask.findViewById(R.id.tv_sure).performClick();
        Dialog progress = dialog();
        waitFor("download finished", () -> !progress.isShowing());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        // After a full download the package check fails, the failure toast shows, the file is
        // deleted and no ACTION_VIEW starts.
        assertEquals("安装包校验失败", toast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "downloads/app-axq.apk").exists());
        assertNull(startedAction(Intent.ACTION_VIEW));
    }

    /** The main screen listens for the download's progress while shown, once, and not after. */
    @Test
    public void theMainScreenHearsTheDownloadProgressOnlyWhileShown() throws Exception {
        signIn();
        backend.setVersion("1.0.1", false, new byte[64 * 1024]);
        // buildActivity with setup returns the controller, so the test can pause, resume and
        // destroy the main screen itself.
        ActivityController<ParentActivity> parent = Robolectric.buildActivity(ParentActivity.class).setup();
        settle();
        // One ACTION_UPDATE receiver while resumed, none while paused, and a resume after a pause
        // brings back one, not two.
        assertEquals(1, progressReceivers());
        parent.pause();
        assertEquals(0, progressReceivers());
        parent.resume();
        assertEquals(1, progressReceivers());

        dialog().findViewById(R.id.tv_sure).performClick();
        Dialog progress = dialog();
        waitFor("download finished", () -> !progress.isShowing());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        // After the download and a full teardown no ACTION_UPDATE receiver is left.
        parent.pause().stop().destroy();
        assertEquals(0, progressReceivers());
    }

    /** A progress broadcast while no download was accepted leaves both screens as they are. */
    @Test
    public void aProgressBroadcastWithNoDownloadLeavesTheLoginAndMainScreensUp() throws Exception {
        SonActivity login = open(Constant.Login);
        // A progress of 50 arrives while no download was accepted; the login screen must not
        // finish because of it, and later the main screen neither.
        app.sendBroadcast(new Intent("ACTION_UPDATE").putExtra("finished", 50));
        settle();
        assertFalse(login.isFinishing());
        login.finish();

        signIn();
        ParentActivity parent = run(ParentActivity.class, new Intent(app, ParentActivity.class));
        app.sendBroadcast(new Intent("ACTION_UPDATE").putExtra("finished", 50));
        settle();
        assertFalse(parent.isFinishing());
    }

    /**
     * Counts the receivers registered app-wide whose filter has the ACTION_UPDATE action.
     */
    private int progressReceivers() {
        int n = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("ACTION_UPDATE")) n++;
        }
        return n;
    }

    @Test
    public void anUpdateIsOfferedOnlyForAHigherVersion() {
        // With no newer version set, the login screen toasts that it is current and shows no
        // dialog.
        SonActivity login = open(Constant.Login);
        assertEquals("当前已是最新版本", toast());
        assertNull(dialog());
        login.finish();

        // An equal and a lower version offer nothing, so only a strictly higher one shows the
        // dialog.
        for (String version : new String[]{"1.0.0", "0.9.9"}) {
            backend.setVersion(version, false);
            open(Constant.Login);
            assertNull(version, dialog());
        }
        backend.setVersion("1.1.0", false);
        open(Constant.Login);
        Dialog ask = dialog();
        assertTrue(ask.isShowing());
        // Cancel hides the offer, and the dialog shown last is still that one, so no second dialog
        // was made.
        ask.findViewById(R.id.tv_cancel).performClick();
        settle();
        assertFalse(ask.isShowing());
        assertEquals(ask, dialog());
    }

    // ---------------------------------------------------------------- push notices

    @Test
    public void aPushIsShownOnTheMainScreenAndOnEveryOtherScreen() throws Exception {
        signIn();
        ActivityController<ParentActivity> parent = Robolectric.buildActivity(ParentActivity.class).setup();
        settle();
        // Starting the main screen sets the JPush alias to the signed-in phone.
        assertEquals(PHONE, JPushInterface.getAlias());
        // A message delivered while the main screen is up is toasted with its content.
        JPushInterface.deliverMessage(app, 7, "报警", "您的车辆发生震动");
        settle();
        assertEquals("您的车辆发生震动", toast());

        // With the main screen paused and About Us on top a push must still be toasted, and only
        // once: the count rises from shown to shown + 1, not by two.
        parent.pause();
        open(Constant.AboutUs);
        int shown = ShadowToast.shownToastCount();
        JPushInterface.deliverMessage(app, 8, "订单", "维修人员已接单");
        settle();
        assertEquals("维修人员已接单", toast());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    // ---------------------------------------------------------------- chat

    @Test
    public void theChatAccountIsMadeOnTheFirstStartAndSignedInOnTheNext() throws Exception {
        signIn();
        run(ParentActivity.class, new Intent(app, ParentActivity.class));
        // The first start makes the chat account, so DemoHelper names the user while EMClient has
        // none signed in; the second start signs EMClient in as PHONE.
        waitFor("chat account made", () -> PHONE.equals(DemoHelper.getInstance().getCurrentUserName()));
        assertNull(EMClient.getInstance().getCurrentUser());
        run(ParentActivity.class, new Intent(app, ParentActivity.class));
        waitFor("chat signed in", () -> PHONE.equals(EMClient.getInstance().getCurrentUser()));
    }

    @Test
    public void aRepairersMessageShowsTheUnreadDotAndTheChatShowsItAndSendsAnswers() throws Exception {
        signIn();
        // The order is placed straight through the API; the backend then has a repairer with phone
        // 13900000002 take it and finishes it, so the order screen has someone to chat with.
        String orderId = ApiUtil.getApiService().rporder(token(), "", String.valueOf(LNG), String.valueOf(LAT), "", "五四路")
                .execute().body().getData().getOrderId();
        backend.takeRepairOrder(orderId, "张师傅", "13900000002", "8", String.valueOf(LAT), String.valueOf(LNG), "5", null);
        backend.finishOrder(orderId, "30");
        SonActivity order = open(Constant.RepairListParticulars, "orderId", orderId);
        ImageView chat = view(order, R.id.iv_chat);

        // A message from another user leaves the chat icon without its dot; the one from
        // 13900000002repair, the repairer's phone with repair after it, sets it.
        EMClient.getInstance().chatManager().receiveMessage("13900000003repair", "别人的消息");
        assertNotEquals(R.mipmap.icon_chat_point, shownRes(chat));
        EMClient.getInstance().chatManager().receiveMessage("13900000002repair", "我到楼下了");
        assertEquals(R.mipmap.icon_chat_point, shownRes(chat));

        // Opening the chat clears the dot and starts ChatActivity titled with the repairer's chat
        // name, listing its one message as name: text.
        click(order, R.id.iv_chat);
        assertEquals(R.mipmap.icon_chat, shownRes(chat));
        ChatActivity room = run(ChatActivity.class, started(ChatActivity.class));
        assertEquals("13900000002repair", text(room, R.id.tv_title));
        ListView rows = view(room, R.id.lv_chat);
        assertEquals(1, rows.getCount());
        assertEquals("13900000002repair: 我到楼下了", rows.getItemAtPosition(0));

        // Sending an empty field adds no row; a typed message is listed as 我: text, the field is
        // cleared and the chat manager holds two messages.
        click(room, R.id.btn_send);
        assertEquals(1, rows.getCount());
        type(room, R.id.et_chat, "好的，马上下来");
        click(room, R.id.btn_send);
        assertEquals("我: 好的，马上下来", rows.getItemAtPosition(1));
        assertEquals("", text(room, R.id.et_chat));
        assertEquals(2, EMClient.getInstance().chatManager().getMessages("13900000002repair").size());
        // A message that arrives while the room is open is appended, making three rows.
        EMClient.getInstance().chatManager().receiveMessage("13900000002repair", "在哪");
        settle();
        assertEquals(3, rows.getCount());
    }

    // ---------------------------------------------------------------- about us and feedback

    @Test
    public void aboutUsShowsTheVersionAndSendsFeedback() throws Exception {
        SonActivity info = userInfo();
        click(info, R.id.ll_about);
        SonActivity about = next(Constant.AboutUs);
        // The version shown here, 1.0.0, is also what the feedback carries as AppVersion.
        assertEquals("当前版本：1.0.0", text(about, R.id.tv_version));

        // Empty feedback is refused with a prompt and nothing reaches the backend.
        click(about, R.id.tv_submit);
        assertEquals("请输入反馈内容", toast());
        assertTrue(backend.feedbacks().isEmpty());

        type(about, R.id.et_question, "轨迹回放能否加快？");
        click(about, R.id.tv_submit);
        // Sent feedback is thanked with a toast, the field is cleared and the backend keeps the
        // question text.
        assertEquals("感谢您的反馈", toast());
        assertEquals("", text(about, R.id.et_question));
        assertEquals("轨迹回放能否加快？", backend.feedbacks().get(0).get("question"));
        assertEquals("1.0.0", backend.feedbacks().get(0).get("AppVersion"));
    }

    /**
     * A screen left while its call is unanswered is gone quietly when the call fails: the login
     * screen's version check, the feedback and the avatar upload.
     */
    @Test
    public void screensLeftWhileTheirCallIsUnansweredAreGoneQuietlyWhenItFails() throws Exception {
        signIn();
        // Calls fail from here on; the test asserts nothing, so it passes when the late failures
        // throw nothing on screens already destroyed.
        backend.failCalls(-1);
        // The login screen, whose start runs the version check, is built and torn down inside the
        // block held on backend, so it is already gone by the time its call is answered.
        synchronized (backend) {
            leave(screen(Constant.Login));
        }
        settle();

        ActivityController<SonActivity> about = screen(Constant.AboutUs);
        settle();
        type(about.get(), R.id.et_question, "轨迹回放能否加快？");
        // Submitting the feedback and tearing the screen down share one block, so the post is
        // still unanswered when About Us is destroyed.
        synchronized (backend) {
            view(about.get(), R.id.tv_submit).performClick();
            leave(about);
        }
        settle();

        ActivityController<SonActivity> info = screen(Constant.UserInfo);
        settle();
        click(info.get(), R.id.ll_head);
        dialog().findViewById(R.id.tv_gallery).performClick();
        Intent pick = shadowOf(info.get()).getNextStartedActivityForResult().intent;
        shadowOf(info.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info.get()).getNextStartedActivityForResult().intent;
        // The crop's answer starts the avatar upload, and the profile screen is torn down inside
        // the same block, before the upload is answered.
        synchronized (backend) {
            shadowOf(info.get()).receiveResult(crop, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
            leave(info);
        }
        settle();
    }

    /**
     * Builds a SonActivity for the screen code through a controller rather than a started intent,
     * then idles the main looper so its start-up work runs.
     */
    private ActivityController<SonActivity> screen(int code) {
        ActivityController<SonActivity> screen = Robolectric.buildActivity(SonActivity.class,
                new Intent(app, SonActivity.class).putExtra("code", code)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Takes a screen through pause, stop and destroy, in the order Android ends an activity.
     */
    private static void leave(ActivityController<?> screen) {
        screen.pause().stop().destroy();
    }
}

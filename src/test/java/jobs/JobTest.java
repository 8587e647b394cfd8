package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import activity.SonActivity;

import backend.Backend;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import service.ApiService;
import service.ApiUtil;

import util.MySharePerference;

/**
 * Runs the app's screens against the backend stand-in, as a user reaches them: a signed-in account,
 * the phone in 福州, SonActivity started with a screen code.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "pass123";
    protected static final double LAT = 26.0745, LNG = 119.2965;

    protected Backend backend;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    protected Application app;

    @Before
    public void startBackendAndPlacePhone() {
        backend = Backend.start(8080);
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLocality("福州市");
        address.setAddressLine(0, "福建省福州市鼓楼区五四路");
        address.setLatitude(LAT);
        address.setLongitude(LNG);
        shadowOf(GeocodeSearch.geocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    @After
    public void unpaid() {
        WXAPIFactory.paid = false;
        // runs what a last tap left due (ButterKnife enables taps again on the main looper)
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The account PHONE, signed in: its token is kept and the account remembered. */
    protected void signIn() throws Exception {
        backend.addAccount(PHONE, PASSWORD);
        api().login(PHONE, PASSWORD).execute();
        MySharePerference.addSharePerference(app, "ACCOUTN", PHONE);
    }

    /** A car of the signed-in account, with a tracker when imei is not null; its deviceid. */
    protected String addCar(String name, String imei) throws Exception {
        String deviceid = api().devicePut(token(), name, "闽A12345", "", "1", "小牛N1", "白色",
                "VIN001", "MOTOR001", "", "", "", "", "").execute().body().getData().getDeviceid();
        if (imei != null) {
            api().setimei(token(), deviceid, imei).execute();
        }
        return deviceid;
    }

    protected String token() {
        return com.wq.cycling.DemoApplication.getToken();
    }

    /** SonActivity built with a screen code and string extras given as name, value pairs. */
    protected SonActivity open(int code, String... extras) {
        Intent intent = new Intent(app, SonActivity.class).putExtra("code", code);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return run(SonActivity.class, intent);
    }

    /** Runs the main looper until no call to the backend is under way and nothing is due. */
    protected void settle() {
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = calls() == 0 ? quiet + 1 : 0;
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (animations, delayed posts), then settles. */
    protected void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Runs the main looper until the condition holds. */
    protected void waitFor(String what, Condition condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.holds()) return;
            } catch (Exception e) {
                // not yet
            }
            sleep(10);
        }
        fail("never came: " + what);
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    private static int calls() {
        try {
            Field field = ApiUtil.class.getDeclaredField("client");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(null);
            return client == null ? 0 : client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Activity activity, int id) {
        T view = (T) activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected void tap(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + root.getResources().getResourceEntryName(id), view);
        view.performClick();
        settle();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    protected int shownRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected static ApiService api() {
        return ApiUtil.getApiService();
    }

    protected void click(Activity activity, int id) {
        view(activity, id).performClick();
        settle();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity of that class the app started (the ones before it are passed over). */
    protected Intent started(Class<? extends Activity> type) {
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        fail("not started: " + type.getSimpleName());
        return null;
    }

    /** That activity, built from the intent the app started it with, and running. */
    protected <T extends Activity> T run(Class<T> type, Intent intent) {
        ActivityController<T> screen;
        // The backend answers once the screen is up and laid out, as a phone's network would.
        synchronized (backend) {
            screen = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        screens.add(screen);
        settle();
        return screen.get();
    }

    /** The next SonActivity the app started, which must show screen `code`, running. */
    protected SonActivity next(int code) {
        Intent intent = started(SonActivity.class);
        assertEquals(code, intent.getIntExtra("code", 0));
        return run(SonActivity.class, intent);
    }

    /** The screens this test ran are closed after it, last first. */
    @After
    public void closeScreens() {
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop();
            } catch (RuntimeException e) {
                // already stopped
            }
            try {
                screen.destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
    }

    protected android.app.Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected Map<String, Object> car(String deviceid) {
        return backend.cars().get(deviceid);
    }

    /**
     * The phone's camera and crop apps answering a screen's 拍照 (storage mounted): the camera writes
     * a picture where the screen asked, the crop copies the picture it is given to where it is asked.
     */
    protected void takePhoto(Activity screen) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        try (InputStream in = app.getContentResolver().openInputStream(crop.getData())) {
            Files.copy(in, new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        settle();
    }

    /**
     * A fresh app for each test, as after a start: no car picked yet, and a new event bus, so the
     * screens left running by earlier tests no longer hear this test's events.
     */
    @Before
    public void freshApp() throws Exception {
        com.wq.cycling.DemoApplication.setDeviceid("");
        com.wq.cycling.DemoApplication.setNowDeviceid("");
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    static {
        // A run reaches nothing outside this machine: what the app would fetch from outside hosts
        // (WeChat's unified order, a static map image) goes to a closed local port and fails at
        // once, while the backend stand-in on 127.0.0.1 is reached directly.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
    }
}

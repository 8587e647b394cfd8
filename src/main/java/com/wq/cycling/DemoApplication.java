package com.wq.cycling;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;

import util.MySharePerference;

/**
 * The application: keeps the session token, the cars the screens work on and the open activities,
 * and answers the small lookups the screens share.
 */
public class DemoApplication extends Application {
    public static Context context;
    public static String currentUserNick = "";
    private static String deviceid = "";
    private static String nowDeviceid = "";
    private static List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // the chat service starts empty; DemoHelper then listens for its messages
        EMClient.getInstance().init(this);
        DemoHelper.getInstance().init();
    }

    /* the X-Auth-Token of the last reply that carried one */
    public static String getToken() {
        return MySharePerference.getShardPerferience(context, "TOKEN", "");
    }

    public static void setToken(String token) {
        MySharePerference.addSharePerference(context, "TOKEN", token);
    }

    /* the car of the home map, or the one a car card of the me page picked since */
    public static String getDeviceid() {
        return deviceid;
    }

    public static void setDeviceid(String deviceid) {
        DemoApplication.deviceid = deviceid;
    }

    /* the car picked on the home map; the menu's and alarm tab's screens read it as getDeviceid() */
    public static String getNowDeviceid() {
        return nowDeviceid;
    }

    public static void setNowDeviceid(String nowDeviceid) {
        DemoApplication.nowDeviceid = nowDeviceid;
        deviceid = nowDeviceid;
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void clearActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public static int getStateBar(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /* the battery icon of a power level in percent */
    public static int getPower(String power) {
        int level;
        try {
            level = Integer.parseInt(power);
        } catch (Exception e) {
            level = 0;
        }
        if (level < 20) return R.mipmap.icon_power_low;
        if (level < 60) return R.mipmap.icon_power_half;
        return R.mipmap.icon_power_full;
    }

    /* the map marker of a device icon code: "2" is the phone (me), others a car */
    public static int getmarker(String icon) {
        return "2".equals(icon) ? R.mipmap.icon_phone_marker : R.mipmap.icon_device_marker;
    }

    public static void call(String phone, Context context) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

// Stand-in for JPush's JPushInterface (cn.jpush.android.api): the push service. Push is never
// stopped here, so resumePush has nothing to do; setAlias keeps the alias and answers code 0 on
// the main looper. deliverMessage is a push message arriving from the service (a test or a run
// calls it): it is broadcast inside the app as ACTION_MESSAGE_RECEIVED with EXTRA_MSG_ID (int),
// EXTRA_TITLE and EXTRA_MESSAGE, for the app's push receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.MESSAGE_RECEIVED";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.api.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.api.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.api.MESSAGE";

    private static String alias;

    public static void resumePush(Context context) {
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.gotResult(0, alias, Collections.<String>emptySet());
            }
        });
    }

    /** The alias this device receives pushes under. */
    public static String getAlias() {
        return alias;
    }

    public static void deliverMessage(Context context, int msgId, String title, String message) {
        context.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName())
                .putExtra(EXTRA_MSG_ID, msgId).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MESSAGE, message));
    }
}

/*
 * Stores and reads string values by key in the private SharedPreferences file "cycling". A missing
 * key reads back as defValue.
 */
package util;

import android.content.Context;

/**
 * Strings kept in the app's SharedPreferences.
 */
public class MySharePerference {
    private static final String NAME = "cycling";

    public static void addSharePerference(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getShardPerferience(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}

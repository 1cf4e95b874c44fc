/*
 * Stores string values by key in the private preferences file named "config", and reads them back
 * with a default for keys never saved.
 */
package sybeto.huozhu.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across starts, in the app's preferences file.
 */
public class SharedPreferencesUtil {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, String value) {
        // apply writes to disk in the background, but a getData right after already sees the new
        // value.
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Always holds a String or the default, though typed Object; callers cast it or compare with
     * equals.
     */
    public static Object getData(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }
}

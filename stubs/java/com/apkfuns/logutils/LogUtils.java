/* Stand-in for LogUtils, which no registry serves: hands the message on to android.util.Log. */
package com.apkfuns.logutils;

import android.util.Log;

public class LogUtils {
    public static void e(Object message) {
        Log.e("LogUtils", String.valueOf(message));
    }
}

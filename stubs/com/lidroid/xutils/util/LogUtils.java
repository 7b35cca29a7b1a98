/* Stands in for xUtils 2 (com.lidroid.xutils); not the original library. Written from the app's callers. */
package com.lidroid.xutils.util;

import android.util.Log;

/** Logs under the calling class's name; a null message is logged as "null". */
public class LogUtils {

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(callerTag(), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(callerTag(), String.valueOf(msg));
    }

    private static String callerTag() {
        String name = new Throwable().getStackTrace()[2].getClassName();
        // xUtils's tag also holds the caller's method and line number.
        return name.substring(name.lastIndexOf('.') + 1);
    }
}

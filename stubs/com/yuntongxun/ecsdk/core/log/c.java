/*
 * Stand-in for the Yuntongxun IM SDK's internal logger (core.log.c), called by the first-commit
 * core/b/a/f.java: writes to android.util.Log.
 */
package com.yuntongxun.ecsdk.core.log;

import android.util.Log;

public class c {

    /** The log tag for a class. */
    public static String a(Class<?> cls) {
        return "ECSDK." + cls.getSimpleName();
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}

/*
 * Stand-in for the Yuntongxun IM SDK's string helpers (platformtools.j), called by the first-commit
 * core/b/a/f.java: g turns null into "", h tells a null or empty string.
 */
package com.yuntongxun.ecsdk.platformtools;

public class j {

    public static String g(String s) {
        return s == null ? "" : s;
    }

    public static boolean h(String s) {
        return s == null || s.length() == 0;
    }
}

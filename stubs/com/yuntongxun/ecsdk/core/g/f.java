/*
 * Stand-in for an internal class of the Yuntongxun IM SDK (core.g.f), called by the first-commit
 * core/b/a/f.java: the app key, token and link id of the current login (null when logged out).
 */
package com.yuntongxun.ecsdk.core.g;

import com.yuntongxun.ecsdk.core.RelayClient;

public class f {

    public static String h() {
        return RelayClient.appKey();
    }

    public static String i() {
        return RelayClient.token();
    }

    public static String j() {
        return RelayClient.linkId();
    }
}

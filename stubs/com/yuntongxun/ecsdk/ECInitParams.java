/*
 * Stand-in for the Yuntongxun IM SDK's ECInitParams: the login parameters and listeners that
 * ECDevice.login takes (kept in one map, as getInitParams shows them).
 */
package com.yuntongxun.ecsdk;

import java.util.HashMap;
import java.util.Map;

public class ECInitParams {

    public enum LoginMode {
        AUTO
    }

    public enum LoginAuthType {
        NORMAL_AUTH
    }

    private final Map<String, Object> initParams = new HashMap<String, Object>();

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public void setUserid(String userid) {
        initParams.put("userid", userid);
    }

    public void setAppKey(String appKey) {
        initParams.put("appKey", appKey);
    }

    public void setToken(String token) {
        initParams.put("token", token);
    }

    public void setAuthType(LoginAuthType authType) {
        initParams.put("authType", authType);
    }

    public void setMode(LoginMode mode) {
        initParams.put("mode", mode);
    }

    public void setOnDeviceConnectListener(ECDevice.OnECDeviceConnectListener listener) {
        initParams.put("connectListener", listener);
    }

    public void setOnChatReceiveListener(OnChatReceiveListener listener) {
        initParams.put("chatReceiveListener", listener);
    }

    /** True when the user id, app key and token are all given. */
    public boolean validate() {
        return !isEmpty(get("userid")) && !isEmpty(get("appKey")) && !isEmpty(get("token"));
    }

    String get(String key) {
        Object v = initParams.get(key);
        return v == null ? null : v.toString();
    }

    ECDevice.OnECDeviceConnectListener connectListener() {
        return (ECDevice.OnECDeviceConnectListener) initParams.get("connectListener");
    }

    OnChatReceiveListener chatReceiveListener() {
        return (OnChatReceiveListener) initParams.get("chatReceiveListener");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}

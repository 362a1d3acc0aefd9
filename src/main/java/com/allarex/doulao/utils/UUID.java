/*
 * Provides device identifiers: a random UUID kept in private preferences, and the phone's IMEI.
 * The class shares its name with java.util.UUID, so the JDK class is written with its full name.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

/**
 * 设备标识：服务端用来绑定设备
 */
public class UUID {

    /**
     * 本机的唯一标识，第一次使用时生成并保存
     */
    public static String getMyUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        // The id is kept under "uuid" in the "device" preferences. Clearing app data removes it,
        // and the next call makes a new one.
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = java.util.UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is returned.
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /**
     * 手机的IMEI，取不到时返回""
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw or return null, for example without phone-state permission.
            // Both cases end as "".
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei == null ? "" : imei;
    }
}

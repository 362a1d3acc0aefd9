/*
 * Keeps the fields of a logged-in user in a private SharedPreferences file per type, named
 * "spUser_" plus the type. setUser with a JSONObject replaces a file's contents, while setUser
 * with a Personal and setAccount only overwrite some keys. getLoginUser reads file 0 back into a
 * LoginUser, and EixtLogin empties that file. Every field except those in BOOLEAN_KEYS is stored
 * as a string.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.allarex.doulao.model.LoginUser;
import com.allarex.doulao.model.Personal;

import org.json.JSONObject;

/**
 * 登录用户保存在SharedPreferences里，type 0 为当前登录的用户
 */
public class spUser {

    /**
     * 登录返回的用户字段(与LoginUser字段同名)
     */
    private static final String[] KEYS = {"myAuraId", "account", "screenName", "small", "big",
            "gender", "age", "level", "vlevel", "vipLeave", "drLevel", "doulaoId", "sigunature",
            "MaxDist", "id", "pwd"};
    /**
     * These are stored with putBoolean and read back with getBoolean, unlike KEYS, which are all
     * kept as strings.
     */
    private static final String[] BOOLEAN_KEYS = {"isverify", "isShop", "sign"};

    private Context context;

    public spUser(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences(int type) {
        return context.getSharedPreferences("spUser_" + type, Context.MODE_PRIVATE);
    }

    /**
     * 保存登录返回的用户信息(已加入pwd)
     */
    public void setUser(int type, JSONObject jsonObject) {
        SharedPreferences.Editor editor = getPreferences(type).edit();
        // Clearing first means a key that the new JSON lacks does not survive from an earlier
        // login.
        editor.clear();
        for (String key : KEYS) {
            // Absent keys and JSON null values are skipped, and other values are stored as text,
            // so a number 3 becomes "3".
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                editor.putString(key, jsonObject.optString(key));
            }
        }
        for (String key : BOOLEAN_KEYS) {
            // Unlike KEYS, a JSON null is not skipped here, and optBoolean then yields false.
            if (jsonObject.has(key)) {
                editor.putBoolean(key, jsonObject.optBoolean(key));
            }
        }
        // commit writes synchronously, so a getLoginUser call right after this sees the new
        // values.
        editor.commit();
    }

    /**
     * 修改资料后更新保存的用户
     */
    public void setUser(int type, Personal personal) {
        // Nothing is cleared here: the four fields are written over the stored user and all other
        // keys stay. Gender is turned into text, so 2 becomes "2".
        SharedPreferences.Editor editor = getPreferences(type).edit();
        editor.putString("screenName", personal.getScreenName());
        editor.putString("small", personal.getAvatar());
        editor.putString("gender", personal.getGender() + "");
        editor.putString("sigunature", personal.getSigunature());
        editor.commit();
    }

    /**
     * 换绑手机后更新保存的帐号(手机号)
     */
    public void setAccount(String account) {
        // This always writes the current user's file (type 0), whatever type the login was saved
        // under.
        getPreferences(0).edit().putString("account", account).commit();
    }

    /**
     * 当前登录的用户，没有登录时myAuraId为""
     */
    public LoginUser getLoginUser() {
        SharedPreferences sp = getPreferences(0);
        LoginUser loginUser = new LoginUser();
        // Each key is read only if it is present, so a missing key leaves LoginUser's own default
        // rather than the fallback given here.
        if (sp.contains("myAuraId")) loginUser.setMyAuraId(sp.getString("myAuraId", ""));
        if (sp.contains("account")) loginUser.setAccount(sp.getString("account", ""));
        if (sp.contains("screenName")) loginUser.setScreenName(sp.getString("screenName", ""));
        if (sp.contains("small")) loginUser.setSmall(sp.getString("small", ""));
        if (sp.contains("big")) loginUser.setBig(sp.getString("big", ""));
        if (sp.contains("gender")) loginUser.setGender(sp.getString("gender", "1"));
        if (sp.contains("age")) loginUser.setAge(sp.getString("age", "0"));
        if (sp.contains("level")) loginUser.setLevel(sp.getString("level", ""));
        if (sp.contains("vlevel")) loginUser.setVlevel(sp.getString("vlevel", ""));
        if (sp.contains("vipLeave")) loginUser.setVipLeave(sp.getString("vipLeave", ""));
        if (sp.contains("drLevel")) loginUser.setDrLevel(sp.getString("drLevel", null));
        if (sp.contains("doulaoId")) loginUser.setDoulaoId(sp.getString("doulaoId", null));
        if (sp.contains("sigunature")) loginUser.setSigunature(sp.getString("sigunature", ""));
        if (sp.contains("MaxDist")) loginUser.setMaxDist(sp.getString("MaxDist", ""));
        if (sp.contains("id")) loginUser.setId(sp.getString("id", ""));
        if (sp.contains("pwd")) loginUser.setPwd(sp.getString("pwd", null));
        // Booleans have no presence check, so a missing key reads as false.
        loginUser.setIsverify(sp.getBoolean("isverify", false));
        loginUser.setIsShop(sp.getBoolean("isShop", false));
        loginUser.setSign(sp.getBoolean("sign", false));
        return loginUser;
    }

    /**
     * 退出登录，清除保存的用户
     */
    public void EixtLogin() {
        // Only file 0 is emptied; the files of other types are kept.
        getPreferences(0).edit().clear().commit();
    }
}

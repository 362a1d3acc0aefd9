/*
 * Part of the backend replacement (see Backend): accounts, SMS codes, log-in and devices,
 * passwords, phone numbers, profiles, the splash image and the latest version.
 *   Login/getSplashImg                                   -> {state: splash image URL, url: ad link}
 *   Login/phoneVerification   mobile                     -> {res 0, re: reserved account id} + SMS
 *   Login/phoneRegist         myAuraId, mobile, password, gender, verific, screenName -> {re 0}
 *   Login/UserLogin_New       mobile, password, uuid, mei, ll
 *                             -> state 0 + the user record (keys of LoginUser) / 1 wrong password /
 *                                2 + id when this device is not bound to the account. An account
 *                                with no device yet binds the first one it logs in from (the app
 *                                logs in right after registering).
 *   Login/toValidationCode    myAuraId                   -> {status 0} + SMS to the account's phone
 *   Login/validationPhone     myAuraId, vcode, uuid, mei -> {status 0 bound / 1 wrong code}
 *   AuraUser/modifyPwdVerification  mobile               -> {status 0, id} + SMS
 *   AuraUser/verificationCode myAuraId, vcode            -> {status 0 / 1}; remembers the pass
 *   AuraUser/modifyPwd        myAuraId, pwd              -> {status 0}; only after verificationCode
 *                             passed for that id, or for an account that has logged in (the
 *                             settings screen changes the password without a code)
 *   /aboutUser/validatePwd    mobile, password           -> {result 1 / 0, message}
 *   AuraUser/modifyMobileVerification  mobile (new)      -> {result 1 sent / 2 sent less than a
 *                             minute ago / 0 number taken, message} + SMS
 *   AuraUser/modifyMobile     myAuraId, oldMobile, newMobile, vcode -> {result 1 / 0, message}
 *   AuraUser/personDataV205   myAuraId                   -> own profile and balances
 *   AuraUser/personalData     myAuraId (viewer), uId     -> {status 0, data{isAttention, userDetail}}
 *   AuraUser/getAboutUser     myAuraId                   -> {status "0", vLevel, message}
 *   Personal/setMyProfile_new myAuraId + any of screenName, sigunature, gender, avatar, industry,
 *                             tags ("a_b_"), birthday    -> {status 0, message}
 *   auraUA/getMyPreference    myAuraId, appFlag, os, version -> {data{version{version, remark,
 *                             type, link}}}; the latest version is "1.0" (the app's own
 *                             versionName) unless the system property doulao.latestVersion says
 *                             otherwise
 * Merchants open their shops outside the app: the system property doulao.merchants lists the
 * phone numbers (comma-separated) whose accounts are merchants (isShop in the login and profile).
 * Paths are under /AuraMesh_New/ except /aboutUser/validatePwd.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the account endpoints of the backend: register maps each path to a handler, and every
 * handler reads Request parameters, looks up or edits user JSON records through Store and answers
 * with Backend.reply or a built JsonObject. SMS-style codes are shared state: sendCode keeps one
 * code per phone number with its issue time, so a newer code replaces an older one, and checkCode
 * accepts it only within ten minutes and then removes it. Registration depends on call order:
 * phoneRegist needs the id that phoneVerification reserved for that number, and removes the
 * reservation once the user is stored. Log-in binds the first device to an account that has none;
 * any other unbound device gets state 2 until validationPhone binds it with a code. A
 * verificationCode pass allows one modifyPwd, since modifyPwd removes it; an account in loggedIn
 * may change its password with no pass.
 */
class Accounts {
    private static final String P = "/AuraMesh_New/";
    /** SMS codes not yet used, by phone number: {code, time}. */
    private static final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** Account ids handed out by phoneVerification, by phone number. */
    private static final Map<String, String> reserved = new ConcurrentHashMap<>();
    /** Accounts whose password-reset code passed (verificationCode). */
    private static final Set<String> verified = ConcurrentHashMap.newKeySet();
    /** Accounts that have logged in. */
    private static final Set<String> loggedIn = ConcurrentHashMap.newKeySet();
    /** Account ids have 10 digits: the app takes the first 10 characters of an id (LaoYiLao's share code). */
    private static final AtomicInteger nextId = new AtomicInteger(1000000000);
    private static final SecureRandom random = new SecureRandom();
    private static final long CODE_LIFE = 10 * 60 * 1000;

    static void register() {
        Backend.route(P + "Login/getSplashImg", Accounts::splash);
        Backend.route(P + "Login/phoneVerification", Accounts::phoneVerification);
        Backend.route(P + "Login/phoneRegist", Accounts::phoneRegist);
        Backend.route(P + "Login/UserLogin_New", Accounts::login);
        Backend.route(P + "Login/toValidationCode", Accounts::toValidationCode);
        Backend.route(P + "Login/validationPhone", Accounts::validationPhone);
        Backend.route(P + "AuraUser/modifyPwdVerification", Accounts::modifyPwdVerification);
        Backend.route(P + "AuraUser/verificationCode", Accounts::verificationCode);
        Backend.route(P + "AuraUser/modifyPwd", Accounts::modifyPwd);
        Backend.route("/aboutUser/validatePwd", Accounts::validatePwd);
        Backend.route(P + "AuraUser/modifyMobileVerification", Accounts::modifyMobileVerification);
        Backend.route(P + "AuraUser/modifyMobile", Accounts::modifyMobile);
        Backend.route(P + "AuraUser/personDataV205", Accounts::personDataV205);
        Backend.route(P + "AuraUser/personalData", Accounts::personalData);
        Backend.route(P + "AuraUser/getAboutUser", Accounts::getAboutUser);
        Backend.route(P + "Personal/setMyProfile_new", Accounts::setMyProfile);
        Backend.route(P + "auraUA/getMyPreference", Accounts::getMyPreference);
    }

    private static Object splash(Request req) {
        JsonObject res = new JsonObject();
        res.addProperty("state", Files.seed("splash.png", 360, 640, 0x3F9FE0));
        res.addProperty("url", "http://share.app.example/xszn_t.htm");
        return res;
    }

    // ---- SMS codes ----

    /** Issues a new 6-digit code for phone and writes it to the log, as an SMS gateway would send it. */
    private static void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        Backend.log("SMS " + phone + " " + code);
    }

    /** True when code is the live code sent to phone; the code is then used up. */
    private static boolean checkCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || code.isEmpty() || !c[0].equals(code)
                || System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFE) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    // ---- registration and log-in ----

    private static Object phoneVerification(Request req) {
        String mobile = req.str("mobile");
        if (mobile.length() != 11) {
            return Backend.reply("res", 1, "请输入正确的手机号码");
        }
        if (Store.byMobile(mobile) != null) {
            return Backend.reply("res", 2, "该手机号已注册");
        }
        String id = reserved.computeIfAbsent(mobile, k -> String.valueOf(nextId.incrementAndGet()));
        sendCode(mobile);
        JsonObject res = new JsonObject();
        res.addProperty("res", 0);
        res.addProperty("re", id);
        res.addProperty("message", "验证码已发送");
        return res;
    }

    private static Object phoneRegist(Request req) {
        String id = req.str("myAuraId");
        String mobile = req.str("mobile");
        String message = null;
        if (!id.equals(reserved.get(mobile))) {
            message = "请先获取验证码";
        } else if (Store.byMobile(mobile) != null) {
            message = "该手机号已注册";
        } else if (req.str("password").length() < 6) {
            message = "密码为6~18位任意字符";
        } else if (req.str("screenName").isEmpty()) {
            message = "请输入昵称";
        } else if (!checkCode(mobile, req.str("verific"))) {
            message = "验证码错误";
        }
        if (message != null) {
            return Backend.reply("re", 1, message);
        }
        Store.users.put(id, newUser(id, mobile, req.str("password"), req.str("screenName"),
                "2".equals(req.str("gender")) ? "2" : "1"));
        reserved.remove(mobile);
        Backend.log("registered " + id + " " + mobile);
        return Backend.reply("re", 0, "注册成功");
    }

    /** A new user record (see Store), not yet stored. */
    static JsonObject newUser(String id, String mobile, String pwd, String screenName, String gender) {
        JsonObject u = new JsonObject();
        u.addProperty("myAuraId", id);
        u.addProperty("id", id);
        u.addProperty("account", mobile);
        u.addProperty("mobile", mobile);
        u.addProperty("pwd", pwd);
        u.addProperty("screenName", screenName);
        u.addProperty("small", "");
        u.addProperty("big", "");
        u.addProperty("gender", gender);
        u.addProperty("age", "0");
        u.addProperty("birthday", 0L);
        u.addProperty("sigunature", "");
        u.addProperty("occupation", "");
        u.addProperty("industry", "");
        u.add("tags", new JsonArray());
        u.addProperty("drLevel", -1);
        u.addProperty("activeTime", 0L);
        u.addProperty("doulaoId", id);
        u.addProperty("isverify", false);
        u.addProperty("isShop", false);
        u.addProperty("sign", false);
        u.addProperty("MaxDist", "10");
        u.addProperty("ifRealAuth", -1);
        u.addProperty("exp", 0);
        u.addProperty("lls", 0.0);
        u.addProperty("cash", 0.0);
        u.addProperty("smallCash", 0.0);
        u.addProperty("ll", "");
        u.addProperty("lastActiveTime", System.currentTimeMillis());
        u.add("devices", new JsonArray());
        return u;
    }

    /** True when this uuid or IMEI is one of the account's bound devices. */
    private static boolean bound(JsonObject u, String uuid, String mei) {
        for (int i = 0; i < u.getAsJsonArray("devices").size(); i++) {
            String[] d = u.getAsJsonArray("devices").get(i).getAsString().split("\\|", -1);
            if (d[0].equals(uuid) || (!mei.isEmpty() && d[1].equals(mei))) {
                return true;
            }
        }
        return false;
    }

    private static void bind(JsonObject u, String uuid, String mei) {
        if (!bound(u, uuid, mei)) {
            u.getAsJsonArray("devices").add(uuid + "|" + mei);
            Backend.log("device bound to " + Store.str(u, "id") + ": " + uuid + "|" + mei);
        }
    }

    private static Object login(Request req) {
        JsonObject u = Store.byMobile(req.str("mobile"));
        if (u == null || !Store.str(u, "pwd").equals(req.str("password"))) {
            return Backend.reply("state", 1, "手机号与密码不匹配");
        }
        String uuid = req.str("uuid"), mei = req.str("mei");
        synchronized (u) {
            if (u.getAsJsonArray("devices").size() == 0) {
                bind(u, uuid, mei);
            } else if (!bound(u, uuid, mei)) {
                JsonObject res = Backend.reply("state", 2, "新设备登录，请验证手机");
                res.addProperty("id", Store.str(u, "id"));
                return res;
            }
        }
        if (!req.str("ll").isEmpty()) {
            u.addProperty("ll", req.str("ll"));
        }
        u.addProperty("lastActiveTime", System.currentTimeMillis());
        loggedIn.add(Store.str(u, "id"));
        JsonObject res = Backend.reply("state", 0, "登录成功");
        String vip = Store.vipLeave(u);
        res.addProperty("myAuraId", Store.str(u, "myAuraId"));
        res.addProperty("account", Store.str(u, "mobile"));
        res.addProperty("screenName", Store.str(u, "screenName"));
        res.addProperty("small", Store.str(u, "small"));
        res.addProperty("big", Store.str(u, "big"));
        res.addProperty("gender", Store.str(u, "gender"));
        res.addProperty("age", String.valueOf(age(u)));
        res.addProperty("level", vip);
        res.addProperty("vlevel", vip);
        res.addProperty("vipLeave", vip);
        res.addProperty("drLevel", String.valueOf(Store.drLevel(u)));
        res.addProperty("doulaoId", Store.str(u, "doulaoId"));
        res.addProperty("sigunature", Store.str(u, "sigunature"));
        res.addProperty("isverify", Store.integer(u, "ifRealAuth") == 3);
        res.addProperty("isShop", isShop(u));
        res.addProperty("MaxDist", Store.str(u, "MaxDist"));
        res.addProperty("sign", u.has("sign") && u.get("sign").getAsBoolean());
        res.addProperty("id", Store.str(u, "id"));
        Backend.log("login " + Store.str(u, "id"));
        return res;
    }

    private static boolean isShop(JsonObject u) {
        return u.get("isShop").getAsBoolean()
                || Arrays.asList(System.getProperty("doulao.merchants", "").split(",")).contains(Store.str(u, "mobile"));
    }

    /** Whole years since the user's birthday, 0 when none is set. */
    private static int age(JsonObject u) {
        long birthday = u.get("birthday").getAsLong();
        if (birthday <= 0) {
            return 0;
        }
        Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
        b.setTimeInMillis(birthday);
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return Math.max(age, 0);
    }

    private static Object toValidationCode(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        if (u == null) {
            return Backend.reply("status", 1, "账号不存在");
        }
        sendCode(Store.str(u, "mobile"));
        return Backend.reply("status", 0, "验证码已发送");
    }

    private static Object validationPhone(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        if (u == null || !checkCode(Store.str(u, "mobile"), req.str("vcode"))) {
            return Backend.reply("status", 1, "验证码错误");
        }
        synchronized (u) {
            bind(u, req.str("uuid"), req.str("mei"));
        }
        return Backend.reply("status", 0, "绑定设备成功");
    }

    // ---- passwords ----

    private static Object modifyPwdVerification(Request req) {
        JsonObject u = Store.byMobile(req.str("mobile"));
        if (u == null) {
            return Backend.reply("status", 1, "该手机号未注册");
        }
        sendCode(Store.str(u, "mobile"));
        JsonObject res = new JsonObject();
        res.addProperty("status", 0);
        res.addProperty("id", Store.str(u, "id"));
        res.addProperty("message", "验证码已发送");
        return res;
    }

    private static Object verificationCode(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        if (u == null || !checkCode(Store.str(u, "mobile"), req.str("vcode"))) {
            return Backend.reply("status", 1, "验证码错误");
        }
        verified.add(Store.str(u, "id"));
        return Backend.reply("status", 0, "验证成功");
    }

    private static Object modifyPwd(Request req) {
        String id = req.str("myAuraId");
        JsonObject u = Store.user(id);
        if (u == null || !(verified.remove(id) || loggedIn.contains(id))) {
            return Backend.reply("status", 1, "请先验证手机");
        }
        if (req.str("pwd").length() < 6) {
            return Backend.reply("status", 2, "密码为6~18位任意字符");
        }
        u.addProperty("pwd", req.str("pwd"));
        Backend.log("password changed for " + id);
        return Backend.reply("status", 0, "修改成功");
    }

    private static Object validatePwd(Request req) {
        JsonObject u = Store.byMobile(req.str("mobile"));
        if (u == null || !Store.str(u, "pwd").equals(req.str("password"))) {
            return Backend.reply("result", 0, "密码错误");
        }
        return Backend.reply("result", 1, "密码正确");
    }

    // ---- phone number ----

    private static Object modifyMobileVerification(Request req) {
        String mobile = req.str("mobile");
        String[] last = codes.get(mobile);
        if (mobile.length() != 11) {
            return Backend.reply("result", 0, "请输入正确的手机号码");
        }
        if (Store.byMobile(mobile) != null) {
            return Backend.reply("result", 0, "该手机号已被绑定");
        }
        if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60000) {
            return Backend.reply("result", 2, "验证码已发送");
        }
        sendCode(mobile);
        return Backend.reply("result", 1, "验证码已发送");
    }

    private static Object modifyMobile(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        String newMobile = req.str("newMobile");
        String message = null;
        if (u == null || !Store.str(u, "mobile").equals(req.str("oldMobile"))) {
            message = "原手机号不正确";
        } else if (Store.byMobile(newMobile) != null) {
            message = "该手机号已被绑定";
        } else if (!checkCode(newMobile, req.str("vcode"))) {
            message = "验证码错误";
        }
        if (message != null) {
            return Backend.reply("result", 0, message);
        }
        u.addProperty("mobile", newMobile);
        u.addProperty("account", newMobile);
        Backend.log("mobile of " + Store.str(u, "id") + " is now " + newMobile);
        return Backend.reply("result", 1, "修改成功");
    }

    // ---- profiles ----

    private static Object personDataV205(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        if (u == null) {
            return Backend.reply("result", "0", "用户不存在");
        }
        JsonObject res = Backend.reply("result", "1", "");
        res.addProperty("screenName", Store.str(u, "screenName"));
        res.addProperty("gender", Store.str(u, "gender"));
        res.addProperty("drLevel", String.valueOf(Store.drLevel(u)));
        res.addProperty("activeTime", Store.str(u, "activeTime"));
        res.addProperty("doulaoId", Store.str(u, "doulaoId"));
        res.addProperty("mobile", Store.str(u, "mobile"));
        res.addProperty("vipLeave", Store.vipLeave(u));
        res.addProperty("cash", String.format("%.2f", Store.dbl(u, "cash")));
        res.addProperty("lls", String.valueOf(Store.dbl(u, "lls")));
        res.addProperty("exp", String.valueOf(Store.integer(u, "exp")));
        res.addProperty("isShop", String.valueOf(isShop(u)));
        res.addProperty("avatar", Store.str(u, "small"));
        res.addProperty("ifRealAuth", Store.integer(u, "ifRealAuth"));
        return res;
    }

    private static Object personalData(Request req) {
        String viewer = req.str("myAuraId");
        JsonObject u = Store.user(req.str("uId"));
        if (u == null) {
            return Backend.reply("status", 1, "用户不存在");
        }
        String id = Store.str(u, "id");
        JsonObject d = new JsonObject();
        d.addProperty("drLevel", Store.drLevel(u));
        d.addProperty("level", Store.vipLeave(u));
        d.addProperty("id", id);
        d.addProperty("avatar", Store.str(u, "small"));
        d.addProperty("screenName", Store.str(u, "screenName"));
        d.addProperty("gender", Store.integer(u, "gender"));
        if (u.get("birthday").getAsLong() != 0) {
            d.add("birthday", u.get("birthday"));
        }
        d.addProperty("sigunature", Store.str(u, "sigunature"));
        d.addProperty("mobile", id.equals(viewer) ? Store.str(u, "mobile") : Store.maskMobile(Store.str(u, "mobile")));
        d.addProperty("occupation", Store.str(u, "occupation"));
        d.addProperty("remarks", Social.remark(viewer, id));
        d.addProperty("industry", Store.str(u, "industry"));
        d.addProperty("vipLeave", Store.vipLeave(u));
        d.addProperty("ifRealAuth", Store.integer(u, "ifRealAuth"));
        d.addProperty("doulaoId", Store.str(u, "doulaoId"));
        d.add("tags", u.get("tags").deepCopy());
        JsonObject data = new JsonObject();
        data.addProperty("isAttention", Social.follows(viewer, id));
        data.add("userDetail", d);
        JsonObject res = Backend.reply("status", 0, "");
        res.add("data", data);
        return res;
    }

    private static Object getAboutUser(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        if (u == null) {
            return Backend.reply("status", "1", "用户不存在");
        }
        JsonObject res = new JsonObject();
        res.addProperty("status", "0");
        res.addProperty("vLevel", Store.vipLeave(u));
        res.addProperty("message", "");
        return res;
    }

    private static Object setMyProfile(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        if (u == null) {
            return Backend.reply("status", 1, "用户不存在");
        }
        if (req.params.containsKey("screenName")) {
            if (req.str("screenName").isEmpty()) {
                return Backend.reply("status", 2, "昵称不能为空");
            }
            u.addProperty("screenName", req.str("screenName"));
        }
        for (String key : new String[]{"sigunature", "industry"}) {
            if (req.params.containsKey(key)) {
                u.addProperty(key, req.str(key));
            }
        }
        if (req.params.containsKey("gender")) {
            u.addProperty("gender", "2".equals(req.str("gender")) ? "2" : "1");
        }
        if (req.params.containsKey("avatar")) {
            u.addProperty("small", req.str("avatar"));
            u.addProperty("big", req.str("avatar"));
        }
        if (req.params.containsKey("tags")) {
            JsonArray tags = new JsonArray();
            for (String t : req.str("tags").split("_")) {
                if (!t.trim().isEmpty()) {
                    tags.add(t.trim());
                }
            }
            u.add("tags", tags);
        }
        if (req.params.containsKey("birthday")) {
            try {
                u.addProperty("birthday", Long.parseLong(req.str("birthday")));
            } catch (NumberFormatException e) {
                return Backend.reply("status", 2, "生日格式不正确");
            }
        }
        Backend.log("profile of " + Store.str(u, "id") + " set: " + req.params.keySet());
        return Backend.reply("status", 0, "修改成功");
    }

    private static Object getMyPreference(Request req) {
        JsonObject version = new JsonObject();
        version.addProperty("version", System.getProperty("doulao.latestVersion", "1.0"));
        version.addProperty("remark", "修复已知问题，提升使用体验");
        version.addProperty("type", "normal");
        version.addProperty("link", "http://share.app.example/download.htm");
        JsonObject data = new JsonObject();
        data.add("version", version);
        JsonObject res = new JsonObject();
        res.add("data", data);
        return res;
    }
}

/*
 * Part of the backend replacement (see Backend): follows, remarks, the blacklist, reports,
 * feedback, contact matching, user search, referrers, and the system notices sent through IM.
 *   AuraUser/addAttention     myAuraId, attentionId[, mutual=1] -> {status 110 / other, message}
 *   AuraUser/cancelAttention  myAuraId, attentionId            -> {status 110 / other, message}
 *   AuraUser/getRelationNum   myAuraId                         -> {result 1, fans, favorites}
 *   Home/getFFF_RN_GN         offset (page), pageNum, myAuraId, type 1 friends / 2 following /
 *                             3 new fans -> {result "1", res[], relationNum{fans, favorites},
 *                             groupNum (the user's groups, from Groups)}
 *   Home/getFriendFavoriteFans offset, pageNum, myAuraId, type 1 friends / 2 following / 3 fans
 *                             -> {res[]} with the list owner's remarks
 *   Login/addModifyRemarks    myAuraId, friendId, remarks      -> {status 0, message}
 *   Login/blackList           myAuraId                         -> {status 0, data[]}
 *   Login/pushBlack, removeBlack  myAuraId, blackId            -> {status, message}
 *   Home/getReportType                                         -> {res[{reportType, reportName}]}
 *   Home/Report               myAuraId, toId, reportType, toType -> {message}
 *   Home/opinion              myAuraId, message                -> {res "0", message}
 *   Adbooks/validation        myAuraId, mobiles (JSON array)   -> {res 0, data{phone: the JSON text
 *                             of {type 1 not a user / 0 user / 2 followed, screenName, id, small}}}
 *   Adbooks/queryAuraUser     skip (page), pageNum, myAuraId, inputValue -> {data[{id, screenName,
 *                             gender, img}]}: nickname contains it, or phone / id equals it
 *   Adbooks/upDynamicType     myAuraId, type                   -> {res 0}
 *   Login/setBoss             myAuraId, mobile                 -> {res "0" bound / "1", message}
 *   Login/getBoss             myAuraId                         -> {res "0", mobile} / {res "1"}
 *   Login/getRecom            myAuraId, numpage (from 1), num  -> {res 0, re[display strings]}
 * "New fans" are followers one does not follow back. Seeded: the report categories.
 * System notices (follows here; rewards and comments in Posts) reach the user as IM text
 * messages from the system sender, read by ChatReceiveListener / SystemMsgAcivity.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class Social {
    private static final String P = "/AuraMesh_New/";
    /** The IM sender (and chatting id) of system notices; one of ChatReceiveListener.server_chatting_id. */
    static final String SYSTEM_ID = "e4ac8186465e2a5984010a6f861e5d92";
    /** Who each user follows: follower -> (followed -> time), oldest first. */
    private static final Map<String, Map<String, Long>> following = new ConcurrentHashMap<>();
    /** Remarks: viewer -> (user -> remark). */
    private static final Map<String, Map<String, String>> remarks = new ConcurrentHashMap<>();
    /** Blacklists: owner -> (blocked -> time). */
    private static final Map<String, Map<String, Long>> blacklists = new ConcurrentHashMap<>();
    /** Referrers: user -> the referrer's id. */
    private static final Map<String, String> bosses = new ConcurrentHashMap<>();
    /** The home feed type each user chose (upDynamicType). */
    private static final Map<String, String> feedTypes = new ConcurrentHashMap<>();
    private static final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    private static final List<JsonObject> opinions = new CopyOnWriteArrayList<>();
    private static final String[] REPORT_TYPES = {"色情低俗", "垃圾广告", "骚扰谩骂", "欺诈骗钱", "政治敏感", "其他"};

    static void register() {
        Backend.route(P + "AuraUser/addAttention", Social::addAttention);
        Backend.route(P + "AuraUser/cancelAttention", Social::cancelAttention);
        Backend.route(P + "AuraUser/getRelationNum", Social::getRelationNum);
        Backend.route(P + "Home/getFFF_RN_GN", Social::getFFF);
        Backend.route(P + "Home/getFriendFavoriteFans", Social::getFriendFavoriteFans);
        Backend.route(P + "Login/addModifyRemarks", Social::addModifyRemarks);
        Backend.route(P + "Login/blackList", Social::blackList);
        Backend.route(P + "Login/pushBlack", Social::pushBlack);
        Backend.route(P + "Login/removeBlack", Social::removeBlack);
        Backend.route(P + "Home/getReportType", Social::getReportType);
        Backend.route(P + "Home/Report", Social::report);
        Backend.route(P + "Home/opinion", Social::opinion);
        Backend.route(P + "Adbooks/validation", Social::validation);
        Backend.route(P + "Adbooks/queryAuraUser", Social::queryAuraUser);
        Backend.route(P + "Adbooks/upDynamicType", Social::upDynamicType);
        Backend.route(P + "Login/setBoss", Social::setBoss);
        Backend.route(P + "Login/getBoss", Social::getBoss);
        Backend.route(P + "Login/getRecom", Social::getRecom);
    }

    // ---- shared with the other parts ----

    static synchronized boolean follows(String a, String b) {
        Map<String, Long> m = following.get(a);
        return m != null && m.containsKey(b);
    }

    /** The ids a user follows. */
    static synchronized List<String> followed(String id) {
        Map<String, Long> m = following.get(id);
        return m == null ? new ArrayList<String>() : new ArrayList<>(m.keySet());
    }

    /** viewer's remark for user, "" when none. */
    static synchronized String remark(String viewer, String user) {
        Map<String, String> m = remarks.get(viewer);
        String r = m == null ? null : m.get(user);
        return r == null ? "" : r;
    }

    /** True when owner has blocked other. */
    static synchronized boolean blocked(String owner, String other) {
        Map<String, Long> m = blacklists.get(owner);
        return m != null && m.containsKey(other);
    }

    /**
     * Sends a system notice to a user as an IM text message: the body is the JSON SystemMsgAdapter
     * reads (msgType 10 post / 13 follow / 15 reward, msg, msgName, bizKey), the user data marks the
     * system chat.
     */
    static void notice(String to, int msgType, String msg, String msgName, String bizKey) {
        JsonObject body = new JsonObject();
        body.addProperty("msgType", String.valueOf(msgType));
        body.addProperty("msg", msg);
        body.addProperty("msgName", msgName);
        body.addProperty("bizKey", bizKey);
        JsonObject userData = new JsonObject();
        userData.addProperty("chatting_id", SYSTEM_ID);
        userData.addProperty("user_nickname", "系统消息");
        userData.addProperty("user_avatar", "");
        userData.addProperty("user_gender", "");
        userData.addProperty("to_nickname", Store.str(Store.user(to), "screenName"));
        userData.addProperty("to_avatar", Store.str(Store.user(to), "small"));
        userData.addProperty("to_gender", Store.str(Store.user(to), "gender"));
        userData.addProperty("vo_len", "");
        ImRelay.message(SYSTEM_ID, to, body.toString(), userData.toString());
    }

    // ---- follows ----

    private static JsonObject status(int status, String message) {
        return Backend.reply("status", status, message);
    }

    private static synchronized void follow(String a, String b) {
        following.computeIfAbsent(a, k -> new LinkedHashMap<String, Long>()).put(b, System.currentTimeMillis());
    }

    private static synchronized Object addAttention(Request req) {
        String me = req.str("myAuraId"), other = req.str("attentionId");
        JsonObject u = Store.user(me), o = Store.user(other);
        if (u == null || o == null) {
            return status(1, "用户不存在");
        }
        if (me.equals(other)) {
            return status(2, "不能关注自己");
        }
        if (blocked(other, me)) {
            return status(3, "对方已将你拉黑");
        }
        if (follows(me, other) && !"1".equals(req.str("mutual"))) {
            return status(4, "已经关注过了");
        }
        follow(me, other);
        if ("1".equals(req.str("mutual"))) {
            follow(other, me);
        }
        Backend.log("follow " + me + " -> " + other + ("1".equals(req.str("mutual")) ? " (mutual)" : ""));
        notice(other, 13, Store.str(u, "screenName") + "关注了你", "关注消息", me);
        return status(110, follows(other, me) ? "关注成功，你们已成为好友" : "关注成功");
    }

    private static synchronized Object cancelAttention(Request req) {
        String me = req.str("myAuraId"), other = req.str("attentionId");
        Map<String, Long> m = following.get(me);
        if (m == null || !m.containsKey(other)) {
            return status(1, "还没有关注该用户");
        }
        m.remove(other);
        Backend.log("unfollow " + me + " -> " + other);
        return status(110, "已取消关注");
    }

    /** The relation list of a user, newest first: 1 friends, 2 following, 3 fans, 4 new fans. */
    private static synchronized List<String> relation(String id, int type) {
        List<String> out = new ArrayList<>();
        if (type == 1 || type == 2) {
            List<String> f = followed(id);
            for (int i = f.size() - 1; i >= 0; i--) {
                if (type == 2 || follows(f.get(i), id)) {
                    out.add(f.get(i));
                }
            }
        } else {
            final Map<String, Long> since = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, Long>> e : following.entrySet()) {
                Long t = e.getValue().get(id);
                if (t != null && (type == 3 || !follows(id, e.getKey()))) {
                    since.put(e.getKey(), t);
                }
            }
            out.addAll(since.keySet());
            out.sort((a, b) -> Long.compare(since.get(b), since.get(a)));
        }
        out.removeIf(x -> Store.user(x) == null);
        return out;
    }

    private static synchronized Object getRelationNum(Request req) {
        String id = req.str("myAuraId");
        JsonObject res = new JsonObject();
        res.addProperty("result", 1);
        res.addProperty("fans", String.valueOf(relation(id, 4).size()));
        res.addProperty("favorites", String.valueOf(relation(id, 2).size()));
        return res;
    }

    /** A row of the relation lists: the fields both list screens read. */
    private static JsonObject row(String id) {
        JsonObject u = Store.user(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("screenName", Store.str(u, "screenName"));
        o.addProperty("vipLeave", Store.vipLeave(u));
        o.addProperty("ifRealAuth", String.valueOf(Store.integer(u, "ifRealAuth")));
        o.addProperty("drLevel", String.valueOf(Store.drLevel(u)));
        o.addProperty("gender", Store.integer(u, "gender"));
        o.addProperty("avatar", Store.str(u, "small"));
        return o;
    }

    private static synchronized Object getFFF(Request req) {
        String id = req.str("myAuraId");
        int type = req.num("type", 1);
        JsonArray a = new JsonArray();
        for (String x : Backend.page(relation(id, type == 3 ? 4 : type), req.num("offset", 0), req.num("pageNum", 20))) {
            JsonObject o = row(x);
            if (!remark(id, x).isEmpty()) {
                o.addProperty("screenName", remark(id, x));
            }
            a.add(o);
        }
        JsonObject num = new JsonObject();
        num.addProperty("fans", String.valueOf(relation(id, 4).size()));
        num.addProperty("favorites", String.valueOf(relation(id, 2).size()));
        JsonObject res = new JsonObject();
        res.addProperty("result", "1");
        res.add("res", a);
        res.add("relationNum", num);
        res.addProperty("groupNum", String.valueOf(Groups.of(id).size()));
        return res;
    }

    private static synchronized Object getFriendFavoriteFans(Request req) {
        String id = req.str("myAuraId");
        JsonArray a = new JsonArray();
        for (String x : Backend.page(relation(id, req.num("type", 1)), req.num("offset", 0), req.num("pageNum", 20))) {
            JsonObject o = row(x);
            JsonObject u = Store.user(x);
            o.addProperty("lastActiveTime", Store.time(u, "lastActiveTime"));
            o.addProperty("remarks", remark(id, x));
            String sig = Store.str(u, "sigunature");
            o.addProperty("sigunature", sig.isEmpty() ? "-1" : sig);
            a.add(o);
        }
        JsonObject res = new JsonObject();
        res.add("res", a);
        return res;
    }

    // ---- remarks and blacklist ----

    private static synchronized Object addModifyRemarks(Request req) {
        String me = req.str("myAuraId"), friend = req.str("friendId");
        if (Store.user(me) == null || Store.user(friend) == null) {
            return status(1, "用户不存在");
        }
        Map<String, String> m = remarks.computeIfAbsent(me, k -> new ConcurrentHashMap<String, String>());
        if (req.str("remarks").isEmpty()) {
            m.remove(friend);
            return status(0, "备注已清除");
        }
        m.put(friend, req.str("remarks"));
        return status(0, "备注修改成功");
    }

    private static synchronized Object blackList(Request req) {
        Map<String, Long> m = blacklists.get(req.str("myAuraId"));
        JsonArray a = new JsonArray();
        if (m != null) {
            for (Map.Entry<String, Long> e : m.entrySet()) {
                JsonObject u = Store.user(e.getKey());
                JsonObject o = new JsonObject();
                o.addProperty("id", e.getKey());
                o.addProperty("screenName", Store.str(u, "screenName"));
                o.addProperty("time", String.valueOf(e.getValue()));
                o.addProperty("gender", Store.str(u, "gender"));
                o.addProperty("age", Store.str(u, "age"));
                o.addProperty("avatar", Store.str(u, "small"));
                a.add(o);
            }
        }
        JsonObject res = status(0, "");
        res.add("data", a);
        return res;
    }

    private static synchronized Object pushBlack(Request req) {
        String me = req.str("myAuraId"), other = req.str("blackId");
        if (Store.user(me) == null || Store.user(other) == null) {
            return status(1, "用户不存在");
        }
        if (me.equals(other)) {
            return status(2, "不能拉黑自己");
        }
        blacklists.computeIfAbsent(me, k -> new LinkedHashMap<String, Long>()).put(other, System.currentTimeMillis());
        Backend.log("blacklist " + me + " blocks " + other);
        return status(0, "已加入黑名单");
    }

    private static synchronized Object removeBlack(Request req) {
        Map<String, Long> m = blacklists.get(req.str("myAuraId"));
        if (m == null || !m.containsKey(req.str("blackId"))) {
            return status(1, "该用户不在黑名单中");
        }
        m.remove(req.str("blackId"));
        return status(0, "已移出黑名单");
    }

    // ---- reports and feedback ----

    private static synchronized Object getReportType(Request req) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < REPORT_TYPES.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("reportType", i + 1);
            o.addProperty("reportName", REPORT_TYPES[i]);
            a.add(o);
        }
        JsonObject res = new JsonObject();
        res.add("res", a);
        return res;
    }

    private static synchronized Object report(Request req) {
        JsonObject res = new JsonObject();
        int type = req.num("reportType", 0);
        if (req.str("toId").isEmpty() || type < 1 || type > REPORT_TYPES.length) {
            res.addProperty("message", "举报失败，请选择举报类型");
            return res;
        }
        JsonObject r = new JsonObject();
        r.addProperty("myAuraId", req.str("myAuraId"));
        r.addProperty("toId", req.str("toId"));
        r.addProperty("reportType", type);
        r.addProperty("toType", req.str("toType"));
        r.addProperty("time", System.currentTimeMillis());
        reports.add(r);
        Backend.log("report " + r);
        res.addProperty("message", "举报成功，我们会尽快处理");
        return res;
    }

    private static synchronized Object opinion(Request req) {
        if (req.str("message").isEmpty()) {
            return res("1", "请输入反馈内容");
        }
        JsonObject o = new JsonObject();
        o.addProperty("myAuraId", req.str("myAuraId"));
        o.addProperty("message", req.str("message"));
        o.addProperty("time", System.currentTimeMillis());
        opinions.add(o);
        Backend.log("opinion " + o);
        return res("0", "感谢您的反馈");
    }

    // ---- contacts, search, feed type ----

    private static synchronized Object validation(Request req) {
        String me = req.str("myAuraId");
        JsonObject data = new JsonObject();
        JsonArray mobiles;
        try {
            mobiles = JsonParser.parseString(req.str("mobiles")).getAsJsonArray();
        } catch (RuntimeException e) {
            mobiles = new JsonArray();
        }
        for (JsonElement m : mobiles) {
            String phone = m.getAsString().trim();
            JsonObject u = Store.byMobile(phone);
            JsonObject o = new JsonObject();
            if (u == null) {
                o.addProperty("type", 1);
            } else {
                o.addProperty("type", follows(me, Store.str(u, "id")) ? 2 : 0);
                o.addProperty("screenName", Store.str(u, "screenName"));
                o.addProperty("id", Store.str(u, "id"));
                o.addProperty("small", Store.str(u, "small"));
            }
            data.addProperty(phone, o.toString());
        }
        JsonObject res = new JsonObject();
        res.addProperty("res", 0);
        res.add("data", data);
        return res;
    }

    private static synchronized Object queryAuraUser(Request req) {
        String me = req.str("myAuraId"), q = req.str("inputValue");
        List<String> found = new ArrayList<>();
        if (!q.isEmpty()) {
            for (JsonObject u : Store.users.values()) {
                String id = Store.str(u, "id");
                if (!id.equals(me) && (Store.str(u, "screenName").contains(q) || Store.str(u, "mobile").equals(q)
                        || id.equals(q) || Store.str(u, "doulaoId").equals(q))) {
                    found.add(id);
                }
            }
        }
        found.sort(null);
        JsonArray a = new JsonArray();
        for (String id : Backend.page(found, req.num("skip", 0), req.num("pageNum", 20))) {
            JsonObject u = Store.user(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("screenName", Store.str(u, "screenName"));
            o.addProperty("gender", Store.integer(u, "gender"));
            o.addProperty("img", Store.str(u, "small"));
            a.add(o);
        }
        JsonObject res = new JsonObject();
        res.add("data", a);
        return res;
    }

    private static synchronized Object upDynamicType(Request req) {
        feedTypes.put(req.str("myAuraId"), req.str("type"));
        return Backend.reply("res", 0, "设置成功");
    }

    // ---- referrers ----

    private static JsonObject res(String res, String message) {
        return Backend.reply("res", res, message);
    }

    private static synchronized Object setBoss(Request req) {
        String me = req.str("myAuraId");
        JsonObject boss = Store.byMobile(req.str("mobile"));
        if (Store.user(me) == null) {
            return res("1", "用户不存在");
        }
        if (bosses.containsKey(me)) {
            return res("2", "您已绑定过推荐人");
        }
        if (boss == null) {
            return res("3", "该手机号还不是兜捞用户");
        }
        if (Store.str(boss, "id").equals(me)) {
            return res("4", "不能绑定自己为推荐人");
        }
        bosses.put(me, Store.str(boss, "id"));
        Backend.log("referrer of " + me + " is " + Store.str(boss, "id"));
        return res("0", "绑定成功");
    }

    private static synchronized Object getBoss(Request req) {
        String boss = bosses.get(req.str("myAuraId"));
        if (boss == null || Store.user(boss) == null) {
            return res("1", "还没有绑定推荐人");
        }
        JsonObject o = res("0", "");
        o.addProperty("mobile", Store.str(Store.user(boss), "mobile"));
        return o;
    }

    private static synchronized Object getRecom(Request req) {
        String me = req.str("myAuraId");
        List<String> mine = new ArrayList<>();
        for (Map.Entry<String, String> e : bosses.entrySet()) {
            if (e.getValue().equals(me) && Store.user(e.getKey()) != null) {
                mine.add(e.getKey());
            }
        }
        mine.sort(null);
        JsonArray re = new JsonArray();
        for (String id : Backend.page(mine, req.num("numpage", 1) - 1, req.num("num", 15))) {
            JsonObject u = Store.user(id);
            re.add(Store.str(u, "screenName") + "  " + Store.maskMobile(Store.str(u, "mobile")));
        }
        JsonObject o = new JsonObject();
        o.addProperty("res", 0);
        o.add("re", re);
        return o;
    }
}

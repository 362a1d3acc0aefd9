/*
 * Part of the backend replacement (see Backend): the account's experience, flow stones and
 * activity, daily sign-in, the task centre, VIP levels, collected shops and the discover page
 * (nearby users and shops, the activity text). Balances live on the user records (exp, lls,
 * smallCash, drLevel, activeTime); records, sign-ins, activity and task states are kept here.
 * Data files: /data/tasks.json (the tasks), /data/viplevels.json (the VIP levels), /data/shops.json
 * (the shops).
 *   /AuraMesh_New/Experience/getActive    myAuraId -> {res, duration (bar 0-100), active (speed), smallCash}
 *   /AuraMesh_New/Experience/trafficMain  myAuraId -> {res:"99"} once the bar is full (a flow stone given)
 *   /AuraMesh_New/Experience/upActive     myAuraId, mstNo, dtlNo -> {res, active}: one chat counted
 *   /AuraMesh_New/Experience/getToInfo    myAuraId -> {res, message, llsText, yige, exp}
 *   /AuraMesh_New/Experience/ExpToThre    myAuraId, sum (flow stones) -> {res, message}
 *   /AuraMesh_New/Experience/GoldRecordCol myAuraId, numPag (from 1), type -> {sum, res:[{message, time, countent}]}
 *   /AuraMesh_New/Experience/getTraffic   myAuraId, numPag -> {res:{sum, list:[{message, time, countent}]}}
 *   /AuraMesh_New/TastFlow/signin         myAuraId -> {res, message}
 *   /AuraMesh_New/AuraUser/getSignRecord  myAuraId, year, month -> ["y-m-d", ...]
 *   /AuraMesh_New/TastFlow/taskTable      myAuraId -> {status, taskList:[...]}
 *   /AuraMesh_New/TastFlow/receiveTask    myAuraId, taskNum -> {status, message}
 *   /AuraMesh_New/TastFlow/getInTaskList  myAuraId -> {status, taskList:[...]}
 *   /AuraMesh_New/TastFlow/completedTaskList myAuraId -> {status, endTaskList:[...]}
 *   /AuraMesh_New/Home/getdLevelInfo      myAuraId -> {res:{res, userDr:[{zLevel, activeTime}], data:[levels]}}
 *   /AuraMesh_New/Shop/shopItem           myAuraId, ll -> {res, shops:[...]} (collected shops; seeded, see collects)
 *   /AuraMesh_New/shop/removeShop         myAuraId, shopId ("id1;id2;") -> {res, message}
 *   /AuraMesh_New/AuraFinder/findPeoples_user ll, gender, skip, dis (km), day (days) -> {status, data:[...]}
 *   /AuraMesh_New/AuraFinder/findPeoples_shop ll, shopType, skip, dis (km) -> {status, data:[...]}
 *   /AuraMesh_New/AuraFinder/getDoulaoActivity -> {res, content, url}
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class Tasks {
    /** Experience for one flow stone. */
    static final int YIGE = 50;
    /** Rows per page of the records and of the nearby lists. */
    static final int PAGE = 20;

    /** Today's activity of a user: active (speed, 0-100) and the flow-stone bar (duration, 0-100). */
    static class Activity {
        LocalDate day = LocalDate.now();
        int active;
        double duration;
        long lastPoll;
    }

    /** A user's state of one task: state 0 in progress, 1 done; day it was taken or done. */
    static class TaskState {
        int state;
        int progress;
        LocalDate day = LocalDate.now();
    }

    private static final Map<String, List<JsonObject>> expRecords = new HashMap<>();
    private static final Map<String, List<JsonObject>> llsRecords = new HashMap<>();
    private static final Map<String, Activity> activities = new HashMap<>();
    private static final Map<String, TreeSet<LocalDate>> signs = new HashMap<>();
    private static final Map<String, Map<Integer, TaskState>> taskStates = new HashMap<>();
    private static final Map<String, List<JsonObject>> doneTasks = new HashMap<>();
    /**
     * The shops each user collected, by shopId. Shops are collected on their web pages, which are
     * not part of this replacement, so a user's collection is seeded, kept small: on the user's
     * first shopItem it holds the SEEDED shops of /data/shops.json nearest to the ll sent (the
     * app's "我的足迹"); removeShop takes shops out.
     */
    static final Map<String, Set<String>> collects = new HashMap<>();
    static final int SEEDED = 3;
    private static JsonArray tasks, vipLevels, shops;

    static void register() {
        tasks = data("tasks.json");
        vipLevels = data("viplevels.json");
        shops = data("shops.json");
        Backend.route("/AuraMesh_New/Experience/getActive", Tasks::getActive);
        Backend.route("/AuraMesh_New/Experience/trafficMain", Tasks::trafficMain);
        Backend.route("/AuraMesh_New/Experience/upActive", Tasks::upActive);
        Backend.route("/AuraMesh_New/Experience/getToInfo", Tasks::getToInfo);
        Backend.route("/AuraMesh_New/Experience/ExpToThre", Tasks::expToThre);
        Backend.route("/AuraMesh_New/Experience/GoldRecordCol", Tasks::goldRecordCol);
        Backend.route("/AuraMesh_New/Experience/getTraffic", Tasks::getTraffic);
        Backend.route("/AuraMesh_New/TastFlow/signin", Tasks::signin);
        Backend.route("/AuraMesh_New/AuraUser/getSignRecord", Tasks::getSignRecord);
        Backend.route("/AuraMesh_New/TastFlow/taskTable", Tasks::taskTable);
        Backend.route("/AuraMesh_New/TastFlow/receiveTask", Tasks::receiveTask);
        Backend.route("/AuraMesh_New/TastFlow/getInTaskList", Tasks::getInTaskList);
        Backend.route("/AuraMesh_New/TastFlow/completedTaskList", Tasks::completedTaskList);
        Backend.route("/AuraMesh_New/Home/getdLevelInfo", Tasks::getdLevelInfo);
        Backend.route("/AuraMesh_New/Shop/shopItem", Tasks::shopItem);
        Backend.route("/AuraMesh_New/shop/removeShop", Tasks::removeShop);
        Backend.route("/AuraMesh_New/AuraFinder/findPeoples_user", Tasks::findPeoplesUser);
        Backend.route("/AuraMesh_New/AuraFinder/findPeoples_shop", Tasks::findPeoplesShop);
        Backend.route("/AuraMesh_New/AuraFinder/getDoulaoActivity", Tasks::getDoulaoActivity);
    }

    /** A JSON array from the data files on the class path (/data/name). */
    static JsonArray data(String name) {
        try (InputStream in = Tasks.class.getResourceAsStream("/data/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (Exception e) {
            throw new IllegalStateException("data file /data/" + name, e);
        }
    }

    /** Adds amount (negative to take) to a user's experience and records it. */
    static synchronized void exp(JsonObject u, int amount, String message) {
        Store.addExp(u, amount);
        record(expRecords, u, amount, message);
    }

    /** Adds amount (negative to take) to a user's flow stones and records it. */
    static synchronized void lls(JsonObject u, int amount, String message) {
        synchronized (Store.class) {
            u.addProperty("lls", Store.dbl(u, "lls") + amount);
        }
        record(llsRecords, u, amount, message);
    }

    /** Raises a user's activity today by points (at most 100). */
    static synchronized void active(String userId, int points) {
        Activity a = activity(userId);
        a.active = Math.min(100, a.active + points);
    }

    /** Counts one action (signin, chat, grab, draw, share) toward the user's tasks in progress. */
    static synchronized void progress(String userId, String action) {
        JsonObject u = Store.user(userId);
        Map<Integer, TaskState> states = taskStates.get(userId);
        if (u == null || states == null) {
            return;
        }
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            TaskState s = states.get(t.get("taskNum").getAsInt());
            if (s == null || s.state != 0 || !action.equals(t.get("action").getAsString())) {
                continue;
            }
            if (++s.progress >= t.get("count").getAsInt()) {
                s.state = 1;
                s.day = LocalDate.now();
                doneTasks.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, t);
                String message = "完成任务：" + t.get("name").getAsString();
                if (t.get("rewardType").getAsInt() == 2) {
                    lls(u, t.get("rewardNum").getAsInt(), message);
                } else {
                    exp(u, t.get("rewardNum").getAsInt(), message);
                }
                Backend.log("task " + t.get("taskNum").getAsInt() + " done by " + userId);
            }
        }
    }

    private static void record(Map<String, List<JsonObject>> records, JsonObject u, int amount, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("message", message);
        r.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        r.addProperty("countent", amount);
        records.computeIfAbsent(Store.str(u, "myAuraId"), k -> new ArrayList<>()).add(0, r);
    }

    private static Activity activity(String userId) {
        Activity a = activities.computeIfAbsent(userId, k -> new Activity());
        if (!a.day.equals(LocalDate.now())) {
            a.day = LocalDate.now();
            a.active = 0;
        }
        return a;
    }

    /** The bar fills while the app polls: per minute 1, 2 or 3 points, by today's activity. A poll marks the user active. */
    private static synchronized Object getActive(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        if (u == null) {
            return res(1, "用户不存在");
        }
        Activity a = activity(req.str("myAuraId"));
        long now = System.currentTimeMillis();
        long elapsed = now - a.lastPoll;
        u.addProperty("lastActiveTime", now);
        if (a.lastPoll > 0 && elapsed <= 5 * 60 * 1000L) {
            int speed = a.active <= 33 ? 1 : a.active <= 66 ? 2 : 3;
            a.duration = Math.min(100, a.duration + speed * elapsed / 60000.0);
        }
        a.lastPoll = now;
        JsonObject res = res(0, "");
        res.addProperty("duration", (int) a.duration);
        res.addProperty("active", a.active);
        res.addProperty("smallCash", String.format("%.2f", Store.dbl(u, "smallCash")));
        return res;
    }

    private static synchronized Object trafficMain(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        if (u == null) {
            return Backend.reply("res", "1", "用户不存在");
        }
        Activity a = activity(req.str("myAuraId"));
        if (a.duration < 100) {
            return Backend.reply("res", "0", "活跃度" + (int) a.duration + "%");
        }
        a.duration = 0;
        lls(u, 1, "活跃度满格奖励");
        return Backend.reply("res", "99", "活跃度已满，获得1个流量石");
    }

    private static synchronized Object upActive(Request req) {
        String id = req.str("myAuraId");
        if (Store.user(id) == null) {
            return res(1, "用户不存在");
        }
        active(id, 10);
        progress(id, "chat");
        JsonObject res = res(0, "");
        res.addProperty("active", activity(id).active);
        return res;
    }

    private static Object getToInfo(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        if (u == null) {
            return res(1, "用户不存在");
        }
        JsonObject res = res(0, "");
        res.addProperty("llsText", "1. " + YIGE + "经验值可兑换1个流量石；\n2. 兑换后经验值立即扣除，流量石立即到账；\n"
                + "3. 流量石可在发现页的流量石交换中使用。");
        res.addProperty("yige", YIGE);
        res.addProperty("exp", Store.integer(u, "exp"));
        return res;
    }

    private static synchronized Object expToThre(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        int sum = req.num("sum", 0);
        if (u == null) {
            return res(1, "用户不存在");
        }
        if (sum <= 0) {
            return res(1, "请输入兑换数量");
        }
        if (Store.integer(u, "exp") < sum * YIGE) {
            return res(1, "经验值不足，兑换" + sum + "个流量石需要" + sum * YIGE + "经验值");
        }
        exp(u, -sum * YIGE, "兑换" + sum + "个流量石");
        lls(u, sum, "经验值兑换");
        return res(0, "兑换成功，获得" + sum + "个流量石");
    }

    private static synchronized Object goldRecordCol(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        JsonObject res = new JsonObject();
        res.addProperty("sum", Store.integer(u, "exp"));
        res.add("res", page(expRecords.get(req.str("myAuraId")), req.num("numPag", 1) - 1));
        return res;
    }

    private static synchronized Object getTraffic(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        JsonObject in = new JsonObject();
        in.addProperty("sum", (int) Store.dbl(u, "lls"));
        in.add("list", page(llsRecords.get(req.str("myAuraId")), req.num("numPag", 1) - 1));
        JsonObject res = new JsonObject();
        res.add("res", in);
        return res;
    }

    private static JsonArray page(List<JsonObject> list, int index) {
        JsonArray a = new JsonArray();
        if (list != null) {
            for (JsonObject o : Backend.page(list, index, PAGE)) {
                a.add(o);
            }
        }
        return a;
    }

    /** Reward: 5 experience plus one for each day in a row before today, at most 10; a sign card doubles it. */
    private static synchronized Object signin(Request req) {
        String id = req.str("myAuraId");
        JsonObject u = Store.user(id);
        if (u == null) {
            return res(1, "用户不存在");
        }
        TreeSet<LocalDate> days = signs.computeIfAbsent(id, k -> new TreeSet<>());
        LocalDate today = LocalDate.now();
        if (days.contains(today)) {
            return res(1, "今天已经签到过了");
        }
        int streak = 0;
        while (days.contains(today.minusDays(streak + 1))) {
            streak++;
        }
        days.add(today);
        int reward = Math.min(10, 5 + streak);
        String message = "签到成功，获得" + reward + "经验值";
        if (Game.useCard(id, "SIGN_CARD")) {
            reward *= 2;
            message = "签到成功，签到翻倍卡生效，获得" + reward + "经验值";
        }
        exp(u, reward, "每日签到");
        active(id, 20);
        progress(id, "signin");
        return res(0, message);
    }

    private static synchronized Object getSignRecord(Request req) {
        JsonArray a = new JsonArray();
        TreeSet<LocalDate> days = signs.get(req.str("myAuraId"));
        if (days != null) {
            for (LocalDate d : days) {
                if (d.getYear() == req.num("year", 0) && d.getMonthValue() == req.num("month", 0)) {
                    a.add(d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth());
                }
            }
        }
        return a;
    }

    /** finishType: 2 may be taken, 0 in progress, 1 done (a daily task may be taken again the next day). */
    private static int finishType(String userId, JsonObject t) {
        Map<Integer, TaskState> states = taskStates.get(userId);
        TaskState s = states == null ? null : states.get(t.get("taskNum").getAsInt());
        if (s == null) {
            return 2;
        }
        if (s.state == 1 && t.get("repeat").getAsInt() == 1 && !s.day.equals(LocalDate.now())) {
            states.remove(t.get("taskNum").getAsInt());
            return 2;
        }
        return s.state;
    }

    private static JsonObject task(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"taskNum", "name", "message", "img", "repeat", "rewardType", "rewardName", "rewardNum"}) {
            o.add(key, t.get(key));
        }
        return o;
    }

    private static synchronized Object taskTable(Request req) {
        String id = req.str("myAuraId");
        if (Store.user(id) == null) {
            return status(1, "用户不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = task(t);
            o.addProperty("finishType", finishType(id, t));
            int count = 0;
            for (Map<Integer, TaskState> states : taskStates.values()) {
                TaskState s = states.get(t.get("taskNum").getAsInt());
                if (s != null && s.state == 0) {
                    count++;
                }
            }
            o.addProperty("taskCount", count);
            list.add(o);
        }
        JsonObject res = status(0, "");
        res.add("taskList", list);
        return res;
    }

    private static synchronized Object receiveTask(Request req) {
        String id = req.str("myAuraId");
        if (Store.user(id) == null) {
            return status(1, "用户不存在");
        }
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("taskNum").getAsInt() == req.num("taskNum", -1)) {
                if (finishType(id, t) != 2) {
                    return status(1, "该任务已领取");
                }
                taskStates.computeIfAbsent(id, k -> new HashMap<>()).put(t.get("taskNum").getAsInt(), new TaskState());
                return status(0, "领取成功");
            }
        }
        return status(1, "任务不存在");
    }

    private static synchronized Object getInTaskList(Request req) {
        String id = req.str("myAuraId");
        JsonArray list = new JsonArray();
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            if (finishType(id, t) == 0) {
                list.add(task(t));
            }
        }
        JsonObject res = status(0, "");
        res.add("taskList", list);
        return res;
    }

    private static synchronized Object completedTaskList(Request req) {
        JsonArray list = new JsonArray();
        List<JsonObject> done = doneTasks.get(req.str("myAuraId"));
        if (done != null) {
            for (JsonObject t : done) {
                list.add(task(t));
            }
        }
        JsonObject res = status(0, "");
        res.add("endTaskList", list);
        return res;
    }

    /** The levels with the user's card (drLevel until activeTime); a higher level is an upgrade at the difference. */
    private static Object getdLevelInfo(Request req) {
        JsonObject u = Store.user(req.str("myAuraId"));
        JsonObject in = new JsonObject();
        if (u == null) {
            in.addProperty("res", 1);
            in.addProperty("message", "用户不存在");
        } else {
            int drLevel = Store.drLevel(u);
            boolean owned = drLevel >= 0;
            JsonArray userDr = new JsonArray();
            int ownedMoney = 0;
            if (owned) {
                JsonObject d = new JsonObject();
                d.addProperty("zLevel", drLevel);
                d.addProperty("activeTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.get("activeTime").getAsLong())));
                userDr.add(d);
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : vipLevels) {
                if (owned && e.getAsJsonObject().get("dLevelType").getAsInt() == drLevel) {
                    ownedMoney = e.getAsJsonObject().get("dLevelMoney").getAsInt();
                }
            }
            for (JsonElement e : vipLevels) {
                JsonObject l = e.getAsJsonObject().deepCopy();
                boolean upgrade = owned && l.get("dLevelType").getAsInt() > drLevel;
                l.addProperty("text", upgrade ? "升级" : "购买");
                l.addProperty("dUpLevelMoney", String.valueOf(l.get("dLevelMoney").getAsInt() - (upgrade ? ownedMoney : 0)));
                data.add(l);
            }
            in.addProperty("res", 0);
            in.add("userDr", userDr);
            in.add("data", data);
        }
        JsonObject res = new JsonObject();
        res.add("res", in);
        return res;
    }

    private static JsonObject shopOf(String shopId) {
        for (JsonElement e : shops) {
            if (e.getAsJsonObject().get("shopId").getAsString().equals(shopId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int shopDistance(JsonObject shop, String ll) {
        return Store.distance(ll, shop.get("lat").getAsString() + "," + shop.get("lng").getAsString());
    }

    private static JsonObject shopItem(JsonObject shop, String ll, String logoKey) {
        JsonObject o = new JsonObject();
        o.addProperty("shopId", shop.get("shopId").getAsString());
        o.addProperty("shopName", shop.get("shopName").getAsString());
        o.addProperty("shopType", shop.get("shopType").getAsInt());
        o.addProperty("address", shop.get("address").getAsString());
        o.addProperty("score", shop.get("score").getAsString());
        o.addProperty(logoKey, shop.get("img").getAsString());
        o.addProperty("dis", shopDistance(shop, ll));
        return o;
    }

    private static synchronized Object shopItem(Request req) {
        if (Store.user(req.str("myAuraId")) == null) {
            return res(1, "用户不存在");
        }
        final String ll = req.str("ll");
        if (!collects.containsKey(req.str("myAuraId"))) {
            List<JsonObject> near = new ArrayList<>();
            for (JsonElement e : shops) {
                near.add(e.getAsJsonObject());
            }
            near.sort(Comparator.comparingInt(o -> shopDistance(o, ll)));
            Set<String> seeded = new TreeSet<>();
            for (int i = 0; i < SEEDED && i < near.size(); i++) {
                seeded.add(near.get(i).get("shopId").getAsString());
            }
            collects.put(req.str("myAuraId"), seeded);
        }
        List<JsonObject> list = new ArrayList<>();
        for (String shopId : collects.get(req.str("myAuraId"))) {
            JsonObject shop = shopOf(shopId);
            if (shop != null) {
                list.add(shopItem(shop, ll, "LogoUrl"));
            }
        }
        list.sort(Comparator.comparingInt(o -> o.get("dis").getAsInt()));
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        JsonObject res = res(0, "");
        res.add("shops", a);
        return res;
    }

    private static synchronized Object removeShop(Request req) {
        Set<String> mine = collects.get(req.str("myAuraId"));
        int n = 0;
        for (String shopId : req.str("shopId").split(";")) {
            if (mine != null && mine.remove(shopId.trim())) {
                n++;
            }
        }
        return n == 0 ? res(1, "没有可删除的收藏") : res(0, "已删除" + n + "个收藏");
    }

    /** Users with a known location; gender 0 = all, dis in km (0 = any), day 1 = one day, 3 = seven days (the app's choices), 0 = any. */
    private static Object findPeoplesUser(Request req) {
        final String ll = req.str("ll");
        String gender = req.str("gender");
        int dis = req.num("dis", 0);
        int day = req.num("day", 0);
        long since = day * 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : Store.users.values()) {
            if (Store.str(u, "ll").isEmpty()) {
                continue;
            }
            int d = Store.distance(ll, Store.str(u, "ll"));
            long last = Store.time(u, "lastActiveTime");
            if ((!"1".equals(gender) && !"2".equals(gender) || gender.equals(Store.str(u, "gender")))
                    && (dis <= 0 || d <= dis * 1000) && (since == 0 || now - last <= since)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.str(u, "myAuraId"));
                o.addProperty("screenName", Store.str(u, "screenName"));
                o.addProperty("gender", Store.str(u, "gender"));
                o.addProperty("drLevel", String.valueOf(Store.drLevel(u)));
                o.addProperty("vipLeave", Store.vipLeave(u));
                o.addProperty("dis", String.valueOf(d));
                o.addProperty("lastActiveTime", String.valueOf(last));
                o.addProperty("sigunature", Store.str(u, "sigunature"));
                o.addProperty("img", Store.str(u, "small"));
                list.add(o);
            }
        }
        list.sort(Comparator.comparingInt(o -> Integer.parseInt(o.get("dis").getAsString())));
        JsonObject res = new JsonObject();
        res.addProperty("status", "1");
        res.add("data", page(list, req.num("skip", 0)));
        return res;
    }

    private static Object findPeoplesShop(Request req) {
        String ll = req.str("ll");
        int shopType = req.num("shopType", 0);
        int dis = req.num("dis", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : shops) {
            JsonObject shop = e.getAsJsonObject();
            if ((shopType == 0 || shop.get("shopType").getAsInt() == shopType)
                    && (dis <= 0 || shopDistance(shop, ll) <= dis * 1000)) {
                list.add(shopItem(shop, ll, "img"));
            }
        }
        list.sort(Comparator.comparingInt(o -> o.get("dis").getAsInt()));
        JsonObject res = new JsonObject();
        res.addProperty("status", "1");
        res.add("data", page(list, req.num("skip", 0)));
        return res;
    }

    /** The map's treasure hunt, told from what is left on the map today and the signed-in users. */
    private static Object getDoulaoActivity(Request req) {
        int left = Game.treasuresLeft();
        int signed = 0;
        synchronized (Tasks.class) {
            for (TreeSet<LocalDate> days : signs.values()) {
                if (days.contains(LocalDate.now())) {
                    signed++;
                }
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("res", 1);
        res.addProperty("content", "地图寻宝：今天还有" + left + "个红包、宝箱和礼包等你来捞，已有"
                + signed + "位捞友签到");
        res.addProperty("url", "http://share.host.example/mapbonus.htm");
        return res;
    }

    private static JsonObject res(int res, String message) {
        return Backend.reply("res", res, message);
    }

    private static JsonObject status(int status, String message) {
        return Backend.reply("status", status, message);
    }
}

/*
 * Part of the backend replacement (see Backend): a plain stand-in for the game's server behind the
 * map's treasures and the lucky wheel. Each day the treasures of /data/treasures.json are placed
 * at their offsets around the location the app's location stand-in reports (the Java system
 * property doulao.location, default 30.552147,104.07338): red-packet piles (type 1), chests
 * (type 2) and gift-bag piles (type 3), each packet, chest or bag worth its exp, one per user and
 * pile, within the user's range (2 km plus 1 km for every two experience levels).
 * The wheel gives FREE_DRAWS draws a day, one more for each shared prize, further draws for
 * EXTRA_COST experience, DAILY_LIMIT draws a day at most. Cash won goes to cash when the user holds
 * a VIP card, otherwise to the piggy bank (smallCash, up to PIGGY_MAX); sharing a prize kept in
 * the piggy bank moves it to cash.
 *   /AuraMesh_New/NewRed/nearAll        dist (km), ll, offset, pageNum, myAuraId -> {data:{dist, data:[items]}}
 *   /AuraMesh_New/NewRed/getRedList     rId -> {data:[packets left]}
 *   /AuraMesh_New/NewRed/getPackageList pId -> {data:[bags left]}
 *   /AuraMesh_New/NewRed/grabRed        myAuraId, ll, redId -> {status, message}
 *   /AuraMesh_New/NewRed/grabPackage    myAuraId, ll, pId -> {status, message}
 *   /AuraMesh_New/NewRed/grabChest      myAuraId, ll, boxId -> {status, message}
 *   an item: {rid, type, title, fromId, exp, geo:{lat, lng}}
 *   /X20151118/time        userId -> {result: draws left}
 *   /X20151118/turn        userId, extraCost -> {status:"1", type, description, share, nocash,
 *                          targetId, shareregCashId}, or {status:"0"|"-1", message}
 *   /X20151118/share       userId, typeId, description, targetId -> {isChange: "" | "1" | "2"}
 *   /X20151118/cash        userId -> {cash, smallCash}
 *   /X20151118/cash/detail userId, recordtype (1 cash, 2 piggy bank) -> [{edittime, c_deposit, c_freeze, scash_descript}]
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Game {
    static final int FREE_DRAWS = 3;
    static final int DAILY_LIMIT = 10;
    static final int EXTRA_COST = 10;
    static final double PIGGY_MAX = 100;
    /** The cash a shared card or experience prize offers the friend it reaches. */
    static final double SHARE_BONUS = 5;
    static final String[] CARDS = {"PASS_THROUGH_CARD", "ACTIVE_CARD", "REWARD_CARD", "TIME_DELAY_CARD", "SIGN_CARD"};
    /** The wheel's prizes: weight, type (1 card, 2 experience, 3 cash), amount. */
    private static final double[][] PRIZES = {
            {250, 2, 5}, {150, 2, 10}, {50, 2, 20}, {150, 1, 0},
            {150, 3, 5}, {40, 3, 10}, {15, 3, 15}, {8, 3, 20}, {4, 3, 30}, {2, 3, 50}, {1, 3, 80}, {1, 3, 100}};

    /** A place on the map: a pile of packets or bags, or a chest (no items). */
    static class Treasure {
        String id, title, fromId;
        int type, exp;
        double lat, lng;
        final List<String> items = new ArrayList<>();
        final Set<String> taken = new HashSet<>();
        final Set<String> grabbedBy = new HashSet<>();
    }

    /** A user's wheel today. */
    static class Wheel {
        LocalDate day = LocalDate.now();
        int used;
        int bonus;
    }

    private static final Map<String, Treasure> treasures = new HashMap<>();
    private static LocalDate placed;
    private static final Map<String, Wheel> wheels = new HashMap<>();
    private static final Map<String, JsonObject> prizes = new HashMap<>();
    private static final Map<String, List<String>> cards = new HashMap<>();
    private static final Map<String, List<JsonObject>> cashRecords = new HashMap<>();
    private static final Map<String, List<JsonObject>> piggyRecords = new HashMap<>();
    /** The draws' chance: the setting doulao.seed makes every run draw the same prizes. */
    private static final Random random = new Random(Long.getLong("doulao.seed", System.nanoTime()));
    private static long seq;

    static void register() {
        Backend.route("/AuraMesh_New/NewRed/nearAll", Game::nearAll);
        Backend.route("/AuraMesh_New/NewRed/getRedList", req -> list(req.str("rId"), 1));
        Backend.route("/AuraMesh_New/NewRed/getPackageList", req -> list(req.str("pId"), 3));
        Backend.route("/AuraMesh_New/NewRed/grabRed", req -> grab(req, req.str("redId"), 1));
        Backend.route("/AuraMesh_New/NewRed/grabPackage", req -> grab(req, req.str("pId"), 3));
        Backend.route("/AuraMesh_New/NewRed/grabChest", req -> grab(req, req.str("boxId"), 2));
        Backend.route("/X20151118/time", Game::time);
        Backend.route("/X20151118/turn", Game::turn);
        Backend.route("/X20151118/share", Game::share);
        Backend.route("/X20151118/cash", Game::cash);
        Backend.route("/X20151118/cash/detail", Game::cashDetail);
    }

    /** Places today's treasures once a day. */
    private static void place() {
        if (LocalDate.now().equals(placed)) {
            return;
        }
        placed = LocalDate.now();
        treasures.clear();
        String[] base = System.getProperty("doulao.location", "30.552147,104.07338").split(",");
        JsonArray file = Tasks.data("treasures.json");
        for (int i = 0; i < file.size(); i++) {
            JsonObject f = file.get(i).getAsJsonObject();
            Treasure t = new Treasure();
            t.type = f.get("type").getAsInt();
            t.id = (t.type == 1 ? "r" : t.type == 2 ? "b" : "p") + (i + 1);
            t.title = f.get("title").getAsString();
            t.fromId = f.get("fromId").getAsString();
            t.exp = f.get("exp").getAsInt();
            t.lat = Math.round((Double.parseDouble(base[0].trim()) + f.get("dLat").getAsDouble()) * 1e6) / 1e6;
            t.lng = Math.round((Double.parseDouble(base[1].trim()) + f.get("dLng").getAsDouble()) * 1e6) / 1e6;
            for (int n = 1; t.type != 2 && n <= f.get("count").getAsInt(); n++) {
                t.items.add(t.id + "-" + n);
            }
            treasures.put(t.id, t);
        }
        Backend.log("treasures placed: " + treasures.size());
    }

    /** Packets, chests and bags not yet taken today. */
    static synchronized int treasuresLeft() {
        place();
        int n = 0;
        for (Treasure t : treasures.values()) {
            n += left(t);
        }
        return n;
    }

    private static int left(Treasure t) {
        return t.type == 2 ? t.taken.size() == 0 ? 1 : 0 : t.items.size() - t.taken.size();
    }

    /** The range in km a user may grab in. */
    static int range(JsonObject u) {
        return 2 + Store.vLevel(u) / 2;
    }

    private static JsonObject item(Treasure t, String rid) {
        JsonObject o = new JsonObject();
        o.addProperty("rid", rid);
        o.addProperty("type", t.type);
        o.addProperty("title", t.title);
        o.addProperty("fromId", t.fromId);
        o.addProperty("exp", t.exp);
        JsonObject geo = new JsonObject();
        geo.addProperty("lat", t.lat);
        geo.addProperty("lng", t.lng);
        o.add("geo", geo);
        return o;
    }

    private static synchronized Object nearAll(Request req) {
        place();
        String ll = req.str("ll");
        int dist = req.num("dist", 10);
        int offset = req.num("offset", 0);
        int pageNum = req.num("pageNum", 100);
        List<Treasure> near = new ArrayList<>();
        for (Treasure t : treasures.values()) {
            if (left(t) > 0 && Store.distance(ll, t.lat + "," + t.lng) <= dist * 1000) {
                near.add(t);
            }
        }
        near.sort((a, b) -> Store.distance(ll, a.lat + "," + a.lng) - Store.distance(ll, b.lat + "," + b.lng));
        JsonArray items = new JsonArray();
        for (int i = offset * pageNum; i < near.size() && items.size() < pageNum; i++) {
            items.add(item(near.get(i), near.get(i).id));
        }
        JsonObject in = new JsonObject();
        in.addProperty("dist", range(Store.user(req.str("myAuraId"))));
        in.add("data", items);
        JsonObject res = new JsonObject();
        res.add("data", in);
        return res;
    }

    private static synchronized Object list(String id, int type) {
        place();
        JsonArray items = new JsonArray();
        Treasure t = treasures.get(id);
        if (t != null && t.type == type) {
            for (String rid : t.items) {
                if (!t.taken.contains(rid)) {
                    items.add(item(t, rid));
                }
            }
        }
        JsonObject res = new JsonObject();
        res.add("data", items);
        return res;
    }

    /** Grabs a packet (type 1, id "r1-2"), a bag (type 3, id "p5-1") or a chest (type 2, id "b3"). */
    private static synchronized Object grab(Request req, String id, int type) {
        place();
        String userId = req.str("myAuraId");
        JsonObject u = Store.user(userId);
        String names = type == 1 ? "红包" : type == 2 ? "宝箱" : "礼包";
        Treasure t = treasures.get(id.contains("-") ? id.substring(0, id.indexOf('-')) : id);
        if (u == null) {
            return status(1, "请先登录");
        }
        if (t == null || t.type != type || (type != 2 && !t.items.contains(id))) {
            return status(1, "这个" + names + "已经不见了");
        }
        if (t.taken.contains(id)) {
            return status(1, "手慢了，" + names + "已经被别人抢走了");
        }
        if (t.grabbedBy.contains(userId)) {
            return status(1, "您已经抢过这里的" + names + "了");
        }
        if (Store.distance(req.str("ll"), t.lat + "," + t.lng) > range(u) * 1000) {
            return status(1, "您的等级只能抢" + range(u) + "km范围内的" + names);
        }
        t.taken.add(id);
        t.grabbedBy.add(userId);
        Tasks.exp(u, t.exp, "抢到" + names);
        Tasks.progress(userId, "grab");
        Backend.log(userId + " grabbed " + id);
        return status(0, "恭喜您抢到" + names + "，获得" + t.exp + "经验值");
    }

    private static Wheel wheel(String userId) {
        Wheel w = wheels.computeIfAbsent(userId, k -> new Wheel());
        if (!w.day.equals(LocalDate.now())) {
            w.day = LocalDate.now();
            w.used = 0;
        }
        return w;
    }

    /** Free draws left today plus draws earned by sharing, within the daily limit. */
    private static int drawsLeft(Wheel w) {
        return Math.min(Math.max(0, FREE_DRAWS - w.used) + w.bonus, DAILY_LIMIT - w.used);
    }

    private static synchronized Object time(Request req) {
        JsonObject res = new JsonObject();
        res.addProperty("result", Store.user(req.str("userId")) == null ? 0 : drawsLeft(wheel(req.str("userId"))));
        return res;
    }

    private static synchronized Object turn(Request req) {
        String userId = req.str("userId");
        JsonObject u = Store.user(userId);
        if (u == null) {
            return status("0", "请先登录");
        }
        Wheel w = wheel(userId);
        if (w.used >= DAILY_LIMIT) {
            return status("-1", "已达到今日最大限额！");
        }
        if (drawsLeft(w) > 0) {
            if (w.used >= FREE_DRAWS) {
                w.bonus--;
            }
        } else if (req.num("extraCost", 0) != 1) {
            return status("0", "今天的抽奖次数已用完，再捞一次需要" + EXTRA_COST + "经验值，要再捞一次吗？");
        } else if (Store.integer(u, "exp") < EXTRA_COST) {
            return status("0", "经验值不足" + EXTRA_COST + "，分享奖品可以获得抽奖次数");
        } else {
            Tasks.exp(u, -EXTRA_COST, "大转盘加捞一次");
        }
        w.used++;
        double total = 0;
        for (double[] p : PRIZES) {
            total += p[0];
        }
        double r = random.nextDouble() * total;
        double[] prize = PRIZES[PRIZES.length - 1];
        for (double[] p : PRIZES) {
            if ((r -= p[0]) < 0) {
                prize = p;
                break;
            }
        }
        String id = "lao" + (++seq);
        int type = (int) prize[1];
        JsonObject res = new JsonObject();
        res.addProperty("status", "1");
        res.addProperty("type", type);
        res.addProperty("targetId", id);
        res.addProperty("share", String.format("%.2f", SHARE_BONUS));
        res.addProperty("nocash", "");
        res.addProperty("shareregCashId", id);
        if (type == 1) {
            String card = CARDS[random.nextInt(CARDS.length)];
            synchronized (cards) {
                cards.computeIfAbsent(userId, k -> new ArrayList<>()).add(card);
            }
            res.addProperty("description", card);
        } else if (type == 2) {
            Tasks.exp(u, (int) prize[2], "大转盘奖励");
            res.addProperty("description", String.valueOf((int) prize[2]));
        } else {
            String amount = String.format("%.2f", prize[2]);
            String nocash;
            if (Store.drLevel(u) >= 0) {
                nocash = "1";
                cash(u, prize[2], 0, "大转盘现金奖励");
            } else if (Store.dbl(u, "smallCash") + prize[2] <= PIGGY_MAX) {
                nocash = "2";
                cash(u, 0, prize[2], "大转盘现金奖励，存入存钱罐");
            } else {
                nocash = "3";
            }
            res.addProperty("description", amount);
            res.addProperty("share", amount);
            res.addProperty("nocash", nocash);
        }
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("type", type);
        p.add("description", res.get("description"));
        p.addProperty("amount", prize[2]);
        p.add("nocash", res.get("nocash"));
        prizes.put(id, p);
        Tasks.progress(userId, "draw");
        Backend.log(userId + " drew " + p);
        return res;
    }

    /** Records a shared prize once: one more draw, and a prize kept in the piggy bank drops into cash ("1"). */
    private static synchronized Object share(Request req) {
        String userId = req.str("userId");
        JsonObject p = prizes.get(req.str("targetId"));
        JsonObject u = Store.user(userId);
        JsonObject res = new JsonObject();
        if (u == null || p == null || !userId.equals(p.get("userId").getAsString()) || p.has("shared")) {
            res.addProperty("isChange", "");
            return res;
        }
        p.addProperty("shared", true);
        wheel(userId).bonus++;
        Tasks.progress(userId, "share");
        double amount = p.get("amount").getAsDouble();
        if ("2".equals(p.get("nocash").getAsString()) && Store.dbl(u, "smallCash") >= amount) {
            cash(u, amount, -amount, "分享大转盘奖励，存钱罐现金掉落");
            res.addProperty("isChange", "1");
        } else {
            res.addProperty("isChange", "2");
        }
        return res;
    }

    private static Object cash(Request req) {
        JsonObject u = Store.user(req.str("userId"));
        JsonObject res = new JsonObject();
        res.addProperty("cash", String.format("%.2f", Store.dbl(u, "cash")));
        res.addProperty("smallCash", String.format("%.2f", Store.dbl(u, "smallCash")));
        return res;
    }

    private static synchronized Object cashDetail(Request req) {
        List<JsonObject> list = (req.num("recordtype", 1) == 2 ? piggyRecords : cashRecords).get(req.str("userId"));
        JsonArray a = new JsonArray();
        if (list != null) {
            for (JsonObject r : list) {
                a.add(r);
            }
        }
        return a;
    }

    /** Adds to a user's cash and piggy bank (negative to take) and records each change. */
    private static void cash(JsonObject u, double deposit, double freeze, String message) {
        synchronized (Store.class) {
            u.addProperty("cash", Store.dbl(u, "cash") + deposit);
            u.addProperty("smallCash", Store.dbl(u, "smallCash") + freeze);
        }
        JsonObject r = new JsonObject();
        r.addProperty("edittime", String.valueOf(System.currentTimeMillis() / 1000));
        r.addProperty("c_deposit", String.format("%.2f", deposit));
        r.addProperty("c_freeze", String.format("%.2f", freeze));
        r.addProperty("scash_descript", message);
        String id = Store.str(u, "myAuraId");
        if (deposit != 0) {
            cashRecords.computeIfAbsent(id, k -> new ArrayList<>()).add(0, r);
        }
        if (freeze != 0) {
            piggyRecords.computeIfAbsent(id, k -> new ArrayList<>()).add(0, r);
        }
    }

    /** Uses up one of the user's cards of that kind; false when the user has none. */
    static boolean useCard(String userId, String card) {
        synchronized (cards) {
            List<String> mine = cards.get(userId);
            return mine != null && mine.remove(card);
        }
    }

    /** {status, message}; the wheel's status is a text ("0", "-1"), the map's a number. */
    private static JsonObject status(Object status, String message) {
        return Backend.reply("status", status, message);
    }
}

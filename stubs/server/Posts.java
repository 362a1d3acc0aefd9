/*
 * Part of the backend replacement (see Backend): posts ("dynamics"), the home feed, rewards,
 * comments and replies.
 *   Adbooks/addDynamic    myAuraId, content (at most 140 characters), address, imgs (JSON array of
 *                         URLs), ll -> {res 0, message}
 *   Home/HomeData         ll, offset (page), pageNum, dynamicType, myAuraId ("" for guests)
 *                         -> {data{dongtai[], topDynamic[], banner[]}}; newest first; type "2" =
 *                         the posts of the users the viewer follows and the viewer's own, other
 *                         types = everyone's; posts of users the viewer blocked are left out;
 *                         pinned (topDynamic): posts of the last 24 hours by holders of a VIP
 *                         card (drLevel 1-4), newest three, not repeated in dongtai; the first
 *                         page, when it has posts, starts with an image-only ad row {imgUrl}
 *   Adbooks/showDynamic2  myAuraId (viewer), userId (owner), ll, pageNum (page), num -> {data[]}
 *   Adbooks/showDynamic1  myAuraId (owner), ll, pageNum (page), num, flag -> {data[]}
 *   Adbooks/dynamicInfo   ll, dynamicId, myAuraId -> {res 0, isAttention, data[{excep[], comments[],
 *                         and the post}]}
 *   Adbooks/clickALike    myAuraId, dynamicId -> {res 1 done / 2 already / 3 refused, message};
 *                         once per user and post; expSum + 1 and the author gains 1 exp
 *   Adbooks/exceptional   myAuraId, exp, and dynamicId (a post) or otherId (a user)
 *                         -> {res 0 / 1, message}; moves exp from the giver to the author / user;
 *                         for a post it counts as the giver's reward of it (once)
 *   Adbooks/comments      myAuraId, note, dynamicId[, toId, comId (a comment's comId or a
 *                         reply's replyId)] -> {res 0, message}
 *   Adbooks/rmDynamic     myNamicId, myAuraId -> {res 0 deleted / 1}
 * A post's viewer fields: ds = the viewer has not rewarded it yet, ifCommentByMe = 1 when the
 * viewer commented or replied on it, remarks = the viewer's remark for the author, dis = metres
 * from the ll sent. Rewards and comments send the author (and the one replied to) a system
 * notice (Social.notice). Seeded: the two home banners, the feed ad, and the operator's account
 * 兜捞小助手 (id 100000, service number 10000, no known password; a black VIP card, real-name
 * verified) with its welcome post.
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

class Posts {
    private static final String P = "/AuraMesh_New/";
    private static final long PIN_TIME = 24 * 3600 * 1000L;

    static class Reply {
        String replyId, fromId, toId, note;
        long time;
    }

    static class Comment {
        String comId, fromId, note;
        long time;
        List<Reply> replies = new ArrayList<>();
    }

    static class Post {
        String id, userId, content, address, ll;
        List<String> imgs = new ArrayList<>();
        long createTime;
        /** Who rewarded it (clickALike or exceptional), in order. */
        Map<String, Long> rewards = new LinkedHashMap<>();
        List<Comment> comments = new ArrayList<>();
    }

    /** All posts, oldest first. */
    private static final List<Post> posts = new ArrayList<>();
    private static int seq = 10000;

    static void register() {
        seed();
        Backend.route(P + "Adbooks/addDynamic", Posts::addDynamic);
        Backend.route(P + "Home/HomeData", Posts::homeData);
        Backend.route(P + "Adbooks/showDynamic2", Posts::showDynamic2);
        Backend.route(P + "Adbooks/showDynamic1", Posts::showDynamic1);
        Backend.route(P + "Adbooks/dynamicInfo", Posts::dynamicInfo);
        Backend.route(P + "Adbooks/clickALike", Posts::clickALike);
        Backend.route(P + "Adbooks/exceptional", Posts::exceptional);
        Backend.route(P + "Adbooks/comments", Posts::comments);
        Backend.route(P + "Adbooks/rmDynamic", Posts::rmDynamic);
    }

    /** The operator's account and its welcome post. */
    private static void seed() {
        String id = "100000";
        JsonObject u = Accounts.newUser(id, "10000", java.util.UUID.randomUUID().toString(), "兜捞小助手", "2");
        u.addProperty("sigunature", "兜捞官方账号");
        u.addProperty("drLevel", 4);
        u.addProperty("activeTime", System.currentTimeMillis() + 3650L * 24 * 3600 * 1000);
        u.addProperty("isverify", true);
        u.addProperty("ifRealAuth", 3);
        Store.users.put(id, u);
        Post p = new Post();
        p.id = "dt" + (++seq);
        p.userId = id;
        p.content = "欢迎来到兜捞！在这里发动态、捞宝藏、认识身边的朋友。";
        p.address = "";
        p.ll = "";
        p.createTime = System.currentTimeMillis();
        posts.add(p);
    }

    private static JsonObject res(int res, String message) {
        return Backend.reply("res", res, message);
    }

    private static Post find(String id) {
        for (Post p : posts) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static int commentCount(Post p) {
        int n = p.comments.size();
        for (Comment c : p.comments) {
            n += c.replies.size();
        }
        return n;
    }

    private static boolean commentedBy(Post p, String user) {
        for (Comment c : p.comments) {
            if (c.fromId.equals(user)) {
                return true;
            }
            for (Reply r : c.replies) {
                if (r.fromId.equals(user)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonArray imgs(Post p) {
        JsonArray a = new JsonArray();
        for (String s : p.imgs) {
            a.add(s);
        }
        return a;
    }

    /** A post as the feed and the post lists show it to viewer. */
    private static JsonObject item(Post p, String viewer, String ll) {
        JsonObject u = Store.user(p.userId);
        JsonObject o = new JsonObject();
        o.addProperty("address", p.address);
        o.addProperty("content", p.content);
        o.addProperty("createTime", p.createTime);
        o.addProperty("dis", Store.distance(ll, p.ll));
        o.addProperty("gender", Store.integer(u, "gender"));
        o.addProperty("expSum", p.rewards.size());
        o.addProperty("comSum", commentCount(p));
        if (!p.imgs.isEmpty()) {
            o.add("img", imgs(p));
        }
        o.addProperty("myNamicId", p.id);
        o.addProperty("screenName", Store.str(u, "screenName"));
        o.addProperty("small", Store.str(u, "small"));
        o.addProperty("userId", p.userId);
        o.addProperty("ifCommentByMe", commentedBy(p, viewer) ? 1 : 0);
        o.addProperty("vLevel", Store.vipLeave(u));
        o.addProperty("vipLeave", Store.vipLeave(u));
        o.addProperty("drLevel", Store.drLevel(u));
        o.addProperty("ifRealAuth", Store.integer(u, "ifRealAuth"));
        o.addProperty("ds", !p.rewards.containsKey(viewer));
        o.addProperty("remarks", Social.remark(viewer, p.userId));
        return o;
    }

    /** A user's posts, newest first. */
    private static List<Post> of(String user) {
        List<Post> out = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (posts.get(i).userId.equals(user)) {
                out.add(posts.get(i));
            }
        }
        return out;
    }

    // ---- publishing and reading ----

    private static synchronized Object addDynamic(Request req) {
        String me = req.str("myAuraId");
        if (Store.user(me) == null) {
            return res(1, "请先登录");
        }
        Post p = new Post();
        if (!req.str("imgs").isEmpty()) {
            try {
                for (JsonElement e : JsonParser.parseString(req.str("imgs")).getAsJsonArray()) {
                    p.imgs.add(e.getAsString());
                }
            } catch (RuntimeException e) {
                return res(2, "图片格式不正确");
            }
        }
        if (req.str("content").isEmpty() && p.imgs.isEmpty()) {
            return res(3, "请输入动态内容");
        }
        if (req.str("content").length() > 140) {
            return res(4, "动态内容不能超过140字");
        }
        p.id = "dt" + (++seq);
        p.userId = me;
        p.content = req.str("content");
        p.address = req.str("address");
        p.ll = req.str("ll");
        p.createTime = System.currentTimeMillis();
        posts.add(p);
        Backend.log("post " + p.id + " by " + me + ": " + p.content + " " + p.imgs);
        return res(0, "发布成功");
    }

    private static synchronized Object homeData(Request req) {
        String viewer = req.str("myAuraId"), ll = req.str("ll");
        boolean followedOnly = "2".equals(req.str("dynamicType")) && Store.user(viewer) != null;
        List<String> followed = Social.followed(viewer);
        List<Post> top = new ArrayList<>(), rest = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (Social.blocked(viewer, p.userId)
                    || (followedOnly && !p.userId.equals(viewer) && !followed.contains(p.userId))) {
                continue;
            }
            if (top.size() < 3 && now - p.createTime < PIN_TIME && Store.drLevel(Store.user(p.userId)) >= 1) {
                top.add(p);
            } else {
                rest.add(p);
            }
        }
        JsonArray dongtai = new JsonArray(), topDynamic = new JsonArray(), banner = new JsonArray();
        if (req.num("offset", 0) == 0 && !rest.isEmpty()) {
            JsonObject ad = new JsonObject();
            ad.addProperty("imgUrl", Files.seed("feedad.png", 720, 240, 0x66CC66));
            dongtai.add(ad);
        }
        for (Post p : Backend.page(rest, req.num("offset", 0), req.num("pageNum", 10))) {
            dongtai.add(item(p, viewer, ll));
        }
        for (Post p : top) {
            topDynamic.add(item(p, viewer, ll));
        }
        String[][] banners = {
                {"banner1.png", "http://h5.app.example/game/index.htm"},
                {"banner2.png", "http://share.app.example/xszn_t.htm"}};
        int[] colours = {0xFF8A3D, 0x3DB5FF};
        for (int i = 0; i < banners.length; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("imgUrl", Files.seed(banners[i][0], 720, 300, colours[i]));
            b.addProperty("textUrl", banners[i][1]);
            banner.add(b);
        }
        JsonObject data = new JsonObject();
        data.add("dongtai", dongtai);
        data.add("topDynamic", topDynamic);
        data.add("banner", banner);
        JsonObject res = new JsonObject();
        res.add("data", data);
        return res;
    }

    private static synchronized Object showDynamic2(Request req) {
        JsonArray a = new JsonArray();
        for (Post p : Backend.page(of(req.str("userId")), req.num("pageNum", 0), req.num("num", 10))) {
            a.add(item(p, req.str("myAuraId"), req.str("ll")));
        }
        JsonObject res = new JsonObject();
        res.add("data", a);
        return res;
    }

    private static synchronized Object showDynamic1(Request req) {
        JsonArray a = new JsonArray();
        for (Post p : Backend.page(of(req.str("myAuraId")), req.num("pageNum", 0), req.num("num", 20))) {
            JsonObject o = new JsonObject();
            o.addProperty("content", p.content);
            o.addProperty("createTime", String.valueOf(p.createTime));
            o.addProperty("address", p.address);
            if (!p.imgs.isEmpty()) {
                o.add("img", imgs(p));
            }
            o.addProperty("myNamicId", p.id);
            a.add(o);
        }
        JsonObject res = new JsonObject();
        res.add("data", a);
        return res;
    }

    private static synchronized Object dynamicInfo(Request req) {
        String viewer = req.str("myAuraId");
        Post p = find(req.str("dynamicId"));
        if (p == null) {
            return res(1, "该动态已删除");
        }
        JsonArray excep = new JsonArray();
        for (String id : p.rewards.keySet()) {
            JsonObject u = Store.user(id);
            JsonObject e = new JsonObject();
            e.addProperty("exGender", Store.integer(u, "gender"));
            e.addProperty("exUserId", id);
            e.addProperty("exUserName", Store.str(u, "screenName"));
            e.addProperty("exUserImg", Store.str(u, "small"));
            excep.add(e);
        }
        JsonArray comments = new JsonArray();
        for (Comment c : p.comments) {
            JsonObject from = Store.user(c.fromId);
            JsonObject o = new JsonObject();
            o.addProperty("fromGender", Store.integer(from, "gender"));
            o.addProperty("comId", c.comId);
            o.addProperty("fromId", c.fromId);
            o.addProperty("fromName", Store.str(from, "screenName"));
            o.addProperty("note", c.note);
            o.addProperty("time", c.time);
            o.addProperty("fromImg", Store.str(from, "small"));
            JsonArray replies = new JsonArray();
            for (Reply r : c.replies) {
                JsonObject rf = Store.user(r.fromId);
                JsonObject ro = new JsonObject();
                ro.addProperty("rFromGender", Store.integer(rf, "gender"));
                ro.addProperty("replyId", r.replyId);
                ro.addProperty("rFromId", r.fromId);
                ro.addProperty("rFromName", Store.str(rf, "screenName"));
                ro.addProperty("note", r.note);
                ro.addProperty("rTime", r.time);
                ro.addProperty("rFromImg", Store.str(rf, "small"));
                ro.addProperty("rToName", Store.str(Store.user(r.toId), "screenName"));
                replies.add(ro);
            }
            o.add("reply", replies);
            comments.add(o);
        }
        JsonObject u = Store.user(p.userId);
        JsonObject d = new JsonObject();
        d.add("excep", excep);
        d.add("comments", comments);
        d.addProperty("screenName", Store.str(u, "screenName"));
        d.addProperty("myNamicId", p.id);
        d.addProperty("content", p.content);
        d.addProperty("address", p.address);
        d.addProperty("dis", Store.distance(req.str("ll"), p.ll));
        d.addProperty("userId", p.userId);
        d.addProperty("gender", Store.integer(u, "gender"));
        d.addProperty("small", Store.str(u, "small"));
        d.addProperty("vlevel", Store.vipLeave(u));
        d.addProperty("drLevel", Store.drLevel(u));
        d.addProperty("vipLeave", Store.vipLeave(u));
        if (!p.imgs.isEmpty()) {
            d.add("img", imgs(p));
        }
        d.addProperty("createTime", p.createTime);
        JsonArray data = new JsonArray();
        data.add(d);
        JsonObject res = new JsonObject();
        res.addProperty("res", 0);
        res.addProperty("isAttention", Social.follows(viewer, p.userId));
        res.add("data", data);
        return res;
    }

    // ---- rewards ----

    private static void rewarded(Post p, String from) {
        JsonObject u = Store.user(from);
        Social.notice(p.userId, 15, Store.str(u, "screenName") + "打赏了你的动态", p.content, from);
    }

    private static synchronized Object clickALike(Request req) {
        String me = req.str("myAuraId");
        Post p = find(req.str("dynamicId"));
        if (Store.user(me) == null) {
            return res(3, "请先登录");
        }
        if (p == null) {
            return res(3, "该动态已删除");
        }
        if (p.rewards.containsKey(me)) {
            return res(2, "您已经打赏过了");
        }
        if (p.userId.equals(me)) {
            return res(3, "不能打赏自己的动态");
        }
        p.rewards.put(me, System.currentTimeMillis());
        Store.addExp(Store.user(p.userId), 1);
        Backend.log("reward " + me + " -> " + p.id);
        rewarded(p, me);
        return res(1, "打赏成功");
    }

    private static synchronized Object exceptional(Request req) {
        String me = req.str("myAuraId");
        JsonObject u = Store.user(me);
        int exp = req.num("exp", 1);
        Post p = req.str("dynamicId").isEmpty() ? null : find(req.str("dynamicId"));
        String to = p != null ? p.userId : req.str("otherId");
        if (u == null) {
            return res(1, "请先登录");
        }
        if (!req.str("dynamicId").isEmpty() && p == null) {
            return res(1, "该动态已删除");
        }
        if (Store.user(to) == null) {
            return res(1, "用户不存在");
        }
        if (to.equals(me)) {
            return res(1, "不能打赏自己");
        }
        if (exp < 1) {
            return res(1, "打赏数量不正确");
        }
        if (p != null && p.rewards.containsKey(me)) {
            return res(1, "您已经打赏过了");
        }
        synchronized (Store.class) {
            if (Store.integer(u, "exp") < exp) {
                return res(1, "经验值不足，无法打赏");
            }
            Store.addExp(u, -exp);
            Store.addExp(Store.user(to), exp);
        }
        Backend.log("exceptional " + me + " -> " + to + " exp " + exp + (p == null ? "" : " for " + p.id));
        if (p != null) {
            p.rewards.put(me, System.currentTimeMillis());
            rewarded(p, me);
        } else {
            Social.notice(to, 15, Store.str(u, "screenName") + "打赏了你" + exp + "经验", "打赏消息", me);
        }
        return res(0, "打赏成功");
    }

    // ---- comments ----

    private static synchronized Object comments(Request req) {
        String me = req.str("myAuraId");
        JsonObject u = Store.user(me);
        Post p = find(req.str("dynamicId"));
        if (u == null) {
            return res(1, "请先登录");
        }
        if (p == null) {
            return res(1, "该动态已删除");
        }
        if (req.str("note").isEmpty()) {
            return res(1, "请输入评论内容");
        }
        String comId = req.str("comId");
        String name = Store.str(u, "screenName");
        if (comId.isEmpty()) {
            Comment c = new Comment();
            c.comId = "cm" + (++seq);
            c.fromId = me;
            c.note = req.str("note");
            c.time = System.currentTimeMillis();
            p.comments.add(c);
            Backend.log("comment " + c.comId + " on " + p.id + " by " + me + ": " + c.note);
        } else {
            Comment parent = null;
            for (Comment c : p.comments) {
                boolean hit = c.comId.equals(comId);
                for (Reply r : c.replies) {
                    hit |= r.replyId.equals(comId);
                }
                if (hit) {
                    parent = c;
                }
            }
            if (parent == null) {
                return res(1, "该评论已删除");
            }
            Reply r = new Reply();
            r.replyId = "rp" + (++seq);
            r.fromId = me;
            r.toId = Store.user(req.str("toId")) == null ? parent.fromId : req.str("toId");
            r.note = req.str("note");
            r.time = System.currentTimeMillis();
            parent.replies.add(r);
            Backend.log("reply " + r.replyId + " on " + p.id + " by " + me + " to " + r.toId + ": " + r.note);
            if (!r.toId.equals(me) && !r.toId.equals(p.userId)) {
                Social.notice(r.toId, 10, name + "回复了你：" + r.note, p.content, p.id);
            }
        }
        if (!p.userId.equals(me)) {
            Social.notice(p.userId, 10, name + "评论了你的动态：" + req.str("note"), p.content, p.id);
        }
        return res(0, "评论成功");
    }

    private static synchronized Object rmDynamic(Request req) {
        Post p = find(req.str("myNamicId"));
        if (p == null || !p.userId.equals(req.str("myAuraId"))) {
            return res(1, "只能删除自己的动态");
        }
        posts.remove(p);
        Backend.log("post " + p.id + " deleted");
        return res(0, "删除成功");
    }
}

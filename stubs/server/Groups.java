/*
 * Part of the backend replacement (see Backend): group chats. Keeps each group (name, notice,
 * avatar, category, master and members) in memory and tells the members through the IM relay when
 * a group is dissolved, members are removed or join (msgType 9997), or a member sends a group call
 * (msgType 9998). The IM relay fans group messages out through members().
 *   /groupchat/createGroup        groupMaster, groupMember (comma ids), categoryCode, type,
 *                                 permission, declared, groupName, imgPath -> {result, groupId, groupName}
 *   /groupchat/groupInfo          groupId -> the group at top level with members[] ({result:"0"} if none)
 *   /groupchat/modifyGroup        userId (the master), groupId and one of groupName, imgPath,
 *                                 categoryCode, declared, permission -> {result, message}
 *   /groupchat/joinGroup          userId, groupId -> {result, message}
 *   /groupchat/letJoinGroup       groupId, senderId, receiverIds (comma ids) -> {result, message}
 *   /groupchat/deleteGroupMember  groupId, userId (the master), memberIds (comma ids) -> {result, message}
 *   /groupchat/logoutGroup        groupId, userId -> {result, message}; the last one out ends the group
 *   /groupchat/deleteGroup        groupId, userId (the master) -> {result, message}
 *   /groupchat/groupAboutMe       userId -> {result, data:[{id, groupName, imgPath}]}
 *   /groupfunc/getOnline          groupId -> {result, online:[{userId, screenName, imgPath}]}: the
 *                                 members whose account was active (Store lastActiveTime: log-in,
 *                                 and the me page's activity poll every 65 s) in the last ONLINE_MS
 *   /groupfunc/groupCall          groupId, userId, content -> {result, message}
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Groups {
    /** A member counts as online when the account was active this recently. */
    static final long ONLINE_MS = 30 * 60 * 1000L;
    /** The category names, by categoryCode (the order of GroupClassify's list). */
    static final String[] CATEGORIES = {"其他", "生活", "艺术", "旅游", "游戏", "汽车", "军事", "情感", "科技", "美食", "健康", "运动"};

    static class Group {
        String id, name, declared, imgPath, categoryCode, permission, type, master;
        final Set<String> members = new LinkedHashSet<>();
        /** The group calls sent, each {userId, content, time}. */
        final List<JsonObject> calls = new ArrayList<>();
    }

    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static long seq = 8000900000L;

    static void register() {
        Backend.route("/groupchat/createGroup", Groups::createGroup);
        Backend.route("/groupchat/groupInfo", Groups::groupInfo);
        Backend.route("/groupchat/modifyGroup", Groups::modifyGroup);
        Backend.route("/groupchat/joinGroup", Groups::joinGroup);
        Backend.route("/groupchat/letJoinGroup", Groups::letJoinGroup);
        Backend.route("/groupchat/deleteGroupMember", Groups::deleteGroupMember);
        Backend.route("/groupchat/logoutGroup", Groups::logoutGroup);
        Backend.route("/groupchat/deleteGroup", Groups::deleteGroup);
        Backend.route("/groupchat/groupAboutMe", Groups::groupAboutMe);
        Backend.route("/groupfunc/getOnline", Groups::getOnline);
        Backend.route("/groupfunc/groupCall", Groups::groupCall);
    }

    /** Member ids of a group, or null when there is no such group. */
    static synchronized List<String> members(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : new ArrayList<>(g.members);
    }

    /** The group's name, or null when there is no such group. */
    static synchronized String name(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : g.name;
    }

    /** The groups a user is in, oldest first. */
    static synchronized List<Group> of(String userId) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(userId)) {
                list.add(g);
            }
        }
        return list;
    }

    private static synchronized Object createGroup(Request req) {
        String master = req.str("groupMaster");
        if (Store.user(master) == null) {
            return fail("用户不存在");
        }
        Group g = new Group();
        g.id = "gg" + (++seq);
        g.master = master;
        g.name = req.str("groupName").isEmpty() ? Store.str(Store.user(master), "screenName") + "的群" : req.str("groupName");
        g.declared = req.str("declared");
        g.imgPath = req.str("imgPath");
        g.categoryCode = req.str("categoryCode").isEmpty() ? "0" : req.str("categoryCode");
        g.permission = req.str("permission").isEmpty() ? "0" : req.str("permission");
        g.type = req.str("type").isEmpty() ? "0" : req.str("type");
        g.members.add(master);
        g.members.addAll(users(req.str("groupMember")));
        groups.put(g.id, g);
        Backend.log("group " + g.id + " created by " + master + ": " + g.members);
        JsonObject res = ok("创建成功");
        res.addProperty("groupId", g.id);
        res.addProperty("groupName", g.name);
        return res;
    }

    private static synchronized Object groupInfo(Request req) {
        Group g = groups.get(req.str("groupId"));
        if (g == null) {
            return fail("群组不存在");
        }
        JsonObject res = ok("");
        res.addProperty("groupId", g.id);
        res.addProperty("groupName", g.name);
        res.addProperty("declared", g.declared);
        res.addProperty("imgPath", g.imgPath);
        res.addProperty("categoryCode", g.categoryCode);
        res.addProperty("categoryName", categoryName(g.categoryCode));
        res.addProperty("official", "0");
        res.addProperty("permission", g.permission);
        res.addProperty("shamMaster", "");
        res.addProperty("type", g.type);
        res.addProperty("master", g.master);
        JsonArray members = new JsonArray();
        for (String id : g.members) {
            JsonObject u = Store.user(id);
            JsonObject m = new JsonObject();
            m.addProperty("memberId", id);
            m.addProperty("screenName", Store.str(u, "screenName"));
            if (!Store.str(u, "small").isEmpty()) {// a member without an avatar has no imgPath
                m.addProperty("imgPath", Store.str(u, "small"));
            }
            m.addProperty("gender", "2".equals(Store.str(u, "gender")) ? 2 : 1);
            m.addProperty("remarkName", "");
            members.add(m);
        }
        res.add("members", members);
        return res;
    }

    private static synchronized Object modifyGroup(Request req) {
        Group g = groups.get(req.str("groupId"));
        if (g == null) {
            return fail("群组不存在");
        }
        if (!g.master.equals(req.str("userId"))) {
            return fail("只有群主可以修改群资料");
        }
        if (req.params.containsKey("groupName")) {
            g.name = req.str("groupName");
        }
        if (req.params.containsKey("imgPath")) {
            g.imgPath = req.str("imgPath");
        }
        if (req.params.containsKey("categoryCode")) {
            g.categoryCode = req.str("categoryCode");
        }
        if (req.params.containsKey("declared")) {
            g.declared = req.str("declared");
        }
        return Backend.reply("result", 1, "修改成功");
    }

    private static synchronized Object joinGroup(Request req) {
        Group g = groups.get(req.str("groupId"));
        String userId = req.str("userId");
        if (g == null) {
            return fail("群组不存在");
        }
        if (Store.user(userId) == null) {
            return fail("用户不存在");
        }
        if (g.members.contains(userId)) {
            return fail("您已经在群<" + g.name + ">中");
        }
        g.members.add(userId);
        joined(g, java.util.Collections.singletonList(userId));
        return Backend.reply("result", 1, "成功加入群<" + g.name + ">");
    }

    private static synchronized Object letJoinGroup(Request req) {
        Group g = groups.get(req.str("groupId"));
        if (g == null) {
            return fail("群组不存在");
        }
        if (!g.members.contains(req.str("senderId"))) {
            return fail("您不是该群成员");
        }
        List<String> added = new ArrayList<>();
        for (String id : users(req.str("receiverIds"))) {
            if (g.members.add(id)) {
                added.add(id);
            }
        }
        joined(g, added);
        return ok("已添加" + added.size() + "位群成员");
    }

    private static synchronized Object deleteGroupMember(Request req) {
        Group g = groups.get(req.str("groupId"));
        if (g == null) {
            return fail("群组不存在");
        }
        if (!g.master.equals(req.str("userId"))) {
            return fail("只有群主可以删除群成员");
        }
        int n = 0;
        for (String id : req.str("memberIds").split(",")) {
            id = id.trim();
            if (!id.equals(g.master) && g.members.remove(id)) {
                ImRelay.groupNotice(g.id, id, "remove", id);
                n++;
            }
        }
        return ok("已删除" + n + "位群成员");
    }

    private static synchronized Object logoutGroup(Request req) {
        Group g = groups.get(req.str("groupId"));
        if (g == null) {
            return fail("群组不存在");
        }
        if (!g.members.remove(req.str("userId"))) {
            return fail("您不是该群成员");
        }
        if (g.members.isEmpty()) {
            groups.remove(g.id);
        }
        return ok("已退出群<" + g.name + ">");
    }

    private static synchronized Object deleteGroup(Request req) {
        Group g = groups.get(req.str("groupId"));
        if (g == null) {
            return fail("群组不存在");
        }
        if (!g.master.equals(req.str("userId"))) {
            return fail("只有群主可以解散群");
        }
        for (String id : g.members) {
            if (!id.equals(g.master)) {
                ImRelay.groupNotice(g.id, id, "dismiss", null);
            }
        }
        groups.remove(g.id);
        Backend.log("group " + g.id + " dismissed by " + g.master);
        return ok("群<" + g.name + ">已解散");
    }

    private static synchronized Object groupAboutMe(Request req) {
        JsonArray data = new JsonArray();
        for (Group g : of(req.str("userId"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("groupName", g.name);
            o.addProperty("imgPath", g.imgPath);
            data.add(o);
        }
        JsonObject res = ok("");
        res.add("data", data);
        return res;
    }

    private static synchronized Object getOnline(Request req) {
        Group g = groups.get(req.str("groupId"));
        if (g == null) {
            return fail("群组不存在");
        }
        long now = System.currentTimeMillis();
        JsonArray online = new JsonArray();
        for (String id : g.members) {
            JsonObject u = Store.user(id);
            if (u != null && now - Store.time(u, "lastActiveTime") <= ONLINE_MS) {
                JsonObject o = new JsonObject();
                o.addProperty("userId", id);
                o.addProperty("screenName", Store.str(u, "screenName"));
                o.addProperty("imgPath", Store.str(u, "small"));
                online.add(o);
            }
        }
        JsonObject res = ok("");
        res.add("online", online);
        return res;
    }

    /** Records the call and sends each other member the system's call message (msgType 9998). */
    private static synchronized Object groupCall(Request req) {
        Group g = groups.get(req.str("groupId"));
        String userId = req.str("userId");
        if (g == null) {
            return fail("群组不存在");
        }
        if (!g.members.contains(userId)) {
            return fail("您不是该群成员");
        }
        if (req.str("content").isEmpty()) {
            return fail("号召内容不能为空");
        }
        JsonObject call = new JsonObject();
        call.addProperty("userId", userId);
        call.addProperty("content", req.str("content"));
        call.addProperty("time", System.currentTimeMillis());
        g.calls.add(call);
        JsonObject u = Store.user(userId);
        JsonObject text = new JsonObject();
        text.addProperty("msgType", "9998");
        text.addProperty("msg", req.str("content"));
        JsonObject userData = systemData(g);
        userData.addProperty("user_avatar", Store.str(u, "small"));
        userData.addProperty("user_nickname", Store.str(u, "screenName"));
        userData.addProperty("user_gender", Store.str(u, "gender"));
        for (String id : g.members) {
            if (!id.equals(userId)) {
                ImRelay.message(Social.SYSTEM_ID, id, text.toString(), userData.toString());
            }
        }
        return ok("号召已发出");
    }

    /** Tells every member, through the system's join message (msgType 9997), who joined. */
    private static void joined(Group g, List<String> added) {
        if (added.isEmpty()) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (String id : added) {
            names.append(Store.str(Store.user(id), "screenName")).append(',');
        }
        JsonObject text = new JsonObject();
        text.addProperty("msgType", "9997");
        text.addProperty("msg", names.toString());
        String userData = systemData(g).toString();
        for (String id : g.members) {
            ImRelay.message(Social.SYSTEM_ID, id, text.toString(), userData);
        }
        Backend.log("group " + g.id + " joined by " + added);
    }

    /** The userData of a system message about a group, as ChatReceiveListener reads it. */
    private static JsonObject systemData(Group g) {
        JsonObject d = new JsonObject();
        d.addProperty("chatting_id", Social.SYSTEM_ID);
        d.addProperty("to_id", g.id);
        d.addProperty("to_avatar", g.imgPath);
        d.addProperty("to_nickname", g.name);
        return d;
    }

    /** The known accounts among comma-separated ids. */
    private static List<String> users(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            id = id.trim();
            if (!id.isEmpty() && Store.user(id) != null && !list.contains(id)) {
                list.add(id);
            }
        }
        return list;
    }

    private static String categoryName(String code) {
        try {
            return CATEGORIES[Integer.parseInt(code)];
        } catch (RuntimeException e) {
            return CATEGORIES[0];
        }
    }

    private static JsonObject ok(String message) {
        return Backend.reply("result", "1", message);
    }

    private static JsonObject fail(String message) {
        return Backend.reply("result", "0", message);
    }
}

/*
 * Part of the backend replacement (see Backend): the IM relay behind the stand-in for the
 * Yuntongxun IM SDK (stubs/com/yuntongxun). It keeps in memory, per receiver, the messages and
 * group notices not yet fetched, fans group messages out to the group's members, and serves the
 * files sent with image, voice and file messages.
 *   /im/login  user, link                 -> {result}; link = the device's link id (newest wins)
 *   /im/poll   user[, link]               -> {result, items:[...]} and forgets them; an older link
 *                                            of the user gets {result:"0", kicked:"1", message}
 *   /im/send   type (TXT|IMAGE|VOICE|FILE), msgId, from, to, session, time, userData, text,
 *              fileName, file part "file" (not TXT) -> {result, msgId[, url]}
 *   /im/file   name                       -> the file's bytes
 *   /im/group  action=members, groupId    -> {result, members:[ids]}
 *              action=create, owner, name -> {result, groupId}
 *              action=invite, groupId, members (comma-separated) -> {result, groupId}
 * A message item: {kind:"msg", msgId, type, from, to, session (the receiver's: the group, or the
 * sender; the sender's own session is not kept), time,
 * userData, text, url (/im/file?name=...), fileName}; a notice item: {kind:"notice",
 * type:"dismiss"|"remove", groupId, groupName, member}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class ImRelay {
    /** Items not yet fetched, per receiver, oldest first. */
    private static final Map<String, List<JsonObject>> inbox = new HashMap<>();
    /** Files sent with messages, by name. */
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The link id of each user's newest login. */
    private static final Map<String, String> links = new ConcurrentHashMap<>();
    /** Members added through the IM group calls (groups created there, invitations). */
    private static final Map<String, Set<String>> imMembers = new ConcurrentHashMap<>();
    /** Names of the groups created here (the backend's groups are named by Groups). */
    private static final Map<String, String> groupNames = new ConcurrentHashMap<>();
    private static final AtomicLong seq = new AtomicLong();

    static void register() {
        Backend.route("/im/login", ImRelay::login);
        Backend.route("/im/poll", ImRelay::poll);
        Backend.route("/im/send", ImRelay::send);
        Backend.route("/im/file", ImRelay::file);
        Backend.route("/im/group", ImRelay::group);
    }

    /** Relays a text message from the server (or a user) to a user or to every member of a group. */
    static void message(String from, String to, String text, String userData) {
        deliver(item("im" + seq.incrementAndGet(), "TXT", from, to, System.currentTimeMillis(),
                userData == null ? "" : userData, text == null ? "" : text));
    }

    /** A message item (see above), without its session and file. */
    private static JsonObject item(String msgId, String type, String from, String to, long time, String userData,
                                   String text) {
        JsonObject m = new JsonObject();
        m.addProperty("kind", "msg");
        m.addProperty("msgId", msgId);
        m.addProperty("type", type);
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("time", time);
        m.addProperty("userData", userData);
        m.addProperty("text", text);
        return m;
    }

    /** Tells toUser that a group was dismissed ("dismiss") or that member was removed ("remove"). */
    static void groupNotice(String groupId, String toUser, String type, String member) {
        JsonObject n = new JsonObject();
        n.addProperty("kind", "notice");
        n.addProperty("type", type);
        n.addProperty("groupId", groupId);
        String name = Groups.name(groupId) != null ? Groups.name(groupId) : groupNames.get(groupId);
        n.addProperty("groupName", name != null ? name : groupId);
        n.addProperty("member", member);
        put(toUser, n);
        Backend.log("IM notice " + type + " group " + groupId + (member == null ? "" : " member " + member)
                + " -> " + toUser);
    }

    private static Object login(Request req) {
        String user = req.str("user");
        if (user.isEmpty()) {
            return fail("缺少用户");
        }
        if (!req.str("link").isEmpty()) {
            links.put(user, req.str("link"));
        }
        Backend.log("IM login " + user);
        return ok();
    }

    private static Object poll(Request req) {
        String user = req.str("user");
        String link = req.str("link");
        if (!link.isEmpty() && links.containsKey(user) && !link.equals(links.get(user))) {
            JsonObject res = fail("当前账号已在其他设备登录");
            res.addProperty("kicked", "1");
            return res;
        }
        List<JsonObject> items;
        synchronized (inbox) {
            items = inbox.remove(user);
        }
        JsonArray a = new JsonArray();
        if (items != null) {
            for (JsonObject item : items) {
                a.add(item);
            }
        }
        JsonObject res = ok();
        res.add("items", a);
        return res;
    }

    private static Object send(Request req) {
        String type = req.str("type").isEmpty() ? "TXT" : req.str("type");
        String from = req.str("from");
        String to = req.str("to");
        if (from.isEmpty() || to.isEmpty()) {
            return fail("缺少发送者或接收者");
        }
        String msgId = req.str("msgId").isEmpty() ? "im" + seq.incrementAndGet() : req.str("msgId");
        long time = System.currentTimeMillis();
        try {
            time = Long.parseLong(req.str("time"));
        } catch (NumberFormatException e) {
        }
        JsonObject m = item(msgId, type, from, to, time, req.params.getOrDefault("userData", ""),
                req.params.getOrDefault("text", ""));
        if (!"TXT".equals(type)) {
            byte[] data = req.files.get("file");
            if (data == null) {
                return fail("缺少文件");
            }
            String fileName = req.str("fileName");
            int dot = fileName.lastIndexOf('.');
            String name = seq.incrementAndGet() + (dot < 0 ? "" : fileName.substring(dot));
            files.put(name, data);
            m.addProperty("url", "/im/file?name=" + name);
            m.addProperty("fileName", fileName);
        }
        deliver(m);
        JsonObject res = ok();
        res.add("msgId", m.get("msgId"));
        if (m.has("url")) {
            res.add("url", m.get("url"));
        }
        return res;
    }

    private static Object file(Request req) throws FileNotFoundException {
        byte[] data = files.get(req.str("name"));
        if (data == null) {
            throw new FileNotFoundException(req.str("name"));
        }
        return data;
    }

    private static Object group(Request req) {
        String action = req.str("action");
        String groupId = req.str("groupId");
        if ("create".equals(action)) {
            String owner = req.str("owner");
            if (owner.isEmpty()) {
                return fail("缺少群主");
            }
            String id = "imgg" + seq.incrementAndGet();
            Set<String> members = new LinkedHashSet<>();
            members.add(owner);
            imMembers.put(id, members);
            groupNames.put(id, req.str("name"));
            Backend.log("IM group " + id + " created by " + owner);
            JsonObject res = ok();
            res.addProperty("groupId", id);
            return res;
        }
        List<String> members = members(groupId);
        if (members == null) {
            return fail("群组不存在");
        }
        if ("invite".equals(action)) {
            Set<String> added = imMembers.computeIfAbsent(groupId, k -> new LinkedHashSet<>());
            for (String m : req.str("members").split(",")) {
                if (!m.trim().isEmpty()) {
                    added.add(m.trim());
                }
            }
            Backend.log("IM group " + groupId + " invited " + req.str("members"));
            JsonObject res = ok();
            res.addProperty("groupId", groupId);
            return res;
        }
        if ("members".equals(action)) {
            JsonArray a = new JsonArray();
            for (String m : members) {
                a.add(m);
            }
            JsonObject res = ok();
            res.add("members", a);
            return res;
        }
        return fail("未知操作");
    }

    /** Member ids of a group (the backend's groups and those made here), or null for no group. */
    private static List<String> members(String groupId) {
        List<String> backend = Groups.members(groupId);
        Set<String> extra = imMembers.get(groupId);
        if (backend == null && extra == null) {
            return null;
        }
        Set<String> all = new LinkedHashSet<>();
        if (backend != null) {
            all.addAll(backend);
        }
        if (extra != null) {
            all.addAll(extra);
        }
        return new ArrayList<>(all);
    }

    /** Puts the message in the receiver's inbox, or in every member's but the sender's for a group. */
    private static void deliver(JsonObject m) {
        String from = m.get("from").getAsString();
        String to = m.get("to").getAsString();
        List<String> members = members(to);
        m.addProperty("session", members == null ? from : to);
        int n = 0;
        if (members == null) {
            put(to, m);
        } else {
            for (String member : members) {
                if (!member.equals(from)) {
                    put(member, m);
                    n++;
                }
            }
        }
        String type = m.get("type").getAsString();
        Backend.log("IM " + type + " " + m.get("msgId").getAsString() + " " + from + " -> " + to
                + (members == null ? "" : " (group, " + n + " members)") + ": "
                + ("TXT".equals(type) ? m.get("text").getAsString() : m.get("url").getAsString()));
    }

    private static void put(String user, JsonObject item) {
        synchronized (inbox) {
            inbox.computeIfAbsent(user, k -> new ArrayList<>()).add(item);
        }
    }

    private static JsonObject ok() {
        JsonObject res = new JsonObject();
        res.addProperty("result", "1");
        return res;
    }

    private static JsonObject fail(String message) {
        return Backend.reply("result", "0", message);
    }
}

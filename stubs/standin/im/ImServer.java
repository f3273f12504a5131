// Stand-in for the IM cloud server behind the com.yuntongxun.ecsdk SDK (not served by any registry):
// the IM side of the backend stand-in. Plain JDK HTTP handlers with in-memory state: accounts that are
// online, a queue of events per account (messages, group notices, message notifies, calls, meetings),
// the vendor push token each account's device reported, groups with members and roles (1 owner,
// 2 manager, 3 member; role notices carry the new role as roleMsg), uploaded files, meetings with members.
//
// Entry points for the backend stand-in:
//   public static ImServer mount(com.sun.net.httpserver.HttpServer server, String prefix)   // prefix "/im"
//   public void seed(List<Map<String,Object>> users, List<Map<String,Object>> groups)
//     users : {"account": plain app account, "name": nickname, "sex": "0" female | "1" male (optional), "tel" (optional)}
//     groups: {"groupId": "g..." , "name", "owner": plain account, "members": List<String> plain accounts,
//              "admins": List<String> (optional), "declare" (optional), "permission": int ordinal of
//              ECGroup.Permission (optional, 0 = AUTO_JOIN), "discuss": Boolean (optional)}
//   public static String imId(String account)   // the IM id of an app account ("_" + account, "." -> "-dot-")
//   public void serverPush(String from, String to, String userData, String text)   // a platform push message
//   public void meetingInvite(String confId, String from, String to, boolean video, String nickname)
//   public void meetingRemove(String confId, String member), meetingForbid(String confId, String member,
//          boolean canSpeak), meetingDismiss(String confId)   // for the SOAP meeting methods (plain accounts)
//   public JSONObject getPushToken(String account)   // {"vendor": "xiaomi"|"huawei", "token"} last reported, or null
//   public void dropSession(String account)   // the server loses the account's online session (as on its restart)
//
// Protocol (JSON over HTTP, every reply {"code":200,...} or {"code":<error>,"msg":...}):
//   POST {prefix}/login {account}            POST {prefix}/logout {account}
//   GET  {prefix}/poll?account=A&session=S   -> {"events":[...]} (taken off the account's queue); a session
//                                            older than the account's latest login gets code 175004; a session
//                                            the server no longer knows (dropSession) gets HTTP 401 until a login
//   POST {prefix}/send {message}             -> routes to the peer or to the group's members
//   POST {prefix}/revoke|delete {account,msgId}
//   POST {prefix}/upload?account=A&name=N    raw bytes -> {"url"}   GET {prefix}/file/<id>/<name>
//   POST {prefix}/person/get|set             POST {prefix}/group/<op>   POST {prefix}/meeting/<op>
//   POST {prefix}/call {account,to,...}      relays a call signal to "to"
//   POST {prefix}/pushtoken {account,vendor,token}   the device's vendor push token for offline pushes
package standin.im;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class ImServer implements HttpHandler {

    /** Error codes, as the SDK reports them. */
    static final int OK = 200, NOT_FOUND = 590010, ALREADY_MEMBER = 590017, NO_RIGHT = 590013, BAD_REQUEST = 170004,
            KICKED_OFF = 175004;

    private final String prefix;
    private final Map<String, JSONObject> persons = new HashMap<>();
    /** account -> session of its latest login; a client with an older session is kicked off. */
    private final Map<String, String> online = new HashMap<>();
    private final Map<String, List<JSONObject>> queues = new HashMap<>();
    private final Map<String, JSONObject> messages = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Meeting> meetings = new HashMap<>();
    /** account -> {vendor, token} of the vendor push its device reported last. */
    private final Map<String, JSONObject> pushTokens = new HashMap<>();
    private final AtomicLong seq = new AtomicLong(8000);

    static class Group {
        JSONObject info = new JSONObject();
        Map<String, JSONObject> members = new LinkedHashMap<>();
        Map<String, String> rules = new HashMap<>();
    }

    static class Meeting {
        String type;
        Map<String, JSONObject> members = new LinkedHashMap<>();
    }

    private ImServer(String prefix) {
        this.prefix = prefix;
    }

    public static ImServer mount(HttpServer server, String prefix) {
        ImServer im = new ImServer(prefix);
        server.createContext(prefix + "/", im);
        return im;
    }

    public static String imId(String account) {
        if (account == null || account.isEmpty() || account.startsWith("_")) return account;
        return ("_" + account).replace(".", "-dot-");
    }

    @SuppressWarnings("unchecked")
    public synchronized void seed(List<Map<String, Object>> users, List<Map<String, Object>> groupList) {
        try {
            if (users != null) {
                for (Map<String, Object> u : users) {
                    String id = imId(String.valueOf(u.get("account")));
                    JSONObject p = person(id);
                    if (u.get("name") != null) p.put("nickName", String.valueOf(u.get("name")));
                    if (u.get("sex") != null) p.put("sex", "0".equals(String.valueOf(u.get("sex"))) ? 0 : 1);
                    if (u.get("tel") != null) p.put("tel", String.valueOf(u.get("tel")));
                }
            }
            if (groupList != null) {
                for (Map<String, Object> g : groupList) {
                    Group group = new Group();
                    String gid = String.valueOf(g.get("groupId"));
                    String owner = imId(String.valueOf(g.get("owner")));
                    group.info.put("groupId", gid).put("name", String.valueOf(g.get("name")))
                            .put("owner", owner).put("declare", g.get("declare") == null ? "" : String.valueOf(g.get("declare")))
                            .put("permission", g.get("permission") == null ? 0 : Integer.parseInt(String.valueOf(g.get("permission")).replaceAll("\\..*", "")))
                            .put("isDiscuss", "true".equals(String.valueOf(g.get("discuss"))))
                            .put("dateCreated", String.valueOf(System.currentTimeMillis()));
                    group.members.put(owner, member(gid, owner, 1));
                    List<String> admins = (List<String>) g.get("admins");
                    List<String> mems = (List<String>) g.get("members");
                    if (mems != null) for (String m : mems) {
                        String id = imId(m);
                        if (!group.members.containsKey(id)) group.members.put(id, member(gid, id, admins != null && admins.contains(m) ? 2 : 3));
                    }
                    groups.put(gid, group);
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---------------------------------------------------------------- hooks for the backend's meeting calls

    /** A member of a running meeting is muted (canSpeak false) or unmuted; all members hear of it. */
    public synchronized void meetingForbid(String confId, String member, boolean canSpeak) {
        Meeting m = meetings.get(confId);
        if (m == null) return;
        try {
            meetingEvent(m, confId, "", "FORBID", new JSONObject().put("who", imId(member)).put("canSpeak", canSpeak));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A member is put out of a running meeting; all members (the removed one too) hear of it. */
    public synchronized void meetingRemove(String confId, String member) {
        try {
            meeting("remove", "", new JSONObject().put("confId", confId).put("member", imId(member)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The meeting is dismissed; its members hear of it and it is gone. */
    public synchronized void meetingDismiss(String confId) {
        Meeting m = meetings.remove(confId);
        if (m == null) return;
        try {
            meetingEvent(m, confId, "", "DELETE", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rings an account into a meeting: it gets an incoming call that carries the meeting's confId. */
    public synchronized void meetingInvite(String confId, String from, String to, boolean video, String nickname) {
        try {
            push(imId(to), new JSONObject().put("kind", "call").put("action", "invite").put("callId", UUID.randomUUID().toString())
                    .put("from", imId(from)).put("callType", video ? "VIDEO" : "VOICE").put("confId", confId)
                    .put("nickname", nickname == null ? "" : nickname));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A message of the platform to an account (a server push: userData carries "ServerPush" and its "Param"), sent
     * from the platform's IM account as a text message.
     */
    public synchronized void serverPush(String from, String to, String userData, String text) {
        try {
            send(new JSONObject().put("from", imId(from)).put("to", imId(to)).put("type", "TXT").put("userData", userData)
                    .put("body", new JSONObject().put("kind", "text").put("message", text)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The vendor push token ({"vendor","token"}) last reported for an account (plain or IM id), or null. */
    public synchronized JSONObject getPushToken(String account) {
        return pushTokens.get(imId(account));
    }

    /** The server loses the account's (plain or IM id) online session: that device's polls fail until it signs in again. */
    public synchronized void dropSession(String account) {
        online.remove(imId(account));
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(prefix.length());
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/file/")) {
                byte[] data;
                synchronized (this) {
                    String[] parts = path.split("/");
                    data = parts.length > 2 ? files.get(parts[2]) : null;
                }
                if (data == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, data.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(data);
                    }
                }
                return;
            }
            byte[] raw = readAll(ex.getRequestBody());
            JSONObject reply;
            if (path.equals("/upload")) {
                reply = upload(ex, query, raw);
            } else if (path.equals("/poll")) {
                if (unknownSession(query.get("account"), query.get("session"))) {
                    ex.sendResponseHeaders(401, -1);
                    return;
                }
                reply = poll(query.get("account"), query.get("session"));
            } else {
                JSONObject req = raw.length == 0 ? new JSONObject() : new JSONObject(new String(raw, StandardCharsets.UTF_8));
                reply = dispatch(path, req);
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            byte[] out = ("{\"code\":" + BAD_REQUEST + ",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject dispatch(String path, JSONObject req) throws JSONException {
        String me = req.optString("account");
        switch (path) {
            case "/login": {
                String session = UUID.randomUUID().toString();
                online.put(me, session);
                person(me);
                return ok().put("time", System.currentTimeMillis()).put("session", session);
            }
            case "/logout":
                online.remove(me);
                return ok();
            case "/pushtoken":
                pushTokens.put(me, new JSONObject().put("vendor", req.getString("vendor")).put("token", req.getString("token")));
                return ok();
            case "/send":
                return send(req.getJSONObject("message"));
            case "/revoke":
                return revoke(me, req.getString("msgId"));
            case "/delete": {
                messages.remove(req.getString("msgId"));
                push(me, new JSONObject().put("kind", "notify").put("type", "delete").put("msgId", req.getString("msgId"))
                        .put("dateCreated", System.currentTimeMillis()));
                return ok();
            }
            case "/person/get": {
                JSONObject p = persons.get(req.optString("userId"));
                return p == null ? error(NOT_FOUND) : ok().put("person", p);
            }
            case "/person/set": {
                JSONObject p = person(me);
                for (String k : new String[]{"nickName", "birth"}) {
                    if (req.has(k)) p.put(k, req.get(k));
                }
                if (req.has("sex")) p.put("sex", "FEMALE".equals(req.optString("sex")) ? 0 : 1);
                return ok().put("version", seq.incrementAndGet());
            }
            case "/call": {
                String to = req.getString("to");
                JSONObject ev = new JSONObject(req.toString()).put("kind", "call").put("from", me);
                ev.remove("account");
                push(to, ev);
                return ok();
            }
            default:
                if (path.startsWith("/group/")) return group(path.substring(7), me, req);
                if (path.startsWith("/meeting/")) return meeting(path.substring(9), me, req);
                return error(BAD_REQUEST);
        }
    }

    // ---------------------------------------------------------------- messages

    private JSONObject send(JSONObject msg) throws JSONException {
        String from = msg.getString("from");
        String to = msg.getString("to");
        if (msg.optString("msgId").isEmpty()) msg.put("msgId", UUID.randomUUID().toString());
        long now = System.currentTimeMillis();
        msg.put("msgTime", now);
        List<String> receivers = new ArrayList<>();
        if (isGroupId(to)) {
            Group g = groups.get(to);
            if (g == null) return error(NOT_FOUND);
            if (!g.members.containsKey(from)) return error(NO_RIGHT);
            for (String m : g.members.keySet()) if (!m.equals(from)) receivers.add(m);
            msg.put("sessionId", to);
        } else {
            receivers.add(to);
        }
        JSONObject stored = new JSONObject(msg.toString()).put("receivers", new JSONArray(receivers));
        messages.put(msg.getString("msgId"), stored);
        for (String r : receivers) {
            JSONObject copy = new JSONObject(msg.toString());
            copy.put("direction", "RECEIVE").put("status", "RECEIVE");
            if (!isGroupId(to)) copy.put("sessionId", from);
            push(r, new JSONObject().put("kind", "msg").put("message", copy));
        }
        return ok().put("msgId", msg.getString("msgId")).put("msgTime", now);
    }

    private JSONObject revoke(String me, String msgId) throws JSONException {
        JSONObject m = messages.get(msgId);
        if (m == null) return error(NOT_FOUND);
        if (!me.equals(m.getString("from"))) return error(NO_RIGHT);
        JSONArray rs = m.getJSONArray("receivers");
        for (int i = 0; i < rs.length(); i++) {
            push(rs.getString(i), new JSONObject().put("kind", "notify").put("type", "revoke").put("msgId", msgId)
                    .put("revoker", me).put("dateCreated", System.currentTimeMillis()));
        }
        messages.remove(msgId);
        return ok();
    }

    private JSONObject upload(HttpExchange ex, Map<String, String> query, byte[] data) throws JSONException, IOException {
        String id = UUID.randomUUID().toString().replace("-", "");
        String name = query.get("name");
        if (name == null || name.isEmpty()) name = "file";
        synchronized (this) {
            files.put(id, data);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
        // the name is percent-encoded, so that a name in any script makes a valid URL for HTTP clients
        String path = java.net.URLEncoder.encode(name, StandardCharsets.UTF_8.name()).replace("+", "%20");
        return ok().put("url", "http://" + host + prefix + "/file/" + id + "/" + path).put("length", data.length);
    }

    private synchronized JSONObject poll(String account, String session) throws JSONException {
        if (session != null && online.containsKey(account) && !session.equals(online.get(account))) {
            return error(KICKED_OFF).put("msg", "logged in on another device");
        }
        List<JSONObject> q = queues.remove(account);
        JSONArray arr = new JSONArray();
        if (q != null) for (JSONObject o : q) arr.put(o);
        return ok().put("events", arr);
    }

    private synchronized boolean unknownSession(String account, String session) {
        return session != null && !online.containsKey(account);
    }

    private void push(String account, JSONObject event) {
        List<JSONObject> q = queues.get(account);
        if (q == null) {
            q = new ArrayList<>();
            queues.put(account, q);
        }
        q.add(event);
    }

    // ---------------------------------------------------------------- groups

    private JSONObject group(String op, String me, JSONObject req) throws JSONException {
        if (op.equals("create")) {
            JSONObject in = req.getJSONObject("group");
            Group g = new Group();
            String gid = "g" + seq.incrementAndGet();
            g.info = in;
            in.put("groupId", gid).put("owner", me).put("dateCreated", String.valueOf(System.currentTimeMillis()));
            g.members.put(me, member(gid, me, 1));
            groups.put(gid, g);
            return ok().put("group", groupJson(g, me));
        }
        if (op.equals("own")) {
            boolean discuss = "DISCUSSION".equals(req.optString("target"));
            JSONArray arr = new JSONArray();
            for (Group g : groups.values()) {
                if (g.members.containsKey(me) && g.info.optBoolean("isDiscuss") == discuss) arr.put(groupJson(g, me));
            }
            return ok().put("groups", arr);
        }
        String gid = req.optString("groupId");
        Group g = groups.get(gid);
        if (g == null) return error(NOT_FOUND);
        String owner = g.info.optString("owner");
        switch (op) {
            case "detail":
                return ok().put("group", groupJson(g, me));
            case "members": {
                JSONArray arr = new JSONArray();
                for (JSONObject m : g.members.values()) arr.put(m);
                return ok().put("members", arr);
            }
            case "modify": {
                if (!isManager(g, me)) return error(NO_RIGHT);
                JSONObject in = req.getJSONObject("group");
                for (String k : new String[]{"name", "declare", "permission", "province", "city", "scope", "groupType", "groupDomain", "isNotice"}) {
                    if (in.has(k)) g.info.put(k, in.get(k));
                }
                notice(g, g.members.keySet(), me, "MODIFY_GROUP", new JSONObject().put("member", me));
                return ok().put("group", groupJson(g, me));
            }
            case "card": {
                String who = req.optString("member", me);
                JSONObject m = g.members.get(who);
                if (m == null) return error(NOT_FOUND);
                if (!who.equals(me) && !isManager(g, me)) return error(NO_RIGHT);
                JSONObject in = req.getJSONObject("card");
                for (String k : new String[]{"displayName", "tel", "email", "remark", "sex"}) {
                    if (in.has(k)) m.put(k, in.get(k));
                }
                return ok().put("member", m);
            }
            case "invite": {
                JSONArray mems = req.getJSONArray("members");
                boolean force = "FORCE_PULL".equals(req.optString("mode"));
                for (int i = 0; i < mems.length(); i++) {
                    String who = mems.getString(i);
                    if (g.members.containsKey(who)) continue;
                    if (force) {
                        notice(g, g.members.keySet(), me, "JOIN", new JSONObject().put("member", who).put("declared", req.optString("reason")));
                        g.members.put(who, member(gid, who, 3));
                    }
                    notice(g, list(who), me, "INVITE", new JSONObject().put("member", who).put("admin", me)
                            .put("confirm", force ? 1 : 2).put("declared", req.optString("reason")));
                }
                return ok();
            }
            case "join": {
                if (g.members.containsKey(me)) return error(ALREADY_MEMBER);
                if (g.info.optInt("permission") == 0) {
                    notice(g, g.members.keySet(), me, "JOIN", new JSONObject().put("member", me).put("declared", req.optString("declared")));
                    g.members.put(me, member(gid, me, 3));
                } else {
                    notice(g, managers(g), me, "PROPOSE", new JSONObject().put("proposer", me).put("declared", req.optString("declared")));
                }
                return ok();
            }
            case "ackJoin": {
                if (!isManager(g, me)) return error(NO_RIGHT);
                String who = req.getString("member");
                boolean agree = "AGREE".equals(req.optString("ack"));
                if (agree && !g.members.containsKey(who)) {
                    notice(g, g.members.keySet(), who, "JOIN", new JSONObject().put("member", who));
                    g.members.put(who, member(gid, who, 3));
                }
                notice(g, list(who), me, "REPLY_JOIN", new JSONObject().put("member", who).put("admin", me).put("confirm", agree ? 2 : 1));
                return ok();
            }
            case "ackInvite": {
                String inviter = req.getString("inviter");
                boolean agree = "AGREE".equals(req.optString("ack"));
                if (agree && !g.members.containsKey(me)) {
                    notice(g, g.members.keySet(), me, "JOIN", new JSONObject().put("member", me));
                    g.members.put(me, member(gid, me, 3));
                }
                notice(g, list(inviter), me, "REPLY_INVITE", new JSONObject().put("member", me).put("admin", inviter).put("confirm", agree ? 2 : 1));
                return ok();
            }
            case "quit": {
                if (!g.members.containsKey(me)) return error(NOT_FOUND);
                g.members.remove(me);
                notice(g, g.members.keySet(), me, "QUIT", new JSONObject().put("member", me));
                return ok();
            }
            case "dismiss": {
                if (!owner.equals(me)) return error(NO_RIGHT);
                List<String> others = new ArrayList<>(g.members.keySet());
                others.remove(me);
                notice(g, others, me, "DISMISS", new JSONObject().put("admin", me));
                groups.remove(gid);
                return ok();
            }
            case "removeMember": {
                String who = req.getString("member");
                if (!isManager(g, me) || who.equals(owner)) return error(NO_RIGHT);
                if (!g.members.containsKey(who)) return error(NOT_FOUND);
                notice(g, g.members.keySet(), me, "REMOVE_MEMBER", new JSONObject().put("member", who));
                g.members.remove(who);
                return ok();
            }
            case "option":
                if (!g.members.containsKey(me)) return error(NOT_FOUND);
                g.rules.put(me, req.optString("rule"));
                return ok();
            case "role": {
                String who = req.getString("member");
                String role = req.getString("role");
                JSONObject target = g.members.get(who);
                if (target == null) return error(NOT_FOUND);
                if (role.equals("TRANSFER")) {
                    if (!owner.equals(me)) return error(NO_RIGHT);
                    target.put("role", 1);
                    g.members.get(me).put("role", 3);
                    g.info.put("owner", who);
                    notice(g, g.members.keySet(), me, "CHANGE_MEMBER_ROLE", new JSONObject().put("member", who).put("roleMsg", "1"));
                } else {
                    if (!owner.equals(me)) return error(NO_RIGHT);
                    int r = role.equals("MANAGER") ? 2 : 3;
                    target.put("role", r);
                    notice(g, g.members.keySet(), me, "CHANGE_MEMBER_ROLE", new JSONObject().put("member", who).put("roleMsg", String.valueOf(r)));
                }
                return ok();
            }
            default:
                return error(BAD_REQUEST);
        }
    }

    /** The group as the member me sees it: isNotice is his own message option (alerts on unless he set SILENCE). */
    private JSONObject groupJson(Group g, String me) throws JSONException {
        return groupJson(g).put("isNotice", !"SILENCE".equals(g.rules.get(me)));
    }

    private JSONObject groupJson(Group g) throws JSONException {
        JSONObject o = new JSONObject(g.info.toString());
        o.put("count", g.members.size());
        return o;
    }

    private boolean isManager(Group g, String account) {
        JSONObject m = g.members.get(account);
        return m != null && m.optInt("role", 3) <= 2;
    }

    private List<String> managers(Group g) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : g.members.entrySet()) {
            if (e.getValue().optInt("role", 3) <= 2) out.add(e.getKey());
        }
        return out;
    }

    private void notice(Group g, Iterable<String> to, String sender, String type, JSONObject fields) throws JSONException {
        fields.put("kind", "notice").put("type", type).put("msgId", UUID.randomUUID().toString())
                .put("groupId", g.info.getString("groupId")).put("groupName", g.info.optString("name"))
                .put("sender", sender).put("isDiscuss", g.info.optBoolean("isDiscuss"))
                .put("dateCreated", System.currentTimeMillis());
        String who = fields.optString("member", fields.optString("proposer", sender));
        fields.put("nickName", nickName(g, who));
        for (String r : new ArrayList<>(toList(to))) push(r, new JSONObject(fields.toString()));
    }

    private String nickName(Group g, String account) {
        JSONObject m = g.members.get(account);
        if (m != null && !m.optString("displayName").isEmpty()) return m.optString("displayName");
        JSONObject p = persons.get(account);
        return p != null ? p.optString("nickName", account) : account;
    }

    private JSONObject member(String gid, String account, int role) throws JSONException {
        JSONObject p = person(account);
        return new JSONObject().put("belong", gid).put("voipAccount", account).put("role", role)
                .put("displayName", p.optString("nickName", account)).put("sex", p.optInt("sex", 1))
                .put("tel", p.optString("tel")).put("email", "").put("remark", "").put("ban", false);
    }

    // ---------------------------------------------------------------- meetings

    private JSONObject meeting(String op, String me, JSONObject req) throws JSONException {
        String confId = req.optString("confId");
        Meeting m = meetings.get(confId);
        switch (op) {
            case "join": {
                if (m == null) {
                    m = new Meeting();
                    m.type = req.optString("type");
                    meetings.put(confId, m);
                }
                JSONObject mem = new JSONObject().put("number", me).put("type", m.members.isEmpty() ? "SPONSOR" : "PARTICIPANT")
                        .put("isMobile", false).put("ip", "127.0.0.1").put("port", 0).put("publish", false);
                meetingEvent(m, confId, me, "JOIN", new JSONObject().put("whos", new JSONArray().put(me)));
                m.members.put(me, mem);
                return ok().put("confId", confId);
            }
            case "members": {
                if (m == null) return error(NOT_FOUND);
                JSONArray arr = new JSONArray();
                for (JSONObject o : m.members.values()) arr.put(o);
                return ok().put("members", arr);
            }
            case "exit": {
                if (m == null) return ok();
                m.members.remove(me);
                meetingEvent(m, confId, me, "EXIT", new JSONObject().put("whos", new JSONArray().put(me)));
                if (m.members.isEmpty()) meetings.remove(confId);
                return ok();
            }
            case "remove": {
                if (m == null) return error(NOT_FOUND);
                String who = req.getString("member");
                if (m.members.remove(who) == null) return error(NOT_FOUND);
                meetingEvent(m, confId, "", "REMOVE_MEMBER", new JSONObject().put("who", who));
                push(who, new JSONObject().put("kind", "meeting").put("meetingType", m.type).put("msg", "REMOVE_MEMBER")
                        .put("confId", confId).put("who", who));
                return ok();
            }
            case "publish": {
                if (m == null || !m.members.containsKey(me)) return error(NOT_FOUND);
                m.members.get(me).put("publish", req.optBoolean("publish", true));
                meetingEvent(m, confId, me, "VIDEO_FRAME_ACTION", new JSONObject().put("member", me).put("publish", req.optBoolean("publish", true)));
                return ok();
            }
            default:
                return error(BAD_REQUEST);
        }
    }

    private void meetingEvent(Meeting m, String confId, String except, String msg, JSONObject fields) throws JSONException {
        fields.put("kind", "meeting").put("meetingType", m.type).put("msg", msg).put("confId", confId);
        for (String r : m.members.keySet()) {
            if (!r.equals(except)) push(r, new JSONObject(fields.toString()));
        }
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject person(String account) {
        JSONObject p = persons.get(account);
        if (p == null) {
            p = new JSONObject();
            persons.put(account, p);
        }
        return p;
    }

    private static boolean isGroupId(String id) {
        return id != null && id.toLowerCase().startsWith("g");
    }

    private static List<String> list(String one) {
        List<String> l = new ArrayList<>();
        l.add(one);
        return l;
    }

    private static List<String> toList(Iterable<String> it) {
        List<String> l = new ArrayList<>();
        for (String s : it) l.add(s);
        return l;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", OK);
    }

    private static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("code", code).put("msg", "error " + code);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static Map<String, String> parseQuery(String q) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (q == null) return m;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }
}

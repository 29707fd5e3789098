/*
 * Stand-in server, notices and push part: the notices each user gets when another user comments,
 * likes, joins or identifies (made by the other parts through add()), the announcements an operator
 * posts to everybody (announce()), their read flags (jpush/user_message, jpush/change_message_status,
 * the unread counts of jpush/message_count) and the devices the app registers for push
 * (jpush/register_device). Kept in memory, emptied when the server is reset. Reached through
 * CollectServer.app().
 */
package collectserver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static collectserver.CollectServer.env;
import static collectserver.CollectServer.map;
import static collectserver.Projects.str;

public final class Notices {

    static final List<String> ROUTES = Arrays.asList("jpush/user_message", "jpush/change_message_status", "jpush/message_count",
            "jpush/register_device");
    /** behavior of a notice: 1 like, 2 comment, 3 join, 5 identification, 6 notice, 9 announcement (to everybody). */
    static final int LIKE = 1, COMMENT = 2, JOIN = 3, IDENT = 5, NOTICE = 6, ANNOUNCEMENT = 9;
    private static final String NOT_LOGGED_IN = "您尚未登录，请先登录！";

    /** Notices, oldest first: id, to (user id, "" for an announcement), behavior, title, content, time, send_userid, data, readers. */
    private static final List<Map<String, Object>> notices = new ArrayList<>();
    /** Push registrations by registration id: registerid, user_id, system, appversion, systemversion, device. */
    private static final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private static int nextId;
    /** The seed the state belongs to: CollectServer.reset() loads a new one, and the state starts over. */
    private static Object era;

    private Notices() {
    }

    private static void fresh() {
        if (era == CollectServer.seed) return;
        era = CollectServer.seed;
        notices.clear();
        devices.clear();
        nextId = 1;
    }

    /**
     * A notice for user to about what user from did (behavior), linking to the item of this type
     * ("affairs", "activity", "project", "record", "media"; null for none). Nothing when one acts on
     * one's own item.
     */
    static void add(String to, String from, int behavior, String title, String content, String type, String id) {
        fresh();
        if (to == null || to.isEmpty() || to.equals(from)) return;
        Map<String, Object> n = notice(to, behavior, title, content, from);
        n.put("data", type == null ? "" : CollectServer.json(map("type", type, "id", id)));
    }

    /** Operator hook: an announcement (公告) to every user. */
    public static void announce(String title, String content) {
        synchronized (CollectServer.class) {
            fresh();
            notice("", ANNOUNCEMENT, title, content, "0").put("data", "");
        }
    }

    /** The push registrations the app made, as copies. */
    public static List<Map<String, Object>> devices() {
        synchronized (CollectServer.class) {
            fresh();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : devices.values()) out.add(new LinkedHashMap<>(d));
            return out;
        }
    }

    private static Map<String, Object> notice(String to, int behavior, String title, String content, String from) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", nextId++);
        n.put("to", to);
        n.put("behavior", behavior);
        n.put("title", title);
        n.put("content", content);
        n.put("time", Instant.now().getEpochSecond());
        n.put("send_userid", from);
        n.put("readers", new HashSet<String>());
        notices.add(n);
        return n;
    }

    static Object handle(CollectServer.Call c) {
        fresh();
        Map<String, String> me = c.user();
        if (c.route().equals("jpush/register_device")) return register(c, me);
        if (me == null) return env(-1, NOT_LOGGED_IN, null);
        String uid = me.get("user_id");
        switch (c.route()) {
            case "jpush/user_message":
                return list(c, uid);
            case "jpush/change_message_status":
                return markRead(c, uid);
            default:
                return counts(uid);
        }
    }

    /** One page (page from 1, limit) of the caller's notices of one behavior, or of the announcements (type 2 or behavior 9), newest first. */
    private static Object list(CollectServer.Call c, String uid) {
        int behavior = c.p("type").equals("2") ? ANNOUNCEMENT : CollectServer.intOr(c.p("behavior"), LIKE);
        int limit = CollectServer.limit(c, 20), skip = (Math.max(1, CollectServer.intOr(c.p("page"), 1)) - 1) * limit;
        List<Object> out = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Map<String, Object> n = notices.get(i);
            if ((int) n.get("behavior") != behavior || !visible(n, uid)) continue;
            if (skip-- > 0) continue;
            if (out.size() < limit) out.add(row(n, uid));
        }
        return out.isEmpty() ? env(0, "暂无消息", null) : env(1, "获取成功", out);
    }

    private static Map<String, Object> row(Map<String, Object> n, String uid) {
        Map<String, String> from = CollectServer.byKey("user_id", str(n.get("send_userid")));
        return map("id", str(n.get("id")), "title", n.get("title"), "content", n.get("content"), "time", str(n.get("time")),
                "msg_id", str(n.get("id")), "type", str(n.get("behavior")), "send_userid", str(n.get("send_userid")),
                "send_username", from == null ? "系统" : Projects.displayName(from), "send_userico", from == null ? "" : from.get("user_ico"),
                "status", readers(n).contains(uid) ? 1 : 0, "data", n.get("data"));
    }

    /** id: one of the caller's notices, or "all" (of one behavior when behavior is given); each is read by the caller from now on. */
    private static Object markRead(CollectServer.Call c, String uid) {
        boolean all = c.p("id").equals("all");
        int behavior = CollectServer.intOr(c.p("behavior"), 0), n = 0;
        for (Map<String, Object> notice : notices) {
            if (!visible(notice, uid)) continue;
            if (all ? behavior != 0 && (int) notice.get("behavior") != behavior : !str(notice.get("id")).equals(c.p("id"))) continue;
            readers(notice).add(uid);
            n++;
        }
        if (n == 0 && !all) return env(0, "消息不存在", null);
        return env(1, "已标为已读", map("num", n));
    }

    /** The caller's unread notices by kind, as SyncUtil.getMessageCount reads them. */
    private static Object counts(String uid) {
        String[] keys = {"comment", "like", "join", "ident", "notice"};
        int[] behaviors = {COMMENT, LIKE, JOIN, IDENT, NOTICE};
        Map<String, Object> d = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            int unread = 0;
            for (Map<String, Object> n : notices) {
                if ((int) n.get("behavior") == behaviors[i] && visible(n, uid) && !readers(n).contains(uid)) unread++;
            }
            d.put(keys[i], unread);
        }
        return env(1, "获取成功", d);
    }

    /** A device and its push registration id; user_id is kept when it names a known user. */
    private static Object register(CollectServer.Call c, Map<String, String> me) {
        String id = c.p("registerid");
        if (id.isEmpty() || id.equals("null")) return env(0, "registerid不能为空", null);
        String user = CollectServer.byKey("user_id", c.p("user_id")) == null ? "" : c.p("user_id");
        devices.put(id, map("registerid", id, "user_id", user, "system", c.p("system"), "appversion", c.p("appversion"),
                "systemversion", c.p("systemversion"), "device", c.p("device")));
        return env(1, "设备已登记", null);
    }

    private static boolean visible(Map<String, Object> n, String uid) {
        return n.get("to").equals("") || n.get("to").equals(uid);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> readers(Map<String, Object> n) {
        return (Set<String>) n.get("readers");
    }
}

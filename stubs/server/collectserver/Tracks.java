/*
 * Stand-in server, tracks part: biotracks/sync_tracks keeps a user's track text under the client's sync_id
 * (userId_localTrackId_addtime; a repeated sync_id updates the track), track/get_list pages the caller's tracks,
 * track/track_del deletes one, biotracks/app_get_track/id/<id> gives its detail. The client's picspath names its
 * photos by their local key (groups per photo point of "localPath|picId_addtime"); the detail and the list show those
 * that public/upload_back registered (Projects.media, sync_id userId_picId_addtime), as their URLs.
 * State is forgotten whenever CollectServer.reset() loads the seed again. Reached through CollectServer.app().
 */
package collectserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static collectserver.CollectServer.env;
import static collectserver.CollectServer.map;
import static collectserver.Projects.str;

public final class Tracks {

    private static final List<String> ROUTES = Arrays.asList("biotracks/sync_tracks", "track/get_list", "track/track_del",
            "biotracks/app_get_track");
    /** The text fields the client uploads and the detail gives back. */
    private static final List<String> FIELDS = Arrays.asList("guijiName", "desc", "distance", "duration", "averagespeed",
            "pathline", "stratpoint", "endpoint", "sdate", "edate", "picsgps", "picspath", "track_gpsarea");
    private static final List<Map<String, Object>> tracks = new ArrayList<>();
    private static Object seedSeen;
    private static int nextId;

    private Tracks() {
    }

    /** What the server keeps of the tracks, as copies of its rows. */
    public static List<Map<String, Object>> stored() {
        synchronized (CollectServer.class) {
            fresh();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : tracks) out.add(new HashMap<>(t));
            return out;
        }
    }

    static boolean handles(CollectServer.Call c) {
        return ROUTES.contains(c.route());
    }

    static Object handle(CollectServer.Call c) {
        fresh();
        Map<String, String> me = c.user();
        if (me == null) return env(-1, "您尚未登录，请先登录！", null);
        String uid = me.get("user_id");
        switch (c.route()) {
            case "biotracks/sync_tracks":
                return sync(c, uid);
            case "track/get_list":
                return list(c, uid);
            case "track/track_del": {
                Map<String, Object> t = mine(c.p("id"), uid);
                if (t == null) return env(0, "轨迹不存在", null);
                tracks.remove(t);
                return env(1, "删除成功", null);
            }
            default:
                return detail(c, me);
        }
    }

    private static void fresh() {
        if (seedSeen != CollectServer.seed) {
            seedSeen = CollectServer.seed;
            tracks.clear();
            nextId = 301;
        }
    }

    private static Object sync(CollectServer.Call c, String uid) {
        String syncId = c.p("sync_id");
        String[] parts = syncId.split("_");
        if (parts.length != 3 || !parts[0].equals(uid)) return env(0, "轨迹标识不正确", null);
        if (c.p("pathline").isEmpty()) return env(0, "轨迹没有点", null);
        Map<String, Object> t = null;
        for (Map<String, Object> x : tracks) {
            if (x.get("sync_id").equals(syncId)) t = x;
        }
        if (t == null) {
            t = new LinkedHashMap<>();
            t.put("track_id", nextId++);
            t.put("sync_id", syncId);
            t.put("user_id", uid);
            tracks.add(t);
        }
        for (String f : FIELDS) t.put(f, c.p(f));
        t.put("publicOpen", c.p("publicOpen").equals("1") ? 1 : 0);
        return env(1, "同步成功", map("track_id", t.get("track_id")));
    }

    /** The caller's tracks, newest first, one page. */
    private static Object list(CollectServer.Call c, String uid) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> t : tracks) {
            if (t.get("user_id").equals(uid)) mine.add(0, t);
        }
        int limit = CollectServer.limit(c, 10), from = (Math.max(1, CollectServer.intOr(c.p("page"), 1)) - 1) * limit;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < mine.size() && i < from + limit; i++) {
            Map<String, Object> t = mine.get(i);
            List<String> pics = new ArrayList<>();
            for (List<String> point : photoPoints(t)) pics.addAll(point.subList(1, point.size()));
            out.add(map("image", pics.isEmpty() ? "" : pics.get(0), "track_name", t.get("guijiName"),
                    "track_id", t.get("track_id"), "pointnumber", str(t.get("pathline")).split(";").length,
                    "start", map("time", t.get("sdate")), "end", map("time", t.get("edate")),
                    "attributes", map("totalmeter", number(t.get("distance")),
                            "totaltimer", hours(t.get("duration"))),
                    "track_photos", pics.size(), "is_open", t.get("publicOpen")));
        }
        if (out.isEmpty()) return env(0, "暂无数据", null);
        Map<String, Object> reply = env(1, "获取成功", out);
        reply.put("page_total", mine.size());
        return reply;
    }

    /** One track, the caller's or a public one, with its pictures grouped one point each. */
    private static Object detail(CollectServer.Call c, Map<String, String> me) {
        Map<String, Object> t = null;
        for (Map<String, Object> x : tracks) {
            if (String.valueOf(x.get("track_id")).equals(c.p("id"))) t = x;
        }
        if (t == null || !t.get("user_id").equals(me.get("user_id")) && !t.get("publicOpen").equals(1)) {
            return env(0, "轨迹不存在", null);
        }
        Map<String, String> owner = CollectServer.byKey("user_id", (String) t.get("user_id"));
        Map<String, Object> d = new LinkedHashMap<>();
        for (String f : FIELDS) d.put(f, t.get(f));
        d.put("duration", hours(t.get("duration")));
        d.put("publicOpen", t.get("publicOpen"));
        d.put("user_head", owner.get("user_ico"));
        d.put("user_name", owner.get("user_name"));
        List<String> gps = new ArrayList<>(), groups = new ArrayList<>();
        for (List<String> point : photoPoints(t)) {
            gps.add(point.get(0));
            groups.add(String.join(",", point.subList(1, point.size())));
        }
        d.put("picsgps", String.join(";", gps));
        d.put("picspath", String.join(";", groups));
        return env(1, "获取成功", d);
    }

    private static Map<String, Object> mine(String id, String uid) {
        for (Map<String, Object> t : tracks) {
            if (String.valueOf(t.get("track_id")).equals(id) && t.get("user_id").equals(uid)) return t;
        }
        return null;
    }

    /** The photo points (uploaded picsgps entries) whose pictures the owner has uploaded: the point, then those pictures' URLs. */
    private static List<List<String>> photoPoints(Map<String, Object> t) {
        List<List<String>> out = new ArrayList<>();
        String[] gps = str(t.get("picsgps")).split(";"), groups = str(t.get("picspath")).split(";");
        for (int i = 0; i < groups.length && i < gps.length; i++) {
            List<String> urls = new ArrayList<>(Arrays.asList(gps[i]));
            for (String entry : groups[i].split(",")) {
                String key = t.get("user_id") + "_" + entry.substring(entry.indexOf('|') + 1);
                for (Map<String, Object> m : Projects.media) {
                    if ((int) m.get("kind") == 1 && m.get("user_id").equals(t.get("user_id")) && m.get("sync_id").equals(key)) {
                        urls.add((String) m.get("uf_src"));
                    }
                }
            }
            if (urls.size() > 1) out.add(urls);
        }
        return out;
    }

    /** The client uploads seconds; the list and the detail give hours. */
    private static String hours(Object seconds) {
        return String.valueOf(Double.parseDouble(number(seconds)) / 3600);
    }

    private static String number(Object o) {
        String s = str(o);
        return s.matches("-?[0-9]+(\\.[0-9]+)?") ? s : "0";
    }
}

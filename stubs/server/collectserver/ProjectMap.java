/*
 * Stand-in server, project map part: map/project_record?proj_id=<project sync_id>&type= gives the points of a
 * project's records as the map screen reads them, at the top level of the reply: record_list (lat, lon as the client
 * uploaded them in WGS-84, ident "latin|chinese" of the record's identification, userid, first photo URL, tpl, linkid =
 * the record's sync_id) and user_list (each author of those records with their count, most first). Computed from the
 * records Projects.java keeps. Reached through CollectServer.app().
 */
package collectserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static collectserver.CollectServer.env;
import static collectserver.CollectServer.map;

final class ProjectMap {

    private ProjectMap() {
    }

    static boolean handles(CollectServer.Call c) {
        return c.route().equals("map/project_record");
    }

    static Object handle(CollectServer.Call c) {
        Map<String, String> me = c.user();
        if (me == null) return env(-1, "您尚未登录，请先登录！", null);
        Map<String, Object> p = Projects.project(c.p("proj_id"));
        if (p == null || !Projects.canSee(p, me.get("user_id"))) return env(0, "项目不存在", null);
        List<Object> points = new ArrayList<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> r : Projects.projectRecords(p)) {
            Map<String, String> values = Projects.values(r);
            double lat = number(values.get("lat")), lon = number(values.get("lon"));
            if (Double.isNaN(lat) || Double.isNaN(lon) || (lat == 0 && lon == 0)) continue;
            String tpl = Projects.str(r.get("tpl")), uid = Projects.str(r.get("user_id"));
            Map<String, String> id = Projects.ident(values.get(identField(tpl)));
            String photo = "";
            for (Map<String, Object> m : Projects.recordMedia(r)) {
                if ((int) m.get("kind") == 1) {
                    photo = Projects.str(m.get("uf_src"));
                    break;
                }
            }
            points.add(map("lat", lat, "lon", lon, "ident", id == null ? "" : id.get("name") + "|" + id.get("name_zh"),
                    "userid", uid, "photos", photo, "tpl", tpl, "linkid", r.get("sync_id")));
            counts.merge(uid, 1, Integer::sum);
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Map<String, String> u = CollectServer.byKey("user_id", e.getKey());
            users.add(map("userid", e.getKey(), "nums", String.valueOf(e.getValue()),
                    "username", u == null ? "" : Projects.displayName(u), "userico", u == null ? "" : Projects.str(u.get("user_ico"))));
        }
        users.sort(Comparator.comparingInt((Map<String, Object> u) -> Integer.parseInt((String) u.get("nums"))).reversed());
        Map<String, Object> reply = env(points.isEmpty() ? 0 : 1, points.isEmpty() ? "暂无数据" : "获取成功", null);
        reply.put("user_list", users);
        reply.put("record_list", points);
        return reply;
    }

    /** The f of the template's identification field (the last field of style ident), as Projects reads it. */
    private static String identField(String tplId) {
        String f = "";
        Map<String, Object> t = Projects.template(tplId);
        for (Object o : Projects.list(t == null ? null : t.get("fields"))) {
            if ("ident".equals(Projects.str(Projects.obj(o).get("style")))) f = Projects.str(Projects.obj(o).get("f"));
        }
        return f;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}

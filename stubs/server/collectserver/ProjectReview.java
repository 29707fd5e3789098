/*
 * Stand-in server, project review part: the project media that wait for an identification
 * (project/need_ident), those whose identification waits for a manager or was confirmed
 * (project/sure_list), identifying them (project/batch_ident, members; project/batch_ident_accept,
 * managers, identified and confirmed at once) and the managers' review (project/batch_accept: handle 1
 * confirmed, 2 wrong, which sends the media back to the unidentified list). A media row's ident_state:
 * "0" none, "1" pending, "2" confirmed. Reached through CollectServer.app().
 */
package collectserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static collectserver.CollectServer.env;
import static collectserver.CollectServer.map;
import static collectserver.Projects.str;

final class ProjectReview {

    static final List<String> ROUTES = Arrays.asList("project/need_ident", "project/sure_list", "project/batch_ident",
            "project/batch_accept", "project/batch_ident_accept");

    private ProjectReview() {
    }

    static Object handle(CollectServer.Call c) {
        Map<String, String> me = c.user();
        if (me == null) return env(-1, "您尚未登录，请先登录！", null);
        String uid = me.get("user_id");
        switch (c.route()) {
            case "project/need_ident":
                return list(c, uid, "0");
            case "project/sure_list":
                return list(c, uid, c.p("complate").equals("1") ? "2" : "1");
            case "project/batch_accept":
                return accept(c, uid);
            default:
                return identify(c, me, c.route().endsWith("accept"));
        }
    }

    /** True when uid manages a project that holds this media row. */
    static boolean manages(Map<String, Object> m, String uid) {
        for (Map<String, Object> p : Projects.projects) {
            if (Projects.isManager(p, uid) && Projects.projectMedia(p).contains(m)) return true;
        }
        return false;
    }

    private static String state(Map<String, Object> m) {
        return Projects.ident(str(m.get("ident"))) == null ? "0" : "2".equals(m.get("ident_state")) ? "2" : "1";
    }

    /** The project's media in one state, newest first, one page. */
    private static Object list(CollectServer.Call c, String uid, String state) {
        Map<String, Object> p = Projects.project(c.p("sync_id"));
        if (p == null || !Projects.isMember(p, uid)) return env(0, "项目不存在或您没有加入到该项目", null);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> m : Projects.projectMedia(p)) {
            if (state.equals(state(m))) all.add(m);
        }
        all.sort(Comparator.comparingLong((Map<String, Object> m) -> (long) m.get("uf_date")).reversed());
        int limit = CollectServer.limit(c, 200), from = (Math.max(1, CollectServer.intOr(c.p("page"), 1)) - 1) * limit;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < all.size() && i < from + limit; i++) {
            Map<String, Object> m = all.get(i);
            Map<String, String> id = Projects.ident(str(m.get("ident")));
            Map<String, String> u = CollectServer.byKey("user_id", str(m.get("user_id")));
            List<Object> idents = Projects.list(m.get("idents"));
            Map<String, Object> last = idents.isEmpty() ? null : Projects.obj(idents.get(idents.size() - 1));
            out.add(map("uf_id", str(m.get("uf_id")), "uf_src", m.get("uf_src"), "uf_cate", m.get("kind"),
                    "ident_date", last == null ? "" : str(last.get("ident_date")), "ident_id", last == null || id == null ? "" : str(last.get("ident_id")),
                    "user_name", u == null ? "" : Projects.displayName(u), "ident_name", id == null ? "" : id.get("name"),
                    "ident_name_zh", id == null ? "" : id.get("name_zh"), "sync_id", m.get("sync_id"),
                    "user_head", u == null ? "" : u.get("user_ico"), "uf_oldsrc", m.get("uf_src"), "uf_show", str(m.get("uf_show"))));
        }
        Map<String, Object> reply = out.isEmpty() ? env(0, "暂无数据", null) : env(1, "获取成功", out);
        reply.put("page_total", String.valueOf(all.size()));
        return reply;
    }

    /** ids: JSON array of uf_ids of media in projects the caller belongs to (manages, when confirming at once). */
    private static Object identify(CollectServer.Call c, Map<String, String> me, boolean confirm) {
        String uid = me.get("user_id");
        List<Map<String, Object>> files = new ArrayList<>();
        for (Object id : ids(c)) {
            for (Map<String, Object> m : Projects.media) {
                if (!str(m.get("uf_id")).equals(str(id)) || files.contains(m)) continue;
                if (confirm ? manages(m, uid) : inMyProject(m, uid)) files.add(m);
            }
        }
        if (files.isEmpty()) return env(0, confirm ? "只有项目管理员才能鉴定并确认" : "请选择本项目的素材", null);
        Map<String, Object> reply = Album.identify(c, me, files, c.p("identid"));
        if (!"1".equals(str(reply.get("success")))) return reply;
        for (Map<String, Object> m : files) m.put("ident_state", confirm ? "2" : "1");
        return reply;
    }

    /** ids: JSON array of ident_ids; handle 1 confirms them, 2 marks them wrong. Managers only. */
    private static Object accept(CollectServer.Call c, String uid) {
        int handle = CollectServer.intOr(c.p("handle"), 0);
        if (handle != 1 && handle != 2) return env(0, "参数错误", null);
        int n = 0;
        for (Object id : ids(c)) {
            for (Map<String, Object> m : Projects.media) {
                boolean has = false;
                for (Object i : Projects.list(m.get("idents"))) has |= str(Projects.obj(i).get("ident_id")).equals(str(id));
                if (!has || !"1".equals(state(m))) continue;
                if (!manages(m, uid)) return env(0, "只有项目管理员才能审核", null);
                m.put("ident_state", handle == 1 ? "2" : "0");
                if (handle == 2) m.put("ident", "");
                n++;
            }
        }
        return n == 0 ? env(0, "没有待审核的鉴定", null) : env(1, handle == 1 ? "已确认" : "已标记为错误", map("num", n));
    }

    private static boolean inMyProject(Map<String, Object> m, String uid) {
        for (Map<String, Object> p : Projects.projects) {
            if (Projects.isMember(p, uid) && Projects.projectMedia(p).contains(m)) return true;
        }
        return false;
    }

    private static List<Object> ids(CollectServer.Call c) {
        try {
            return Projects.list(new Projects.JsonReader(c.p("ids")).value());
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }
}

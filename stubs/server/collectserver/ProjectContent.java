/*
 * Stand-in server, a cloud project's content pages: the pictures, videos and audio of one identified
 * species in a project (project/get_proj_species, ProjectDetailTemp) and a record's read-only web page
 * (record/mobile_detail, opened in the app's web view from the project's record lists), both computed
 * from the records and media that Projects.java keeps. Reached through CollectServer.app().
 */
package collectserver;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static collectserver.CollectServer.env;
import static collectserver.CollectServer.map;
import static collectserver.Projects.str;

final class ProjectContent {

    static final List<String> ROUTES = Arrays.asList("project/get_proj_species", "record/mobile_detail");
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());

    private ProjectContent() {
    }

    static Object handle(CollectServer.Call c) {
        return c.route().equals("record/mobile_detail") ? recordPage(c) : speciesMedia(c);
    }

    /**
     * The media identified as species_id (their own identification, else the one of the record they belong
     * to): of the project sync_id, or without it the caller's own and the public ones; newest first, one page.
     */
    private static Object speciesMedia(CollectServer.Call c) {
        Map<String, String> me = c.user();
        String uid = me == null ? null : me.get("user_id"), speciesId = c.p("species_id");
        List<Map<String, Object>> pool = new ArrayList<>();
        if (!c.p("sync_id").isEmpty()) {
            Map<String, Object> p = Projects.project(c.p("sync_id"));
            if (p == null || !Projects.canSee(p, uid)) return me == null && p != null ? env(-1, "您尚未登录，请先登录！", null) : env(0, "项目不存在", null);
            pool.addAll(Projects.projectMedia(p));
        } else {
            if (me == null) return env(-1, "您尚未登录，请先登录！", null);
            for (Map<String, Object> m : Projects.media) {
                if (uid.equals(m.get("user_id")) || Integer.valueOf(1).equals(m.get("uf_show"))) pool.add(m);
            }
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> m : pool) {
            Map<String, String> id = species(m);
            if (id != null && !speciesId.isEmpty() && speciesId.equals(id.get("id"))) found.add(m);
        }
        found.sort(Comparator.comparingLong((Map<String, Object> m) -> (long) m.get("uf_date")).reversed());
        int limit = CollectServer.limit(c, 33), from = (Math.max(1, CollectServer.intOr(c.p("page"), 1)) - 1) * limit;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + limit; i++) {
            Map<String, Object> m = found.get(i);
            Map<String, String> id = species(m), u = CollectServer.byKey("user_id", str(m.get("user_id")));
            out.add(map("user_name", u == null ? "" : Projects.displayName(u), "ident_name_zh", id.get("name_zh"), "ident_name", id.get("name"),
                    "user_head", u == null ? "" : u.get("user_ico"), "uf_id", str(m.get("uf_id")), "uf_src", m.get("uf_src"), "uf_cate", m.get("kind")));
        }
        Map<String, Object> reply = out.isEmpty() ? env(0, "暂无数据", null) : env(1, "获取成功", out);
        reply.put("page_total", String.valueOf(found.size()));
        return reply;
    }

    /** A medium's identification, else that of a record it belongs to; null when there is none. */
    private static Map<String, String> species(Map<String, Object> m) {
        Map<String, String> own = Projects.ident(str(m.get("ident")));
        if (own != null) return own;
        for (Map<String, Object> r : Projects.records) {
            if (Projects.recordMedia(r).contains(m)) {
                Map<String, String> id = Projects.ident(Projects.values(r).get(Projects.fieldOfStyle(str(r.get("tpl")), "ident")));
                if (id != null) return id;
            }
        }
        return null;
    }

    /**
     * record/mobile_detail?tpl_id=&sync_id= (or id=): the record as a read-only page, each template field
     * under its pool label, then its pictures. The app's web view holds no session, so the link alone opens it.
     */
    private static Object recordPage(CollectServer.Call c) {
        String syncId = c.p("sync_id").isEmpty() ? c.p("id") : c.p("sync_id");
        Map<String, Object> r = Projects.record(c.p("tpl_id"), syncId);
        Map<String, Object> t = Projects.template(c.p("tpl_id"));
        if (r == null || t == null) return null;
        Map<String, Object> pool = Projects.obj(Projects.content.get("pool"));
        Map<String, String> values = Projects.values(r), author = CollectServer.byKey("user_id", str(r.get("user_id")));
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(str(t.get("name_zh"))))
                .append("</title></head><body><h3>").append(esc(str(t.get("name_zh")))).append("</h3><p>")
                .append(esc(author == null ? "" : Projects.displayName(author))).append(" · ")
                .append(DAY_TIME.format(Instant.ofEpochSecond((long) r.get("add_time")))).append("</p><table>");
        for (Object o : Projects.list(t.get("field_list"))) {
            String f = str(o), v = values.get(f);
            if (v == null || v.isEmpty() || f.equals("photos") || f.equals("videos") || f.equals("audios")) continue;
            if (f.equals(Projects.fieldOfStyle(str(r.get("tpl")), "ident"))) {
                Map<String, String> id = Projects.ident(v);
                v = id == null ? "" : (id.get("name_zh") + " " + id.get("name")).trim();
            }
            String label = str(Projects.obj(pool.get(f)).get("name"));
            b.append("<tr><th>").append(esc(label.isEmpty() ? f : label)).append("</th><td>").append(esc(v)).append("</td></tr>");
        }
        b.append("</table>");
        for (Map<String, Object> m : Projects.recordMedia(r)) {
            String src = esc(str(m.get("uf_src")));
            int kind = (int) m.get("kind");
            b.append(kind == 1 ? "<img src=\"" + src + "!740\">" : kind == 2 ? "<video controls src=\"" + src + "\"></video>" : "<audio controls src=\"" + src + "\"></audio>");
        }
        c.type = "text/html; charset=utf-8";
        return b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

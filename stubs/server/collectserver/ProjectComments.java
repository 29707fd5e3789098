/*
 * Stand-in server, project discussion part: the page comment/mobile/type/5/id/<project id> (HTML) lists the
 * messages left on the project and takes a new one by a form post (comment_contents). The messages are kept
 * on the project's row, so they go with it. Reached through CollectServer.app().
 */
package collectserver;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static collectserver.CollectServer.map;
import static collectserver.Projects.str;

final class ProjectComments {

    private ProjectComments() {
    }

    static boolean handles(CollectServer.Call c) {
        return c.route().equals("comment/mobile") && c.p("type").equals("5");
    }

    /** The page of the project with this numeric id, when the caller may see it; a post with comment_contents adds a message. */
    static Object page(CollectServer.Call c) {
        Map<String, String> me = c.user();
        Map<String, Object> p = null;
        for (Map<String, Object> x : Projects.projects) {
            if (str(x.get("id")).equals(c.p("id"))) p = x;
        }
        if (p == null || !Projects.canSee(p, me == null ? null : me.get("user_id"))) return null;
        List<Map<String, Object>> messages = (List<Map<String, Object>>) p.computeIfAbsent("comments", k -> new ArrayList<>());
        String notice = "";
        if (!c.p("comment_contents").trim().isEmpty()) {
            if (me == null) notice = "您尚未登录，请先登录！";
            else messages.add(map("user_id", me.get("user_id"), "content", c.p("comment_contents").trim(), "time", Instant.now().getEpochSecond()));
        }
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>项目讨论</title></head><body><h3>")
                .append(html(str(p.get("proj_name")))).append("</h3>");
        if (!notice.isEmpty()) b.append("<p class=\"notice\">").append(notice).append("</p>");
        b.append("<ul>");
        for (Map<String, Object> m : messages) {
            Map<String, String> u = CollectServer.byKey("user_id", str(m.get("user_id")));
            b.append("<li><b>").append(html(u == null ? "" : Projects.displayName(u))).append("</b>：").append(html(str(m.get("content")))).append("</li>");
        }
        b.append("</ul>").append(messages.isEmpty() ? "<p>暂无留言</p>" : "")
                .append("<form method=\"post\"><textarea name=\"comment_contents\"></textarea><button type=\"submit\">留言</button></form></body></html>");
        c.type = "text/html; charset=utf-8";
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

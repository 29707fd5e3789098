/*
 * Stand-in server, activities (活动) part: the list of all activities (user_activity/get_list), a user's
 * created and joined ones (active_my), one activity with its enrolments (active_load), publish, edit,
 * delete and close/open by the founder (active_add, active_update, active_del, active_hide), enrolment,
 * its cancelling and the founder's confirmation (active_enroll, active_enroll_cancel, active_enroll_check,
 * active_enroll_list), and the comments page of an activity (comment/mobile/type/7/id/<act_id>, HTML;
 * a POST with comment_contents adds the session user's comment). The activities it starts with come
 * from activities.json, their covers are drawn at load. act_status follows from the dates: 1 before the
 * enrolment deadline (act_start_date), 2 until the gathering (act_end_date) plus act_need_days is over,
 * 3 after. Reached through CollectServer.app().
 */
package collectserver;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import static collectserver.CollectServer.env;
import static collectserver.CollectServer.map;
import static collectserver.Projects.list;
import static collectserver.Projects.obj;
import static collectserver.Projects.str;

public final class Activities {

    static final List<String> ROUTES = Arrays.asList("user_activity/get_list", "user_activity/active_my",
            "user_activity/active_load", "user_activity/active_add", "user_activity/active_update", "user_activity/active_del",
            "user_activity/active_hide", "user_activity/active_enroll", "user_activity/active_enroll_list",
            "user_activity/active_enroll_cancel", "user_activity/active_enroll_check", "comment/mobile");
    private static final String NOT_LOGGED_IN = "您尚未登录，请先登录！";
    private static final String NO_ACTIVITY = "活动不存在";
    private static final long DAY = 86400;
    /** The fields a publish or an edit sends, besides the numbers. */
    private static final List<String> TEXTS = Arrays.asList("act_title", "act_images", "act_desc", "act_start_place",
            "act_to_place", "act_insurance", "act_traffic");
    private static final List<String> NUMBERS = Arrays.asList("act_start_date", "act_end_date", "act_is_ident",
            "act_need_members", "act_need_days", "act_need_money");

    /** Activities: act_id (int), user_id, the TEXTS and NUMBERS (long), act_show (1 open / 0 closed). */
    static final List<Map<String, Object>> activities = new ArrayList<>();
    /** Enrolments: sign_id, sign_act_id (int), user_id, user_truename, user_phone, user_email, user_sex (0 男 / 1 女), user_intro, sign_date, sign_status (0/1). */
    static final List<Map<String, Object>> enrolments = new ArrayList<>();
    /** Comments: act_id (int), user_id, content, time. */
    static final List<Map<String, Object>> comments = new ArrayList<>();
    private static int nextActId;
    private static int nextSignId;

    private Activities() {
    }

    /** What the server keeps of this kind ("activities", "enrolments" or "comments"), as copies of its rows. */
    public static List<Map<String, Object>> stored(String kind) {
        synchronized (CollectServer.class) {
            List<Map<String, Object>> rows = kind.equals("activities") ? activities : kind.equals("enrolments") ? enrolments : comments;
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> row : rows) out.add(new HashMap<>(row));
            return out;
        }
    }

    static void reset() {
        activities.clear();
        enrolments.clear();
        comments.clear();
        nextActId = 1;
        nextSignId = 1;
        long now = now();
        for (Object o : list(load().get("activities"))) {
            Map<String, Object> src = obj(o);
            int id = (int) Double.parseDouble(str(src.get("act_id")));
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("act_id", id);
            a.put("user_id", str(src.get("user_id")));
            for (String k : TEXTS) a.put(k, str(src.get(k)));
            a.put("act_images", Projects.MEDIA_HOST + str(src.get("act_images")));
            for (String k : NUMBERS) a.put(k, number(str(src.get(k))));
            a.put("act_start_date", now + number(str(src.get("enroll_in_days"))) * DAY);
            a.put("act_end_date", now + number(str(src.get("gather_in_days"))) * DAY);
            a.put("act_show", (int) number(str(src.get("act_show"))));
            activities.add(a);
            CollectServer.files.put(str(src.get("act_images")), cover(str(src.get("act_images"))));
            for (Object e : list(src.get("enrolments"))) {
                Map<String, Object> s = new LinkedHashMap<>(obj(e));
                s.put("sign_id", nextSignId++);
                s.put("sign_act_id", id);
                s.put("user_sex", (int) number(str(s.get("user_sex"))));
                s.put("sign_status", (int) number(str(s.get("sign_status"))));
                s.put("sign_date", now - number(str(s.remove("days_ago"))) * DAY);
                enrolments.add(s);
            }
            for (Object m : list(src.get("comments"))) {
                comments.add(map("act_id", id, "user_id", str(obj(m).get("user_id")), "content", str(obj(m).get("content")),
                        "time", now - number(str(obj(m).get("days_ago"))) * DAY));
            }
            nextActId = Math.max(nextActId, id + 1);
        }
        activities.sort((x, y) -> (int) y.get("act_id") - (int) x.get("act_id"));
    }

    static Object handle(CollectServer.Call c) {
        Map<String, String> me = c.user();
        String route = c.route();
        if (route.equals("comment/mobile")) return commentsPage(c, me);
        if (route.equals("user_activity/get_list")) return page(c, all(null, null), me);
        if (route.equals("user_activity/active_load")) return detail(c);
        if (me == null) return env(-1, NOT_LOGGED_IN, null);
        String uid = me.get("user_id");
        switch (route) {
            case "user_activity/active_my":
                return page(c, c.p("type").equals("2") ? all(null, uid) : all(uid, null), me);
            case "user_activity/active_add":
            case "user_activity/active_update":
                return save(c, me);
            case "user_activity/active_enroll":
                return enroll(c, me);
            case "user_activity/active_enroll_list":
                return enrolmentPage(c);
            case "user_activity/active_enroll_cancel": {
                Map<String, Object> s = enrolmentOf(CollectServer.intOr(c.p("id"), -1), uid);
                if (s == null) return env(0, "您尚未报名该活动", null);
                enrolments.remove(s);
                return env(1, "已取消报名", null);
            }
            case "user_activity/active_enroll_check":
                return check(c, uid);
            default: {
                Map<String, Object> a = byId(CollectServer.intOr(c.p("id"), -1));
                if (a == null) return env(0, NO_ACTIVITY, null);
                if (!uid.equals(a.get("user_id"))) return env(0, "您无权操作该活动", null);
                if (route.equals("user_activity/active_del")) {
                    activities.remove(a);
                    enrolments.removeIf(s -> a.get("act_id").equals(s.get("sign_act_id")));
                    comments.removeIf(m -> a.get("act_id").equals(m.get("act_id")));
                    return env(1, "删除成功", null);
                }
                a.put("act_show", (int) a.get("act_show") == 1 ? 0 : 1);
                return env(1, (int) a.get("act_show") == 1 ? "活动已开放" : "活动已关闭", null);
            }
        }
    }

    /** Open activities (act_show 1) of every founder, or every activity of this founder, or those this user enrolled in. */
    private static List<Map<String, Object>> all(String founder, String enrolled) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : activities) {
            if (founder != null && !founder.equals(a.get("user_id"))) continue;
            if (enrolled != null && enrolmentOf((int) a.get("act_id"), enrolled) == null) continue;
            if (founder == null && enrolled == null && (int) a.get("act_show") != 1) continue;
            out.add(a);
        }
        return out;
    }

    private static Object page(CollectServer.Call c, List<Map<String, Object>> rows, Map<String, String> me) {
        int limit = CollectServer.limit(c, 20), skip = (Math.max(1, CollectServer.intOr(c.p("page"), 1)) - 1) * limit;
        List<Object> out = new ArrayList<>();
        for (int i = skip; i < rows.size() && out.size() < limit; i++) out.add(row(rows.get(i)));
        return out.isEmpty() ? env(0, "暂无活动", null) : env(1, "获取成功", out);
    }

    /** An activity as the lists read it: every key present, the numbers as numbers. */
    private static Map<String, Object> row(Map<String, Object> a) {
        Map<String, String> founder = CollectServer.byKey("user_id", (String) a.get("user_id"));
        Map<String, Object> r = map("act_id", a.get("act_id"));
        for (String k : TEXTS) r.put(k, a.get(k));
        for (String k : NUMBERS) r.put(k, a.get(k));
        r.put("user_nickname", name(founder));
        r.put("user_ico", founder == null ? "" : founder.get("user_ico"));
        r.put("act_status", status(a));
        return r;
    }

    private static Object detail(CollectServer.Call c) {
        Map<String, Object> a = byId(CollectServer.intOr(c.p("id"), -1));
        if (a == null) return env(0, NO_ACTIVITY, null);
        Map<String, Object> d = row(a);
        d.put("act_show", a.get("act_show"));
        d.put("act_user_id", Integer.parseInt((String) a.get("user_id")));
        List<Object> enrolled = new ArrayList<>();
        for (Map<String, Object> s : enrolments) {
            if (!a.get("act_id").equals(s.get("sign_act_id"))) continue;
            Map<String, String> u = CollectServer.byKey("user_id", (String) s.get("user_id"));
            enrolled.add(map("user_ico", u == null ? "" : u.get("user_ico"), "user_id", Integer.parseInt((String) s.get("user_id")),
                    "sign_status", s.get("sign_status")));
        }
        d.put("act_enroll", enrolled);
        return env(1, "获取成功", d);
    }

    /** Publish (active_add) or edit (active_update, edit_id) by a real-name authenticated user. */
    private static Object save(CollectServer.Call c, Map<String, String> me) {
        boolean update = c.route().equals("user_activity/active_update");
        Map<String, Object> a = update ? byId(CollectServer.intOr(c.p("edit_id"), -1)) : new LinkedHashMap<>();
        if (a == null) return env(0, NO_ACTIVITY, null);
        if (update && !me.get("user_id").equals(a.get("user_id"))) return env(0, "您无权操作该活动", null);
        if (!"1".equals(me.get("user_validated"))) return env(0, "活动只有认证用户才能发布", null);
        if (c.p("act_title").isEmpty()) return env(0, "请填写活动标题", null);
        if (!c.p("act_images").startsWith(Projects.MEDIA_HOST)
                || !CollectServer.files.containsKey(c.p("act_images").substring(Projects.MEDIA_HOST.length()))) {
            return env(0, "请上传活动封面", null);
        }
        for (String k : NUMBERS) {
            if (!c.p(k).matches("\\d{1,10}")) return env(0, "参数错误：" + k, null);
        }
        if (Long.parseLong(c.p("act_start_date")) > Long.parseLong(c.p("act_end_date"))) {
            return env(0, "报名截止日期不能晚于集合时间", null);
        }
        if (!update && Long.parseLong(c.p("act_start_date")) <= now()) return env(0, "报名截止日期已过", null);
        if (Long.parseLong(c.p("act_need_members")) < 1) return env(0, "招募人数至少为1人", null);
        for (String k : TEXTS) a.put(k, c.p(k));
        for (String k : NUMBERS) a.put(k, Long.parseLong(c.p(k)));
        a.put("act_show", c.p("act_show").equals("0") ? 0 : 1);
        if (update) return env(1, "修改成功", map("act_id", a.get("act_id")));
        a.put("act_id", nextActId++);
        a.put("user_id", me.get("user_id"));
        Map<String, Object> ordered = new LinkedHashMap<>();
        ordered.put("act_id", a.remove("act_id"));
        ordered.put("user_id", a.remove("user_id"));
        ordered.putAll(a);
        activities.add(0, ordered);
        return env(1, "发布成功", map("act_id", ordered.get("act_id")));
    }

    private static Object enroll(CollectServer.Call c, Map<String, String> me) {
        Map<String, Object> a = byId(CollectServer.intOr(c.p("id"), -1));
        String uid = me.get("user_id");
        if (a == null) return env(0, NO_ACTIVITY, null);
        if ((int) a.get("act_show") != 1) return env(0, "活动已关闭", null);
        if (status(a) != 1) return env(0, "活动报名已截止", null);
        if (uid.equals(a.get("user_id"))) return env(0, "不能报名自己发起的活动", null);
        if ((long) a.get("act_is_ident") == 1 && !"1".equals(me.get("user_validated"))) return env(0, "该活动只有认证用户才能报名", null);
        if (enrolmentOf((int) a.get("act_id"), uid) != null) return env(0, "您已报名该活动", null);
        if (c.p("user_truename").isEmpty() || c.p("user_phone").isEmpty()) return env(0, "请填写真实姓名和手机号", null);
        if (!c.p("user_sex").equals("男") && !c.p("user_sex").equals("女")) return env(0, "请选择性别", null);
        Map<String, Object> s = map("sign_id", nextSignId++, "sign_act_id", a.get("act_id"), "user_id", uid,
                "user_truename", c.p("user_truename"), "user_phone", c.p("user_phone"), "user_email", c.p("user_email"),
                "user_sex", c.p("user_sex").equals("男") ? 0 : 1, "user_intro", c.p("user_intro"), "sign_date", now(), "sign_status", 0);
        enrolments.add(s);
        Notices.add((String) a.get("user_id"), uid, Notices.JOIN, "报名了活动", (String) a.get("act_title"), "activity", String.valueOf(a.get("act_id")));
        return env(1, "报名成功，等待发起人确认", null);
    }

    private static Object enrolmentPage(CollectServer.Call c) {
        int act = CollectServer.intOr(c.p("id"), -1);
        int limit = CollectServer.limit(c, 20), skip = (Math.max(1, CollectServer.intOr(c.p("page"), 1)) - 1) * limit;
        if (byId(act) == null) return env(0, NO_ACTIVITY, null);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : enrolments) {
            if (!s.get("sign_act_id").equals(act) || skip-- > 0 || out.size() >= limit) continue;
            Map<String, String> u = CollectServer.byKey("user_id", (String) s.get("user_id"));
            Map<String, Object> r = new LinkedHashMap<>(s);
            r.put("user_id", Integer.parseInt((String) s.get("user_id")));
            r.put("user_ico", u == null ? "" : u.get("user_ico"));
            out.add(r);
        }
        return out.isEmpty() ? env(0, "暂无报名", null) : env(1, "获取成功", out);
    }

    /** The founder confirms an enrolment, or takes the confirmation back; no more confirmed than the members wanted. */
    private static Object check(CollectServer.Call c, String uid) {
        Map<String, Object> s = null;
        for (Map<String, Object> e : enrolments) {
            if (e.get("sign_id").equals(CollectServer.intOr(c.p("id"), -1))) s = e;
        }
        if (s == null) return env(0, "报名信息不存在", null);
        Map<String, Object> a = byId((int) s.get("sign_act_id"));
        if (!uid.equals(a.get("user_id"))) return env(0, "只有发起人才能确认报名", null);
        if ((int) s.get("sign_status") == 1) {
            s.put("sign_status", 0);
            return env(1, "已取消确认", null);
        }
        int confirmed = 0;
        for (Map<String, Object> e : enrolments) {
            if (e.get("sign_act_id").equals(a.get("act_id")) && (int) e.get("sign_status") == 1) confirmed++;
        }
        if (confirmed >= (long) a.get("act_need_members")) return env(0, "招募人数已满", null);
        s.put("sign_status", 1);
        return env(1, "已确认", null);
    }

    /** comment/mobile/type/7/id/<act_id>: the activity's comments as a page; a POST with comment_contents adds one. */
    private static Object commentsPage(CollectServer.Call c, Map<String, String> me) {
        Map<String, Object> a = byId(CollectServer.intOr(c.p("id"), -1));
        if (!c.p("type").equals("7") || a == null) return null;
        String notice = "";
        if (!c.p("comment_contents").isEmpty()) {
            if (me == null) notice = NOT_LOGGED_IN;
            else comments.add(map("act_id", a.get("act_id"), "user_id", me.get("user_id"), "content", c.p("comment_contents"), "time", now()));
        }
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>活动评论</title></head><body><h3>")
                .append(html((String) a.get("act_title"))).append("</h3>");
        if (!notice.isEmpty()) b.append("<p class=\"notice\">").append(notice).append("</p>");
        int n = 0;
        b.append("<ul>");
        for (Map<String, Object> m : comments) {
            if (!a.get("act_id").equals(m.get("act_id"))) continue;
            n++;
            b.append("<li><b>").append(html(name(CollectServer.byKey("user_id", (String) m.get("user_id"))))).append("</b>：")
                    .append(html((String) m.get("content"))).append("</li>");
        }
        b.append("</ul>").append(n == 0 ? "<p>暂无评论</p>" : "")
                .append("<form method=\"post\"><input name=\"comment_contents\"><button type=\"submit\">评论</button></form></body></html>");
        c.type = "text/html; charset=utf-8";
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static int status(Map<String, Object> a) {
        long now = now();
        if (now < (long) a.get("act_start_date")) return 1;
        return now < (long) a.get("act_end_date") + (long) a.get("act_need_days") * DAY ? 2 : 3;
    }

    private static Map<String, Object> byId(int id) {
        for (Map<String, Object> a : activities) {
            if ((int) a.get("act_id") == id) return a;
        }
        return null;
    }

    private static Map<String, Object> enrolmentOf(int actId, String uid) {
        for (Map<String, Object> s : enrolments) {
            if ((int) s.get("sign_act_id") == actId && uid.equals(s.get("user_id"))) return s;
        }
        return null;
    }

    private static String name(Map<String, String> u) {
        if (u == null) return "";
        return !u.get("user_nickname").isEmpty() ? u.get("user_nickname") : u.get("user_name");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static long now() {
        return Instant.now().getEpochSecond();
    }

    private static long number(String s) {
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A cover picture whose colours follow from the key. */
    private static byte[] cover(String key) {
        int seed = key.hashCode(), w = 640, h = 480;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(80 + (seed & 0x7f), 150, 200), 0, h, new Color(40, 100 + (seed >> 8 & 0x7f), 60)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Map<String, Object> load() {
        try (InputStream raw = CollectServer.class.getResourceAsStream("activities.json")) {
            InputStream in = raw != null ? raw : new FileInputStream("stubs/server/collectserver/activities.json");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            in.close();
            return obj(new Projects.JsonReader(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).value());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("activities.json of the stand-in server cannot be read", e);
        }
    }
}

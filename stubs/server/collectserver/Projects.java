/*
 * Stand-in server, templates / projects / records / project media part: the field pool, templates,
 * form association and speech examples from templates.json, and the in-memory projects (keyed by the
 * client's sync_id), records (keyed by template and the client's record sync_id) and media rows that
 * public/upload_*back registers after an UpYun form upload. Reached through CollectServer.app().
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
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

import static collectserver.CollectServer.env;
import static collectserver.CollectServer.map;

final class Projects {

    static final String MEDIA_HOST = "http://cloudfile.media.example";
    /** Cover the server gives a project without one; the client recognises this path as the default banner. */
    static final String DEFAULT_COVER_KEY = "/home/tpl/kundb/img/ic_banner_default.jpg";
    private static final String NOT_LOGGED_IN = "您尚未登录，请先登录！";
    private static final String NO_PROJECT = "项目不存在或您没有加入到该项目";
    private static final List<String> PUBLIC_ROUTES = Arrays.asList("fpool/get_list", "recordtpl/get_tpl",
            "recordtpl/model_association", "speech/list", "recordtpl/get_proj");
    private static final List<String> ROUTES = Arrays.asList("project/get_list", "project/newinfo", "recordtpl/exit_proj",
            "recordtpl/sync_proj", "record/record_add", "record/record_update", "project/get_record_data",
            "record/get_record_list_new", "project/record_info", "record/record_delete", "project/get_record_photo",
            "project/get_record_video", "project/get_record_audio", "project/proj_photoadd", "project/proj_videoadd",
            "project/proj_audioadd", "public/upload_back", "public/upload_video_back", "public/upload_audio_back",
            "recordtpl/get_proj_data", "project/get_proj_data");
    /** Record columns that are the client's own bookkeeping, not template values. */
    private static final List<String> LOCAL_COLUMNS = Arrays.asList("id", "isSync", "relative_project_id", "addTime",
            "update_time", "sync_id", "proj_sync_id", "tpl", "special");
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());

    static Map<String, Object> content;
    static final List<Map<String, Object>> projects = new ArrayList<>();
    static final List<Map<String, Object>> records = new ArrayList<>();
    /** Registered files: kind 1 picture, 2 video, 3 audio. */
    static final List<Map<String, Object>> media = new ArrayList<>();
    private static int nextProjectId;
    private static int nextMediaId;

    private Projects() {
    }

    static void reset() {
        content = loadContent();
        projects.clear();
        records.clear();
        media.clear();
        nextProjectId = 101;
        nextMediaId = 5001;
        CollectServer.files.put(DEFAULT_COVER_KEY, defaultCover());
    }

    /** The reply for a route of this part, or null when the route is not one of them. */
    static Object handle(CollectServer.Call c) {
        String route = c.route();
        if (!PUBLIC_ROUTES.contains(route) && !ROUTES.contains(route)) return null;
        Map<String, String> me = c.user();
        switch (route) {
            case "fpool/get_list":
                return env(1, "获取成功", content.get("pool"));
            case "recordtpl/get_tpl":
                return templates(c);
            case "recordtpl/model_association":
                return list(content.get("model_association")).isEmpty() ? env(0, "暂无数据", null)
                        : env(1, "获取成功", content.get("model_association"));
            case "speech/list": {
                List<Object> out = new ArrayList<>();
                for (Object s : list(content.get("speech"))) {
                    if (out.size() < CollectServer.limit(c, 1000)) out.add(s);
                }
                return out.isEmpty() ? env(0, "暂无数据", null) : env(1, "获取成功", out);
            }
            case "recordtpl/get_proj":
                return getProject(c, me);
            default:
                break;
        }
        if (me == null) return env(-1, NOT_LOGGED_IN, null);
        String uid = me.get("user_id");
        switch (route) {
            case "project/get_list":
                return myProjects(c, uid);
            case "project/newinfo":
                return newInfo(c, uid);
            case "recordtpl/exit_proj":
                return exitProject(c, uid);
            case "recordtpl/sync_proj":
                return syncProject(c, uid);
            case "record/record_add":
            case "record/record_update":
                return saveRecord(c, uid, route.endsWith("update"));
            case "project/get_record_data":
                return projectRecords(c, uid);
            case "record/get_record_list_new":
                return myRecords(c, uid);
            case "project/record_info":
                return recordInfo(c, uid);
            case "record/record_delete":
                return deleteRecord(c, uid);
            case "project/get_record_photo":
                return projectMedia(c, uid, 1);
            case "project/get_record_video":
                return projectMedia(c, uid, 2);
            case "project/get_record_audio":
                return projectMedia(c, uid, 3);
            case "project/proj_photoadd":
                return addProjectMedia(c, uid, 1);
            case "project/proj_videoadd":
                return addProjectMedia(c, uid, 2);
            case "project/proj_audioadd":
                return addProjectMedia(c, uid, 3);
            case "public/upload_back":
                return registerMedia(c, uid, 1);
            case "public/upload_video_back":
                return registerMedia(c, uid, 2);
            case "public/upload_audio_back":
                return registerMedia(c, uid, 3);
            default:
                return statistics(c, uid);
        }
    }

    // ---------------------------------------------------------------- templates

    /** All templates (type -2) or those of one type, at most limit, with the category tree and the quick-record ids. */
    private static Object templates(CollectServer.Call c) {
        String type = c.p("type");
        List<Object> out = new ArrayList<>();
        for (Object o : list(content.get("templates"))) {
            Map<String, Object> t = obj(o);
            if (!type.isEmpty() && !type.equals("-2") && !type.equals(str(t.get("type")))) continue;
            if (out.size() < CollectServer.limit(c, 100)) out.add(t);
        }
        if (out.isEmpty()) return env(0, "暂无模板", null);
        Map<String, Object> r = env(1, "获取成功", out);
        r.put("cate_tree", content.get("cate_tree"));
        r.put("special", content.get("special"));
        return r;
    }

    static Map<String, Object> template(String id) {
        for (Object o : list(content.get("templates"))) {
            if (str(obj(o).get("id")).equals(id)) return obj(o);
        }
        return null;
    }

    /** The f of the last field of this template with the given style ("" when none), as the record form reads it. */
    static String fieldOfStyle(String tplId, String style) {
        Map<String, Object> t = template(tplId);
        String f = "";
        if (t == null) return f;
        for (Object o : list(t.get("fields"))) {
            if (style.equals(str(obj(o).get("style")))) f = str(obj(o).get("f"));
        }
        return f;
    }

    // ---------------------------------------------------------------- projects

    private static Object myProjects(CollectServer.Call c, String uid) {
        int queryType = CollectServer.intOr(c.p("query_type"), -1);
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> p : projects) {
            if (!isMember(p, uid)) continue;
            if (queryType > 0 && queryType != (int) p.get("proj_type")) continue;
            mine.add(p);
        }
        mine.sort(Comparator.comparingLong((Map<String, Object> p) -> (long) p.get("proj_date")).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : page(mine, c, 1000)) out.add(projectRow(p));
        Map<String, Object> r = out.isEmpty() ? env(0, "暂无数据", null) : env(1, "获取成功", out);
        r.put("page_total", String.valueOf(mine.size()));
        return r;
    }

    /** One project by sync_id (data[0]), or without sync_id the public projects, one page, sorted by sort. */
    private static Object getProject(CollectServer.Call c, Map<String, String> me) {
        String uid = me == null ? null : me.get("user_id");
        if (!c.p("sync_id").isEmpty()) {
            Map<String, Object> p = project(c.p("sync_id"));
            if (p == null || !canSee(p, uid)) {
                if (me == null && p != null) return env(-1, NOT_LOGGED_IN, null);
                return env(0, "项目不存在", null);
            }
            return env(1, "获取成功", new ArrayList<>(Arrays.asList(projectRow(p))));
        }
        if (CollectServer.intOr(c.p("type"), 3) != 3) return env(0, "参数错误", null);
        List<Map<String, Object>> open = new ArrayList<>();
        for (Map<String, Object> p : projects) {
            if ((int) p.get("proj_type") == 3) open.add(p);
        }
        int sort = CollectServer.intOr(c.p("sort"), 1);
        double lat = parseDouble(c.p("lat")), lon = parseDouble(c.p("lon"));
        Comparator<Map<String, Object>> newest = Comparator.comparingLong((Map<String, Object> p) -> (long) p.get("proj_date")).reversed();
        if (sort == 0) open.sort(Comparator.comparingInt((Map<String, Object> p) -> members(p).size()).reversed().thenComparing(newest));
        else if (sort == 2) open.sort(Comparator.comparingInt((Map<String, Object> p) -> projectRecords(p).size()).reversed().thenComparing(newest));
        else if (sort == 3) open.sort(Comparator.comparingDouble((Map<String, Object> p) -> distance(p, lat, lon)).thenComparing(newest));
        else open.sort(newest);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : page(open, c, 15)) out.add(projectRow(p));
        Map<String, Object> r = out.isEmpty() ? env(0, "暂无数据", null) : env(1, "获取成功", out);
        r.put("page_total", String.valueOf(open.size()));
        return r;
    }

    private static Object newInfo(CollectServer.Call c, String uid) {
        Map<String, Object> p = project(c.p("sync_id"));
        if (p == null || !canSee(p, uid)) return env(0, "项目不存在", null);
        int need = 0, sure = 0, done = 0;
        for (Map<String, Object> m : projectMedia(p)) {
            if ((int) m.get("kind") != 1) continue;
            Map<String, String> ident = ident(str(m.get("ident")));
            if (ident == null) need++;
            else if ("2".equals(m.get("ident_state"))) done++;
            else sure++;
        }
        return env(1, "获取成功", map("manager", isManager(p, uid) ? 1 : 0, "needIdentNum", String.valueOf(need),
                "sureIndentNum", String.valueOf(sure), "complateIdentNum", String.valueOf(done), "tpl_id", str(p.get("tpl_id"))));
    }

    private static Object exitProject(CollectServer.Call c, String uid) {
        Map<String, Object> p = project(c.p("sync_id"));
        if (p == null || !isMember(p, uid)) return env(0, NO_PROJECT, null);
        if (uid.equals(p.get("proj_userid"))) {
            // the creator leaving deletes the project (the app's 删除项目)
            projects.remove(p);
            return env(1, "项目已删除", null);
        }
        members(p).remove(uid);
        managers(p).remove(uid);
        return env(1, "已退出项目", null);
    }

    /**
     * join=1: the caller joins the project with this sync_id. Otherwise the project is created with
     * the client's sync_id (the caller becomes owner and first member) or, for its owner or a
     * manager, updated.
     */
    private static Object syncProject(CollectServer.Call c, String uid) {
        String syncId = c.p("sync_id");
        if (syncId.isEmpty()) return env(0, "项目标识不能为空", null);
        Map<String, Object> p = project(syncId);
        long now = Instant.now().getEpochSecond();
        if (c.p("join").equals("1")) {
            if (p == null) return env(0, "项目不存在", null);
            if (isMember(p, uid)) return env(1, "您已加入该项目", map("id", str(p.get("id")), "sync_id", syncId));
            if ((int) p.get("proj_type") == 1) return env(0, "私人项目不能加入", null);
            members(p).add(uid);
            Notices.add(str(p.get("proj_userid")), uid, Notices.JOIN, "加入了项目", str(p.get("proj_name")), "project", syncId);
            return env(1, "加入成功", map("id", str(p.get("id")), "sync_id", syncId));
        }
        if (p != null && !isManager(p, uid)) return env(0, "您没有权限修改该项目", null);
        String name = c.p("proj_name"), tplId = c.p("tpl_id"), cover = c.p("proj_ico");
        int type = CollectServer.intOr(c.p("proj_type"), 0);
        if (name.isEmpty()) return env(0, "项目名称不能为空", null);
        if (name.length() > 50) return env(0, "项目名称不能超过50个字", null);
        if (type < 1 || type > 3) return env(0, "项目类型错误", null);
        if (template(tplId) == null) return env(0, "记录模板不存在", null);
        if (p != null && !tplId.equals(str(p.get("tpl_id")))) return env(0, "项目的记录模板不能修改", null);
        if (!cover.isEmpty() && !cover.startsWith("http://")) return env(0, "封面地址不正确", null);
        for (String k : new String[]{"proj_firstlat", "proj_firstlon", "proj_lastlat", "proj_lastlon", "proj_width"}) {
            if (!c.p(k).isEmpty() && Double.isNaN(parseDouble(c.p(k)))) return env(0, "项目范围参数错误", null);
        }
        boolean created = p == null;
        if (created) {
            p = new LinkedHashMap<>();
            p.put("id", nextProjectId++);
            p.put("sync_id", syncId);
            p.put("proj_userid", uid);
            p.put("members", new ArrayList<>(Arrays.asList(uid)));
            p.put("managers", new ArrayList<>(Arrays.asList(uid)));
            long date = seconds(c.p("proj_date"));
            p.put("proj_date", date > 0 ? date : now);
            p.put("tpl_id", tplId);
            projects.add(p);
        }
        p.put("proj_type", type);
        p.put("proj_name", name);
        p.put("proj_remark", c.p("proj_remark"));
        p.put("proj_unit", c.p("proj_unit"));
        for (String k : new String[]{"proj_firstlat", "proj_firstlon", "proj_lastlat", "proj_lastlon", "proj_width"}) {
            p.put(k, c.p(k).isEmpty() ? "0" : c.p(k));
        }
        p.put("proj_area", c.p("proj_area"));
        p.put("proj_area_ids", c.p("proj_area_ids"));
        if (!cover.isEmpty() || created) p.put("proj_ico", cover);
        p.put("sync_date", now);
        return env(1, created ? "项目已创建" : "项目已更新", map("id", str(p.get("id")), "sync_id", syncId, "sync_date", String.valueOf(now)));
    }

    /** A project as every project list of the client reads it (numbers as strings, proj_data a JSON text). */
    private static Map<String, Object> projectRow(Map<String, Object> p) {
        Map<String, String> owner = CollectServer.byKey("user_id", str(p.get("proj_userid")));
        Map<String, Object> t = template(str(p.get("tpl_id")));
        List<Object> memb = new ArrayList<>();
        for (String id : members(p)) {
            Map<String, String> u = CollectServer.byKey("user_id", id);
            if (u != null) memb.add(map("user_id", id, "headimg", u.get("user_ico"), "user_name", displayName(u)));
        }
        int photos = 0;
        for (Map<String, Object> m : projectMedia(p)) {
            if ((int) m.get("kind") == 1) photos++;
        }
        String cover = str(p.get("proj_ico"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", str(p.get("id")));
        r.put("proj_type", str(p.get("proj_type")));
        r.put("proj_name", p.get("proj_name"));
        r.put("proj_date", str(p.get("proj_date")));
        r.put("tpl_id", str(p.get("tpl_id")));
        r.put("tpl_name_zh", t == null ? "" : str(t.get("name_zh")));
        r.put("tpl_name", t == null ? "" : str(t.get("name")));
        r.put("proj_ico", new ArrayList<>(Arrays.asList(cover.isEmpty() ? MEDIA_HOST + DEFAULT_COVER_KEY : cover)));
        r.put("proj_userid", str(p.get("proj_userid")));
        r.put("user", owner == null ? "" : displayName(owner));
        r.put("headimg", owner == null ? "" : owner.get("user_ico"));
        r.put("proj_unit", p.get("proj_unit"));
        r.put("proj_remark", p.get("proj_remark"));
        r.put("sync_id", p.get("sync_id"));
        r.put("proj_memb_info", memb);
        r.put("member_num", String.valueOf(memb.size()));
        for (String k : new String[]{"proj_firstlat", "proj_firstlon", "proj_lastlat", "proj_lastlon", "proj_width"}) r.put(k, str(p.get(k)));
        r.put("proj_area", p.get("proj_area"));
        r.put("proj_area_ids", p.get("proj_area_ids"));
        r.put("sync_date", str(p.get("sync_date")));
        r.put("proj_data", CollectServer.json(map("record_number", String.valueOf(projectRecords(p).size()), "photo_number", String.valueOf(photos))));
        return r;
    }

    static Map<String, Object> project(String syncId) {
        for (Map<String, Object> p : projects) {
            if (p.get("sync_id").equals(syncId)) return p;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<String> members(Map<String, Object> p) {
        return (List<String>) p.get("members");
    }

    @SuppressWarnings("unchecked")
    static List<String> managers(Map<String, Object> p) {
        return (List<String>) p.get("managers");
    }

    static boolean isMember(Map<String, Object> p, String uid) {
        return uid != null && members(p).contains(uid);
    }

    static boolean isManager(Map<String, Object> p, String uid) {
        return uid != null && (uid.equals(p.get("proj_userid")) || managers(p).contains(uid));
    }

    /** Public projects are open to everybody, team projects to logged-in users (who may join), private ones to members. */
    static boolean canSee(Map<String, Object> p, String uid) {
        int type = (int) p.get("proj_type");
        return type == 3 || (uid != null && (type == 2 || isMember(p, uid)));
    }

    private static double distance(Map<String, Object> p, double lat, double lon) {
        if (Double.isNaN(lat) || Double.isNaN(lon)) return 0;
        double plat = (parseDouble(str(p.get("proj_firstlat"))) + parseDouble(str(p.get("proj_lastlat")))) / 2;
        double plon = (parseDouble(str(p.get("proj_firstlon"))) + parseDouble(str(p.get("proj_lastlon")))) / 2;
        if (Double.isNaN(plat) || Double.isNaN(plon) || (plat == 0 && plon == 0)) return Double.MAX_VALUE;
        double dLat = Math.toRadians(plat - lat), dLon = Math.toRadians(plon - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(plat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- records

    /**
     * record_add / record_update: the template columns of one record, keyed by tpl and the client's
     * sync_id. Either call stores the record (a repeated add updates, an update of a record the
     * server lost adds it again); only its author or the project's managers may change it.
     */
    private static Object saveRecord(CollectServer.Call c, String uid, boolean update) {
        String tpl = c.p("tpl"), syncId = c.p("sync_id"), projSync = c.p("proj_sync_id");
        if (template(tpl) == null) return env(0, "记录模板不存在", null);
        if (!syncId.matches("\\d+_\\d+")) return env(0, "记录标识不正确", null);
        boolean special = c.p("special").equals("1");
        Map<String, Object> p = null;
        if (!special) {
            p = project(projSync);
            if (p == null || !isMember(p, uid)) return env(0, NO_PROJECT, null);
            if (!tpl.equals(str(p.get("tpl_id")))) return env(0, "记录模板与项目模板不一致", null);
        }
        Map<String, Object> r = record(tpl, syncId);
        if (r != null && !r.get("user_id").equals(uid)) {
            Map<String, Object> rp = project(str(r.get("proj_sync_id")));
            if (rp == null || !isManager(rp, uid)) return env(0, "您没有权限修改该记录", null);
        }
        long now = Instant.now().getEpochSecond();
        boolean created = r == null;
        if (created) {
            r = new LinkedHashMap<>();
            r.put("tpl", tpl);
            r.put("sync_id", syncId);
            r.put("user_id", uid);
            long added = seconds(c.p("addTime"));
            r.put("add_time", added > 0 ? added : seconds(syncId.substring(syncId.indexOf('_') + 1)));
            r.put("values", new LinkedHashMap<String, String>());
            records.add(r);
        }
        r.put("proj_sync_id", special ? "" : projSync);
        r.put("special", special ? 1 : 0);
        r.put("update_time", now);
        Map<String, String> values = values(r);
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            if (!LOCAL_COLUMNS.contains(e.getKey())) values.put(e.getKey(), e.getValue());
        }
        return env(1, created && !update ? "记录已添加" : "记录已更新", map("sync_id", syncId, "tpl", tpl, "update_time", String.valueOf(now)));
    }

    private static Object projectRecords(CollectServer.Call c, String uid) {
        Map<String, Object> p = project(c.p("sync_id"));
        if (p == null || !canSee(p, uid)) return env(0, "项目不存在", null);
        return recordPage(c, projectRecords(p), 100);
    }

    /** The caller's records of one template (tpl in the query); special=1 only the quick records. */
    private static Object myRecords(CollectServer.Call c, String uid) {
        String tpl = c.p("tpl");
        if (template(tpl) == null) return env(0, "记录模板不存在", null);
        boolean special = c.p("special").equals("1");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> r : records) {
            if (r.get("tpl").equals(tpl) && r.get("user_id").equals(uid) && (!special || (int) r.get("special") == 1)) mine.add(r);
        }
        return recordPage(c, mine, 100);
    }

    private static Object recordPage(CollectServer.Call c, List<Map<String, Object>> all, int defLimit) {
        all.sort(Comparator.comparingLong((Map<String, Object> r) -> (long) r.get("add_time")).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : page(all, c, defLimit)) out.add(recordRow(r));
        Map<String, Object> reply = out.isEmpty() ? env(0, "暂无数据", null) : env(1, "获取成功", out);
        reply.put("page_total", String.valueOf(all.size()));
        return reply;
    }

    /** A record in the lists: title (identification, else collection number, else template name), first photo, date, region. */
    private static Map<String, Object> recordRow(Map<String, Object> r) {
        Map<String, String> values = values(r);
        String tpl = str(r.get("tpl"));
        Map<String, String> ident = ident(values.get(fieldOfStyle(tpl, "ident")));
        String title = ident != null ? ident.get("name_zh").isEmpty() ? ident.get("name") : ident.get("name_zh") : "";
        if (title.isEmpty()) title = nz(values.get("coll_no"));
        if (title.isEmpty()) title = "未鉴定" + str(template(tpl).get("name_zh"));
        String photo = "";
        for (Map<String, Object> m : recordMedia(r)) {
            if ((int) m.get("kind") == 1) {
                photo = str(m.get("uf_src"));
                break;
            }
        }
        long date = seconds(values.get(fieldOfStyle(tpl, "date")));
        String region = nz(values.get("region_name"));
        if (region.isEmpty()) region = nz(values.get("location"));
        Map<String, String> u = CollectServer.byKey("user_id", str(r.get("user_id")));
        return map("title", title, "photo", photo, "date", DAY_TIME.format(Instant.ofEpochSecond(date > 0 ? date : (long) r.get("add_time"))),
                "region", region, "sync_id", r.get("sync_id"), "tpl", Integer.valueOf(tpl), "time", r.get("add_time"),
                "status", ident == null ? 0 : 1, "user_id", str(r.get("user_id")), "user_name", u == null ? "" : displayName(u));
    }

    /** One record: its columns (strings) with update_time, and its photos, videos and audios. */
    private static Object recordInfo(CollectServer.Call c, String uid) {
        Map<String, Object> r = record(c.p("tpl"), c.p("id"));
        if (r == null) return env(0, "记录不存在", null);
        if (!canRead(r, uid)) return env(0, "您没有权限查看该记录", null);
        Map<String, Object> data = new LinkedHashMap<>(values(r));
        data.put("update_time", String.valueOf(r.get("update_time")));
        Map<String, Object> reply = env(1, "获取成功", data);
        List<Object> photos = new ArrayList<>(), videos = new ArrayList<>(), audios = new ArrayList<>();
        for (Map<String, Object> m : recordMedia(r)) {
            Map<String, Object> row = map("uf_id", str(m.get("uf_id")), "uf_src", m.get("uf_src"), "uf_date", str(m.get("uf_date")),
                    "sync_id", m.get("sync_id"), "uf_show", str(m.get("uf_show")), "lat", m.get("lat"), "lon", m.get("lon"),
                    "ident_name", m.get("ident"), "uf_is_ident", ident(str(m.get("ident"))) == null ? "0" : "1",
                    "uf_width", str(m.get("width")), "uf_height", str(m.get("height")), "uf_duration", str(m.get("duration")),
                    "uf_size", str(m.get("size")), "uf_cover", m.get("cover"));
            int kind = (int) m.get("kind");
            (kind == 1 ? photos : kind == 2 ? videos : audios).add(row);
        }
        reply.put("photos", photos);
        reply.put("videos", videos);
        reply.put("audios", audios);
        return reply;
    }

    /** Deletes a record of its author (or of a manager of its project); a sync_id the server does not hold comes back as top-level id. */
    private static Object deleteRecord(CollectServer.Call c, String uid) {
        String syncId = c.p("id");
        Map<String, Object> r = record(c.p("tpl"), syncId);
        if (r == null) {
            Map<String, Object> reply = env(0, "记录不存在或已删除", null);
            reply.put("id", syncId);
            return reply;
        }
        if (!r.get("user_id").equals(uid)) {
            Map<String, Object> p = project(str(r.get("proj_sync_id")));
            if (p == null || !isManager(p, uid)) return env(0, "您没有权限删除该记录", null);
        }
        for (Map<String, Object> m : recordMedia(r)) syncIds(m, "record_sync_ids").remove(syncId);
        records.remove(r);
        return env(1, "删除成功", map("id", syncId));
    }

    static Map<String, Object> record(String tpl, String syncId) {
        for (Map<String, Object> r : records) {
            if (r.get("tpl").equals(tpl) && r.get("sync_id").equals(syncId)) return r;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> values(Map<String, Object> r) {
        return (Map<String, String>) r.get("values");
    }

    static List<Map<String, Object>> projectRecords(Map<String, Object> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : records) {
            if (p.get("sync_id").equals(r.get("proj_sync_id"))) out.add(r);
        }
        return out;
    }

    private static boolean canRead(Map<String, Object> r, String uid) {
        if (r.get("user_id").equals(uid)) return true;
        Map<String, Object> p = project(str(r.get("proj_sync_id")));
        return p != null && canSee(p, uid);
    }

    // ---------------------------------------------------------------- media

    /**
     * public/upload_back (picture), upload_video_back, upload_audio_back: registers a file already
     * stored on the media host. A repeated sync_id of the same user updates that row.
     */
    private static Object registerMedia(CollectServer.Call c, String uid, int kind) {
        String src = c.p("uf_src"), syncId = c.p("sync_id");
        if (!src.startsWith(MEDIA_HOST + "/")) return env(0, "文件地址不正确", null);
        if (!CollectServer.files.containsKey(src.substring(MEDIA_HOST.length()))) return env(0, "文件尚未上传", null);
        if (syncId.isEmpty()) return env(0, "文件标识不能为空", null);
        Map<String, Object> m = null;
        for (Map<String, Object> x : media) {
            if (x.get("sync_id").equals(syncId) && x.get("user_id").equals(uid) && (int) x.get("kind") == kind) m = x;
        }
        if (m == null) {
            m = new LinkedHashMap<>();
            m.put("uf_id", nextMediaId++);
            m.put("kind", kind);
            m.put("sync_id", syncId);
            m.put("user_id", uid);
            m.put("proj_sync_ids", new ArrayList<String>());
            m.put("record_sync_ids", new ArrayList<String>());
            m.put("ident_state", "0");
            media.add(m);
        }
        long date = seconds(c.p("uf_date"));
        m.put("uf_src", src);
        m.put("uf_date", date > 0 ? date : Instant.now().getEpochSecond());
        m.put("uf_show", c.p("uf_show").equals("0") ? 0 : 1);
        m.put("tpl", c.p("tpl"));
        m.put("is_affair", c.p("is_affair").equals("1") ? 1 : 0);
        m.put("track_id", c.p("track_id"));
        m.put("lat", c.p("lat").isEmpty() ? "0" : c.p("lat"));
        m.put("lon", c.p("lon").isEmpty() ? "0" : c.p("lon"));
        m.put("ident", c.p("ident"));
        m.put("describe", c.p("describe"));
        m.put("cover", c.p("cover"));
        m.put("width", CollectServer.intOr(c.p("width"), 0));
        m.put("height", CollectServer.intOr(c.p("height"), 0));
        m.put("duration", CollectServer.intOr(c.p("duration"), 0));
        m.put("size", longOr(c.p("size"), CollectServer.files.get(src.substring(MEDIA_HOST.length())).length));
        addAll(syncIds(m, "proj_sync_ids"), c.p("proj_sync_id"));
        addAll(syncIds(m, "record_sync_ids"), c.p("record_sync_id"));
        return env(1, "上传成功", map("uf_id", str(m.get("uf_id")), "sync_id", syncId, "uf_src", src));
    }

    /** proj_photoadd / proj_videoadd / proj_audioadd: ids (JSON array of media sync_ids) join the project's media. */
    private static Object addProjectMedia(CollectServer.Call c, String uid, int kind) {
        Map<String, Object> p = project(c.p("sync_id"));
        if (p == null || !isMember(p, uid)) return env(0, NO_PROJECT, null);
        List<Object> ids;
        try {
            ids = list(new JsonReader(c.p("ids")).value());
        } catch (RuntimeException e) {
            return env(0, "ids参数格式错误", null);
        }
        int added = 0;
        for (Object id : ids) {
            for (Map<String, Object> m : media) {
                if (m.get("sync_id").equals(str(id)) && (int) m.get("kind") == kind && m.get("user_id").equals(uid)) {
                    List<String> in = syncIds(m, "proj_sync_ids");
                    if (!in.contains(str(p.get("sync_id")))) {
                        in.add(str(p.get("sync_id")));
                        added++;
                    }
                }
            }
        }
        return env(1, "添加成功", map("num", added));
    }

    private static Object projectMedia(CollectServer.Call c, String uid, int kind) {
        Map<String, Object> p = project(c.p("sync_id"));
        if (p == null || !canSee(p, uid)) return env(0, "项目不存在", null);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> m : projectMedia(p)) {
            if ((int) m.get("kind") == kind) all.add(m);
        }
        all.sort(Comparator.comparingLong((Map<String, Object> m) -> (long) m.get("uf_date")).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : page(all, c, 100)) {
            out.add(map("uf_id", str(m.get("uf_id")), "uf_src", m.get("uf_src"), "uf_date", m.get("uf_date"), "sync_id", m.get("sync_id"),
                    "uf_show", str(m.get("uf_show")), "uf_duration", str(m.get("duration")), "uf_cover", m.get("cover")));
        }
        Map<String, Object> reply = out.isEmpty() ? env(0, "暂无数据", null) : env(1, "获取成功", out);
        reply.put("page_total", String.valueOf(all.size()));
        return reply;
    }

    /** Media added to the project, or attached to one of its records. */
    static List<Map<String, Object>> projectMedia(Map<String, Object> p) {
        Set<Map<String, Object>> out = new LinkedHashSet<>();
        for (Map<String, Object> m : media) {
            if (syncIds(m, "proj_sync_ids").contains(str(p.get("sync_id")))) out.add(m);
        }
        for (Map<String, Object> r : projectRecords(p)) out.addAll(recordMedia(r));
        return new ArrayList<>(out);
    }

    static List<Map<String, Object>> recordMedia(Map<String, Object> r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : media) {
            String tpl = str(m.get("tpl"));
            if ((tpl.isEmpty() || tpl.equals("0") || tpl.equals(r.get("tpl"))) && syncIds(m, "record_sync_ids").contains(str(r.get("sync_id")))) {
                out.add(m);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<String> syncIds(Map<String, Object> m, String key) {
        return (List<String>) m.get(key);
    }

    private static void addAll(List<String> to, String commaList) {
        for (String s : commaList.split(",")) {
            if (!s.trim().isEmpty() && !to.contains(s.trim())) to.add(s.trim());
        }
    }

    // ---------------------------------------------------------------- statistics

    /**
     * recordtpl/get_proj_data and project/get_proj_data: type 0 recent records, 1 identifiers,
     * 2 identified species, 3 observers; uid narrows to one member; page_total is the item count.
     */
    private static Object statistics(CollectServer.Call c, String uid) {
        Map<String, Object> p = project(c.p("sync_id"));
        if (p == null || !canSee(p, uid)) return env(0, "项目不存在", null);
        String only = c.p("uid");
        List<Map<String, Object>> recs = new ArrayList<>(), files = new ArrayList<>();
        for (Map<String, Object> r : projectRecords(p)) {
            if (only.isEmpty() || only.equals(r.get("user_id"))) recs.add(r);
        }
        for (Map<String, Object> m : projectMedia(p)) {
            if (only.isEmpty() || only.equals(m.get("user_id"))) files.add(m);
        }
        List<Map<String, Object>> items = new ArrayList<>();
        int type = CollectServer.intOr(c.p("type"), 0);
        if (type == 0) {
            recs.sort(Comparator.comparingLong((Map<String, Object> r) -> (long) r.get("add_time")).reversed());
            for (Map<String, Object> r : recs) items.add(recordRow(r));
        } else if (type == 2) {
            Map<String, Map<String, Object>> species = new LinkedHashMap<>();
            Map<String, Set<String>> images = new HashMap<>();
            for (Map<String, Object> r : recs) {
                Map<String, String> id = ident(values(r).get(fieldOfStyle(str(r.get("tpl")), "ident")));
                if (id != null) countSpecies(species, images, id, str(recordRow(r).get("photo")));
            }
            for (Map<String, Object> m : files) {
                Map<String, String> id = ident(str(m.get("ident")));
                if (id != null && (int) m.get("kind") == 1) countSpecies(species, images, id, str(m.get("uf_src")));
            }
            items.addAll(species.values());
            items.sort(Comparator.comparingInt((Map<String, Object> s) -> Integer.parseInt(str(s.get("imgcount")))).reversed());
        } else {
            Map<String, Map<String, Object>> people = new LinkedHashMap<>();
            if (type == 3) {
                for (String m : members(p)) {
                    if (only.isEmpty() || only.equals(m)) person(people, m);
                }
            }
            for (Map<String, Object> r : recs) {
                if (type == 3) bump(person(people, str(r.get("user_id"))), "record_total");
                Map<String, String> id = ident(values(r).get(fieldOfStyle(str(r.get("tpl")), "ident")));
                if (id != null && type == 3) bump(person(people, str(r.get("user_id"))), "ident_total");
                if (id != null && type == 1 && !id.get("user_id").isEmpty()) {
                    Map<String, Object> who = person(people, id.get("user_id"));
                    bump(who, "ident_total");
                    remember(who, id, str(recordRow(r).get("photo")));
                }
            }
            for (Map<String, Object> m : files) {
                if ((int) m.get("kind") != 1) continue;
                if (type == 3) bump(person(people, str(m.get("user_id"))), "photo_total");
                Map<String, String> id = ident(str(m.get("ident")));
                if (id != null && type == 3) bump(person(people, str(m.get("user_id"))), "ident_total");
                if (id != null && !id.get("user_id").isEmpty() && type == 1) {
                    Map<String, Object> who = person(people, id.get("user_id"));
                    bump(who, "photo_ident_total");
                    bump(who, "ident_total");
                    remember(who, id, str(m.get("uf_src")));
                }
            }
            for (Map<String, Object> who : people.values()) {
                if (CollectServer.byKey("user_id", str(who.get("user_id"))) != null) items.add(who);
            }
            String key = type == 1 ? "ident_total" : "record_total";
            items.sort(Comparator.comparingInt((Map<String, Object> w) -> Integer.parseInt(str(w.get(key)))).reversed());
        }
        List<Object> out = new ArrayList<>(page(items, c, 8));
        Map<String, Object> reply = out.isEmpty() ? env(0, "暂无数据", null) : env(1, "获取成功", out);
        reply.put("page_total", String.valueOf(items.size()));
        return reply;
    }

    /** One identified species: its first image and the number of distinct images showing it. */
    private static void countSpecies(Map<String, Map<String, Object>> species, Map<String, Set<String>> images, Map<String, String> id, String src) {
        String key = id.get("name_zh") + "|" + id.get("name");
        Map<String, Object> s = species.get(key);
        if (s == null) {
            s = map("ident_name_zh", id.get("name_zh"), "ident_name", id.get("name"), "ident_species_id", id.get("id"), "uf_src", src, "imgcount", "0");
            species.put(key, s);
            images.put(key, new LinkedHashSet<>());
        }
        if (str(s.get("uf_src")).isEmpty()) s.put("uf_src", src);
        if (!src.isEmpty()) images.get(key).add(src);
        s.put("imgcount", String.valueOf(images.get(key).size()));
    }

    private static Map<String, Object> person(Map<String, Map<String, Object>> people, String uid) {
        Map<String, Object> who = people.get(uid);
        if (who == null) {
            Map<String, String> u = CollectServer.byKey("user_id", uid);
            who = map("user_id", uid, "user_head", u == null ? "" : u.get("user_ico"), "user_name", u == null ? "" : displayName(u),
                    "user_truename", u == null ? "" : u.get("user_truename"), "user_phone", u == null ? "" : u.get("user_phone"), "photo_total", "0", "record_total", "0",
                    "ident_total", "0", "photo_ident_total", "0", "uf_src", "", "ident_name", "", "ident_name_zh", "");
            people.put(uid, who);
        }
        return who;
    }

    private static void bump(Map<String, Object> who, String key) {
        who.put(key, String.valueOf(Integer.parseInt(str(who.get(key))) + 1));
    }

    private static void remember(Map<String, Object> who, Map<String, String> id, String src) {
        if (!str(who.get("uf_src")).isEmpty() || src.isEmpty()) return;
        who.put("uf_src", src);
        who.put("ident_name", id.get("name"));
        who.put("ident_name_zh", id.get("name_zh"));
    }

    /**
     * An identification as the client keeps it: the flat list [identId, level, userId, userName,
     * date, status, extra1, extra2, "latin|label|prob"], the old nested [[name, ...]] or a bare name.
     * Null when there is none.
     */
    static Map<String, String> ident(String raw) {
        if (raw == null || raw.trim().isEmpty() || raw.trim().equals("[]") || raw.trim().equals("null")) return null;
        String name = raw.trim(), id = "0", user = "";
        if (name.startsWith("[")) {
            try {
                List<Object> a = list(new JsonReader(name).value());
                if (!a.isEmpty() && a.get(0) instanceof List) {
                    List<Object> in = list(a.get(0));
                    name = in.isEmpty() ? "" : str(in.get(0));
                    if (in.size() > 3) {
                        id = str(in.get(1));
                        user = str(in.get(3));
                    }
                } else if (a.size() >= 9) {
                    id = str(a.get(0));
                    user = str(a.get(2));
                    name = str(a.get(8));
                } else {
                    name = a.isEmpty() ? "" : str(a.get(a.size() - 1));
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        String[] parts = name.split("\\|", -1);
        String latin = parts.length > 1 ? parts[0].trim() : "", zh = parts.length > 1 ? parts[1].trim() : name.trim();
        if (latin.isEmpty() && zh.isEmpty()) return null;
        Map<String, String> out = new HashMap<>();
        out.put("id", id.isEmpty() ? "0" : id);
        out.put("name", latin);
        out.put("name_zh", zh);
        out.put("user_id", user.matches("\\d+") ? user : "");
        return out;
    }

    // ---------------------------------------------------------------- helpers

    static <T> List<T> page(List<T> all, CollectServer.Call c, int defLimit) {
        int limit = CollectServer.limit(c, defLimit), from = (Math.max(1, CollectServer.intOr(c.p("page"), 1)) - 1) * limit;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    static String displayName(Map<String, String> u) {
        for (String k : new String[]{"user_truename", "user_nickname", "user_name"}) {
            if (u.get(k) != null && !u.get(k).isEmpty()) return u.get(k);
        }
        return "";
    }

    /** Unix seconds from a text in seconds or milliseconds; 0 when it is no number. */
    private static long seconds(String s) {
        long v = longOr(s, 0);
        return v > 100000000000L ? v / 1000 : Math.max(0, v);
    }

    private static long longOr(String s, long def) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && !((Double) o).isInfinite()) return String.valueOf(((Double) o).longValue());
        return o.toString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static Map<String, Object> loadContent() {
        try (InputStream raw = CollectServer.class.getResourceAsStream("templates.json")) {
            InputStream in = raw != null ? raw : new FileInputStream("stubs/server/collectserver/templates.json");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            in.close();
            String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            return obj(new JsonReader(text).value());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("templates.json of the stand-in server cannot be read", e);
        }
    }

    /** The default project banner: a green gradient with a mountain line. */
    private static byte[] defaultCover() {
        BufferedImage img = new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(120, 180, 140), 0, 320, new Color(40, 100, 70)));
        g.fillRect(0, 0, 640, 320);
        g.setColor(new Color(230, 240, 230));
        g.fillPolygon(new int[]{0, 160, 260, 380, 470, 640, 640, 0}, new int[]{260, 120, 200, 90, 170, 110, 320, 320}, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Reads JSON into LinkedHashMap, ArrayList, String, Long, Double, Boolean and null. */
    static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            Object v = next();
            space();
            if (i != s.length()) throw error();
            return v;
        }

        private Object next() {
            space();
            if (i >= s.length()) throw error();
            char ch = s.charAt(i);
            if (ch == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (peek('}')) return m;
                do {
                    space();
                    if (!peek('"')) throw error();
                    i--;
                    String key = string();
                    space();
                    if (!peek(':')) throw error();
                    m.put(key, next());
                    space();
                } while (peek(','));
                if (!peek('}')) throw error();
                return m;
            }
            if (ch == '[') {
                List<Object> a = new ArrayList<>();
                i++;
                space();
                if (peek(']')) return a;
                do {
                    a.add(next());
                    space();
                } while (peek(','));
                if (!peek(']')) throw error();
                return a;
            }
            if (ch == '"') return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw error();
            try {
                return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (i < s.length()) {
                char ch = s.charAt(i++);
                if (ch == '"') return b.toString();
                if (ch != '\\') {
                    b.append(ch);
                    continue;
                }
                if (i >= s.length()) break;
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw error();
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e);
                }
            }
            throw error();
        }

        private boolean peek(char ch) {
            if (i < s.length() && s.charAt(i) == ch) {
                i++;
                return true;
            }
            return false;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i);
        }
    }
}

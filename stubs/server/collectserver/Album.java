/*
 * Stand-in server, album part: the session user's media rows of Projects (registered by
 * public/upload_*back) as "my album" (media/get_list), their delete and public/closed calls, the
 * identifications users give them (album/batch_ident, album/photo_ident) with the reads of those
 * identifications, and the mobile page of one media item. Taxon names come from the species
 * section of seed.tsv. Reached through CollectServer.app().
 */
package collectserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static collectserver.CollectServer.env;
import static collectserver.CollectServer.map;
import static collectserver.Projects.str;

final class Album {

    private static final List<String> ROUTES = Arrays.asList("media/get_list", "album/album_delete", "video/video_delete",
            "audio/audio_delete", "album/album_openview", "album/album_closeview", "album/batch_ident", "album/photo_ident",
            "album/ident_list", "album/get_photo_info", "album/photo");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault());
    private static List<Map<String, String>> species;
    private static int nextIdentId = 9001;

    private Album() {
    }

    static boolean handles(CollectServer.Call c) {
        return ROUTES.contains(c.route());
    }

    static Object handle(CollectServer.Call c) {
        Map<String, String> me = c.user();
        if (c.route().equals("album/photo")) return page(c, me);
        if (me == null) return env(-1, "您尚未登录，请先登录！", null);
        String uid = me.get("user_id");
        switch (c.route()) {
            case "media/get_list":
                return myMedia(c, uid);
            case "album/album_delete":
                return delete(c, uid, 1);
            case "video/video_delete":
                return delete(c, uid, 2);
            case "audio/audio_delete":
                return delete(c, uid, 3);
            case "album/album_openview":
            case "album/album_closeview":
                return show(c, uid, c.route().endsWith("openview") ? 1 : 0);
            case "album/batch_ident":
                return batchIdent(c, me);
            case "album/photo_ident":
                return photoIdent(c, me);
            case "album/ident_list":
                return identList(c, uid);
            default:
                return photoInfo(c, uid);
        }
    }

    /** The caller's media of one kind (type 1 picture, 2 video, 3 audio), newest first, one page. */
    private static Object myMedia(CollectServer.Call c, String uid) {
        int kind = CollectServer.intOr(c.p("type"), 1);
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> m : Projects.media) {
            if (m.get("user_id").equals(uid) && (int) m.get("kind") == kind) mine.add(m);
        }
        mine.sort(Comparator.comparingLong((Map<String, Object> m) -> (long) m.get("uf_date")).reversed());
        int limit = CollectServer.limit(c, 100), from = (Math.max(1, CollectServer.intOr(c.p("page"), 1)) - 1) * limit;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < mine.size() && i < from + limit; i++) {
            Map<String, Object> m = mine.get(i);
            out.add(map("uf_id", str(m.get("uf_id")), "uf_src", m.get("uf_src"), "uf_date", m.get("uf_date"), "sync_id", m.get("sync_id"),
                    "uf_duration", m.get("duration"), "uf_cover", str(m.get("cover")), "uf_show", str(m.get("uf_show"))));
        }
        Map<String, Object> reply = out.isEmpty() ? env(0, "暂无数据", null) : env(1, "获取成功", out);
        reply.put("page_total", String.valueOf(mine.size()));
        return reply;
    }

    /** id: comma list of sync_ids, cloud ids or file URLs of the caller's media of this kind (or of a project they manage); the rows and their files go. */
    private static Object delete(CollectServer.Call c, String uid, int kind) {
        List<Map<String, Object>> gone = new ArrayList<>();
        for (String key : c.p("id").split(",")) {
            Map<String, Object> m = find(key.trim(), kind);
            if (m != null && (m.get("user_id").equals(uid) || ProjectReview.manages(m, uid)) && !gone.contains(m)) gone.add(m);
        }
        if (gone.isEmpty()) return env(0, "素材不存在或已删除", null);
        for (Map<String, Object> m : gone) {
            Projects.media.remove(m);
            CollectServer.files.remove(str(m.get("uf_src")).substring(Projects.MEDIA_HOST.length()));
            if (!str(m.get("cover")).startsWith(Projects.MEDIA_HOST)) continue;
            CollectServer.files.remove(str(m.get("cover")).substring(Projects.MEDIA_HOST.length()));
        }
        return env(1, "删除成功", map("num", gone.size()));
    }

    /** id: comma list of cloud ids (uf_id) of the caller's media or of a project they manage; each becomes public (1) or closed (0). */
    private static Object show(CollectServer.Call c, String uid, int show) {
        int n = 0;
        for (String id : c.p("id").split(",")) {
            for (Map<String, Object> m : Projects.media) {
                if (str(m.get("uf_id")).equals(id.trim()) && (m.get("user_id").equals(uid) || ProjectReview.manages(m, uid))) {
                    m.put("uf_show", show);
                    n++;
                }
            }
        }
        return n == 0 ? env(0, "素材不存在", null) : env(1, show == 1 ? "已设为公开" : "已设为不公开", map("num", n));
    }

    /** photos: JSON array of picture sync_ids or URLs; identname (free text) or level + identid. */
    private static Object batchIdent(CollectServer.Call c, Map<String, String> me) {
        List<Object> keys;
        try {
            keys = Projects.list(new Projects.JsonReader(c.p("photos")).value());
        } catch (RuntimeException e) {
            return env(0, "photos参数格式错误", null);
        }
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object key : keys) {
            Map<String, Object> m = find(str(key), 1);
            if (m == null) m = find(str(key), 2);
            if (m != null && canSee(m, me) && !photos.contains(m)) photos.add(m);
        }
        return identify(c, me, photos, c.p("identid"));
    }

    /** The pager's call: level, id (taxon id) and ident_muilt, a comma list of cloud ids. */
    private static Object photoIdent(CollectServer.Call c, Map<String, String> me) {
        List<Map<String, Object>> photos = new ArrayList<>();
        for (String id : c.p("ident_muilt").split(",")) {
            for (Map<String, Object> m : Projects.media) {
                if (str(m.get("uf_id")).equals(id.trim()) && canSee(m, me) && !photos.contains(m)) photos.add(m);
            }
        }
        return identify(c, me, photos, c.p("id"));
    }

    static Map<String, Object> identify(CollectServer.Call c, Map<String, String> me, List<Map<String, Object>> photos, String taxonId) {
        if (photos.isEmpty()) return env(0, "请选择已上传的素材", null);
        int level = CollectServer.intOr(c.p("level"), -1);
        String[] name = level == -1 ? new String[]{"", c.p("identname")} : taxon(level, taxonId);
        if (name == null || name[1].isEmpty()) return env(0, "鉴定名称不能为空", null);
        long now = Instant.now().getEpochSecond();
        for (Map<String, Object> m : photos) {
            Map<String, Object> ident = map("ident_id", nextIdentId++, "ident_uid", me.get("user_id"), "ident_memb", Projects.displayName(me),
                    "ident_name", name[0], "ident_name_zh", name[1], "ident_level", level, "ident_taxon", level == -1 ? "0" : taxonId,
                    "ident_date", DAY.format(Instant.ofEpochSecond(now)), "user_head", me.get("user_ico"));
            idents(m).add(ident);
            // the latest identification, in the list form the client keeps, for the project statistics and record_info
            m.put("ident", CollectServer.json(Arrays.asList(str(ident.get("ident_id")), String.valueOf(level), me.get("user_id"),
                    Projects.displayName(me), str(ident.get("ident_date")), "1", "0", "0", name[0] + "|" + name[1])));
        }
        // the owner of each picture hears of it once: about the affair asked for help with (special), else the picture's page
        Map<String, Map<String, Object>> owners = new LinkedHashMap<>();
        for (Map<String, Object> m : photos) owners.putIfAbsent(str(m.get("user_id")), m);
        for (Map<String, Object> m : owners.values()) {
            boolean affair = !c.p("special").isEmpty();
            Notices.add(str(m.get("user_id")), me.get("user_id"), Notices.IDENT, "鉴定了您的素材", name[1], affair ? "affairs" : "media",
                    affair ? c.p("special") : "http://api.collector.example/album/photo/mobile/" + m.get("kind") + "/id/" + str(m.get("uf_id")));
        }
        return env(1, "鉴定成功", map("num", photos.size()));
    }

    /** photos: JSON array of media URLs; each known one comes back with its identifications, matched by uf_src. */
    private static Object identList(CollectServer.Call c, String uid) {
        List<Object> keys;
        try {
            keys = Projects.list(new Projects.JsonReader(c.p("photos")).value());
        } catch (RuntimeException e) {
            return env(0, "photos参数格式错误", null);
        }
        List<Object> out = new ArrayList<>();
        for (Object key : keys) {
            String src = str(key);
            Map<String, Object> m = find(src, 1);
            if (m == null) m = find(src, 2);
            if (m == null || !canSee(m, CollectServer.byKey("user_id", uid)) || idents(m).isEmpty()) continue;
            out.add(map("uf_src", src, "ident_list", newestFirst(m)));
        }
        return out.isEmpty() ? env(0, "暂无鉴定", null) : env(1, "获取成功", out);
    }

    /** syncid: one picture's identifications. */
    private static Object photoInfo(CollectServer.Call c, String uid) {
        Map<String, Object> m = find(c.p("syncid"), 1);
        if (m == null || !canSee(m, CollectServer.byKey("user_id", uid))) return env(0, "图片不存在", null);
        return env(1, "获取成功", map("uf_src", m.get("uf_src"), "ident_list", newestFirst(m)));
    }

    /** album/photo/mobile/<kind>/id/<uf_id>: the page of one public media item (or one of the caller's own). */
    private static Object page(CollectServer.Call c, Map<String, String> me) {
        Map<String, Object> m = null;
        for (Map<String, Object> x : Projects.media) {
            if (str(x.get("uf_id")).equals(c.p("id")) && (int) x.get("kind") == CollectServer.intOr(c.p("mobile"), 1)) m = x;
        }
        if (m == null || !canSee(m, me)) return null;
        int kind = (int) m.get("kind");
        String src = str(m.get("uf_src"));
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>云端素材</title></head><body>");
        b.append(kind == 1 ? "<img src=\"" + src + "!1280wobless\" width=\"100%\">" : kind == 2 ? "<video controls src=\"" + src + "\"></video>"
                : "<audio controls src=\"" + src + "\"></audio>");
        for (Map<String, Object> ident : newestFirst(m)) {
            b.append("<p>").append(ident.get("ident_name_zh")).append(' ').append(ident.get("ident_name")).append(" — ")
                    .append(ident.get("ident_memb")).append(' ').append(ident.get("ident_date")).append("</p>");
        }
        c.type = "text/html; charset=utf-8";
        return b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- helpers

    /** A media row of this kind by sync_id, cloud id (uf_id) or file URL (an UpYun style !suffix ignored). */
    private static Map<String, Object> find(String key, int kind) {
        String src = key.indexOf('!') < 0 ? key : key.substring(0, key.indexOf('!'));
        for (Map<String, Object> m : Projects.media) {
            if ((int) m.get("kind") == kind && !key.isEmpty() && (key.equals(m.get("sync_id")) || key.equals(str(m.get("uf_id"))) || src.equals(m.get("uf_src")))) return m;
        }
        return null;
    }

    private static boolean canSee(Map<String, Object> m, Map<String, String> me) {
        return "1".equals(str(m.get("uf_show"))) || (me != null && me.get("user_id").equals(m.get("user_id")));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> idents(Map<String, Object> m) {
        return (List<Map<String, Object>>) m.computeIfAbsent("idents", k -> new ArrayList<Map<String, Object>>());
    }

    private static List<Map<String, Object>> newestFirst(Map<String, Object> m) {
        List<Map<String, Object>> out = new ArrayList<>(idents(m));
        out.sort(Comparator.comparingInt((Map<String, Object> i) -> (int) i.get("ident_id")).reversed());
        return out;
    }

    /** {latin, Chinese} name of a family (2), genus (3) or species (4) id of the dictionary; null when unknown. */
    private static String[] taxon(int level, String id) {
        for (Map<String, String> s : species()) {
            if (level == 4 && id.equals(s.get("species_id"))) return new String[]{s.get("species_name"), s.get("species_name_zh")};
            if (level == 3 && id.equals(s.get("species_genus_id"))) return new String[]{s.get("species_name").split(" ")[0], s.get("species_genus")};
            if (level == 2 && id.equals(s.get("species_family_id"))) return new String[]{"", s.get("species_family")};
        }
        return null;
    }

    /** The [species] section of seed.tsv. */
    private static synchronized List<Map<String, String>> species() {
        if (species != null) return species;
        List<Map<String, String>> rows = new ArrayList<>();
        try (InputStream raw = Album.class.getResourceAsStream("seed.tsv")) {
            InputStream in = raw != null ? raw : new FileInputStream("stubs/server/collectserver/seed.tsv");
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String section = "";
            String[] header = null;
            for (String line; (line = r.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                if (line.startsWith("[")) {
                    section = line;
                    header = null;
                } else if (section.equals("[species]") && header == null) {
                    header = line.split("\t");
                } else if (section.equals("[species]")) {
                    String[] cells = line.split("\t", -1);
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 0; i < header.length; i++) row.put(header[i], i < cells.length ? cells[i] : "");
                    rows.add(row);
                }
            }
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("seed.tsv of the stand-in server cannot be read", e);
        }
        species = rows;
        return rows;
    }
}

/*
 * Stand-in server, affairs (动态) part: the feed (affairs/affairs_list), a user's own affairs
 * (affairs/my_affairs), one affair (affairs/info), publishing (affairs/affairs_add), likes and deletion,
 * comments with their replies and likes (affairs/comment_*, affairs/replay_list), the identifications
 * given on affair pictures and videos (album/batch_ident, album/ident_list, ident/ident_udel) and the ad
 * banner (appact/get_ad). The affairs and ads it starts with come from affairs.json; the pictures, video
 * covers and videos they name on the media host are drawn at load (JPEG pictures, Motion-JPEG AVI
 * videos). The affairs are kept in memory with their likers and comments. Reached through CollectServer.app().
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
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import static collectserver.CollectServer.env;
import static collectserver.CollectServer.map;
import static collectserver.Projects.list;
import static collectserver.Projects.obj;
import static collectserver.Projects.str;

final class Affairs {

    static final List<String> ROUTES = Arrays.asList("affairs/affairs_list", "affairs/my_affairs", "appact/get_ad",
            "affairs/info", "affairs/affairs_add", "affairs/affairs_like", "affairs/delete_affairs", "affairs/comment_list",
            "affairs/replay_list", "affairs/comment_add", "affairs/comment_reply", "affairs/comment_like",
            "affairs/comment_delete", "album/batch_ident", "album/ident_list", "ident/ident_udel");
    private static final String NOT_LOGGED_IN = "您尚未登录，请先登录！";
    /** How many comments of an affair the lists show under it, and how many replies the comment list shows under a comment. */
    private static final int TOP_COMMENTS = 3, TOP_REPLIES = 2;

    /**
     * Affairs, newest first: id, type ("1" video, "2" pictures), user_id, time, content, location, photos, video,
     * video_cover, size, sync_id, like_num, likers, comments (oldest first: comment_id, user_id, comment_contents,
     * time, replay_id ("0" for a comment, else the comment it answers), reply_userid, likers).
     */
    static final List<Map<String, Object>> affairs = new ArrayList<>();
    private static final List<Map<String, Object>> ads = new ArrayList<>();
    /** Identifications: ident_id, uf_src (the media URL), user_id, level, name, name_zh, date, special (affair id or ""). */
    private static final List<Map<String, Object>> idents = new ArrayList<>();
    private static int nextCommentId, nextIdentId;

    private Affairs() {
    }

    static void reset() {
        Map<String, Object> content = load();
        affairs.clear();
        ads.clear();
        idents.clear();
        nextCommentId = 1;
        nextIdentId = 1;
        for (Object o : list(content.get("affairs"))) {
            Map<String, Object> a = new LinkedHashMap<>(obj(o));
            a.put("likers", new ArrayList<String>());
            List<Object> comments = new ArrayList<>();
            for (Object co : list(a.get("comments"))) {
                comments.add(comment(str(obj(co).get("user_id")), str(obj(co).get("comment_contents")), str(obj(co).get("time")), "0", ""));
            }
            a.put("comments", comments);
            for (Object p : list(a.get("photos"))) CollectServer.files.put(str(p), picture(str(p), 480, 360));
            if (!str(a.get("video_cover")).isEmpty()) CollectServer.files.put(str(a.get("video_cover")), picture(str(a.get("video_cover")), 360, 640));
            if (!str(a.get("video")).isEmpty()) CollectServer.files.put(str(a.get("video")), video(str(a.get("video"))));
            affairs.add(a);
        }
        affairs.sort(Comparator.comparingLong((Map<String, Object> a) -> Long.parseLong(str(a.get("time")))).reversed());
        for (Object o : list(content.get("ads"))) {
            Map<String, Object> ad = obj(o);
            CollectServer.files.put(str(ad.get("ad_src")), picture(str(ad.get("ad_src")), 750, 300));
            ads.add(ad);
        }
    }

    static Object handle(CollectServer.Call c) {
        Map<String, String> me = c.user();
        String uid = me == null ? null : me.get("user_id");
        switch (c.route()) {
            case "affairs/affairs_list":
                return page(c, null, uid);
            case "appact/get_ad":
                return ads(c);
            case "affairs/info": {
                Map<String, Object> a = affair(c.p("id"));
                if (a == null) return env(0, "动态已不存在", null);
                Map<String, Object> d = row(a, uid);
                d.remove("comment");
                if (!str(a.get("size")).isEmpty()) d.put("size", str(a.get("size")));
                return env(1, "获取成功", d);
            }
            case "affairs/comment_list":
                return comments(c, uid);
            case "affairs/replay_list":
                return replies(c, uid);
            case "album/ident_list":
                return identList(c);
            case "affairs/affairs_like":
                return like(c, uid);
            default:
                if (uid == null) return env(-1, NOT_LOGGED_IN, null);
                return mine(c, uid);
        }
    }

    /** Calls that change state for the logged-in user uid. */
    private static Object mine(CollectServer.Call c, String uid) {
        switch (c.route()) {
            case "affairs/my_affairs":
                return page(c, uid, uid);
            case "affairs/affairs_add":
                return publish(c, uid);
            case "affairs/delete_affairs": {
                Map<String, Object> a = affair(c.p("id"));
                if (a == null) return env(0, "动态已不存在", null);
                if (!uid.equals(str(a.get("user_id")))) return env(0, "只能删除自己发布的动态", null);
                affairs.remove(a);
                return env(1, "删除成功", null);
            }
            case "affairs/comment_add":
            case "affairs/comment_reply": {
                Map<String, Object> a = affair(c.p("id"));
                if (a == null) return env(0, "动态已不存在", null);
                if (c.p("comment_contents").isEmpty()) return env(0, "评论内容不能为空", null);
                String replayId = "0", replyTo = "";
                if (c.route().equals("affairs/comment_reply")) {
                    Map<String, Object> top = commentOf(a, c.p("replay_id"));
                    if (top == null || !str(top.get("replay_id")).equals("0")) return env(0, "评论已不存在", null);
                    replayId = str(top.get("comment_id"));
                    String to = c.p("replay_userid");
                    replyTo = to.isEmpty() || to.equals("0") || CollectServer.byKey("user_id", to) == null ? str(top.get("user_id")) : to;
                }
                Map<String, Object> added = comment(uid, c.p("comment_contents"), String.valueOf(Instant.now().getEpochSecond()), replayId, replyTo);
                list(a.get("comments")).add(added);
                // a comment is heard of by the affair's owner, a reply by the one it answers
                Notices.add(replyTo.isEmpty() ? str(a.get("user_id")) : replyTo, uid, Notices.COMMENT, replyTo.isEmpty() ? "评论了您的动态" : "回复了您的评论",
                        c.p("comment_contents"), "affairs", str(a.get("id")));
                return env(1, "评论成功", map("comment_id", str(added.get("comment_id"))));
            }
            case "affairs/comment_like": {
                Map<String, Object> cm = null, of = null;
                for (Map<String, Object> a : affairs) {
                    if (cm == null && (cm = commentOf(a, c.p("id"))) != null) of = a;
                }
                if (cm == null) return env(0, "评论已不存在", null);
                boolean liked = toggle(list(cm.get("likers")), uid);
                if (liked) Notices.add(str(cm.get("user_id")), uid, Notices.LIKE, "赞了您的评论", str(cm.get("comment_contents")), "affairs", str(of.get("id")));
                return env(1, liked ? "点赞成功" : "已取消点赞", null);
            }
            case "affairs/comment_delete":
                for (Map<String, Object> a : affairs) {
                    Map<String, Object> cm = commentOf(a, c.p("id"));
                    if (cm == null) continue;
                    if (!uid.equals(str(cm.get("user_id")))) return env(0, "只能删除自己的评论", null);
                    // a comment goes with the replies under it
                    list(a.get("comments")).removeIf(o -> o == cm || str(obj(o).get("replay_id")).equals(str(cm.get("comment_id"))));
                    return env(1, "删除成功", null);
                }
                return env(0, "评论已不存在", null);
            case "album/batch_ident":
                return identify(c, uid);
            default: {
                for (Map<String, Object> i : idents) {
                    if (!str(i.get("ident_id")).equals(c.p("id"))) continue;
                    if (!uid.equals(str(i.get("user_id")))) return env(0, "只能删除自己的鉴定", null);
                    idents.remove(i);
                    return env(1, "删除成功", null);
                }
                return env(0, "鉴定已不存在", null);
            }
        }
    }

    /** affairs/affairs_add: a picture (type 2, photos a JSON array of uploaded media URLs) or video (type 1) affair; a repeated sync_id of the same user changes that affair. */
    private static Object publish(CollectServer.Call c, String uid) {
        String type = c.p("type");
        List<Object> photos;
        try {
            photos = c.p("photos").isEmpty() ? new ArrayList<>() : list(new Projects.JsonReader(c.p("photos")).value());
        } catch (RuntimeException e) {
            return env(0, "图片参数错误", null);
        }
        List<Object> keys = new ArrayList<>();
        for (Object p : photos) {
            if (!uploaded(str(p))) return env(0, "图片尚未上传", null);
            keys.add(str(p).substring(Projects.MEDIA_HOST.length()));
        }
        if (type.equals("2") && keys.isEmpty()) return env(0, "请至少上传一张图片", null);
        if (type.equals("1") && !uploaded(c.p("video"))) return env(0, "视频尚未上传", null);
        if (!type.equals("1") && !type.equals("2")) return env(0, "动态类型错误", null);
        Map<String, Object> a = null;
        for (Map<String, Object> x : affairs) {
            if (!c.p("sync_id").isEmpty() && c.p("sync_id").equals(x.get("sync_id")) && uid.equals(str(x.get("user_id")))) a = x;
        }
        if (a == null) {
            int id = 0;
            for (Map<String, Object> x : affairs) id = Math.max(id, Integer.parseInt(str(x.get("id"))));
            a = new LinkedHashMap<>();
            a.put("id", String.valueOf(id + 1));
            a.put("user_id", uid);
            a.put("time", Instant.now().getEpochSecond());
            a.put("like_num", 0);
            a.put("likers", new ArrayList<String>());
            a.put("comments", new ArrayList<>());
            affairs.add(0, a);
        }
        a.put("type", type);
        a.put("sync_id", c.p("sync_id"));
        a.put("content", c.p("content"));
        a.put("location", c.p("location"));
        a.put("photos", type.equals("2") ? keys : new ArrayList<>());
        a.put("video", type.equals("1") ? c.p("video").substring(Projects.MEDIA_HOST.length()) : "");
        a.put("video_cover", type.equals("1") && uploaded(c.p("video_cover")) ? c.p("video_cover").substring(Projects.MEDIA_HOST.length()) : "");
        a.put("size", type.equals("1") ? c.p("size") : "");
        return env(1, "发布成功", map("id", str(a.get("id"))));
    }

    /** affairs/affairs_like: the like of the caller is turned on or off; status (1 now liked) and num are always sent. */
    private static Object like(CollectServer.Call c, String uid) {
        Map<String, Object> a = affair(c.p("id"));
        Map<String, Object> r;
        if (uid == null) r = env(-1, NOT_LOGGED_IN, null);
        else if (a == null) r = env(0, "动态已不存在", null);
        else {
            boolean liked = toggle(list(a.get("likers")), uid);
            a.put("like_num", Math.max(0, Integer.parseInt(str(a.get("like_num"))) + (liked ? 1 : -1)));
            if (liked) Notices.add(str(a.get("user_id")), uid, Notices.LIKE, "赞了您的动态", str(a.get("content")), "affairs", str(a.get("id")));
            r = env(1, liked ? "点赞成功" : "已取消点赞", null);
        }
        r.put("status", a != null && uid != null && list(a.get("likers")).contains(uid) ? 1 : 0);
        r.put("num", a == null ? 0 : Integer.parseInt(str(a.get("like_num"))));
        return r;
    }

    /** affairs/comment_list: one page of an affair's comments (oldest first), each with its first replies; comment_num counts replies too. */
    private static Object comments(CollectServer.Call c, String uid) {
        Map<String, Object> a = affair(c.p("id"));
        if (a == null) return env(0, "动态已不存在", null);
        int limit = CollectServer.limit(c, 20), skip = (Math.max(1, CollectServer.intOr(c.p("page"), 1)) - 1) * limit;
        List<Object> out = new ArrayList<>();
        for (Object o : list(a.get("comments"))) {
            Map<String, Object> cm = obj(o);
            if (!str(cm.get("replay_id")).equals("0") || skip-- > 0 || out.size() >= limit) continue;
            Map<String, Object> row = commentRow(cm, uid);
            List<Object> replies = new ArrayList<>();
            for (Map<String, Object> r : repliesOf(a, cm)) {
                if (replies.size() < TOP_REPLIES) replies.add(replyRow(r));
            }
            row.put("replay", replies);
            out.add(row);
        }
        Map<String, Object> r = out.isEmpty() ? env(0, "暂无评论", null) : env(1, "获取成功", out);
        r.put("comment_num", list(a.get("comments")).size());
        return r;
    }

    /** affairs/replay_list: one comment (commentid) of the affair with one page (page from 1, limit) of its replies. */
    private static Object replies(CollectServer.Call c, String uid) {
        Map<String, Object> a = affair(c.p("id"));
        Map<String, Object> cm = a == null ? null : commentOf(a, c.p("commentid"));
        if (cm == null || !str(cm.get("replay_id")).equals("0")) return env(0, "评论已不存在", null);
        Map<String, Object> row = commentRow(cm, uid);
        List<Object> replies = new ArrayList<>();
        for (Map<String, Object> r : Projects.page(repliesOf(a, cm), c, 20)) {
            Map<String, Object> reply = replyRow(r);
            Map<String, String> who = CollectServer.byKey("user_id", str(r.get("user_id")));
            reply.put("comment_userico", who == null ? "" : who.get("user_ico"));
            replies.add(reply);
        }
        row.put("replay", replies);
        return env(1, "获取成功", row);
    }

    /**
     * album/batch_ident: the caller's identification (identname, a name as typed or the Latin part of a picked one,
     * named in Chinese too when the species list has it; or level 2/3/4 with identid a family, genus or species of the
     * species list) on each of photos (a JSON array of media URLs or of the caller's media sync_ids); special is the
     * affair the media belong to. A second opinion of the same user on a medium replaces the first.
     */
    private static Object identify(CollectServer.Call c, String uid) {
        List<Object> photos;
        try {
            photos = list(new Projects.JsonReader(c.p("photos")).value());
        } catch (RuntimeException e) {
            return env(0, "请选择要鉴定的图片", null);
        }
        String name = c.p("identname"), zh = "";
        if (c.params.containsKey("identname")) {
            if (name.isEmpty()) return env(0, "请填写鉴定名称", null);
            for (Map<String, String> s : CollectServer.seed.get("species")) {
                if (s.get("species_name").equalsIgnoreCase(name)) zh = s.get("species_name_zh");
            }
        } else {
            String level = c.p("level"), col = level.equals("2") ? "species_family" : level.equals("3") ? "species_genus" : level.equals("4") ? "species" : null;
            for (Map<String, String> s : col == null ? new ArrayList<Map<String, String>>() : CollectServer.seed.get("species")) {
                if (!s.get(col + "_id").equals(c.p("identid"))) continue;
                zh = level.equals("4") ? s.get("species_name_zh") : s.get(col);
                name = level.equals("4") ? s.get("species_name") : "";
            }
            if (zh.isEmpty()) return env(0, "鉴定的物种不存在", null);
        }
        List<String> srcs = new ArrayList<>();
        for (Object p : photos) {
            String src = str(p);
            if (!src.startsWith("http://")) {
                src = "";
                for (Map<String, Object> m : Projects.media) {
                    if (str(p).equals(m.get("sync_id")) && uid.equals(m.get("user_id"))) src = str(m.get("uf_src"));
                }
            }
            if (!uploaded(src)) return env(0, "图片不存在：" + p, null);
            srcs.add(src);
        }
        if (srcs.isEmpty()) return env(0, "请选择要鉴定的图片", null);
        for (String src : srcs) {
            idents.removeIf(i -> i.get("uf_src").equals(src) && i.get("user_id").equals(uid));
            idents.add(map("ident_id", String.valueOf(nextIdentId++), "uf_src", src, "user_id", uid, "level", c.p("level"),
                    "name", name, "name_zh", zh, "date", String.valueOf(Instant.now().getEpochSecond()), "special", c.p("special")));
        }
        // the affair's owner hears of it once, as Album tells a picture's owner
        Map<String, Object> a = affair(c.p("special"));
        if (a != null) Notices.add(str(a.get("user_id")), uid, Notices.IDENT, "鉴定了您的素材", zh.isEmpty() ? name : zh, "affairs", str(a.get("id")));
        return env(1, "鉴定成功", null);
    }

    /** album/ident_list: for each URL of photos (a JSON array) the identifications given on it, in the order given. */
    private static Object identList(CollectServer.Call c) {
        List<Object> photos;
        try {
            photos = list(new Projects.JsonReader(c.p("photos")).value());
        } catch (RuntimeException e) {
            return env(0, "暂无鉴定", null);
        }
        List<Object> out = new ArrayList<>();
        boolean any = false;
        for (Object p : photos) {
            List<Object> given = new ArrayList<>();
            for (Map<String, Object> i : idents) {
                if (!i.get("uf_src").equals(str(p))) continue;
                Map<String, String> who = CollectServer.byKey("user_id", str(i.get("user_id")));
                given.add(map("ident_id", str(i.get("ident_id")), "ident_uid", str(i.get("user_id")), "ident_memb", name(who),
                        "ident_name", str(i.get("name")), "ident_name_zh", str(i.get("name_zh")), "ident_date", str(i.get("date")),
                        "user_head", who == null ? "" : who.get("user_ico")));
            }
            any |= !given.isEmpty();
            out.add(map("uf_src", str(p), "ident_list", given));
        }
        return any ? env(1, "获取成功", out) : env(0, "暂无鉴定", null);
    }

    /** One page (page from 1, limit) of all affairs, or of those of owner, as the feed reads them for the caller uid. */
    private static Object page(CollectServer.Call c, String owner, String uid) {
        int limit = CollectServer.limit(c, 10), skip = (Math.max(1, CollectServer.intOr(c.p("page"), 1)) - 1) * limit;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : affairs) {
            if (owner != null && !owner.equals(str(a.get("user_id")))) continue;
            if (skip-- > 0) continue;
            if (out.size() < limit) out.add(row(a, uid));
        }
        return out.isEmpty() ? env(0, "暂无动态", null) : env(1, "获取成功", out);
    }

    private static Map<String, Object> row(Map<String, Object> a, String uid) {
        Map<String, String> u = CollectServer.byKey("user_id", str(a.get("user_id")));
        List<Object> photos = new ArrayList<>(), top = new ArrayList<>();
        for (Object p : list(a.get("photos"))) photos.add(url(str(p)));
        for (Object o : list(a.get("comments"))) {
            Map<String, String> who = CollectServer.byKey("user_id", str(obj(o).get("user_id")));
            if (top.size() < TOP_COMMENTS && str(obj(o).get("replay_id")).equals("0")) {
                top.add(map("user_name", name(who), "comment_contents", str(obj(o).get("comment_contents"))));
            }
        }
        return map("id", str(a.get("id")), "type", str(a.get("type")), "time", str(a.get("time")), "user_id", str(a.get("user_id")),
                "like_num", str(a.get("like_num")), "comment_num", String.valueOf(list(a.get("comments")).size()), "user_name", name(u),
                "user_ico", u == null ? "" : u.get("user_ico"), "like_status", list(a.get("likers")).contains(uid) ? 1 : 0,
                "photos", photos, "content", str(a.get("content")), "video", url(str(a.get("video"))),
                "video_cover", url(str(a.get("video_cover"))), "location", str(a.get("location")), "comment", top);
    }

    private static Map<String, Object> affair(String id) {
        for (Map<String, Object> a : affairs) {
            if (str(a.get("id")).equals(id)) return a;
        }
        return null;
    }

    private static Map<String, Object> comment(String uid, String contents, String time, String replayId, String replyTo) {
        return map("comment_id", String.valueOf(nextCommentId++), "user_id", uid, "comment_contents", contents, "time", time,
                "replay_id", replayId, "reply_userid", replyTo, "likers", new ArrayList<String>());
    }

    private static Map<String, Object> commentOf(Map<String, Object> a, String commentId) {
        for (Object o : list(a.get("comments"))) {
            if (str(obj(o).get("comment_id")).equals(commentId)) return obj(o);
        }
        return null;
    }

    private static List<Map<String, Object>> repliesOf(Map<String, Object> a, Map<String, Object> cm) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : list(a.get("comments"))) {
            if (str(obj(o).get("replay_id")).equals(str(cm.get("comment_id")))) out.add(obj(o));
        }
        return out;
    }

    /** A comment as the lists read it, for the caller uid; its replies are not counted in its likes. */
    private static Map<String, Object> commentRow(Map<String, Object> cm, String uid) {
        Map<String, String> who = CollectServer.byKey("user_id", str(cm.get("user_id")));
        int replies = 0;
        for (Map<String, Object> a : affairs) {
            if (commentOf(a, str(cm.get("comment_id"))) != null) replies = repliesOf(a, cm).size();
        }
        return map("comment_id", str(cm.get("comment_id")), "comment_userid", str(cm.get("user_id")),
                "comment_contents", str(cm.get("comment_contents")), "comment_date", str(cm.get("time")),
                "comment_likes", String.valueOf(list(cm.get("likers")).size()), "comment_reply_num", String.valueOf(replies),
                "comment_username", name(who), "comment_userico", who == null ? "" : who.get("user_ico"),
                "like_status", list(cm.get("likers")).contains(uid) ? 1 : 0);
    }

    private static Map<String, Object> replyRow(Map<String, Object> r) {
        Map<String, String> who = CollectServer.byKey("user_id", str(r.get("user_id"))), to = CollectServer.byKey("user_id", str(r.get("reply_userid")));
        return map("comment_id", str(r.get("comment_id")), "comment_userid", str(r.get("user_id")),
                "comment_contents", str(r.get("comment_contents")), "comment_date", str(r.get("time")), "comment_reply", str(r.get("replay_id")),
                "comment_reply_userid", str(r.get("reply_userid")), "comment_username", name(who), "comment_reply_username", name(to));
    }

    /** Adds uid to the likers, or takes it out when it is there; true when it is there now. */
    @SuppressWarnings("unchecked")
    private static boolean toggle(List<Object> likers, String uid) {
        if (likers.remove(uid)) return false;
        likers.add(uid);
        return true;
    }

    /** True for a URL on the media host whose file the server holds. */
    private static boolean uploaded(String src) {
        return src.startsWith(Projects.MEDIA_HOST + "/") && CollectServer.files.containsKey(src.substring(Projects.MEDIA_HOST.length()));
    }

    /** The ads of position id, at most num, highest ad_order first; an ad with an area only for a lat/lon inside it. */
    private static Object ads(CollectServer.Call c) {
        double lat = number(c.p("lat")), lon = number(c.p("lon"));
        List<Map<String, Object>> fit = new ArrayList<>();
        for (Map<String, Object> ad : ads) {
            if (!str(ad.get("position")).equals(c.p("id"))) continue;
            List<Object> area = list(ad.get("area"));
            if (!area.isEmpty() && !(lat >= number(str(area.get(0))) && lon >= number(str(area.get(1)))
                    && lat <= number(str(area.get(2))) && lon <= number(str(area.get(3))))) continue;
            fit.add(ad);
        }
        fit.sort(Comparator.comparingLong((Map<String, Object> ad) -> Long.parseLong(str(ad.get("ad_order")))).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> ad : fit) {
            if (out.size() < CollectServer.limit(c, 10)) out.add(map("ad_name", ad.get("ad_name"), "ad_src", url(str(ad.get("ad_src"))),
                    "ad_link", ad.get("ad_link"), "ad_order", ad.get("ad_order"), "ad_data", ad.get("ad_data")));
        }
        if (out.isEmpty()) return env(0, "暂无广告", null);
        Map<String, Object> r = env(1, "获取成功", null);
        r.put("ads", out);
        return r;
    }

    private static String name(Map<String, String> u) {
        if (u == null) return "";
        return !u.get("user_nickname").isEmpty() ? u.get("user_nickname") : u.get("user_name");
    }

    private static String url(String key) {
        return key.isEmpty() ? "" : Projects.MEDIA_HOST + key;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static Map<String, Object> load() {
        try (InputStream raw = CollectServer.class.getResourceAsStream("affairs.json")) {
            InputStream in = raw != null ? raw : new FileInputStream("stubs/server/collectserver/affairs.json");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            in.close();
            return obj(new Projects.JsonReader(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).value());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("affairs.json of the stand-in server cannot be read", e);
        }
    }

    // ---------------------------------------------------------------- media drawn at load

    /** A landscape picture whose colours follow from the key, so each file differs. */
    private static BufferedImage scene(String key, int w, int h, int shift) {
        int seed = key.hashCode();
        Color sky = new Color(90 + (seed & 0x3f), 140 + (seed >> 6 & 0x3f), 190 + (seed >> 12 & 0x3f));
        Color ground = new Color(30 + (seed >> 18 & 0x3f), 90 + (seed >> 24 & 0x3f), 50);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, sky, 0, h, ground));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(250, 220, 120));
        g.fillOval(w / 8 + shift, h / 8, w / 6, w / 6);
        g.setColor(ground.darker());
        g.fillPolygon(new int[]{0, w / 4, w / 2, 3 * w / 4, w, w, 0}, new int[]{2 * h / 3, h / 3, 3 * h / 5, h / 4, 2 * h / 3, h, h}, 7);
        g.dispose();
        return img;
    }

    private static byte[] picture(String key, int w, int h) {
        return jpeg(scene(key, w, h, 0));
    }

    private static byte[] jpeg(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A 2 s Motion-JPEG AVI (160x120, 4 frames a second) in which the sun moves. */
    private static byte[] video(String key) {
        int w = 160, h = 120, fps = 4, n = 8;
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < n; i++) frames.add(jpeg(scene(key, w, h, i * 12)));
        Chunks movi = new Chunks(), idx = new Chunks();
        int offset = 4, max = 0;
        for (byte[] f : frames) {
            movi.chunk("00dc", f);
            idx.fourcc("00dc").i32(0x10).i32(offset).i32(f.length);
            offset += 8 + f.length + (f.length & 1);
            max = Math.max(max, f.length);
        }
        Chunks avih = new Chunks().i32(1000000 / fps).i32(max * fps).i32(0).i32(0x10).i32(n).i32(0).i32(1).i32(max).i32(w).i32(h)
                .i32(0).i32(0).i32(0).i32(0);
        Chunks strh = new Chunks().fourcc("vids").fourcc("MJPG").i32(0).i32(0).i32(0).i32(1).i32(fps).i32(0).i32(n).i32(max)
                .i32(-1).i32(0).i16(0).i16(0).i16(w).i16(h);
        Chunks strf = new Chunks().i32(40).i32(w).i32(h).i16(1).i16(24).fourcc("MJPG").i32(w * h * 3).i32(0).i32(0).i32(0).i32(0);
        Chunks strl = new Chunks().fourcc("strl").chunk("strh", strh.bytes()).chunk("strf", strf.bytes());
        Chunks hdrl = new Chunks().fourcc("hdrl").chunk("avih", avih.bytes()).chunk("LIST", strl.bytes());
        Chunks riff = new Chunks().fourcc("AVI ").chunk("LIST", hdrl.bytes())
                .chunk("LIST", new Chunks().fourcc("movi").raw(movi.bytes()).bytes()).chunk("idx1", idx.bytes());
        return new Chunks().chunk("RIFF", riff.bytes()).bytes();
    }

    /** Little-endian RIFF writer. */
    private static final class Chunks {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Chunks i32(int v) {
            for (int s = 0; s < 32; s += 8) out.write(v >> s & 0xff);
            return this;
        }

        Chunks i16(int v) {
            out.write(v & 0xff);
            out.write(v >> 8 & 0xff);
            return this;
        }

        Chunks fourcc(String id) {
            return raw(id.getBytes(StandardCharsets.US_ASCII));
        }

        Chunks raw(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        Chunks chunk(String id, byte[] data) {
            fourcc(id).i32(data.length).raw(data);
            if ((data.length & 1) == 1) out.write(0);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}

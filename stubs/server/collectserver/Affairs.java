/*
 * Stand-in server, affairs (动态) part: the feed (affairs/affairs_list), a user's own affairs
 * (affairs/my_affairs) and the ad banner (appact/get_ad). The affairs and ads it starts with come from
 * affairs.json; the pictures, video covers and videos they name on the media host are drawn at load
 * (JPEG pictures, Motion-JPEG AVI videos). The affairs are kept in memory with their like and comment
 * counts and comments. Reached through CollectServer.app().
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

    static final List<String> ROUTES = Arrays.asList("affairs/affairs_list", "affairs/my_affairs", "appact/get_ad");
    /** How many comments of an affair the lists show under it. */
    private static final int TOP_COMMENTS = 3;

    /** Affairs, newest first: id, type ("1" video, "2" pictures), user_id, time, content, location, photos, video, video_cover, like_num, likers, comment_num, comments. */
    static final List<Map<String, Object>> affairs = new ArrayList<>();
    private static final List<Map<String, Object>> ads = new ArrayList<>();

    private Affairs() {
    }

    static void reset() {
        Map<String, Object> content = load();
        affairs.clear();
        ads.clear();
        for (Object o : list(content.get("affairs"))) {
            Map<String, Object> a = new LinkedHashMap<>(obj(o));
            a.put("likers", new ArrayList<String>());
            a.put("comments", new ArrayList<>(list(a.get("comments"))));
            a.put("comment_num", list(a.get("comments")).size());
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
            case "affairs/my_affairs":
                return uid == null ? env(-1, "您尚未登录，请先登录！", null) : page(c, uid, uid);
            default:
                return ads(c);
        }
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
            if (top.size() < TOP_COMMENTS) top.add(map("user_name", name(who), "comment_contents", str(obj(o).get("comment_contents"))));
        }
        return map("id", str(a.get("id")), "type", str(a.get("type")), "time", str(a.get("time")), "user_id", str(a.get("user_id")),
                "like_num", str(a.get("like_num")), "comment_num", str(a.get("comment_num")), "user_name", name(u),
                "user_ico", u == null ? "" : u.get("user_ico"), "like_status", list(a.get("likers")).contains(uid) ? 1 : 0,
                "photos", photos, "content", str(a.get("content")), "video", url(str(a.get("video"))),
                "video_cover", url(str(a.get("video_cover"))), "location", str(a.get("location")), "comment", top);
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

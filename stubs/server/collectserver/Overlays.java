/*
 * Stand-in server part: the overlay layers (覆盖物) of OfflineOverlayListActivity, from overlays.json.
 * map_layer/list gives the system layers (user 1) and the session user's own; each layer's file is
 * served at map_layer/file/id/<id>/<file name>, the url the list hands out. Reached through
 * CollectServer.app().
 */
package collectserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static collectserver.CollectServer.env;
import static collectserver.CollectServer.map;
import static collectserver.Projects.str;

final class Overlays {

    private static List<Object> layers;

    private Overlays() {
    }

    static boolean handles(CollectServer.Call c) {
        return c.route().equals("map_layer/list") || c.route().equals("map_layer/file");
    }

    static Object handle(CollectServer.Call c) {
        if (layers == null) layers = load();
        Map<String, String> me = c.user();
        String host = "http://" + c.ex.getRequestHeaders().getFirst("Host");
        List<Object> out = new ArrayList<>();
        for (Object o : layers) {
            Map<String, Object> l = Projects.obj(o);
            String id = str(l.get("id"));
            if (c.route().equals("map_layer/file")) {
                if (!id.equals(c.p("id"))) continue;
                c.type = "application/vnd.google-earth.kml+xml";
                return str(l.get("content")).getBytes(StandardCharsets.UTF_8);
            }
            if (!str(l.get("user_id")).equals("1") && (me == null || !str(l.get("user_id")).equals(me.get("user_id")))) continue;
            out.add(map("id", id, "name", l.get("name"), "intro", l.get("intro"), "addtime", str(l.get("addtime")),
                    "version", str(l.get("version")), "type", l.get("type"), "url", host + "/map_layer/file/id/" + id + "/" + l.get("file"),
                    "ico", l.get("ico"), "user_id", str(l.get("user_id")), "user_name", l.get("user_name")));
        }
        if (c.route().equals("map_layer/file")) return null;
        return out.isEmpty() ? env(0, "暂无覆盖物", null) : env(1, "获取成功", out);
    }

    private static List<Object> load() {
        try (InputStream raw = CollectServer.class.getResourceAsStream("overlays.json")) {
            InputStream in = raw != null ? raw : new FileInputStream("stubs/server/collectserver/overlays.json");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            in.close();
            return Projects.list(new Projects.JsonReader(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).value());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("overlays.json of the stand-in server cannot be read", e);
        }
    }
}

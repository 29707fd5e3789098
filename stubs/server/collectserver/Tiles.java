/*
 * Stand-in server part: the outside Google tile servers mt1..mt3.google.cn that the offline map
 * download (QueueController) and the map's tile layer (CustomMapTileProvider) fetch from. A tile
 * /vt/lyrs=<layer>...&x=..&y=..&z=.. is a 256 x 256 PNG computed from layer, x, y and z: one colour
 * per tile, framed. Reached through the host dispatch of CollectServer.handle().
 */
package collectserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Tiles {

    private Tiles() {
    }

    static boolean handles(String host) {
        return host.matches("mt[0-3]\\.google\\.cn");
    }

    /** The tile the request names, or null (404) when the path is no tile of a known layer. */
    static Object handle(CollectServer.Call c) throws IOException {
        String path = c.ex.getRequestURI().getRawPath(), query = c.ex.getRequestURI().getRawQuery();
        if (!path.startsWith("/vt/")) return null;
        Map<String, String> p = new HashMap<>();
        for (String kv : (path.substring(4) + "&" + (query == null ? "" : query)).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
        String layer = String.valueOf(p.get("lyrs")).replaceFirst("@.*", "");
        int x = CollectServer.intOr(p.get("x"), -1), y = CollectServer.intOr(p.get("y"), -1), z = CollectServer.intOr(p.get("z"), -1);
        if (!layer.matches("[ymps]") || z < 0 || z > 22 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) return null;
        c.type = "image/png";
        return tile(layer.charAt(0), x, y, z);
    }

    /** The PNG of a tile: its colour follows the layer, x, y and z, so each tile reads back as itself. */
    static byte[] tile(char layer, int x, int y, int z) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(layer * 7 + z * 11 & 0xff, x * 37 & 0xff, y * 53 & 0xff));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, 255, 255);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

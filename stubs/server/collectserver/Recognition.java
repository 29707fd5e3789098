/*
 * Stand-in for the picture recognition service tar.qq.com (Constant.URL_TPICQUERY), served by UpdateServer's HTTPS
 * side (127.0.0.1:443 through stubs/hosts; update-server.p12 names tar.qq.com too).
 *   POST api_v2/query (image = Base64 of a JPEG/PNG, limit) answers {retcode, errmsg, data: {vRetrievalInfo}}: the
 *        species of species.tsv whose picture colour lies within REACH of the picture's mean colour, nearest first,
 *        at most limit, each {sLabel, sLatin, dProb (1 - distance / greatest distance), sImgUrl, sBaikeUrl};
 *        a picture it cannot read gives retcode -1 and no list.
 *   GET  api_v2/img/<n>.png the sample picture of the n-th species: a plain square of its colour.
 */
package collectserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Recognition {

    static final String HOST = "tar.qq.com";
    /** The farthest a species' colour may lie from the picture's (RGB distance) to be offered. */
    private static final double REACH = 160;
    private static final double GREATEST = Math.sqrt(3) * 255;

    private Recognition() {
    }

    static void handle(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        List<Map<String, String>> species = UpdateServer.loadTsv("species.tsv");
        if (path.equals("api_v2/query")) {
            UpdateServer.send(ex, 200, "application/json; charset=utf-8", CollectServer.json(query(species, params)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.matches("api_v2/img/\\d+\\.png") && Integer.parseInt(path.replaceAll("\\D", "")) < species.size()) {
            BufferedImage sample = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(species.get(Integer.parseInt(path.replaceAll("\\D", ""))).get("colour"), 16);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) sample.setRGB(x, y, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(sample, "png", png);
            UpdateServer.send(ex, 200, "image/png", png.toByteArray());
            return;
        }
        ex.sendResponseHeaders(404, -1);
    }

    private static Map<String, Object> query(List<Map<String, String>> species, Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        BufferedImage image = null;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(params.getOrDefault("image", ""))));
        } catch (IOException | IllegalArgumentException ignored) {
            // not a picture
        }
        if (image == null) {
            reply.put("retcode", -1);
            reply.put("errmsg", "图片无法读取");
            return reply;
        }
        double[] mean = new double[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                mean[0] += (rgb >> 16) & 0xff;
                mean[1] += (rgb >> 8) & 0xff;
                mean[2] += rgb & 0xff;
            }
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (int i = 0; i < species.size(); i++) {
            int rgb = Integer.parseInt(species.get(i).get("colour"), 16);
            int[] colour = {(rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff};
            double sum = 0;
            for (int c = 0; c < 3; c++) sum += Math.pow(mean[c] / (image.getWidth() * image.getHeight()) - colour[c], 2);
            if (Math.sqrt(sum) > REACH) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("sLabel", species.get(i).get("sLabel"));
            item.put("sLatin", species.get(i).get("sLatin"));
            item.put("dProb", Math.round((1 - Math.sqrt(sum) / GREATEST) * 10000) / 10000.0);
            item.put("sImgUrl", "https://" + HOST + "/api_v2/img/" + i + ".png");
            item.put("sBaikeUrl", species.get(i).get("sBaikeUrl"));
            found.add(item);
        }
        found.sort(Comparator.comparingDouble(item -> -(Double) item.get("dProb")));
        int limit;
        try {
            limit = Integer.parseInt(params.getOrDefault("limit", "10").trim());
        } catch (NumberFormatException e) {
            limit = 10;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vRetrievalInfo", found.subList(0, Math.max(0, Math.min(limit, found.size()))));
        reply.put("retcode", 0);
        reply.put("errmsg", "ok");
        reply.put("data", data);
        return reply;
    }
}

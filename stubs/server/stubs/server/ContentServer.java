/*
 * Stand-in for the content and image hosts: https content.example (the Sonae preparedness index,
 * card pages talking to the app through sonae:// links, card images, catch_copy.json, the support
 * and privacy-policy pages) and http weather-images.example / forecast-images.example (the
 * cherry-blossom and nationwide forecast images). Pages are built from the card id in the path;
 * images are small generated JPEGs whose colour follows the path. Anything else is 404.
 * failNext(pathPart) makes the next request whose host + path contains pathPart answer HTTP 500.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ContentServer {
    /** Card N (1-based) is about TOPICS[N - 1]. */
    private static final String[] TOPICS = {"大雨", "台風", "雷", "竜巻", "大雪", "熱中症", "地震", "停電"};
    private static final Pattern CARD = Pattern.compile("/sonae/html/card_(\\d+)\\.html");
    private static final Pattern CARD_IMAGE = Pattern.compile("/sonae/image/content_(\\d+)\\.jpg");
    private static final Pattern WEATHER_IMAGE =
            Pattern.compile("/imagedata/sakura/(kaika|migoro)_zenkoku_l\\.jpg|/fcst_v/amefuru_Y_T[DM]_v\\.jpg");

    private final List<String> failNext = new ArrayList<>();

    ContentServer() {
    }

    /** The next content request whose host + path contains pathPart gets HTTP 500. */
    public synchronized void failNext(String pathPart) {
        failNext.add(pathPart);
    }

    synchronized StubServers.Answer answer(String host, String path) {
        for (int i = 0; i < failNext.size(); i++) {
            if ((host + path).contains(failNext.get(i))) {
                failNext.remove(i);
                return StubServers.Answer.text(500, "text/plain", "content failure requested");
            }
        }
        if (!host.equals("content.example")) {
            return WEATHER_IMAGE.matcher(path).matches() ? jpeg(path, 300, 400) : StubServers.Answer.NOT_FOUND;
        }
        Matcher m;
        if (path.equals("/sonae/index.html") || path.equals("/sonae/")) {
            StringBuilder links = new StringBuilder();
            for (int id = 1; id <= TOPICS.length; id++) {
                links.append("<li><a href=\"html/card_").append(id).append(".html\"><img src=\"image/content_")
                        .append(id).append(".jpg\" width=\"96\">").append(title(id)).append("</a></li>\n");
            }
            return html("そなえる", "<ul>\n" + links + "</ul>");
        } else if ((m = CARD.matcher(path)).matches() && known(m.group(1))) {
            return html(title(Integer.parseInt(m.group(1))), card(Integer.parseInt(m.group(1))));
        } else if ((m = CARD_IMAGE.matcher(path)).matches() && known(m.group(1))) {
            return jpeg(path, 320, 200);
        } else if (path.equals("/sonae/json/catch_copy.json")) {
            StringBuilder json = new StringBuilder("{");
            for (int id = 1; id <= TOPICS.length; id++) {
                json.append(id == 1 ? "" : ",").append('"').append(id).append("\":\"").append(TOPICS[id - 1])
                        .append("に今から備えよう。").append(title(id)).append("をチェック！\"");
            }
            return StubServers.Answer.text(200, "application/json", json.append('}').toString());
        } else if (path.equals("/support/index.html")) {
            return html("サポート", "<p>ご利用方法やお問い合わせは、このページをご覧ください。</p>");
        } else if (path.equals("/privacy/index.html")) {
            return html("プライバシーポリシー", "<p>位置情報と通知設定は、雨の通知を届けるためだけに使います。</p>");
        }
        return StubServers.Answer.NOT_FOUND;
    }

    private static boolean known(String id) {
        return id.length() < 4 && Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= TOPICS.length;
    }

    private static String title(int id) {
        return TOPICS[id - 1] + "への備え";
    }

    /** Starts "not bookmarked", asks the app on load; the app calls sonaeOn() when bookmarked. */
    private static String card(int id) {
        return "<script>\n"
                + "var on = false;\n"
                + "function send(cmd) { location.href = 'sonae://' + cmd + '?contentId=" + id + "'; }\n"
                + "function show() { document.getElementById('add').style.display = on ? 'none' : '';\n"
                + "  document.getElementById('remove').style.display = on ? '' : 'none'; }\n"
                + "function sonaeOn() { on = true; show(); }\n"
                + "function mark(add) { on = add; show(); send(add ? 'add_important' : 'remove_important'); }\n"
                + "window.onload = function () { show(); send('isImportant'); };\n"
                + "</script>\n"
                + "<img src=\"../image/content_" + id + ".jpg\" width=\"100%\">\n"
                + "<p>" + TOPICS[id - 1] + "のときに慌てないよう、必要なものと行動を家族で確かめておきましょう。</p>\n"
                + "<button id=\"add\" onclick=\"mark(true)\">大事に登録</button>\n"
                + "<button id=\"remove\" onclick=\"mark(false)\">登録を外す</button>\n"
                + "<button onclick=\"send('share')\">共有</button>";
    }

    private static StubServers.Answer html(String title, String body) {
        return StubServers.Answer.text(200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>\n<body><h1>"
                + title + "</h1>\n" + body + "\n</body></html>\n");
    }

    /** A plain image: one colour from the path's hash, with a lighter block in the middle. */
    private static StubServers.Answer jpeg(String path, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f);
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(color.brighter());
        g.fillRect(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            return StubServers.Answer.text(500, "text/plain", "image not made: " + e);
        }
        return new StubServers.Answer(200, "image/jpeg", out.toByteArray());
    }
}

// Stand-in for the outside video-extraction service the site helpers ask, which cannot be reached here:
// "dd.php?videourl=<page>" (DownloadHelper's base URL) answers "[{...}]" with Video_Title, Video_Image,
// Video_FileName, Video_YESORNO, Video_DownloadURL and Video_<i>_Url / _WH / _Format_ID; "?url=<page>"
// (OkRuHelper's service) answers an HTML page with an h2.mb-3 title and a .table of "WxH" | type | kind | link rows.
// It fetches the page it is given and reports the media that page declares: <video>/<audio> src and their
// <source> children (width/height, or size/res as the height), and og:video / og:audio with og:title, og:image.
// Start (after a build): mvn -o -q exec:java -Dexec.mainClass=extraction.ExtractionServer -Dexec.args=8089
// and point the app at it with -Ddownloader.extraction.url=http://127.0.0.1:8089/ -Ddownloader.okru.url=http://127.0.0.1:8089/
package extraction;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Serves a local HTTP endpoint that takes a page URL from the query, downloads that page and
 * collects its media links, then answers in one of two shapes. A path ending in dd.php reads the
 * videourl parameter and gets a one-element JSON array of Video_ fields; any other path reads url
 * and gets an HTML page with an h2 title and a table of size, file name, kind and link rows for
 * video entries only. Links come from video and audio elements and their source children, then
 * from og:video and og:audio meta tags, each non-empty URL kept once in the order found. A missing
 * page parameter gives 400, and an exception while fetching or building the answer gives 502.
 */
public class ExtractionServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Extraction stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ExtractionServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        boolean ddPhp = exchange.getRequestURI().getPath().endsWith("dd.php");
        String page = param(exchange.getRequestURI().getRawQuery(), ddPhp ? "videourl" : "url");
        try {
            if (page == null) {
                send(exchange, 400, "text/plain", "no page url given");
                return;
            }
            List<Media> media = new ArrayList<>();
            Document doc = fetch(page, media);
            if (ddPhp) send(exchange, 200, "application/json; charset=utf-8", json(doc, media));
            else send(exchange, 200, "text/html; charset=utf-8", table(doc, media));
        } catch (Exception e) {
            send(exchange, 502, "text/plain", "could not read " + page + ": " + e);
        }
    }

    /** The page URL is the rest of the query after key=, as the helpers append it unencoded. */
    private static String param(String query, String key) {
        if (query == null) return null;
        int at = query.startsWith(key + "=") ? 0 : query.indexOf("&" + key + "=") + 1;
        if (at <= 0 && !query.startsWith(key + "=")) return null;
        String value = query.substring(at + key.length() + 1);
        return value.contains("://") ? value : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static class Media {
        String url; boolean audio; Integer width; Integer height;
    }

    private static Document fetch(String page, List<Media> media) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(page).openConnection();
        con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 Chrome/90 Mobile Safari/537.36");
        con.setConnectTimeout(30000);
        con.setReadTimeout(30000);
        if (con.getResponseCode() >= 400) throw new IOException("HTTP " + con.getResponseCode());
        Document doc;
        try (InputStream in = con.getInputStream()) {
            doc = Jsoup.parse(in, null, con.getURL().toString());
        }
        for (Element el : doc.select("video, audio")) {
            boolean audio = el.tagName().equals("audio");
            if (el.hasAttr("src")) add(media, el.absUrl("src"), audio, el, el);
            for (Element source : el.select("source[src]")) add(media, source.absUrl("src"), audio, source, el);
        }
        for (String kind : new String[]{"video", "audio"}) {
            Media og = null;
            for (Element meta : doc.select("meta[property^=og:" + kind + "]")) {
                String property = meta.attr("property"), content = meta.attr("content");
                if (property.equals("og:" + kind) || property.equals("og:" + kind + ":url") || property.equals("og:" + kind + ":secure_url")) {
                    String link = meta.absUrl("content").isEmpty() ? content : meta.absUrl("content");
                    if (og == null || !og.url.equals(link)) og = add(media, link, kind.equals("audio"), null, null);
                } else if (og != null && property.equals("og:" + kind + ":width")) {
                    og.width = number(content);
                } else if (og != null && property.equals("og:" + kind + ":height")) {
                    og.height = number(content);
                }
            }
        }
        return doc;
    }

    /** Adds a link once; its size comes from the element itself (size or res give the height), else from its video element. */
    private static Media add(List<Media> media, String url, boolean audio, Element el, Element parent) {
        for (Media m : media) if (m.url.equals(url)) return m;
        Media m = new Media();
        m.url = url;
        m.audio = audio;
        if (el != null) {
            m.width = number(el.attr("width"));
            m.height = number(el.hasAttr("height") ? el.attr("height") : el.hasAttr("size") ? el.attr("size") : el.attr("res"));
            if (m.width == null && m.height == null) {
                m.width = number(parent.attr("width"));
                m.height = number(parent.attr("height"));
            }
        }
        if (!url.isEmpty()) media.add(m);
        return m;
    }

    private static Integer number(String text) {
        String digits = text.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? null : Integer.valueOf(digits);
    }

    private static String title(Document doc, List<Media> media) {
        String title = doc.select("meta[property=og:title]").attr("content");
        if (title.isEmpty()) title = doc.title();
        if (title.isEmpty() && !media.isEmpty()) title = fileName(media.get(0).url);
        return title;
    }

    private static String image(Document doc) {
        String image = doc.select("meta[property=og:image]").attr("abs:content");
        if (image.isEmpty()) image = doc.select("video[poster]").attr("abs:poster");
        return image.isEmpty() ? null : image;
    }

    private static String fileName(String url) {
        String path = url.replaceAll("[?#].*$", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String json(Document doc, List<Media> media) {
        StringBuilder out = new StringBuilder("[{");
        String download = null;
        for (Media m : media) if (m.audio) { download = m.url; break; }
        if (download == null && !media.isEmpty()) download = media.get(0).url;
        field(out, "Video_Title", title(doc, media));
        field(out, "Video_Image", image(doc));
        field(out, "Video_FileName", media.isEmpty() ? null : fileName(media.get(0).url));
        field(out, "Video_YESORNO", media.isEmpty() ? "NO" : "YES");
        field(out, "Video_DownloadURL", download);
        for (int i = 0; i < media.size(); i++) {
            Media m = media.get(i);
            field(out, "Video_" + (i + 1) + "_Url", m.url);
            field(out, "Video_" + (i + 1) + "_WH", m.width != null && m.height != null ? m.width + "x" + m.height : null);
            field(out, "Video_" + (i + 1) + "_Format_ID", m.height != null ? m.height + "p" : m.audio ? "audio" : "video");
        }
        out.setLength(out.length() - 1);
        return out.append("}]").toString();
    }

    private static void field(StringBuilder out, String key, String value) {
        out.append('"').append(key).append("\":");
        if (value == null) out.append("null");
        else {
            out.append('"');
            for (char c : value.toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
        out.append(',');
    }

    private static String table(Document doc, List<Media> media) {
        StringBuilder out = new StringBuilder("<html><body><h2 class=\"mb-3\">")
                .append(escape(title(doc, media))).append("</h2><table class=\"table\">");
        for (Media m : media) {
            if (m.audio) continue;
            // A row without both sizes starts with "x", which OkRuHelper skips.
            String size = (m.width != null && m.height != null ? m.width.toString() : "") + "x" + (m.height != null ? m.height.toString() : "");
            out.append("<tr><td>").append(size).append("</td><td>").append(escape(fileName(m.url)))
                    .append("</td><td>video</td><td><a href=\"").append(escape(m.url)).append("\">Download</a></td></tr>");
        }
        return out.append("</table></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

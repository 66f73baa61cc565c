/*
 * Stand-in for the app's online video feed server (not the real service): a small HTTP server
 * on 127.0.0.1 over the catalogue in stubs/feed (catalogue.json + media/). Paths and use: the
 * README's "Feed stand-in". Start: FeedServer.start(8765) / stop(), or main() (port arg).
 */
package feedstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike a public feed service, this server binds to loopback only and serves one local folder's
 * catalogue.json and media files, read once at construction. It records every request and can be
 * told to fail the next n requests, then dispatches by path, with each request on its own daemon
 * thread.
 */
public class FeedServer {
    public static final int DEFAULT_PORT = 8765;
    static final int PAGE_SIZE = 3;

    private final HttpServer server;
    private final File dir;
    private final JsonObject catalogue;
    private final String base;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger failures = new AtomicInteger();

    private FeedServer(int port, File dir) throws IOException {
        this.dir = dir;
        this.catalogue = JsonParser.parseString(new String(
                Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        this.base = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "feed-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts a server on 127.0.0.1:port over stubs/feed (or -Dfeed.dir). */
    public static FeedServer start(int port) {
        try {
            return new FeedServer(port, new File(System.getProperty("feed.dir", "stubs/feed")));
        } catch (IOException e) {
            throw new IllegalStateException("feed stand-in could not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests received so far: "METHOD /path?query" plus " Range:..." when a range was asked. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The next n requests answer 500. */
    public void failNext(int n) {
        failures.set(n);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("feed stand-in on http://127.0.0.1:" + port + "/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI()
                    + (range != null ? " Range:" + range : ""));
            // An injected failure: while the counter is above zero, any request, whatever its
            // path, gets a 500 and the counter drops by one, never below zero. For example,
            // failNext(2) fails the next two requests and the third is served normally.
            if (failures.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
                send(ex, 500, "text/plain", "stand-in failure".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/trending")) {
                JsonArray out = new JsonArray();
                for (JsonObject v : videos()) if (v.get("trending").getAsBoolean()) out.add(item(v));
                json(ex, 200, out);
            } else if (path.equals("/search")) {
                json(ex, 200, search(q.getOrDefault("q", ""), parsePage(q.get("page"))));
            } else if (path.equals("/video")) {
                JsonObject v = byId(q.get("id"));
                if (v == null) send(ex, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
                else json(ex, 200, details(v));
            } else if (path.equals("/suggest")) {
                send(ex, 200, "text/javascript; charset=utf-8",
                        suggest(q.getOrDefault("q", "")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/strings/")) {
                JsonObject strings = catalogue.getAsJsonObject("strings");
                String lang = path.substring("/strings/".length()).toLowerCase(Locale.US);
                json(ex, 200, strings.has(lang) ? strings.get(lang) : strings.get("en"));
            } else if (path.equals("/cache-file")) {
                send(ex, 200, "text/plain",
                        catalogue.get("cacheFile").getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()), range);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- catalogue

    private List<JsonObject> videos() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("videos")) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject byId(String id) {
        for (JsonObject v : videos()) if (v.get("videoId").getAsString().equals(id)) return v;
        return null;
    }

    private static final String[] ITEM_FIELDS =
            {"videoId", "title", "channelName", "duration", "publishDate", "viewCount"};

    /** The VideoItem fields of a catalogue entry. */
    private JsonObject item(JsonObject v) {
        JsonObject o = new JsonObject();
        for (String f : ITEM_FIELDS) o.add(f, v.get(f));
        String thumb = base + "/media/" + v.get("thumb").getAsString();
        o.addProperty("thumbUrl", thumb);
        o.addProperty("largeThumbUrl", thumb);
        return o;
    }

    private JsonObject details(JsonObject v) {
        JsonObject o = item(v);
        o.add("description", v.get("description"));
        o.add("likeCount", v.get("likeCount"));
        o.add("dislikeCount", v.get("dislikeCount"));
        JsonArray related = new JsonArray();
        for (JsonElement id : v.getAsJsonArray("related")) {
            JsonObject r = byId(id.getAsString());
            if (r != null) related.add(item(r));
        }
        o.add("relatedVideos", related);
        JsonObject media = v.getAsJsonObject("media");
        JsonObject stream = new JsonObject();
        for (String kind : new String[]{"video", "audio", "videoOnly"}) {
            stream.addProperty(kind, base + "/media/" + media.get(kind).getAsString());
        }
        // Fixed at false: every stream URL here is a plain file on this server, so no stream ever
        // needs deciphering.
        stream.addProperty("isCipher", false);
        o.add("streamInfo", stream);
        return o;
    }

    /** Videos holding every word of the query (title, channel, description), page by page. */
    private JsonArray search(String query, int page) {
        String[] words = query.toLowerCase(Locale.US).trim().split("\\s+");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject v : videos()) {
            String text = (v.get("title").getAsString() + " " + v.get("channelName").getAsString()
                    + " " + v.get("description").getAsString()).toLowerCase(Locale.US);
            boolean all = !query.trim().isEmpty();
            for (String w : words) all &= text.contains(w);
            if (all) hits.add(v);
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
            out.add(item(hits.get(i)));
        }
        return out;
    }

    /** 19-character callback prefix, JSON array ["q", [["word",0],...], {}], one closing char. */
    private String suggest(String prefix) {
        String p = prefix.toLowerCase(Locale.US).trim();
        Set<String> words = new LinkedHashSet<>();
        for (JsonElement k : catalogue.getAsJsonArray("keywords")) {
            if (k.getAsString().startsWith(p)) words.add(k.getAsString());
        }
        for (JsonObject v : videos()) {
            String t = v.get("title").getAsString().toLowerCase(Locale.US);
            if (t.startsWith(p)) words.add(t);
        }
        JsonArray list = new JsonArray();
        int n = 0;
        for (String w : words) {
            if (p.isEmpty() || n++ == 10) break;
            JsonArray entry = new JsonArray();
            entry.add(w);
            entry.add(0);
            list.add(entry);
        }
        JsonArray root = new JsonArray();
        root.add(prefix);
        root.add(list);
        root.add(new JsonObject());
        return "window.google.ac.h(" + new Gson().toJson(root) + ")";
    }

    // ---------------------------------------------------------------- media

    private void media(HttpExchange ex, String name, String range) throws IOException {
        File f = new File(new File(dir, "media"), name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        String type = name.endsWith(".png") ? "image/png" : "audio/wav";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + name + "-" + data.length + "\"");
        if (range == null) {
            send(ex, 200, type, data);
            return;
        }
        long[] r = parseRange(range, data.length);
        if (r == null) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + r[0] + "-" + r[1] + "/" + data.length);
        byte[] part = new byte[(int) (r[1] - r[0] + 1)];
        System.arraycopy(data, (int) r[0], part, 0, part.length);
        send(ex, 206, type, part);
    }

    /** "bytes=a-b", "bytes=a-" or "bytes=-n" -> inclusive [start, end], or null if unsatisfiable. */
    static long[] parseRange(String header, long length) {
        String spec = header.trim().toLowerCase(Locale.US);
        // A multi-range header such as "bytes=0-1,4-5" is treated as unsatisfiable and answered
        // 416. HTTP allows a server to send a multipart answer instead, or to ignore Range and
        // send the whole file with 200.
        if (!spec.startsWith("bytes=") || spec.contains(",")) return null;
        String[] ab = spec.substring(6).split("-", -1);
        if (ab.length != 2) return null;
        try {
            long start;
            long end;
            if (ab[0].isEmpty()) {
                start = Math.max(0, length - Long.parseLong(ab[1]));
                end = length - 1;
            } else {
                start = Long.parseLong(ab[0]);
                end = ab[1].isEmpty() ? length - 1 : Math.min(Long.parseLong(ab[1]), length - 1);
            }
            return start <= end && start < length ? new long[]{start, end} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static int parsePage(String s) {
        try {
            return s == null ? 1 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return out;
    }

    private void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8",
                new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}

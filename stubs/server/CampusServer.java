/*
 * Stand-in for the campus server (http://m.campus.example:8088), which can't be had.
 * It exists only for the tests and for running the app locally: plain JDK HttpServer,
 * data kept in memory and seeded from stubs/server/campus-data.json.
 *
 * In-process: CampusServer.start(port) / CampusServer.stop().
 * Alone:      java -cp <classes>:<gson.jar> server.CampusServer [port] [data-file]
 * Data file lookup: the argument, else -Dcampus.data=<file>, else stubs/server/campus-data.json
 * relative to the working directory, else the class path resource server/campus-data.json.
 *
 * Each part (NewsApi, PortalApi, CardApi, SeatApi, AppApi) registers its paths in ROUTES.
 * Sessions: JSESSIONID cookie, issued with Set-Cookie.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class CampusServer {
    public static final int DEFAULT_PORT = 8088;
    public static final String HOST = "m.campus.example";
    public static final String SESSION_COOKIE = "JSESSIONID";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One endpoint: computes a reply from the request and the in-memory data. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** path -> handler. Exact paths; a key ending in '/' matches every path below it. */
    static final Map<String, Handler> ROUTES = new LinkedHashMap<>();
    /** session id -> attributes (e.g. "portal" -> user name after the portal login). */
    static final Map<String, Map<String, Object>> SESSIONS = new ConcurrentHashMap<>();
    /** image path (e.g. /app/img/news-1.png) -> PNG bytes, generated at start. */
    static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    /** Image requests served since the server started. */
    public static final java.util.concurrent.atomic.AtomicInteger IMAGE_REQUESTS = new java.util.concurrent.atomic.AtomicInteger();

    private static HttpServer server;
    private static ExecutorService executor;
    private static JsonObject data;
    private static String baseUrl;
    private static Path dataFile;

    private CampusServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        if (args.length > 1) {
            dataFile = Path.of(args[1]);
        }
        start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(CampusServer::stop));
        System.out.println("Campus stand-in server on port " + port() + ", links use " + baseUrl());
    }

    /** Starts (or restarts) on the port; 0 picks a free one. State is reseeded from the data file. */
    public static synchronized void start(int port) throws IOException {
        stop();
        data = loadData();
        HttpServer s = HttpServer.create(new InetSocketAddress(bindAddress(), port), 0);
        baseUrl = System.getProperty("campus.baseUrl", "http://" + HOST + ":" + s.getAddress().getPort());
        SESSIONS.clear();
        ROUTES.clear();
        IMAGES.clear();
        IMAGE_REQUESTS.set(0);
        makeImages();
        ROUTES.put("/app/img/", req -> {
            byte[] png = IMAGES.get(req.path);
            IMAGE_REQUESTS.incrementAndGet();
            return png == null ? Reply.notFound() : new Reply(200, "image/png", png);
        });
        NewsApi.register(ROUTES, data);
        CardApi.register(ROUTES, data);
        SeatApi.register(ROUTES, data);
        PortalApi.register(ROUTES, data);
        AppApi.register(ROUTES, data);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "campus-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.createContext("/", CampusServer::dispatch);
        s.start();
        server = s;
    }

    /** The address the app's host name resolves to here (the tests' hosts file), else every address. */
    private static InetAddress bindAddress() {
        try {
            return InetAddress.getByName(HOST);
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** Absolute base of every link the server hands out, e.g. http://m.campus.example:8088 */
    public static String baseUrl() {
        return baseUrl;
    }

    static String url(String path) {
        return baseUrl + path;
    }

    static String enc(String s) {
        return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---- request handling ----

    private static void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request(ex);
            Handler h = ROUTES.get(req.path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
                    if (e.getKey().endsWith("/") && req.path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            reply = h == null ? Reply.notFound() : h.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject err = new JsonObject();
            err.addProperty("code", "1");
            reply = Reply.json(err);
        }
        if (reply.cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head) {
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    /** Query (and POST form) parameters plus the session named by the Cookie header. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        private final Map<String, String> form = new HashMap<>();
        final String sessionId;

        Request(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getRawPath();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equals(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
                form.forEach(params::putIfAbsent);
            }
            String id = null;
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
                for (String pair : header.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && SESSIONS.containsKey(kv[1])) {
                        id = kv[1];
                    }
                }
            }
            sessionId = id;
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                into.putIfAbsent(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s; // the app appends some values raw; keep a malformed one as sent
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A field of a POST form body only: passwords are taken from there, never from the address. */
        public String form(String name) {
            return form.get(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** The caller's session attributes, or null when the request carries no known session. */
        public Map<String, Object> session() {
            return sessionId == null ? null : SESSIONS.get(sessionId);
        }

        /** Reuses the caller's session or opens one; the reply must carry its cookie (Reply.withSession). */
        public String openSession() {
            if (sessionId != null) {
                return sessionId;
            }
            String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            SESSIONS.put(id, new ConcurrentHashMap<>());
            return id;
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String cookie;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json;charset=UTF-8",
                    GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String type, String body) {
            return new Reply(200, type + ";charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        }

        public Reply withSession(String id) {
            cookie = SESSION_COOKIE + "=" + id + "; Path=/";
            return this;
        }
    }

    // ---- data and images ----

    private static JsonObject loadData() throws IOException {
        String prop = System.getProperty("campus.data");
        Path file = dataFile != null ? dataFile : prop != null ? Path.of(prop) : Path.of("stubs/server/campus-data.json");
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        InputStream in = CampusServer.class.getResourceAsStream("/server/campus-data.json");
        if (in == null) {
            throw new IOException("campus data not found: " + file.toAbsolutePath() + " nor class path server/campus-data.json");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** Every key of "images" ("name": "RRGGBB") is served at /app/img/name.png and a thumbnail at /app/img/thumb/name.png. */
    private static void makeImages() throws IOException {
        for (Map.Entry<String, com.google.gson.JsonElement> e : data.getAsJsonObject("images").entrySet()) {
            int rgb = Integer.parseInt(e.getValue().getAsString(), 16);
            IMAGES.put(imagePath(e.getKey(), false), png(480, 320, rgb));
            IMAGES.put(imagePath(e.getKey(), true), png(120, 80, rgb));
        }
    }

    static String imagePath(String key, boolean thumb) {
        return (thumb ? "/app/img/thumb/" : "/app/img/") + key + ".png";
    }

    /** A solid-colour RGB PNG, written by hand (no AWT needed). */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB triples
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) {
            rows.write(row);
        }
        return png(w, h, 2, rows.toByteArray());
    }

    /** A PNG of the given rows, each led by filter byte 0; colour type 0 is grey, 2 is RGB. */
    static byte[] png(int w, int h, int colorType, byte[] rows) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            z.write(rows);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, (byte) colorType, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(t);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

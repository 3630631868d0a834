/*
 * Part of the stand-in campus server (see CampusServer): app-wide calls, all computed from the
 * "app" section of the seed data and the request. Feedback columns and submission (stored),
 * version info and the APK file it names, and the usage statistics (each posted event is recorded
 * with its time and client type). Texts here are raw fields the app shows as they come.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AppApi {
    /** One statistics event: its name, the time the client gave (epoch seconds) and the client type. */
    public record Event(String name, long time, String clientType) {
    }

    private static final List<Event> EVENTS = new CopyOnWriteArrayList<>();
    private static final List<Map<String, String>> FEEDBACK = new CopyOnWriteArrayList<>();
    private static JsonObject app;

    private AppApi() {
    }

    static void register(Map<String, CampusServer.Handler> routes, JsonObject seed) {
        app = seed.getAsJsonObject("app");
        EVENTS.clear();
        FEEDBACK.clear();
        routes.put("/app/feedback/column.htmlx", AppApi::columns);
        routes.put("/app/feedback/submit.htmlx", AppApi::submit);
        routes.put("/app/versionInfo.htmlx", AppApi::version);
        routes.put("/app/download/", AppApi::apk);
        routes.put("/app/statistics.htmlx", AppApi::statistics);
    }

    /** The statistics events recorded since the server started. */
    public static List<Event> events() {
        return List.copyOf(EVENTS);
    }

    /** The feedback stored since the server started, each as the parameters it was sent with. */
    public static List<Map<String, String>> feedback() {
        return List.copyOf(FEEDBACK);
    }

    /** TEST_FEEDBACK_COLUMN -> {code, datas:[{id, name}]} */
    static CampusServer.Reply columns(CampusServer.Request req) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.add("datas", app.getAsJsonArray("feedbackColumns"));
        return CampusServer.Reply.json(o);
    }

    /** FEEDBACK_URL?title=&name=&content=&typeId=&email=&mobile=&clientType= -> {code, message}; stored when valid. */
    static CampusServer.Reply submit(CampusServer.Request req) {
        String column = null;
        for (JsonElement e : app.getAsJsonArray("feedbackColumns")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(req.param("typeId"))) {
                column = e.getAsJsonObject().get("name").getAsString();
            }
        }
        String title = req.params.getOrDefault("title", ""), content = req.params.getOrDefault("content", "");
        JsonObject o = new JsonObject();
        if (column == null || (title.isEmpty() && content.isEmpty())) {
            o.addProperty("code", "1");
            o.addProperty("message", app.get(column == null ? "feedbackNoType" : "feedbackEmpty").getAsString());
        } else {
            FEEDBACK.add(Map.copyOf(req.params));
            o.addProperty("code", "0");
            o.addProperty("message", String.format(app.get("feedbackReply").getAsString(), column, title));
        }
        return CampusServer.Reply.json(o);
    }

    /** url_versioninfo -> {version, downloadUrl, update_content} */
    static CampusServer.Reply version(CampusServer.Request req) {
        JsonObject v = app.getAsJsonObject("version"), o = new JsonObject();
        o.addProperty("version", v.get("version").getAsString());
        o.addProperty("downloadUrl", CampusServer.url("/app/download/" + v.get("file").getAsString()));
        o.addProperty("update_content", v.get("update_content").getAsString());
        return CampusServer.Reply.json(o);
    }

    /** The APK the version info names: a small zip carrying the version. */
    static CampusServer.Reply apk(CampusServer.Request req) throws IOException {
        JsonObject v = app.getAsJsonObject("version");
        if (!req.path.equals("/app/download/" + v.get("file").getAsString())) {
            return CampusServer.Reply.notFound();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(v.get("version").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        return new CampusServer.Reply(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    /** POST SUBMIT_STATISTICS {event: seconds, ..., clientType} -> every event recorded; {code:"1"} */
    static CampusServer.Reply statistics(CampusServer.Request req) {
        String client = req.param("clientType");
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (!e.getKey().equals("clientType")) {
                EVENTS.add(new Event(e.getKey(), req.intParam(e.getKey(), 0), client));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        return CampusServer.Reply.json(o);
    }
}

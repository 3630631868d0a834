/*
 * Part of the stand-in campus server (see CampusServer): the generic news API, banner,
 * school profile, scenery and the portal login, all computed from the seed data.
 * Text the app URL-decodes (titles, content, department, author, banner titles) goes out
 * URL-encoded UTF-8; dates, ids and image links go out raw.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NewsApi {
    /** One list row / article. pic may be null. */
    record Item(String id, String title, String date, String pic, String author, String content) {
    }

    /** A category of the seed data with its items expanded. */
    record Category(String code, JsonObject spec, List<Item> items) {
        String str(String key) {
            JsonElement e = spec.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    private static final Map<String, Category> CATEGORIES = new LinkedHashMap<>();
    private static JsonObject data;
    private static int pageSize;

    private NewsApi() {
    }

    static void register(Map<String, CampusServer.Handler> routes, JsonObject seed) {
        data = seed;
        pageSize = seed.has("pageSize") ? seed.get("pageSize").getAsInt() : 10;
        CATEGORIES.clear();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("categories").entrySet()) {
            CATEGORIES.put(e.getKey(), expand(e.getKey(), e.getValue().getAsJsonObject()));
        }
        routes.put("/app/newsList.htmlx", NewsApi::list);
        routes.put("/app/newsDetail.htmlx", NewsApi::detail);
        routes.put("/app/banner.htmlx", NewsApi::banner);
        routes.put("/app/loginPortal.htmlx", NewsApi::loginPortal);
    }

    /** Items are a title string or {title,date,pic,author,content,id}; gaps are filled from the category. */
    private static Category expand(String code, JsonObject spec) {
        List<Item> items = new ArrayList<>();
        JsonArray raw = spec.has("items") ? spec.getAsJsonArray("items") : new JsonArray();
        JsonArray pics = spec.has("pics") ? spec.getAsJsonArray("pics") : null;
        LocalDate start = spec.has("date") ? LocalDate.parse(spec.get("date").getAsString()) : LocalDate.of(2014, 6, 1);
        Category cat = new Category(code, spec, items);
        for (int i = 0; i < raw.size(); i++) {
            JsonObject o = raw.get(i).isJsonObject() ? raw.get(i).getAsJsonObject() : new JsonObject();
            String title = raw.get(i).isJsonObject() ? o.get("title").getAsString() : raw.get(i).getAsString();
            String id = get(o, "id", String.format("%s-%02d", code, i + 1));
            String date = get(o, "date", start.minusDays(2L * i).toString());
            String pic = get(o, "pic", pics == null ? null : pics.get(i % pics.size()).getAsString());
            String author = get(o, "author", cat.str("author"));
            String content = get(o, "content", null);
            if (content == null) {
                content = "<p>" + title + "</p><p>" + get(spec, "name", "") + " " + date + "</p>"
                        + (pic == null ? "" : "<p><img src=\"{base}" + CampusServer.imagePath(pic, false) + "\"/></p>");
            }
            items.add(new Item(id, title, date, pic, author, content));
        }
        return cat;
    }

    private static String get(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }

    private static String html(String content) {
        return CampusServer.enc(content.replace("{base}", CampusServer.baseUrl()));
    }

    /** Categories with "auth":"portal" need a session opened by the portal login. */
    private static boolean allowed(CampusServer.Request req, Category cat) {
        String auth = cat.str("auth");
        Map<String, Object> session = req.session();
        return auth == null || (session != null && session.containsKey(auth));
    }

    static JsonObject reply(String code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", data);
        return o;
    }

    /** /app/newsList.htmlx?category=C&page=N -> {code, data:{totalPage, nowPage, listRows, list:[...]}} */
    static CampusServer.Reply list(CampusServer.Request req) {
        Category cat = CATEGORIES.get(req.param("category"));
        int page = Math.max(1, req.intParam("page", 1));
        JsonObject body = new JsonObject();
        JsonArray rows = new JsonArray();
        int total = 1;
        boolean ok = cat != null && allowed(req, cat);
        if (ok) {
            total = Math.max(1, (cat.items.size() + pageSize - 1) / pageSize);
            for (int i = (page - 1) * pageSize; i < Math.min(cat.items.size(), page * pageSize); i++) {
                Item it = cat.items.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("news_title", CampusServer.enc(it.title));
                row.addProperty("news_ctime", it.date);
                row.addProperty("news_listurl", it.id);
                if (it.pic != null) {
                    row.addProperty("news_fist_pic", CampusServer.url(CampusServer.imagePath(it.pic, true)));
                }
                rows.add(row);
            }
        }
        body.addProperty("totalPage", total);
        body.addProperty("nowPage", page);
        body.addProperty("listRows", pageSize);
        body.add("list", rows);
        return CampusServer.Reply.json(reply(ok ? "0" : "1", body));
    }

    /**
     * /app/newsDetail.htmlx?category=C[&url=ID]
     * photos category (0104) -> {code, data:[{spic, pic}]};
     * profile category without url (0101/0102) -> {code, data:{content, news_title}};
     * otherwise the item named by url -> {code, data:{news_title, news_ctime, news_content, ...}}.
     */
    static CampusServer.Reply detail(CampusServer.Request req) {
        Category cat = CATEGORIES.get(req.param("category"));
        String url = req.param("url");
        if (cat == null || !allowed(req, cat)) {
            return CampusServer.Reply.json(reply("1", new JsonObject()));
        }
        if (cat.spec.has("photos")) {
            JsonArray photos = new JsonArray();
            for (JsonElement p : cat.spec.getAsJsonArray("photos")) {
                JsonObject o = new JsonObject();
                o.addProperty("spic", CampusServer.url(CampusServer.imagePath(p.getAsString(), true)));
                o.addProperty("pic", CampusServer.url(CampusServer.imagePath(p.getAsString(), false)));
                photos.add(o);
            }
            return CampusServer.Reply.json(reply("0", photos));
        }
        if ((url == null || url.isEmpty()) && cat.spec.has("content")) {
            JsonObject o = new JsonObject();
            o.addProperty("news_title", CampusServer.enc(cat.str("name")));
            o.addProperty("content", html(cat.str("content")));
            return CampusServer.Reply.json(reply("0", o));
        }
        for (Item it : cat.items) {
            if (it.id.equals(url == null ? null : url.trim())) {
                JsonObject o = new JsonObject();
                o.addProperty("news_title", CampusServer.enc(it.title));
                o.addProperty("news_ctime", it.date);
                o.addProperty("news_listurl", it.id);
                o.addProperty("news_content", html(it.content));
                if (it.pic != null) {
                    o.addProperty("news_fist_pic", CampusServer.url(CampusServer.imagePath(it.pic, true)));
                }
                if (cat.str("department") != null) {
                    o.addProperty("news_department", CampusServer.enc(cat.str("department")));
                }
                if (it.author != null) {
                    o.addProperty("news_author", CampusServer.enc(it.author));
                }
                return CampusServer.Reply.json(reply("0", o));
            }
        }
        return CampusServer.Reply.json(reply("1", new JsonObject()));
    }

    /** url_banner -> {code, data:{list:[{pictitle, piclink, picurl}]}}; piclink opens via newsDetail category 0005. */
    static CampusServer.Reply banner(CampusServer.Request req) {
        Category cat = CATEGORIES.get(data.has("bannerCategory") ? data.get("bannerCategory").getAsString() : "0005");
        JsonArray list = new JsonArray();
        for (Item it : cat == null ? List.<Item>of() : cat.items) {
            if (it.pic == null) {
                continue; // the app needs picurl on every banner item
            }
            JsonObject o = new JsonObject();
            o.addProperty("pictitle", CampusServer.enc(it.title));
            o.addProperty("piclink", it.id);
            o.addProperty("picurl", CampusServer.url(CampusServer.imagePath(it.pic, false)));
            list.add(o);
        }
        JsonObject body = new JsonObject();
        body.add("list", list);
        return CampusServer.Reply.json(reply(cat == null ? "1" : "0", body));
    }

    /** url_login_portal, POST name=&password= -> {code:"0"} plus Set-Cookie on success, {code:"1"} otherwise. */
    static CampusServer.Reply loginPortal(CampusServer.Request req) {
        String name = req.param("name");
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("name").getAsString().equals(name) && a.get("password").getAsString().equals(req.form("password"))) {
                String id = req.openSession();
                CampusServer.SESSIONS.get(id).put("portal", name);
                JsonObject ok = new JsonObject();
                ok.addProperty("code", "0");
                return CampusServer.Reply.json(ok).withSession(id);
            }
        }
        JsonObject fail = new JsonObject();
        fail.addProperty("code", "1");
        fail.addProperty("message", "login failed");
        return CampusServer.Reply.json(fail);
    }
}

/*
 * Part of the stand-in campus server (see CampusServer): the "my school" services behind the
 * portal: employment (JY) and academic (JW) captchas and logins, the 0300/0400 notices,
 * timetable and scores, the weekly meeting and the address book. Seeded from the "portal"
 * section of the data file; the portal login itself and 0701/0702/0500 are in NewsApi.
 * Captcha codes are kept per session; tests read them with PortalApi.captchaOf(cookie).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public final class PortalApi {
    private static final List<String> ROLES = List.of("teacher", "student", "company"); // sort/jwtype 0, 1, 2
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
        "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static JsonObject data, portal;
    private static int pageSize;

    private PortalApi() {
    }

    static void register(Map<String, CampusServer.Handler> routes, JsonObject seed) {
        data = seed;
        portal = seed.getAsJsonObject("portal");
        pageSize = seed.has("pageSize") ? seed.get("pageSize").getAsInt() : 10;
        routes.put("/app/jyzx/loadImg.htmlx", req -> captcha(req, "jyCaptcha"));
        routes.put("/app/jwxt/loginjwimg.htmlx", req -> captcha(req, "jwCaptcha"));
        routes.put("/app/jyzx/login.htmlx", req -> login(req, "jyCaptcha", "jy", "pwd", "chkcode", "sort"));
        routes.put("/app/jwxt/loginjwxt.htmlx", req -> login(req, "jwCaptcha", "edu", "password", "checkCode", "jwtype"));
        routes.put("/app/jwxt/classTable.htmlx", req -> courses(req, false));
        routes.put("/app/jwxt/xsresult.htmlx", req -> courses(req, true));
        routes.put("/app/weekMeeting.htmlx", PortalApi::weekMeeting);
        routes.put("/app/addressBook.htmlx", PortalApi::addressBook);
        // 0300/0400 notices go through the generic news paths; other categories keep their handler
        for (String path : new String[] {"/app/newsList.htmlx", "/app/newsDetail.htmlx"}) {
            CampusServer.Handler other = routes.get(path);
            JsonObject notices = portal.getAsJsonObject("notices");
            routes.put(path, req -> notices.has(req.param("category")) ? notice(req, path.contains("List"))
                    : other == null ? CampusServer.Reply.notFound() : other.handle(req));
        }
    }

    /** The captcha code kept for the session named in the stored cookie text (e.g. Constants.SESSION_ID_EDU). */
    public static String captchaOf(String cookie) {
        Map<String, Object> session = CampusServer.SESSIONS.get(cookie.replaceAll(".*" + CampusServer.SESSION_COOKIE + "=([^;]*).*", "$1"));
        Object code = session == null ? null : session.get("jyCaptcha");
        return session == null ? null : (String) (code != null ? code : session.get("jwCaptcha"));
    }

    private static JsonObject result(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (message != null) {
            JsonObject d = new JsonObject();
            d.addProperty("message", message);
            o.add("data", d);
        }
        return o;
    }

    private static CampusServer.Reply content(String html) {
        JsonObject o = result("0", null), d = new JsonObject();
        d.addProperty("content", CampusServer.enc(html));
        o.add("data", d);
        return CampusServer.Reply.json(o);
    }

    /** A new code for the session (opened here when the request has none), drawn as a PNG. */
    private static CampusServer.Reply captcha(CampusServer.Request req, String key) throws IOException {
        String id = req.openSession();
        Map<String, Object> session = CampusServer.SESSIONS.get(id);
        String code;
        do {
            code = String.format("%04d", RANDOM.nextInt(10000));
        } while (code.equals(session.get(key)));
        session.put(key, code);
        return new CampusServer.Reply(200, "image/png", draw(code)).withSession(id);
    }

    /** Captcha first (used once), then name, password (from the POST form) and the role chosen by sort/jwtype. */
    private static CampusServer.Reply login(CampusServer.Request req, String captchaKey, String sessionKey,
            String pwdParam, String codeParam, String roleParam) {
        Map<String, Object> session = req.session();
        Object code = session == null ? null : session.remove(captchaKey);
        if (code == null || !code.equals(req.param(codeParam))) {
            return CampusServer.Reply.json(result("1", "验证码错误"));
        }
        JsonObject account = account(req.param("name"));
        int role = req.intParam(roleParam, -1);
        if (account == null || !account.get("password").getAsString().equals(req.form(pwdParam))
                || role < 0 || role >= ROLES.size() || !ROLES.get(role).equals(account.get("role").getAsString())) {
            return CampusServer.Reply.json(result("1", "用户名、密码或身份有误"));
        }
        session.put(sessionKey, account.get("name").getAsString());
        return CampusServer.Reply.json(result("0", null));
    }

    private static JsonObject account(String name) {
        JsonArray all = data.getAsJsonArray("accounts").deepCopy();
        all.addAll(portal.getAsJsonArray("accounts"));
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * classTable / xsresult?year=YYYY-YYYY&term=T for the user of the academic session. Course years
     * in the seed count back from the current school year (0; it starts in September), which an
     * empty year asks for. Scores only for students.
     */
    private static CampusServer.Reply courses(CampusServer.Request req, boolean scores) {
        Map<String, Object> session = req.session();
        String user = session == null ? null : (String) session.get("edu");
        if (user == null) {
            return CampusServer.Reply.json(result("1", "请先登录教务系统"));
        }
        JsonObject account = account(user);
        if (scores && !"student".equals(account.get("role").getAsString())) {
            return CampusServer.Reply.json(result("1", "您不是学生身份"));
        }
        LocalDate today = LocalDate.now();
        int current = today.getMonthValue() >= 9 ? today.getYear() : today.getYear() - 1;
        String year = req.param("year") == null ? "" : req.param("year").trim();
        int start = year.matches("\\d{4}-\\d{4}") ? Integer.parseInt(year.substring(0, 4)) : current;
        int term = req.intParam("term", 1);
        String name = account.has("realName") ? account.get("realName").getAsString() : user;
        StringBuilder html = new StringBuilder("<h3>" + name + " " + start + "-" + (start + 1)
                + "学年 第" + term + "学期 " + (scores ? "成绩" : "课表") + "</h3><table border=\"1\"><tr><th>课程</th>"
                + (scores ? "<th>学分</th><th>成绩</th>" : "<th>教师</th><th>时间</th><th>地点</th>") + "</tr>");
        int rows = 0;
        JsonArray list = portal.getAsJsonObject("courses").getAsJsonArray(user);
        for (JsonElement e : list == null ? new JsonArray() : list) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("year").getAsInt() == start - current && c.get("term").getAsInt() == term) {
                html.append("<tr><td>").append(c.get("course").getAsString()).append("</td>");
                for (String k : scores ? new String[] {"credit", "score"} : new String[] {"teacher", "time", "room"}) {
                    html.append("<td>").append(c.get(k).getAsString()).append("</td>");
                }
                html.append("</tr>");
                rows++;
            }
        }
        return content(html.append(rows == 0 ? "<tr><td colspan=\"4\">暂无数据</td></tr>" : "").append("</table>").toString());
    }

    private static CampusServer.Reply weekMeeting(CampusServer.Request req) {
        JsonObject m = portal.getAsJsonObject("weekMeeting");
        StringBuilder html = new StringBuilder("<h3>" + m.get("title").getAsString() + "</h3>");
        for (JsonElement e : m.getAsJsonArray("meetings")) {
            JsonObject o = e.getAsJsonObject();
            html.append("<p>").append(o.get("time").getAsString()).append(" ").append(o.get("place").getAsString())
                    .append("：").append(o.get("topic").getAsString()).append("（").append(o.get("attendees").getAsString()).append("）</p>");
        }
        return content(html.toString());
    }

    /** Every office at once: {code, data:[{depart_id, depart_name, unit_id, unit_name, office, bbtel, hmtel}]}. */
    private static CampusServer.Reply addressBook(CampusServer.Request req) {
        JsonArray rows = new JsonArray();
        int departId = 0, unitId = 0;
        for (JsonElement d : portal.getAsJsonArray("addressBook")) {
            departId++;
            for (JsonElement u : d.getAsJsonObject().getAsJsonArray("units")) {
                unitId++;
                for (JsonElement o : u.getAsJsonObject().getAsJsonArray("offices")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("depart_id", departId);
                    row.addProperty("depart_name", CampusServer.enc(d.getAsJsonObject().get("depart").getAsString()));
                    row.addProperty("unit_id", unitId);
                    row.addProperty("unit_name", CampusServer.enc(u.getAsJsonObject().get("unit").getAsString()));
                    for (String k : new String[] {"office", "bbtel", "hmtel"}) {
                        row.addProperty(k, CampusServer.enc(o.getAsJsonObject().get(k).getAsString()));
                    }
                    rows.add(row);
                }
            }
        }
        JsonObject reply = result("0", null);
        reply.add("data", rows);
        return CampusServer.Reply.json(reply);
    }

    /**
     * 0300/0400 list (paged) or detail (by url = id "<category>-<nn>"). A notice category with
     * "auth" needs that session key for the list and the detail, "detailAuth" for the detail only.
     */
    private static CampusServer.Reply notice(CampusServer.Request req, boolean list) {
        String category = req.param("category");
        JsonObject spec = portal.getAsJsonObject("notices").getAsJsonObject(category);
        Map<String, Object> session = req.session();
        String auth = spec.has("auth") ? spec.get("auth").getAsString()
                : !list && spec.has("detailAuth") ? spec.get("detailAuth").getAsString() : null;
        JsonObject reply = result("1", null), body = new JsonObject();
        reply.add("data", body);
        if (auth != null && (session == null || !session.containsKey(auth))) {
            body.add("list", new JsonArray());
            body.addProperty("totalPage", 1);
            return CampusServer.Reply.json(reply);
        }
        JsonArray items = spec.getAsJsonArray("items");
        LocalDate first = LocalDate.parse(spec.get("date").getAsString());
        int page = Math.max(1, req.intParam("page", 1));
        JsonArray rows = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            String id = String.format("%s-%02d", category, i + 1), date = first.minusDays(3L * i).toString();
            String title = items.get(i).getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("news_title", CampusServer.enc(title));
            row.addProperty("news_ctime", date);
            row.addProperty("news_listurl", id);
            if (!list && id.equals(req.param("url"))) {
                row.addProperty("news_content", CampusServer.enc("<p>" + title + "</p><p>" + spec.get("name").getAsString()
                        + " " + spec.get("from").getAsString() + " " + date + "</p>"));
                reply.addProperty("code", "0");
                reply.add("data", row);
                return CampusServer.Reply.json(reply);
            }
            if (i >= (page - 1) * pageSize && i < page * pageSize) {
                rows.add(row);
            }
        }
        if (list) {
            reply.addProperty("code", "0");
            body.addProperty("totalPage", Math.max(1, (items.size() + pageSize - 1) / pageSize));
            body.addProperty("nowPage", page);
            body.add("list", rows);
        }
        return CampusServer.Reply.json(reply);
    }

    /** The code's digits from a 3x5 font, 4x enlarged, dark on light grey: an 8-bit grey PNG. */
    static byte[] draw(String code) throws IOException {
        int scale = 4, w = code.length() * 4 * scale + scale, h = 7 * scale;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            rows.write(0);
            for (int x = 0; x < w; x++) {
                int col = x / scale - 1, row = y / scale - 1, digit = col / 4, dx = col % 4;
                boolean ink = col >= 0 && digit < code.length() && dx < 3 && row >= 0 && row < 5
                        && DIGITS[code.charAt(digit) - '0'].charAt(row * 3 + dx) == '1';
                rows.write(ink ? 0x33 : 0xEE);
            }
        }
        return CampusServer.png(w, h, 0, rows.toByteArray());
    }
}

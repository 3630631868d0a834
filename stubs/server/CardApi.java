/*
 * Part of the stand-in campus server (see CampusServer): the campus card (e-card) system,
 * computed from the "ecard" section of the seed data. The captcha opens the e-card session and
 * keeps its code there (one use); the login puts the card's account into that session, which
 * base info, the ledger query and the loss report then need. Names, places and times go out
 * URL-encoded UTF-8; numbers and amounts raw.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public final class CardApi {
    private static final Map<String, JsonObject> CARDS = new ConcurrentHashMap<>();
    private static final Set<String> LOST = ConcurrentHashMap.newKeySet();
    private static int pageSize;

    private CardApi() {
    }

    static void register(Map<String, CampusServer.Handler> routes, JsonObject seed) {
        JsonObject ecard = seed.getAsJsonObject("ecard");
        pageSize = ecard.get("pageSize").getAsInt();
        CARDS.clear();
        LOST.clear();
        for (JsonElement e : ecard.getAsJsonArray("cards")) {
            CARDS.put(e.getAsJsonObject().get("account").getAsString(), e.getAsJsonObject());
        }
        routes.put("/app/ecard/code.htmlx", CardApi::code);
        routes.put("/app/ecard/login.htmlx", CardApi::login);
        routes.put("/app/ecard/baseInfo.htmlx", CardApi::baseInfo);
        routes.put("/app/ecard/balance.htmlx", CardApi::balance);
        routes.put("/app/ecard/reported.htmlx", CardApi::reported);
    }

    /** The captcha code kept for the session named by a stored Set-Cookie value, or null. */
    public static String captcha(String setCookie) {
        String id = setCookie == null ? "" : setCookie.split(";")[0].replace(CampusServer.SESSION_COOKIE + "=", "");
        Map<String, Object> session = CampusServer.SESSIONS.get(id);
        return session == null ? null : (String) session.get("ecardCode");
    }

    /** ecard_code -> a captcha PNG; its code stays in the (new) session sent with Set-Cookie. */
    static CampusServer.Reply code(CampusServer.Request req) throws Exception {
        int code = ThreadLocalRandom.current().nextInt(1000, 10000);
        String id = req.openSession();
        CampusServer.SESSIONS.get(id).put("ecardCode", String.valueOf(code));
        return new CampusServer.Reply(200, "image/png", PortalApi.draw(String.valueOf(code))).withSession(id);
    }

    /** ecard_login, POST name=&password=&checkCode= -> {code:"0",message:"success"} or {code:"1",message:"error",errorMsg}. */
    static CampusServer.Reply login(CampusServer.Request req) {
        Map<String, Object> session = req.session();
        Object expected = session == null ? null : session.remove("ecardCode");
        JsonObject card = CARDS.get(String.valueOf(req.param("name")));
        String error = expected == null || !expected.equals(req.param("checkCode")) ? "验证码错误"
                : card == null || !card.get("password").getAsString().equals(req.form("password")) ? "卡号或密码错误" : null;
        JsonObject o = new JsonObject();
        o.addProperty("code", error == null ? "0" : "1");
        o.addProperty("message", error == null ? "success" : "error");
        if (error == null) {
            session.put("ecard", req.param("name"));
        } else {
            o.addProperty("errorMsg", error);
        }
        return CampusServer.Reply.json(o);
    }

    private static JsonObject card(CampusServer.Request req) {
        Map<String, Object> session = req.session();
        return session == null || !session.containsKey("ecard") ? null : CARDS.get((String) session.get("ecard"));
    }

    /** ecard_base_info -> {code, data:{cardnum, name(enc), enddate, limt, limts}} for the logged-in card. */
    static CampusServer.Reply baseInfo(CampusServer.Request req) {
        JsonObject card = card(req);
        JsonObject d = new JsonObject();
        if (card != null) {
            for (String key : new String[] {"cardnum", "enddate", "limt", "limts"}) {
                d.addProperty(key, card.get(key).getAsString());
            }
            d.addProperty("name", CampusServer.enc(card.get("name").getAsString()));
        }
        return CampusServer.Reply.json(NewsApi.reply(card == null ? "1" : "0", d));
    }

    /**
     * ecard_balance_enquiry?startTime=&endTime=&page=&findType= -> {code, data:{totalPage, list:[{address, number,
     * time, jine}]}}: the card's ledger rows [time, type, place, amount] of that type within the dates, newest first.
     */
    static CampusServer.Reply balance(CampusServer.Request req) {
        JsonObject card = card(req);
        JsonObject d = new JsonObject();
        if (card == null) {
            return CampusServer.Reply.json(NewsApi.reply("1", d));
        }
        LocalDate start = LocalDate.parse(req.param("startTime")), end = LocalDate.parse(req.param("endTime"));
        JsonArray ledger = card.getAsJsonArray("ledger");
        List<JsonObject> rows = new ArrayList<>();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            JsonArray r = ledger.get(i).getAsJsonArray();
            LocalDate day = LocalDate.parse(r.get(0).getAsString().substring(0, 10));
            if (r.get(1).getAsString().equals(req.param("findType")) && !day.isBefore(start) && !day.isAfter(end)) {
                JsonObject row = new JsonObject();
                row.addProperty("address", CampusServer.enc(r.get(2).getAsString()));
                row.addProperty("number", String.format("%s%04d", card.get("cardnum").getAsString(), i + 1));
                row.addProperty("time", CampusServer.enc(r.get(0).getAsString()));
                row.addProperty("jine", r.get(3).getAsString());
                rows.add(row);
            }
        }
        int page = Math.max(1, req.intParam("page", 1));
        JsonArray list = new JsonArray();
        rows.subList(Math.min(rows.size(), (page - 1) * pageSize), Math.min(rows.size(), page * pageSize)).forEach(list::add);
        d.addProperty("totalPage", Math.max(1, (rows.size() + pageSize - 1) / pageSize));
        d.add("list", list);
        return CampusServer.Reply.json(NewsApi.reply("0", d));
    }

    /** ecard_reported, POST name=&password= -> marks the logged-in card lost when name and password are its own. */
    static CampusServer.Reply reported(CampusServer.Request req) {
        JsonObject card = card(req);
        String message = card == null || !card.get("account").getAsString().equals(req.param("name"))
                || !card.get("password").getAsString().equals(req.form("password")) ? "卡号或密码错误，挂失失败"
                : !LOST.add(card.get("account").getAsString()) ? "该卡已挂失" : "挂失成功";
        boolean ok = message.equals("挂失成功");
        JsonObject d = new JsonObject();
        d.addProperty("message", message);
        JsonObject o = NewsApi.reply(ok ? "0" : "1", d);
        o.addProperty("massage", ok ? "success" : "error");
        return CampusServer.Reply.json(o);
    }
}

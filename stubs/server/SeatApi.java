/*
 * Part of the stand-in campus server (see CampusServer): library study-room seats, seeded from the
 * "seat" section of the data file. Library accounts log in with /app/seat/login.htmlx, which puts
 * the account into the caller's session; the booking calls read it from there (the seat map needs
 * none). Replies are XML with raw text; room layout images are generated at /app/img/seat-<id>.png.
 * Booking status: -1 cancelled, 0 confirmed, 1 waiting, 2 timed out. Seed booking days count from
 * today (1 = tomorrow); "repeat": n makes n bookings on consecutive days going back.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class SeatApi {
    record Room(String id, String lib, String name, String prefix, int seats) {
        String seatNo(int n) {
            return prefix + String.format("%03d", n);
        }
    }

    static final class Booking {
        final String account;
        final Room room;
        final String seatNo;
        final LocalDate date;
        int status;

        Booking(String account, Room room, String seatNo, LocalDate date, int status) {
            this.account = account;
            this.room = room;
            this.seatNo = seatNo;
            this.date = date;
            this.status = status;
        }

        boolean holds() {
            return status == 0 || status == 1;
        }
    }

    static final int PAGE_SIZE = 20;
    private static final List<Room> ROOMS = new ArrayList<>();
    private static final List<Booking> BOOKINGS = new ArrayList<>();
    private static JsonObject seed;

    private SeatApi() {
    }

    static void register(Map<String, CampusServer.Handler> routes, JsonObject data) throws java.io.IOException {
        seed = data.getAsJsonObject("seat");
        ROOMS.clear();
        BOOKINGS.clear();
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject o = e.getAsJsonObject();
            Room r = new Room(o.get("id").getAsString(), o.get("lib").getAsString(), o.get("room").getAsString(),
                    o.get("prefix").getAsString(), o.get("seats").getAsInt());
            ROOMS.add(r);
            CampusServer.IMAGES.put("/app/img/seat-" + r.id + ".png", CampusServer.png(480, 320, Integer.parseInt(o.get("color").getAsString(), 16)));
        }
        for (JsonElement e : seed.getAsJsonArray("bookings")) {
            JsonObject o = e.getAsJsonObject();
            Room r = room(o.get("room").getAsString());
            for (int i = 0; i < (o.has("repeat") ? o.get("repeat").getAsInt() : 1); i++) {
                BOOKINGS.add(new Booking(o.get("account").getAsString(), r, r.seatNo(o.get("seat").getAsInt()),
                        LocalDate.now().plusDays(o.get("day").getAsInt() - i), o.get("status").getAsInt()));
            }
        }
        routes.put("/app/seat/login.htmlx", SeatApi::login);
        routes.put("/portal/seat/yuyueList.htmlx", SeatApi::rooms);
        routes.put("/portal/seat/seat.htmlx", SeatApi::seats);
        routes.put("/portal/seat/submit.htmlx", SeatApi::submit);
        routes.put("/portal/seat/jlcx.htmlx", SeatApi::records);
        routes.put("/portal/seat/qxcx.htmlx", SeatApi::cancel);
        // The help page of RoomHelpActivity, on its own host (mapped here by the hosts file).
        routes.put("/cueb/seat/helpbook.html", req -> CampusServer.Reply.text("text/html", seed.get("help").getAsString()));
    }

    private static Room room(String id) {
        return ROOMS.stream().filter(r -> r.id.equals(id)).findFirst().orElse(null);
    }

    private static String x(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static CampusServer.Reply xml(String body) {
        return CampusServer.Reply.text("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + body + "</root>");
    }

    private static String account(CampusServer.Request req) {
        Map<String, Object> s = req.session();
        return s == null ? null : (String) s.get("seat");
    }

    private static boolean taken(String seatNo, LocalDate date) {
        return BOOKINGS.stream().anyMatch(b -> b.holds() && b.seatNo.equals(seatNo) && b.date.equals(date));
    }

    /** login.htmlx, POST usname=&uspwd= -> body "success" and the account in the session, else the reason. */
    static synchronized CampusServer.Reply login(CampusServer.Request req) {
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("name").getAsString().equals(req.param("usname")) && a.get("password").getAsString().equals(req.form("uspwd"))) {
                String id = req.openSession();
                CampusServer.SESSIONS.get(id).put("seat", req.param("usname"));
                return xml("<body>success</body>").withSession(id);
            }
        }
        return xml("<body>用户名或密码错误</body>");
    }

    /** yuyueList: the rooms of the logged-in reader; come=1 when no seat is free on the first bookable day. */
    static synchronized CampusServer.Reply rooms(CampusServer.Request req) {
        if (account(req) == null) {
            return xml("<body>请先登录</body>");
        }
        StringBuilder sb = new StringBuilder("<Day>" + seed.get("days").getAsInt() + "</Day>");
        LocalDate day = LocalDate.now().plusDays(1);
        for (Room r : ROOMS) {
            int free = 0;
            for (int n = 1; n <= r.seats; n++) {
                free += taken(r.seatNo(n), day) ? 0 : 1;
            }
            sb.append("<item><come>").append(free == 0 ? 1 : 0).append("</come><ID>").append(r.id)
                    .append("</ID><body>空闲").append(free).append('/').append(r.seats).append("</body><img>")
                    .append(x(CampusServer.url("/app/img/seat-" + r.id + ".png"))).append("</img><ULIB>").append(x(r.lib))
                    .append("</ULIB><ROOM>").append(x(r.name)).append("</ROOM><YYID/></item>");
        }
        return xml(sb.toString());
    }

    /** seat.htmlx?rrid=&txtBookDate= -> objseat per seat, StateNode 2 when booked for that date. */
    static synchronized CampusServer.Reply seats(CampusServer.Request req) {
        Room r = room(String.valueOf(req.param("rrid")));
        if (r == null) {
            return xml("");
        }
        LocalDate date = LocalDate.parse(req.param("txtBookDate"));
        StringBuilder sb = new StringBuilder();
        for (int n = 1; n <= r.seats; n++) {
            sb.append("<objseat seatno=\"").append(r.seatNo(n)).append("\" StateNode=\"")
                    .append(taken(r.seatNo(n), date) ? 2 : 1).append("\"/>");
        }
        return xml(sb.toString());
    }

    /** submit.htmlx?seatno=&rrid=&bookdate= -> a waiting booking of a free seat, or the reason it is refused. */
    static synchronized CampusServer.Reply submit(CampusServer.Request req) {
        String account = account(req);
        Room r = room(String.valueOf(req.param("rrid")));
        String seatNo = String.valueOf(req.param("seatno"));
        LocalDate date;
        try {
            date = LocalDate.parse(req.param("bookdate"));
        } catch (RuntimeException e) {
            date = null;
        }
        String refused = null;
        if (account == null) {
            refused = "请先登录";
        } else if (r == null || !seatNo.startsWith(r.prefix) || seatNo.length() != r.prefix.length() + 3
                || Integer.parseInt(seatNo.substring(r.prefix.length())) > r.seats) {
            refused = "座位不存在";
        } else if (date == null || date.isBefore(LocalDate.now().plusDays(1))
                || date.isAfter(LocalDate.now().plusDays(seed.get("days").getAsInt()))) {
            refused = "不在预约时间范围内";
        } else if (BOOKINGS.stream().anyMatch(b -> b.account.equals(account) && b.status == 1)) {
            refused = "您已有等待确认的预约";
        } else if (taken(seatNo, date)) {
            refused = "该座位已被预约";
        }
        if (refused != null) {
            return xml("<dataconnection><title>预约失败</title><body>1</body><body>" + refused + "</body></dataconnection>");
        }
        BOOKINGS.add(new Booking(account, r, seatNo, date, 1));
        return xml("<dataconnection><title>预约成功</title><body>0</body><body>" + x(r.name) + " " + seatNo + "号座位，"
                + date + " 8:30前到馆确认</body></dataconnection>");
    }

    /** jlcx.htmlx?pno=&page= -> the reader's bookings with that status, newest first, 20 a page; a message when there are none. */
    static synchronized CampusServer.Reply records(CampusServer.Request req) {
        String account = account(req);
        if (account == null) {
            return xml("<body>请先登录</body>");
        }
        int status = req.intParam("pno", 1);
        int page = Math.max(1, req.intParam("page", 1));
        List<Booking> mine = BOOKINGS.stream().filter(b -> b.account.equals(account) && b.status == status)
                .sorted(Comparator.comparing((Booking b) -> b.date).reversed()).toList();
        StringBuilder sb = new StringBuilder();
        for (Booking b : mine.subList(Math.min(mine.size(), (page - 1) * PAGE_SIZE), Math.min(mine.size(), page * PAGE_SIZE))) {
            sb.append("<list><body>").append(x(b.room.name)).append(',').append(b.seatNo).append(',')
                    .append(b.status).append(',').append(b.date).append(" 8:30</body></list>");
        }
        return xml(mine.isEmpty() ? "<body>没有相关的预约记录</body>" : sb.toString());
    }

    /** qxcx.htmlx -> cancels the reader's waiting booking. */
    static synchronized CampusServer.Reply cancel(CampusServer.Request req) {
        String account = account(req);
        boolean done = false;
        for (Booking b : BOOKINGS) {
            if (account != null && b.account.equals(account) && b.status == 1) {
                b.status = -1;
                done = true;
            }
        }
        return CampusServer.Reply.text("text/plain", done ? "取消成功" : "没有可取消的预约");
    }
}

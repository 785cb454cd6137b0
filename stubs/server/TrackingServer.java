/*
 * Stand-in for the servers the app calls, which can't be had here: the tracking service
 * (tracking-api, tracker, chat and www.vendor-portal .example, port 8080, paths /itrack/...) and
 * the survey server (survey.example, port 80, /TestSurvey/Mchannel.aspx). The tracking service
 * commands the cars' trackers, so this is a plain stand-in that lets the app's code run: it keeps
 * a few accounts and their cars in memory and answers from the request and that state.
 * stubs/hosts points the host names at 127.0.0.1 (-Djdk.net.hosts.file).
 *
 * Every account starts unpaid. Only tests send /stub/pay?user=..., which marks one paid,
 * /stub/reset, which puts the state back as it starts, and /stub/survey?up=0 or 1, which takes
 * the survey server's port down or up again.
 *
 * Run: java stubs/server/TrackingServer.java
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class TrackingServer {

    static class Car {
        String mid, plate, tambon, amphur, province, nearby, pic;
        double latitude, longitude;
        int sms, photos;
        boolean locked, frozen, gpsSafe, stopped, trunkOpen;
        final List<Map<String, String>> queue = new ArrayList<>();

        Car(String mid, int sms, String plate, String tambon, String amphur, String province, String nearby,
                double latitude, double longitude) {
            this.mid = mid;
            this.sms = sms;
            this.plate = plate;
            this.tambon = tambon;
            this.amphur = amphur;
            this.province = province;
            this.nearby = nearby;
            this.latitude = latitude;
            this.longitude = longitude;
            this.pic = "car.png";
        }
    }

    static class Account {
        String user, pass, userId;
        boolean paid, receivePush;
        LocalDate expire = LocalDate.now().plusDays(7);
        final List<Car> cars = new ArrayList<>();

        Account(String user, String pass, String userId, Car... cars) {
            this.user = user;
            this.pass = pass;
            this.userId = userId;
            this.cars.addAll(List.of(cars));
        }
    }

    static final Map<String, Account> accounts = new HashMap<>();
    static final List<Map<String, String>> places = new ArrayList<>();
    static HttpServer survey;

    static synchronized void reset() {
        accounts.clear();
        places.clear();
        add(new Account("somchai", "pass1234", "101",
                new Car("5001", 20, "AB 1234", "Lumphini", "Pathum Wan", "Bangkok", "Lumphini Park", 13.7314, 100.5414),
                new Car("5002", 20, "CD 5678", "Si Phum", "Mueang Chiang Mai", "Chiang Mai", "Tha Phae Gate", 18.7877, 98.9931)));
        add(new Account("malee", "malee99", "102",
                new Car("5003", 1, "EF 9012", "Talat Yai", "Mueang Phuket", "Phuket", "Phuket Old Town", 7.8847, 98.3923)));
    }

    static void add(Account account) {
        accounts.put(account.user, account);
    }

    static Account byUserId(String userId) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    static Car byMid(String mid) {
        for (Account a : accounts.values()) {
            for (Car c : a.cars) {
                if (c.mid.equals(mid)) {
                    return c;
                }
            }
        }
        return null;
    }

    static Account ownerOf(Car car) {
        for (Account a : accounts.values()) {
            if (a.cars.contains(car)) {
                return a;
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        reset();
        listen(8080);
        survey = listen(80);
        System.out.println("stand-in server on 127.0.0.1:8080 and :80");
    }

    static HttpServer listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", TrackingServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.equals("/itrack/Photo")) {
                send(ex, "image/jpeg", photo(q.get("no")));
                return;
            }
            String json;
            synchronized (TrackingServer.class) {
                json = answer(path.startsWith("/stub/") ? path : path.substring(path.lastIndexOf('/') + 1), q);
            }
            if (json == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                send(ex, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static String answer(String method, Map<String, String> q) throws IOException {
        switch (method) {
            case "AuthenByIPhone": {
                Account a = accounts.get(q.getOrDefault("user", ""));
                if (a == null || !a.pass.equals(q.get("pass"))) {
                    return obj("authenByIPhone", "status", "NOT PASS", "user_id", "0", "mid", "0", "countsms", "0",
                            "message", "Wrong user name or password");
                }
                Car car = a.cars.get(0);
                if (!a.paid) {
                    return obj("authenByIPhone", "status", "NOT PASS", "user_id", a.userId, "mid", car.mid,
                            "countsms", "" + car.sms, "message", "Your service has not been paid. Please pay to use it.");
                }
                return obj("authenByIPhone", "status", "PASS", "user_id", a.userId, "mid", car.mid,
                        "countsms", "" + car.sms, "message", "");
            }
            case "LogOff":
                return obj("logOff", "status", byUserId(q.getOrDefault("userid", "")) == null ? "NOT PASS" : "PASS");
            case "GetCommand":
                return command(byMid(q.getOrDefault("mid", "")), q.getOrDefault("commid", ""));
            case "GetCurrentSMS": {
                Car car = byMid(q.getOrDefault("mid", ""));
                if (car == null) {
                    return obj("commandBox", "status", "NOT PASS", "remark", "Unknown car", "countSms", "0");
                }
                return obj("commandBox", "status", "PASS", "countSms", "" + car.sms, "countPhoto", "" + car.photos);
            }
            case "GetGpsSafeMode": {
                Car car = byMid(q.getOrDefault("mid", ""));
                if (car == null) {
                    return obj("gpsSafeMode", "status", "0", "message", "Unknown car");
                }
                car.gpsSafe = "1".equals(q.get("status"));
                return obj("gpsSafeMode", "status", car.gpsSafe ? "1" : "0",
                        "message", "GPS safe mode is " + (car.gpsSafe ? "on" : "off"));
            }
            case "GetGpsSafeModeStatus": {
                Car car = byMid(q.getOrDefault("mid", ""));
                return obj("gpsSafeMode", "status", car != null && car.gpsSafe ? "1" : "0");
            }
            case "GetExpireStatus": {
                Account a = byUserId(q.getOrDefault("uid", ""));
                if (a == null || a.paid) {
                    return obj("getExpireStatus", "status", "0");
                }
                return obj("getExpireStatus", "status", "1", "expire", a.expire.toString());
            }
            case "ListingVehicles":
            case "ListingVehicle": {
                Account a = byUserId(q.getOrDefault("uid", ""));
                List<String> cars = new ArrayList<>();
                for (Car c : a == null ? List.<Car>of() : a.cars) {
                    cars.add(fields("tambon", c.tambon, "amphur", c.amphur, "province", c.province,
                            "c_plate_number", c.plate, "latitude", "" + c.latitude, "longitude", "" + c.longitude,
                            "nearby", c.nearby, "pic", c.pic));
                }
                return "{\"listingVehicle\":[" + String.join(",", cars) + "]}";
            }
            case "GetOrder":
                return order(byMid(q.getOrDefault("mid", "")), q.getOrDefault("order", "0"));
            case "StatusNotice": {
                Account a = byUserId(q.getOrDefault("uid", ""));
                if (a == null) {
                    return obj("statusNotice", "status", "NOT PASS");
                }
                a.receivePush = "1".equals(q.get("status"));
                return obj("statusNotice", "status", "PASS");
            }
            case "Mchannel.aspx":
                return survey(q);
            case "/stub/pay": {
                Account a = accounts.get(q.getOrDefault("user", ""));
                if (a == null) {
                    return null;
                }
                a.paid = true;
                return obj("pay", "status", "PASS");
            }
            case "/stub/survey":
                survey.stop(0);
                if ("1".equals(q.get("up"))) {
                    survey = listen(80);
                }
                return obj("survey", "status", "PASS");
            case "/stub/reset":
                reset();
                return obj("reset", "status", "PASS");
            default:
                return null;
        }
    }

    /** GetCommand: 003 freeze, 004 unfreeze, 005 lock, 006 unlock, 007 open the trunk, 008 photo. */
    static String command(Car car, String commid) {
        if (car == null) {
            return obj("commandBox", "status", "NOT PASS", "remark", "Unknown car", "commid", commid, "countSms", "0");
        }
        String remark;
        switch (commid) {
            case "003": car.frozen = true; remark = "Engine frozen"; break;
            case "004": car.frozen = false; remark = "Engine unfrozen"; break;
            case "005": car.locked = true; remark = "Doors locked"; break;
            case "006": car.locked = false; remark = "Doors unlocked"; break;
            case "007": car.trunkOpen = true; remark = "Trunk opened"; break;
            case "008": remark = null; break;
            default:
                return obj("commandBox", "status", "NOT PASS", "remark", "Unknown command " + commid, "commid", commid,
                        "countSms", "" + car.sms, "countPhoto", "" + car.photos);
        }
        if (car.sms == 0) {
            return obj("commandBox", "status", "NOT PASS", "remark", "No SMS left", "commid", commid,
                    "countSms", "0", "countPhoto", "" + car.photos);
        }
        car.sms--;
        if (remark == null) {
            remark = "Photo taken";
            takePhoto(car);
        }
        return obj("commandBox", "status", "PASS", "remark", remark, "commid", commid,
                "countSms", "" + car.sms, "countPhoto", "" + car.photos);
    }

    static void takePhoto(Car car) {
        car.photos++;
        queue(car, "1", "http://tracker.example:8080/itrack/Photo?mid=" + car.mid + "&no=" + car.photos, "");
    }

    /** GetOrder: orders 1 to 10 first queue the car's answer; the queue is then handed over, newest first. */
    static String order(Car car, String order) {
        if (car == null) {
            return "{\"GetOrder\":[]}";
        }
        switch (order) {
            case "1": say(car, "I am at " + car.tambon + ", " + car.amphur + ", " + car.province + ", near " + car.nearby + "."); break;
            case "2": say(car, "Engine " + (car.frozen ? "frozen" : "ready") + ", doors " + (car.locked ? "locked" : "unlocked")
                    + ", trunk " + (car.trunkOpen ? "open" : "closed") + ", GPS safe mode " + (car.gpsSafe ? "on" : "off") + "."); break;
            case "3": say(car, car.stopped ? "I am stopped." : "I am parked and awake."); break;
            case "4": car.locked = true; say(car, "Doors locked."); break;
            case "5": car.locked = false; say(car, "Doors unlocked."); break;
            case "6": car.stopped = true; say(car, "Engine stopped."); break;
            case "7": car.stopped = false; say(car, "I am awake."); break;
            case "8": car.trunkOpen = true; say(car, "Trunk opened."); break;
            case "9": takePhoto(car); break;
            case "10": {
                Account a = ownerOf(car);
                queue(car, "2", "Service " + (a.paid ? "paid" : "expires on " + a.expire) + ". Tap to see it.",
                        "http://www.vendor-portal.example:8080/itrack/Service?uid=" + a.userId);
                break;
            }
            default: break;
        }
        List<String> out = new ArrayList<>();
        for (int i = car.queue.size() - 1; i >= 0; i--) {
            Map<String, String> m = car.queue.get(i);
            out.add(fields("from", m.get("from"), "time", m.get("time"), "date", m.get("date"), "message", m.get("message"),
                    "fromserver", "1", "type", m.get("type"), "url", m.get("url")));
        }
        car.queue.clear();
        return "{\"GetOrder\":[" + String.join(",", out) + "]}";
    }

    static void say(Car car, String message) {
        queue(car, "0", message, "");
    }

    static void queue(Car car, String type, String message, String url) {
        LocalDateTime now = LocalDateTime.now();
        car.queue.add(Map.of("from", car.plate, "time", now.format(DateTimeFormatter.ofPattern("HH:mm")),
                "date", now.toLocalDate().toString(), "message", message, "type", type, "url", url));
    }

    /** The survey server: req=suradd keeps a place that has a name and a point. */
    static String survey(Map<String, String> q) {
        String error = "";
        if (!"suradd".equals(q.get("req"))) {
            error = "Unknown request";
        } else if (q.getOrDefault("name", "").trim().isEmpty()) {
            error = "The place has no name";
        } else {
            try {
                Double.parseDouble(q.getOrDefault("lat", ""));
                Double.parseDouble(q.getOrDefault("lng", ""));
            } catch (NumberFormatException e) {
                error = "The place has no point";
            }
        }
        if (error.isEmpty()) {
            places.add(q);
        }
        return obj("RespStatus", "Result", error.isEmpty() ? "Y" : "N", "ErrorMsg", error);
    }

    /**
     * The JPEG is drawn here, a grey 160 by 120 frame with only its number on it, not a picture
     * from a car's camera.
     */
    static byte[] photo(String no) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x455A64));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.drawString("Photo " + no, 50, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String obj(String name, String... keyValues) {
        return "{\"" + name + "\":" + fields(keyValues) + "}";
    }

    static String fields(String... keyValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote(keyValues[i])).append(':').append(quote(keyValues[i + 1]));
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

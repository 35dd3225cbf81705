// A stand-in for the app's backend server, for running and testing the app on this machine
// (the real server is not available here). It speaks the app's protocol: an HTTP POST of a JSON
// object {"action": ..., "params": ...} to any path, answered by {"errcode": "<code>", "params": ...}.
// All state is kept in memory and every reply is computed from it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final class Account {
        final String id;
        String password;
        Account(String id, String password) { this.id = id; this.password = password; }
    }

    private static final class Member {
        final String id, accountId;
        String name, gender, birthday, avatar;
        Member(String id, String accountId) { this.id = id; this.accountId = accountId; }
    }

    private static final class Reading {
        final String id, memberId, temperature;
        final long datetime;
        Reading(String id, String memberId, long datetime, String temperature) {
            this.id = id; this.memberId = memberId; this.datetime = datetime; this.temperature = temperature;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byOtherUser = new HashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();   // in the order added
    private final Map<String, Reading> readings = new LinkedHashMap<>();
    private final Map<String, Set<String>> boundDevices = new HashMap<>(); // accountid -> devices online
    private int lastAccountId, lastMemberId, lastTempId;

    private final HttpServer server;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::exchange);
        server.setExecutor(executor);
    }

    /** Binds 127.0.0.1:port and starts serving on background daemon threads. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join(); // keep running until killed
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
            }
            byte[] out = handle(new String(buf.toByteArray(), StandardCharsets.UTF_8))
                    .toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } finally {
            ex.close();
        }
    }

    /** Parses one request body and returns the reply object. */
    synchronized JsonObject handle(String body) {
        try {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            String action = str(req, "action");
            JsonElement params = req.get("params");
            if (action == null) return reply("-1");
            if (action.equals("delete_temperature_muilt")) return deleteTemperatures(params.getAsJsonArray());
            if (action.equals("get_special_temperature")) return specialTemperature(req, params.getAsJsonArray());
            JsonObject p = params.getAsJsonObject();
            switch (action) {
                case "register": return register(p);
                case "login": return login(p);
                case "other_login": return otherLogin(p);
                case "query_register": return queryRegister(p);
                case "reset_password_new": return resetPassword(p);
                case "get_member": return getMembers(p);
                case "add_member": return addMember(p);
                case "set_member": return setMember(p);
                case "delete_member": return deleteMember(p);
                case "add_temperature": return addTemperature(p);
                case "get_temperature": return getTemperatures(p);
                case "delete_temperature": return reply(readings.remove(str(p, "tempid")) != null ? "0" : "-1");
                case "set_banding_device": return bindDevice(p);
                default: return reply("-1");
            }
        } catch (RuntimeException e) { // unparsable body, wrong shapes, missing or bad values
            return reply("-1");
        }
    }

    private JsonObject register(JsonObject p) {
        String mobile = required(p, "mobile");
        if (byMobile.containsKey(mobile)) return reply("-2");
        Account a = newAccount(required(p, "password"));
        byMobile.put(mobile, a);
        return reply("0", idList("accountid", a.id));
    }

    private JsonObject login(JsonObject p) {
        Account a = byMobile.get(str(p, "mobile"));
        if (a == null || !a.password.equals(str(p, "password"))) return reply("-3");
        return reply("0", idList("accountid", a.id));
    }

    private JsonObject otherLogin(JsonObject p) {
        String user = required(p, "otheruser");
        Account a = byOtherUser.get(user);
        if (a == null) {
            a = newAccount(required(p, "password"));
            byOtherUser.put(user, a);
        }
        return reply("0", idList("accountid", a.id));
    }

    private JsonObject queryRegister(JsonObject p) {
        String mobile = required(p, "mobile");
        return reply(byMobile.containsKey(mobile) ? "-2" : "0");
    }

    private JsonObject resetPassword(JsonObject p) {
        Account a = byMobile.get(str(p, "mobile"));
        if (a == null) return reply("-1");
        a.password = required(p, "newpassword");
        return reply("0");
    }

    private JsonObject getMembers(JsonObject p) {
        Account a = accounts.get(str(p, "accountid"));
        if (a == null || !a.password.equals(str(p, "password"))) return reply("-3");
        JsonArray list = new JsonArray();
        for (Member m : members.values()) {
            if (!m.accountId.equals(a.id)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("memberid", m.id);
            o.addProperty("name", m.name);
            o.addProperty("gender", m.gender);
            o.addProperty("birthday", m.birthday);
            o.addProperty("avatar", m.avatar);
            list.add(o);
        }
        return reply("0", list);
    }

    private JsonObject addMember(JsonObject p) {
        Account a = accounts.get(str(p, "accountid"));
        if (a == null) return reply("-1");
        Member m = new Member(String.valueOf(++lastMemberId), a.id);
        fillMember(m, p);
        members.put(m.id, m);
        return reply("0", idList("memberid", m.id));
    }

    private JsonObject setMember(JsonObject p) {
        Member m = members.get(str(p, "memberid"));
        if (m == null) return reply("-3");
        fillMember(m, p);
        return reply("0");
    }

    private static void fillMember(Member m, JsonObject p) {
        m.name = orEmpty(str(p, "name"));
        m.gender = orEmpty(str(p, "gender"));
        m.birthday = orEmpty(str(p, "birthday"));
        m.avatar = orEmpty(str(p, "avatar"));
    }

    private JsonObject deleteMember(JsonObject p) {
        Member m = members.remove(str(p, "memberid"));
        if (m == null) return reply("-3");
        readings.values().removeIf(r -> r.memberId.equals(m.id));
        return reply("0");
    }

    private JsonObject addTemperature(JsonObject p) {
        Member m = members.get(str(p, "memberid"));
        if (m == null) return reply("-3");
        long datetime = seconds(required(p, "datetime"));
        String temperature = required(p, "temperature");
        Double.parseDouble(temperature); // must be a number
        Reading r = new Reading(String.valueOf(++lastTempId), m.id, datetime, temperature);
        readings.put(r.id, r);
        return reply("0", idList("tempid", r.id));
    }

    private JsonObject getTemperatures(JsonObject p) {
        long start = seconds(required(p, "startdatetime")), stop = seconds(required(p, "stopdatetime"));
        JsonArray list = new JsonArray();
        for (Reading r : inRange(str(p, "memberid"), start, stop)) {
            JsonObject o = new JsonObject();
            o.addProperty("tempid", r.id);
            o.addProperty("datetime", String.valueOf(r.datetime));
            o.addProperty("temperature", r.temperature);
            list.add(o);
        }
        return reply("0", list);
    }

    private JsonObject deleteTemperatures(JsonArray ids) {
        for (JsonElement e : ids) readings.remove(str(e.getAsJsonObject(), "tempid"));
        return reply("0");
    }

    private JsonObject specialTemperature(JsonObject req, JsonArray ranges) {
        String memberId = str(req, "memberid");
        JsonObject out = new JsonObject();
        Set<Reading> all = new LinkedHashSet<>();
        for (int i = 0; i < ranges.size(); i++) {
            JsonObject range = ranges.get(i).getAsJsonObject();
            List<Reading> found = inRange(memberId, seconds(required(range, "start")), seconds(required(range, "stop")));
            double sum = 0;
            for (Reading r : found) sum += Double.parseDouble(r.temperature);
            all.addAll(found);
            JsonObject month = new JsonObject();
            month.addProperty("avg", found.isEmpty() ? "0" : String.format(Locale.ENGLISH, "%.1f", sum / found.size()));
            out.add(String.valueOf(i), month);
        }
        Reading max = null;
        for (Reading r : all) {
            if (max == null || Double.parseDouble(r.temperature) > Double.parseDouble(max.temperature)) max = r;
        }
        out.addProperty("maxtemp", max == null ? "null" : max.temperature);
        out.addProperty("times", String.valueOf(all.size()));
        return reply("0", out);
    }

    private JsonObject bindDevice(JsonObject p) {
        String accountId = orEmpty(str(p, "accountid"));
        String device = orEmpty(str(p, "device"));
        Set<String> devices = boundDevices.computeIfAbsent(accountId, k -> new HashSet<>());
        if ("1".equals(str(p, "online"))) devices.add(device); else devices.remove(device);
        return reply("0");
    }

    /** The member's readings with start <= datetime <= stop, oldest first. */
    private List<Reading> inRange(String memberId, long start, long stop) {
        List<Reading> list = new ArrayList<>();
        for (Reading r : readings.values()) {
            if (r.memberId.equals(memberId) && r.datetime >= start && r.datetime <= stop) list.add(r);
        }
        Collections.sort(list, Comparator.comparingLong(r -> r.datetime)); // stable: ties keep insertion order
        return list;
    }

    private Account newAccount(String password) {
        Account a = new Account(String.valueOf(++lastAccountId), password);
        accounts.put(a.id, a);
        return a;
    }

    private static JsonObject reply(String code) {
        return reply(code, new JsonArray());
    }

    private static JsonObject reply(String code, JsonElement params) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.add("params", params);
        return o;
    }

    private static JsonArray idList(String key, String id) {
        JsonObject o = new JsonObject();
        o.addProperty(key, id);
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** The text form of a string or number field; null when missing, JSON null or not a primitive. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String required(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) throw new IllegalArgumentException("missing " + key);
        return s;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** Unix seconds given as a number or a numeric string ("1470645246", "1470645246.0"). */
    private static long seconds(String s) {
        return new BigDecimal(s.trim()).longValue();
    }
}

// Stand-in for the Arca web service: in-memory state over stubs/server/seed.json, served by the JDK HTTP server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    public static final int PORT = 8765;
    public static final String SEED = "stubs/server/seed.json";

    private static final int PENDING = 0, PIN = 1, CONSUMED = 2;
    // Ticket categories for units that are not menu products, by unit type (1 event, 4 VIP table, 5 VIP drink).
    private static final String[] OTHER_CATEGORIES = {"", "Entradas", "", "", "Mesas VIP", "Bebidas VIP"};
    private static final String[] LOCAL_KEYS = {"local_id", "local_name", "local_desc", "local_address", "local_city",
            "local_image", "local_lat", "local_lon", "active"};

    private static StubServer sRunning;

    interface Handler {
        JSONObject handle(Map<String, String> p) throws Exception;
    }

    static class Err extends Exception {
        Err(String message) {
            super(message);
        }
    }

    static class User {
        long id;
        String token, phone = "", username = "", name = "", surname = "", email = "", avatar = "";
        boolean usePin;
        int age;
        Map<Long, Integer> privacy = new LinkedHashMap<>();
    }

    static class Card {
        long id;
        String last4, type, titular, token, paytpvId;
    }

    // A catalogue item with its venue and its parent (menu category for products, area for VIP tables).
    static class Ref {
        JSONObject item, local, parent;

        Ref(JSONObject item, JSONObject local, JSONObject parent) {
            this.item = item;
            this.local = local;
            this.parent = parent;
        }
    }

    // An event ticket type on sale for one date; its stock is stock["i" + id].
    static class Instance {
        long id;
        JSONObject type;
        Ref event;
        String date;
    }

    // One ticket unit: a bought product, event ticket, VIP table or VIP drink.
    static class Unit {
        long id, owner, productId, catId, scan;
        JSONObject local;
        String productName, catName, date, image, information, hash, code, created, consumed = "", invitedBy = "";
        int type, status;
        double price;
        boolean invitation;
    }

    static class Share {
        long owner, receiver;
        List<Unit> units;
    }

    private final HttpServer http;
    private final JSONObject seed;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<Long, JSONObject> locals = new LinkedHashMap<>();
    private final Map<Long, Ref> products = new HashMap<>(), events = new LinkedHashMap<>(), promos = new LinkedHashMap<>(),
            areas = new HashMap<>(), tables = new HashMap<>(), drinks = new HashMap<>();
    private final Map<String, Integer> stock = new HashMap<>();
    private final Map<Long, Instance> instances = new HashMap<>();
    private final Map<String, Instance> instancesByKey = new HashMap<>();
    private final Map<String, Long> counters = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Card> cards = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new HashMap<>();
    private final Map<Long, Unit> units = new LinkedHashMap<>();
    private final Map<String, Share> shares = new HashMap<>();
    private final Set<String> freeClaims = new HashSet<>(), bookings = new HashSet<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Arca stub server on http://127.0.0.1:" + server.getPort() + "/");
    }

    /** Starts the server on 127.0.0.1:8765 once per JVM (class loader) and returns it. */
    public static synchronized StubServer start() {
        if (sRunning == null) {
            try {
                sRunning = new StubServer(PORT);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return sRunning;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** For tests: the home sections handed out from now on, comma-separated (e.g. "locales"). */
    public synchronized void setSections(String sections) {
        try {
            seed.getJSONObject("config").put("sections", sections);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests: the next request on this path fails with HTTP 500. */
    public void failNext(String path) {
        failing.add(path);
    }

    /** For tests: the push token last registered through ws/auth/device for this user, or null. */
    public synchronized String deviceToken(long userId) {
        String token = null;
        for (Map<String, String> d : devices.values()) {
            if (String.valueOf(userId).equals(d.get("user_id"))) {
                token = d.get("device_token");
            }
        }
        return token;
    }

    private StubServer(int port) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        counters.put("instance", 700000L);
        for (JSONObject local : list(seed, "locals")) {
            locals.put(local.getLong("local_id"), local);
            for (JSONObject c : list(local, "consumiciones")) {
                for (JSONObject pr : list(c, "products")) {
                    index(products, "p", "product_id", "product_stock", pr, local, c);
                    for (JSONObject sub : list(pr, "atributos")) {
                        index(products, "p", "product_id", "product_stock", sub, local, c);
                    }
                }
            }
            for (JSONObject e : list(local, "entradas")) {
                index(events, "e", "event_id", "event_stock", e, local, null);
            }
            for (JSONObject pm : list(local, "promociones")) {
                index(promos, null, "promotion_id", null, pm, local, null);
            }
            for (JSONObject v : list(local, "mesas_vip")) {
                index(areas, null, "vip_id", null, v, local, null);
                for (JSONObject c : list(v, "mesas_vip_disponibles")) {
                    for (JSONObject t : list(c, "mesas")) {
                        index(tables, null, "table_id", null, t, local, v);
                    }
                }
            }
            for (JSONObject c : list(local, "drinks")) {
                for (JSONObject d : list(c, "drinks")) {
                    index(drinks, "d", "drink_id", "drink_stock", d, local, null);
                }
            }
        }

        on("ws/auth/signup", this::signup);
        on("ws/auth/get_email", p -> new JSONObject().put("email", byPhone(p, "user_id").email));
        on("ws/auth/validate", p -> userJson(byPhone(p, "user_id", "phone"), false));
        on("ws/auth/set_pin", p -> {
            auth(p).usePin = "1".equals(p.get("user_use_pin"));
            return ok();
        });
        on("ws/auth/validate_phone", p -> {
            if (!seed.getJSONObject("config").getString("validate_phone_hash").equals(str(p, "h"))) {
                throw new Err("Petición no autorizada");
            }
            User u = userByPhone(str(p, "phone"));
            if (u == null) {
                throw new Err("Este teléfono no está registrado");
            }
            return userJson(u, false);
        });
        on("ws/auth/update_email", p -> {
            User u = byPhone(p, "user_id");
            String email = str(p, "email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Err("El email no es válido");
            }
            u.email = email;
            return ok();
        });
        on("ws/auth/device", p -> {
            devices.put(str(p, "device_uid"), p);
            return ok();
        });

        on("ws/card/check", p -> {
            Card c = cards.get(byPhone(p, "uid").id);
            if (c == null) {
                throw new Err("No tienes ninguna tarjeta guardada");
            }
            return new JSONObject().put("card_id", c.id).put("card", base64(c.last4)).put("tipo", base64(c.type))
                    .put("titular", c.titular).put("token", c.token).put("paytpvid", c.paytpvId);
        });
        on("ws/card/save", this::saveCard);
        on("ws/card/delete", p -> {
            User u = users.get(num(p, "user_id"));
            if (u == null || !str(p, "telf").equals(u.phone)) {
                throw new Err("Usuario no válido");
            }
            if (cards.remove(u.id) == null) {
                throw new Err("No tienes ninguna tarjeta guardada");
            }
            return ok();
        });

        on("ws/home/sections", p -> new JSONObject().put("items", seed.getJSONObject("config").getString("sections")));
        on("ws/home/locals_filters", p -> new JSONObject().put("filters", seed.getJSONArray("filters")));
        on("ws/home/locals", this::homeLocals);
        on("ws/home/events", p -> {
            JSONArray a = new JSONArray();
            for (Ref r : events.values()) {
                if (open(r, "event_expiration_date") && (!p.containsKey("id") || r.item.getLong("event_id") == num(p, "id"))) {
                    a.put(eventJson(r, p));
                }
            }
            if (p.containsKey("id") && a.length() == 0) {
                throw new Err("Evento no encontrado");
            }
            return new JSONObject().put("eventos", a);
        });
        on("ws/home/promotions", p -> {
            JSONArray a = new JSONArray();
            for (Ref r : promos.values()) {
                if (open(r, "promotion_expiration_date") && (!p.containsKey("id") || r.item.getLong("promotion_id") == num(p, "id"))) {
                    a.put(promoJson(r, p));
                }
            }
            if (p.containsKey("id") && a.length() == 0) {
                throw new Err("Promoción no encontrada");
            }
            return new JSONObject().put("promociones", a);
        });
        on("ws/home/search_items", p -> {
            JSONArray l = new JSONArray(), pr = new JSONArray(), e = new JSONArray();
            for (JSONObject local : locals.values()) {
                l.put(localJson(local, 0));
            }
            for (Ref r : promos.values()) {
                if (open(r, "promotion_expiration_date")) {
                    pr.put(promoJson(r, p));
                }
            }
            for (Ref r : events.values()) {
                if (open(r, "event_expiration_date")) {
                    e.put(eventJson(r, p));
                }
            }
            return new JSONObject().put("locals", l).put("promos", pr).put("events", e);
        });

        on("ws/events/tickets", this::eventTickets);
        on("ws/events/tickets_stock", p -> {
            auth(p);
            JSONArray a = new JSONArray();
            for (String[] f : pairs(str(p, "tickets"))) {
                long id = Long.parseLong(f[0]);
                int wanted = Integer.parseInt(f[1]);
                int left = instances.containsKey(id) ? stock.get("i" + id) : 0;
                a.put(new JSONObject().put("event_ticket_id", id).put("stock", wanted).put("total_stock", left)
                        .put("type", left >= wanted ? "Disponible" : left == 0 ? "Agotado" : "Solo quedan " + left + " entradas"));
            }
            return new JSONObject().put("stock_entradas", a);
        });
        on("ws/orders/create", this::createOrder);

        on("ws/policy/text", p -> seed.getJSONObject("policy"));
        on("ws/policy/settings", p -> seed.getJSONObject("policy_settings"));
        on("ws/policy/age", p -> seed.getJSONObject("policy_age"));
        on("ws/policy/user_settings", p -> {
            User u = user(num(p, "user_id"));
            JSONArray a = new JSONArray();
            for (JSONObject item : list(seed.getJSONObject("policy_settings"), "items")) {
                long id = item.getLong("id");
                Integer value = u.privacy.get(id);
                a.put(new JSONObject().put("category", id).put("value", value != null ? value : item.optBoolean("checked", true) ? 1 : 0));
            }
            return new JSONObject().put("age", u.age).put("privacy", a);
        });
        on("ws/policy/user_settings_save", p -> {
            User u = user(num(p, "user_id"));
            if (p.containsKey("age")) {
                u.age = Integer.parseInt(p.get("age"));
            }
            readPrivacy(u, p);
            return ok();
        });

        on("ws/tickets/locals", p -> {
            User u = auth(p);
            List<Unit> mine = new ArrayList<>();
            for (Unit t : units.values()) {
                if (t.owner == u.id && t.status != CONSUMED) {
                    mine.add(t);
                }
            }
            return new JSONObject().put("products", ticketLocals(mine));
        });
        on("ws/tickets/historical", this::historical);
        on("ws/tickets/check", p -> check(p, PIN));
        on("ws/tickets/second_check", p -> check(p, CONSUMED));
        on("ws/tickets/alert_text", p -> seed.getJSONObject("share_alert"));
        on("ws/tickets/share_url", p -> {
            User u = auth(p);
            List<Unit> list = own(u, str(p, "tickets"));
            for (Unit t : list) {
                if (t.status != PENDING) {
                    throw new Err("Esta entrada ya se ha validado");
                }
            }
            Share s = new Share();
            s.owner = u.id;
            s.units = list;
            String token = token();
            shares.put(token, s);
            return new JSONObject().put("url", seed.getJSONObject("config").getString("share_url") + token);
        });
        on("ws/tickets/received", this::received);

        on("ws/version", p -> {
            JSONObject v = seed.getJSONObject("version").optJSONObject(str(p, "type"));
            if (v == null) {
                throw new Err("No hay versión publicada");
            }
            return v;
        });
        on("ws/vip/prices", p -> {
            auth(p);
            Ref area = areas.get(num(p, "table_id"));
            if (area == null || area.local.getLong("local_id") != num(p, "local_id")) {
                throw new Err("Zona VIP no encontrada");
            }
            return area.item.getJSONObject("prices");
        });
        on("ws/vip/drinks", p -> {
            auth(p);
            JSONObject local = locals.get(num(p, "local_id"));
            if (local == null) {
                throw new Err("Local no encontrado");
            }
            JSONArray a = new JSONArray(local.getJSONArray("drinks").toString());
            for (JSONObject c : list(a)) {
                for (JSONObject d : list(c, "drinks")) {
                    d.put("drink_stock", stock.get("d" + d.getLong("drink_id")));
                }
            }
            return new JSONObject().put("products", a);
        });

        on("venue/scan", this::scan);
        on("venue/pin", p -> {
            Unit hit = null;
            for (Unit t : units.values()) {
                if (t.status == PIN && t.code.equals(str(p, "code"))) {
                    hit = t;
                }
            }
            if (hit == null) {
                throw new Err("Código PIN no válido");
            }
            JSONArray ids = new JSONArray();
            for (Unit t : units.values()) {
                if (t.status == PIN && t.scan == hit.scan) {
                    t.status = CONSUMED;
                    t.consumed = now();
                    ids.put(t.id);
                }
            }
            return ok().put("transaction_ticket", hit.scan).put("transactions", ids);
        });

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    // ---------------------------------------------------------------- transport

    private void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Handler handler = handlers.get(path);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("images/") && path.length() > 7) {
            body = image(path.substring(7));
            type = body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
        } else if (failing.remove(path)) {
            body = error("Error interno").toString().getBytes(StandardCharsets.UTF_8);
            status = 500;
        } else if (handler == null) {
            body = error("Ruta desconocida").toString().getBytes(StandardCharsets.UTF_8);
            status = 404;
        } else {
            Map<String, String> p = params(ex);
            JSONObject reply;
            synchronized (this) {
                try {
                    reply = handler.handle(p);
                } catch (Err e) {
                    reply = error(e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = error("Petición no válida");
                }
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> p = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            if (!pair.isEmpty()) {
                int i = pair.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }

    private byte[] image(String name) throws IOException {
        byte[] b = images.get(name);
        if (b == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
            images.put(name, b);
        }
        return b;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_msg", "ok");
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error_msg", message).put("type", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private void index(Map<Long, Ref> map, String prefix, String idKey, String stockKey, JSONObject item,
                       JSONObject local, JSONObject parent) throws JSONException {
        map.put(item.getLong(idKey), new Ref(item, local, parent));
        if (stockKey != null) {
            stock.put(prefix + item.getLong(idKey), item.getInt(stockKey));
        }
    }

    private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
        return o.has(key) ? list(o.getJSONArray(key)) : new ArrayList<JSONObject>();
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    private static List<String[]> pairs(String value) {
        List<String[]> l = new ArrayList<>();
        for (String item : value.split(";")) {
            if (!item.trim().isEmpty()) {
                l.add(item.trim().split(","));
            }
        }
        return l;
    }

    // Order lines "id,name,amount,price,type,date" as {id, amount, price, type, date}; names are not escaped.
    private static List<String[]> lines(String value) {
        List<String[]> l = new ArrayList<>();
        for (String item : value.split(";(?=\\d+,)")) {
            String[] f = item.split(",");
            int n = f.length;
            if (n >= 6) {
                l.add(new String[]{f[0], f[n - 4], f[n - 3], f[n - 2], f[n - 1]});
            }
        }
        return l;
    }

    private static String str(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static long num(Map<String, String> p, String key) {
        return p.containsKey(key) ? Long.parseLong(p.get(key).trim()) : 0;
    }

    private static int amount(String value) throws Err {
        int n = Integer.parseInt(value.trim());
        if (n <= 0) {
            throw new Err("La cantidad no es válida");
        }
        return n;
    }

    private long next(String kind) {
        return counters.merge(kind, 1L, Long::sum);
    }

    private String token() {
        return new java.math.BigInteger(128, random).toString(16);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double km(Map<String, String> p, JSONObject local) {
        if (!p.containsKey("lat") || !p.containsKey("lon")) {
            return 0;
        }
        double lat1 = Math.toRadians(Double.parseDouble(p.get("lat"))), lat2 = Math.toRadians(local.optDouble("local_lat", 0));
        double dLat = lat2 - lat1, dLon = Math.toRadians(local.optDouble("local_lon", 0) - Double.parseDouble(p.get("lon")));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return round(6371 * 2 * Math.asin(Math.sqrt(a)));
    }

    private User user(long id) throws Err {
        User u = users.get(id);
        if (u == null) {
            throw new Err("Usuario no encontrado");
        }
        return u;
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User auth(Map<String, String> p) throws Err {
        User u = users.get(num(p, "user_id"));
        if (u == null || !u.token.equals(str(p, "user_token"))) {
            throw new Err("Sesión no válida");
        }
        return u;
    }

    private User byPhone(Map<String, String> p, String idKey) throws Err {
        return byPhone(p, idKey, "telf");
    }

    private User byPhone(Map<String, String> p, String idKey, String phoneKey) throws Err {
        User u = users.get(num(p, idKey));
        if (u == null || !u.phone.equals(str(p, phoneKey))) {
            throw new Err("Usuario no válido");
        }
        return u;
    }

    private JSONObject userJson(User u, boolean withToken) throws JSONException {
        JSONObject o = new JSONObject().put("user_id", u.id).put("user_name", u.name).put("user_surname", u.surname)
                .put("user_username", u.username).put("avatar", u.avatar).put("user_email", u.email)
                .put("user_phone", u.phone).put("user_use_pin", u.usePin ? 1 : 0);
        return withToken ? o.put("user_token", u.token) : o;
    }

    private void readPrivacy(User u, Map<String, String> p) {
        for (String[] f : pairs(str(p, "privacy"))) {
            u.privacy.put(Long.parseLong(f[0].trim()), Integer.parseInt(f[1].trim()));
        }
    }

    // ---------------------------------------------------------------- auth and cards

    private JSONObject signup(Map<String, String> p) throws Exception {
        String phone = str(p, "phone");
        User u;
        if (p.containsKey("user_id")) {
            u = user(num(p, "user_id"));
            if (!phone.isEmpty() && !phone.equals(u.phone)) {
                throw new Err("El teléfono no coincide");
            }
        } else if (phone.isEmpty()) {
            throw new Err("Falta el teléfono");
        } else {
            u = userByPhone(phone);
        }
        String username = str(p, "username").trim();
        for (User other : users.values()) {
            if (other != u && !username.isEmpty() && other.username.equalsIgnoreCase(username)) {
                throw new Err("Ese nombre de usuario ya existe");
            }
        }
        if (u == null) {
            u = new User();
            u.id = next("user");
            u.token = token();
            u.phone = phone;
            u.age = seed.getJSONObject("policy_age").optInt("selection", -1);
            users.put(u.id, u);
        }
        if (p.containsKey("username")) {
            u.username = username;
        }
        if (p.containsKey("name")) {
            u.name = p.get("name");
        }
        if (p.containsKey("surname")) {
            u.surname = p.get("surname");
        }
        if (p.containsKey("email")) {
            u.email = p.get("email");
        }
        String avatar = str(p, "avatar").trim();
        if (avatar.matches("[\\w.-]+\\.(png|jpg|jpeg)")) {
            u.avatar = avatar;
        } else if (!avatar.isEmpty()) {
            u.avatar = "avatar_" + u.id + "_" + next("avatar") + ".jpg";
            images.put(u.avatar, Base64.getMimeDecoder().decode(avatar.replaceFirst("^data:[^,]*,", "")));
        }
        if (p.containsKey("age")) {
            u.age = Integer.parseInt(p.get("age"));
        }
        readPrivacy(u, p);
        return userJson(u, true);
    }

    private JSONObject saveCard(Map<String, String> p) throws Exception {
        User u = byPhone(p, "userid");
        Card old = cards.get(u.id);
        if (p.containsKey("cardid") && (old == null || old.id != num(p, "cardid"))) {
            throw new Err("Tarjeta no válida");
        }
        // The PayTPV form sends card and type in base64, the Stripe form in plain digits.
        boolean encoded = p.containsKey("paytpvid");
        Card c = new Card();
        c.id = p.containsKey("cardid") ? old.id : next("card");
        c.last4 = cardField(str(p, "card"), encoded);
        c.type = cardField(str(p, "type"), encoded);
        c.titular = str(p, "titular");
        c.token = str(p, "token");
        c.paytpvId = str(p, "paytpvid");
        if (c.last4.isEmpty() || c.token.isEmpty()) {
            throw new Err("Tarjeta no válida");
        }
        cards.put(u.id, c);
        return new JSONObject().put("card_usr_id", c.id);
    }

    private static String cardField(String value, boolean encoded) {
        value = value.trim();
        return !encoded && value.matches("\\d+") ? value
                : new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8).trim();
    }

    // ---------------------------------------------------------------- catalogue

    private boolean open(Ref r, String expirationKey) throws JSONException {
        return r.local.optInt("active") == 1
                && r.item.getString(expirationKey).compareTo(LocalDate.now().toString()) >= 0;
    }

    private JSONObject eventJson(Ref r, Map<String, String> p) throws JSONException {
        JSONObject o = new JSONObject(r.item.toString());
        o.remove("tickets");
        return o.put("event_stock", stock.get("e" + o.getLong("event_id")))
                .put("local_name", r.local.getString("local_name")).put("distancia", km(p, r.local));
    }

    private JSONObject promoJson(Ref r, Map<String, String> p) throws JSONException {
        return new JSONObject(r.item.toString()).put("local_name", r.local.getString("local_name"))
                .put("distancia", km(p, r.local));
    }

    // A venue with its whole catalogue as it stands now; free products the user already claimed are left out.
    private JSONObject localJson(JSONObject local, long userId) throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : LOCAL_KEYS) {
            o.put(key, local.get(key));
        }
        Map<String, String> none = Collections.emptyMap();
        JSONArray categories = new JSONArray(local.getJSONArray("consumiciones").toString());
        for (JSONObject c : list(categories)) {
            JSONArray kept = new JSONArray();
            for (JSONObject pr : list(c, "products")) {
                if (pr.optInt("product_free") != 1 || !freeClaims.contains(userId + ":" + pr.getLong("product_id"))) {
                    pr.put("product_stock", stock.get("p" + pr.getLong("product_id")));
                    for (JSONObject sub : list(pr, "atributos")) {
                        sub.put("product_stock", stock.get("p" + sub.getLong("product_id")));
                    }
                    kept.put(pr);
                }
            }
            c.put("products", kept);
        }
        JSONArray promotions = new JSONArray(), entries = new JSONArray(), vip = new JSONArray();
        for (JSONObject pm : list(local, "promociones")) {
            Ref r = promos.get(pm.getLong("promotion_id"));
            if (open(r, "promotion_expiration_date")) {
                promotions.put(promoJson(r, none));
            }
        }
        for (JSONObject e : list(local, "entradas")) {
            Ref r = events.get(e.getLong("event_id"));
            if (open(r, "event_expiration_date")) {
                entries.put(eventJson(r, none));
            }
        }
        for (JSONObject v : list(local, "mesas_vip")) {
            JSONObject area = new JSONObject(v.toString());
            area.remove("prices");
            vip.put(area);
        }
        return o.put("consumiciones", categories).put("promociones", promotions).put("entradas", entries).put("mesas_vip", vip);
    }

    private JSONObject homeLocals(Map<String, String> p) throws Exception {
        JSONArray a = new JSONArray();
        if (p.containsKey("id")) {
            JSONObject local = locals.get(num(p, "id"));
            if (local == null) {
                throw new Err("Local no encontrado");
            }
            return new JSONObject().put("locales", a.put(localJson(local, 0)));
        }
        Set<String> tags = new HashSet<>();
        for (String tag : str(p, "tags").split(",")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim());
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject local : locals.values()) {
            boolean match = tags.isEmpty();
            JSONArray localTags = local.getJSONArray("tags");
            for (int i = 0; i < localTags.length(); i++) {
                match |= tags.contains(localTags.getString(i));
            }
            if (match) {
                found.add(local);
            }
        }
        found.sort(Comparator.comparingDouble(l -> km(p, l)));
        for (JSONObject local : found) {
            a.put(localJson(local, num(p, "user_id")));
        }
        return new JSONObject().put("locales", a);
    }

    // ---------------------------------------------------------------- events and orders

    // Throws unless the event sells for that date (weekday 1 = Monday .. 7 = Sunday, 0 = any).
    private void checkEventDate(Ref e, String date) throws Exception {
        LocalDate d = LocalDate.parse(date);
        int weekday = e.item.optInt("event_day_of_week");
        if (!open(e, "event_expiration_date") || d.isBefore(LocalDate.now())
                || d.toString().compareTo(e.item.getString("event_start_date").substring(0, 10)) < 0
                || d.toString().compareTo(e.item.getString("event_expiration_date").substring(0, 10)) > 0
                || (weekday != 0 && d.getDayOfWeek().getValue() != weekday)) {
            throw new Err("El evento no está disponible ese día");
        }
    }

    private JSONObject eventTickets(Map<String, String> p) throws Exception {
        auth(p);
        Ref e = events.get(num(p, "event_id"));
        if (e == null) {
            throw new Err("Evento no encontrado");
        }
        String date = str(p, "date");
        checkEventDate(e, date);
        JSONArray a = new JSONArray();
        for (JSONObject type : list(e.item, "tickets")) {
            Instance i = instancesByKey.get(type.getLong("id") + "|" + date);
            if (i == null) {
                i = new Instance();
                i.id = next("instance");
                i.type = type;
                i.event = e;
                i.date = date;
                instances.put(i.id, i);
                instancesByKey.put(type.getLong("id") + "|" + date, i);
                stock.put("i" + i.id, type.getInt("stock"));
            }
            a.put(new JSONObject().put("id", i.id).put("name", type.getString("name")).put("price", type.getDouble("price"))
                    .put("original_price", type.getDouble("original_price")).put("discount", type.getDouble("discount"))
                    .put("fee", type.getDouble("fee")).put("date", date).put("stock", stock.get("i" + i.id)));
        }
        return new JSONObject().put("tickets", a);
    }

    private Unit unit(User u, JSONObject local, JSONObject category, int type, long productId, String name, double price,
                      String date, String image, String information) throws JSONException {
        Unit t = new Unit();
        t.owner = u.id;
        t.local = local;
        t.catId = category != null ? category.getLong("category_id") : 900000 + type;
        t.catName = category != null ? category.getString("category_name") : OTHER_CATEGORIES[type];
        t.type = type;
        t.productId = productId;
        t.productName = name;
        t.price = round(price);
        t.date = date;
        t.image = image;
        t.information = information;
        return t;
    }

    // The four app callers: payEvent (event_ticket), payVipTable (table_id), pay and payFree (products only).
    private JSONObject createOrder(Map<String, String> p) throws Exception {
        User u = auth(p);
        Map<String, Integer> need = new LinkedHashMap<>();
        List<Unit> made = new ArrayList<>();
        List<String> claims = new ArrayList<>();
        String booking = null;
        double total = 0;
        if (p.containsKey("event_ticket")) {
            for (String[] f : pairs(str(p, "event_ticket"))) {
                Instance i = instances.get(Long.parseLong(f[0]));
                if (i == null) {
                    throw new Err("Entrada no disponible");
                }
                checkEventDate(i.event, i.date);
                int n = amount(f[1]);
                need.merge("i" + i.id, n, Integer::sum);
                total += n * (i.type.getDouble("price") + i.type.getDouble("fee"));
                for (int k = 0; k < n; k++) {
                    made.add(unit(u, i.event.local, null, 1, i.id, i.event.item.getString("event_name") + " - " + i.type.getString("name"),
                            i.type.getDouble("price"), i.date, i.event.item.optString("event_image"), i.event.item.optString("event_information")));
                }
            }
        } else if (p.containsKey("table_id")) {
            Ref t = tables.get(num(p, "table_id"));
            if (t == null || t.local.getLong("local_id") != num(p, "local_id") || t.local.optInt("active") != 1) {
                throw new Err("Mesa no disponible");
            }
            String date = null;
            for (String[] f : lines(str(p, "products"))) {
                if (f[3].equals("4")) {
                    date = f[4];
                }
            }
            if (date == null) {
                throw new Err("Falta la fecha de la reserva");
            }
            LocalDate day = LocalDate.parse(date);
            JSONObject prices = t.parent.getJSONObject("prices");
            Double weekdayDiscount = null;
            for (JSONObject w : list(prices, "precio_mesas_dia_semana")) {
                if (w.getInt("day") == day.getDayOfWeek().getValue()) {
                    weekdayDiscount = w.getDouble("discount");
                }
            }
            booking = t.item.getLong("table_id") + "|" + date;
            if (weekdayDiscount == null || day.isBefore(LocalDate.now()) || bookings.contains(booking)) {
                throw new Err("La mesa no está disponible ese día");
            }
            double drinksTotal = 0;
            List<Ref> drinkRefs = new ArrayList<>();
            for (String id : str(p, "drink").split(",")) {
                if (!id.trim().isEmpty()) {
                    Ref d = drinks.get(Long.parseLong(id.trim()));
                    if (d == null || d.local != t.local) {
                        throw new Err("Bebida no disponible");
                    }
                    need.merge("d" + d.item.getLong("drink_id"), 1, Integer::sum);
                    drinksTotal += d.item.getDouble("drink_price");
                    drinkRefs.add(d);
                }
            }
            boolean pay = t.item.getDouble("table_price_to_pay") == 1;
            total = pay ? Math.max(drinksTotal, tablePrice(t, prices, day, weekdayDiscount)) : 0;
            made.add(unit(u, t.local, null, 4, t.item.getLong("table_id"), t.parent.getString("vip_name") + " - " + t.item.getString("table_pax") + " pax",
                    pay ? total - drinksTotal : 0, date, t.parent.getString("vip_image_list"), t.parent.getString("vip_information")));
            for (Ref d : drinkRefs) {
                made.add(unit(u, t.local, null, 5, d.item.getLong("drink_id"), d.item.getString("drink_name"),
                        pay ? d.item.getDouble("drink_price") : 0, date, t.local.getString("local_image"), d.item.getString("drink_description")));
            }
        } else {
            for (String[] f : lines(str(p, "products"))) {
                long id = Long.parseLong(f[0]);
                int n = amount(f[1]);
                if (f[3].equals("1") && events.containsKey(id)) {
                    Ref e = events.get(id);
                    checkEventDate(e, f[4]);
                    need.merge("e" + id, n, Integer::sum);
                    total += n * e.item.getDouble("event_price");
                    for (int k = 0; k < n; k++) {
                        made.add(unit(u, e.local, null, 1, id, e.item.getString("event_name"), e.item.getDouble("event_price"), f[4],
                                e.item.optString("event_image"), e.item.optString("event_information")));
                    }
                } else if (f[3].equals("3") && products.containsKey(id) && products.get(id).local.optInt("active") == 1) {
                    Ref r = products.get(id);
                    double price = r.item.optDouble("product_price", 0);
                    if (r.item.optInt("product_free") == 1) {
                        String claim = u.id + ":" + id;
                        if (n != 1 || freeClaims.contains(claim) || claims.contains(claim)) {
                            throw new Err("Ya has conseguido este producto gratis");
                        }
                        claims.add(claim);
                        price = 0;
                    }
                    need.merge("p" + id, n, Integer::sum);
                    total += n * price;
                    for (int k = 0; k < n; k++) {
                        made.add(unit(u, r.local, r.parent, 3, id, r.item.getString("product_name"), price, LocalDate.now().toString(),
                                r.local.getString("local_image"), r.item.getString("product_description")));
                    }
                } else {
                    throw new Err("Producto no disponible");
                }
            }
        }
        if (made.isEmpty()) {
            throw new Err("El pedido está vacío");
        }
        for (Map.Entry<String, Integer> e : need.entrySet()) {
            if (stock.get(e.getKey()) < e.getValue()) {
                throw new Err("No queda stock suficiente");
            }
        }
        total = round(total);
        String payment = "";
        if (total > 0) {
            if (!str(p, "paytpvToken").isEmpty() && !str(p, "paytpvID").isEmpty()) {
                payment = "paytpv:" + p.get("paytpvID");
            } else if (!str(p, "stripeToken").isEmpty()) {
                payment = "stripe:" + p.get("stripeToken");
            } else if (cards.containsKey(u.id)) {
                payment = "card:" + cards.get(u.id).id;
            } else {
                throw new Err("No hay ninguna forma de pago");
            }
        }

        for (Map.Entry<String, Integer> e : need.entrySet()) {
            stock.put(e.getKey(), stock.get(e.getKey()) - e.getValue());
        }
        freeClaims.addAll(claims);
        if (booking != null) {
            bookings.add(booking);
        }
        JSONArray reply = new JSONArray();
        for (Unit t : made) {
            t.id = next("unit");
            t.hash = token();
            do {
                t.code = String.valueOf(100000 + random.nextInt(900000));
            } while (codeInUse(t.code));
            t.created = now();
            units.put(t.id, t);
            reply.put(new JSONObject().put("transaction_id", t.id).put("product_id", t.productId).put("product_name", t.productName)
                    .put("type", t.type).put("token", t.hash).put("code", t.code));
        }
        orders.add(new JSONObject().put("order_id", next("order")).put("user_id", u.id).put("total", total)
                .put("payment", payment).put("date", now()).put("units", made.size()));
        return ok().put("products", reply);
    }

    private boolean codeInUse(String code) {
        for (Unit t : units.values()) {
            if (t.status != CONSUMED && t.code.equals(code)) {
                return true;
            }
        }
        return false;
    }

    // Special-date price, else base price less the weekday discount and any advance-purchase discounts.
    private static double tablePrice(Ref t, JSONObject prices, LocalDate day, double weekdayDiscount) throws JSONException {
        long id = t.item.getLong("table_id");
        for (JSONObject s : list(prices, "precio_mesas_dias_especiales")) {
            if (s.getString("date").equals(day.toString())) {
                for (JSONObject sp : list(s, "precio_mesas")) {
                    if (sp.getLong("vip_table_id") == id) {
                        return sp.getDouble("price");
                    }
                }
            }
        }
        double price = t.item.getDouble("table_price") * (1 - weekdayDiscount / 100);
        long days = ChronoUnit.DAYS.between(LocalDate.now(), day);
        for (JSONObject a : list(prices, "precio_compra_anticipada")) {
            if (a.getLong("table_id") == id) {
                for (JSONObject x : list(a, "compra_anticipada")) {
                    if (x.getInt("dias_antelacion") == days) {
                        price *= 1 - x.getDouble("descuento") / 100;
                    }
                }
            }
        }
        return price;
    }

    // ---------------------------------------------------------------- tickets

    private JSONObject unitJson(Unit t) throws JSONException {
        return new JSONObject().put("product_id", t.productId).put("product_name", t.productName).put("price", t.price)
                .put("date", t.date).put("type", t.type).put("image", t.image).put("information", t.information)
                .put("transaction_id", t.id).put("transaction_hash", t.hash).put("transaction_code", t.code)
                .put("transaction_date", t.created).put("invitation", t.invitation ? 1 : 0).put("name_user_invitation", t.invitedBy);
    }

    // Units grouped as TicketLocal objects: venue keys plus "categories" with their units.
    private JSONArray ticketLocals(List<Unit> list) throws JSONException {
        Map<Long, JSONObject> out = new LinkedHashMap<>();
        Map<String, JSONArray> categories = new HashMap<>();
        for (Unit t : list) {
            long localId = t.local.getLong("local_id");
            JSONObject l = out.get(localId);
            if (l == null) {
                l = new JSONObject();
                for (String key : LOCAL_KEYS) {
                    l.put(key, t.local.get(key));
                }
                out.put(localId, l.put("categories", new JSONArray()));
            }
            JSONArray products = categories.get(localId + "|" + t.catId);
            if (products == null) {
                products = new JSONArray();
                categories.put(localId + "|" + t.catId, products);
                l.getJSONArray("categories").put(new JSONObject().put("category_id", t.catId)
                        .put("category_name", t.catName).put("products", products));
            }
            products.put(unitJson(t));
        }
        return new JSONArray(out.values());
    }

    // The caller's units with the listed transaction ids ("12,15").
    private List<Unit> own(User u, String ids) throws Err {
        List<Unit> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                Unit t = units.get(Long.parseLong(id.trim()));
                if (t == null || t.owner != u.id) {
                    throw new Err("Entrada no válida");
                }
                list.add(t);
            }
        }
        if (list.isEmpty()) {
            throw new Err("Entrada no válida");
        }
        return list;
    }

    private JSONObject check(Map<String, String> p, int stage) throws Exception {
        for (Unit t : own(auth(p), str(p, "tickets"))) {
            if (t.status < stage) {
                throw new Err("Pendiente de validar");
            }
        }
        return ok();
    }

    private JSONObject historical(Map<String, String> p) throws Exception {
        User u = auth(p);
        Map<Long, JSONObject> scans = new TreeMap<>(Collections.<Long>reverseOrder());
        for (Unit t : units.values()) {
            if (t.owner == u.id && t.status == CONSUMED) {
                JSONObject c = scans.get(t.scan);
                if (c == null) {
                    c = new JSONObject().put("transaction_ticket", t.scan).put("local_name", t.local.getString("local_name"))
                            .put("date", t.consumed).put("products", new JSONArray());
                    scans.put(t.scan, c);
                }
                c.getJSONArray("products").put(new JSONObject().put("transaction_id", t.id).put("client_username", u.username)
                        .put("client_name", (u.name + " " + u.surname).trim()).put("product_type", t.type)
                        .put("product_id", t.productId).put("product_name", t.productName).put("product_group", 0)
                        .put("product_category_id", t.catId).put("category_name", t.catName).put("product_date", t.date)
                        .put("precio", t.price).put("transaction_created_datetime", t.created)
                        .put("transaction_consumed_datetime", t.consumed));
            }
        }
        return new JSONObject().put("tickets", new JSONArray(scans.values()));
    }

    private JSONObject received(Map<String, String> p) throws Exception {
        User u = auth(p);
        Share s = shares.get(str(p, "share_token"));
        if (s == null) {
            throw new Err("El enlace no es válido");
        }
        if (s.owner == u.id) {
            throw new Err("No puedes recoger tus propias entradas");
        }
        if (s.receiver != 0 && s.receiver != u.id) {
            throw new Err("Otra persona ya ha recogido estas entradas");
        }
        User from = users.get(s.owner);
        if (s.receiver == 0) {
            for (Unit t : s.units) {
                if (t.owner != s.owner || t.status != PENDING) {
                    throw new Err("Estas entradas ya no están disponibles");
                }
            }
            for (Unit t : s.units) {
                t.owner = u.id;
                t.invitation = true;
                t.invitedBy = (from.name + " " + from.surname).trim();
            }
            s.receiver = u.id;
        }
        JSONObject ticket = ticketLocals(s.units).getJSONObject(0).put("user_from_name", from.name)
                .put("user_from_surname", from.surname).put("user_from_username", from.username).put("avatar", from.avatar);
        return new JSONObject().put("ticket", ticket);
    }

    // The door: barcode "<user_token>;<hash>;<hash>..." validates the units, or sends them to the PIN stage.
    private JSONObject scan(Map<String, String> p) throws Exception {
        String[] f = str(p, "barcode").trim().split(";");
        User u = null;
        for (User candidate : users.values()) {
            if (candidate.token.equals(f[0])) {
                u = candidate;
            }
        }
        if (u == null || f.length < 2) {
            throw new Err("Código no válido");
        }
        List<Unit> list = new ArrayList<>();
        for (int i = 1; i < f.length; i++) {
            Unit hit = null;
            for (Unit t : units.values()) {
                if (t.hash.equals(f[i]) && t.owner == u.id && t.status == PENDING
                        && (!p.containsKey("local_id") || t.local.getLong("local_id") == num(p, "local_id"))) {
                    hit = t;
                }
            }
            if (hit == null || list.contains(hit)) {
                throw new Err("Entrada no válida o ya usada");
            }
            list.add(hit);
        }
        long scan = next("scan");
        JSONArray ids = new JSONArray();
        for (Unit t : list) {
            t.scan = scan;
            t.status = u.usePin ? PIN : CONSUMED;
            t.consumed = u.usePin ? "" : now();
            ids.put(t.id);
        }
        return ok().put("transaction_ticket", scan).put("pin", u.usePin ? 1 : 0).put("transactions", ids);
    }
}

// Part of the stub server (see StubServer.java), standing in for the app's servers: the app's user API (ServerInterface).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The user API of com.pelrivo.library.server.ServerInterface (paths in notes/user-api.md):
 * accounts and sessions, recipe walls and cooked counts, cooking events with guests, answers,
 * walls and ingredients to bring, invitations, the per-user store, location tips and galleries.
 * Accounts, galleries and location tips start from data/users.json, data/galleries.json and
 * data/locations.json; everything sent is kept in memory. Replies carry error 0 or an error code.
 */
final class UserApi {

    static final int OK = 0;
    static final int ERR_NOT_LOGGED_IN = -101;
    static final int ERR_MISSING = -102;
    static final int ERR_LOGIN = -105;
    static final int ERR_NOT_CONFIRMED = -106;
    static final int ERR_STATUS = -120;
    static final int ERR_NO_EVENT = -201;
    static final int ERR_NOT_ALLOWED = -202;
    static final int ERR_CANCELED = -203;
    static final int ERR_EMAIL_EXISTS = -267;
    static final int ERR_TAKEN = -301;
    static final int ERR_NO_INGREDIENT = -302;
    static final int ERR_NOT_FOUND = -404;

    private static final String[] PROFILE_FIELDS = {"firstname", "lastname", "city", "phone", "email", "pw", "difficulty", "app_user_typs"};

    /** One account. */
    static final class Account {
        long id;
        boolean confirmed = true;
        final Map<String, String> fields = new HashMap<>();

        String name() {
            String first = fields.containsKey("firstname") ? fields.get("firstname") : "";
            String last = fields.containsKey("lastname") ? fields.get("lastname") : "";
            return (first + " " + last).trim();
        }

        String email() {
            return fields.containsKey("email") ? fields.get("email") : "";
        }
    }

    /** An invited guest of an event. */
    static final class Guest {
        String name;
        String email;
        String usercode;
        String state = "invited";
    }

    /** A wall post. */
    static final class Post {
        long ts;
        String name;
        String txt;
    }

    /** A cooking event. */
    static final class Event {
        long id;
        String code;
        long hostId;
        long recipeId;
        long ts;
        String descr;
        String title;
        String location;
        int userCnt;
        boolean canceled;
        final List<Guest> guests = new ArrayList<>();
        final List<Post> wall = new ArrayList<>();
        /** ingredientId to who brings it: "host" or a guest's usercode. */
        final Map<Long, String> bringers = new HashMap<>();
    }

    /** One user-store entry. */
    static final class StoreEntry {
        String did;
        String action;
        long ver;
        String data;
    }

    /** One user-store type of one account. */
    static final class Store {
        long ver;
        final Map<String, StoreEntry> entries = new LinkedHashMap<>();
    }

    private final DataFiles data;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, Event> events = new LinkedHashMap<>();
    private final Map<Long, List<Post>> recipeWalls = new HashMap<>();
    private final Map<Long, Set<Long>> cooked = new HashMap<>();
    private final Map<String, Store> stores = new HashMap<>();
    private final List<JsonObject> userLocations = new ArrayList<>();
    private long nextAccountId = 1000;
    private long nextEventId = 1;
    private long nextLocationId = 100000;

    UserApi(DataFiles data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
        for (JsonElement e : data.items("users")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = o.has("id") ? o.get("id").getAsLong() : nextAccountId++;
            a.confirmed = !o.has("confirmed") || o.get("confirmed").getAsBoolean();
            for (String f : PROFILE_FIELDS) {
                if (o.has(f)) {
                    a.fields.put(f, o.get(f).getAsString());
                }
            }
            accounts.put(a.id, a);
        }
    }

    synchronized void handle(Http req) throws IOException {
        String p = req.path;
        boolean post = "POST".equals(req.method);
        Map<String, Object> r;
        switch (p) {
            case "/api/user/login": r = login(req); break;
            case "/api/user/logout": r = logout(req); break;
            case "/api/user/profile": r = post ? updateProfile(req) : profile(req); break;
            case "/api/user/delete": r = deleteAccount(req); break;
            case "/api/user/register": r = register(req); break;
            case "/api/gallery": r = gallery(req); break;
            case "/api/events": r = events(req); break;
            case "/api/event": r = event(req); break;
            case "/api/event/status": r = status(req); break;
            case "/api/event/create": r = saveEvent(req, true); break;
            case "/api/event/update": r = saveEvent(req, false); break;
            case "/api/event/cancel": r = cancel(req); break;
            case "/api/event/invite": r = invite(req); break;
            case "/api/event/wall": r = post ? postEventWall(req) : eventWall(req); break;
            case "/api/event/ingredients": r = post ? bring(req) : ingredients(req); break;
            case "/api/recipe/wall": r = post ? postRecipeWall(req) : recipeWall(req); break;
            case "/api/recipe/cooked": r = post ? markCooked(req) : cookedCount(req); break;
            case "/api/locations": r = locations(req, false); break;
            case "/api/locations/grouped": r = locations(req, true); break;
            case "/api/location": r = location(req); break;
            case "/api/userstore/get": r = storeGet(req); break;
            case "/api/userstore/put": r = storePut(req); break;
            default:
                req.notFound();
                return;
        }
        req.json(r);
    }

    // ---------------------------------------------------------------- replies

    private static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error", OK);
        r.put("errDescr", null);
        return r;
    }

    private static Map<String, Object> error(int code, String descr) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error", code);
        r.put("errDescr", descr);
        return r;
    }

    private Account user(Http req) {
        Long id = sessions.get(req.p("authkey"));
        return id == null ? null : accounts.get(id);
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email().equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> login(Http req) {
        Account a = byEmail(req.p("email"));
        if (a == null || !req.p("pw").equals(a.fields.get("pw"))) {
            return error(ERR_LOGIN, "E-Mail oder Passwort falsch");
        }
        if (!a.confirmed) {
            return error(ERR_NOT_CONFIRMED, "Konto noch nicht bestätigt");
        }
        String authkey = token(16);
        sessions.put(authkey, a.id);
        Map<String, Object> r = ok();
        r.put("authkey", authkey);
        return r;
    }

    private Map<String, Object> logout(Http req) {
        if (sessions.remove(req.p("authkey")) == null) {
            return error(ERR_NOT_LOGGED_IN, "Nicht angemeldet");
        }
        return ok();
    }

    private Map<String, Object> profile(Http req) {
        Account a = user(req);
        if (a == null) {
            return error(ERR_NOT_LOGGED_IN, "Nicht angemeldet");
        }
        Map<String, Object> r = ok();
        r.put("id_user", String.valueOf(a.id));
        r.put("firstname", a.fields.get("firstname"));
        r.put("lastname", a.fields.get("lastname"));
        r.put("city", a.fields.get("city"));
        r.put("phone", a.fields.get("phone"));
        r.put("email", a.email());
        long difficulty = 0;
        try {
            difficulty = Long.parseLong(a.fields.containsKey("difficulty") ? a.fields.get("difficulty") : "0");
        } catch (NumberFormatException ignored) {
            difficulty = 0;
        }
        r.put("difficulty", difficulty);
        r.put("app_user_typ", a.fields.get("app_user_typs"));
        return r;
    }

    private Map<String, Object> updateProfile(Http req) {
        Account a = user(req);
        if (a == null) {
            return error(ERR_NOT_LOGGED_IN, "Nicht angemeldet");
        }
        String email = req.p("email");
        if (!email.isEmpty()) {
            Account other = byEmail(email);
            if (other != null && other != a) {
                return error(ERR_EMAIL_EXISTS, "E-Mail-Adresse ist schon registriert");
            }
        }
        for (String f : PROFILE_FIELDS) {
            if (req.params.containsKey(f) && !(f.equals("pw") && req.p(f).isEmpty())) {
                a.fields.put(f, req.p(f));
            }
        }
        return ok();
    }

    private Map<String, Object> deleteAccount(Http req) {
        Account a = user(req);
        if (a == null) {
            return error(ERR_NOT_LOGGED_IN, "Nicht angemeldet");
        }
        accounts.remove(a.id);
        sessions.values().removeIf(id -> id == a.id);
        for (String key : new ArrayList<>(stores.keySet())) {
            if (key.startsWith(a.id + "/")) {
                stores.remove(key);
            }
        }
        return ok();
    }

    private Map<String, Object> register(Http req) {
        if (req.p("email").trim().isEmpty() || req.p("pw").isEmpty()) {
            return error(ERR_MISSING, "E-Mail und Passwort fehlen");
        }
        if (byEmail(req.p("email")) != null) {
            return error(ERR_EMAIL_EXISTS, "E-Mail-Adresse ist schon registriert");
        }
        Account a = new Account();
        a.id = nextAccountId++;
        for (String f : PROFILE_FIELDS) {
            if (req.params.containsKey(f)) {
                a.fields.put(f, f.equals("email") ? req.p(f).trim() : req.p(f));
            }
        }
        accounts.put(a.id, a);
        return ok();
    }

    // ---------------------------------------------------------------- galleries

    private Map<String, Object> gallery(Http req) {
        for (JsonElement e : data.items("galleries")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("id").getAsString().equals(req.p("id"))) {
                Map<String, Object> r = ok();
                r.put("id", g.get("id").getAsString());
                r.put("title", g.has("title") ? g.get("title").getAsString() : null);
                r.put("data", g.get("images"));
                return r;
            }
        }
        return error(ERR_NOT_FOUND, "Galerie nicht gefunden");
    }

    // ---------------------------------------------------------------- events

    /** Who asks about an event: the host, a guest, or nobody allowed. */
    private static final class Viewer {
        boolean host;
        Guest guest;
    }

    private Viewer viewer(Event e, Http req) {
        Viewer v = new Viewer();
        String usercode = req.p("usercode");
        if (!usercode.isEmpty()) {
            for (Guest g : e.guests) {
                if (g.usercode.equals(usercode)) {
                    v.guest = g;
                }
            }
            return v.guest == null ? null : v;
        }
        Account a = user(req);
        if (a == null) {
            return null;
        }
        if (a.id == e.hostId) {
            v.host = true;
            return v;
        }
        for (Guest g : e.guests) {
            if (g.email != null && g.email.equalsIgnoreCase(a.email())) {
                v.guest = g;
                return v;
            }
        }
        return null;
    }

    /** The event named by eventId/idEvent, or by usercode or code. */
    private Event findEvent(Http req) {
        long id = req.l("eventId", req.l("idEvent", -1));
        if (id >= 0) {
            return events.get(id);
        }
        String usercode = req.p("usercode");
        String code = req.p("code");
        for (Event e : events.values()) {
            if (!code.isEmpty() && e.code.equals(code)) {
                return e;
            }
            for (Guest g : e.guests) {
                if (!usercode.isEmpty() && g.usercode.equals(usercode)) {
                    return e;
                }
            }
        }
        return null;
    }

    private Map<String, Object> eventError(Http req, Event e) {
        if (req.p("usercode").isEmpty() && user(req) == null) {
            return error(ERR_NOT_LOGGED_IN, "Nicht angemeldet");
        }
        if (e == null) {
            return error(ERR_NO_EVENT, "Koch-Event nicht gefunden");
        }
        return error(ERR_NOT_ALLOWED, "Kein Zugriff auf dieses Koch-Event");
    }

    private Map<String, Object> events(Http req) {
        Account a = user(req);
        if (a == null) {
            return error(ERR_NOT_LOGGED_IN, "Nicht angemeldet");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Event e : events.values()) {
            Viewer v = viewer(e, req);
            if (v == null) {
                continue;
            }
            Map<String, Object> light = new LinkedHashMap<>();
            light.put("eventId", e.id);
            light.put("title", e.title);
            light.put("state", v.host ? "hosting" : v.guest.state);
            light.put("location", e.location);
            light.put("ts", e.ts);
            light.put("canceled", e.canceled ? 1 : 0);
            light.put("host", v.host ? 1 : 0);
            list.add(light);
        }
        Map<String, Object> r = ok();
        r.put("data", list);
        return r;
    }

    private Map<String, Object> participant(String name, String email, String state, boolean me) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("name", name);
        p.put("email", email);
        p.put("state", state);
        p.put("me", me ? 1 : 0);
        return p;
    }

    private Map<String, Object> hostParticipant(Event e, Viewer v) {
        Account host = accounts.get(e.hostId);
        return participant(host != null ? host.name() : "", host != null ? host.email() : "", "hosting", v != null && v.host);
    }

    private Map<String, Object> event(Http req) {
        Event e = findEvent(req);
        Viewer v = e == null ? null : viewer(e, req);
        if (v == null) {
            return eventError(req, e);
        }
        // Opening an invitation marks it as read.
        if (v.guest != null && "invited".equals(v.guest.state)) {
            v.guest.state = "read";
        }
        Map<String, Object> r = ok();
        r.put("eventId", e.id);
        r.put("descr", e.descr);
        r.put("title", e.title);
        r.put("location", e.location);
        r.put("ts", e.ts);
        r.put("recipeId", e.recipeId);
        r.put("userCnt", e.userCnt);
        Map<String, Object> host = hostParticipant(e, v);
        r.put("host", host);
        List<Map<String, Object>> participants = new ArrayList<>();
        participants.add(host);
        for (Guest g : e.guests) {
            participants.add(participant(g.name, g.email, g.state, g == v.guest));
        }
        r.put("participants", participants);
        return r;
    }

    private Map<String, Object> status(Http req) {
        String status = req.p("status");
        if (!status.equals("coming") && !status.equals("unavailable")) {
            return error(ERR_STATUS, "Unbekannter Status");
        }
        Event e = findEvent(req);
        Viewer v = e == null ? null : viewer(e, req);
        if (v == null || v.guest == null) {
            return eventError(req, e);
        }
        if (e.canceled) {
            return error(ERR_CANCELED, "Koch-Event wurde abgesagt");
        }
        v.guest.state = status;
        if (status.equals("unavailable")) {
            // A guest who does not come brings nothing.
            e.bringers.values().removeIf(who -> who.equals(v.guest.usercode));
        }
        return ok();
    }

    private Map<String, Object> saveEvent(Http req, boolean create) {
        Account a = user(req);
        if (a == null) {
            return error(ERR_NOT_LOGGED_IN, "Nicht angemeldet");
        }
        Event e;
        if (create) {
            e = new Event();
            e.id = nextEventId++;
            e.code = token(4);
            e.hostId = a.id;
        } else {
            e = events.get(req.l("eventId", -1));
            if (e == null) {
                return error(ERR_NO_EVENT, "Koch-Event nicht gefunden");
            }
            if (e.hostId != a.id) {
                return error(ERR_NOT_ALLOWED, "Nur der Gastgeber kann das Koch-Event ändern");
            }
        }
        if (req.p("title").trim().isEmpty() || req.l("ts", -1) <= 0) {
            return error(ERR_MISSING, "Titel oder Zeitpunkt fehlt");
        }
        e.recipeId = req.l("recipeId", 0);
        e.ts = req.l("ts", 0);
        e.descr = req.p("descr");
        e.title = req.p("title");
        e.location = req.p("location");
        e.userCnt = (int) req.l("userCnt", 1);
        events.put(e.id, e);
        Map<String, Object> r = ok();
        r.put("idEvent", String.valueOf(e.id));
        r.put("code", e.code);
        return r;
    }

    private Map<String, Object> cancel(Http req) {
        Event e = findEvent(req);
        Viewer v = e == null ? null : viewer(e, req);
        if (v == null || !v.host) {
            return eventError(req, e);
        }
        e.canceled = true;
        return ok();
    }

    private Map<String, Object> invite(Http req) {
        Event e = findEvent(req);
        Viewer v = e == null ? null : viewer(e, req);
        if (v == null || !v.host) {
            return eventError(req, e);
        }
        String email = req.p("email").trim();
        if (email.isEmpty() && req.p("name").trim().isEmpty()) {
            return error(ERR_MISSING, "Name oder E-Mail fehlt");
        }
        for (Guest g : e.guests) {
            if (!email.isEmpty() && email.equalsIgnoreCase(g.email)) {
                g.name = req.p("name");
                return ok(); // invited already
            }
        }
        Guest g = new Guest();
        g.name = req.p("name");
        g.email = email;
        g.usercode = token(6);
        e.guests.add(g);
        Map<String, Object> r = ok();
        // The invitation link a mail would carry.
        r.put("link", baseUrl + "kochevent/" + g.usercode);
        return r;
    }

    private Post post(String name, String txt) {
        Post p = new Post();
        p.ts = System.currentTimeMillis() / 1000L;
        p.name = name;
        p.txt = txt;
        return p;
    }

    private Map<String, Object> eventWall(Http req) {
        Event e = findEvent(req);
        if (e == null || viewer(e, req) == null) {
            return eventError(req, e);
        }
        Map<String, Object> r = ok();
        r.put("data", e.wall);
        return r;
    }

    private Map<String, Object> postEventWall(Http req) {
        Event e = findEvent(req);
        Viewer v = e == null ? null : viewer(e, req);
        if (v == null) {
            return eventError(req, e);
        }
        if (req.p("txt").trim().isEmpty()) {
            return error(ERR_MISSING, "Text fehlt");
        }
        e.wall.add(post(v.host ? accounts.get(e.hostId).name() : v.guest.name, req.p("txt")));
        return ok();
    }

    /** The recipe of the recipes feed with this id, or null. */
    private JsonObject recipe(long id) {
        for (JsonElement el : data.items("feeds/recipes")) {
            JsonObject o = el.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    /** The recipe's ingredients for the event's guest count, with who brings each. */
    private Map<String, Object> ingredients(Http req) {
        Event e = findEvent(req);
        Viewer v = e == null ? null : viewer(e, req);
        if (v == null) {
            return eventError(req, e);
        }
        JsonObject recipe = recipe(e.recipeId);
        if (recipe == null) {
            return error(ERR_NOT_FOUND, "Rezept nicht gefunden");
        }
        double base = recipe.has("personCntBase") ? recipe.get("personCntBase").getAsDouble() : 0;
        double factor = base > 0 && e.userCnt > 0 ? e.userCnt / base : 1;
        Account host = accounts.get(e.hostId);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject item : ingredientItems(recipe)) {
            long id = item.get("id").getAsLong();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ingredientId", id);
            row.put("txt", item.has("txt") ? item.get("txt").getAsString() : "");
            row.put("amount", scale(item.has("amount") ? item.get("amount").getAsString() : "", factor));
            row.put("unit", item.has("unit") ? item.get("unit").getAsString() : "");
            row.put("host", host != null ? host.name() : "");
            String who = e.bringers.get(id);
            if (who != null) {
                if (who.equals("host")) {
                    row.put("user", hostParticipant(e, v));
                } else {
                    for (Guest g : e.guests) {
                        if (g.usercode.equals(who)) {
                            row.put("user", participant(g.name, g.email, g.state, g == v.guest));
                        }
                    }
                }
            }
            list.add(row);
        }
        Map<String, Object> r = ok();
        r.put("data", list);
        return r;
    }

    private static List<JsonObject> ingredientItems(JsonObject recipe) {
        List<JsonObject> items = new ArrayList<>();
        if (recipe.has("ingredients")) {
            for (JsonElement group : recipe.getAsJsonArray("ingredients")) {
                JsonObject g = group.getAsJsonObject();
                if (g.has("items")) {
                    for (JsonElement item : g.getAsJsonArray("items")) {
                        items.add(item.getAsJsonObject());
                    }
                }
            }
        }
        return items;
    }

    /** Scales a numeric amount ("200", "0,5") by factor; other text stays as it is. */
    static String scale(String amount, double factor) {
        if (factor == 1) {
            return amount;
        }
        try {
            double value = Double.parseDouble(amount.trim().replace(',', '.')) * factor;
            double rounded = Math.round(value * 100) / 100.0;
            String text = rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
            return text.replace('.', ',');
        } catch (NumberFormatException ex) {
            return amount;
        }
    }

    private Map<String, Object> bring(Http req) {
        Event e = findEvent(req);
        Viewer v = e == null ? null : viewer(e, req);
        if (v == null) {
            return eventError(req, e);
        }
        if (e.canceled) {
            return error(ERR_CANCELED, "Koch-Event wurde abgesagt");
        }
        long ingredientId = req.l("ingredientId", -1);
        JsonObject recipe = recipe(e.recipeId);
        boolean known = false;
        if (recipe != null) {
            for (JsonObject item : ingredientItems(recipe)) {
                known |= item.get("id").getAsLong() == ingredientId;
            }
        }
        if (!known) {
            return error(ERR_NO_INGREDIENT, "Zutat nicht gefunden");
        }
        String me = v.host ? "host" : v.guest.usercode;
        String current = e.bringers.get(ingredientId);
        if ("1".equals(req.p("cancel"))) {
            if (me.equals(current)) {
                e.bringers.remove(ingredientId);
            }
            return ok();
        }
        if (current != null && !current.equals(me)) {
            return error(ERR_TAKEN, "Diese Zutat bringt schon jemand mit");
        }
        e.bringers.put(ingredientId, me);
        return ok();
    }

    // ---------------------------------------------------------------- recipes

    private Map<String, Object> recipeWall(Http req) {
        Map<String, Object> r = ok();
        List<Post> posts = recipeWalls.get(req.l("recipeId", -1));
        r.put("data", posts != null ? posts : new ArrayList<Post>());
        return r;
    }

    private Map<String, Object> postRecipeWall(Http req) {
        Account a = user(req);
        if (a == null) {
            return error(ERR_NOT_LOGGED_IN, "Nicht angemeldet");
        }
        if (req.p("txt").trim().isEmpty()) {
            return error(ERR_MISSING, "Text fehlt");
        }
        long recipeId = req.l("recipeId", -1);
        List<Post> posts = recipeWalls.get(recipeId);
        if (posts == null) {
            posts = new ArrayList<>();
            recipeWalls.put(recipeId, posts);
        }
        posts.add(post(a.name(), req.p("txt")));
        return ok();
    }

    private Map<String, Object> cookedCount(Http req) {
        long recipeId = req.l("recipeId", -1);
        Set<Long> by = cooked.get(recipeId);
        Account a = user(req);
        Map<String, Object> r = ok();
        r.put("recipeId", recipeId);
        r.put("cnt", by == null ? 0 : by.size());
        r.put("cooked", a != null && by != null && by.contains(a.id) ? 1 : 0);
        return r;
    }

    private Map<String, Object> markCooked(Http req) {
        Account a = user(req);
        if (a == null) {
            return error(ERR_NOT_LOGGED_IN, "Nicht angemeldet");
        }
        long recipeId = req.l("recipeId", -1);
        Set<Long> by = cooked.get(recipeId);
        if (by == null) {
            by = new HashSet<>();
            cooked.put(recipeId, by);
        }
        by.add(a.id);
        return ok();
    }

    // ---------------------------------------------------------------- user store

    private Map<String, Object> storeGet(Http req) {
        Account a = user(req);
        if (a == null) {
            return error(ERR_NOT_LOGGED_IN, "Nicht angemeldet");
        }
        String typ = req.p("typ");
        long since = req.l("ver", 0);
        Store store = stores.get(a.id + "/" + typ);
        List<Map<String, Object>> list = new ArrayList<>();
        if (store != null) {
            for (StoreEntry entry : store.entries.values()) {
                if (entry.ver > since) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("did", entry.did);
                    row.put("last_action", entry.action);
                    row.put("ver", String.valueOf(entry.ver));
                    row.put("data", asJson(entry.data));
                    list.add(row);
                }
            }
        }
        Map<String, Object> r = ok();
        r.put("ver", store != null ? store.ver : since);
        r.put("typ", typ);
        r.put("data", list);
        return r;
    }

    private static JsonElement asJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            return new com.google.gson.JsonPrimitive(text);
        }
    }

    private Map<String, Object> storePut(Http req) {
        Account a = user(req);
        if (a == null) {
            return error(ERR_NOT_LOGGED_IN, "Nicht angemeldet");
        }
        String typ = req.p("typ");
        String did = req.p("did");
        String action = req.p("action").toUpperCase(Locale.ROOT);
        if (typ.isEmpty() || did.isEmpty() || !(action.equals("I") || action.equals("U") || action.equals("D"))) {
            return error(ERR_MISSING, "typ, did oder action fehlt");
        }
        String key = a.id + "/" + typ;
        Store store = stores.get(key);
        if (store == null) {
            store = new Store();
            stores.put(key, store);
        }
        StoreEntry entry = store.entries.remove(did);
        if (entry == null) {
            entry = new StoreEntry();
            entry.did = did;
        }
        entry.action = action;
        entry.ver = ++store.ver;
        entry.data = action.equals("D") ? null : req.p("data");
        // Re-inserted so the entries stay in version order.
        store.entries.put(did, entry);
        return ok();
    }

    // ---------------------------------------------------------------- location tips

    /** Adds a location tip sent through the upload endpoint. */
    synchronized long addLocation(JsonObject location) {
        long id = nextLocationId++;
        location.addProperty("locationId", id);
        location.addProperty("src", "user");
        location.addProperty("createTs", System.currentTimeMillis() / 1000L);
        userLocations.add(location);
        return id;
    }

    private List<JsonObject> allLocations() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.items("locations")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("src")) {
                o.addProperty("src", "swr");
            }
            all.add(o);
        }
        for (JsonObject o : userLocations) {
            all.add(o.deepCopy());
        }
        return all;
    }

    /** Whether a tip passes the src ("user,swr") and flags ("3,5") filters; empty means any. */
    private static boolean passes(JsonObject o, String src, String flags) {
        if (!src.isEmpty()) {
            boolean ok = false;
            for (String s : src.split(",")) {
                ok |= s.trim().equals(o.get("src").getAsString());
            }
            if (!ok) {
                return false;
            }
        }
        if (!flags.isEmpty()) {
            Set<String> own = new HashSet<>();
            if (o.has("flags")) {
                for (JsonElement f : o.getAsJsonArray("flags")) {
                    own.add(f.getAsString());
                }
            }
            boolean ok = false;
            for (String f : flags.split(",")) {
                ok |= own.contains(f.trim());
            }
            return ok;
        }
        return true;
    }

    private Map<String, Object> locations(Http req, boolean grouped) {
        double latN;
        double latS;
        double lonW;
        double lonE;
        if (req.params.containsKey("swLat")) {
            latN = req.d("neLat", 90);
            latS = req.d("swLat", -90);
            lonW = req.d("swLon", -180);
            lonE = req.d("neLon", 180);
        } else {
            latN = req.d("latN", 90);
            latS = req.d("latS", -90);
            lonW = req.d("lonW", -180);
            lonE = req.d("lonE", 180);
        }
        List<JsonObject> inBox = new ArrayList<>();
        for (JsonObject o : allLocations()) {
            double lat = o.get("lat").getAsDouble();
            double lon = o.get("lon").getAsDouble();
            if (lat <= latN && lat >= latS && lon >= lonW && lon <= lonE && passes(o, req.p("src"), req.p("flags"))) {
                o.remove("flags");
                inBox.add(o);
            }
        }
        // Newest first.
        inBox.sort((x, y) -> Long.compare(y.has("createTs") ? y.get("createTs").getAsLong() : 0, x.has("createTs") ? x.get("createTs").getAsLong() : 0));
        Map<String, Object> r = ok();
        r.put("data", grouped ? group(inBox, latN, latS, lonW, lonE, req) : inBox);
        return r;
    }

    /**
     * One marker per map cell of marker size: the map (mapW x mapH px) shows the box, so it has
     * mapW/markerW columns and mapH/markerH rows. A cell with one tip gives that tip; a cell with
     * more gives a group at their mean position with their bounds and count.
     */
    private static List<JsonObject> group(List<JsonObject> tips, double latN, double latS, double lonW, double lonE, Http req) {
        int cols = (int) Math.max(1, req.l("mapW", 1) / Math.max(1, req.l("markerW", 1)));
        int rows = (int) Math.max(1, req.l("mapH", 1) / Math.max(1, req.l("markerH", 1)));
        double height = Math.max(1e-9, latN - latS);
        double width = Math.max(1e-9, lonE - lonW);
        Map<Integer, List<JsonObject>> cells = new LinkedHashMap<>();
        for (JsonObject o : tips) {
            int col = (int) Math.min(cols - 1, Math.floor((o.get("lon").getAsDouble() - lonW) / width * cols));
            int row = (int) Math.min(rows - 1, Math.floor((latN - o.get("lat").getAsDouble()) / height * rows));
            int cell = row * cols + col;
            List<JsonObject> list = cells.get(cell);
            if (list == null) {
                list = new ArrayList<>();
                cells.put(cell, list);
            }
            list.add(o);
        }
        List<JsonObject> out = new ArrayList<>();
        for (List<JsonObject> cell : cells.values()) {
            if (cell.size() == 1) {
                out.add(cell.get(0));
                continue;
            }
            double n = -90;
            double s = 90;
            double w = 180;
            double e = -180;
            double sumLat = 0;
            double sumLon = 0;
            for (JsonObject o : cell) {
                double lat = o.get("lat").getAsDouble();
                double lon = o.get("lon").getAsDouble();
                n = Math.max(n, lat);
                s = Math.min(s, lat);
                w = Math.min(w, lon);
                e = Math.max(e, lon);
                sumLat += lat;
                sumLon += lon;
            }
            JsonObject g = new JsonObject();
            g.addProperty("grpCnt", cell.size());
            g.addProperty("lat", sumLat / cell.size());
            g.addProperty("lon", sumLon / cell.size());
            g.addProperty("grpAreaLatN", n);
            g.addProperty("grpAreaLatS", s);
            g.addProperty("grpAreaLonW", w);
            g.addProperty("grpAreaLonE", e);
            out.add(g);
        }
        return out;
    }

    private Map<String, Object> location(Http req) {
        long id = req.l("id", -1);
        for (JsonObject o : allLocations()) {
            if (o.has("locationId") && o.get("locationId").getAsLong() == id) {
                Map<String, Object> r = ok();
                for (String f : new String[]{"txt", "doc", "img", "video", "src", "lat", "lon", "user_name", "createTs"}) {
                    r.put(f, o.get(f));
                }
                return r;
            }
        }
        return error(ERR_NOT_FOUND, "Ort nicht gefunden");
    }
}

// Part of the stub server (see StubServer.java), standing in for the app's servers: reverse geocoding, the push console, media files and link pages.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The smaller services of the stub server:
 * <ul>
 * <li>reverse geocoding, GET maps/api/geocode/json?latlng=lat,lon: the nearest place of
 * data/places.json, as a Google-style reply; GET maps/api/geocode/json?address=name[, country]: the
 * places whose name holds the name, as the device's geocoder stand-in asks;</li>
 * <li>the push console (notes/console-api.md): POST console/apps/&lt;appId&gt;/pushstate and
 * .../channels store what is sent, GET on the same paths lists it;</li>
 * <li>generated media for the URLs the data names: media/img/&lt;name&gt;.png (a plain picture
 * with a colour made from the name; ?w=&amp;h= give the size) and media/clip/&lt;name&gt;.wav
 * (a one-second tone);</li>
 * <li>the pages links lead to: forgotpw, kochevent/&lt;code&gt;, rezept/&lt;id&gt;.</li>
 * </ul>
 */
final class Extras {

    private final DataFiles data;
    private final String baseUrl;
    /** appId to kind ("pushstate"/"channels") to the forms received, oldest first. */
    private final Map<String, Map<String, List<Map<String, String>>>> console = new LinkedHashMap<>();
    /** appId to token to its channel list. */
    private final Map<String, Map<String, String>> channels = new LinkedHashMap<>();

    Extras(DataFiles data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
    }

    /** Answers the request if it is one of these services; false otherwise. */
    boolean handle(Http req) throws IOException {
        String p = req.path;
        if (p.equals("/maps/api/geocode/json")) {
            req.json(req.p("address").isEmpty() ? geocode(req.p("latlng")) : geocodeName(req.p("address")));
        } else if (p.startsWith("/console/apps/")) {
            consoleCall(req);
        } else if (p.startsWith("/media/img/")) {
            req.send(200, "image/png", png(p.substring("/media/img/".length()), (int) req.l("w", 320), (int) req.l("h", 180)));
        } else if (p.startsWith("/media/clip/")) {
            req.send(200, "audio/wav", wav());
        } else if (p.equals("/forgotpw")) {
            page(req, "Passwort vergessen", "Bitte wende dich an den Support, um ein neues Passwort zu bekommen.");
        } else if (p.startsWith("/kochevent/")) {
            page(req, "Einladung zum Koch-Event", "Öffne diese Einladung in der App (Code " + p.substring("/kochevent/".length()) + ").");
        } else if (p.startsWith("/rezept/")) {
            page(req, "Rezept", "Öffne dieses Rezept in der App (Nr. " + p.substring("/rezept/".length()) + ").");
        } else if (p.equals("/")) {
            page(req, "Stub-Server", "Läuft auf " + baseUrl);
        } else {
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- geocoding

    /** The nearest place to "lat,lon" (equirectangular distance), or ZERO_RESULTS. */
    Map<String, Object> geocode(String latlng) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String[] parts = latlng.split(",");
        JsonObject nearest = null;
        if (parts.length == 2) {
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lon = Double.parseDouble(parts[1].trim());
                double best = Double.MAX_VALUE;
                for (JsonElement e : data.items("places")) {
                    JsonObject place = e.getAsJsonObject();
                    double dLat = place.get("lat").getAsDouble() - lat;
                    double dLon = (place.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
                    double dist = dLat * dLat + dLon * dLon;
                    if (dist < best) {
                        best = dist;
                        nearest = place;
                    }
                }
            } catch (NumberFormatException ignored) {
                nearest = null;
            }
        }
        List<Object> results = new ArrayList<>();
        if (nearest != null) {
            results.add(result(nearest));
        }
        reply.put("results", results);
        reply.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return reply;
    }

    /**
     * The places whose name holds the address's first part (before a comma), ignoring case, or
     * ZERO_RESULTS.
     */
    Map<String, Object> geocodeName(String address) {
        String name = address.split(",")[0].trim().toLowerCase(Locale.GERMANY);
        List<Object> results = new ArrayList<>();
        for (JsonElement e : data.items("places")) {
            JsonObject place = e.getAsJsonObject();
            if (!name.isEmpty() && place.get("name").getAsString().toLowerCase(Locale.GERMANY).contains(name)) {
                results.add(result(place));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("results", results);
        reply.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return reply;
    }

    /** One place as a Google-style result: locality and country, address and position. */
    private static Map<String, Object> result(JsonObject place) {
        String name = place.get("name").getAsString();
        Map<String, Object> locality = new LinkedHashMap<>();
        locality.put("long_name", name);
        locality.put("short_name", name);
        locality.put("types", new String[]{"locality", "political"});
        Map<String, Object> country = new LinkedHashMap<>();
        country.put("long_name", "Deutschland");
        country.put("short_name", "DE");
        country.put("types", new String[]{"country", "political"});
        Map<String, Object> result = new LinkedHashMap<>();
        List<Object> components = new ArrayList<>();
        components.add(locality);
        components.add(country);
        result.put("address_components", components);
        result.put("formatted_address", name + ", Deutschland");
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", place.get("lat").getAsDouble());
        location.put("lng", place.get("lon").getAsDouble());
        Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("location", location);
        result.put("geometry", geometry);
        return result;
    }

    // ---------------------------------------------------------------- push console

    private synchronized void consoleCall(Http req) throws IOException {
        String[] parts = req.path.substring("/console/apps/".length()).split("/");
        if (parts.length != 2 || !(parts[1].equals("pushstate") || parts[1].equals("channels"))) {
            req.notFound();
            return;
        }
        String appId = parts[0];
        String kind = parts[1];
        Map<String, List<Map<String, String>>> perApp = console.get(appId);
        if (perApp == null) {
            perApp = new LinkedHashMap<>();
            console.put(appId, perApp);
        }
        List<Map<String, String>> received = perApp.get(kind);
        if (received == null) {
            received = new ArrayList<>();
            perApp.put(kind, received);
        }
        Map<String, String> tokens = channels.get(appId);
        if (tokens == null) {
            tokens = new LinkedHashMap<>();
            channels.put(appId, tokens);
        }
        if ("GET".equals(req.method)) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("error", 0);
            reply.put("data", received);
            if (kind.equals("channels")) {
                reply.put("tokens", tokens);
            }
            req.json(reply);
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (req.p("token").isEmpty()) {
            reply.put("error", -1);
            reply.put("message", "token fehlt");
            req.json(reply);
            return;
        }
        received.add(new LinkedHashMap<>(req.params));
        if (kind.equals("channels")) {
            tokens.put(req.p("token"), req.p("channels").isEmpty() ? "all" : req.p("channels"));
        } else if ("registered".equals(req.p("state")) && !tokens.containsKey(req.p("token"))) {
            tokens.put(req.p("token"), "all");
        }
        reply.put("error", 0);
        req.json(reply);
    }

    // ---------------------------------------------------------------- media

    /** A PNG of the given size, filled with a colour made from the name, with a lighter band. */
    static byte[] png(String name, int w, int h) throws IOException {
        w = Math.max(1, Math.min(w, 1024));
        h = Math.max(1, Math.min(h, 1024));
        int hash = name.hashCode();
        Color color = Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.8f);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.brighter());
        g.fillRect(0, h * 2 / 3, w, Math.max(1, h / 6));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One second of a 440 Hz tone, 8 kHz 16-bit mono PCM in a WAV container. */
    static byte[] wav() {
        int rate = 8000;
        int samples = rate;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        }
        return b.array();
    }

    // ---------------------------------------------------------------- pages

    private static void page(Http req, String title, String text) throws IOException {
        String html = "<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        req.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}

// Part of the stub server (see StubServer.java), standing in for the app's servers: the upload endpoint.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The upload endpoint the config feed announces as "uploadUrl" ({base}upload): multipart/form-data
 * with text fields (type, lat, lon, city, subject, name, email, phone, msg, msg_why,
 * msg_direction, flags) and a file part "file", or a plain url-encoded form. Every upload is kept;
 * GET upload/list lists them, GET upload/files/&lt;id&gt;/&lt;name&gt; serves a kept file. An upload
 * of type "location" with lat and lon becomes a location tip (src "user") on the map: subject is
 * its title, why / message / directions its text, the file its image or video.
 */
final class Uploads {

    /** One kept upload. */
    private static final class Upload {
        long id;
        long ts;
        Map<String, String> fields;
        List<Http.FilePart> files;
        Long locationId;
    }

    private final String baseUrl;
    private final UserApi userApi;
    private final List<Upload> uploads = new ArrayList<>();
    private long nextId = 1;

    Uploads(String baseUrl, UserApi userApi) {
        this.baseUrl = baseUrl;
        this.userApi = userApi;
    }

    void handle(Http req) throws IOException {
        if (req.path.equals("/upload") && "POST".equals(req.method)) {
            req.json(store(req));
        } else if (req.path.equals("/upload/list")) {
            req.json(list());
        } else if (req.path.startsWith("/upload/files/")) {
            serveFile(req);
        } else {
            req.notFound();
        }
    }

    private synchronized Map<String, Object> store(Http req) {
        Upload u = new Upload();
        u.id = nextId++;
        u.ts = System.currentTimeMillis() / 1000L;
        u.fields = new LinkedHashMap<>(req.params);
        u.files = new ArrayList<>(req.files);
        if ("location".equals(req.p("type")) && req.params.containsKey("lat") && req.params.containsKey("lon")) {
            JsonObject tip = new JsonObject();
            tip.addProperty("txt", req.p("subject"));
            tip.addProperty("doc", text(req, "msg_why", "msg", "msg_direction"));
            tip.addProperty("lat", req.d("lat", 0));
            tip.addProperty("lon", req.d("lon", 0));
            tip.addProperty("user_name", req.p("name"));
            for (Http.FilePart f : u.files) {
                String url = fileUrl(u, f);
                if (f.contentType.startsWith("video/")) {
                    tip.addProperty("video", url);
                } else {
                    tip.addProperty("img", url);
                }
            }
            JsonArray flags = new JsonArray();
            for (String flag : req.p("flags").split(",")) {
                if (!flag.trim().isEmpty()) {
                    flags.add(flag.trim());
                }
            }
            tip.add("flags", flags);
            u.locationId = userApi.addLocation(tip);
        }
        uploads.add(u);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error", 0);
        r.put("id", u.id);
        return r;
    }

    /** The non-empty fields, in this order, separated by blank lines. */
    private static String text(Http req, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            if (!req.p(f).trim().isEmpty()) {
                sb.append(sb.length() > 0 ? "\n\n" : "").append(req.p(f).trim());
            }
        }
        return sb.toString();
    }

    private String fileUrl(Upload u, Http.FilePart f) {
        return baseUrl + "upload/files/" + u.id + "/" + f.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private synchronized List<Map<String, Object>> list() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Upload u : uploads) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", u.id);
            row.put("ts", u.ts);
            row.put("fields", u.fields);
            List<Map<String, Object>> files = new ArrayList<>();
            for (Http.FilePart f : u.files) {
                Map<String, Object> file = new LinkedHashMap<>();
                file.put("field", f.field);
                file.put("name", f.fileName);
                file.put("type", f.contentType);
                file.put("size", f.bytes.length);
                file.put("url", fileUrl(u, f));
                files.add(file);
            }
            row.put("files", files);
            row.put("locationId", u.locationId);
            out.add(row);
        }
        return out;
    }

    private void serveFile(Http req) throws IOException {
        String[] parts = req.path.substring("/upload/files/".length()).split("/", 2);
        Http.FilePart found = null;
        synchronized (this) {
            for (Upload u : uploads) {
                if (parts.length == 2 && String.valueOf(u.id).equals(parts[0])) {
                    for (Http.FilePart f : u.files) {
                        if (fileUrl(u, f).endsWith("/" + parts[1])) {
                            found = f;
                        }
                    }
                }
            }
        }
        if (found == null) {
            req.notFound();
        } else {
            req.send(200, found.contentType, found.bytes);
        }
    }
}

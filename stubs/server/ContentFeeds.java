// Part of the stub server (see StubServer.java), standing in for the app's servers: the content server's data feeds.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content server's versioned, paged data feeds (paths in notes/content-api.md). Every file
 * data/feeds/&lt;typ&gt;.json is one feed with subtyp "-": an array of the Realm models' JSON, each
 * with an "id" (and optionally "sort"). A page wraps each model as {i, s, v, i0..i9, k0..k9, d};
 * data/columns.json names, per typ, which model field fills which column (the models take those
 * fields from the columns). A full load (all=1) is sent whenever the client asks, in pages of
 * PAGE_SIZE.
 */
final class ContentFeeds {

    static final int PAGE_SIZE = 20;
    private static final String SUBTYP = "-";

    private final DataFiles data;
    private final String baseUrl;

    ContentFeeds(DataFiles data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
    }

    /** Whether the request is one of the content server's paths. */
    boolean accepts(String path) {
        return path.equals("/versions") || path.equals("/single") || path.startsWith("/data/");
    }

    void handle(Http req) throws IOException {
        String[] parts = req.path.startsWith("/data/") ? req.path.substring("/data/".length()).split("/") : new String[0];
        if (req.path.equals("/versions")) {
            req.json(versions());
        } else if (req.path.equals("/single")) {
            req.json(single(req.p("typ"), req.p("subtyp"), req.l("id", -1)));
        } else if (parts.length == 2 && data.exists("feeds/" + parts[0])) {
            req.json(page(parts[0], parts[1], req.p("oldver")));
        } else {
            req.notFound();
        }
    }

    /** Feed names: the data/feeds/*.json files. */
    List<String> feedNames() {
        return data.names("feeds");
    }

    private Map<String, Object> versions() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String typ : feedNames()) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("typ", typ);
            v.put("subtyp", SUBTYP);
            v.put("ver", data.version("feeds/" + typ));
            v.put("minApiVer", 0);
            list.add(v);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("dataURL", baseUrl + "data/[typ]/[subtyp]?ver=[ver]&oldver=[oldver]");
        reply.put("versionData", list);
        return reply;
    }

    /**
     * One page of a feed. oldver "p&lt;n&gt;" asks for page n (from 1); anything else for the
     * first page of a full load.
     */
    private Map<String, Object> page(String typ, String subtyp, String oldver) {
        JsonArray items = data.items("feeds/" + typ);
        long ver = data.version("feeds/" + typ);
        int page = 0;
        if (oldver.startsWith("p")) {
            try {
                page = Integer.parseInt(oldver.substring(1));
            } catch (NumberFormatException e) {
                page = 0;
            }
        }
        int from = Math.min(items.size(), page * PAGE_SIZE);
        int to = Math.min(items.size(), from + PAGE_SIZE);
        List<JsonObject> out = new ArrayList<>();
        for (int i = from; i < to; i++) {
            out.add(wrap(typ, items.get(i).getAsJsonObject(), i, ver));
        }
        boolean last = to >= items.size();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("typ", typ);
        reply.put("subtyp", subtyp);
        reply.put("all", 1);
        reply.put("del", new int[0]);
        reply.put("data", out);
        reply.put("minver", 0);
        reply.put("lastPage", last ? 1 : 0);
        reply.put("nextPageKey", last ? null : "p" + (page + 1));
        reply.put("eof", 1);
        return reply;
    }

    private Map<String, Object> single(String typ, String subtyp, long id) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("typ", typ);
        reply.put("subtyp", subtyp);
        JsonObject found = null;
        if (data.exists("feeds/" + typ)) {
            JsonArray items = data.items("feeds/" + typ);
            long ver = data.version("feeds/" + typ);
            for (int i = 0; i < items.size(); i++) {
                JsonObject o = items.get(i).getAsJsonObject();
                if (o.has("id") && o.get("id").getAsLong() == id) {
                    found = wrap(typ, o, i, ver);
                    break;
                }
            }
        }
        reply.put("data", found);
        reply.put("eof", 1);
        return reply;
    }

    /** {i: id, s: sort, v: version, the typ's columns, d: model JSON}. */
    private JsonObject wrap(String typ, JsonObject model, int index, long ver) {
        JsonObject item = new JsonObject();
        long id = model.has("id") ? model.get("id").getAsLong() : index + 1;
        JsonElement sort = model.get("sort");
        item.addProperty("i", id);
        item.addProperty("s", sort != null ? sort.getAsString() : String.valueOf(index));
        item.addProperty("v", ver);
        for (JsonElement e : data.items("columns")) {
            JsonObject columns = e.getAsJsonObject();
            if (!typ.equals(columns.get("typ").getAsString())) {
                continue;
            }
            for (String column : columns.keySet()) {
                JsonElement value = column.equals("typ") ? null : model.get(columns.get(column).getAsString());
                if (value != null && !value.isJsonNull()) {
                    item.add(column, value);
                }
            }
        }
        if (!model.has("ver")) {
            model.addProperty("ver", ver);
        }
        item.add("d", model);
        return item;
    }
}

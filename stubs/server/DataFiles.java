// Part of the stub server (see StubServer.java), standing in for the app's servers: its data files.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSON data files the stub server ships (one array per file, e.g. data/recipes.json), read
 * again when they change. "${base}" in a file stands for the server's own base URL, so the URLs
 * the data names lead back to this server. Each file has a content version: its modification time
 * in seconds, raised by at least one whenever its content changes while the server runs.
 */
final class DataFiles {

    private static final class Entry {
        long modified;
        int hash;
        long version;
        JsonArray items;
    }

    private final File dir;
    private final String baseUrl;
    private final Map<String, Entry> cache = new HashMap<>();

    DataFiles(File dir, String baseUrl) {
        this.dir = dir;
        this.baseUrl = baseUrl;
    }

    /** Whether data/&lt;name&gt;.json exists. */
    boolean exists(String name) {
        return file(name).isFile();
    }

    /** The items of data/&lt;name&gt;.json (an empty array when the file is missing). */
    synchronized JsonArray items(String name) {
        Entry e = load(name);
        return e == null ? new JsonArray() : e.items.deepCopy();
    }

    /** The content version of data/&lt;name&gt;.json, 0 when the file is missing. */
    synchronized long version(String name) {
        Entry e = load(name);
        return e == null ? 0 : e.version;
    }

    /** Names (without ".json") of the files in a sub-folder, sorted. */
    List<String> names(String folder) {
        List<String> names = new ArrayList<>();
        File[] files = new File(dir, folder).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".json")) {
                    names.add(f.getName().substring(0, f.getName().length() - 5));
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    private File file(String name) {
        return new File(dir, name + ".json");
    }

    private Entry load(String name) {
        File f = file(name);
        if (!f.isFile()) {
            return null;
        }
        Entry e = cache.get(name);
        if (e != null && e.modified == f.lastModified()) {
            return e;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            return e;
        }
        int hash = text.hashCode();
        long modifiedSeconds = f.lastModified() / 1000L;
        if (e == null) {
            e = new Entry();
            e.version = Math.max(1, modifiedSeconds);
            cache.put(name, e);
        } else if (e.hash != hash) {
            e.version = Math.max(e.version + 1, modifiedSeconds);
        }
        e.modified = f.lastModified();
        e.hash = hash;
        JsonElement parsed = JsonParser.parseString(text.replace("${base}", baseUrl));
        e.items = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        return e;
    }
}

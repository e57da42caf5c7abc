/*
 * Static helpers for LocalDocumentStore: converting JSON to a map and back with a default Gson,
 * finding the app-private directory for the store, and reading the current time in whole seconds.
 */
package com.pelrivo.library.cloudant;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Utils {
    /**
     * Gson parses untyped JSON numbers into Double, so a stored 42 comes back as 42.0 in the map.
     */
    public static Map<String, Object> JSONToMap(String jsonStr) {

        Gson gson = new Gson();
        Type empMapType = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        return gson.fromJson(jsonStr, empMapType);
    }

    public static File getCloudantStoreFile(Context context) {
        return context.getDir("cloudant_store", Context.MODE_PRIVATE);
    }

    /**
     * Milliseconds are divided by 1000 and cast to int, so 5500 ms gives 5.
     */
    public static int getUnixTimestamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String mapToJSON(Map<String, Object> map) {
        Gson gson = new Gson();
        return gson.toJson(map);
    }
}

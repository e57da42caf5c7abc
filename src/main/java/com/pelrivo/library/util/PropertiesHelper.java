/*
 * Reads a properties file from the app's assets into a map whose shape follows a schema map. A
 * null schema value reads the property at path plus key. A non-null value is a nested schema
 * repeated "<key>.count" times, each copy read into its own map under "<key>.<index>".
 */
package com.pelrivo.library.util;

import android.content.Context;

import com.pelrivo.android.library.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesHelper {

    private final static String TAG = PropertiesHelper.class.getSimpleName();

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> load(Context context, String propertiesFile, Map<String, V> DEFAULT_VALUES_SCHEMA) {

        Map<String, V> config = new HashMap<>();

        if (propertiesFile == null) {
            Logger.w(TAG, "called DefaultSettingsHelper with empty settings config file");
            return config;
        }

        try {

            Properties prop = new Properties();
            try (InputStream in = context.getAssets().open(propertiesFile)) {
                prop.load(in);
            }

            // The raw cast lets the nested maps be stored in the same map as the string values.
            readSchemaNode(prop, DEFAULT_VALUES_SCHEMA, "", (Map) config);

        } catch (IOException e) {
            Logger.e(TAG, "can't determine helpscreens config file '" + propertiesFile + "'");
        }

        return config;
    }

    @SuppressWarnings("unchecked")
    private static <V> void readSchemaNode(Properties prop, Map<String, V> node, String path, Map<String, V> config) {

        for (Map.Entry<String, V> e : node.entrySet()) {

            if (e.getValue() == null) {
                // A missing property is stored as null.
                config.put(e.getKey(), (V) prop.getProperty(path + e.getKey()));

            } else {
                // nested node: "<path>.count" tells how many indexed children follow
                String p = path + e.getKey() + ".";
                // Example: with items.count=2 and schema {items:{name:null}}, the result is
                // items.0 → {name: items.0.name} and items.1 → {name: items.1.name}. A missing or
                // non-numeric count throws NumberFormatException, which load does not catch.
                int count = Integer.valueOf(prop.getProperty(p + "count"));
                for (int i = 0; i < count; i++) {
                    Map<String, V> id = new HashMap<>();
                    config.put(e.getKey()+"."+ i, (V) id);
                    readSchemaNode(prop, (Map<String, V>) e.getValue(), p + i + ".", id);
                }
            }
        }

    }
}

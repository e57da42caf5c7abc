// Stand-in for Cloudant Sync's com.cloudant.sync.documentstore.DocumentBodyFactory.
package com.cloudant.sync.documentstore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes document bodies. A body keeps its JSON text, so later changes to the given map do not
 * change it, and every {@link DocumentBody#asMap()} gives a fresh map.
 */
public final class DocumentBodyFactory {

    private static final Gson GSON = new Gson();

    private DocumentBodyFactory() {
    }

    /**
     * @param map the body's fields
     * @return the body
     */
    public static DocumentBody create(Map<String, ?> map) {
        return fromJson(GSON.toJson(map));
    }

    static DocumentBody fromJson(final String json) {
        return new DocumentBody() {
            @Override
            public Map<String, Object> asMap() {
                Map<String, Object> map = GSON.fromJson(json, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                return map != null ? map : new HashMap<String, Object>();
            }

            @Override
            public String toString() {
                return json;
            }
        };
    }
}

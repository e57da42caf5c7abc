/*
 * Gson adapter that writes a RealmString as a bare JSON string and reads a JSON primitive back
 * into a new RealmString. This lets string lists appear as plain arrays in JSON.
 */
package com.pelrivo.data.library.utils.realm;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class StringRealmListConverter implements JsonSerializer<RealmString>, JsonDeserializer<RealmString> {

    public RealmString deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        // Each element becomes a fresh unmanaged wrapper, which belongs to no Realm until the
        // caller stores it.
        RealmString realmString = new RealmString();
        realmString.setString(json.getAsString());
        return realmString;
    }

    public JsonElement serialize(final RealmString src, final Type typeOfSrc, final JsonSerializationContext context) {
        // Only the wrapped text is emitted, so the wrapper object itself does not appear in the
        // JSON.
        JsonElement returnValue = new JsonPrimitive(src.getString());
        return returnValue;
    }
}

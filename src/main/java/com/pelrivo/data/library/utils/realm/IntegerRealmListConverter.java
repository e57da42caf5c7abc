/*
 * Gson adapter that writes a RealmInteger as a bare JSON number and reads a bare number back into
 * a new RealmInteger. This lets lists of wrapped integers appear as plain number arrays in JSON.
 */
package com.pelrivo.data.library.utils.realm;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class IntegerRealmListConverter implements JsonSerializer<RealmInteger>, JsonDeserializer<RealmInteger> {

    public RealmInteger deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        // Each element gets a fresh unmanaged wrapper, which is attached to no Realm until the
        // caller stores it.
        RealmInteger realmInteger = new RealmInteger();
        realmInteger.setInteger(json.getAsInt());
        return realmInteger;
    }

    public JsonElement serialize(final RealmInteger src, final Type typeOfSrc, final JsonSerializationContext context) {
        // Only the wrapped value is written, so the wrapper's own fields never appear in the JSON.
        JsonElement returnValue = new JsonPrimitive(src.getInteger());
        return returnValue;
    }
}

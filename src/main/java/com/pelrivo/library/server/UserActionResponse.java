/*
 * Holds one user action parsed from JSON by Gson: did, last_action and ver as strings, with data
 * kept as a raw JsonElement so any JSON shape fits.
 */
package com.pelrivo.library.server;

import com.google.gson.JsonElement;

public class UserActionResponse {
    public String
            did
            , last_action
            , ver
    ;

    public JsonElement data;

    @Override
    public String
    toString() {
        return "UserActionResponse\n{\n" +
                " did='" + did + '\'' +
                ",\n ver='" + ver + '\'' +
                ",\n last_action='" + last_action + '\'' +
                ",\n data=" + (data != null ? data.toString() : "NULL") +
                "\n}";
    }
}

package com.pelrivo.breakingpush.console;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Push-state call of the console, relative to the app's console base
 * ({@code <konsole_push_console_url>apps/<appId>/}).
 */
public interface ConsolePushStateInterface {

    /**
     * Reports a push state (e.g. a registered token or a received message) as form fields.
     *
     * @param fields the state fields, e.g. "state", "token", "message_id"
     * @return the console's reply
     */
    @FormUrlEncoded
    @POST("pushstate")
    Call<ConsoleResponse> pushState(@FieldMap Map<String, String> fields);
}

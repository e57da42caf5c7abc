package com.pelrivo.breakingpush.console;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Channel call of the console, relative to the app's console base
 * ({@code <konsole_push_console_url>apps/<appId>/}).
 */
public interface ConsoleChannelUpdateInterface {

    /**
     * Sets the channels a device token is subscribed to, as form fields.
     *
     * @param fields the fields "token", "channels" (comma list) and "platform"
     * @return the console's reply
     */
    @FormUrlEncoded
    @POST("channels")
    Call<ConsoleResponse> update(@FieldMap Map<String, String> fields);
}

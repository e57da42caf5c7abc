package com.pelrivo.breakingpush.console;

import android.content.Context;

import com.pelrivo.android.library.R;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the push console. The console base URL is the string
 * resource {@code konsole_push_console_url}; each app has its own base below it,
 * {@code apps/<appId>/}. One Retrofit instance is kept per app id.
 */
public final class ConsoleManager {

    private static final String TAG = ConsoleManager.class.getSimpleName();

    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    private ConsoleManager() {
    }

    /**
     * Returns the push-state service of the app.
     *
     * @param context any context of the app
     * @param appId the app id the console knows the app by
     */
    public static ConsolePushStateInterface getPushStateInterface(Context context, String appId) {
        return getRetrofit(context, appId).create(ConsolePushStateInterface.class);
    }

    /**
     * Returns the channel service of the app.
     *
     * @param context any context of the app
     * @param appId the app id the console knows the app by
     */
    public static ConsoleChannelUpdateInterface getChannelUpdateInterface(Context context, String appId) {
        return getRetrofit(context, appId).create(ConsoleChannelUpdateInterface.class);
    }

    private static synchronized Retrofit getRetrofit(Context context, String appId) {
        Retrofit retrofit = retrofits.get(appId);
        if (retrofit == null) {
            String baseUrl = context.getString(R.string.konsole_push_console_url) + "apps/" + appId + "/";
            PushLog.d(TAG, "console base url: " + baseUrl);
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofits.put(appId, retrofit);
        }
        return retrofit;
    }
}

/*
 * Sends reverse-geocoding requests that turn a coordinate into locality names, through a Retrofit
 * interface built once. getInstance builds the Retrofit client on its first call: the base URL
 * comes from a string resource, JSON is parsed with Gson, and callbacks are posted to the main
 * looper. getDetailedLocationList formats the coordinate, sends the request asynchronously and
 * delivers the result to the caller's callback. getAPIKeyFromManifest reads the maps key from the
 * application's manifest metadata and caches it in a static field.
 */
package com.pelrivo.library.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.pelrivo.library.R;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GeoCoderAPIManager {
    private static final String TAG = GeoCoderAPIManager.class.getSimpleName();
    private static final String BASE_URL = "https://maps.googleapis.com";
    private static final String RESULT_TYPE = "locality";
    private static final String LANGUAGE = "de";
    /**
     * Static cache shared by all callers; it stays empty until a manifest lookup succeeds.
     */
    private static String apiKey = "";

    private static GeoCoderAPIManager instance;
    private GeoCoderInterface geoCoderInterface;

    public static String getAPIKeyFromManifest(Context ctx)
    {
        // The manifest is only read while the cache is empty; if the package is not found, the
        // current cached value is returned.
        if(StringUtils.isEmpty(apiKey)){
            try {
                ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                        ctx.getPackageName(), PackageManager.GET_META_DATA);

                apiKey = ai.metaData.getString("com.google.android.maps.v2.API_KEY"); //TODO: catch possible NPE
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return apiKey;
    }

    public static GeoCoderAPIManager getInstance(Context ctx) {

        // Lazy singleton: the first call builds the client and later calls return the same
        // instance, ignoring their ctx.
        if (instance == null) {
            instance = new GeoCoderAPIManager();
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(ctx.getString(R.string.geocoder_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, as Retrofit does on Android itself.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post);

            OkHttpClient httpClient = new OkHttpClient.Builder().build();

            builder.client(httpClient);

            // set after client() so this factory is the one used
            builder.callFactory(new Call.Factory() {
                @Override
                public Call newCall(Request request) {
                    Request rq = request.newBuilder().tag(
                            new Integer[]{
                                    null
                            })
                            .build();
                    return httpClient.newCall(rq);
                }
            });

            Retrofit retrofit = builder
                            .build();

            instance.geoCoderInterface = retrofit.create(GeoCoderInterface.class);
        }

        return instance;
    }

    public void getDetailedLocationList(LatLng latlng, String mappingsKey, Callback<AdressResponse> callback) {
        // Joins the coordinate as "lat,lon"; for example, 52.5 and 13.4 give "52.5,13.4".
        String latlngString = latlng.latitude + "," + latlng.longitude;
        // Each request asks only for locality results, in German.
        retrofit2.Call<AdressResponse> call = geoCoderInterface.getDetailedLocationList(latlngString, mappingsKey, RESULT_TYPE, LANGUAGE);
        // call.request() builds the request for logging without sending it.
        Log.d(TAG, "getDetailedLocationList - url: " + call.request().url());
        // Runs asynchronously; the callback is posted to the main thread through the executor set
        // in getInstance.
        call.enqueue(callback);
    }
}

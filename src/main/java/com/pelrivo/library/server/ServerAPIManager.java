/*
 * Wraps a Retrofit client for the server behind a lazily created singleton and offers one method
 * per endpoint. getInstance must run first: it reads the base URL from resources, builds the
 * Retrofit instance and stores the generated ServerInterface proxy, which every other method uses.
 * Every method but sendEventInvite(Map) enqueues its call, so the caller's Callback runs later on
 * the main thread, while that overload runs the call at once and returns the Response. Many
 * methods log the request URL before sending, and the two user-store methods first pack their
 * strings into a multipart form body.
 */
package com.pelrivo.library.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrivo.library.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServerAPIManager {

    private static final String TAG = ServerAPIManager.class.getSimpleName();
    /**
     * The single shared instance, created by the first getInstance call and not replaced
     * afterwards.
     */
    private static ServerAPIManager instance;
    /**
     * Retrofit-generated proxy of ServerInterface, assigned once in getInstance and read by every
     * request method, so none of them may be called on an instance before getInstance has returned
     * it.
     */
    private ServerInterface consoleInterface;

    /**
     * The context is used only on the first call, to look up the base URL; later calls return the
     * existing instance and ignore the argument. synchronized keeps two threads from each building
     * their own client and instance.
     */
    public static synchronized ServerAPIManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServerAPIManager();

            // Gson turns JSON response bodies into the response classes named in each Callback's
            // type parameter.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.konsole_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, as Retrofit does on Android itself.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post);

            // One OkHttpClient with default settings serves every request, through the call
            // factory set below.
            final OkHttpClient httpClient = new OkHttpClient.Builder()
                    .build();

            // client() registers httpClient as the call factory, and the callFactory() that
            // follows replaces it with this wrapper, so requests still run on httpClient but are
            // rebuilt with a tag first.
            Retrofit retrofit = builder.client(httpClient).callFactory(new Call.Factory() {
                @Override
                public Call newCall(Request request) {
                    // Every request gets its own single-slot Integer array as tag
                    Request taggedRequest = request.newBuilder().tag(new Integer[]{null}).build();
                    return httpClient.newCall(taggedRequest);
                }
            }).build();
            // The proxy is created once here; its methods only describe requests, and each Call
            // they return does nothing until it is enqueued or executed.
            instance.consoleInterface = retrofit.create(ServerInterface.class);
        }
        return instance;
    }

    /**
     * Logs in the user via server
     *
     * @param email    User email
     * @param password User password
     */
    public synchronized void login(@NonNull String email, @NonNull String password, @NonNull Callback<ServerLoginResponse> callback) {
        // ver is the current Unix time in whole seconds as a decimal string; integer division
        // drops the milliseconds, so 1234567 ms becomes "1234".
        String ver = String.valueOf(System.currentTimeMillis() / 1000L);
        // enqueue returns at once, so the synchronized lock covers only building the call, not the
        // network round trip; the callback later gets the parsed ServerLoginResponse or a failure.
        consoleInterface.login(email, password, ver).enqueue(callback);
    }

    public synchronized void logout(@NonNull String authkey, @NonNull Callback<ServerResponse> callback) {
        consoleInterface.logout(authkey).enqueue(callback);
    }

    public synchronized void getProfile(@NonNull String authkey, @NonNull Callback<ServerProfileResponse> callback) {
        consoleInterface.getProfile(authkey).enqueue(callback);
    }

    /**
     * The field map goes to the interface exactly as the caller built it; no keys are added or
     * checked here, and register below does the same.
     */
    public synchronized void updateProfile(@NonNull Map<String, String> userFields, @NonNull Callback<ServerResponse> callback) {
        consoleInterface.updateProfile(userFields).enqueue(callback);
    }

    public synchronized void deleteProfile(@NonNull String authkey, @NonNull Callback<ServerResponse> callback) {
        consoleInterface.deleteProfile(authkey).enqueue(callback);
    }

    public synchronized void register(@NonNull Map<String, String> userFields, @NonNull Callback<ServerResponse> callback) {
        consoleInterface.register(userFields).enqueue(callback);
    }

    public synchronized void getGallery(@NonNull String authkey, @NonNull Callback<GalleryResponse> callback) {
        // call.request() builds the OkHttp request before it is sent, so the logged URL is the
        // full one the interface produces for these arguments.
        retrofit2.Call<GalleryResponse> call = consoleInterface.getGallery(authkey);
        Log.v(TAG, "getGallery - url:" + call.request().url());
        call.enqueue(callback);
    }

    public synchronized void getCookingEvents(@NonNull String authkey, @NonNull Callback<GetEventsResponse> callback) {
        retrofit2.Call<GetEventsResponse> call = consoleInterface.getCookingEvents(authkey);
        Log.v(TAG, "getCookingEvents - url:" + call.request().url());
        call.enqueue(callback);
    }

    public synchronized void setStatusForCookingEvent(@NonNull String userAuthKey, @NonNull Long cookingEventId, @NonNull String status, @NonNull Callback<ServerResponse> callback) {
        retrofit2.Call<ServerResponse> call = consoleInterface.updateStatusForCookingEvent(userAuthKey, cookingEventId, status);
        Log.v(TAG, "setCookingEvent status - url:" + call.request().url());
        call.enqueue(callback);
    }

    public synchronized void getCookingEventDetails(@NonNull String userAuthKey, @NonNull Long cookingEventId, @NonNull Callback<CookingEvent> callback) {
        retrofit2.Call<CookingEvent> call = consoleInterface.getCookingEventByID(userAuthKey, cookingEventId);
        Log.v(TAG, "getCookingEventDetails - url:" + call.request().url());
        call.enqueue(callback);
    }

    /**
     * The event is addressed by a user code instead of an auth key and event id; the status string
     * passes through unchanged.
     */
    public synchronized void setStatusForCookingEventByUserCode(@NonNull String userCode, @NonNull String status, @NonNull Callback<ServerResponse> callback) {
        retrofit2.Call<ServerResponse> call = consoleInterface.updateStatusForCookingEventByUserCode(userCode, status);
        Log.v(TAG, "setStatusForCookingEventByUserCode status - url:" + call.request().url());
        call.enqueue(callback);
    }

    public synchronized void getCookingEventDetailsByUserCode(@NonNull String userCode, @NonNull Callback<CookingEvent> callback) {
        retrofit2.Call<CookingEvent> call = consoleInterface.getCookingEventByUserCode(userCode);
        Log.v(TAG, "getCookingEventDetails - url:" + call.request().url());
        call.enqueue(callback);
    }

    /**
     * Parameters in the order CookingEventFormPage5 passes them; ts in epoch seconds.
     */
    public synchronized void updateCookingEvent(long cookingEventId, long recipeId, long ts, @NonNull String authkey, @Nullable String description, @NonNull String title, @Nullable String location, @NonNull String userCnt, @NonNull Callback<ServerCreateEventResponse> callback) {
        // Arguments reach the interface in the order they arrive here; description and location
        // are the only ones allowed to be null.
        retrofit2.Call<ServerCreateEventResponse> call = consoleInterface.updateCookingEvent(cookingEventId, recipeId, ts, authkey, description, title, location, userCnt);
        Log.v(TAG, "updateCookingEvent - url:" + call.request().url());
        call.enqueue(callback);

    }

    /**
     * Same arguments as updateCookingEvent except the event id, and the same response type.
     */
    public synchronized void createCookingEvent(long recipeId, long ts, @NonNull String authkey, @Nullable String description, @NonNull String title, @Nullable String location, @NonNull String userCnt, @NonNull Callback<ServerCreateEventResponse> callback) {
        retrofit2.Call<ServerCreateEventResponse> call = consoleInterface.createCookingEvent(recipeId, ts, authkey, description, title, location, userCnt);
        Log.v(TAG, "createCookingEvent - url:" + call.request().url());
        call.enqueue(callback);
    }

    public synchronized void cancelCookingEvent(@NonNull String userAuthKey, @NonNull Long cookingEventId, @NonNull Callback<ServerResponse> callback) {
        retrofit2.Call<ServerResponse> call = consoleInterface.cancelEvent(userAuthKey, cookingEventId);
        Log.v(TAG, "cancelCookingEvent status - url:" + call.request().url());
        call.enqueue(callback);
    }

    public synchronized void getRecipeCooked(@NonNull String authkey, @NonNull Long recipeId, @NonNull Callback<GetRecipeCookedResponse> callback) {
        retrofit2.Call<GetRecipeCookedResponse> call = consoleInterface.getRecipeCooked(authkey, recipeId);
        Log.v(TAG, "getRecipeCooked - url:" + call.request().url());
        call.enqueue(callback);
    }

    /**
     * Asynchronous form; the overload further down sends the same request but blocks and returns
     * the Response.
     */
    public synchronized void sendEventInvite(@NonNull Map<String, String> params, @NonNull Callback<ServerResponse> callback) {
        retrofit2.Call<ServerResponse> call = consoleInterface.sendEventInvite(params);
        Log.v(TAG, "sendEventInvite - url:" + call.request().url());
        call.enqueue(callback);
    }

    public synchronized void getEventWall(@NonNull String authkey, @NonNull Long eventId, @NonNull Callback<GetEventWallResponse> callback) {
        retrofit2.Call<GetEventWallResponse> call = consoleInterface.getEventWall(authkey, eventId);
        Log.v(TAG, "getEventWall - url:" + call.request().url());
        call.enqueue(callback);
    }

    public synchronized void postOnEventWall(@NonNull String authkey, @NonNull Long eventId, @NonNull String text, @NonNull Callback<ServerResponse> callback) {
        retrofit2.Call<ServerResponse> call = consoleInterface.postOnEventWall(authkey, eventId, text);
        Log.v(TAG, "postOnEventWall - url:" + call.request().url());
        call.enqueue(callback);
    }

    /**
     * Needs no auth key, only the recipe id.
     */
    public synchronized void getRecipeWall(@NonNull Long recipeId, @NonNull Callback<GetRecipeWallResponse> callback) {
        retrofit2.Call<GetRecipeWallResponse> call = consoleInterface.getRecipeWall(recipeId);
        Log.v(TAG, "getRecipeWall - url:" + call.request().url());
        call.enqueue(callback);
    }

    public synchronized void eventBringIngredient(@NonNull Map<String, String> params, @NonNull Callback<ServerResponse> callback) {
        retrofit2.Call<ServerResponse> call = consoleInterface.eventBringIngredient(params);
        Log.v(TAG, "postOnEventWall - url:" + call.request().url());
        call.enqueue(callback);
    }

    public synchronized void postOnRecipeWall(@NonNull String authkey, @NonNull Long recipeId, @NonNull String text, @NonNull Callback<ServerResponse> callback) {
        retrofit2.Call<ServerResponse> call = consoleInterface.postOnRecipeWall(authkey, recipeId, text);
        Log.v(TAG, "postOnRecipeWall - url:" + call.request().url());
        call.enqueue(callback);
    }

    public synchronized void postOnRecipeCooked(@NonNull String authkey, @NonNull Long recipeId, @NonNull Callback<ServerResponse> callback) {
        retrofit2.Call<ServerResponse> call = consoleInterface.postOnRecipeCooked(authkey, recipeId);
        Log.v(TAG, "postOnRecipeCooked - url:" + call.request().url());
        call.enqueue(callback);
    }

    /**
     * The four edges bound the map area in latitude and longitude; map and marker sizes travel
     * with them, and params carries any further request fields.
     */
    public void getGroupedLocationList(double latN, double latS, double lonW, double lonE, int mapWidth, int mapHeight, int markerWidth, int markerHeight, @NonNull Map<String, String> params, @NonNull Callback<LocationResponse> callback) {
        retrofit2.Call<LocationResponse> call = consoleInterface.getGroupedLocationList(latN, latS, lonW, lonE, mapWidth, mapHeight, markerWidth, markerHeight, params);
        Log.v(TAG, "getGroupedLocationList - url:" + call.request().url());
        call.enqueue(callback);
    }

    public void getDetailedLocationList(double latN, double latS, double lonW, double lonE, @NonNull Map<String, String> params, @NonNull Callback<LocationResponse> callback) {
        retrofit2.Call<LocationResponse> call = consoleInterface.getDetailedLocationList(latN, latS, lonW, lonE, params);
        Log.v(TAG, "getDetailedLocationList - url:" + call.request().url());
        call.enqueue(callback);
    }

    public void getLocationDetails(@NonNull Long locationId, @NonNull Callback<LocationDetailResponse> callback) {
        retrofit2.Call<LocationDetailResponse> call = consoleInterface.getLocationDetails(locationId);
        Log.v(TAG, "getLocationDetails - url:" + call.request().url());
        call.enqueue(callback);
    }

    /**
     * Corners come longitude before latitude, south-west then north-east, and are passed on in
     * exactly that order; unlike its neighbours this method logs nothing.
     */
    public void getLocationList(double southWestLongitude, double southWestLatitude, double northEastLongitude, double northEastLatitude, @NonNull Callback<LocationResponse> callback) {
        consoleInterface.getLocationList(southWestLongitude, southWestLatitude, northEastLongitude, northEastLatitude).enqueue(callback);
    }

    /**
     * Two overloads share this name: this one names an event by id, the next one sends only the
     * auth key.
     */
    public synchronized void getEventIngredients(@NonNull String authkey, @NonNull Long eventId, @NonNull Callback<GetEventIngredientsResponse> callback) {
        retrofit2.Call<GetEventIngredientsResponse> call = consoleInterface.getEventIngredients(authkey, eventId);
        Log.v(TAG, "getEventIngredients - url:" + call.request().url());
        call.enqueue(callback);
    }

    public synchronized void getEventIngredients(@NonNull String authkey, @NonNull Callback<GetEventIngredientsResponse> callback) {
        retrofit2.Call<GetEventIngredientsResponse> call = consoleInterface.getEventIngredients(authkey);
        Log.v(TAG, "getEventIngredients - url:" + call.request().url());
        call.enqueue(callback);
    }

    /**
     * execute() blocks the caller until the response arrives and holds this object's lock the
     * whole time, so every synchronized method here waits for it; on Android it throws
     * NetworkOnMainThreadException if called on the main thread. A network failure surfaces as
     * IOException, while an HTTP error status comes back as a Response whose isSuccessful() is
     * false.
     */
    public synchronized Response<ServerResponse> sendEventInvite(@NonNull Map<String, String> params) throws IOException {
        retrofit2.Call<ServerResponse> call = consoleInterface.sendEventInvite(params);
        Log.v(TAG, "sendEventInvite - url:" + call.request().url());
        return call.execute();
    }

    public synchronized void getUserStore(@NonNull String authkey,
                                          @NonNull String ver,
                                          @NonNull String dk,
                                          @NonNull String dev,
                                          @NonNull String typ,
                                          @NonNull Callback<GetUserStoreResponse> callback) {
        // Builds a multipart/form-data body with five text parts in the order added; the interface
        // receives the finished body rather than separate fields.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("authkey", authkey)
                .addFormDataPart("ver", ver)
                .addFormDataPart("dk", dk)
                .addFormDataPart("dev", dev)
                .addFormDataPart("typ", typ)
                .build();
        retrofit2.Call<GetUserStoreResponse> call = consoleInterface.getUserStore(multipartBody);
        // The logged body lists typ, dev, ver and dk, and leaves authkey out.
        Log.v(TAG, "UserStore - getUserStore => URL :: " + call.request().url() + " TYP :: " + typ);
        Log.v(TAG, "UserStore - getUserStore => Request Body ::" +
                "\ntyp = " + typ +
                "\ndev = " + dev +
                "\nver = " + ver +
                "\ndk = " + dk
        );
        call.enqueue(callback);
    }

    public synchronized void putUserStore(@NonNull String authkey,
                                          @NonNull String dk,
                                          @NonNull String dev,
                                          @NonNull String typ,
                                          @NonNull String did,
                                          @NonNull String action,
                                          @NonNull String data,
                                          @NonNull Callback<PutUserStoreResponse> callback) {
        // Seven form parts: those of getUserStore without ver, plus did, action and data. data is
        // a single string, so any structured payload has to be serialised by the caller first.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("authkey", authkey)
                .addFormDataPart("dk", dk)
                .addFormDataPart("dev", dev)
                .addFormDataPart("typ", typ)
                .addFormDataPart("did", did)
                .addFormDataPart("action", action)
                .addFormDataPart("data", data)
                .build();
        retrofit2.Call<PutUserStoreResponse> call = consoleInterface.putUserStore(multipartBody);
        // The logged body lists every part except authkey.
        Log.v(TAG, "UserStore - putUserStore => URL :: " + call.request().url() + " TYP :: " + typ);
        Log.v(TAG, "UserStore - putUserStore => Request Body ::" +
                "\ntyp = " + typ +
                "\ndev = " + dev +
                "\ndid = " + did +
                "\naction = " + action +
                "\ndk = " + dk +
                "\ndata = " + data
        );
        call.enqueue(callback);
    }
}

package com.pelrivo.library.server;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app's user API ("konsole"), relative to R.string.konsole_base_url. Reads are GET with query
 * parameters; writes are form POSTs; the user store travels as multipart/form-data. Every path and
 * verb of the user API is named here and nowhere else (see notes/user-api.md).
 */
public interface ServerInterface {

    /** Logs in; ver is the client's clock in epoch seconds. */
    @FormUrlEncoded
    @POST("api/user/login")
    Call<ServerLoginResponse> login(@Field("email") String email, @Field("pw") String pw, @Field("ver") String ver);

    /** Ends the session of the authkey. */
    @FormUrlEncoded
    @POST("api/user/logout")
    Call<ServerResponse> logout(@Field("authkey") String authkey);

    /** Profile of the logged-in user. */
    @GET("api/user/profile")
    Call<ServerProfileResponse> getProfile(@Query("authkey") String authkey);

    /** Changes the profile fields given (authkey among them). */
    @FormUrlEncoded
    @POST("api/user/profile")
    Call<ServerResponse> updateProfile(@FieldMap Map<String, String> userFields);

    /** Deletes the account of the authkey. */
    @FormUrlEncoded
    @POST("api/user/delete")
    Call<ServerResponse> deleteProfile(@Field("authkey") String authkey);

    /** Creates an account from the profile fields (email and pw among them). */
    @FormUrlEncoded
    @POST("api/user/register")
    Call<ServerResponse> register(@FieldMap Map<String, String> userFields);

    /** Images of one gallery by its id (HomeObject.gallery, deep link gallery/&lt;id&gt;). */
    @GET("api/gallery")
    Call<GalleryResponse> getGallery(@Query("id") String galleryId);

    /** Events the user hosts or is invited to. */
    @GET("api/events")
    Call<GetEventsResponse> getCookingEvents(@Query("authkey") String authkey);

    /** Sets the user's answer ("coming"/"unavailable") for an event. */
    @FormUrlEncoded
    @POST("api/event/status")
    Call<ServerResponse> updateStatusForCookingEvent(@Field("authkey") String authkey, @Field("eventId") Long eventId, @Field("status") String status);

    /** One event with host and participants. */
    @GET("api/event")
    Call<CookingEvent> getCookingEventByID(@Query("authkey") String authkey, @Query("eventId") Long eventId);

    /** Sets the answer of an invited guest known by the code of the invitation. */
    @FormUrlEncoded
    @POST("api/event/status")
    Call<ServerResponse> updateStatusForCookingEventByUserCode(@Field("usercode") String userCode, @Field("status") String status);

    /** One event as the guest with this invitation code sees it. */
    @GET("api/event")
    Call<CookingEvent> getCookingEventByUserCode(@Query("usercode") String userCode);

    /** Changes an event of the host; ts in epoch seconds. */
    @FormUrlEncoded
    @POST("api/event/update")
    Call<ServerCreateEventResponse> updateCookingEvent(@Field("eventId") long eventId, @Field("recipeId") long recipeId, @Field("ts") long ts, @Field("authkey") String authkey,
                                                       @Field("descr") String descr, @Field("title") String title, @Field("location") String location, @Field("userCnt") String userCnt);

    /** Creates an event hosted by the authkey's user; ts in epoch seconds. */
    @FormUrlEncoded
    @POST("api/event/create")
    Call<ServerCreateEventResponse> createCookingEvent(@Field("recipeId") long recipeId, @Field("ts") long ts, @Field("authkey") String authkey,
                                                       @Field("descr") String descr, @Field("title") String title, @Field("location") String location, @Field("userCnt") String userCnt);

    /** Cancels an event of the host. */
    @FormUrlEncoded
    @POST("api/event/cancel")
    Call<ServerResponse> cancelEvent(@Field("authkey") String authkey, @Field("eventId") Long eventId);

    /** How often a recipe was cooked, and whether by this user. */
    @GET("api/recipe/cooked")
    Call<GetRecipeCookedResponse> getRecipeCooked(@Query("authkey") String authkey, @Query("recipeId") Long recipeId);

    /** Invites one guest (name, email) to an event (authkey plus idEvent or code). */
    @FormUrlEncoded
    @POST("api/event/invite")
    Call<ServerResponse> sendEventInvite(@FieldMap Map<String, String> params);

    /** Posts on an event's wall. */
    @GET("api/event/wall")
    Call<GetEventWallResponse> getEventWall(@Query("authkey") String authkey, @Query("eventId") Long eventId);

    /** Writes on an event's wall. */
    @FormUrlEncoded
    @POST("api/event/wall")
    Call<ServerResponse> postOnEventWall(@Field("authkey") String authkey, @Field("eventId") Long eventId, @Field("txt") String text);

    /** Comments on a recipe (public). */
    @GET("api/recipe/wall")
    Call<GetRecipeWallResponse> getRecipeWall(@Query("recipeId") Long recipeId);

    /** Takes (or with cancel=1 gives back) an ingredient to bring to an event. */
    @FormUrlEncoded
    @POST("api/event/ingredients")
    Call<ServerResponse> eventBringIngredient(@FieldMap Map<String, String> params);

    /** Comments on a recipe. */
    @FormUrlEncoded
    @POST("api/recipe/wall")
    Call<ServerResponse> postOnRecipeWall(@Field("authkey") String authkey, @Field("recipeId") Long recipeId, @Field("txt") String text);

    /** Marks a recipe as cooked by the user. */
    @FormUrlEncoded
    @POST("api/recipe/cooked")
    Call<ServerResponse> postOnRecipeCooked(@Field("authkey") String authkey, @Field("recipeId") Long recipeId);

    /** Location tips in a bounding box, grouped into one marker per marker-sized map cell. */
    @GET("api/locations/grouped")
    Call<LocationResponse> getGroupedLocationList(@Query("latN") double latN, @Query("latS") double latS, @Query("lonW") double lonW, @Query("lonE") double lonE,
                                                  @Query("mapW") int mapWidth, @Query("mapH") int mapHeight, @Query("markerW") int markerWidth, @Query("markerH") int markerHeight,
                                                  @QueryMap Map<String, String> filters);

    /** Every location tip in a bounding box, filtered by src and flags. */
    @GET("api/locations")
    Call<LocationResponse> getDetailedLocationList(@Query("latN") double latN, @Query("latS") double latS, @Query("lonW") double lonW, @Query("lonE") double lonE,
                                                   @QueryMap Map<String, String> filters);

    /** One location tip. */
    @GET("api/location")
    Call<LocationDetailResponse> getLocationDetails(@Query("id") Long locationId);

    /** Every location tip between two corners, unfiltered. */
    @GET("api/locations")
    Call<LocationResponse> getLocationList(@Query("swLon") double southWestLongitude, @Query("swLat") double southWestLatitude,
                                           @Query("neLon") double northEastLongitude, @Query("neLat") double northEastLatitude);

    /** Ingredients of the event's recipe and who brings which (host or guest with an account). */
    @GET("api/event/ingredients")
    Call<GetEventIngredientsResponse> getEventIngredients(@Query("authkey") String authkey, @Query("eventId") Long eventId);

    /** Ingredients as the guest with this invitation code sees them. */
    @GET("api/event/ingredients")
    Call<GetEventIngredientsResponse> getEventIngredients(@Query("usercode") String userCode);

    /** Entries of one user-store type newer than ver (parts authkey, ver, dk, dev, typ). */
    @POST("api/userstore/get")
    Call<GetUserStoreResponse> getUserStore(@Body MultipartBody body);

    /** Stores one entry (parts authkey, dk, dev, typ, did, action I/U/D, data). */
    @POST("api/userstore/put")
    Call<PutUserStoreResponse> putUserStore(@Body MultipartBody body);
}

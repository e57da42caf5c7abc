package com.pelrivo.library.server;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Reverse geocoding, relative to R.string.geocoder_base_url.
 */
public interface GeoCoderInterface {

    /**
     * Places at a coordinate.
     *
     * @param latlng     "lat,lon"
     * @param key        API key
     * @param resultType kind of place wanted, e.g. "locality"
     * @param language   language of the names, e.g. "de"
     */
    @GET("maps/api/geocode/json")
    Call<AdressResponse> getDetailedLocationList(@Query("latlng") String latlng, @Query("key") String key, @Query("result_type") String resultType, @Query("language") String language);
}

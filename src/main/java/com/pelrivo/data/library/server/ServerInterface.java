package com.pelrivo.data.library.server;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Calls of the content server (base URL R.string.konsole_base_url). The format of each answer is
 * described in the classes it is parsed into.
 */
interface ServerInterface {

    /**
     * Current versions of all data types and the data URL template.
     */
    @GET("versions")
    Call<VersionResponse> getVersions();

    /**
     * One page of one data type.
     *
     * @param url the data URL template with its placeholders replaced (relative to the base URL)
     */
    @GET
    Call<KonsoleDataResponse> getData(@Url String url);

    /**
     * One item of one data type.
     *
     * @param id       item id
     * @param dataType typ
     * @param subType  subtyp
     */
    @GET("single")
    Call<SingleDataResponse> getSingleData(@Query("id") long id, @Query("typ") String dataType, @Query("subtyp") String subType);
}

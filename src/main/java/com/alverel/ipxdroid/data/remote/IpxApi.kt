/*
 * Retrofit endpoints that POST to a caller-supplied URL and return the response body as raw text.
 */
package com.alverel.ipxdroid.data.remote

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface IpxApi {
    @FormUrlEncoded
    @POST
    suspend fun postData(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): String

    /**
     * No form encoding here: the map is serialized as the JSON request body.
     */
    @POST
    suspend fun postJson(
        @Url url: String,
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): String
}

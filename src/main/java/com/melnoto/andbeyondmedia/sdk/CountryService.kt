/*
 * Retrofit endpoints that return a CountryModel location lookup.
 */
package com.melnoto.andbeyondmedia.sdk

import retrofit2.Call
import java.util.HashMap
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface CountryService {
    @GET("maxmind.php")
    fun getConfig(): Call<CountryModel>

    /**
     * Each map entry is sent as a query parameter on the "check" path.
     */
    @GET("check")
    fun getConfig(@QueryMap params: HashMap<String, Any>): Call<CountryModel>

}

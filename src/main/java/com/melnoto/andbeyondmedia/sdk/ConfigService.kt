package com.melnoto.andbeyondmedia.sdk

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The SDK's config endpoint, asked for the config of one app. */
interface ConfigService {
    @GET("config")
    fun getConfig(@Query("package") packageName: String): Call<SDKConfig>
}

/*
 * Holds a location lookup result parsed with Gson. Each field accepts either of two JSON names,
 * such as "lat" or "latitude", and stays null when absent.
 */
package com.melnoto.andbeyondmedia.sdk

import com.google.gson.annotations.SerializedName

/**
 * The state property is read from "regionCode" or "state" and written back as "regionCode".
 */
data class CountryModel (
    @SerializedName(value = "countryCode", alternate = ["country"]) val countryCode: String? = null,
    @SerializedName(value = "latitude", alternate = ["lat"]) val latitude: Double? = null,
    @SerializedName(value = "longitude", alternate = ["lon"]) val longitude: Double? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName(value = "regionCode", alternate = ["state"]) val state: String? = null
)

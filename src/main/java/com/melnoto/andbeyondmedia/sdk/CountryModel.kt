package com.melnoto.andbeyondmedia.sdk

import za.c_2

/**
 * Each field also accepts its alternate key, e.g. "lat" fills latitude.
 */
data class CountryModel (
    @c_2(value = "countryCode", alternate = ["country"]) val countryCode: String? = null,
    @c_2(value = "latitude", alternate = ["lat"]) val latitude: Double? = null,
    @c_2(value = "longitude", alternate = ["lon"]) val longitude: Double? = null,
    @c_2("city") val city: String? = null,
    @c_2(value = "regionCode", alternate = ["state"]) val state: String? = null
)

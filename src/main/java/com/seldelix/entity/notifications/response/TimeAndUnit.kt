/*
 * Holds nullable text and value strings, mapped to JSON keys of the same names.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TimeAndUnit constructor(
    @Json(name = "text")val text: String?,
    @Json(name = "value")val value: String?
)

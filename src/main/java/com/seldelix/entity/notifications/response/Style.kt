/*
 * A notification style in which only type is required; the JSON key summary maps to summaryText.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Style(
    @Json(name = "bigPictureUrl") val bigPictureUrl: String?,
    @Json(name = "type") val type: String,
    @Json(name = "summary") val summaryText: String?
)

/*
 * Describes a notification button whose label is required and URL optional; Serializable allows
 * Java serialization of instances.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Action_Buttons(
        @Json(name = "btnUrl")
        val btnUrl: String?,
        @Json(name = "btnText")
        val btnText: String
): Serializable

/*
 * Pairs a button URL with its label; both are required strings.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json

data class ActionButtons(
    @Json(name = "btnUrl")
    val btnUrl: String,

    @Json(name = "btnText")
    val btnText: String
)

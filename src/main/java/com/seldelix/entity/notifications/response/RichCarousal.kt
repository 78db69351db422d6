/*
 * One carousel item with required title, content, image and deeplink strings and an optional
 * media_type and action_buttons; the class is Serializable.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class RichCarousal(
    @Json(name = "media_type") val media_type: String?,
    @Json(name = "title") val title: String,
    @Json(name = "content") val content: String,
    @Json(name = "image") val image: String,
    @Json(name = "deeplink") val deeplink: String,
    @Json(name = "action_buttons") val action_buttons: List<Action_Buttons>?
) : Serializable

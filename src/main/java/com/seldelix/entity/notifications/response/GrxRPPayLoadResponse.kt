/*
 * Holds a notification payload's text and media fields plus its action button and carousel lists.
 * Moshi reads and writes it through an adapter it generates from the annotation.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only the two lists are non-null, so the generated adapter needs both keys to be present.
 */
@JsonClass(generateAdapter = true)
data class GrxRPPayLoadResponse(
    @Json(name = "title") val title: String?,
    @Json(name = "summary") val summary: String?,
    @Json(name = "deeplink") val deeplink: String?,
    @Json(name = "image") val image: String?,
    @Json(name = "notificationid") val notificationid: String?,
    @Json(name = "audio") val audio: String?,
    @Json(name = "video") val video: String?,
    @Json(name = "notificationType") val notificationType: String?,
    @Json(name = "notificationView") val notificationView: String?,
    @Json(name = "action_buttons") val action_buttons: List<ActionButtons>,
    @Json(name = "carousel") val carousel: List<Carousel>
)

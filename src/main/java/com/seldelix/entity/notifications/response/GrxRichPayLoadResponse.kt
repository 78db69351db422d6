package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonClass

/**
 * A rich push (image, audio, video, carousel) as sent; read and written by
 * GrxRichPayLoadResponseJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class GrxRichPayLoadResponse(
    val title: String?,
    val summary: String?,
    val deeplink: String?,
    val image: String?,
    val notificationId: String,
    val notificationIdInt: Int,
    val notificationbindingid: Int?,
    val audioUrl: String?,
    val videoUrl: String?,
    val notificationType: String?,
    val notificationView: String?,
    val projectId: String,
    val action_buttons: List<Action_Buttons>?,
    val channelId: String?,
    val channelName: String?,
    val customParams: String?,
    val timeBound: Boolean?,
    val style: Style?,
    val richCarousals: List<RichCarousal>?
)

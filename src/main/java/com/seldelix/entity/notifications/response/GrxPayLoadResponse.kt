package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonClass

/**
 * A plain push as sent; read and written by GrxPayLoadResponseJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class GrxPayLoadResponse(
    val actions: List<Action>?,
    val channelId: String?,
    val channelName: String?,
    val contentMessage: String?,
    val contentTitle: String,
    val customParams: String?,
    val deeplink: String?,
    val notificationId: String,
    val notificationIdInt: Int,
    val notificationbindingid: Int?,
    val isstickynotification: String?,
    val closebutton: String?,
    val projectId: String,
    val style: Style?,
    val timeBound: Boolean?,
    val timeRange: String?,
    val trayPriority: String?,
    val stateParams: String?,
    val workflowID: String?,
    val sentAt: String?,
    val url: String?,
    val excludeFromNotificationCenter: Boolean?
)

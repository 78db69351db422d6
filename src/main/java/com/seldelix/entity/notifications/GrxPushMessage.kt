/*
 * Gathers what is needed to show one push notification: text, ids, channel, icons, deep link,
 * action buttons, display style and delivery metadata. It nests GrxPushAction and GrxPushStyle
 * values and, like them, is Serializable.
 */
package com.seldelix.entity.notifications

import java.io.Serializable

/**
 * Only excludeFromNotificationCenter has a default, which is false. The ids, channelId, projectId,
 * smallIconId, isTimeBound and actions cannot be null, but actions may be empty. For Java
 * serialization to succeed, the values in customParams must also be Serializable.
 */
data class GrxPushMessage(
    val contentTitle: String?,
    val contentText: String?,
    val notificationId: String,
    val notificationIdInt: Int,
    val notificationbindingid: Int?,
    val channelId: String,
    val channelName: String?,
    val isstickynotification: String?,
    val closebutton: String?,
    val smallIconId: Int,
    val smallIconColor: Int?,
    val largeIconId: Int?,
    val deepLink: String?,
    val projectId: String,
    val notificationType: String?,
    val actions: List<GrxPushAction>,
    val style: GrxPushStyle?,
    val isTimeBound: Boolean,
    val customParams: Map<String, Any>?,
    val trayPriority: String?,
    val stateParams: String?,
    val workflowId: String?,
    val sentAt: String?,
    val url: String?,
    val excludeFromNotificationCenter: Boolean = false,
    val fcmPriority: Int?,
    val fcmOriginalPriority: Int?
) : Serializable

/*
 * Holds the content, display, media, action and routing settings of one rich push notification in
 * a single immutable value that can be passed on through Java serialization.
 */
package com.seldelix.entity.notifications

import com.seldelix.entity.notifications.response.Action_Buttons
import com.seldelix.entity.notifications.response.RichCarousal
import java.io.Serializable

/**
 * Java serialization writes every field, so each runtime value inside carousals, action_buttons,
 * actions, style and customParams must itself be Serializable, or writing throws
 * NotSerializableException. Both lists and their elements may be null, while actions,
 * notificationId, channelId and projectId are always present.
 */
data class GrxRichPushMessage(
    val contentTitle: String?,
    val contentText: String?,
    val imageUrl: String?,
    val notificationId: String,
    val notificationIdInt: Int,
    val notificationbindingid: Int?,
    val channelId: String,
    val channelName: String?,
    val smallIconId: Int,
    val smallIconColor: Int?,
    val largeIconId: Int?,
    val deepLink: String?,
    val projectId: String,
    val notificationType: String?,
    val notificationView: String?,
    val audioUrl: String?,
    val videoUrl: String?,
    val carousals: List<RichCarousal?>?,
    val action_buttons: List<Action_Buttons?>?,
    val actions: List<GrxPushAction>,
    val style: GrxPushStyle?,
    val isTimeBound: Boolean,
    val customParams: Map<String, Any>?
) : Serializable

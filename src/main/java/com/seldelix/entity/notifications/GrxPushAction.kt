/*
 * Carries one action button of a push message: its type, plus optional share link, share message,
 * icon URL and title.
 */
package com.seldelix.entity.notifications

import java.io.Serializable

data class GrxPushAction(
    val type: GrxPushActionButtonType,
    val shareUrl: String?,
    val shareMessage: String?,
    val iconUrl: String?,
    val actionTitle: String?
) : Serializable

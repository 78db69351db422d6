/*
 * Describes how a notification is displayed: a style type, with an optional big-picture URL and
 * summary text.
 */
package com.seldelix.entity.notifications

import java.io.Serializable

data class GrxPushStyle(
    val type: GrxPushStyleType,
    val bigPictureUrl: String?,
    val summaryText: String?
) : Serializable

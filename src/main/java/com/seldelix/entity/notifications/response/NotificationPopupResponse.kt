/*
 * Holds popup settings that Moshi reads from a JSON object: an enabled flag, a template, texts,
 * buttons, an icon link, repeat timings and a background colour. Every property is nullable, so
 * any missing key becomes null, and internal keeps the type inside its module.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class NotificationPopupResponse(
    @Json(name = "enabled")
    val enabled: Boolean?,
    @Json(name = "template")
    val template: String?,
    @Json(name = "title")
    val title: TextAndColor?,
    @Json(name = "message")
    val message: TextAndColor?,
    @Json(name = "allowBtn")
    val allowBtn: TextAndColor?,
    @Json(name = "laterBtn")
    val laterBtn: TextAndColor?,
    @Json(name = "notificationIconLink")
    val notificationIconLink: TextAndColor?,
    @Json(name = "promptRepeat")
    val promptRepeat: TimeAndUnit?,
    @Json(name = "laterPromptRepeat")
    val laterPromptRepeat: TimeAndUnit?,
    @Json(name = "backgroundColor")
    val backgroundColor: Color?
)

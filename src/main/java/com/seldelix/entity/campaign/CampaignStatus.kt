/*
 * Holds one campaign's display counters, reset date and timestamps, serialized by Moshi through a
 * generated adapter. Every field has a default, so an empty instance can be created.
 */
package com.seldelix.entity.campaign

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CampaignStatus(
    var campaignId: String? = null,
    var shownCountPerSession: Int = 0,
    var shownCountPerDay: Int = 0,
    var shownCountPerDayLastXDays: MutableMap<String, Int> = mutableMapOf(),
    var countResetDate: String? = null,
    var totalDaysShown: Int = 0,
    var count: Int = 0,
    var lastShownTime: Long = 0,
    var sessionId: String? = null,
    var createdTime: Long = 0,
)

/*
 * Moshi-serializable model pairing an event name and matching type with its campaigns.
 */
package com.seldelix.entity.campaign.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CampaignDetails(
    var eventName: String = "",
    var matchingType: String? = "",
    var campaigns:MutableList<Campaign> = mutableListOf()
)

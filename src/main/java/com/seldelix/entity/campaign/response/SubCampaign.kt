/*
 * Holds one sub-campaign entry read from a campaign response, with every field optional and
 * isSingleCampaign defaulting to false.
 */
package com.seldelix.entity.campaign.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubCampaign(
    var campaignId: String? = null,
    var type: String? = null,
    var allocation: Int? = null,
    var name: String? = null,
    var campaignName: String? = null,
    var properties: Properties? = null,
    var customProperties: String? = null,
    var isSingleCampaign: Boolean = false
)

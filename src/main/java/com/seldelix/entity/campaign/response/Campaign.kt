/*
 * Moshi-serializable data model of one campaign: ids, nested sub-campaigns, timing values, count,
 * criteria and capping lists, and optional properties, defaulted so that absent JSON keys still
 * yield a value.
 */
package com.seldelix.entity.campaign.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Campaign(
    var campaignId:String? = null,
    var campaigns:MutableList<SubCampaign>? = mutableListOf(),
    var behaviourSegmentId:String? = null,
    var retention:String? = null,
    var delay: Long = 0L,
    var dwellTime: Long = 0L,
    var countCriteria: CountCriteria = CountCriteria(),
    var criteriaList:MutableList<Criteria> = mutableListOf(),
    var cappingCriteriaList: MutableList<CappingCriteria> = mutableListOf(),
    var properties: Properties? = null
)

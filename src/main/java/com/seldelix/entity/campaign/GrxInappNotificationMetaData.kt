/*
 * Mutable holder for a campaign's id, type, name and title, all null by default.
 */
package com.seldelix.entity.campaign

data class GrxInappNotificationMetaData (
    var campaignId: String? = null,
    var campaignType: String? = null,
    var campaignName: String? = null,
    var inappNotificationTitle: String? = null
)

/*
 * Holds eight mutable nullable strings, each null by default; the annotation has Moshi use a
 * dedicated adapter class.
 */
package com.seldelix.entity.campaign.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Criteria(
    var criteriaType: String? = null,
    var field: String? = null,
    var value: String? = null,
    var matchingType: String? = null,
    var type: String? = null,
    var identifier: String? = null,
    var toDate: String? = null,
    var fromDate: String? = null
)

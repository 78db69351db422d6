/*
 * Holds a count criterion: optional type, value defaulting to zero.
 */
package com.seldelix.entity.campaign.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CountCriteria(
        var type: String? = null,
        var value: Int = 0)

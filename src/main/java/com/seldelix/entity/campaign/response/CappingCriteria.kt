/*
 * Holds one capping rule read from JSON; every property is nullable and defaults to null, so any
 * may be absent.
 */
package com.seldelix.entity.campaign.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CappingCriteria(
        var _ct:String? = null,
        var type: String? = null,
        var count: Int? = null,
        var duration: Int?=null,
        var day:MutableList<String>?= null,
        var startTime:String?=null,
        var endTime: String?=null)

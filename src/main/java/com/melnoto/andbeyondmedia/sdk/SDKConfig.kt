package com.melnoto.andbeyondmedia.sdk

/**
 * The SDK's remote config, as the config service sends it (JSON keys are the property names).
 * switch 1 turns the config-driven behaviour on; every field is optional.
 */
data class SDKConfig(
    val switch: Int? = null,
    val hbFormat: String? = null,
    val networkId: String? = null,
    val networkCode: String? = null,
    val affiliatedId: Long? = null,
    val blockList: List<String>? = null,
    val refreshConfig: List<RefreshConfig>? = null,
    val geoEdge: Looks? = null,
    val prebid: Looks? = null,
    var retryConfig: RetryConfig? = null,
    val hijackConfig: LoadConfigs? = null,
    val unfilledConfig: LoadConfigs? = null,
    val events: Events? = null
) {
    /** Which units a refresh entry applies to (a specific unit, or a type such as REWARDED or all). */
    data class RefreshConfig(
        val specific: String? = null,
        val type: String? = null,
        val nameType: String? = null,
        val position: Int? = null,
        val placement: Placement? = null
    )

    /** Prebid placement ids for the publisher's unit and for other units. */
    data class Placement(val firstLook: Int? = null, val other: Int? = null)

    /** A setting for the publisher's unit's load and for loads of other units. */
    data class Looks(val firstLook: Int? = null, val other: Int? = null)

    data class RetryConfig(
        var retries: Int? = null,
        val retryInterval: Int? = null,
        val adUnits: MutableList<String>? = null
    )

    data class LoadConfigs(
        val newUnit: LoadConfig? = null,
        val rewardVideos: LoadConfig? = null,
        val other: LoadConfig? = null
    )

    /** status 1 turns a unit swap on; per is its percentage and number the unit's suffix. */
    data class LoadConfig(val status: Int? = null, val per: Int? = null, val number: Int? = null)

    /** Percentages of SDK crashes, out-of-memory crashes and other crashes that are reported. */
    data class Events(val self: Int? = null, val oom: Int? = null, val other: Int? = null)
}

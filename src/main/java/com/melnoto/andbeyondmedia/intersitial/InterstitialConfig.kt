package com.melnoto.andbeyondmedia.intersitial

import com.melnoto.andbeyondmedia.sdk.SDKConfig

/** The units and swaps that the remote config sets for one full-screen ad unit. */
class InterstitialConfig {
    var customUnitName: String = ""
    var position: Int = 0
    var isNewUnit: Boolean = false
    var placement: SDKConfig.Placement? = null
    var retryConfig: SDKConfig.RetryConfig? = null
    var newUnit: SDKConfig.LoadConfig? = null
    var hijack: SDKConfig.LoadConfig? = null
    var unFilled: SDKConfig.LoadConfig? = null
}

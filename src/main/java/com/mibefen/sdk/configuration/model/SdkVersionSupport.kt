/*
 * Tracks the range of adapter versions reported for one ad SDK and judges whether the integrated
 * network SDK version lies inside it. The constructor passes the initial minimum through
 * updateMinMaxVersions. Each later call with a non-empty version and a matching MibeFen SDK
 * version can widen the bounds, then recomputes adapterStatus and, on a mismatch,
 * adapterMismatchInfo. Comparisons use integers from VersionParser.parseVerToInt.
 */
package com.mibefen.sdk.configuration.model

import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import p.haeg.w.AdapterMismatchInfo
import p.haeg.w.VersionParser

/*****
 * Holds the supported adapter version range for a specific SDK.
 *****/
class SdkVersionSupport(
    val adSdk: AdSdk,
    private val integratedAdNetworkSdkVersion: String,
    private val mibeFenSdkVersion: String,
    minAdapterVersion: String
) {
    var minVersion: String = ""
        private set
    var maxVersion: String = ""
        private set

    /**
     * Parsed forms of minVersion and maxVersion, updated together with those strings.
     */
    private var minVersionNumber = 0
    private var maxVersionNumber = 0
    var adapterStatus: AdapterStatus? = null
        private set
    var adapterMismatchInfo: AdapterMismatchInfo? = null
        private set

    init {
        updateMinMaxVersions(mibeFenSdkVersion, minAdapterVersion)
    }

    private fun setAdapterMismatch() {
        adapterStatus?.let { status ->
            if (status == AdapterStatus.VERSION_MISMATCH) {
                // Set only for VERSION_MISMATCH and not cleared here, so it keeps its last value
                // if a later update yields COMPLETE.
                adapterMismatchInfo = AdapterMismatchInfo(
                    adSdk,
                    integratedAdNetworkSdkVersion,
                    "2.13.3",
                    "$minVersion - $maxVersion"
                )
            }
        }
    }

    private fun setAdapterStatus() {
        val verNum: Long = VersionParser.parseVerToInt(integratedAdNetworkSdkVersion)
        val verToCheck = verNum.toInt()
        // Both bounds are inclusive: with bounds 10 and 20, a parsed 10 or 20 gives COMPLETE,
        // while 21 gives VERSION_MISMATCH.
        adapterStatus = if (verToCheck <= maxVersionNumber && minVersionNumber <= verToCheck) AdapterStatus.COMPLETE else AdapterStatus.VERSION_MISMATCH
    }

    fun updateMinMaxVersions(sdkVersion: String, adNetworkVersionNumber: String) {

        // An empty version changes nothing, so adapterStatus stays null if the constructor
        // received an empty minAdapterVersion.
        if (TextUtils.isEmpty(adNetworkVersionNumber)) {
            return
        }

        // Versions reported for any other MibeFen SDK version are ignored, so only this SDK's
        // entries shape the range.
        if (sdkVersion != mibeFenSdkVersion) {
            return
        }

        // The first accepted version fills both bounds, giving a range of one version.
        if (TextUtils.isEmpty(minVersion)) {
            this.minVersion = adNetworkVersionNumber
            this.minVersionNumber =
                VersionParser.parseVerToInt(adNetworkVersionNumber).toInt()
        } else if (VersionParser.parseVerToInt(adNetworkVersionNumber)
                .toInt() < this.minVersionNumber
        ) {
            minVersion = adNetworkVersionNumber
            minVersionNumber =
                VersionParser.parseVerToInt(adNetworkVersionNumber).toInt()
        }

        if (TextUtils.isEmpty(maxVersion)) {
            maxVersion = adNetworkVersionNumber
            maxVersionNumber =
                VersionParser.parseVerToInt(adNetworkVersionNumber).toInt()
        } else if (VersionParser.parseVerToInt(adNetworkVersionNumber)
                .toInt() > this.maxVersionNumber
        ) {
            maxVersion = adNetworkVersionNumber
            maxVersionNumber =
                VersionParser.parseVerToInt(adNetworkVersionNumber).toInt()
        }

        // Status is computed first because setAdapterMismatch reads adapterStatus.
        setAdapterStatus()
        setAdapterMismatch()
    }
}

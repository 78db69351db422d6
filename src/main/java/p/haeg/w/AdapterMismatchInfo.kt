package p.haeg.w

import com.mibefen.sdk.engine.AdSdk

/** An ad network SDK version outside the supported range, with the range as "min - max". */
data class AdapterMismatchInfo(
    val adSdk: AdSdk,
    val adNetworkVersion: String,
    val mibeFenSdkVersion: String,
    val supportedVersions: String
)

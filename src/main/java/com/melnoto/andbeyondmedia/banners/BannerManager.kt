package com.melnoto.andbeyondmedia.banners

import android.content.Context
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melnoto.andbeyondmedia.sdk.AndBeyondMedia
import com.melnoto.andbeyondmedia.sdk.SDKConfig
import com.melnoto.andbeyondmedia.sdk.StoreService
import com.melnoto.andbeyondmedia.sdk.log

/**
 * The state of one banner that the config, country and demand callbacks read and set. Loading and
 * refreshing the banner itself is not in this tree.
 */
class BannerManager(val context: Context) {
    val storeService: StoreService = AndBeyondMedia.getStoreService(context)
    var sdkConfig: SDKConfig? = storeService.getConfig()
    var shouldBeActive = false
    var countrySetup = Triple<Boolean, Boolean, String?>(false, false, null)
    var bannerConfig = BannerConfig()

    companion object {
        /**
         * Hands on the request for the banner load: with an APS bid, the bid's request plus the
         * publisher's targeting; without one, the publisher's request.
         */
        fun fetchDemandPrebid(
            manager: BannerManager,
            firstLook: Boolean,
            adRequest: AdManagerAdRequest,
            callback: (AdManagerAdRequest) -> Unit,
            apsRequestBuilder: AdManagerAdRequest.Builder?
        ) {
            log(DemandFetchedMessage(apsRequestBuilder))
            if (apsRequestBuilder == null) {
                callback(adRequest)
                return
            }
            for (key in adRequest.customTargeting.keySet()) {
                apsRequestBuilder.addCustomTargeting(key, adRequest.customTargeting.getString(key, ""))
            }
            callback(apsRequestBuilder.build())
        }
    }
}

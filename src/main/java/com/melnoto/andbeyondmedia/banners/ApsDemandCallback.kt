/*
 * Turns the APS bid answer for one banner request into a single next step. Both outcomes check and
 * set the shared actionTaken flag first, so only the first caller sharing that flag acts and later
 * answers are dropped. When wait is true, the work passes to BannerManager.fetchDemandPrebid with
 * the APS builder, or null on failure. Otherwise callback receives the request directly.
 */
package com.melnoto.andbeyondmedia.banners

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdUtil
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import kotlin.jvm.internal.Ref

class ApsDemandCallback(private val actionTaken: Ref.BooleanRef,
                        private val wait: Boolean,
                        private val callback: (AdManagerAdRequest) -> Unit,
                        private val adRequest: AdManagerAdRequest,
                        private val manager: BannerManager,
                        private val firstLook: Boolean) : DTBAdCallback {
    override fun onFailure(adError: AdError) {
        if(actionTaken.element) return
        actionTaken.element = true
        if (wait) {
            BannerManager.fetchDemandPrebid(manager, firstLook, adRequest, callback, null)
        } else {
            callback.invoke(adRequest)
        }

    }

    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
        if(actionTaken.element) return
        actionTaken.element = true
        if (wait) {
            BannerManager.fetchDemandPrebid(manager, firstLook, adRequest, callback, DTBAdUtil.createAdManagerAdRequestBuilder(dtbAdResponse))
        } else {
            val request = DTBAdUtil.createAdManagerAdRequestBuilder(dtbAdResponse)
            // Copies the original request's custom targeting onto the APS-built request, so
            // existing keys are kept beside the APS ones.
            for (key in adRequest.customTargeting.keySet()) {
                request.addCustomTargeting(key, adRequest.customTargeting.getString(key, ""))
            }
            callback.invoke(request.build())
        }
    }
}

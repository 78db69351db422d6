/*
 * Builds a status text when invoked, reporting whether an APS request builder was supplied; prebid
 * is always reported as completed.
 */
package com.melnoto.andbeyondmedia.banners

import com.google.android.gms.ads.admanager.AdManagerAdRequest

internal class DemandFetchedMessage(private val apsRequestBuilder: AdManagerAdRequest.Builder?): () -> String {
    override fun invoke(): String {
        return "Demand fetched aps : ${apsRequestBuilder != null} && prebid : completed"
    }
}

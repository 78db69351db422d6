package com.melnoto.andbeyondmedia.common

import com.google.android.gms.ads.admanager.AdManagerAdRequest

/** A publisher's ad request; [adRequest] stays null until its builder has built it. */
class AdRequest {
    var adRequest: AdManagerAdRequest? = null
        private set

    inner class Builder {
        private val builder = AdManagerAdRequest.Builder()

        fun addCustomTargeting(key: String, value: String): Builder {
            builder.addCustomTargeting(key, value)
            return this
        }

        fun build(): AdRequest {
            adRequest = builder.build()
            return this@AdRequest
        }
    }
}

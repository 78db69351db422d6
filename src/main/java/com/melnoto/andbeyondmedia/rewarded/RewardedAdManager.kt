/*
 * Loads rewarded ads for one publisher unit, picking the publisher's unit or a unit built from
 * config, and falling back through retries when loads fail. load first waits on the
 * ConfigSetWorker unique work, then reloads the stored SDK config. If the switch is on, setConfig
 * fills the InterstitialConfig that getAdUnitName and createRequest read. Every attempt goes
 * through loadAd, which records whether the unit differs from the publisher's, may fetch Prebid
 * demand and then calls RewardedAd.load. Failures go to adFailedToLoad, and loaded ads may be sent
 * to MibeFen before reaching the caller's callback. The firstLook, otherUnit and overridingUnit
 * fields are shared by these steps and carry over between load calls on the same manager.
 */
package com.melnoto.andbeyondmedia.rewarded

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHIncident
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.melnoto.andbeyondmedia.common.AdRequest
import com.melnoto.andbeyondmedia.intersitial.InterstitialConfig
import com.melnoto.andbeyondmedia.sdk.AndBeyondMedia
import com.melnoto.andbeyondmedia.sdk.Logger
import com.melnoto.andbeyondmedia.sdk.SDKConfig
import com.melnoto.andbeyondmedia.sdk.StoreService
import com.melnoto.andbeyondmedia.sdk.log
import java.util.concurrent.ExecutionException
import org.prebid.mobile.RewardedVideoAdUnit
import com.google.gson.Gson

/**
 * Loads a rewarded ad for the publisher's unit. Once fetched config is active, it may swap in a
 * new-unit, hijack, unfilled or retry unit and add Prebid demand and MibeFen scanning.
 */
class RewardedAdManager(private val context: Activity, private val adUnit: String) {

    /**
     * True when the unit being loaded differs from the publisher's adUnit; each loadAd sets it,
     * and fetchDemand and addGeoEdge read it to choose the "other" Prebid flag, placement and scan
     * percentage.
     */
    internal var otherUnit = false
    /**
     * Retry unit taken from the retry list; while it is set, getAdUnitName returns it whatever
     * flags are passed. It is cleared on success or when retries run out.
     */
    private var overridingUnit: String? = null
    /**
     * Filled by setConfig from sdkConfig; adFailedToLoad consumes its retry count and retry unit
     * list.
     */
    internal var config: InterstitialConfig = InterstitialConfig()
    internal val storeService = AndBeyondMedia.getStoreService(this.context)
    /**
     * Stays true until the first load attempt on this manager ends, so only that attempt's failure
     * gets the immediate unfilled-unit fallback.
     */
    internal var firstLook = true
    internal var sdkConfig: SDKConfig? = null
    /**
     * Gate for setConfig; it becomes false when the switch is off, the unit is block-listed or no
     * refresh entry matches.
     */
    internal var shouldBeActive = false

    init {
        firstLook = true
        sdkConfig = storeService.config
        shouldBeActive = sdkConfig?.switch == 1
    }

    /**
     * Checks run in order: a missing or disabled unfilled config ends with null, a first-look
     * failure goes straight to the unfilled unit, and later failures each use one retry. Example
     * with retries 2, retryInterval 3 and adUnits [A, B]: the unfilled unit fails, retries becomes
     * 1 and A loads after 3000 ms; A fails, retries becomes 0 and B loads after 3000 ms; B fails
     * and the callback gets null.
     */
    internal fun adFailedToLoad(isFirstLook: Boolean, callBack: (RewardedAd?) -> Unit) {
        val unFilled = config.unFilled
        if (unFilled == null || unFilled.status != 1) {
            callBack(null)
            return
        }

        if (isFirstLook) {
            requestAd(callBack)
            return
        }

        val retryConfig = config.retryConfig
        if (retryConfig == null || retryConfig.retries == null || retryConfig.retries!! <= 0) {
            overridingUnit = null
            callBack(null)
            return
        }

        // The count is lowered on the config's retry object itself; onAdLoaded later reassigns
        // that object from sdkConfig.
        config.retryConfig?.retries = (config.retryConfig?.retries ?: 0) - 1

        // The retry runs on the main looper after retryInterval seconds; a null interval posts it
        // with no delay.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            val adUnit = config.retryConfig?.adUnits?.firstOrNull()
            if (adUnit != null) {
                // Removing the head means each listed retry unit is tried at most once.
                config.retryConfig?.adUnits?.removeAt(0)
                overridingUnit = adUnit
                requestAd(callBack)
            } else {
                overridingUnit = null
                callBack(null)
            }
        }, (config.retryConfig?.retryInterval?:0)*1000L)
    }

    /**
     * Builds a request tagged retry=1; the unit is the overriding retry unit when set, otherwise
     * the unfilled unit from config.
     */
    private fun requestAd(callBack: (RewardedAd?) -> Unit) {
        createRequest(unFilled = true).adRequest?.let { adRequest ->
            loadAd(
                getAdUnitName(unFilled = true, hijack = false, newUnit = false),
                adRequest,
                callBack = callBack,
            )
        }
    }

    internal fun addGeoEdge(ad: RewardedAd, otherUnit: Boolean) {
        try {
            // Only a configured percentage of ads is handed to MibeFen for scanning
            val percentage = (1..100).random()
            // Example: with geoEdge.firstLook 30 on the publisher's unit, a draw of 42 is outside
            // 1..30 and the ad is not scanned; a null percentage gives the empty range 1..0, so no
            // ad of that kind is scanned.
            if (
                (!otherUnit && percentage !in 1..(sdkConfig?.geoEdge?.firstLook ?: 0)) ||
                (otherUnit && percentage !in 1..(sdkConfig?.geoEdge?.other ?: 0))
            ) return

            // The listener only logs the block and incident reasons as JSON arrays; it does not
            // affect the ad or the callback.
            MibeFen.addRewardedAd(
                AdSdk.GAM,
                ad,
                object : AHIncident {
                    override fun onAdBlocked(
                        adSdk: Any?,
                        placement: String?,
                        format: AdFormat,
                        reasons: Array<out AdBlockReason>
                    ) {
                        log { "Rewarded : onAdBlocked : ${Gson().toJson(reasons.map { it.reason })}" }
                    }

                    override fun onAdIncident(
                        adObject: Any?,
                        placement: String?,
                        adSdk: AdSdk?,
                        requestId: String?,
                        format: AdFormat,
                        reasons: Array<out AdBlockReason>,
                        reportReasons: Array<out AdBlockReason>
                    ) {
                        log {
                            "Rewarded: onAdIncident : ${
                                Gson().toJson(
                                    reportReasons.map { it.reason }
                                )
                            }"
                        }
                    }
                }
            )
        } catch (throwable: Throwable) {
            // Errors while registering are printed and swallowed, so the ad still reaches the
            // callback in loadAd.
            throwable.printStackTrace()
        }
    }

    /**
     * Hijack needs status 1 and a draw within per percent; a null per means 100, so every load is
     * hijacked. Example with per 25: draws 1 to 25 hijack, 26 to 100 do not.
     */
    private fun checkHijack(hijackConfig: SDKConfig.LoadConfig?): Boolean {
        if (hijackConfig == null || hijackConfig.status != 1)
            return false

        val percentage = (1..100).random()
        return percentage in 1..(hijackConfig.per ?: 100)
    }

    /**
     * Every request carries adunit set to the publisher's unit, even when another unit is loaded,
     * plus hb_format defaulting to "amp"; the retry and hijack tags mark which path built it.
     */
    private fun createRequest(unFilled:Boolean = false, hijack: Boolean = false): AdRequest {
        val builder = AdRequest().Builder()
            .addCustomTargeting("adunit", adUnit)
            .addCustomTargeting("hb_format", sdkConfig?.hbFormat ?: "amp")

        if (unFilled) builder.addCustomTargeting("retry", "1")

        if (hijack) builder.addCustomTargeting("hijack", "1")

        return builder.build()
    }

    private fun fetchDemand(request: AdManagerAdRequest, callback: () -> Unit) {
        // Prebid demand is fetched only when the flag for the current unit kind equals 1;
        // otherwise the load starts at once.
        if (if (otherUnit) sdkConfig?.prebid?.other == 1 else sdkConfig?.prebid?.firstLook == 1)
            // The config id is the placement for the unit kind, or "0" when none is set; the load
            // goes on once Prebid calls back, whatever its result.
            RewardedVideoAdUnit(
                (if (otherUnit) config.placement?.other
                else config.placement?.firstLook
                        )?.toString() ?: "0",
            ).fetchDemand(request) {
                callback()
            }
        else callback()
    }

    /**
     * Priority is the overriding unit, then unfilled, newUnit, hijack, else the configured
     * position. Example: customUnitName "/123,abc/7-rw" with unfilled number 2 gives
     * "/123,abc/7-rw-2".
     */
    private fun getAdUnitName(unFilled: Boolean, hijack: Boolean, newUnit: Boolean):String {
        if (overridingUnit != null) return overridingUnit!!

        val unitNumber = when {
            unFilled -> config.unFilled?.number
            newUnit -> config.newUnit?.number
            hijack -> config.hijack?.number
            else -> config.position
        }
        return String.format("%s-%d", config.customUnitName, unitNumber)
    }

    private fun loadAd(
        adUnitName: String,
        adManagerAdRequest: AdManagerAdRequest,
        callBack: (RewardedAd?) -> Unit,
    ) {
        // This must be set before fetchDemand, because both Prebid and MibeFen percentages read
        // it.
        otherUnit = adUnitName != adUnit
        fetchDemand(adManagerAdRequest) {
            RewardedAd.load(
                context,
                adUnitName,
                adManagerAdRequest,
                object : RewardedAdLoadCallback() {

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Logger.ERROR.log(msg = adError.message)

                        // The flag is read and then cleared before the fallback, so a failure of
                        // the unfilled attempt itself moves on to the retry list instead of trying
                        // the unfilled unit again.
                        val isFirstLook = firstLook
                        if (firstLook)
                            firstLook = false

                        // An exception in the fallback path still ends the load with a null
                        // result.
                        try {
                            adFailedToLoad(isFirstLook, callBack)
                        } catch (exception: Throwable) {
                            exception.printStackTrace()
                            callBack(null)
                        }
                    }

                    override fun onAdLoaded(ad: RewardedAd) {
                        // Later failures read retry settings from sdkConfig again, and clearing
                        // the retry unit lets getAdUnitName build names from config.
                        config.retryConfig = this@RewardedAdManager.sdkConfig?.retryConfig
                        overridingUnit = null
                        addGeoEdge(ad, otherUnit)
                        callBack(ad)
                        firstLook = false
                    }
                }
            )
        }
    }

    /**
     * Example: networkId "123", networkCode "abc", affiliatedId 7 and nameType "rw" give
     * customUnitName "/123,abc/7-rw"; without a networkCode it becomes "/123/7-rw".
     */
    private fun setConfig() {
        if (!shouldBeActive) return

        val blockList = sdkConfig?.blockList
        if (blockList != null && blockList.contains(adUnit)) {
            shouldBeActive = false
            return
        }

        // The first entry in list order wins, whether it matches the unit by name (ignoring case),
        // has type REWARDED (case-sensitive) or has type "all" (ignoring case).
        val refreshConfig = sdkConfig?.refreshConfig?.find {
            (it.specific != null && it.specific.equals(adUnit, true))
                    || it.type == "REWARDED"
                    || "all".equals(it.type, true)
        }
        if(refreshConfig == null) {
            shouldBeActive = false
            return
        }

        val cacheUnitId = if (!sdkConfig?.networkCode.isNullOrEmpty())
            String.format(
                "%s,%s",
                sdkConfig?.networkId,
                sdkConfig?.networkCode ?: "",
            )
        else sdkConfig?.networkId.toString()

        config.customUnitName =  String.format(
            "/%s/%s-%s",
            cacheUnitId,
            sdkConfig?.affiliatedId.toString(),
            refreshConfig.nameType?:"",
        )
        config.position = refreshConfig.position?:0
        // The new-unit path in load is taken only when this is true and newUnit status is 1.
        config.isNewUnit = adUnit.startsWith(sdkConfig?.networkId ?: "")
        config.placement = refreshConfig.placement
        config.retryConfig = sdkConfig?.retryConfig
        config.newUnit = sdkConfig?.hijackConfig?.newUnit
        // Rewarded-video settings take precedence and "other" is the fallback, for both hijack and
        // unfilled.
        config.hijack = sdkConfig?.hijackConfig?.let { it.rewardVideos ?: it.other }
        config.unFilled = sdkConfig?.unfilledConfig?.let { it.rewardVideos ?:it.other }
    }

    /**
     * The get() blocks the calling thread until WorkManager answers. Only the first
     * ConfigSetWorker entry is watched; once it is out of RUNNING and ENQUEUED, at once if it
     * already is, the stored config is reloaded and the callback reports whether the switch is 1.
     * No such work, or an error while observing, reports false.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    private fun shouldSetConfig(callback: (Boolean) -> Unit) {
        val workManager = AndBeyondMedia.getWorkManager(context)
        val status = workManager.getWorkInfosForUniqueWork("ConfigSetWorker").get()
        if (!status.isNullOrEmpty()) {
            try {
                val startStatusObserver = workManager.getWorkInfoByIdLiveData(status[0].id)
                startStatusObserver.observeForever(object : Observer<WorkInfo?> {
                    override fun onChanged(value: WorkInfo?) {
                        if (value?.state == WorkInfo.State.RUNNING
                            || value?.state == WorkInfo.State.ENQUEUED
                        ) return

                        // Removing the observer keeps the callback to one call; later state
                        // changes could otherwise start another load.
                        startStatusObserver.removeObserver(this)

                        sdkConfig = storeService.config
                        shouldBeActive = sdkConfig?.switch == 1
                        callback(shouldBeActive)
                    }
                })
            } catch (e: Throwable) {
                callback(false)
            }
        } else
            callback(false)
    }

    /**
     * A missing request ends at once with null. After the config check, the new-unit path is tried
     * before hijack, and both replace the caller's request with one from createRequest; when
     * config is off or neither applies, the caller's unit and request are used unchanged.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun load(adRequest: AdRequest, callBack: (RewardedAd?) -> Unit) {
        var adManagerAdRequest = adRequest.adRequest ?: run {
            callBack(null)
            return
        }

        shouldSetConfig { config ->
            if (config) {
                setConfig()
                if (this.config.isNewUnit && this.config.newUnit?.status == 1) {
                    createRequest(false).adRequest?.let {
                        adManagerAdRequest = it
                        loadAd(
                            getAdUnitName(unFilled = false, hijack = false, newUnit = true),
                            it,
                            callBack
                        )
                    }
                } else if (checkHijack(this.config.hijack)) {
                    createRequest(hijack = true).adRequest?.let {
                        adManagerAdRequest = it
                        loadAd(
                            getAdUnitName(unFilled = false, hijack = true, newUnit = false),
                            it,
                            callBack
                        )
                    }
                } else
                    loadAd(adUnit, adManagerAdRequest, callBack)
            } else
                loadAd(adUnit, adManagerAdRequest, callBack)
        }
    }
}

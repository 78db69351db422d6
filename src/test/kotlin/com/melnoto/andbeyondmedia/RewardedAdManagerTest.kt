/*
 * Drives RewardedAdManager after the SDK starts against a local config service. Unless a test
 * replaces it, the RewardedAd load handler records each unit and request in loads and fails every
 * load with no fill. startSdk serves /config and /maxmind.php, calls AndBeyondMedia.initialize,
 * and polls until the unique ConfigSetWorker work finishes. load waits for the manager's callback.
 * Together they cover the unit fallback chain after unfilled loads, loading without config, an
 * unbuilt request, Prebid demand before a load, MibeFen scanning, failure of the config work, and
 * country detection.
 */
package com.melnoto.andbeyondmedia

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.melnoto.andbeyondmedia.common.AdRequest
import com.melnoto.andbeyondmedia.rewarded.RewardedAdManager
import com.melnoto.andbeyondmedia.sdk.AndBeyondMedia
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.MibeFen
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.ResultCode
import org.prebid.mobile.RewardedVideoAdUnit
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RewardedAdManagerTest {
    private lateinit var activity: Activity
    private lateinit var workManager: WorkManager
    private var server: MockWebServer? = null
    /**
     * Captured at construction so tearDown can put the default handler back.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()
    private val loads = mutableListOf<Pair<String, AdManagerAdRequest>>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        workManager = initWorkManager(activity.application)
        // the ad server never fills
        RewardedAd.setLoadHandler { _, unit, request, callback ->
            loads += unit to request
            Handler(Looper.getMainLooper()).post { callback.onAdFailedToLoad(LoadAdError(3, "No fill.")) }
        }
    }

    @After
    fun tearDown() {
        // The handlers are static, so they are cleared to keep one test's handler out of the next.
        RewardedAd.setLoadHandler(null)
        RewardedVideoAdUnit.setDemandHandler(null)
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        server?.shutdown()
        closeWorkManager(activity)
    }

    /** Starts the SDK against a local config service and waits for its config work to end. */
    private fun startSdk(config: String?): WorkInfo.State {
        // A null config makes /config answer 500. /maxmind.php always gives a fixed location with
        // country IN.
        server = serve(
            "/config" to (config?.let { json(it) } ?: MockResponse().setResponseCode(500)),
            "/maxmind.php" to json("""{"country":"IN","lat":1.5,"lon":2.0,"state":"MH","city":"X"}""")
        )
        AndBeyondMedia.initialize(activity, server!!.url("/").toString())
        var state: WorkInfo.State? = null
        // Polls until the one ConfigSetWorker work is finished, then returns its final state.
        idleUntil {
            state = workManager.getWorkInfosForUniqueWork("ConfigSetWorker").get().single().state
            state!!.isFinished
        }
        return state!!
    }

    private fun load(manager: RewardedAdManager, request: AdRequest): List<RewardedAd?> {
        val results = mutableListOf<RewardedAd?>()
        manager.load(request) { results += it }
        idleUntil { results.isNotEmpty() }
        return results
    }

    /**
     * A getter, so each use builds a new request with page=home.
     */
    private val publisherRequest get() = AdRequest().Builder().addCustomTargeting("page", "home").build()

    @Test
    fun unfilledLoadMovesToTheUnfilledUnitThenTheRetryUnitThenGivesNull() {
        // The chain traced: "/1/unit" fails, then the unfilled unit is built from networkId 9,
        // affiliatedId 5, nameType rw and unfilled number 3 as "/9/5-rw-3", then the retry unit
        // "u2". After the last failure the callback gets null exactly once.
        assertEquals(WorkInfo.State.SUCCEEDED, startSdk("""{"switch":1,"networkId":"9","affiliatedId":5,
            "refreshConfig":[{"type":"REWARDED","nameType":"rw","position":1}],
            "unfilledConfig":{"other":{"status":1,"number":3}},
            "retryConfig":{"retries":1,"retryInterval":0,"adUnits":["u2"]}}"""))

        val results = load(RewardedAdManager(activity, "/1/unit"), publisherRequest)

        assertEquals(listOf(null), results)
        assertEquals(listOf("/1/unit", "/9/5-rw-3", "u2"), loads.map { it.first })
        assertEquals("home", loads[0].second.customTargeting.getString("page"))
        // The unfilled-unit load carries the original unit as adunit, plus hb_format=amp and
        // retry=1.
        val retry = loads[1].second.customTargeting
        assertEquals("/1/unit", retry.getString("adunit"))
        assertEquals("amp", retry.getString("hb_format"))
        assertEquals("1", retry.getString("retry"))
    }

    @Test
    fun withoutConfigWorkOnlyThePublisherUnitIsTried() {
        val request = publisherRequest
        // Without startSdk there is no config. Only the publisher unit is tried, and the loaded
        // request is the same object the AdRequest holds.
        assertEquals(listOf(null), load(RewardedAdManager(activity, "/1/unit"), request))
        assertEquals(listOf("/1/unit"), loads.map { it.first })
        assertSame(request.adRequest, loads[0].second)
    }

    @Test
    fun anUnbuiltRequestGivesNullAtOnce() {
        val results = mutableListOf<RewardedAd?>()
        // An AdRequest not built through its Builder gives null synchronously and triggers no
        // load.
        RewardedAdManager(activity, "/1/unit").load(AdRequest()) { results += it }
        assertEquals(listOf(null), results)
        assertTrue(loads.isEmpty())
    }

    @Test
    fun aLoadedAdGetsPrebidDemandFirstAndIsScannedByMibeFen() {
        // Three firstLook values: Prebid 1, the rewarded placement 7 and geoEdge 100.
        startSdk("""{"switch":1,"networkId":"9","affiliatedId":5,"geoEdge":{"firstLook":100},
            "prebid":{"firstLook":1},"refreshConfig":[{"type":"REWARDED","nameType":"rw","position":1,
            "placement":{"firstLook":7}}]}""")
        val configIds = mutableListOf<String>()
        RewardedVideoAdUnit.setDemandHandler { configId, _, listener ->
            configIds += configId
            listener.onComplete(ResultCode.SUCCESS)
        }
        val ad = object : RewardedAd() {}
        RewardedAd.setLoadHandler { _, unit, _, callback ->
            loads += unit to AdManagerAdRequest.Builder().build()
            // Asserted inside the load handler, so Prebid demand for config id "7", the
            // placement's value, must already have been fetched.
            assertEquals(listOf("7"), configIds)
            callback.onAdLoaded(ad)
        }

        assertEquals(listOf<RewardedAd?>(ad), load(RewardedAdManager(activity, "/1/unit"), publisherRequest))

        // A blocked ad is logged by the manager with the block reason.
        assertTrue(MibeFen.blockAd(ad, AdBlockReason("malware")))
        assertTrue(ShadowLog.getLogs().any { it.msg == "Rewarded : onAdBlocked : [\"malware\"]" })
    }

    @Test
    fun noScanWithoutAGeoEdgePercentage() {
        val manager = RewardedAdManager(activity, "/1/unit")
        val ad = object : RewardedAd() {}
        // No SDK start here, so there is no geoEdge percentage and the ad is not registered for
        // blocking.
        manager.addGeoEdge(ad, otherUnit = false)
        assertFalse(MibeFen.blockAd(ad))
    }

    @Test
    fun configWorkFailsOnlyWhileNoConfigIsStored() {
        // A 500 with nothing stored fails the work and leaves the config null.
        assertEquals(WorkInfo.State.FAILED, startSdk(null))
        assertNull(AndBeyondMedia.getStoreService(activity).getConfig())

        server!!.shutdown()
        // The next startSdk serves 500 again from a new server. This time the stored config lets
        // the work succeed and stay unchanged.
        AndBeyondMedia.getStoreService(activity).setConfig(com.melnoto.andbeyondmedia.sdk.SDKConfig(switch = 1))
        assertEquals(WorkInfo.State.SUCCEEDED, startSdk(null))
        assertEquals(1, AndBeyondMedia.getStoreService(activity).getConfig()!!.switch)
    }

    @Test
    fun countryWorkStoresTheLookedUpCountry() {
        startSdk("{}")
        // Country detection is separate unique work, so it has to finish before the stored country
        // is read.
        idleUntil { workManager.getWorkInfosForUniqueWork("CountryDetectionWorker").get().single().state.isFinished }
        assertEquals("IN", AndBeyondMedia.getStoreService(activity).getDetectedCountry())

        // the service's alternate keys fill the model
        val model = AndBeyondMedia.countryService.getConfig().execute().body()!!
        // "lat" fills latitude, 1.5, and "state" fills state.
        assertEquals(1.5, model.latitude!!, 0.0)
        assertEquals("MH", model.state)
    }
}

/*
 * Exercises banner support classes of the andbeyondmedia SDK on Robolectric, with a fresh
 * WorkManager and BannerManager for each test. ApsDemandCallback merges the first APS bid's keys
 * into the publisher request and hands it on exactly once. shouldSetConfig answers through its
 * callback from the state of the unique "ConfigSetWorker" work: false at once without that work,
 * the stored config's verdict once the work ends, and false after 4 s of waiting.
 * CountryConfigObserver fills the manager's country setup when its work succeeds. The remaining
 * tests parse OpenRTB replies and fallback tags, and check that log messages render current
 * values.
 */
package com.melnoto.andbeyondmedia

import android.app.Application
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.gson.Gson
import com.melnoto.andbeyondmedia.banners.ApsDemandCallback
import com.melnoto.andbeyondmedia.banners.BannerConfig
import com.melnoto.andbeyondmedia.banners.BannerManager
import com.melnoto.andbeyondmedia.banners.CountryConfigObserver
import com.melnoto.andbeyondmedia.banners.DemandFetchedMessage
import com.melnoto.andbeyondmedia.banners.FetchDemandMessage
import com.melnoto.andbeyondmedia.banners.OpenRtbCallback
import com.melnoto.andbeyondmedia.banners.RefreshOpportunityMessage
import com.melnoto.andbeyondmedia.banners.SetConfigMessage
import com.melnoto.andbeyondmedia.banners.StartRefreshingMessage
import com.melnoto.andbeyondmedia.banners.shouldSetConfig
import com.melnoto.andbeyondmedia.sdk.ConfigSetWorker
import com.melnoto.andbeyondmedia.sdk.Fallback
import com.melnoto.andbeyondmedia.sdk.SDKConfig
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class BannerCallbacksTest {
    private lateinit var app: Application
    private lateinit var workManager: WorkManager
    private lateinit var manager: BannerManager

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        workManager = initWorkManager(app)
        // The manager is built after WorkManager is set up, and each test gets a new one.
        manager = BannerManager(app)
    }

    @After
    fun tearDown() = closeWorkManager(app)

    /**
     * Builds a publisher request carrying each pair as custom targeting.
     */
    private fun request(vararg targeting: Pair<String, String>): AdManagerAdRequest =
        AdManagerAdRequest.Builder().apply { targeting.forEach { addCustomTargeting(it.first, it.second) } }.build()

    @Test
    fun apsBidJoinsThePublisherTargetingOnceOnly() {
        val requests = mutableListOf<AdManagerAdRequest>()
        val callback = ApsDemandCallback(Ref.BooleanRef(), false, { requests += it }, request("a" to "1"), manager, true)

        // The first success forwards one request that keeps the publisher's "a"=1 and adds
        // amzn_b=bid.
        callback.onSuccess(DTBAdResponse(mapOf("amzn_b" to "bid")))
        callback.onSuccess(DTBAdResponse(mapOf("amzn_b" to "late")))
        // The late success and the failure after it forward nothing, so requests keeps one entry.
        callback.onFailure(AdError("late"))

        assertEquals(1, requests.size)
        assertEquals("1", requests[0].customTargeting.getString("a"))
        assertEquals("bid", requests[0].customTargeting.getString("amzn_b"))
    }

    @Test
    fun failedApsBidHandsOnThePublisherRequest() {
        val publisher = request("a" to "1")
        val requests = mutableListOf<AdManagerAdRequest>()
        // A failed bid forwards the publisher request as is.
        ApsDemandCallback(Ref.BooleanRef(), false, { requests += it }, publisher, manager, true).onFailure(AdError("no bid"))
        // waiting for Prebid: the demand step gets no APS builder and hands the request on
        ApsDemandCallback(Ref.BooleanRef(), true, { requests += it }, publisher, manager, true).onFailure(AdError("no bid"))
        assertEquals(listOf(publisher, publisher), requests)

        // While Prebid is still pending, a successful bid is merged with the publisher targeting,
        // as in the first case.
        ApsDemandCallback(Ref.BooleanRef(), true, { requests += it }, publisher, manager, true)
            .onSuccess(DTBAdResponse(mapOf("amzn_b" to "bid")))
        assertEquals("bid", requests[2].customTargeting.getString("amzn_b"))
        assertEquals("1", requests[2].customTargeting.getString("a"))
    }

    @Test
    fun configGateAnswersFalseAtOnceWithoutConfigWork() {
        val answers = mutableListOf<Boolean>()
        // No ConfigSetWorker work exists, so false arrives synchronously. Idling 4 s adds no
        // second answer from the timeout.
        shouldSetConfig(manager) { answers += it }
        assertEquals(listOf(false), answers)
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS)
        assertEquals(listOf(false), answers)
    }

    @Test
    fun configGateReadsTheStoredConfigOnceTheWorkEnds() {
        // Stored config with switch 1. The work is enqueued under the unique name the gate
        // watches.
        manager.storeService.setConfig(SDKConfig(switch = 1))
        // the worker finds no service, so it keeps the stored config and succeeds
        workManager.enqueueUniqueWork("ConfigSetWorker", ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(ConfigSetWorker::class.java))
        val answers = mutableListOf<Boolean>()

        shouldSetConfig(manager) { answers += it }
        // The answer arrives once the work finishes. The extra 4 s of idling proves the timeout
        // adds nothing afterwards.
        idleUntil { answers.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS)

        assertEquals(listOf(true), answers)
        // A true answer also leaves the manager active with the stored config loaded.
        assertTrue(manager.shouldBeActive)
        assertEquals(1, manager.sdkConfig!!.switch)
    }

    @Test
    fun configGateGivesFalseAfterFourSecondsOfWaitingWork() {
        // The charging constraint keeps this work from running, so the gate can only answer
        // through its timeout.
        val waiting = OneTimeWorkRequest.Builder(ConfigSetWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiresCharging(true).build()).build()
        workManager.enqueueUniqueWork("ConfigSetWorker", ExistingWorkPolicy.REPLACE, waiting)
        val answers = mutableListOf<Boolean>()

        shouldSetConfig(manager) { answers += it }
        // Worked timing: nothing at 3 s, then false once the 4th second passes.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertEquals(emptyList<Boolean>(), answers)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(listOf(false), answers)
    }

    @Test
    fun countrySetupWaitsForTheCountryWorkToEnd() {
        // The country the observer should report once its work succeeds.
        manager.storeService.setDetectedCountry("IN")
        val work = MutableLiveData<WorkInfo>()
        val observer = CountryConfigObserver(work, manager)
        work.observeForever(observer)

        // While the work is RUNNING, countrySetup stays (false, false, null).
        work.value = workInfo(WorkInfo.State.RUNNING)
        assertEquals(Triple(false, false, null), manager.countrySetup)
        work.value = workInfo(WorkInfo.State.SUCCEEDED)
        // On SUCCEEDED the stored country is filled in, and the observer removes itself from the
        // LiveData.
        assertEquals(Triple(true, false, "IN"), manager.countrySetup)
        assertFalse(work.hasObservers())
    }

    private fun workInfo(state: WorkInfo.State) =
        WorkInfo(UUID.randomUUID(), state, Data.EMPTY, emptyList(), Data.EMPTY, 0, 0)

    @Test
    fun openRtbReplyGivesTheFirstBidsImageAndMarkup() {
        val server = serve(
            "/bid" to json("""{"seatbid":[{"bid":[{"iurl":"http://i","adm":"<b>x</b>"}]}]}"""),
            "/noimage" to json("""{"seatbid":[{"bid":[{"adm":"<b>x</b>"}]}]}"""),
            "/nobid" to json("""{"seatbid":[]}"""),
            "/bad" to MockResponse().setBody("not json")
        )
        // Returns the pair given to OpenRtbCallback, or null. The null cases may end without a
        // callback, so they get only a 500 ms wait against 5 s for the others.
        fun fetch(path: String): Pair<String, String>? {
            val latch = CountDownLatch(1)
            var answer: Pair<String, String>? = null
            OkHttpClient().newCall(Request.Builder().url(server.url(path)).build())
                .enqueue(OpenRtbCallback { answer = it; latch.countDown() })
            latch.await(if (path == "/bid" || path == "/noimage") 5000 else 500, TimeUnit.MILLISECONDS)
            return answer
        }
        try {
            // The first bid gives (iurl, adm). A missing iurl becomes "", and an empty seatbid or
            // a non-JSON body gives null.
            assertEquals("http://i" to "<b>x</b>", fetch("/bid"))
            assertEquals("" to "<b>x</b>", fetch("/noimage"))
            assertNull(fetch("/nobid"))
            assertNull(fetch("/bad"))
        } finally {
            // Shut down in finally so a failed assertion still stops the server.
            server.shutdown()
        }
    }

    @Test
    fun fallbackBannerTagBecomesAScriptElement() {
        val fallback = Gson().fromJson("""{"firstlook":1,"banners":[{"tag":"a.js"},{"tag":""}]}""", Fallback::class.java)
        // A non-empty tag is wrapped in a SCRIPT element whose SRC is the tag. An empty tag gives
        // null.
        assertEquals("<SCRIPT language='JavaScript1.1' SRC=\"a.js\" attributionsrc ></SCRIPT>",
            fallback.banners!![0].getScriptSource())
        assertNull(fallback.banners!![1].getScriptSource())
    }

    @Test
    fun logMessagesShowTheirValues() {
        val prebid = Ref.BooleanRef()
        val fetch = FetchDemandMessage(Ref.BooleanRef().apply { element = true }, prebid)
        // prebid is set after the message is built, yet the output says true, so the message reads
        // its refs when invoked.
        prebid.element = true
        assertEquals("Fetch Demand with aps : true and with prebid : true", fetch())
        assertEquals("setConfig:entry- Version:1.2.7", SetConfigMessage())
        // A null argument renders aps as false and prebid as completed.
        assertEquals("Demand fetched aps : false && prebid : completed", DemandFetchedMessage(null)())
        assertEquals("Trying opportunity: active = 1, retrying = true, instant = false", RefreshOpportunityMessage(1, true, false)())
        // The interval values in the message are read from the manager's bannerConfig: passive 60,
        // active 30.
        manager.bannerConfig = BannerConfig(activeRefreshInterval = 30, passiveRefreshInterval = 60)
        assertEquals("startRefreshing: resetVisibleTime: true isPublisherLoad: false timers: null passive : 60 active: 30",
            StartRefreshingMessage(true, false, null, manager)())
    }
}

/*
 * Turns a feed response into a flash-news foreground notification from a background worker. doWork
 * registers the worker with SectionManager when online and returns at once, and the rest runs
 * through callbacks. onAdFetched stores the master feed, timestamp and enabled flag, then queues a
 * request for the feed's default URL. onResponse keeps up to eight detail items, loads each image
 * on the IO dispatcher and passes the built FlashNewsData to FlashNewsForegroundService. The
 * request is only sent from applyMasterFeed, so the fields read while building the payload are set
 * before any response arrives.
 */
package com.ixvevel.np.shared.flashNews

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bumptech.glide.Glide
import com.ixvevel.np.android.volley.Request
import com.ixvevel.np.android.volley.Response
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.nplogger.Logger as NpLogger
import dk.NetworkUtils
import hh.AdFetchResult
import hh.MasterFeed
import jk.AdFetchCallback
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import li.ModelRequest
import ni.ImageUrlHelper
import oh.NewsResponse
import og.NewsItem
import core.RequestManager as RequestQueue
import rj.FlashNewsData
import rj.FlashNewsItem
import managers.SectionManager
import core.RequestManager as VolleyFactory
import helpers.ContentHelper

class FlashNewsWorkManager(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams),
    AdFetchCallback,
    Response.ErrorListener
    , Response.Listener<NewsResponse> {
    private var masterFeed: MasterFeed? = null
    private var cache: RequestQueue? = null
    private var feedUrl: String? = null
    private var latestTimestamp: Long? = null
    // Counts retries for the life of this worker instance and is never reset, so there are at most
    // four retries in total.
    private var retryCount = 0
    private var enabled: Boolean = true
    // The scope is held strongly by this worker, so it stays available while onResponse runs.
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())


    // Returns null when the URL is null or empty, so requestFeed queues nothing. The worker itself
    // is both the success and the error listener for the request.
    private fun createRequest(
        url: String?, forceRefresh: Boolean,
        highPriority: Boolean
    ): Request<NewsResponse>? {
        if (TextUtils.isEmpty(url)) return null
        val request: ModelRequest<NewsResponse> = object : ModelRequest<NewsResponse>(
            NewsResponse::class.java,
            url, this, this
        ) {
            // Each response instance gets the worker's masterFeed as it is when the instance is
            // created, with fromCache and refresh cleared.
            override fun createInstance() = super.createInstance().apply {
                masterFeed = this@FlashNewsWorkManager.masterFeed
                fromCache = false
                refresh = false
            }
        }
        // requestFeed passes true for both flags, so feed requests get IMMEDIATE priority and
        // maxRetries of 1.
        if (highPriority) {
            request.priority = Request.Priority.IMMEDIATE
        }
        if (forceRefresh) {
            request.maxRetries = 1
        }
        return request
    }

    private fun requestFeed(defaultUrl: String?) {
        val request = createRequest(defaultUrl, true, true) ?: return
        getCacheManager().add(request)
    }

    private fun getTopItems(
        responseObject: NewsResponse
    ): List<NewsItem> {
        val newsList: List<NewsItem> = ContentHelper.getDetailItems(responseObject.newsListItems)
        // Keeps at most eight items. For example, 12 detail items give a view of indices 0 to 7,
        // while 5 items are returned as they are.
        return if (newsList.size > 8) newsList.subList(0, 8) else newsList
    }

    private fun buildImageUrl(item: NewsItem): String {
        return ImageUrlHelper.resolve(masterFeed, item.imageUrl)
    }

    private fun buildLabel(item: NewsItem): String {
        val typeLabel = when (item.type) {
            3, 15 -> "Video"
            6, 11 -> "Photo"
            else -> "Article"
        }
        // The type picks the prefix. For example, type 6 titled "Rain" gives "Photo-Rain", and any
        // type not listed gets the "Article" prefix.
        return "$typeLabel-${item.title}"
    }

    private suspend fun buildFlashPayload(newsList: List<NewsItem>): FlashNewsData {
        return withContext(Dispatchers.IO) {
            // Runs on IO because each Glide future.get() blocks until its image loads, and the
            // images load one after another in list order.
            suspendCoroutine<FlashNewsData> { continuation ->
                val items = ArrayList<FlashNewsItem>()
                for (item in newsList) {
                    val future = Glide.with(applicationContext).asBitmap().load(buildImageUrl(item)).submit()
                    val isVideo = item.type == 3 || item.type == 15

                    // A failed image load is logged, and the item is still added with a null
                    // bitmap, so one bad image does not drop the item.
                    val bitmap = try {
                        future.get()
                    } catch (e: Exception) {
                        NpLogger.logException(e)
                        null
                    }

                    items.add(
                        FlashNewsItem(
                            item.uid,
                            item.title as String,
                            bitmap,
                            item.deepLink,
                            isVideo,
                            buildLabel(item)
                        )
                    )
                }
                // A null timestamp falls back to 1.
                continuation.resume(FlashNewsData(items, latestTimestamp ?: 1L, enabled))
            }
        }
    }

    private fun getCacheManager(): RequestQueue {
        if (cache == null) {
            // The queue is created on first use, named after this worker's toString(), and reused
            // for retries.
            cache = VolleyFactory.get(applicationContext).newQueue(toString())
        }
        return cache!!
    }

    private fun applyMasterFeed(data: AdFetchResult) {
        masterFeed = data.masterFeed
        feedUrl = data.config.url
        latestTimestamp = data.settings.timestamp
        enabled = data.settings.enabled
        requestFeed(masterFeed?.defaultUrl)
    }

    private fun retryRequest() {
        // Counts 0 to 3 let a retry through. Once the count reaches 4, later errors no longer
        // retry.
        if (retryCount >= 4) return
        retryCount++
        requestFeed(masterFeed?.defaultUrl)
    }

    private fun startForegroundFlashService(data: FlashNewsData){
        // Failures to start the service are logged and swallowed, so the coroutine ends without a
        // notification.
        try {
            val intent = Intent(applicationContext, FlashNewsForegroundService::class.java)
            intent.putExtra("isInitialization", true)
            intent.putExtra("flashNotificationData", data)
            ContextCompat.startForegroundService(applicationContext, intent)
        }catch (e: Exception){
            NpLogger.logException(e)
        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        // Only errors that carry a network response are retried and logged. Any other error is
        // dropped silently.
        if (error?.networkResponse != null) {
            retryRequest()
            NpLogger.logException(error!!)
        }
    }

    override fun onError(error: Any) {

    }

    override fun onAdFetched(data: AdFetchResult) {
        applyMasterFeed(data)
    }

    override fun onResponse(response: Response<NewsResponse>?, responseObject: NewsResponse) {
        // Nothing happens when the result is null or no detail items remain.
        if (response?.result != null) {
            val topItems = getTopItems(responseObject = responseObject)
            if (topItems.size > 0) {
                // The coroutine starts on Main, but buildFlashPayload moves the image work to IO.
                // The service is then started back on Main.
                scope.launch(Dispatchers.Main){
                    val payload = buildFlashPayload(topItems)
                    startForegroundFlashService(payload)
                }
            }
        }
    }

    override fun doWork(): Result {
        // Registers for callbacks only when online; success is returned either way.
        if (NetworkUtils.isOnline(applicationContext)){
            SectionManager.getInstance(applicationContext).register(this)
        }
        return Result.success()
    }
}

package xj

import al.AdListener2
import al.AdRequest2
import al.AdResponse
import al.AdStateStore
import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.ixvevel.colombia.android.adapters.GoogleNativeAd
import com.ixvevel.colombia.android.service.ColombiaAdManager
import com.ixvevel.colombia.android.service.ItemResponse

/**
 * Holds the app's ad-request state; one instance per process.
 */
class AdRequestController private constructor() {

    private val lifecycleHandler = LifecycleHandler()

    fun getLifecycleHandler(): LifecycleHandler = lifecycleHandler

    private var section: String? = null

    /** The section the user is reading, which ad requests name. */
    fun currentSection(): String? = section

    fun setCurrentSection(section: String?) {
        this.section = section
    }

    /** Type 1 asks for an item ad, type 2 for a banner; requestId groups banners for release. */
    fun createRequest(store: AdStateStore?, type: Int, requestId: Int): AdRequest2 = AdRequest2(store, type, requestId)

    fun createAdRequest(store: AdStateStore?, type: Int, requestId: Int): AdRequest2 = createRequest(store, type, requestId)

    fun sendRequest(context: Context, store: AdStateStore?, request: AdRequest2, listener: AdListener2) =
        loadAd(context, store, request, listener)

    /**
     * Loads the request through Google Ad Manager. A banner answers with its view (kept in the
     * store under the request id), an item ad with an ItemResponse holding the native ad. The
     * answer names the request's key; banner requests count as Ad Manager requests.
     */
    fun loadAd(context: Context, store: AdStateStore?, request: AdRequest2, listener: AdListener2) {
        val key = request.key ?: request.adUnitId
        val banner = request.type == 2
        val response = AdResponse(key, banner)
        val builder = AdLoader.Builder(context, key ?: "")
        if (banner) {
            val sizes = request.adSizes?.map { AdSize(it.width, it.height) }?.toTypedArray() ?: arrayOf()
            builder.forAdManagerAdView({ view ->
                store?.addLoadedAd(request.requestId, view)
                listener.onAdLoaded(response, view)
            }, *sizes)
        } else {
            builder.forNativeAd { ad ->
                val itemResponse = ItemResponse(null, null)
                val item = GoogleNativeAd(ad, ColombiaAdManager.ITEM_TYPE.GAM_NATIVE, true)
                item.clickListener = View.OnClickListener { listener.onAdClicked(item) }
                itemResponse.setPaidItem(item)
                listener.onAdLoaded(response, itemResponse)
            }
        }
        builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                listener.onAdFailed(response, adError.code)
            }
        })
        val adRequest = AdManagerAdRequest.Builder()
        if (!request.requestKey.isNullOrEmpty() && request.requestValue != null) {
            adRequest.addCustomTargeting(request.requestKey, request.requestValue)
        }
        request.customParams.forEach { (k, v) -> if (v != null) adRequest.addCustomTargeting(k, v) }
        builder.build().loadAd(adRequest.build())
    }

    /** Builds the request of an ad host that is answered through adrequest.AdListener2. */
    class RequestBuilder internal constructor(adId: Int) {
        private val request = AdRequest2(null, 2, 0).apply { this.adId = adId }

        fun setAdUnitId(adUnitId: String?) = apply { request.adUnitId = adUnitId }
        fun setTargetingValue(value: String?) = apply { request.targetingValue = value }
        fun setAdFormat(format: Int) = apply { request.adFormat = format }
        fun setAdSource(source: String) = apply { request.adSource = source }
        fun setAdTag(tag: String) = apply { request.adTag = tag }
        fun setSection(section: String?) = apply { request.section = section }
        fun setCustomParams(params: HashMap<String, String?>) = apply {
            request.customParams = HashMap(params.filterValues { it != null }.mapValues { it.value!! })
        }

        fun build(): Request = Request(request)
    }

    class Request internal constructor(val adRequest: AdRequest2) {
        fun load(context: Context, listener: adrequest.AdListener2) {
            getInstance(context).loadAd(context, null, adRequest, object : AdListener2 {
                override fun onAdLoaded(response: AdResponse, ad: Any) = listener.onAdLoaded(response, ad)
                override fun onAdFailed(response: AdResponse, errorCode: Int) = listener.onAdFailedToLoad(response, errorCode)
            })
        }
    }

    /** Follows the process between foreground and background, so requests start only in front. */
    class LifecycleHandler {
        var isInForeground: Boolean = false
            private set

        fun onForeground() {
            isInForeground = true
        }

        fun onBackground() {
            isInForeground = false
        }
    }

    companion object {
        fun requestBuilder(adId: Int): RequestBuilder = RequestBuilder(adId)

        @Volatile
        private var instance: AdRequestController? = null

        @JvmStatic
        fun getInstance(context: Context): AdRequestController =
            instance ?: synchronized(this) { instance ?: AdRequestController().also { instance = it } }
    }
}

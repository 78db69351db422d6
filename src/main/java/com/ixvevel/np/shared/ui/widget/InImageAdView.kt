/*
 * Shows one in-image ad inside this frame for the current content key. configure sets the
 * response-map key and ad slot, and loadAd then either binds a cached item or starts a request.
 * Results are cached per key in a map that AdStateStore holds under responseMapKey. Each entry
 * pairs a finished flag with an optional item. A pending (false, null) entry is written before the
 * request goes out. A failure stores (true, null), and neither kind of entry starts a new request.
 * The view stays hidden until an item is bound, and configure must run before loadAd or nothing
 * loads.
 */
package com.ixvevel.np.shared.ui.widget

import al.AdItemHolder
import al.AdListener2
import al.AdResponse
import al.AdStateStore
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixvevel.colombia.android.service.AdView
import com.ixvevel.colombia.android.service.Item
import com.ixvevel.colombia.android.service.ItemResponse
import com.ixvevel.np.shared.R
import utils.ViewUtils
import java.util.AbstractMap
import xj.AdRequestController
import managers.SectionManager
import helper.AdViewHelper
import zo.DeepLinkNavigator

class InImageAdView : FrameLayout {
    private var colombiaLogo: ImageView? = null
    private var adIcon: LanguageImageView? = null
    private var adTitle: LanguageFontTextView? = null
    private var sponsoredBy: LanguageFontTextView? = null
    private var adContainer: AdView? = null

    private var responseMapKey: String = ""

    /**
     * Last key passed to loadAd; async callbacks bind only while it still matches, so a reused
     * view never shows an ad fetched for an earlier key.
     */
    private var currentKey: String = ""

    private var adSlot: String = ""

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    /**
     * Hidden from construction so nothing appears before an item is bound.
     */
    init {
        ViewUtils.hide(this)
    }

    /**
     * Looks up child views on first use, fills them, registers them with the ad container, commits
     * the item, and only then makes the view visible.
     */
    private fun bindItem(item: Item) {
        initViews()
        adIcon!!.setImageUrl(item.imageUrl)
        adTitle!!.text = item.title
        sponsoredBy!!.text = item.brand

        AdViewHelper.setIconView(adContainer!!, adIcon!!)
        AdViewHelper.setTitleView(adContainer!!, adTitle!!)
        AdViewHelper.setBrandView(adContainer!!, sponsoredBy!!)
        adContainer!!.setColombiaView(colombiaLogo!!)
        adContainer!!.commitItem(item)
        ViewUtils.show(this)
    }

    private fun loadCachedEntry(
        key: String,
        adsRequestManager: AdStateStore
    ): Map.Entry<Boolean, Any?>? {
        // With no slot the cache is treated as empty, matching saveEntry, which also skips writes
        // without a slot.
        if (TextUtils.isEmpty(adSlot))
            return null

        val map: HashMap<String, Map.Entry<Boolean, Any?>>? =
            adsRequestManager.getResponseMap(responseMapKey)
        return map?.get(key)
    }

    private fun initViews() {
        // adContainer doubles as the flag that the lookups already ran.
        if (adContainer != null)
            return

        adContainer = findViewById<AdView>(R.id.ll_ctn_content)
        adIcon = findViewById<LanguageImageView>(R.id.ad_icon)
        adTitle = findViewById<LanguageFontTextView>(R.id.tv_ad_title)
        sponsoredBy = findViewById<LanguageFontTextView>(R.id.tv_sponserdBy)
        colombiaLogo = findViewById<ImageView>(R.id.rcmd_img)
        // The close icon is optional; tapping it hides the whole ad view.
        findViewById<View?>(R.id.closeIcon)?.setOnClickListener {
            ViewUtils.hide(this)
        }
    }

    private fun requestAd(
        key: String,
        adsRequestManager: AdStateStore
    ) {

        // Marks the request as pending so that it is not issued again
        saveEntry(
            key, adsRequestManager, AbstractMap.SimpleEntry(
                false, null
            )
        )

        val adRequestController = AdRequestController.getInstance(context)
        val adRequest = adRequestController.createAdRequest(adsRequestManager, 1, 0)
        adRequest.setAdSlot(adSlot)
        adRequest.setLayoutType(2)

        adRequestController.loadAd(
            context,
            adsRequestManager,
            adRequest,
            object : AdListener2 {

                override fun onAdLoaded(
                    adRequest: AdResponse,
                    adObject: Any
                ) {
                    if (adObject !is ItemResponse) return
                    // A response with no paid or organic items leaves the pending (false, null)
                    // entry in place, so later loadAd calls for this key neither bind nor request
                    // again.
                    if ((adObject.paidItems?.size ?: 0) > 0 || (adObject.organicItems?.size
                            ?: 0) > 0
                    ) {
                        val adItem = AdItemHolder.getItem(adObject)
                        // Stored before binding so any other view using the same store and key
                        // finds the finished item.
                        saveEntry(
                            key, adsRequestManager,
                            AbstractMap.SimpleEntry(
                                true, adItem
                            )
                        )
                        if (currentKey == key) {
                            bindItem(adItem)
                        }
                    }
                }

                override fun onAdFailed(adRequest: AdResponse, code: Int) {
                    // A failed request is stored as finished without an item
                    saveEntry(
                        key, adsRequestManager,
                        AbstractMap.SimpleEntry(
                            true, null
                        )
                    )
                }

                override fun onAdClicked(adObject: Any) {
                    // Clicks are forwarded only when the clicked object is an Item.
                    if (adObject is Item)
                        DeepLinkNavigator.handleAdClick(
                            adsRequestManager, adObject
                        )
                }
            })
    }

    private fun saveEntry(
        key: String,
        adsRequestManager: AdStateStore,
        entry: Map.Entry<Boolean, Any?>
    ) {
        if (TextUtils.isEmpty(adSlot))
            return

        // A new map is created when none exists yet, and the map is written back on every save so
        // the first entry reaches the store.
        val map: HashMap<String, Map.Entry<Boolean, Any?>> = adsRequestManager.getResponseMap(
            responseMapKey
        ) ?: HashMap()
        map[key] = entry
        adsRequestManager.putResponseMap(responseMapKey, map)
    }

    /**
     * Hides first so the previous key's ad is not shown while this key resolves. For example, an
     * absent key requests an ad, a cached item binds at once, and a pending or failed entry leaves
     * the view hidden.
     */
    fun loadAd(key: String, adsRequestManager: AdStateStore) {
        currentKey = key
        ViewUtils.hide(this)
        if (TextUtils.isEmpty(responseMapKey) || TextUtils.isEmpty(adSlot))
            return

        val entry = loadCachedEntry(key, adsRequestManager)
        if (entry == null) {
            requestAd(key, adsRequestManager)
            return
        }

        // Pending and failed entries carry null and return here.
        val response = entry.value as? Item ?: return
        bindItem(response)
    }

    fun configure(context: Context, adResponseMapKey: String) {
        responseMapKey = adResponseMapKey
        // A null slot becomes empty, which turns off both loading and caching.
        adSlot = SectionManager.getInstance(context).inImageAdSlot ?: ""
    }
}

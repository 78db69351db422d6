/*
 * Shows one ad slot that tries a primary and then a secondary ad unit, keeping each unit's request
 * state in an AdStateStore so a rebound view can reuse a pending or finished result.
 * loadAdWithConfig binds the child views, stores the configuration and request key and value, then
 * calls loadAd. loadAd reads the cached entry for the current level and either sends a request,
 * shows the placeholder views, renders the loaded ad, or moves to the next level. The request
 * callbacks write each outcome back into the store and call loadAd again, so every path returns
 * through the same state check.
 */
package com.ixvevel.np.shared.ui.widget;

import al.AdItemHolder;
import al.AdListener2;
import al.AdRequest2;
import al.AdResponse;
import al.AdSizeSpec;
import al.AdStateStore;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bl.AdViewRenderer;

import bo.AdViewUtils;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.shared.R;

import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import lg.AdConfigEntry;

import pi.ConnectivityHelper;

import xj.AdRequestController;
import xj.AdSettings;

import zo.DeepLinkNavigator;

public class MrecAdView extends RelativeLayout implements AdListener2 {

    /**
     * Non-negative id sent with every banner request from this view; nextInt(Integer.MAX_VALUE)
     * yields 0 to MAX_VALUE - 1, and the value is fixed for the view's lifetime.
     */
    private final int requestId = new SecureRandom().nextInt(Integer.MAX_VALUE);
    /**
     * adIndex prefixes every cache key; types 1 and 2 lead to banner requests, type 4 to item
     * requests, and any other type sends nothing.
     */
    private int adIndex, primaryAdType, secondaryAdType;
    private String primaryAdUnit, secondaryAdUnit, requestKey, requestValue;
    private AdStateStore adCache;
    private View banner250View, dfpImageView;
    private ViewGroup parentLayout;
    /**
     * Copied into each AdItemHolder that onAdLoaded builds.
     */
    private boolean refreshEnabled;
    /**
     * Reset by loadAdWithConfig only once both levels failed, so a view that fell back to level 2
     * stays there.
     */
    private int currentLevel = 1;
    /**
     * Selects the full or the default size list for banner requests; bindViews also reads it to
     * hide the title, so it must be set before loadAdWithConfig for the title to match.
     */
    private boolean allAdSizeSupported = false;

    public MrecAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Walks levels 1 and 2: a level with no type or an empty unit, or a completed entry with a
     * null value, increments currentLevel and recurses. For example, if the primary entry is
     * (true, null) and the secondary unit is empty, currentLevel goes 1 to 2 to 3 and the method
     * returns with the placeholder showing.
     */
    private void loadAd() {
        Context context = getContext();
        if (currentLevel > 2 || !AdSettings.getInstance(context).isAdEnabled()) {
            return;
        }

        // The placeholder views are shown before any branch, so an earlier ad layout stays hidden
        // until a loaded ad replaces it.
        showFallbackView();

        int adType = getAdType(currentLevel);
        String adUnit = getAdUnit(currentLevel);
        if (adType == -1 || TextUtils.isEmpty(adUnit)) {
            currentLevel++;
            loadAd();
            return;
        }

        Map.Entry<Boolean, Object> entry = getCachedEntry(adUnit);
        if (entry == null) {
            // Without connectivity no entry is written, so a later loadAd call starts this unit
            // from scratch.
            if (ConnectivityHelper.isConnected()) {
                switch (adType) {
                    case 1:
                    case 2:
                        requestBannerAd(context, adUnit);
                        break;
                    case 4:
                        // The entry is still null here, so displayAd goes straight to requestAd.
                        displayAd(context, adUnit);
                        break;
                }
            }
        } else {
            // A false key marks a request that has not completed yet.
            boolean isFetching = !entry.getKey();
            Object value = entry.getValue();
            if (value == null && !isFetching) {
                // The request at this level failed; fall back to the next level
                currentLevel++;
                loadAd();
            } else {
                if (isFetching) {
                    showFallbackView();
                } else {
                    showLoadedAd(adType, value);
                }
            }
        }
    }

    /**
     * Unlike showLoadedAd, this accepts either a View or an AdItemHolder value and resets the
     * holder position to 0 before rendering.
     */
    private void displayAd(Context context, String adUnit) {
        Map.Entry<Boolean, Object> entry = getCachedEntry(adUnit);
        if (entry == null) {
            requestAd(context, adUnit);
        } else {
            boolean isFetching = !entry.getKey();
            Object value = entry.getValue();
            if (isFetching || value == null) {
                showFallbackView();
            } else {
                if (value instanceof View) {
                    showViewAd((View) value);
                } else if (value instanceof AdItemHolder) {
                    AdItemHolder holder = (AdItemHolder) value;
                    showAdLayout();
                    holder.setRendered(true);
                    holder.setPosition(0);
                    AdViewRenderer.renderAd(parentLayout, adCache, holder);
                }
            }
        }
    }

    private AdSizeSpec[] getAdSizes(Context context) {
        if (allAdSizeSupported) {
            return AdViewUtils.getAllAdSizes(context);
        }
        return AdViewUtils.getDefaultAdSizes(context);
    }

    private String getAdUnit(int adLevel) {
        switch (adLevel) {
            case 1:
                return primaryAdUnit;
            case 2:
                return secondaryAdUnit;
            default:
                return "";
        }
    }

    private int getAdType(int adLevel) {
        switch (adLevel) {
            case 1:
                return primaryAdType;
            case 2:
                return secondaryAdType;
            default:
                return -1;
        }
    }

    // Entry key is false while the request is pending, true once it completed; the value is the ad or null on failure
    private Map.Entry<Boolean, Object> getCachedEntry(String adUnit) {
        // Null means no request was made yet for this unit: the unit is empty, no store is set,
        // the store has no map for this view, or the key is absent.
        if (!TextUtils.isEmpty(adUnit) && adCache != null) {
            Map<String, Map.Entry<Boolean, Object>> storeMap = adCache.getEntries(this);
            if (storeMap != null) {
                // Keys are string concatenations, so adIndex 3 with unit "abc" gives "3abc".
                return storeMap.get(adIndex + adUnit);
            }
        }
        return null;
    }

    private void showAdLayout() {
        banner250View.setVisibility(GONE);
        dfpImageView.setVisibility(GONE);
        parentLayout.setVisibility(VISIBLE);
    }

    /**
     * Must run before any show method, since those dereference the three views found here.
     */
    private void bindViews(int adIndex) {
        parentLayout = findViewById(R.id.ll_parent);
        banner250View = findViewById(R.id.ad250);
        dfpImageView = findViewById(R.id.dfp_ad_image);
        this.adIndex = adIndex;
        findViewById(R.id.tv_ad_title).setVisibility(allAdSizeSupported ? GONE : VISIBLE);
    }

    private void removeCachedEntry(String adUnit) {
        if (!TextUtils.isEmpty(adUnit) && adCache != null) {
            Map<String, Map.Entry<Boolean, Object>> storeMap = adCache.getEntries(this);
            if (storeMap != null) {
                storeMap.remove(adIndex + adUnit);
            }
        }
    }

    private void clearCachedAds() {
        removeCachedEntry(primaryAdUnit);
        removeCachedEntry(secondaryAdUnit);
    }

    /**
     * Marks the unit pending with (false, null) before sending, so a loadAd call during the
     * request shows the placeholder instead of sending the request again.
     */
    private void requestAd(Context context, String adUnit) {
        if (!TextUtils.isEmpty(adUnit)) {
            putCachedEntry(adUnit, new AbstractMap.SimpleEntry<>(false, null));
            AdRequestController requestController = AdRequestController.getInstance(context);
            AdRequest2 request = requestController.createRequest(adCache, 1, 0);
            request.setAdUnit(adUnit);
            dispatchRequest(context, requestController, request);
        }
    }

    /**
     * Same pending mark as requestAd, but built with the 2 argument and requestId, and carrying
     * the size list and ad type 3.
     */
    private void requestBannerAd(Context context, String adUnit) {
        if (!TextUtils.isEmpty(adUnit)) {
            AdRequestController requestController = AdRequestController.getInstance(context);

            putCachedEntry(adUnit, new AbstractMap.SimpleEntry<>(false, null));

            AdRequest2 request = requestController.createRequest(adCache, 2, requestId);
            request.setAdSizes(getAdSizes(context));

            request.setAdUnit(adUnit);
            request.setAdType(3);

            dispatchRequest(context, requestController, request);
        }
    }

    /**
     * Reads this view's map, creates one if none exists, stores the entry and saves the map back;
     * with no store set the entry is dropped.
     */
    private void putCachedEntry(String adUnit, Map.Entry<Boolean, Object> adEntry) {
        if (!TextUtils.isEmpty(adUnit) && adCache != null) {
            HashMap<String, Map.Entry<Boolean, Object>> storeMap = adCache.getEntries(this);
            if (storeMap == null) {
                storeMap = new HashMap<>();
            }
            storeMap.put(adIndex + adUnit, adEntry);
            adCache.saveEntries(this, storeMap);
        }
    }

    /**
     * The views are bound even when configuration is null, in which case the units and types from
     * an earlier call stay in place.
     */
    private void applyConfig(AdConfigEntry configuration, int adIndex) {
        bindViews(adIndex);
        if (configuration == null) {
            return;
        }
        primaryAdUnit = configuration.getPrimaryAdUnit();
        primaryAdType = configuration.getPrimaryAdType();
        secondaryAdUnit = configuration.getSecondaryAdUnit();
        secondaryAdType = configuration.getSecondaryAdType();
    }

    private void showFallbackView() {
        banner250View.setVisibility(VISIBLE);
        dfpImageView.setVisibility(VISIBLE);
        parentLayout.setVisibility(GONE);
    }

    /**
     * Called only for completed entries with a non-null value; the casts rely on onAdLoaded
     * storing the raw View for types 1 and 2 and an AdItemHolder for type 4.
     */
    private void showLoadedAd(int adType, Object value) {
        switch (adType) {
            case 1:
            case 2:
                showViewAd((View) value);
                break;
            case 4:
                showAdLayout();
                AdItemHolder holder = (AdItemHolder) value;
                holder.setRendered(true);
                AdViewRenderer.renderAd(parentLayout, adCache, holder);
                break;
        }
    }

    private void showViewAd(View value) {
        showAdLayout();
        // showAdLayout has already shown parentLayout; attachAdView then places the loaded view
        // inside it.
        if (value != null) {
            parentLayout.setVisibility(VISIBLE);
            AdViewUtils.attachAdView(value, parentLayout);
        }
    }

    /**
     * Every request carries the key and value given to loadAdWithConfig, and this view receives
     * the callbacks.
     */
    private void dispatchRequest(Context context, AdRequestController requestController, AdRequest2 request) {
        request.setRequestKey(requestKey);
        request.setRequestValue(requestValue);
        requestController.sendRequest(context, adCache, request, this);
    }

    @Override
    public void onAdItem(Object adItem) {
        // Only Item objects are passed on, together with the store.
        if (adItem instanceof Item) {
            DeepLinkNavigator.handleItem(adCache, adItem);
        }
    }

    @Override
    public void onAdLoaded(AdResponse adResponse, Object adItem) {
        if (adItem instanceof ItemResponse) {
            ItemResponse itemResponse = (ItemResponse) adItem;
            // A response with neither paid nor organic items returns without writing, so the entry
            // stays pending and the slot keeps the placeholder.
            if ((itemResponse.getPaidItems() != null && itemResponse.getPaidItems().size() > 0) || (itemResponse.getOrganicItems() != null && itemResponse.getOrganicItems().size() > 0)) {
                AdItemHolder holder = new AdItemHolder();
                holder.setResponse(itemResponse);
                holder.setPosition(0);
                holder.setRefreshEnabled(refreshEnabled);
                putCachedEntry(adResponse.getKey(), new AbstractMap.SimpleEntry<>(true, holder));
            } else {
                return;
            }
        } else {
            putCachedEntry(adResponse.getKey(), new AbstractMap.SimpleEntry<>(true, adItem));
        }

        // Runs the level walk again so the stored result is displayed.
        loadAd();
    }

    @Override
    public void onAdFailed(AdResponse adResponse, int adType) {
        // These failures store (true, null), which makes loadAd move to the next level; other
        // failures remove the entry, so the same unit is requested again on the next loadAd call.
        if (adResponse.isGAMRequest()) {
            putCachedEntry(adResponse.getKey(), new AbstractMap.SimpleEntry<Boolean, Object>(true, null));
            loadAd();
        } else
            removeCachedEntry(adResponse.getKey());
    }


    /**
     * applyConfig and the store assignment must come before clearCachedAds, because removal needs
     * the units, adIndex and store set here.
     */
    public void loadAdWithConfig(AdStateStore adCache, AdConfigEntry configuration,
                                 String productKey, String pageUrl, boolean refresh,
                                 boolean loadFreshAd, int adIndex) {
        applyConfig(configuration, adIndex);
        this.requestKey = productKey;
        this.requestValue = pageUrl;
        this.refreshEnabled = refresh;
        this.adCache = adCache;
        // Removes both levels' entries for this adIndex, so loadAd below requests them again.
        if (loadFreshAd) {
            clearCachedAds();
        }
        if (currentLevel > 2) {
            currentLevel = 1;
        }
        loadAd();
    }

    public void setAllAdSizeSupported(boolean allAdSizeSupported) {
        this.allAdSizeSupported = allAdSizeSupported;
    }
}

/*
 * Shows a bottom ad slot that walks a three-tier waterfall of ad codes (primary, secondary,
 * tertiary), requesting a tier only when the one before it has no ad, and hides itself while the
 * current tier is pending or empty. Per-tier state lives in the shared AdStateStore as a map from
 * the (optionally prefixed) ad code to an entry. The entry's boolean says a result has arrived,
 * and its value is the ad View, an AdItemHolder or null. Successful loads, GAM failures and the
 * close click re-enter the walk at showPrimaryAd or showSecondary, so the stored map decides what
 * is shown. Nothing is fetched or shown until init, initWithKeyPrefix or initFromConfig runs.
 * Showing an ad restarts the timed refresh, which clears the entries and walks again from the
 * primary tier.
 */
package com.ixvevel.np.shared.ui.widget;

import al.AdItemHolder;
import al.AdListener2;
import al.AdRequest2;
import al.AdResponse;
import al.AdSizeSpec;
import al.AdStateStore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import bl.AdViewRenderer;
import bo.AdUtils;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.nplogger.Logger;
import com.ixvevel.np.shared.R;

import hh.AdFetchResult;

import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import jk.AdFetchCallback;

import lg.AdConfigEntry;
import lg.AdConfigSet;

import xj.AdRequestController;
import xj.AdSettings;
import managers.SectionManager;

import zo.DeepLinkNavigator;

public class BottomBackFillAdView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Random non-negative id that tags the sized ad requests made by requestAd; releaseAd uses it
     * to free them in the store.
     */
    private final int requestId;
    private AdStateStore adManager;
    private String primaryKey;
    private String secondaryKey;
    private String tertiaryKey;
    private String adUnitId;
    private ViewGroup adContainer;
    private View closeIcon;
    /**
     * Optional prefix set by initWithKeyPrefix; prefixKey prepends it to every ad code before the
     * code touches the state map.
     */
    private String keyPrefix;
    private Handler handler;
    private int adPosition;
    private String sectionId;
    /**
     * Set by pauseRefresh and cleared only by resumeRefresh when an ad is shown; while set,
     * scheduleRefresh posts nothing and a queued refreshAd returns at once.
     */
    private boolean refreshPaused;
    /**
     * Refresh interval in seconds from the fetched config; zero or less disables the timed
     * refresh.
     */
    private long refreshSeconds;

    public BottomBackFillAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        requestId = new SecureRandom().nextInt(Integer.MAX_VALUE);
        refreshSeconds = 0;
        // Hides the view from the start; if child views are not attached yet the container lookup
        // stays null and attachCloseListener retries it.
        findViews();
    }

    /**
     * Entry states: absent means not yet requested, (false, null) a pending request, (true, null)
     * finished without an ad, and (true, ad) ready to show.
     */
    private void showPrimaryAd() {
        if (!TextUtils.isEmpty(primaryKey)) {
            Map.Entry<Boolean, Object> primaryEntry = lookupEntry(primaryKey);
            if (primaryEntry == null) {
                // requestAd stores a pending entry first, so a second walk before the callback
                // hides the view instead of requesting again.
                requestAd(primaryKey, true, false);
            } else {
                boolean primaryHidden = !primaryEntry.getKey();
                Object primaryObj = primaryEntry.getValue();
                // A finished primary with no ad falls through to the secondary tier only when a
                // tertiary code is configured; without one the view is hidden.
                if (primaryObj == null && !primaryHidden && !TextUtils.isEmpty(tertiaryKey)) {
                    showSecondary();
                } else {
                    if (primaryHidden || primaryObj == null) {
                        // Covers a pending request as well as a finished empty one; a ready value
                        // that is not a View leaves the view as it is.
                        setVisibility(GONE);
                    } else if (primaryObj instanceof View) {
                        showViewAd((View) primaryObj, true);
                    }
                }
            }
        } else {
            showSecondary();
        }
    }

    /**
     * Same entry rules as the primary tier, one step down: an empty secondary code skips to the
     * tertiary tier, and a ready View is shown without the close icon.
     */
    private void showSecondary() {
        if (!TextUtils.isEmpty(secondaryKey)) {
            Map.Entry<Boolean, Object> secEntry = lookupEntry(secondaryKey);
            if (secEntry == null) {
                requestAd(secondaryKey, false, false);
            } else {
                boolean secHidden = !secEntry.getKey();
                Object secObj = secEntry.getValue();
                if (secObj == null && !secHidden && !TextUtils.isEmpty(tertiaryKey)) {
                    showTertiary();
                } else {
                    if (!secHidden && secObj != null) {
                        if (secObj instanceof View) {
                            showViewAd((View) secObj, false);
                        }
                    } else {
                        setVisibility(GONE);
                    }
                }
            }
        } else {
            showTertiary();
        }
    }

    /**
     * The last tier renders only AdItemHolder values through AdViewRenderer; an empty tertiary
     * code leaves visibility unchanged, and a pending or empty entry hides the view.
     */
    private void showTertiary() {
        if (!TextUtils.isEmpty(tertiaryKey)) {
            Map.Entry<Boolean, Object> tserEntry = lookupEntry(tertiaryKey);
            if (tserEntry == null) {
                requestTertiaryAd();
            } else {
                boolean tserHidden = !tserEntry.getKey();
                Object tserObj = tserEntry.getValue();
                if (!tserHidden && tserObj != null) {
                    if (tserObj instanceof AdItemHolder) {
                        closeIcon.setVisibility(GONE);
                        setVisibility(VISIBLE);
                        AdItemHolder holder = (AdItemHolder) tserObj;
                        holder.setDisplayed(true);
                        holder.setViewType(2);
                        AdViewRenderer.renderAd(adContainer, adManager, holder);
                        resumeRefresh();
                    }
                } else {
                    setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Returns the ad code whose source type equals source, checking the first slot before the
     * second, or null when neither matches. Example: first type 4 and second type 1 give the
     * second code for source 1 and the first code for source 4.
     */
    private String pickKeyValue(AdConfigEntry entry, int source) {
        if (entry == null) {
            return null;
        }
        String sid = null;
        if (source == entry.getFirstSourceType()) {
            sid = entry.getFirstAdCode();
        } else {
            int src2 = entry.getSecondSourceType();
            if (source == src2) {
                sid = entry.getSecondAdCode();
            }
        }
        return sid;
    }

    private String prefixKey(String key) {
        if (TextUtils.isEmpty(keyPrefix)) {
            return key;
        }
        // Example: prefix "3" and key "abc" give "3abc".
        return keyPrefix + key;
    }

    /**
     * Null for an empty key, an unset store or no map; callers read null as not yet requested and
     * start a request.
     */
    private Map.Entry<Boolean, Object> lookupEntry(String key) {
        if (!TextUtils.isEmpty(key) && adManager != null) {
            HashMap<String, Map.Entry<Boolean, Object>> cache = adManager.getAdStates(this);
            if (cache != null) {
                return cache.get(prefixKey(key));
            }
        }
        return null;
    }

    private void resumeRefresh() {
        refreshPaused = false;
        scheduleRefresh();
    }

    private void attachCloseListener() {
        findViews();
        if (closeIcon != null) {
            closeIcon.setOnClickListener(this);
        }
    }

    private void findViews() {
        // Once the container is found, later calls do nothing, so attachCloseListener does not
        // hide the view again.
        if (adContainer != null) {
            return;
        }
        adContainer = findViewById(R.id.containerId);
        closeIcon = findViewById(R.id.closeIcon);
        setVisibility(GONE);
    }

    private void refreshAd() {
        if (refreshPaused) {
            return;
        }
        // With all three entries gone, showPrimaryAd finds nothing cached and requests the
        // waterfall again from the primary tier.
        clearAllEntries();
        showPrimaryAd();
    }

    private void fetchAdConfig() {
        final AdFetchCallback callback = new AdFetchCallback() {
            // Guards against a second delivery; it is set only after the ads-enabled check, so a
            // callback while ads are off does not block a later one.
            private boolean loaded;

            @Override
            public void onFetched(AdFetchResult result) {
                if (loaded) {
                    return;
                }
                if (!AdSettings.getInstance(getContext()).isAdEnabled()) {
                    return;
                }
                loaded = true;
                AdConfigSet configSet = result.getAdConfigSet();
                // The interval is taken even when no config entry exists for this position.
                refreshSeconds = configSet.getRefreshInterval(adPosition);
                AdConfigEntry entry = AdUtils.getAdConfigEntry(getContext(), adPosition, sectionId, false);
                if (entry == null) {
                    return;
                }
                // The primary code is used only when the config set enables it; otherwise the walk
                // starts at the secondary tier.
                primaryKey = configSet.isPrimaryAdEnabled() ? entry.getPrimaryAdCode() : null;
                secondaryKey = pickKeyValue(entry, 1);
                tertiaryKey = pickKeyValue(entry, 4);
                showPrimaryAd();
            }

            @Override
            public void onFailed(Object o) {
            }
        };
        SectionManager.getInstance(getContext()).fetchAdConfig(callback);
    }

    private void removeEntry(String key) {
        if (!TextUtils.isEmpty(key) && adManager != null) {
            HashMap<String, Map.Entry<Boolean, Object>> cache = adManager.getAdStates(this);
            if (cache != null) {
                cache.remove(prefixKey(key));
                adManager.setAdStates(this, cache);
            }
        }
    }

    /**
     * Uses whatever codes are current, so in init it clears the previous configuration's entries
     * before new codes are fetched.
     */
    private void clearAllEntries() {
        removeEntry(primaryKey);
        removeEntry(secondaryKey);
        removeEntry(tertiaryKey);
    }

    private void requestTertiaryAd() {
        if (!TextUtils.isEmpty(tertiaryKey)) {
            // Marked pending before loading, like requestAd. This request gets type 1, id 0 and no
            // sizes, unlike the sized type 2 requests of the other tiers.
            storeEntry(tertiaryKey, new AbstractMap.SimpleEntry<>(false, null));
            AdRequestController configManager = AdRequestController.getInstance(getContext());
            AdRequest2 request = configManager.createRequest(adManager, 1, 0);
            request.setAdCode(tertiaryKey);
            loadAd(getContext(), configManager, request, tertiaryKey, false);
        }
    }

    /**
     * isPrimary only selects the ad sizes; comeFromPrimary becomes loadAd's isPrimary flag, so
     * true makes the load callbacks continue at the secondary tier instead of restarting at the
     * primary one.
     */
    private void requestAd(String key, boolean isPrimary, boolean comeFromPrimary) {
        if (!TextUtils.isEmpty(key)) {
            AdSizeSpec[] sizes = AdUtils.getAdSizes(getContext(), isPrimary);
            AdRequestController c = AdRequestController.getInstance(getContext());
            storeEntry(key, new AbstractMap.SimpleEntry<>(false, null));
            AdRequest2 request = c.createRequest(adManager, 2, requestId);
            request.setAdSizes(sizes);
            request.setAdCode(key);
            loadAd(getContext(), c, request, key, comeFromPrimary);
        }
    }

    /**
     * Creates the map when the store has none and writes it back; without a key or store it does
     * nothing, so later lookups keep returning null.
     */
    private void storeEntry(String key, Map.Entry<Boolean, Object> entry) {
        if (!TextUtils.isEmpty(key) && adManager != null) {
            HashMap<String, Map.Entry<Boolean, Object>> cache = adManager.getAdStates(this);
            if (cache == null) {
                cache = new HashMap<>();
            }
            cache.put(prefixKey(key), entry);
            adManager.setAdStates(this, cache);
        }
    }

    private void showViewAd(View adView, boolean isFromPrimary) {
        if (adView == null) {
            return;
        }
        setVisibility(VISIBLE);
        // The close icon appears only for primary ads; clicking it runs onClick.
        closeIcon.setVisibility(isFromPrimary ? VISIBLE : GONE);
        AdUtils.addAdView(adView, adContainer);
        resumeRefresh();
    }

    /**
     * Drops any queued refresh before posting, so this handler holds at most one. Example: an
     * interval of 30 posts refreshAd after 30000 ms on the main looper.
     */
    private void scheduleRefresh() {
        try {
            if (refreshPaused) {
                return;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (refreshSeconds <= 0) {
                return;
            }
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            final BottomBackFillAdView view = this;
            handler.postDelayed(() -> view.refreshAd(), refreshSeconds * 1000L);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Drops the queued refresh and blocks new ones until an ad is shown again.
     */
    private void pauseRefresh() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        refreshPaused = true;
    }

    /**
     * A queued refresh is dropped while the view is off its window and scheduled again when it is
     * back, so a removed view neither stays held by the handler nor keeps requesting ads.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the refresh dropped on detach; does nothing while paused or with no interval.
        scheduleRefresh();
    }

    private void loadAd(Context context, AdRequestController configManager, AdRequest2 request, String key
            , boolean isPrimary) {
        // Every load carries this view's ad unit id and ad type 2, whatever the request had
        // before.
        request.setAdUnitId(adUnitId);
        request.setAdType(2);
        configManager.loadAd(context, adManager, request, new AdListener2() {
            @Override
            public void onItemClick(Object tag) {
                if (tag instanceof Item) {
                    DeepLinkNavigator.openItem(adManager, tag);
                }
            }

            @Override
            public void onAdLoaded(final AdResponse request, Object adObj) {
                // An ItemResponse is wrapped in an AdItemHolder only when it has paid or organic
                // items; one with neither stores nothing and leaves the pending entry in place.
                if (adObj instanceof ItemResponse) {
                    ItemResponse itemResponse = (ItemResponse) adObj;
                    if ((itemResponse.getPaidItems() != null && itemResponse.getPaidItems().size() > 0) ||
                            (itemResponse.getOrganicItems() != null && itemResponse.getOrganicItems().size() > 0)) {
                        AdItemHolder holder = new AdItemHolder();
                        holder.setItemResponse(itemResponse);
                        holder.setLoaded(true);
                        holder.setViewType(2);
                        storeEntry(key, new AbstractMap.SimpleEntry<>(true, holder));

                        showPrimaryAd();
                    }
                } else {
                    // Any other object, View or not, is stored as ready; isPrimary then picks
                    // where the walk resumes.
                    storeEntry(key, new AbstractMap.SimpleEntry<>(true, adObj));
                    if (isPrimary) {
                        showSecondary();
                    } else {
                        showPrimaryAd();
                    }
                }
            }

            @Override
            public void onAdFailed(final AdResponse request, int errorCode) {
                // A GAM failure is recorded as finished without an ad so the walk moves on. Any
                // other failure forgets the entry and hides the view, so the next walk requests
                // that code again.
                if (request.isGAMRequest()) {
                    storeEntry(key, new AbstractMap.SimpleEntry<>(true, null));
                    if (isPrimary) {
                        showSecondary();
                    } else {
                        showPrimaryAd();
                    }
                } else {
                    removeEntry(key);
                    setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Frees the ads tagged with this view's requestId; does nothing before an init sets the store.
     */
    public void releaseAd() {
        if (adManager == null) {
            return;
        }
        adManager.releaseAds(requestId);
    }

    /**
     * Does nothing when ads are disabled, leaving any earlier store and codes in place. Otherwise
     * it pauses refresh and clears old entries before the asynchronous config fetch sets new codes
     * and starts the walk.
     */
    public void init(AdStateStore adStateStore, String sectionId, String adUnitId
            , int adPosition) {
        if (!AdSettings.getInstance(getContext()).isAdEnabled()) {
            return;
        }
        adManager = adStateStore;
        this.adUnitId = adUnitId;
        this.sectionId = sectionId;
        this.adPosition = adPosition;

        attachCloseListener();
        pauseRefresh();
        clearAllEntries();
        fetchAdConfig();
    }

    public void initWithKeyPrefix(AdStateStore adStateStore, String sectionId, String adUnitId
            , int adPosition, int prefix) {
        // Set before init runs, so the entries cleared and created there use the prefix.
        keyPrefix = String.valueOf(prefix);
        init(adStateStore, sectionId, adUnitId, adPosition);
    }

    /**
     * Takes codes straight from the given entry and clears no cached entries, so results already
     * stored for these codes are shown without new requests. The store is set even when the entry
     * is null, and the refresh interval is not changed.
     */
    public void initFromConfig(AdStateStore adStateStore, AdConfigEntry entry) {
        if (!AdSettings.getInstance(getContext()).isAdEnabled()) {
            return;
        }
        adManager = adStateStore;
        if (entry == null) {
            return;
        }
        primaryKey = SectionManager.getAdConfigSet(getContext()).isPrimaryAdEnabled() ? entry.getPrimaryAdCode() : null;
        secondaryKey = pickKeyValue(entry, 1);
        tertiaryKey = pickKeyValue(entry, 4);

        attachCloseListener();
        pauseRefresh();
        showPrimaryAd();
    }

    @Override
    public void onClick(View view) {
        // Marks the primary tier finished without an ad and requests the secondary code; the true
        // flag makes its callback continue at the secondary tier.
        setVisibility(GONE);
        storeEntry(primaryKey, new AbstractMap.SimpleEntry<>(true, null));
        requestAd(secondaryKey, false, true);
    }
}

/*
 * Runs one ad load through the Google Mobile Ads AdLoader for a single item and turns its outcome
 * into exactly one result: a native ad, a banner view, a load failure or a timeout. requestGAM
 * creates a GamTimeoutTimer and three listeners that all share it; whichever outcome arrives first
 * cancels the timer or marks it done, so any later callback sees isDone() true and either returns
 * or destroys the late ad. Each of the four outcome paths ends by calling removeRequest, which
 * unregisters this object from its RemoveGAMRequestListener and then runs clear(). clear() must
 * come last because it nulls the fields every callback reads.
 */
package com.ixvevel.colombia.android.adapters;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.service.AdRequestResponse;
import com.ixvevel.colombia.android.service.AdSize;
import com.ixvevel.colombia.android.service.BaseAdRequest;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.ItemResponse;

import adcore.AdConfig;
import adcore.AdContext;
import adutil.TextChecks;

class GAMRequest {

    /**
     * Set by the constructor and nulled by clear(), so removeRequest notifies it at most once per
     * request.
     */
    private RemoveGAMRequestListener removeGAMRequestListener;
    private GamAdListener adListener;
    private GamNativeListener onNativeAdLoadedListener;
    private GamBannerListener adManagerAdViewLoadedListener;
    /**
     * The one timer shared by all three listeners; its done flag decides which outcome is
     * reported.
     */
    private GamTimeoutTimer countDownTimer;

    public GAMRequest(RemoveGAMRequestListener listener) {
        removeGAMRequestListener = listener;
    }

    /**
     * Cancels the timer first so onFinish cannot report after the listeners lose their references.
     * release() then sets cancelled on each listener, and every callback tests cancelled before
     * touching its nulled timer, so a late ad is destroyed instead of delivered. A second call
     * does nothing more, since every field is null after the first.
     */
    public void clear() {
        if (null != countDownTimer) {
            countDownTimer.dispose();
        }
        if (null != adListener) {
            adListener.release();
        }
        if (null != onNativeAdLoadedListener) {
            onNativeAdLoadedListener.release();
        }
        if (null != adManagerAdViewLoadedListener) {
            adManagerAdViewLoadedListener.release();
        }
        onNativeAdLoadedListener = null;
        adManagerAdViewLoadedListener = null;
        adListener = null;
        countDownTimer = null;
        removeGAMRequestListener = null;
    }

    /**
     * colombiaAdManager comes from itemResponse.getAdManager() and may be null; then the adapter's
     * map is left alone, but clear() still runs.
     */
    public void removeRequest(ColombiaAdManager colombiaAdManager) {
        if (null != removeGAMRequestListener && null != colombiaAdManager) {
            removeGAMRequestListener.removeRequest(colombiaAdManager, this);
        }
        clear();
    }

    /**
     * The unit id and sizes are checked before any timer or listener exists, so those two failures
     * call onItemFailed synchronously and leave nothing to clear.
     */
    public void requestGAM(BaseAdRequest request, ItemResponse itemResponse, AdRequestResponse.ResponseListener adRequestResponseListener, String adUnitId, AdSize[] adSizeList) {
        Log.internal("Col:aos:7.2.0", "GAM ad request initiated");
        if (TextChecks.isEmpty(adUnitId)) {
            adRequestResponseListener.onItemFailed((ColombiaAdRequest) request, itemResponse, new Exception("GAM error: empty google placement id"));
            return;
        }

        com.google.android.gms.ads.AdSize[] adSizes = GAMUtils.getAdSizeFromGAM(adSizeList);
        if (null == adSizes) {
            adRequestResponseListener.onItemFailed((ColombiaAdRequest) request, itemResponse, new Exception("GAM error: Invalid or null AdSize"));
            return;
        }
        // The countdown length is AdConfig.getGamTimeout() in milliseconds, as CountDownTimer
        // takes them, with 100 ms ticks; onTick is empty, so only onFinish matters.
        countDownTimer = new GamTimeoutTimer(AdConfig.getGamTimeout(), 100, adRequestResponseListener, itemResponse, request, this);
        onNativeAdLoadedListener = new GamNativeListener(countDownTimer, itemResponse, request, this);
        adManagerAdViewLoadedListener = new GamBannerListener(countDownTimer, itemResponse, request, this);
        adListener = new GamAdListener(countDownTimer, itemResponse, request, adRequestResponseListener, this);

        // A single loader accepts either a native ad or a banner of the given sizes; the served
        // format picks the native or banner listener, and failures go to adListener.
        AdLoader gamAdLoader = new AdLoader.Builder(AdContext.getAppContext(), adUnitId).forNativeAd(onNativeAdLoadedListener).forAdManagerAdView(adManagerAdViewLoadedListener, adSizes).withAdListener(adListener).withAdManagerAdViewOptions(new AdManagerAdViewOptions.Builder().build()).build();
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        String[] customTargetingArray = GAMUtils.getGam(itemResponse);
        // Targeting is added only when getGam returns at least two non-empty strings, used as key
        // [0] and value [1]; e.g. {"k","v"} adds k=v, while {"k",""} or {"k"} adds nothing.
        if (null != customTargetingArray && customTargetingArray.length > 1 && !customTargetingArray[0].isEmpty() && !customTargetingArray[1].isEmpty()) {
            builder.addCustomTargeting(customTargetingArray[0], customTargetingArray[1]);
        }
        gamAdLoader.loadAd(builder.build());
        // Started after loadAd is issued, so the timeout counts from the request.
        countDownTimer.start();
    }

    /**
     * Serves both as the timeout and as the shared "answered" flag; setDone and isDone are
     * synchronized so listener callbacks and onFinish read the same value.
     */
    public static class GamTimeoutTimer extends CountDownTimer {
        public AdRequestResponse.ResponseListener callback;
        public ItemResponse itemResponse;
        public BaseAdRequest request;
        public GAMRequest gamRequest;
        public boolean done = false;

        public GamTimeoutTimer(long timeRemaining, long interval, AdRequestResponse.ResponseListener adRequestResponseListener, ItemResponse itemResponse, BaseAdRequest request, GAMRequest gamRequest) {
            super(timeRemaining, interval);
            this.callback = adRequestResponseListener;
            this.itemResponse = itemResponse;
            this.request = request;
            this.gamRequest = gamRequest;
        }

        public synchronized void setDone(boolean isDone) {
            done = isDone;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Stops the countdown and marks the request answered, so any listener callback that
         * arrives afterwards is ignored.
         */
        public void cancelTimer() {
            try {
                this.cancel();
                setDone(true);
            } catch (Exception ignored) {
            }
        }

        /**
         * Drops its references to the callback, request, response and owner, so the timer no
         * longer keeps them reachable.
         */
        public void dispose() {
            cancelTimer();
            callback = null;
            request = null;
            itemResponse = null;
            gamRequest = null;
        }

        public synchronized boolean isDone() {
            return done;
        }

        /**
         * Reached only if no listener cancelled the countdown. It marks done first so a late ad is
         * destroyed, reports failure with the configured timeout in the message, then unregisters.
         * Exceptions are swallowed.
         */
        @Override
        public void onFinish() {
            try {
                this.setDone(true);
                android.util.Log.i("Col:aos:7.2.0", "GAM request force timeout");
                callback.onItemFailed((ColombiaAdRequest) request, itemResponse, new Exception("GAM timeout: " + AdConfig.getGamTimeout()));
                gamRequest.removeRequest(itemResponse.getAdManager());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Handles load failures only; successful loads reach the native and banner listeners.
     */
    public static class GamAdListener extends AdListener {
        public GamTimeoutTimer timer;
        public ItemResponse itemResponse;
        public BaseAdRequest request;
        public boolean cancelled = false;
        public AdRequestResponse.ResponseListener callback;
        public GAMRequest gamRequest;

        public GamAdListener(GamTimeoutTimer countDownTimer, ItemResponse itemResponse, BaseAdRequest request, AdRequestResponse.ResponseListener callback, GAMRequest gamRequest) {
            this.timer = countDownTimer;
            this.itemResponse = itemResponse;
            this.request = request;
            this.callback = callback;
            this.gamRequest = gamRequest;
        }

        public void release() {
            cancelled = true;
            timer = null;
            request = null;
            itemResponse = null;
            callback = null;
            gamRequest = null;
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            try {
                // cancelled covers a cleared request, and timer.isDone() covers one already
                // answered by a load or the timeout, so only the first outcome is reported.
                if (cancelled || timer.isDone()) {
                    return;
                }
                // Cancelled before reporting so that a timeout cannot also fire for this request.
                timer.cancelTimer();
                AdContext.report(AdConfig.getGamFailureKey());
                callback.onItemFailed((ColombiaAdRequest) request, itemResponse, new Exception(null == adError ? "GAM error callback" : adError.getMessage()));
                gamRequest.removeRequest(itemResponse.getAdManager());
            } catch (Exception ex) {
                Log.internal("Col:aos:7.2.0", "Error in onAdFailedToLoad callback. Msg = " + ex.getMessage());
            }
        }
    }

    /**
     * Delivers a served native ad, unless the request was already cleared or answered.
     */
    public static class GamNativeListener implements NativeAd.OnNativeAdLoadedListener {
        public GamTimeoutTimer timer;
        public ItemResponse itemResponse;
        public BaseAdRequest request;
        public boolean cancelled = false;
        public GAMRequest gamRequest;

        public GamNativeListener(GamTimeoutTimer timer, ItemResponse itemResponse, BaseAdRequest request, GAMRequest gamRequest) {
            this.timer = timer;
            this.itemResponse = itemResponse;
            this.request = request;
            this.gamRequest = gamRequest;
        }

        public void release() {
            cancelled = true;
            timer = null;
            request = null;
            itemResponse = null;
            gamRequest = null;
        }

        @Override
        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
            try {
                Log.internal("Col:aos:7.2.0", "GAM native ad loaded");
                // A native ad that loses the race is destroyed rather than left undelivered.
                if (cancelled || timer.isDone()) {
                    if (null != nativeAd) {
                        nativeAd.destroy();
                    }
                } else {
                    // Cancelling before publishing marks the request answered for the timeout and
                    // for the other listeners.
                    timer.cancelTimer();
                    itemResponse.setAdNtwkId("3793");
                    GoogleNativeAd googleNativeAd = new GoogleNativeAd(nativeAd, ColombiaAdManager.ITEM_TYPE.GAM_NATIVE, Boolean.TRUE);
                    googleNativeAd.setItemResponse(itemResponse);
                    // The wrapper and the item response are linked both ways, then the item is
                    // announced on the main thread through GAMUtils.
                    itemResponse.setPaidItem(googleNativeAd);
                    GAMUtils.onItemLoadedOnMainThread(request, itemResponse);
                    gamRequest.removeRequest(itemResponse.getAdManager());
                }
            } catch (Exception ex) {
                Log.internal("Col:aos:7.2.0", "Error in onNativeAdLoaded callback. Msg = " + ex.getMessage());
            }
        }
    }

    /**
     * Same flow as GamNativeListener, but it wraps an AdManagerAdView with the BANNER item type.
     */
    public static class GamBannerListener implements OnAdManagerAdViewLoadedListener {
        public GamTimeoutTimer timer;
        public ItemResponse itemResponse;
        public BaseAdRequest request;
        public boolean cancelled = false;
        public GAMRequest gamRequest;

        public GamBannerListener(GamTimeoutTimer timer, ItemResponse itemResponse, BaseAdRequest request, GAMRequest gamRequest) {
            this.timer = timer;
            this.itemResponse = itemResponse;
            this.request = request;
            this.gamRequest = gamRequest;
        }

        public void release() {
            cancelled = true;
            timer = null;
            request = null;
            itemResponse = null;
            gamRequest = null;
        }

        @Override
        public void onAdManagerAdViewLoaded(AdManagerAdView adManagerAdView) {
            try {
                Log.internal("Col:aos:7.2.0", "GAM banner ad loaded");
                // A banner view that arrives after clearing or after another outcome is destroyed
                // instead of delivered.
                if (cancelled || timer.isDone()) {
                    if (null != adManagerAdView) {
                        adManagerAdView.destroy();
                    }
                } else {
                    // Cancels the timer before the item is published, which blocks a later timeout
                    // report.
                    timer.cancelTimer();
                    itemResponse.setAdNtwkId("3793");
                    GoogleNativeAd googleNativeAd = new GoogleNativeAd(adManagerAdView, ColombiaAdManager.ITEM_TYPE.BANNER, Boolean.TRUE);
                    googleNativeAd.setItemResponse(itemResponse);
                    itemResponse.setPaidItem(googleNativeAd);
                    GAMUtils.onItemLoadedOnMainThread(request, itemResponse);
                    gamRequest.removeRequest(itemResponse.getAdManager());
                }
            } catch (Exception ex) {
                Log.internal("Col:aos:7.2.0", "Error in onAdManagerAdViewLoaded callback. Msg = " + ex.getMessage());
            }
        }
    }
}

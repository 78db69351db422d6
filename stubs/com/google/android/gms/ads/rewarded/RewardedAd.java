// Stand-in for Google Mobile Ads' RewardedAd (play-services-ads is not served; the ad service is
// not rebuilt): a load answers "no fill" later on the main looper. Only a test's own call to
// setLoadHandler answers loads otherwise (for instance with an ad).
package com.google.android.gms.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public abstract class RewardedAd {
    /** Answers loads in place of the ad server. */
    public interface LoadHandler {
        void load(Context context, String adUnitId, AdManagerAdRequest request,
                RewardedAdLoadCallback callback);
    }

    private static volatile LoadHandler loadHandler;

    public static void setLoadHandler(LoadHandler handler) {
        loadHandler = handler;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            RewardedAdLoadCallback callback) {
        LoadHandler handler = loadHandler;
        if (handler != null) {
            handler.load(context, adUnitId, request, callback);
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
    }
}

/*
 * Static helpers around a GAM load. They convert the SDK's sizes to Google AdSize objects, read an
 * item response's custom targeting pair, and post the loaded callback to the main thread.
 */
package com.ixvevel.colombia.android.adapters;

import android.os.Handler;
import android.os.Looper;

import com.ixvevel.colombia.android.service.AdListener;
import com.ixvevel.colombia.android.service.AdSize;
import com.ixvevel.colombia.android.service.BaseAdRequest;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.ItemResponse;

/** Helpers of the GAM adapter. */
final class GAMUtils {
    private GAMUtils() {
    }

    /** The GAM sizes of the request's sizes; null when there are none or one is missing. */
    static com.google.android.gms.ads.AdSize[] getAdSizeFromGAM(AdSize[] adSizes) {
        if (adSizes == null || adSizes.length == 0) {
            return null;
        }
        com.google.android.gms.ads.AdSize[] gamSizes = new com.google.android.gms.ads.AdSize[adSizes.length];
        for (int i = 0; i < adSizes.length; i++) {
            // The conversion is all or nothing: sizes [320x50, null] give null, not a one-entry
            // array.
            if (adSizes[i] == null) {
                return null;
            }
            gamSizes[i] = new com.google.android.gms.ads.AdSize(adSizes[i].getWidth(), adSizes[i].getHeight());
        }
        return gamSizes;
    }

    /** The item's custom targeting as {key, value}, or null without a key. */
    static String[] getGam(ItemResponse itemResponse) {
        if (itemResponse == null || itemResponse.getGamKey() == null) {
            return null;
        }
        // A null value becomes "", so once a key is set both entries are non-null.
        return new String[]{itemResponse.getGamKey(), itemResponse.getGamValue() == null ? "" : itemResponse.getGamValue()};
    }

    /**
     * Nothing is posted without a listener. The request must be a ColombiaAdRequest, since the
     * cast runs inside the posted task on the main thread.
     */
    static void onItemLoadedOnMainThread(final BaseAdRequest request, final ItemResponse itemResponse) {
        final AdListener listener = itemResponse.getAdListener();
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onItemLoaded((ColombiaAdRequest) request, itemResponse));
    }
}

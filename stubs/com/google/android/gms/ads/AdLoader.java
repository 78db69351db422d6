// Stand-in for Google Mobile Ads' AdLoader (play-services-ads is not served; the ad service is not
// rebuilt): loadAd answers "no fill" later on the main looper. Only a test's own call to
// setLoadHandler answers loads otherwise (for instance with deliverNativeAd).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    /** Answers loads in place of the ad server. */
    public interface LoadHandler {
        void load(AdLoader loader, AdManagerAdRequest request);
    }

    private static volatile LoadHandler loadHandler;

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public static void setLoadHandler(LoadHandler handler) {
        loadHandler = handler;
    }

    public void loadAd(AdManagerAdRequest request) {
        LoadHandler handler = loadHandler;
        if (handler != null) {
            handler.load(this, request);
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> failLoad(new LoadAdError(3, "No fill.")));
    }

    public String getAdUnitId() {
        return builder.adUnitId;
    }

    public AdSize[] getAdSizes() {
        return builder.adSizes;
    }

    /** Hands a loaded native ad to the loader's native listener. */
    public void deliverNativeAd(NativeAd ad) {
        if (builder.nativeListener != null) {
            builder.nativeListener.onNativeAdLoaded(ad);
        }
    }

    /** Hands a loaded banner to the loader's banner listener. */
    public void deliverAdManagerAdView(AdManagerAdView view) {
        if (builder.bannerListener != null) {
            builder.bannerListener.onAdManagerAdViewLoaded(view);
        }
    }

    public void failLoad(LoadAdError error) {
        if (builder.adListener != null) {
            builder.adListener.onAdFailedToLoad(error);
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private OnAdManagerAdViewLoadedListener bannerListener;
        private AdSize[] adSizes;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... sizes) {
            bannerListener = listener;
            adSizes = sizes;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withAdManagerAdViewOptions(AdManagerAdViewOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

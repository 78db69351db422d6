// Stand-in for Google Mobile Ads' NativeAd (play-services-ads is not served): a loaded native ad.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

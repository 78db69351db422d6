// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served): the callbacks of
// an ad load. Only the members this project calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError adError) {
    }
}

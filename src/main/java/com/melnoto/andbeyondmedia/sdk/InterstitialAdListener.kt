/*
 * Callbacks covering an interstitial ad's loading, display and closing. Each receives the ad
 * instance, and the two failure callbacks also receive an ABMError.
 */
package com.melnoto.andbeyondmedia.sdk

import com.melnoto.andbeyondmedia.intersitial.InterstitialAd

interface InterstitialAdListener {
    fun onAdReceived(ad: InterstitialAd)
    fun onAdFailedToLoad(ad: InterstitialAd, error: ABMError)
    fun onAdOpened(ad: InterstitialAd)
    fun onAdClicked(ad: InterstitialAd)
    fun onAppLeaving(ad: InterstitialAd)
    fun onAdFailedToShow(ad: InterstitialAd, error: ABMError)
    fun onAdClosed(ad: InterstitialAd)
    fun onAdExpired(ad: InterstitialAd)
}

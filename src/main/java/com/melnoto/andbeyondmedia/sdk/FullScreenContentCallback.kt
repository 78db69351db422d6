/*
 * Callbacks fired over the life of a full-screen ad, from showing or failing to show through
 * impressions, clicks and dismissal.
 */
package com.melnoto.andbeyondmedia.sdk

interface FullScreenContentCallback {
    fun onAdImpression()
    fun onAdClicked()
    fun onAdShowedFullScreenContent()
    fun onAdFailedToShowFullScreenContent(error: ABMError)
    fun onAdDismissedFullScreenContent()
}

package com.melnoto.andbeyondmedia.intersitial

/** An interstitial ad, as handed to an InterstitialAdListener. */
class InterstitialAd

/*
 * Pairs an ad tag URI with a time offset whose type the caller chooses.
 */
package `in`.slike.player.v3.ads

data class CustomImaAdData<T>(val timeOffset: T, val adTagUri: String)

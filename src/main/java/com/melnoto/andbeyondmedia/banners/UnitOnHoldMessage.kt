/*
 * Builds the text naming the ad unit whose refresh is being blocked.
 */
package com.melnoto.andbeyondmedia.banners

internal class UnitOnHoldMessage(private val adUnit: String): () -> String {
    override fun invoke(): String {
        return "Blocking refresh on : $adUnit"
    }
}

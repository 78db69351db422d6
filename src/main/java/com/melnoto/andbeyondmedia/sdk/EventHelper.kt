package com.melnoto.andbeyondmedia.sdk

object EventHelper {
    /** True for about [percent] calls in 100: never at 0 or less, always at 100 or more. */
    fun shouldHandle(percent: Int): Boolean = percent > 0 && (1..100).random() <= percent
}

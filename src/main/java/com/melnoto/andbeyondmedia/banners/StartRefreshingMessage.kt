/*
 * Builds, when invoked, a text of the refresh start arguments plus the manager's current passive
 * and active refresh intervals; a null timers value prints as null.
 */
package com.melnoto.andbeyondmedia.banners

internal class StartRefreshingMessage(private val resetVisibleTime: Boolean,
                                      private val isPublisherLoad: Boolean,
                                      private val timers: Int?,
                                      private val manager: BannerManager): () -> String {
    override fun invoke(): String {
        return "startRefreshing: resetVisibleTime: $resetVisibleTime isPublisherLoad: $isPublisherLoad timers: $timers passive : ${manager.bannerConfig.getPassiveRefreshInterval()} active: ${manager.bannerConfig.getActiveRefreshInterval()}"
    }
}

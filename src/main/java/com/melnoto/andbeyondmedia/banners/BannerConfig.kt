package com.melnoto.andbeyondmedia.banners

/** A banner's refresh intervals, in seconds. */
class BannerConfig(
    private val activeRefreshInterval: Int? = null,
    private val passiveRefreshInterval: Int? = null
) {
    fun getActiveRefreshInterval(): Int? = activeRefreshInterval

    fun getPassiveRefreshInterval(): Int? = passiveRefreshInterval
}

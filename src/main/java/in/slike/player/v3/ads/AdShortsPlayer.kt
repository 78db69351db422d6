package `in`.slike.player.v3.ads

import `in`.slike.player.v3core.ConfigLoader

/**
 * Ad pacing of the shorts player. Each page selection calls [manageAds]: the page at
 * `ShortsConfig.adStartIndex` (counted from 1) and then every `adFrequency`-th page get a
 * preroll, unless ads failed `adRetry` times in a row. The choice is handed to the player through
 * `PlayerConfig.isPrerollEnabled`.
 */
class AdShortsPlayer {
    private var pages = 0
    private var errors = 0

    fun manageAds() {
        val shorts = ConfigLoader.get().shortsConfig
        pages++
        val due = pages >= shorts.adStartIndex &&
            (pages - shorts.adStartIndex) % maxOf(1, shorts.adFrequency) == 0
        ConfigLoader.get().playerConfig.isPrerollEnabled = due && errors < shorts.adRetry
    }

    fun resetRetryCount() {
        errors = 0
    }

    fun updateAdErrorRetry() {
        errors++
    }
}

/*
 * Holds mutable settings for shorts playback: prefetch limits, ad placement and timing, retries,
 * logo, text sizes and the action at playlist end. The setters of skipAd, isPrime, pageSection and
 * pageTpl also write the new value into the matching player, user or page config from
 * ConfigLoader.get(). Assigning those four properties therefore changes shared configuration
 * immediately, while the other fields stay local to this object.
 */
package `in`.slike.player.v3core.configs

import android.graphics.Bitmap
import `in`.slike.player.v3core.ConfigLoader

class ShortsConfig {
    enum class EndPlaylistAction{LOOP,NEXT_PLAYLIST,RECO}
    var autoContinue:Boolean = true;
    var recoverOnError:Boolean = true;
    var startId:String = ""
    var mediaId:String  = ""
    var playlistId:String  = ""
    var fallbackplaylist:String  = ""
    var prefetchVideocount = 7
    /**
     * 1024 * 1024 is 1,048,576 bytes.
     */
    var prefetchSizeinBytes:Long = 1024 * 1024
    var adStartIndex = 3
    var adFrequency = 5
    var adScrollLock:Long = 5000
    var adRetry = 3;
    var viewsShowAbove:Long  = 999
    var nextPlaylistID = arrayListOf<String >()
    var logoBitmap:Bitmap ?= null
    var logoCTR:String = ""
    var adTimeout:Long = 8000
    var skipAd:Boolean = true
        set(value) {
            field = value
            ConfigLoader.get().getPlayerConfig().skipAds(value);
        }
    var gdpr:Boolean = false
    /**
     * Null means no end-of-playlist action has been set.
     */
    var endPlaylist:EndPlaylistAction? = null
    var isPrime:Boolean = false
        set(value){
            field = value;
            // The value is stored locally first, and the user config then reads it back from
            // field.
            ConfigLoader.get().getUserConfig().prime = field;
        }

    var logoURL:String = ""
    var pageUrl:String = ""
    var pid:String = ""
    var pageSection:String  = ""
        set(value) {
            field = value
            ConfigLoader.get().getPageConfig().section = value;
        }
    var pageTpl:String  = ""
        set(value) {
            field = value
            ConfigLoader.get().getPageConfig().pageTemplate = value;
        }
    var swipeUpCount:Int  = 3
    var titleSizeSp:Float = -1f
    var descSizeSp:Float = -1f
    var textFontAssetPath:String  = ""
}

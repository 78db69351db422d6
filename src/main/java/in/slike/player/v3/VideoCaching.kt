/*
 * Prefetches the start of videos into the shared download cache and removes cached data again. For
 * each config with a url, addMediaSources builds a cached media source and a CacheDownloader,
 * records the downloader in a weak map keyed by the config, and starts a background download that
 * stops at the shorts prefetch size. cancelPreCache and clearCache use that map to stop downloads,
 * and clearCache then removes the config's cache entries.
 */
package `in`.slike.player.v3

import android.net.Uri
import android.util.Log
import caching.CacheDownloader
import `in`.slike.player.v3.network.DownloadUtil
import `in`.slike.player.v3.network.ExoPlayerFactory
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.utils.CoreUtilsBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.WeakHashMap

class VideoCaching {
    private val TAG = "VideoCaching"
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    private val context = CoreUtilsBase.getLastContextUsingReflection()

    /**
     * Keys are held weakly, so a downloader can be found only for configs that are still
     * referenced elsewhere. Lookups use the config's equals and hashCode.
     */
    private var weakHashMap: WeakHashMap<MediaConfig , CacheDownloader>? = WeakHashMap()

    private fun deleteCache(mediaConfig: MediaConfig) {
        val cacheDownloader = weakHashMap?.get(mediaConfig)
        cacheDownloader?.cancel()
        val uri = Uri.parse(mediaConfig.url)
        // For a master playlist, every cache key containing the text before "master.m3u8" is
        // removed. For example, a url ending ".../v/master.m3u8" also removes the key
        // ".../v/seg1.ts". Any other url removes only its exact key.
        if(uri.toString().contains("master.m3u8")) {
            // Cached entries of an HLS stream share the playlist's base URL
            var arr = uri.toString().split("master.m3u8")
            for (items in DownloadUtil.getCache(context).keys) {
                if (items.contains(arr[0])) {
                    DownloadUtil.getCache(context).removeResource(items)
                        Log.d(TAG, "precache video after delete " + DownloadUtil.getCache(context).keys.size + " map: " + DownloadUtil.getCache(context).keys)
                }
            }
        } else {
            DownloadUtil.getCache(context).removeResource(uri.toString())
        }
    }

    private suspend fun preCacheVideo(uri: Uri, downloader: CacheDownloader): Result<Unit> = withContext(Dispatchers.Default) {
        val preCacheVideo: Result<Unit> = runCatching {
            Log.d(TAG, "precache video " + DownloadUtil.getCache(context).keys.size + " map: " + DownloadUtil.getCache(context).keys)
            // A url already cached at position 0 with length 0 starts no new download.
            if(DownloadUtil.getCache(context).isCached(uri.toString(),0,0)) {
                Log.d(TAG, "video has been cached, return")
            } else {
                downloader.download { downloadTime: Long, bytesDownloaded: Long, percentDownloaded: Float ->
                    // Stop once the configured prefetch size has been downloaded
                    if(bytesDownloaded >= ConfigLoader.get().getShortsConfig().prefetchSizeinBytes) {
                        downloader.cancel()
                    }
                    Log.d(
                        TAG,
                        "uri: $uri , bytesDownloaded: $bytesDownloaded, percentDownloaded: $percentDownloaded"
                    )
                }
            }
        }
        // InterruptedException is ignored without logging. Any other failure is logged. Either way
        // the Result is returned rather than thrown.
        preCacheVideo.onFailure { exception ->
            when (exception) {
                is InterruptedException -> Unit
                else -> {
                    Log.d(TAG, "Cache fail with exception: $exception}")
                    exception.printStackTrace()
                }
            }
        }
        preCacheVideo.onSuccess {
            Log.d(TAG, "Cache success  ")
        }
        preCacheVideo
    }

    fun addMediaSources( mediaConfigs: ArrayList<MediaConfig>) {
        for(mediaConfig in mediaConfigs) {
            // Configs with a null url are skipped; the remaining configs are still cached.
            val url = mediaConfig.url ?: continue
            val mediaSource  = ExoPlayerFactory.buildCachedMediaSource(mediaConfig, Uri.parse(url) )
            val cacheDownloader = CacheDownloader( mediaSource.first, mediaSource.second)
            weakHashMap?.put(mediaConfig , cacheDownloader )
            val uri = Uri.parse(url)
            // Each config's download runs in its own coroutine, so this loop does not wait for any
            // download to finish.
            cacheVideo(uri, cacheDownloader )
        }
    }

    fun cacheVideo(uri: Uri, downloader: CacheDownloader) {
        // Nothing here cancels this Default-dispatcher scope, so launched downloads outlive the
        // call that started them.
        coroutineScope.launch {
            preCacheVideo(uri, downloader)
        }
    }

    fun cancelPreCache() {
        weakHashMap?.let {
            // Downloaders are cancelled but their entries stay in the map, so clearCache can still
            // find them later.
            for (downloader in weakHashMap!!.values) {
                downloader.cancel()
            }
        }
    }

    fun clearCache(mediaConfig: MediaConfig) {
        deleteCache(mediaConfig)
    }

    fun deleteAllCache() {
        Log.d(TAG, "deleteAllCache: ")
    }
}

/*
 * Opens the media cache lazily on the first getCache call, in the "slike_media" folder of the app
 * cache directory, with least-recently-used eviction. The method is synchronized so that
 * concurrent first calls cannot open the folder twice.
 */
package in.slike.player.v3.network;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/** The one media cache of the process (a SimpleCache folder may be opened only once). */
public final class DownloadUtil {
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes; once the cache grows past this, the least recently
     * used spans are evicted.
     */
    private static final long MAX_CACHE_BYTES = 100L * 1024 * 1024;
    private static Cache cache;

    private DownloadUtil() {
    }

    public static synchronized Cache getCache(Context context) {
        if (cache == null) {
            // The application context keeps the cache and its database from holding an activity;
            // the given context is used only if the application context is null.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            cache = new SimpleCache(new File(app.getCacheDir(), "slike_media"),
                    new LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES), new StandaloneDatabaseProvider(app));
        }
        // Later calls return this same cache, whatever context they pass.
        return cache;
    }
}

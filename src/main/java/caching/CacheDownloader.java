package caching;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.offline.ProgressiveDownloader;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.concurrent.CancellationException;

/**
 * Pre-caches one media item into the cache of the given factory: the playlists and segments of
 * an HLS item (the variants its stream keys name), or the file of any other item.
 */
public class CacheDownloader {
    private final Downloader downloader;

    public CacheDownloader(MediaItem mediaItem, CacheDataSource.Factory cacheDataSourceFactory) {
        boolean hls = mediaItem.localConfiguration != null
                && Util.inferContentType(mediaItem.localConfiguration.uri) == C.CONTENT_TYPE_HLS;
        downloader = hls ? new HlsDownloader(mediaItem, cacheDataSourceFactory)
                : new ProgressiveDownloader(mediaItem, cacheDataSourceFactory);
    }

    /** Blocks until all is cached, cancel() is called (InterruptedException) or a load fails. */
    public void download(Downloader.ProgressListener progressListener) throws IOException, InterruptedException {
        try {
            downloader.download(progressListener);
        } catch (CancellationException e) {
            throw new InterruptedException("cancelled");
        }
    }

    public void cancel() {
        downloader.cancel();
    }
}

/*
 * Creates ManifestlessSource instances that all share one HLSManifestLess, each wrapping a new
 * source from the supplied factory, so generated playlists are served in place of fetched ones.
 */
package in.slike.player.v3.mfless;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ManifestlessSourceFactory implements DataSource.Factory {

    private final DataSource.Factory factory;
    private HLSManifestLess manifestLess;

    public ManifestlessSourceFactory(HLSManifestLess manifestLess, DataSource.Factory cacheReadDataFactory) {
        factory = cacheReadDataFactory;
        this.manifestLess = manifestLess;
    }

    @Override
    public DataSource createDataSource() {

        return new ManifestlessSource(manifestLess, factory.createDataSource());
    }
}

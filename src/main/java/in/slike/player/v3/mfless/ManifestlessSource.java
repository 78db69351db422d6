/*
 * Serves HLS playlist requests from text generated by HLSManifestLess and passes every other
 * request to a wrapped network source. open picks the source from the last path segment: names
 * containing ".m3u8" go to an in-memory source when generated bytes exist, and others go to the
 * base source. read, getUri, getResponseHeaders and close act on whichever source open chose.
 * Transfer listeners are kept in a list so the lazily created in-memory source receives them too,
 * and calls must run in open, read, close order.
 */
package in.slike.player.v3.mfless;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ManifestlessSource implements DataSource {

    private final DataSource baseDataSource;
    private final List<TransferListener> transferListeners;
    @Nullable
    private DataSource dataSource;
    @Nullable
    private DataSource localDataSource;

    private HLSManifestLess hlsManifestLess;

    public ManifestlessSource(HLSManifestLess manifestLess, DataSource baseDataSource) {
        this.hlsManifestLess = manifestLess;
        this.baseDataSource = Assertions.checkNotNull(baseDataSource);
        transferListeners = new ArrayList<TransferListener>();
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        // The base source gets the listener now; the list lets a later-created in-memory source
        // receive it as well.
        baseDataSource.addTransferListener(transferListener);
        transferListeners.add(transferListener);
        maybeAddListenerToDataSource(localDataSource, transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // A second open without a close in between fails here.
        Assertions.checkState(dataSource == null);
        String path = dataSpec.uri.getLastPathSegment();

        if (path != null && path.contains(".m3u8")) {
            // The in-memory source is built on the first playlist request and reused for every
            // later one, whatever its URL.
            dataSource = getlocalDataSource(dataSpec);
            addListenersToDataSource(dataSource);
        } else {
            dataSource = baseDataSource;
        }

        // Open the source and return.
        return dataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // Throws if open has not been called or close has already cleared the source.
        return Assertions.checkNotNull(dataSource).read(buffer, offset, readLength);
    }


    @Override
    @Nullable
    public Uri getUri() {
        return dataSource == null ? null : dataSource.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return dataSource == null ? Collections.emptyMap() : dataSource.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        if (dataSource != null) {
            try {
                dataSource.close();
            } finally {
                // Clearing in finally keeps the next open from failing its state check even when
                // close throws.
                dataSource = null;
            }
        }
    }

    private void addListenersToDataSource(DataSource dataSource) {
        for (int index = 0; index < transferListeners.size(); ++index) {
            dataSource.addTransferListener(transferListeners.get(index));
        }
    }

    private DataSource getlocalDataSource(DataSpec dataSpec) {
        if (localDataSource == null) {
            byte[] buf = hlsManifestLess.getBytes(dataSpec);
            if (buf == null) {
                // No generated bytes exist for this URL, so the request falls back to the network
                // and nothing is cached.
                return baseDataSource;
            }
            localDataSource = new ByteArrayDataSource(buf);
            addListenersToDataSource(localDataSource);
        }
        return localDataSource;
    }

    private void maybeAddListenerToDataSource(@Nullable DataSource dataSource, TransferListener transferListener) {
        if (dataSource != null) {
            dataSource.addTransferListener(transferListener);
        }
    }
}

/*
 * An HttpDataSource that passes every call to a single DefaultHttpDataSource, built once in the
 * constructor from the user agent, timeouts, redirect rule and default properties. A caller uses
 * it in the usual DataSource order: open, read until the end of input, then close. Headers set
 * later with setRequestProperty are added to the defaults for the next open. The connection, URI
 * and response data all live in the upstream source.
 */
package in.slike.player.v3.crypto;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.List;
import java.util.Map;

import in.slike.player.v3.analytics.EventManager;

/**
 * The HTTP source of an encrypted stream: loads over ExoPlayer's DefaultHttpDataSource with the
 * user agent, timeouts, redirect rule and default request properties given. The key, IV and stream
 * id travel with it to the decrypting {@link EncryptedDataSource} that wraps it.
 */
public final class CustomHttpDataSource implements HttpDataSource {
    private final String skey, iv, streamID;
    private final EventManager eventManager;
    /**
     * Holds the open connection and the last response, which every getter reads.
     */
    private final DefaultHttpDataSource upstream;

    public CustomHttpDataSource(String skey, String iv, String streamID, String userAgent, int connectTimeoutMillis,
                                int readTimeoutMillis, boolean allowCrossProtocolRedirects,
                                @Nullable RequestProperties defaultRequestProperties, EventManager eventManager) {
        this.skey = skey;
        this.iv = iv;
        this.streamID = streamID;
        this.eventManager = eventManager;
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setConnectTimeoutMs(connectTimeoutMillis)
                .setReadTimeoutMs(readTimeoutMillis)
                .setAllowCrossProtocolRedirects(allowCrossProtocolRedirects);
        if (defaultRequestProperties != null) {
            // A snapshot copies the properties as they stand now, so later changes to the caller's
            // RequestProperties do not reach this source.
            factory.setDefaultRequestProperties(defaultRequestProperties.getSnapshot());
        }
        upstream = factory.createDataSource();
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        // Returns the length of the resolved data, or C.LENGTH_UNSET when it is unknown; a failed
        // connection or response throws HttpDataSourceException.
        return upstream.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        // Returns the number of bytes read, or C.RESULT_END_OF_INPUT once the data is exhausted.
        return upstream.read(buffer, offset, length);
    }

    @Override
    public void close() throws HttpDataSourceException {
        // Under the DataSource contract, close is due even after a failed open.
        upstream.close();
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        // Listeners added here, such as a bandwidth meter, see this source's transfers because
        // they are registered on the upstream source.
        upstream.addTransferListener(transferListener);
    }

    @Nullable
    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        // Takes effect from the next open and overrides a default header with the same name.
        upstream.setRequestProperty(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        upstream.clearRequestProperty(name);
    }

    @Override
    public void clearAllRequestProperties() {
        upstream.clearAllRequestProperties();
    }

    @Override
    public int getResponseCode() {
        // Refers to the last response; it is -1 when no response code is known.
        return upstream.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // Headers of the current response, as the upstream source reports them.
        return upstream.getResponseHeaders();
    }
}

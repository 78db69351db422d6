/*
 * Builds HTTP data sources for the player that carry the stream's key, IV, stream id and event
 * manager along with the usual connection settings. The shorter constructors chain to the full
 * one, filling in a null transfer listener, 8000 ms connect and read timeouts and no
 * cross-protocol redirects. A new CustomHttpDataSource is made on each request, with a user agent
 * built from the context, and the listener is attached to it when one was given.
 */
package in.slike.player.v3.crypto;

import android.content.Context;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import in.slike.player.v3.analytics.EventManager;
import in.slike.player.v3core.utils.CoreUtilsBase;

import mediautil.MediaUtil;

public final class CustomHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    /**
     * Key material and stream id are not used by the factory itself; they are handed unchanged to
     * every CustomHttpDataSource it creates.
     */
    private String skey, iv, streamID;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final TransferListener listener;
    private final boolean allowCrossProtocolRedirects;
    private EventManager eventManager;

    public CustomHttpDataSourceFactory(String skey, String iv, String streamID, EventManager eventManager) {
        this(skey, iv, streamID, (TransferListener) null, eventManager);
    }

    public CustomHttpDataSourceFactory(String skey, String iv, String streamID, TransferListener listener, EventManager eventManager) {
        this(skey, iv, streamID, listener, 8000, 8000, false, eventManager);
    }

    @Override
    protected CustomHttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // The context is fetched on every call rather than held by the factory, and it is used
        // only to build the user agent string.
        Context context = CoreUtilsBase.getLastContextUsingReflection();
        CustomHttpDataSource dataSource =
                new CustomHttpDataSource(skey, iv, streamID, MediaUtil.getUserAgent(context, CoreUtilsBase.getAppName(context)),
                        connectTimeoutMillis, readTimeoutMillis,
                        allowCrossProtocolRedirects, defaultRequestProperties, eventManager);
        // The shorter constructors pass a null listener, in which case nothing is attached.
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }

    public CustomHttpDataSourceFactory(String skey, String iv, String streamID,  int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects, EventManager eventManager) {
        this(skey, iv, streamID,(TransferListener) null, connectTimeoutMillis, readTimeoutMillis,
                allowCrossProtocolRedirects, eventManager);
    }

    public CustomHttpDataSourceFactory(String skey, String iv, String streamID, TransferListener listener, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects, EventManager eventManager){
        this.skey=skey;
        this.iv=iv;
        this.streamID=streamID;
        this.listener=listener;
        this.connectTimeoutMillis=connectTimeoutMillis;
        this.readTimeoutMillis=readTimeoutMillis;
        this.allowCrossProtocolRedirects=allowCrossProtocolRedirects;
        this.eventManager=eventManager;
    }
}

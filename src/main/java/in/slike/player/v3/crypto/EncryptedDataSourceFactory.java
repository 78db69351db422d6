/*
 * Creates EncryptedDataSource instances whose upstream is a fresh HTTP source from
 * CustomHttpDataSourceFactory, built with the same key, IV and stream id. The transformation
 * defaults to AES/CBC/PKCS7Padding when the one supplied is null or empty.
 */
package in.slike.player.v3.crypto;

import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.DataSource;

import in.slike.player.v3.analytics.EventManager;

public class EncryptedDataSourceFactory implements DataSource.Factory {
    private EventManager eventManager;
    private String key;
    private String iv, streamID;
    private String encType = "AES/CBC/PKCS7Padding";

    public EncryptedDataSourceFactory(String key, String iv, String encType, String streamID, EventManager eventManager) {
        this.eventManager = eventManager;
        this.key=key;
        this.iv=iv;
        this.streamID=streamID;
        if (!TextUtils.isEmpty(encType))
            this.encType = encType;
    }

    @Override
    public EncryptedDataSource createDataSource() {
        // Each call builds a new upstream factory and a new source, so no two sources returned
        // here share an upstream.
        return new EncryptedDataSource(new CustomHttpDataSourceFactory(key,iv,streamID,eventManager).createDataSource(), key, iv, encType, streamID);
    }
}

/*
 * Wraps another data source and decrypts .ts segments on the fly, while every other request passes
 * straight through to upstream. For a .ts URI, open builds a cipher of the configured
 * transformation, derives the key from the segment name, the key string and the stream id, and
 * uses the IV string's bytes. It then reads through a CipherInputStream laid over the upstream.
 * read follows that stream whenever one has been set up and reads upstream directly otherwise;
 * listeners, headers and the URI are delegated to upstream.
 */
package in.slike.player.v3.crypto;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import in.slike.player.v3core.medialoader.utils.Util;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mediautil.Checks;

public class EncryptedDataSource implements DataSource {

    private final String encryptionKey;
    private final String encryptionIv;
    private final String streamID;

    /**
     * Replaced only by a non-empty transformation passed to the constructor; a null or empty value
     * keeps this default.
     */
    private String encType = "AES/CBC/PKCS7Padding";

    /**
     * Set by open for a .ts segment and cleared by close; read chooses between the decrypting path
     * and the plain path by whether this is null.
     */
    private CipherInputStream cipherInputStream;

    public EncryptedDataSource(DataSource upstream, String encryptionKey, String encryptionIv, String encType, String streamId) {
        this.upstream = upstream;
        this.encryptionKey = encryptionKey;
        this.encryptionIv = encryptionIv;

        if (!TextUtils.isEmpty(encType))
            this.encType = encType;

        streamID = streamId;
    }

    private final DataSource upstream;

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    @Override
    public void close() throws IOException {
        if (cipherInputStream != null) {
            cipherInputStream = null;
        }
        // Both paths read from upstream, so it is closed either way.
        upstream.close();
    }

    /**
     * Being protected and non-final, this can be overridden to supply the Cipher another way.
     */
    protected Cipher getCipherInstance() throws NoSuchPaddingException, NoSuchAlgorithmException {
        return Cipher.getInstance(encType);
    }

    @Override
    public final Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public final Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        // Only .ts segments are encrypted; everything else is read straight from upstream
        if (dataSpec.uri != null && dataSpec.uri.getLastPathSegment() != null && dataSpec.uri.getLastPathSegment().endsWith(".ts")) {
            Cipher cipher;
            try {
                cipher = getCipherInstance();
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                // An unknown transformation does not surface as an IOException here but as an
                // unchecked RuntimeException.
                throw new RuntimeException(e);
            }

            // The AES key is derived on every open from the segment's file name, the key string
            // and the stream id. The IV is the raw bytes of the IV string in the platform default
            // charset.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Util.getKey(dataSpec.uri.getLastPathSegment(), encryptionKey, streamID), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(encryptionIv.getBytes());
            try {
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                throw new RuntimeException(e);
            }
            // The upstream is wrapped before it is opened, so the cipher sees every byte from the
            // first read onward.
            DataSourceInputStream dataSourceInputStream = new DataSourceInputStream(upstream, dataSpec);
            cipherInputStream = new CipherInputStream(dataSourceInputStream, cipher);
            dataSourceInputStream.open();
            // -1 tells the caller that the length is unknown, since the decrypted size is not
            // known in advance.
            return -1L;
        } else
            return upstream.open(dataSpec);
    }

    @Override
    public final int read(byte[] bytes, int offset, int readLength) throws IOException {
        if (cipherInputStream != null) {
            Checks.checkNotNull(cipherInputStream);
            int bytesRead = cipherInputStream.read(bytes, offset,readLength);
            // A negative result from CipherInputStream is normalised to -1, the end-of-input value
            // that DataSource readers expect.
            return bytesRead < 0 ? -1 : bytesRead;
        } else {
            return upstream.read(bytes, offset, readLength);
        }
    }

}

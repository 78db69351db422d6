/*
 * Reads an AES-encrypted file through the Android content resolver and returns its decrypted bytes
 * as a DataSource. The hex key and IV are turned into bytes in the constructor, and the cipher is
 * set up there too: CTR with no padding by default, or CBC with PKCS5 padding when asked. open
 * wraps the resolver stream in a StreamingCipherInputStream, moves to the requested position by
 * re-initialising the cipher for that spot, works out how many bytes remain and reports the
 * transfer start. read then counts that remainder down, and close ends the transfer. The single
 * Cipher object is shared by the stream and both skip paths, so each open changes its state.
 */
package in.slike.player.v3.crypto;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.common.io.ByteStreams;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedFileDataSource implements DataSource{

    private Context context;
    private Uri mUri;

//  ENCRYPTION CONFIG
    public static final String AES_ALGORITHM = "AES";
    /**
     * Used by the four-argument constructor: 1 selects CBC, and any other value, including 0,
     * selects CTR.
     */
    public static final int AES_CTR_TRANSFORMATION = 0;
    public static final int AES_CBC_TRANSFORMATION = 1;
    /**
     * Fixed in the constructor; the skipping and length logic branch on whether this starts with
     * "AES/CBC".
     */
    private String AES_TRANSFORMATION;
    private SecretKeySpec mSecretKeySpec;
    private IvParameterSpec mIvParameterSpec;
    /**
     * One Cipher serves for the source's whole life; the skip methods re-initialise it in place,
     * and the stream built in setupInputStream decrypts with this same object.
     */
    private Cipher mCipher;
    private String key;
    private String iv;

    private StreamingCipherInputStream mInputStream;
    private boolean mOpened;
    /**
     * -1 means the length is unknown: read then passes the caller's length through unchanged and
     * treats end of stream as a normal end.
     */
    private long mBytesRemaining;
    private DataSpec dataSpec;

    private TransferListener mTransferListener;

    public EncryptedFileDataSource(Context context, String key, String iv) {
        this.context = context;
        this.key=key;
        this.iv=iv;
        AES_TRANSFORMATION = "AES/CTR/NoPadding";
        initCipher();
    }
    public EncryptedFileDataSource(Context context, String key, String iv, int transformation) {
        this.context = context;
        this.key=key;
        this.iv=iv;
        if (transformation == AES_CBC_TRANSFORMATION){
            AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
        } else {
            AES_TRANSFORMATION = "AES/CTR/NoPadding";
        }

        initCipher();
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        mTransferListener = transferListener;
    }

    @Override
    public void close() throws EncryptedFileDataSourceException {
        mUri = null;
        try {
            if (mInputStream != null) {
                mInputStream.close();
            }
        } catch (IOException e) {
            throw new EncryptedFileDataSourceException(e);
        } finally {
            mInputStream = null;
            // mOpened makes onTransferEnd fire once per successful open, and it still fires when
            // closing the stream throws.
            if (mOpened) {
                mOpened = false;
                if (mTransferListener != null)
                    mTransferListener.onTransferEnd(this, dataSpec, true);
            }
        }
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return new HashMap<>();
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public long open(DataSpec dataSpec) throws EncryptedFileDataSourceException {

        // The spec is stored before the already-open check, so later listener callbacks report the
        // newest spec even when a repeated open returns early with the old count.
        this.dataSpec = dataSpec;

        if(mOpened)
            return mBytesRemaining;

        mUri = dataSpec.uri;

        // The order matters: the stream must exist before the skip, and in CTR mode the remaining
        // count is read from available() only after skipping.
        try {
            setupInputStream();
            skipToPosition(dataSpec);
            computeBytesRemaining(dataSpec);
        } catch (IOException e) {
            throw new EncryptedFileDataSourceException(e);
        }

        mOpened = true;

        if (mTransferListener != null)
            mTransferListener.onTransferStart(this, dataSpec, true);

        return mBytesRemaining;
    }

    @Override
    public int read(byte[] bytes, int offset, int readLength) throws EncryptedFileDataSourceException {
        // A zero-length request returns 0 before the remaining count is checked, so it never
        // reports end of input.
        if (readLength == 0) {
            return 0;
        } else if (mBytesRemaining == 0) {
            return -1;
        } else {
            int bytesToRead = getBytesToRead(readLength);

            int bytesRead;
            try {
                bytesRead = mInputStream.read(bytes, offset, bytesToRead);
            } catch (IOException e) {
                throw new EncryptedFileDataSourceException(e);
            }

            // If the stream ends while a known length still has bytes left, the source is short
            // and this throws EOFException. For example, with 100 bytes expected and 60 read, a -1
            // here throws; with an unknown length it is a normal end.
            if (bytesRead == -1) {
                if (mBytesRemaining != -1) {
                    throw new EncryptedFileDataSourceException(new EOFException());
                }

                return -1;
            } else {
                if (mBytesRemaining != -1) {
                    mBytesRemaining -= bytesRead;
                }
                if (mTransferListener != null)
                    mTransferListener.onBytesTransferred(this, this.dataSpec, true, bytesRead);

                return bytesRead;
            }
        }
    }

    private void computeBytesRemaining(DataSpec dataSpec) throws IOException {
        long bytesRemaining = dataSpec.length;
        if (bytesRemaining != -1L) {
            mBytesRemaining = bytesRemaining;
        } else if (AES_TRANSFORMATION.startsWith("AES/CBC")) {
            // Padding and the cipher's read-ahead make available() no plaintext count.
            mBytesRemaining = -1L;
        } else {
            // In CTR mode the plaintext is exactly as long as the ciphertext, so the raw
            // upstream's available() gives the count. A result of Integer.MAX_VALUE is treated as
            // an unknown length.
            mBytesRemaining = mInputStream.available();
            if (mBytesRemaining == (long) Integer.MAX_VALUE) {
                mBytesRemaining = -1L;
            }
        }

    }

    private int getBytesToRead(int readLength) {
        // For example, with 10 bytes left and a request of 4096 this returns 10. The cast cannot
        // overflow, because the minimum is never more than readLength.
        return mBytesRemaining == -1L ? readLength : (int) Math.min(mBytesRemaining, readLength);
    }

    private void skipToPosition(DataSpec dataSpec) throws IOException {
        if (AES_TRANSFORMATION.startsWith("AES/CBC")) {
            skipCbcToPosition(dataSpec.position);
        } else {
            mInputStream.forceSkip(dataSpec.position);
        }
    }

    private void skipCbcToPosition(long position) throws IOException {
        // In CBC mode a block can be decrypted once the previous ciphertext block is known, and
        // that block serves as its IV. Example: position 40 gives 2 blocks. Raw bytes 0–15 are
        // skipped, bytes 16–31 become the IV, and the cipher resumes at byte 32. The 8 leftover
        // plaintext bytes are then read and discarded. Below position 16 the original IV is kept.
        long blocks = position / 16;
        IvParameterSpec ivSpec = mIvParameterSpec;
        if (blocks > 0) {
            // These reads use the raw upstream, so the skipped bytes never pass through the
            // cipher.
            ByteStreams.skipFully(mInputStream.mUpstream, (blocks - 1) * 16);
            byte[] previousBlock = new byte[16];
            ByteStreams.readFully(mInputStream.mUpstream, previousBlock);
            ivSpec = new IvParameterSpec(previousBlock);
        }
        try {
            mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, ivSpec);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        // This read goes through the decrypting stream, so the discarded bytes move both the
        // cipher and the upstream to the exact position.
        ByteStreams.readFully(mInputStream, new byte[(int) (position % 16)]);
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first; for example "1f" gives 0x1f. The
     * input is expected to have an even number of hex digits.
     */
    private byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len/2];
        for(int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Any failure to get or initialise the cipher, such as a key of the wrong length, becomes an
     * IllegalStateException. A bad key or IV therefore fails when the source is built, not at
     * open.
     */
    private void initCipher() {
        mSecretKeySpec = new SecretKeySpec(hexToBytes(key), AES_ALGORITHM);
        mIvParameterSpec = new IvParameterSpec(hexToBytes(iv));
        try {
            mCipher = Cipher.getInstance(AES_TRANSFORMATION);
            mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParameterSpec);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot initialize " + AES_TRANSFORMATION + " cipher", e);
        }
    }

    private void setupInputStream() throws FileNotFoundException {
        InputStream is;
        is = context.getContentResolver().openInputStream(mUri);
        mInputStream = new StreamingCipherInputStream(is, mCipher, mSecretKeySpec, mIvParameterSpec);
    }

    /**
     * Extends CipherInputStream with access to the raw stream and with CTR seeking. It keeps the
     * upstream, cipher, key and base IV so that forceSkip can re-key the shared cipher.
     */
    public static class StreamingCipherInputStream extends CipherInputStream {

        private final static int AES_BLOCK_SIZE = 16;

        private InputStream mUpstream;
        private Cipher mCipher;
        private SecretKeySpec mSecretKeySpec;
        private IvParameterSpec mIvParameterSpec;

        public StreamingCipherInputStream(InputStream upstream, Cipher cipher, SecretKeySpec secretKeySpec, IvParameterSpec ivParameterSpec) {
            super(upstream, cipher);
            mUpstream = upstream;
            mCipher = cipher;
            mSecretKeySpec = secretKeySpec;
            mIvParameterSpec = ivParameterSpec;

        }
        /**
         * This returns the encrypted upstream's count, not buffered plaintext;
         * computeBytesRemaining relies on that in CTR mode.
         */
        @Override
        public int available() throws IOException {
            return mUpstream.available();
        }

        /**
         * You can only safely call this function BEFORE any call to read() has happened
         */
        public long forceSkip(long byteCount) throws IOException {
            // In CTR mode the counter for block n is the base IV plus n, and encrypting and
            // decrypting apply the same keystream, so ENCRYPT_MODE serves here. Example: byteCount
            // 40 gives toSkip 8 and block 2, so the IV becomes base+2, and 8 dummy bytes use up
            // that block's first 8 keystream bytes.
            long skipped = mUpstream.skip(byteCount);
            try {

                int toSkip = (int) (byteCount % AES_BLOCK_SIZE);
                byteCount -= toSkip;
                byteCount /= AES_BLOCK_SIZE;
                // The IV is read as an unsigned number. toByteArray may add a sign byte or drop
                // leading zeros, so the result is padded on the left or cut to its last 16 bytes;
                // a carry past 128 bits wraps around.
                BigInteger ivBigInt = new BigInteger(1, mIvParameterSpec.getIV());
                ivBigInt = ivBigInt.add(BigInteger.valueOf(byteCount));
                byte[] ivBytes = ivBigInt.toByteArray();
                IvParameterSpec ivParameterSpec;
                if (ivBytes.length < AES_BLOCK_SIZE) {
                    // prepend with 0 such that it is exactly AES_BLOCK_SIZE long
                    byte[] newBytes = new byte[AES_BLOCK_SIZE];
                    System.arraycopy(ivBytes, 0, newBytes, AES_BLOCK_SIZE - ivBytes.length, ivBytes.length);
                    ivParameterSpec = new IvParameterSpec(newBytes);
                } else {
                    ivParameterSpec = new IvParameterSpec(ivBytes, ivBytes.length - 16, 16);
                }
                mCipher.init(Cipher.ENCRYPT_MODE, mSecretKeySpec, ivParameterSpec);

                byte[] toSkipBytes = new byte[toSkip];
                mCipher.update(toSkipBytes, 0, toSkip, toSkipBytes);

                Arrays.fill(toSkipBytes, (byte) 0);
                return skipped;
            } catch (Exception e) {
                return 0;
            }

        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            return super.read(buffer, byteOffset, byteCount);
        }
    }

    /**
     * Wraps any IOException from this source in one exception type, which is itself an
     * IOException.
     */
    public static final class EncryptedFileDataSourceException extends IOException {

        public EncryptedFileDataSourceException(IOException cause) {
            super(cause);
        }
    }
}

/*
 * Tests two decrypting data sources against ciphertext made here with the JDK Cipher under a fixed
 * key and IV. EncryptedFileDataSource reads a temporary file written by encryptedFile, in CTR and
 * CBC modes, from the start and from a byte offset, and reports a missing file as its own
 * exception type. EncryptedDataSource wraps an in-memory upstream and decides by URL: .ts segments
 * are decrypted, other URLs pass through unchanged. readAll drains any source in small reads, so
 * every result is assembled across many read calls.
 */
package in.slike.player.v3.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import in.slike.player.v3core.medialoader.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Local AES/CTR files and encrypted .ts segments are decrypted while read. */
@RunWith(RobolectricTestRunner.class)
public class CryptoSourcesTest {
    /**
     * Each string holds 32 hex digits, which hex turns into 16 bytes: an AES-128 key and an IV of
     * one AES block.
     */
    private static final String KEY = "000102030405060708090a0b0c0d0e0f";
    private static final String IV = "f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff";

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        // Each output byte is parsed from the two digits at 2i and 2i+1; for example, "0f" gives
        // 15 and "ff" gives 255, which the cast stores as -1. With an odd-length string, the last
        // digit is dropped.
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    private static byte[] readAll(com.google.android.exoplayer2.upstream.DataSource source) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Seven bytes is not a divisor of the 16-byte block, so reads end mid-block and the source
        // must keep its cipher position across calls. 100 bytes take 15 reads: 14 full reads and a
        // last read of 2.
        byte[] buf = new byte[7];
        int n;
        while ((n = source.read(buf, 0, buf.length)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Uri encryptedFile(byte[] plain) throws Exception {
        return encryptedFile(plain, "AES/CTR/NoPadding");
    }

    /**
     * The whole plaintext goes through one doFinal. Under CTR the ciphertext keeps the plaintext
     * length (100 bytes). Under CBC with PKCS5 padding it grows to the next multiple of 16 (112
     * bytes).
     */
    private static Uri encryptedFile(byte[] plain, String transformation) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(KEY), "AES"), new IvParameterSpec(hex(IV)));
        File file = File.createTempFile("clip", ".enc");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(c.doFinal(plain));
        }
        return Uri.fromFile(file);
    }

    @Test
    public void localFileDecryptsFromStartAndFromAnOffset() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        byte[] plain = new byte[100];
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 7 + 3);
        Uri uri = encryptedFile(plain);

        EncryptedFileDataSource source = new EncryptedFileDataSourceFactory(ctx, KEY, IV).createDataSource();
        // Open reports 100, the file length, which for CTR equals the plaintext length. A
        // zero-length read returns 0 rather than the -1 that marks the end of input.
        assertEquals(100, source.open(new DataSpec(uri)));
        assertEquals(0, source.read(new byte[4], 0, 0));
        assertArrayEquals(plain, readAll(source));
        source.close();

        EncryptedFileDataSource seeking = new EncryptedFileDataSource(ctx, KEY, IV);
        // Offset 37 falls 5 bytes into the third block (bytes 32 to 47), so the output must start
        // 5 bytes into that block's keystream.
        seeking.open(new DataSpec.Builder().setUri(uri).setPosition(37).build());
        assertArrayEquals(Arrays.copyOfRange(plain, 37, 100), readAll(seeking));
        seeking.close();

        // Only the first key byte differs. The read still succeeds at full length but yields other
        // bytes, because CTR carries no integrity check.
        EncryptedFileDataSource wrongKey = new EncryptedFileDataSource(ctx, "ff" + KEY.substring(2), IV);
        wrongKey.open(new DataSpec(uri));
        assertFalse(Arrays.equals(plain, readAll(wrongKey)));
    }

    @Test
    public void cbcFileDecryptsFromStartAndFromAnOffset() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        byte[] plain = new byte[100];
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 5 + 1);
        Uri uri = encryptedFile(plain, "AES/CBC/PKCS5Padding");
        // Position 37 is not on a block boundary, and under CBC its block depends on the
        // ciphertext block before it. The expected 63 bytes show that the padding is stripped.
        for (int position : new int[] {0, 37}) {
            // The four-argument constructor selects CBC. The three-argument constructor is used
            // above on CTR files.
            EncryptedFileDataSource source = new EncryptedFileDataSource(ctx, KEY, IV, EncryptedFileDataSource.AES_CBC_TRANSFORMATION);
            source.open(new DataSpec.Builder().setUri(uri).setPosition(position).build());
            assertArrayEquals(Arrays.copyOfRange(plain, position, 100), readAll(source));
            source.close();
        }
    }

    @Test
    public void missingFileIsReportedAsASourceError() {
        EncryptedFileDataSource source = new EncryptedFileDataSource(RuntimeEnvironment.getApplication(), KEY, IV);
        try {
            // The test requires open to raise EncryptedFileDataSourceException for a path that
            // does not exist.
            source.open(new DataSpec(Uri.fromFile(new File("/nonexistent/clip.enc"))));
            fail();
        } catch (EncryptedFileDataSource.EncryptedFileDataSourceException expected) {
        }
    }

    @Test
    public void onlyTsSegmentsAreDecrypted() throws Exception {
        String key = "segment-key", sid = "stream9", iv = "0123456789abcdef";
        byte[] plain = "segment payload, more than one block long".getBytes();
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The segment key comes from Util.getKey using the segment name "a.ts", the key string and
        // the stream id. The IV is the 16 ASCII bytes of the string. The 41-byte payload pads to
        // 48 bytes of ciphertext.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Util.getKey("a.ts", key, sid), "AES"), new IvParameterSpec(iv.getBytes()));
        byte[] cipherText = c.doFinal(plain);

        EncryptedDataSource ts = new EncryptedDataSource(new ByteArrayDataSource(cipherText), key, iv, "AES/CBC/PKCS5Padding", sid);
        // For a .ts URL, open returns -1 (length unknown), since the decrypted length differs from
        // the 48 upstream bytes.
        assertEquals(-1, ts.open(new DataSpec(Uri.parse("https://cdn.example/x/a.ts"))));
        assertArrayEquals(plain, readAll(ts));
        ts.close();

        EncryptedDataSource playlist = new EncryptedDataSource(new ByteArrayDataSource(cipherText), key, iv, "AES/CBC/PKCS5Padding", sid);
        // For a playlist URL, open reports the upstream's 48 bytes, and the read returns the
        // ciphertext untouched.
        assertEquals(cipherText.length, playlist.open(new DataSpec(Uri.parse("https://cdn.example/x/v1.m3u8"))));
        assertArrayEquals(cipherText, readAll(playlist));
        playlist.close();
        assertNull(playlist.getUri());   // the plain path's upstream is closed too

        // "short" gives a 5-byte IV instead of 16. The test requires opening a .ts URL to throw an
        // unchecked exception.
        EncryptedDataSource badIv = new EncryptedDataSource(new ByteArrayDataSource(cipherText), key, "short", "AES/CBC/PKCS5Padding", sid);
        try {
            badIv.open(new DataSpec(Uri.parse("https://cdn.example/x/a.ts")));
            fail();
        } catch (RuntimeException expected) {
        }
    }
}

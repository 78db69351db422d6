/*
 * Tests HLSManifestLess, which turns a compact JSON description into master and media playlists,
 * and ManifestlessSource, which serves those playlists from memory. HLSManifestLess.getBytes
 * answers URLs under the master's base path and returns null for names it does not describe.
 * ManifestlessSource hands any other URL to its upstream source. It allows only one open at a
 * time, so close must come before the next open.
 */
package in.slike.player.v3.mfless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** HLS playlists generated from the compact description, and served without a fetch. */
@RunWith(RobolectricTestRunner.class)
public class ManifestLessTest {
    /**
     * This describes one variant, with a bandwidth, resolution and playlist name, "s":3 segments
     * and "d":6 as target duration. In "m", the "0" entry gives a default duration of 6.0 and
     * "4.004":[2] overrides segment 2. The expected playlist shows the result: s00 and s01 at
     * 6.000000, then s02 at 4.004000.
     */
    private static final String HS = "{\"v\":2,\"f\":[{\"b\":\"800000\",\"r\":\"640x360\",\"u\":\"v1.m3u8\",\"s\":3,\"d\":6,"
            + "\"m\":{\"0\":\"6.0\",\"4.004\":[2]}}]}";
    private static final String BASE = "https://cdn.example/x/";

    private static HLSManifestLess manifest(String hs) throws Exception {
        return new HLSManifestLess(new JSONObject(hs), Uri.parse(BASE + "master.m3u8"));
    }

    private static String get(HLSManifestLess m, String url) {
        byte[] b = m.getBytes(new DataSpec(Uri.parse(url)));
        // get passes on a null from getBytes, so an unknown URL can be checked with assertNull.
        return b == null ? null : new String(b);
    }

    @Test
    public void playlistsAreGeneratedWithoutFetching() throws Exception {
        HLSManifestLess m = manifest(HS);
        String master = "#EXTM3U\n\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nv1.m3u8\n";
        assertEquals(master, get(m, BASE + "master.m3u8"));
        // The name "master_2.m3u8" is answered with the same master playlist.
        assertEquals(master, get(m, BASE + "master_2.m3u8"));
        assertEquals("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-ALLOW-CACHE:YES\n#EXT-X-TARGETDURATION:6\n"
                + "#EXTINF:6.000000,\ns00.ts\n#EXTINF:6.000000,\ns01.ts\n#EXTINF:4.004000,\ns02.ts\n#EXT-X-ENDLIST\n", get(m, BASE + "v1.m3u8"));
        assertNull(get(m, BASE + "other.m3u8"));
    }

    @Test
    public void durationsWithoutDefaultAndNonLatinLocales() throws Exception {
        Locale saved = Locale.getDefault();
        // The expected text uses ASCII digits and a dot even under an Arabic default locale, so
        // the durations must not be formatted with the default locale.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            // With no "0" entry, segments that have no listed duration get 0.000000. "s":11 yields
            // s00 to s10, and only s10 takes 4.0.
            HLSManifestLess m = manifest("{\"v\":2,\"f\":[{\"b\":\"1\",\"u\":\"v1.m3u8\",\"s\":11,\"d\":6,\"m\":{\"4.0\":[10]}}]}");
            String v1 = get(m, BASE + "v1.m3u8");
            assertTrue(v1, v1.contains("#EXT-X-TARGETDURATION:6\n"));
            assertTrue(v1, v1.contains("#EXTINF:0.000000,\ns00.ts\n"));
            assertTrue(v1, v1.contains("#EXTINF:4.000000,\ns10.ts\n"));
        } finally {
            // The default locale is restored in finally so that later tests do not run under
            // ar-EG.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void sourceServesTheGeneratedPlaylistAndPassesSegmentsOn() throws Exception {
        byte[] segment = {1, 2, 3, 4};
        ManifestlessSource source = new ManifestlessSource(manifest(HS), new ByteArrayDataSource(segment));
        long length = source.open(new DataSpec(Uri.parse(BASE + "v1.m3u8")));
        // The expected bytes come from a fresh manifest. Open must report exactly their length,
        // and one read must return them all.
        byte[] playlist = get(manifest(HS), BASE + "v1.m3u8").getBytes();
        assertEquals(playlist.length, length);
        byte[] read = new byte[(int) length];
        assertEquals(length, source.read(read, 0, read.length));
        assertArrayEquals(playlist, read);
        try {
            source.open(new DataSpec(Uri.parse(BASE + "s00.ts")));
            fail("second open without close");
        } catch (IllegalStateException expected) {
        }
        source.close();
        // After close, a .ts URL reaches the ByteArrayDataSource, so open reports its 4 bytes and
        // read returns them unchanged.
        assertEquals(4, source.open(new DataSpec(Uri.parse(BASE + "s00.ts"))));
        byte[] seg = new byte[4];
        assertEquals(4, source.read(seg, 0, 4));
        assertArrayEquals(segment, seg);
        source.close();
    }
}

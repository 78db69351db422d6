/*
 * Tests ExoPlayerFactory: SourceBuilder picks a MediaSource for a cached stream, or reports an
 * SAException code, and the static helpers build and cache sources and players. The helper stream
 * caches a parsed Stream in ConfigLoader, so a MediaConfig with the same id resolves to it. build
 * returns a Pair whose first is a MergingMediaSource; reflection reads its inner source and the
 * data-source factory of a ProgressiveMediaSource. setUp clears the ConfigLoader singleton and
 * tearDown calls cleanup, so cached streams, sources and config flags do not pass between tests.
 */
package in.slike.player.v3.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import in.slike.player.v3.crypto.EncryptedFileDataSourceFactory;
import in.slike.player.v3.mediasource.SlikeMediaSource;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The source factory builds the right MediaSource per stream type, or the error of the pair. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerFactoryTest {

    @Before
    public void setUp() throws Exception {
        // Setting the private static instance to null makes the next ConfigLoader.get() create a
        // new loader, dropping cached streams and flags such as packageBlocking.
        Field f = ConfigLoader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() {
        ExoPlayerFactory.cleanup();
    }

    private static MediaConfig stream(String id, String url, String extra) throws Exception {
        // The JSON holds one stream of type 1 with the given URL. extra is inserted raw before the
        // closing brace, so ",\"hs\":..." adds an hs key.
        JSONObject json = new JSONObject("{\"id\":\"" + id + "\",\"streams\":[{\"type\":1,\"url\":\"" + url + "\"}]" + extra + "}");
        ConfigLoader.get().cacheStream(Stream.parseStream(new Stream(), null, json, 0, null));
        return new MediaConfig(id);
    }

    private static MediaSource inner(Pair<MediaSource, SAException> pair) throws Exception {
        Field f = MergingMediaSource.class.getDeclaredField("mediaSources");
        f.setAccessible(true);
        // This takes element 0 of the private mediaSources array of the MergingMediaSource held in
        // pair.first.
        return ((MediaSource[]) f.get(pair.first))[0];
    }

    private static Object dataFactory(MediaSource progressive) throws Exception {
        Field f = ProgressiveMediaSource.class.getDeclaredField("dataSourceFactory");
        f.setAccessible(true);
        return f.get(progressive);
    }

    @Test
    public void sourceTypeFollowsTheStream() throws Exception {
        // The source type follows the URL: a .mpd URL gives a DashMediaSource and a .m3u8 URL
        // gives a CustomHlsMediaSource.
        assertTrue(inner(new ExoPlayerFactory.SourceBuilder(stream("dash0001", "https://cdn.example/v/a.mpd", "")).build()) instanceof DashMediaSource);
        assertTrue(inner(new ExoPlayerFactory.SourceBuilder(stream("hls00001", "https://cdn.example/v/master.m3u8", "")).build()) instanceof CustomHlsMediaSource);
        // An hs description, even one with an empty "f" list, still gives a CustomHlsMediaSource.
        assertTrue(inner(new ExoPlayerFactory.SourceBuilder(stream("hls00002", "https://cdn.example/v/master.m3u8",
                ",\"hs\":\"{\\\"v\\\":2,\\\"f\\\":[]}\"")).build()) instanceof CustomHlsMediaSource);
        MediaSource mp4 = inner(new ExoPlayerFactory.SourceBuilder(stream("mp400001", "https://cdn.example/v/a.mp4", "")).build());
        assertTrue(mp4 instanceof ProgressiveMediaSource);
        // a local file keyed "&key=key:iv" is read through the decrypting factory
        MediaSource local = inner(new ExoPlayerFactory.SourceBuilder(stream("loc00001", "file:///sdcard/a.mp4&key=00ff:11ee", "")).build());
        assertTrue(dataFactory(local) instanceof EncryptedFileDataSourceFactory);
        // plain HLS does not turn the shared factory of local files into an HTTP-only one
        MediaSource plain = inner(new ExoPlayerFactory.SourceBuilder(stream("loc00002", "file:///sdcard/b.mp4", "")).build());
        assertTrue(!(dataFactory(plain) instanceof DefaultHttpDataSource.Factory));
        // The inner source's media item carries the stream id as its mediaId.
        assertEquals("loc00002", plain.getMediaItem().mediaId);
        // the player's media source wraps the source built from its cached stream
        assertEquals("mp400001", new SlikeMediaSource(new MediaConfig("mp400001"), null, false, false, null).getMediaItem().mediaId);
    }

    @Test
    public void errorsOfThePair() throws Exception {
        // A null MediaConfig yields code 403.
        assertEquals(403, new ExoPlayerFactory.SourceBuilder(null).build().second.getCode());
        // An id that was never cached yields a Pair with both sides null.
        Pair<MediaSource, SAException> unknown = new ExoPlayerFactory.SourceBuilder(new MediaConfig("none0001")).build();
        assertNull(unknown.first);
        assertNull(unknown.second);
        // A URL that cannot be parsed ("not a url") yields code 407.
        assertEquals(407, new ExoPlayerFactory.SourceBuilder(stream("bad00001", "not a url", "")).build().second.getCode());
        MediaConfig ok = stream("blk00001", "https://cdn.example/v/a.mp4", "");
        // With packageBlocking on, even a valid mp4 stream gets no source and code 501.
        ConfigLoader.get().getConfig().packageBlocking = true;
        Pair<MediaSource, SAException> blocked = new ExoPlayerFactory.SourceBuilder(ok).build();
        assertNull(blocked.first);
        assertEquals(501, blocked.second.getCode());
    }

    @Test
    public void deprecatedOverloadsCacheTheSourceByIdIgnoringCase() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MediaConfig first = stream("cache0000", "https://cdn.example/v/0.mp4", "");
        // The source from the deprecated buildMediaSource is kept, and getMediaSource finds it
        // under the upper-case id, so the lookup ignores case.
        MediaSource cached = ExoPlayerFactory.buildMediaSource(ctx, first).first;
        assertSame(cached, ExoPlayerFactory.getMediaSource("CACHE0000"));
        // Building 20 more sources (cache0001 to cache0020) removes the first entry while keeping
        // the newest, so the cache is bounded.
        for (int i = 1; i <= 20; i++) ExoPlayerFactory.buildMediaSource(ctx, stream("cache" + String.format("%04d", i), "https://cdn.example/v/" + i + ".mp4", ""));
        assertNull(ExoPlayerFactory.getMediaSource("cache0000"));
        assertTrue(ExoPlayerFactory.getMediaSource("cache0020") != null);
    }

    @Test
    public void playerFollowsThePlayerConfig() {
        // "1.5" is parsed as is, while "1.25" is not taken and falls back to 1.
        assertEquals(1.5f, ExoPlayerFactory.getPlaybackSpeed("1.5"), 0f);
        assertEquals(1f, ExoPlayerFactory.getPlaybackSpeed("1.25"), 0f);
        ConfigLoader.get().getPlayerConfig().autoRepeat = true;
        ConfigLoader.get().getPlayerConfig().isMute = true;
        // autoRepeat gives REPEAT_MODE_ONE and isMute gives volume 0 on the new player.
        ExoPlayer player = ExoPlayerFactory.newSimpleInstance(RuntimeEnvironment.getApplication(), Looper.getMainLooper()).first;
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
        assertEquals(0f, player.getVolume(), 0f);
    }
}

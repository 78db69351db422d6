/*
 * Robolectric tests exercise the config loader singleton against a MockWebServer. They cover init
 * with a cached config, stream metadata fetches and their cache, batch fetches, the DRM key
 * request, host tokens and passcode login. One IStreamListener stores whichever overload fires
 * into result and error and sets called, and awaitCall polls that flag, so tests that reuse the
 * listener reset called before each call. Where the loader answers before returning, the test
 * asserts right after the call without waiting.
 */
package in.slike.player.v3core;

import static in.slike.player.v3core.SlikeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import androidx.work.WorkManager;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.SharedPrefsUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Init and cached config, stream metadata, DRM key, token and passcode auth. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
    /**
     * One stream of type 1 with an HLS URL; tests splice extra fields in by string replacement at
     * the opening brace or at the name key.
     */
    private static final String MEDIA = "{\"name\":\"N\",\"duration\":12,\"streams\":[{\"type\":1,\"url\":\"https://cdn/a.m3u8\"}]}";
    private final MockWebServer server = new MockWebServer();
    private Context ctx;
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final AtomicReference<SAException> error = new AtomicReference<>();
    private boolean called;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        ctx = RuntimeEnvironment.getApplication();
        // The server's root URL becomes the SDK base, so mediainfo requests land on this server.
        SlikeTestSupport.resetSdk(server.url("/").toString());
        SlikeTestSupport.initWorkManager(ctx);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private final IStreamListener listener = new IStreamListener() {
        @Override
        public void onStreamLoaded(Stream stream, SAException err) {
            result.set(stream);
            error.set(err);
            called = true;
        }

        @Override
        public void onStreamLoaded(ArrayList<Stream> streams, SAException err) {
            result.set(streams);
            error.set(err);
            called = true;
        }
    };

    private void awaitCall() throws InterruptedException {
        await(() -> called);
    }

    private void setKey() {
        // getStream needs a stored apikey preference; without it getStreamErrors gets 401.
        SharedPrefsUtils.setStringPreference(ctx, "apikey", "K");
    }

    @Test
    public void initReturnsConfigLoadsCachedFileAndSchedulesSync() throws Exception {
        Config cached = new Config();
        cached.channel = "cached";
        // The cached config is written as K.ser, the file the loader reads for key K.
        CoreUtilsBase.writeObjectToFile(ctx, "K.ser", cached);
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // With a max of 15, setting 7 gives 7/15, about 46.7, and the asserted 46 shows the
        // fraction is truncated.
        shadowOf(am).setStreamMaxVolume(15);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        AtomicReference<Config> loaded = new AtomicReference<>();
        // The callback has fired by the time init returns, since loaded is checked without any
        // wait.
        ConfigLoader.get().init("K", false, false, "6.13.5", (c, e) -> {
            loaded.set(c);
            error.set(e);
        });
        assertTrue(loaded.get() != null && error.get() == null);
        assertEquals("K", SharedPrefsUtils.getStringPreference(ctx, "apikey"));
        assertTrue(ConfigLoader.get().getPolicyEnforceConfig().isGDPREnabled());
        // volume 7 of 15 as a percentage
        assertEquals(46, ConfigLoader.get().getPlayerConfig().getPlayerVolume());
        // Polling runs until SACONFSYNC has one entry; an exception from get() counts as not yet
        // queued.
        await(() -> {
            try {
                return WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("SACONFSYNC").get().size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The channel comes from the cached file, while apikey is set to the key passed to init.
        assertEquals("cached", ConfigLoader.get().getConfig().channel);
        assertEquals("K", ConfigLoader.get().getConfig().apikey);
    }

    @Test
    public void initWithoutKeyFailsWith401AndSchedulesNothing() throws Exception {
        // An empty key calls back with a null config and a 401, and no sync work is queued.
        ConfigLoader.get().init("", false, false, "6.13.5", (c, e) -> {
            result.set(c);
            error.set(e);
        });
        assertNull(result.get());
        assertEquals(401, error.get().getCode());
        assertEquals(0, WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("SACONFSYNC").get().size());
    }

    @Test
    public void getStreamLoadsMediaInfoAndCachesIt() throws Exception {
        setKey();
        // A daid field is added before name, and it is what gives the stream its fallbackUrlDai
        // below.
        server.enqueue(new MockResponse().setBody(MEDIA.replace("{\"name\"", "{\"daid\":\"D\",\"name\"")));
        ConfigLoader.get().getStream("ab12cd34", null, listener);
        awaitCall();
        RecordedRequest req = server.takeRequest();
        // The path is built from the id: for ab12cd34 the folders are 12 and cd, the characters at
        // indexes 2 to 3 and 4 to 5, followed by the id and a ss query value.
        assertTrue(req.getPath(), req.getPath().startsWith("/api/mediainfo/12/cd/ab12cd34/ab12cd34.json?ss="));
        Stream stream = (Stream) result.get();
        assertNull(error.get());
        assertEquals("ab12cd34", stream.getId());
        assertEquals("https://cdn/a.m3u8", stream.getStreams().get(K.SOURCE_HLS).getURL());
        // With daid present, the HLS URL is also set as fallbackUrlDai on the entry stored under
        // 17.
        assertEquals("https://cdn/a.m3u8", stream.getStreams().get(17).fallbackUrlDai);
        // The cached stream is returned for the id in any letter case, and the server saw only one
        // request.
        assertSame(stream, ConfigLoader.get().getStream("ab12cd34"));
        assertSame(stream, ConfigLoader.get().getStream("AB12CD34"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void getStreamErrors() throws Exception {
        ConfigLoader.get().getStream("ab12cd34", null, listener);
        awaitCall();
        assertEquals(401, error.get().getCode());

        setKey();
        called = false;
        // With the key set, the id abc fails with 409.
        ConfigLoader.get().getStream("abc", null, listener);
        awaitCall();
        assertEquals(409, error.get().getCode());

        called = false;
        // A body carrying an error field gives 209, and the id is no longer marked as loading
        // afterwards.
        server.enqueue(new MockResponse().setBody("{\"error\":\"404\"}"));
        ConfigLoader.get().getStream("ab12cd34", null, listener);
        awaitCall();
        assertEquals(209, error.get().getCode());
        assertTrue(!ConfigLoader.get().isMediaLoading("ab12cd34"));

        called = false;
        // A local file URL of type 3 gives 304 before getStream returns, so no wait is needed.
        ConfigLoader.get().getStream(new MediaConfig().setURL("file:///a.mp4", 3), listener);
        assertEquals(304, error.get().getCode());

        called = false;
        // An empty batch gives 405 at once.
        ConfigLoader.get().getStream(new MediaConfig[0], null, listener);
        assertEquals(405, error.get().getCode());

        // a shorts player has no fallback URL for an id outside the config's media map
        called = false;
        ConfigLoader.get().getPlayerConfig().isShortsPlayer = true;
        ConfigLoader.get().getStream("ab12cd34", null, listener);
        awaitCall();
        assertEquals(409, error.get().getCode());
    }

    @Test
    public void twoNetworkFailuresGive405WithTheUrl() throws Exception {
        setKey();
        // The server is shut down before the call, so each fetch fails to connect and the error
        // log carries the attempted mediainfo path.
        server.shutdown();
        ConfigLoader.get().getStream("ab12cd34", null, listener);
        awaitCall();
        assertEquals(405, error.get().getCode());
        assertTrue(error.get().getLog().contains("/api/mediainfo/12/cd/ab12cd34/"));
    }

    @Test
    public void batchComesBackInInputOrder() throws Exception {
        setKey();
        // The dispatcher answers by path rather than by queue order, so each reply's name shows
        // which id it belongs to, whichever request finishes first.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String id = r.getPath().contains("aaaaaa1") ? "first" : "second";
                return new MockResponse().setBody(MEDIA.replace("\"N\"", "\"" + id + "\""));
            }
        });
        ConfigLoader.get().getStream(new MediaConfig[]{new MediaConfig("aaaaaa1"), new MediaConfig("bbbbbb2")}, null, listener);
        awaitCall();
        @SuppressWarnings("unchecked") ArrayList<Stream> list = (ArrayList<Stream>) result.get();
        assertEquals("first", list.get(0).getName());
        assertEquals("second", list.get(1).getName());
    }

    /**
     * Parses the JSON into a Stream and puts it in the loader's cache, so later getStream calls
     * find it without a metadata request.
     */
    private Stream cachedStream(String id, String json) throws Exception {
        Stream stream = new Stream();
        stream.id = id;
        Stream.parseStream(stream, null, new JSONObject(json), 0, null);
        ConfigLoader.get().cacheStream(stream);
        return stream;
    }

    @Test
    public void prefetchEndingWithLocalContentCompletesOnce() throws Exception {
        cachedStream("plain123", MEDIA);
        AtomicInteger completions = new AtomicInteger();
        MediaConfig[] batch = {new MediaConfig("plain123"), new MediaConfig().setURL("file:///a.mp4", 3)};
        ConfigLoader.get().checkMediaLoaded(batch, null, new IStreamListener() {
            @Override
            public void onStreamLoaded(Stream stream, SAException err) {
            }

            @Override
            public void onStreamLoaded(ArrayList<Stream> streams, SAException err) {
                completions.incrementAndGet();
            }
        });
        // The first completion is awaited, then the main looper is idled to run any posted work,
        // so a second completion would show up in the count.
        await(() -> completions.get() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completions.get());
    }

    @Test
    public void encryptedStreamGetsItsKey() throws Exception {
        String aurl = server.url("/").toString();
        // The regex-escaped brace inserts enc true and an aurl pointing at this server into the
        // media JSON.
        cachedStream("abcdef12", MEDIA.replaceFirst("\\{", "{\"enc\":true,\"aurl\":\"" + aurl + "\","));
        server.enqueue(new MockResponse().setBody("{\"body\":{\"encBase\":\"E\",\"iv\":\"I\",\"streamid\":\"S\"}}"));
        ConfigLoader.get().getStream(new MediaConfig("abcdef12"), null, listener);
        awaitCall();
        // The key request is the aurl with the stream id as the id query value.
        assertEquals("/?id=abcdef12", server.takeRequest().getPath());
        // encBase, iv and streamid are joined with ## into keyiv.
        assertEquals("E##I##S", ((Stream) result.get()).keyiv);

        // an unencrypted stream comes back with no request
        called = false;
        cachedStream("plain123", MEDIA);
        ConfigLoader.get().getStream(new MediaConfig("plain123"), null, listener);
        // The unencrypted cached stream comes back before getStream returns, and the request count
        // is still the one key request.
        assertEquals("plain123", ((Stream) result.get()).getId());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void keyAndTokenErrors() throws Exception {
        String aurl = server.url("/").toString();
        cachedStream("abcdef12", MEDIA.replaceFirst("\\{", "{\"enc\":true,\"aurl\":\"" + aurl + "\","));
        // A key reply with only iv gives 209.
        server.enqueue(new MockResponse().setBody("{\"body\":{\"iv\":\"I\"}}"));
        ConfigLoader.get().getStream(new MediaConfig("abcdef12"), null, listener);
        awaitCall();
        assertEquals(209, error.get().getCode());

        // API-authorised, no token anywhere, no passcode and no host container: 410
        called = false;
        cachedStream("apiauth1", MEDIA.replaceFirst("\\{", "{\"enc\":true,\"authfromApi\":true,\"accessType\":2,\"aurl\":\"" + aurl + "\","));
        ConfigLoader.get().getStream(new MediaConfig("apiauth1"), new IMediaStatus() { }, listener);
        // The 410 is asserted without awaitCall, so it is delivered before getStream returns.
        assertEquals(410, error.get().getCode());

        // a host token is used for the key request
        called = false;
        server.enqueue(new MockResponse().setBody("{\"body\":{\"encBase\":\"E\",\"iv\":\"I\",\"streamid\":\"S\"}}"));
        ConfigLoader.get().getStream(new MediaConfig("apiauth1"), new IMediaStatus() {
            @Override
            public Pair<String, String> getAuthToken(MediaConfig config) {
                return Pair.create("T", "P");
            }
        }, listener);
        awaitCall();
        // The first takeRequest discards the key request made earlier in this test, so the next
        // one is the token request.
        server.takeRequest();
        // With a host token the path gains key, and the pair's two values become jwt and provid.
        assertEquals("/key?id=apiauth1&jwt=T&provid=P", server.takeRequest().getPath());
    }

    @Test
    public void passcodeAuth() throws Exception {
        String aurl = server.url("/").toString();
        AtomicReference<Object> token = new AtomicReference<>();
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"token\":\"T\"}"));
        // authUser posts to the aurl plus auth, with the passcode in a JSON body, and hands the
        // token to the callback.
        ConfigLoader.get().authUser(aurl, "evt", "1234", (o, e) -> {
            token.set(o);
            called = true;
        });
        awaitCall();
        RecordedRequest req = server.takeRequest();
        assertEquals("POST", req.getMethod());
        assertEquals("/auth", req.getPath());
        JSONObject body = new JSONObject(req.getBody().readUtf8());
        assertEquals("guest", body.getString("userid"));
        assertEquals("1234", body.getString("passcode"));
        assertEquals("T", token.get());

        // A reply with code 401 gives error 401, and an empty body gives 404.
        for (String reply : new String[]{"{\"code\":401,\"msg\":\"x\"}", ""}) {
            called = false;
            server.enqueue(new MockResponse().setBody(reply));
            ConfigLoader.get().authUser(aurl, "evt", "1", (o, e) -> {
                error.set(e);
                called = true;
            });
            awaitCall();
            assertEquals(reply.isEmpty() ? 404 : 401, error.get().getCode());
        }
    }
}

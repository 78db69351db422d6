/*
 * Builds the shorts UI against a MockWebServer that serves the playlist feed and the view counts;
 * setUp passes both endpoints in through system properties, and tearDown clears them. The
 * dispatcher reads the feed and views fields each time a request comes in, so a test can change a
 * response mid-way, and paths records every request path in arrival order. setUp also clears the
 * ConfigLoader singleton through reflection, and tearDown stops the server and clears the
 * process-wide ExoPlayer and cookie handler. The tests cover one page's controls, loading and
 * paging a playlist, dropping an unsupported item, and failed or broken feeds.
 */
package in.slike.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.SAException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The shorts player loads a playlist from a local feed, pages it and shows one page's controls. */
@RunWith(RobolectricTestRunner.class)
public class ShortsTest {
    private static final String PLAYLIST = "{\"items\":[{\"mid\":\"m1abcdef\",\"name\":\"N\",\"description\":\"D\","
            + "\"streams\":{\"sid\":\"1xabcd\",\"at\":\"video\",\"ut\":1,\"hls\":{\"u\":\"h\"}},\"cdn\":[\"127.0.0.1:1\"],\"images\":{\"image\":\"i.jpg\"}}]}";
    private final MockWebServer server = new MockWebServer();
    private final List<String> paths = new ArrayList<>();
    /**
     * Response bodies read at request time; 1500 views is above the threshold and shows as "1.5K".
     */
    private String feed = PLAYLIST, views = "{\"status\":200,\"data\":[{\"sid\":\"abc\",\"views\":1500}]}";
    private Activity activity;

    /** The Kotlin interface's empty defaults, for Java. */
    static class Listener implements ShortsControlListener {
        public void onShareClick(ShareModel shareModel) { }
        public void onWhatsAppClick(ShareModel shareModel) { }
        public void onLogoClick() { }
        public void onCloseClick() { }
    }

    @Before
    public void setUp() throws Exception {
        // Nulls ConfigLoader's static field named instance, dropping config held over from earlier
        // tests.
        Field f = ConfigLoader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // Feed paths start with "/feed/" and view counts with "/views"; anything else gets
                // a 404.
                if (request.getPath().startsWith("/feed/")) return new MockResponse().setBody(feed);
                if (request.getPath().startsWith("/views")) return new MockResponse().setBody(views);
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The feed and view-count URLs point at the local server; the asserted request paths show
        // the code uses them.
        System.setProperty("slike.shorts.feed", server.url("/feed/").toString());
        System.setProperty("slike.videostats.url", server.url("/views").toString());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("slike.shorts.feed");
        System.clearProperty("slike.videostats.url");
        server.shutdown();
        // The engine's process-wide pieces (shared ExoPlayer, cookie handler) go, so later tests start clean.
        in.slike.player.v3.network.ExoPlayerFactory.cleanup();
        java.net.CookieHandler.setDefault(null);
    }

    /**
     * Polls the condition for up to 5 s and runs queued main-looper tasks between checks; on
     * timeout it returns quietly and the assertions that follow fail.
     */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void onePageShowsTheViewCountAndHandsOnTheShareTap() throws Exception {
        View page = LayoutInflater.from(activity).inflate(R.layout.vertical_video_player, null);
        FrameLayout controls = page.findViewById(R.id.custom_control);
        MediaConfig cfg = new MediaConfig();
        cfg.setSlikeID("abc");
        cfg.setTitle("A short");
        ShareModel model = new ShareModel();
        ShareModel[] shared = new ShareModel[1];
        // The controls get a one-item list at index 0; the listener records the model passed to a
        // share tap.
        new VerticalVideoControls(controls, null, new ArrayList<>(List.of(cfg)), 0, model, new Listener() {
            @Override
            public void onShareClick(ShareModel shareModel) {
                shared[0] = shareModel;
            }
        });
        assertEquals("A short", ((TextView) controls.findViewById(R.id.title_shorts)).getText().toString());
        // The view count arrives asynchronously, so the test waits for the eye icon to become
        // visible.
        await(() -> controls.findViewById(R.id.view_eye).getVisibility() == View.VISIBLE);
        // The first request asks for the count of sid abc, the config's slike ID.
        assertEquals("/views?sids=abc", paths.get(0));
        assertEquals("1.5K", ((TextView) controls.findViewById(R.id.view_count)).getText().toString());
        controls.findViewById(R.id.share_icon).performClick();
        // A share tap hands on the same ShareModel instance that was given to the constructor.
        assertSame(model, shared[0]);

        // 999 views is not above the threshold: the trending icon shows instead.
        views = "{\"status\":200,\"data\":[{\"sid\":\"abc\",\"views\":999}]}";
        // New controls send a new request, which now returns 999 views.
        FrameLayout other = LayoutInflater.from(activity).inflate(R.layout.vertical_video_player, null).findViewById(R.id.custom_control);
        new VerticalVideoControls(other, null, new ArrayList<>(List.of(cfg)), 0, model, new Listener() { });
        await(() -> other.findViewById(R.id.trending_icon).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, other.findViewById(R.id.view_eye).getVisibility());
    }

    @Test
    public void playlistIsLoadedPagedAndItsErrorsShown() throws Exception {
        // The host is given a 720 × 1280 size, so the pager can lay out a full page.
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host, new FrameLayout.LayoutParams(720, 1280));
        SAException[] hostError = new SAException[1];
        IMediaStatus hostStatus = new IMediaStatus() {
            @Override
            public void onError(SAException e) {
                hostError[0] = e;
            }
        };
        // Playlist id pl1 turns into the request "/feed/playlist/pl1_v.json".
        ShortsPlayerView shorts = new ShortsPlayerView(host, hostStatus, new Listener() { }, "pl1");
        ViewPager2 pager = host.findViewById(R.id.pager);
        // The adapter is set once the feed has been fetched and parsed.
        await(() -> pager.getAdapter() != null);
        assertEquals("/feed/playlist/pl1_v.json", paths.get(0));
        assertEquals(1, pager.getAdapter().getItemCount());
        // Once the playlist has loaded, the progress bar is hidden.
        assertEquals(View.GONE, host.findViewById(R.id.progress_bar).getVisibility());
        MediaConfig item = ((VerticalAdapter) pager.getAdapter()).getDataList().get(0);
        // The URL uses https on the CDN host, and the path is built from sid 1xabcd: its first two
        // characters, then the next two, then the whole sid.
        assertEquals("https://127.0.0.1:1/1x/ab/1xabcd/hls/master.m3u8", item.getURL());
        // The slike ID is taken from the item's mid.
        assertEquals("m1abcdef", item.getSlikeID());

        // The first page settles: its error text and swipe state follow the status.
        host.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 720, 1280);
        // ViewPager2's first child is its internal RecyclerView; the test waits until position 0
        // is bound before talking to the page.
        await(() -> ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0) != null);
        shadowOf(Looper.getMainLooper()).idle();
        // An error sent to the player view shows on the current page: the error layout becomes
        // visible and txterror holds the message.
        shorts.onError(new SAException("boom", 1));
        View pageView = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, pageView.findViewById(R.id.error_layout).getVisibility());
        assertEquals("boom", ((TextView) pageView.findViewById(R.id.txterror)).getText().toString());
        // Swiping is switched off first, so the assertion shows that the status with state 9
        // switched it back on.
        pager.setUserInputEnabled(false);
        Status s = new Status();
        s.currentState = 9;
        shorts.onStatus(0, s);
        assertTrue(pager.isUserInputEnabled());
        shorts.destroy();
    }

    @Test
    public void anUnsupportedItemIsDroppedAndTheNextOnePlaysInItsPlace() throws Exception {
        // The substring cuts off the 10-character prefix "{"items":[" and the closing "]}",
        // leaving the lone item object.
        String item = PLAYLIST.substring(10, PLAYLIST.length() - 2);
        // Four items: m1 video, m2 with "video" replaced by "image" as its type, then m3 and m4 as
        // video.
        feed = "{\"items\":[" + item + "," + item.replace("m1", "m2").replace("video", "image") + ","
                + item.replace("m1", "m3") + "," + item.replace("m1", "m4") + "]}";
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host, new FrameLayout.LayoutParams(720, 1280));
        ShortsPlayerView shorts = new ShortsPlayerView(host, new IMediaStatus() { }, new Listener() { }, "pl4");
        ViewPager2 pager = host.findViewById(R.id.pager);
        await(() -> pager.getAdapter() != null);
        host.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 720, 1280);
        await(() -> ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0) != null);
        shadowOf(Looper.getMainLooper()).idle();
        // SlikePlayer2.get() is the shared player; once page 0 settles it holds m1.
        MediaConfig first = SlikePlayer2.get().getMediaConfig();
        assertEquals("m1abcdef", first.getSlikeID());

        // The image item settles on page 1: it is dropped and m3, not m4, takes page 1 and plays.
        pager.setCurrentItem(1, true);
        // The wait ends when scrolling has stopped and the player has moved away from the first
        // item.
        await(() -> pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE && SlikePlayer2.get().getMediaConfig() != first);
        List<MediaConfig> list = ((VerticalAdapter) pager.getAdapter()).getDataList();
        // The list shrinks from four items to three and the adapter count matches; the current
        // page stays at 1, now holding m3.
        assertEquals(3, list.size());
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("m3abcdef", list.get(1).getSlikeID());
        assertEquals("m3abcdef", SlikePlayer2.get().getMediaConfig().getSlikeID());
        shorts.destroy();
    }

    @Test
    public void aBrokenPlaylistBuildsNoPagerAndAMissingOneIsReported() throws Exception {
        FrameLayout host = new FrameLayout(activity);
        // The feed body is not valid JSON.
        feed = "{not json";
        new ShortsPlayerView(host, new IMediaStatus() { }, new Listener() { }, "pl2");
        // After the single feed request, no adapter is ever set and the progress bar stays up.
        await(() -> paths.size() == 1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ((ViewPager2) host.findViewById(R.id.pager)).getAdapter());
        assertEquals(View.VISIBLE, host.findViewById(R.id.progress_bar).getVisibility());

        // From here on every request fails with 500.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(500);
            }
        });
        SAException[] err = new SAException[1];
        new ShortsPlayerView(new FrameLayout(activity), new IMediaStatus() {
            @Override
            public void onError(SAException e) {
                err[0] = e;
            }
        }, new Listener() { }, "pl3");
        // A failed fetch is reported through IMediaStatus.onError with the message "Invalid
        // playlist ID".
        await(() -> err[0] != null);
        assertEquals("Invalid playlist ID", err[0].getMessage());
    }
}

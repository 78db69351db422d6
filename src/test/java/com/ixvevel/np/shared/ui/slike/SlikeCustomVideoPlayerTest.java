/*
 * Robolectric tests for SlikeCustomVideoPlayer. setUp resets the ConfigLoader singleton and the
 * pending analytics, places a new view in an AppCompatActivity and records each listener callback
 * as a short tag in calls. The tests drive the view through play2, onStatus and releaseIfCurrent,
 * then check the pending analytics strings, PlaybackState's current id and the shared
 * SlikePlayer2. tearDown stops the shared player and drains the main looper so no playback carries
 * into the next test.
 */
package com.ixvevel.np.shared.ui.slike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static in.slike.player.v3.TestClips.await;
import static in.slike.player.v3.TestClips.wavClip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import in.slike.player.ui.views.PlayerView;
import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3.TestClips;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import video.PlaybackState;
import video.VideoItem;
import xd.AnalyticsManager;

/** The inline Slike player view plays its item through SlikePlayer2 and follows the player's status. */
@RunWith(RobolectricTestRunner.class)
public class SlikeCustomVideoPlayerTest {
    /**
     * A thread-safe list; each callback appends a fixed tag so the tests can assert the order of
     * the calls.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private AppCompatActivity activity;
    private SlikeCustomVideoPlayer view;

    @Before
    public void setUp() throws Exception {
        // ConfigLoader keeps a static instance; clearing it makes ConfigLoader.get() start fresh,
        // so config changes such as setRecommendationOn in one test do not reach the next.
        Field f = ConfigLoader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Empties the pending events so getPending lists only what this test triggers.
        AnalyticsManager.clear(null);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        view = new SlikeCustomVideoPlayer(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
        view.setCallbacks(new SlikeCustomVideoPlayer.VideoActionListener() {
            @Override public void onPrevRequested() { calls.add("prev"); }
            @Override public void onNextRequested() { calls.add("next"); }
            @Override public void onCloseRequested() { calls.add("close"); }
            @Override public void onContentReady() { calls.add("ready"); }
            @Override public void onFirstStatus() { calls.add("first"); }
            @Override public void onPipRequested() { calls.add("pip"); }
        }, new SlikeCustomVideoPlayer.FullScreenCallback() {
            @Override public void onEnterFullScreen(PlayerView v) { calls.add("enter"); }
            @Override public void onExitFullScreen(PlayerView v) { calls.add("exit"); }
        });
    }

    @After
    public void tearDown() {
        SlikePlayer2.get().stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VideoItem item(String id, Bundle extras) {
        // The test reads the id, the section "home", the path "home/video" and the template
        // "videoshow" back from the configs and the analytics.
        return new VideoItem(id, new MediaConfig(id), "home", "home/video", "videoshow", true, false, false, false, false, extras);
    }

    @Test
    public void playsTheItemThroughTheSharedPlayer() throws Exception {
        // A stream of type 3 that points at a local WAV file from TestClips; once cached,
        // ConfigLoader serves it without a network request.
        JSONObject json = new JSONObject().put("id", "clip0001")
                .put("streams", new JSONArray().put(new JSONObject().put("type", 3).put("url", Uri.fromFile(wavClip(500)).toString())));
        ConfigLoader.get().cacheStream(Stream.parseStream(new Stream(), null, json, 0, null));
        // The path, label and tap source reappear inside event strings, for example
        // "VideoContent/tap/home/video/clip0001/lbl".
        view.setRequiredValues(new SlikeCustomVideoPlayer.RequiredValues("home/video", "lbl", "tap"));

        // The third argument true shows up as isInitialMuteAd below; in the next test false gives
        // false.
        view.play2(item("clip0001", null), "c1", true);
        // Blocks until the completion event is pending, that is, until the short clip has played
        // to its end.
        await(() -> AnalyticsManager.getPending().contains("VideoCompleted/onNextVideo/lbl"));

        assertTrue(ConfigLoader.get().getPlayerConfig().isGestureEnable);
        assertTrue(ConfigLoader.get().getPlayerConfig().isInitialMuteAd());
        assertEquals("videoshow", ConfigLoader.get().getPageConfig().getPageTemplate());
        assertEquals("c1", PlaybackState.get(activity).currentId());
        assertEquals("clip0001", SlikePlayer2.get().getCurrent().getId());
        // the ExoPlayer (type 6) uses this view's own controls
        assertEquals(View.VISIBLE, ((View) view.getPlayerView().getControl()).getVisibility());
        // The full ordered event list, from screen view to completion, for one played clip.
        assertEquals(List.of("ScreenView/home/video/clip0001/", "VideoContent/tap/home/video/clip0001/lbl", "VideoView/clip0001/lbl", "VideoComplete/clip0001/lbl", "VideoCompleted/onNextVideo/lbl"),
                AnalyticsManager.getPending());

        // "other" is not the current id "c1", so the shared player is kept; only the matching id
        // releases it.
        view.releaseIfCurrent("other");
        assertTrue(SlikePlayer2.get().getPlayer() != null);
        view.releaseIfCurrent("c1");
        assertNull(SlikePlayer2.get().getPlayer());
    }

    private static Status status(int state) {
        Status s = new Status();
        s.currentState = state;
        return s;
    }

    @Test
    public void contentStatusTracksThePageAndFirstStatusFiresOncePerView() throws Exception {
        Bundle extras = new Bundle();
        view.setRequiredValues(new SlikeCustomVideoPlayer.RequiredValues("home/video", "lbl", "tap"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means the view plays offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        view.play2(item("v1", extras), "c2", false);
        // offline: the SDK's error reaches the player view, which shows its error text
        assertFalse(ConfigLoader.get().getPlayerConfig().isInitialMuteAd());
        PlayerView pv = view.getPlayerView();
        assertEquals(View.VISIBLE, pv.getChildAt(3).getVisibility());

        // Status 1 records the page events: the screen view, a Bundle event with the source path,
        // and the content event.
        view.onStatus(1, status(1));
        List<String> events = AnalyticsManager.getPending();
        assertTrue(events.toString(), events.contains("ScreenView/home/video/v1/"));
        assertTrue(events.toString(), events.contains("Bundle/source=home/video/"));
        assertTrue(events.toString(), events.contains("VideoContent/tap/home/video/v1/lbl"));

        // These six statuses lead to exactly two onFirstStatus calls.
        view.onStatus(-10, status(15));
        view.onStatus(15, status(15));
        view.onStatus(15, status(15));
        view.onStatus(4, status(4));
        view.onStatus(15, status(15));
        view.onStatus(18, status(18));
        assertEquals(List.of("first", "first"), calls);
        shadowOf(Looper.getMainLooper()).idle();
        // The full-screen entry is posted to the main looper, so it shows up as the third call
        // only after idling.
        assertEquals("enter", calls.get(2));

        // A null item is not played, so the current id stays c2.
        view.play2(null, "c3", false);
        assertEquals("c2", PlaybackState.get(activity).currentId());
    }

    @Test
    public void theEndScreenListsTheRecommendationsAndItsCountdownPlaysTheFirst() throws Exception {
        MockWebServer server = new MockWebServer();
        // The first request returns two recommendations and the second returns an empty list.
        server.enqueue(new MockResponse().setBody("[{\"k\":\"clip0002\",\"title\":\"Next\"},{\"k\":\"clip0003\",\"rm\":1,\"rtype\":2}]"));
        server.enqueue(new MockResponse().setBody("[]"));
        // The recommendation URL template takes sid and msid through its two %s; it is cleared in
        // finally so other tests do not use this server.
        System.setProperty("slike.recommendations.url", server.url("/similar?sid=%s&msid=%s").toString());
        try {
            String url = Uri.fromFile(wavClip(500)).toString();
            TestClips.cache("clip0001", url);
            TestClips.cache("clip0002", url);
            ConfigLoader.get().getPlayerConfig().setRecommendationOn(true);
            ConfigLoader.get().getPlayerConfig().setRecommendInsidePlayer(true);
            String ended = "VideoCompleted/onNextVideo/videoShowDetail";
            view.play2(item("clip0001", null), "c1", false);
            await(() -> AnalyticsManager.getPending().contains(ended));
            // The first clip's id fills sid, and msid is empty.
            assertEquals("/similar?sid=clip0001&msid=", server.takeRequest().getPath());
            assertEquals(View.VISIBLE, view.findViewById(in.slike.player.ui.R.id.recommendation_end_screen).getVisibility());
            // Both recommendations from the first response are listed.
            assertEquals(2, ((RecyclerView) view.findViewById(in.slike.player.ui.R.id.recommendation_recycler)).getAdapter().getItemCount());

            // the countdown plays the first item, which has no rm or rtype; its list is empty, so its end shows no end screen
            await(() -> AnalyticsManager.getPending().lastIndexOf(ended) > AnalyticsManager.getPending().indexOf(ended));
            // After the countdown, the shared player has moved on to the first recommendation.
            assertEquals("clip0002", SlikePlayer2.get().getCurrent().getId());
            assertEquals(View.GONE, view.findViewById(in.slike.player.ui.R.id.recommendation_end_screen).getVisibility());
        } finally {
            System.clearProperty("slike.recommendations.url");
            server.shutdown();
        }
    }
}

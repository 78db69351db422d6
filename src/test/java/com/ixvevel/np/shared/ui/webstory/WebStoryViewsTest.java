/*
 * Robolectric tests for the web-story views: the segmented progress bar, the sliding description,
 * the image and video page views, and the pager's slower scroll. Stories are three-page
 * DetailModels built by story() and item(), with page durations in seconds. Listener calls are
 * recorded as strings in events or as page indexes in ready lists. Time is moved forward by idling
 * the main looper. The video test writes a short silent WAV so ExoPlayer has a real local file to
 * load.
 */
package com.ixvevel.np.shared.ui.webstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.ixvevel.np.shared.ui.webstory.base.StoriesProgressView;
import com.ixvevel.np.shared.ui.webstory.base.StoryProgressBar;
import com.ixvevel.np.shared.ui.webstory.base.WebStoryDescriptionView;
import com.ixvevel.np.shared.ui.webstory.base.WebStoryImageView;
import com.ixvevel.np.shared.ui.webstory.base.WebStoryVideoView;
import com.ixvevel.np.shared.ui.webstory.detail.views.WebStoryPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import anim.ScaleAnimation;
import anim.SlideAnimation;
import model.DetailItem;
import model.DetailModel;
import scroller.DurationScroller;
import views.StoryDescriptionView;

@RunWith(RobolectricTestRunner.class)
public class WebStoryViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * StoriesListener callbacks land here as "next", "previous" or "complete"; a new test instance
     * starts it empty.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The same string serves as both URLs, and the description is "desc" plus the page index,
     * which the description test reads back.
     */
    private static DetailItem item(int type, int pageIndex, int seconds, String url, String position, String animation) {
        return new DetailItem(type, pageIndex, seconds, url, url, "desc " + pageIndex, position, animation);
    }

    /**
     * Three image pages that last 5, 6 and 7 seconds; only the autoplay flag changes between
     * callers.
     */
    private static DetailModel story(boolean autoPlay) {
        return new DetailModel(Arrays.asList(item(1, 0, 5, "a", "top", ""), item(1, 1, 6, "b", "top", ""),
                item(1, 2, 7, "c", "top", "")), autoPlay);
    }

    private StoriesProgressView progressView(boolean autoPlay) {
        StoriesProgressView view = new StoriesProgressView(activity, Robolectric.buildAttributeSet().build());
        view.setStoriesListener(new StoriesProgressView.StoriesListener() {
            @Override public void onNext() { events.add("next"); }
            @Override public void onPrevious() { events.add("previous"); }
            @Override public void onComplete() { events.add("complete"); }
        });
        view.setStories(story(autoPlay));
        return view;
    }

    /**
     * Moves the main looper's clock forward so the bars' timed progress runs without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void progressViewBuildsOneTimedBarPerPage() {
        StoriesProgressView view = progressView(false);
        // Three pages give five children, with bars at even indexes and spacers between them
        // (2·3−1 = 5); each bar lasts its page's seconds × 1000 ms.
        assertEquals(5, view.getChildCount());
        assertEquals(5000L, ((StoryProgressBar) view.getChildAt(0)).getDuration());
        assertEquals(6000L, ((StoryProgressBar) view.getChildAt(2)).getDuration());
        assertEquals(7000L, ((StoryProgressBar) view.getChildAt(4)).getDuration());
        // The spacer at index 1 is 5 px wide.
        assertEquals(5, view.getChildAt(1).getLayoutParams().width);

        // An empty model removes every bar and spacer.
        view.setStories(new DetailModel(new ArrayList<>(), false));
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void barsAdvanceOnTheirOwnOnlyInAutoPlayAndTheLastCompletes() {
        StoriesProgressView manual = progressView(false);
        manual.startBar(0);
        // 5100 ms passes bar 0's 5000 ms, yet without autoplay it raises no event.
        idle(5100);
        assertTrue(events.isEmpty());

        StoriesProgressView auto = progressView(true);
        auto.startBar(0);
        // With autoplay, bar 0 ending raises next.
        idle(5100);
        assertEquals(Arrays.asList("next"), events);
        auto.startBar(2);
        // Bar 2 is the last, so when its 7000 ms end the listener gets complete instead of next.
        idle(7100);
        assertEquals(Arrays.asList("next", "complete"), events);
    }

    @Test
    public void skipForwardBackAndSkipTo() {
        // Below, pause skips ahead and start steps back once a bar has started; before any
        // startBar, both do nothing.
        StoriesProgressView view = progressView(false);
        view.pause();                       // nothing started yet: no-op
        view.start();
        assertTrue(events.isEmpty());

        view.startBar(1);
        view.pause();                       // skips bar 1: next, even without autoplay
        assertEquals(Arrays.asList("next"), events);

        view.startBar(1);
        view.start();                       // steps back: bar 0 restarts and is current
        assertEquals(Arrays.asList("next", "previous"), events);
        view.pause();
        assertEquals(Arrays.asList("next", "previous", "next"), events);

        StoriesProgressView skipped = progressView(false);
        events.clear();
        skipped.skipTo(2, true);            // starts on the third page, the last one
        skipped.pause();
        assertEquals(Arrays.asList("complete"), events);

        skipped.setStories(new DetailModel(Arrays.asList(item(1, 0, 5, "a", "top", "")), false));
        skipped.start();                    // nothing started on the new model yet: no-op
        skipped.startBar(0);
        skipped.pause();                    // skips its only bar, the last one
        skipped.start();                    // steps back: its only bar restarts
        // The single bar is also the last, so skipping it completes; stepping back has no earlier
        // bar, yet it still reports previous.
        assertEquals(Arrays.asList("complete", "complete", "previous"), events);
    }

    @Test
    public void descriptionSlidesInFromItsSideAndOutAgain() {
        FrameLayout parent = new FrameLayout(activity);
        WebStoryDescriptionView view = new WebStoryDescriptionView(activity, Robolectric.buildAttributeSet().build());
        // A 100×50 px slot, so the slide distance is the view's 50 px height.
        parent.addView(view, new FrameLayout.LayoutParams(100, 50));
        DetailModel model = story(false);

        // The "top" position sets top gravity and adds one description child that slides in over
        // 1500 ms.
        view.showItem(model, item(1, 0, 5, "a", "top", ""));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.TOP, lp.gravity);
        assertEquals(1, view.getChildCount());
        StoryDescriptionView child = (StoryDescriptionView) view.getChildAt(0);
        assertEquals("desc 0", child.getText().toString());
        SlideAnimation slide = (SlideAnimation) child.getAnimation();
        assertEquals(1500, slide.getDuration());
        // Sizes are given by hand because nothing lays the view out in this test.
        slide.initialize(100, 50, 100, 50);
        // At time 0 the text sits one full height (50 px) above its place and reaches 0 by 1500
        // ms.
        assertEquals(-50f, translateY(slide, 0), 0.01f);
        assertEquals(0f, translateY(slide, 1500), 0.01f);
        view.playExit();
        // After playExit, the next frame at 2000 ms starts the exit, and 1500 ms later, at 3500,
        // the text is back at −50.
        assertEquals(0f, translateY(slide, 2000), 0.01f);
        assertEquals(-50f, translateY(slide, 3500), 0.01f);

        // The "bottom" position sets bottom gravity and replaces the old child, so the count stays
        // 1.
        view.showItem(model, item(1, 1, 5, "b", "bottom", ""));
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(1, view.getChildCount());
        SlideAnimation up = (SlideAnimation) view.getChildAt(0).getAnimation();
        up.initialize(100, 50, 100, 50);
        // From the bottom the text starts 50 px below its place.
        assertEquals(50f, translateY(up, 0), 0.01f);

        // A null position leaves bottom gravity and adds no slide animation.
        view.showItem(model, item(1, 2, 5, "c", null, ""));
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertNull(view.getChildAt(0).getAnimation());
    }

    /**
     * Samples the animation at an absolute time and returns the vertical translation from its
     * matrix.
     */
    private static float translateY(SlideAnimation animation, long time) {
        Transformation t = new Transformation();
        animation.getTransformation(time, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    @Test
    public void imageViewReportsItsPageOnceLoadedAndZooms() {
        WebStoryImageView view = new WebStoryImageView(activity, Robolectric.buildAttributeSet().build());
        List<Integer> ready = new ArrayList<>();
        // Collects the page indexes that the view reports as loaded.
        view.setStoryPageLoader(ready::add);

        view.bindItem(item(1, 3, 5, null, "top", "zoom-in"), true);   // null url: Glide fails at once
        assertTrue(ready.isEmpty());

        // Returning false lets Glide still set the drawable; the second ready call for the same
        // binding is not reported again.
        assertFalse(view.onResourceReady(new ColorDrawable(), "m", null, DataSource.REMOTE, true));
        assertFalse(view.onResourceReady(new ColorDrawable(), "m", null, DataSource.REMOTE, true));
        assertEquals(Arrays.asList(3), ready);
        ScaleAnimation zoom = (ScaleAnimation) view.getAnimation();
        // The zoom runs for the page's 5 seconds and keeps its end scale through fillAfter.
        assertEquals(5000, zoom.getDuration());
        assertTrue(zoom.getFillAfter());

        view.bindItem(item(1, 4, 5, null, "top", "none"), true);
        view.onResourceReady(new ColorDrawable(), "m", null, DataSource.REMOTE, true);
        assertNull(view.getAnimation());   // the old zoom's final scale does not stay on the new image
        // Bound with false, both of the next ready calls report page 5, unlike page 3, whose
        // second call was not reported.
        view.bindItem(item(1, 5, 5, null, "top", "zoom-out"), false);
        view.onResourceReady(new ColorDrawable(), "m", null, DataSource.REMOTE, true);
        view.onResourceReady(new ColorDrawable(), "m", null, DataSource.REMOTE, true);
        assertEquals(Arrays.asList(3, 4, 5, 5), ready);

        // After releaseLoader, further ready calls report nothing, so the size stays 4.
        view.releaseLoader();
        view.onResourceReady(new ColorDrawable(), "m", null, DataSource.REMOTE, true);
        assertEquals(4, ready.size());
    }

    /**
     * Writes a RIFF/WAVE header for mono 16-bit PCM at 8000 samples per second; allocate
     * zero-fills the buffer, so the data is silence, and 8000 samples make one second.
     */
    private static byte[] wav(int samples) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        return b.array();
    }

    @Test
    public void videoViewPlaysALocalFileMutedAndReportsReadyOnce() throws Exception {
        File file = new File(activity.getCacheDir(), "clip.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav(8000));
        }
        WebStoryVideoView view = new WebStoryVideoView(activity, Robolectric.buildAttributeSet().build());
        List<Integer> ready = new ArrayList<>();
        view.setStoryPageLoader(ready::add);

        // Type 2 is the video page; it starts muted (volume 0) and set to play when ready.
        view.playItem(item(2, 2, 5, Uri.fromFile(file).toString(), "top", ""), true);
        ExoPlayer player = (ExoPlayer) view.getPlayer();
        assertEquals(0f, player.getVolume(), 0f);
        assertTrue(player.getPlayWhenReady());
        // ExoPlayer prepares on its own thread, so the loop sleeps 10 ms in real time and idles 20
        // ms of looper time, up to 250 rounds, until the page is reported.
        for (int i = 0; i < 250 && ready.isEmpty(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        // On failure, the message shows the player's state and error.
        assertEquals("state " + player.getPlaybackState() + " " + player.getPlayerError(), Arrays.asList(2), ready);
        // A repeated ready state does not report page 2 a second time.
        view.onPlaybackStateChanged(Player.STATE_READY);
        assertEquals(Arrays.asList(2), ready);
        view.setMuted(false);
        assertEquals(1f, player.getVolume(), 0f);

        // unbind drops the player; the calls after it find no player and report nothing.
        view.unbind();
        assertNull(view.getPlayer());
        view.setMuted(true);
        view.pausePlayback();
        view.onPlaybackStateChanged(Player.STATE_READY);
        assertEquals(Arrays.asList(2), ready);
    }

    @Test
    public void pagerScrollsSlowerByItsFactor() throws Exception {
        WebStoryPager pager = new WebStoryPager(activity, null);
        // Reads ViewPager's private mScroller to confirm that WebStoryPager installed a
        // DurationScroller.
        Field field = ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        Scroller installed = (Scroller) field.get(pager);
        assertTrue(installed instanceof DurationScroller);
        pager.setScrollDurationFactor(2.0);
        // A factor of 2.0 doubles the asked 250 ms to 500 ms.
        installed.startScroll(0, 0, 100, 0, 250);
        assertEquals(500, installed.getDuration());
    }
}

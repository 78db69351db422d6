/*
 * A single Robolectric test hosts the web-view player in a FrameLayout inside a real activity. It
 * checks the URL the player loads for a stream and that releasing the player empties the frame.
 */
package in.slike.player.v3.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web-view player loads the embed page for the stream and is removed on release. */
@RunWith(RobolectricTestRunner.class)
public class WebViewCorePlayerTest {
    @Test
    public void loadsTheEmbedPageAndReleases() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // The config's apikey appears as the apiKey query value of the loaded page, and the stream
        // id abc appears as videoid.
        ConfigLoader.get().getConfig().apikey = "K";
        Stream stream = new Stream();
        stream.id = "abc";

        WebViewCorePlayer player = new WebViewCorePlayer();
        player.playVideo(frame, stream);
        // Idling runs the main-looper work the player posted, so the WebView has been added and
        // has loaded before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) frame.getChildAt(0);
        assertEquals("https://embed-player.example/sdk/v3/embed.html?apiKey=K&videoid=abc&skipad=true&skipAnalytics=true&playlist=false",
                shadowOf(web).getLastLoadedUrl());
        // Releasing removes the WebView from the frame, which leaves it with no children.
        player.releaseVideo();
        assertEquals(0, frame.getChildCount());
    }
}

/*
 * Exercises the image view against a local mock HTTP server through a real request queue and image
 * loader, under Robolectric's main looper. Setup places the view in an activity with default and
 * error drawables and a listener that records the request of each success and of each failure that
 * carries an error. The tests poll those fields while idling the looper so that delivered results
 * reach the view. They then check what the view draws and how many requests the server received.
 * Teardown stops the queue before shutting the server down.
 */
package com.ixvevel.np.android.volley.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixvevel.np.android.volley.RequestQueue;
import com.ixvevel.np.android.volley.ServerError;
import com.ixvevel.np.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import imageloading.ImageRequest;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkImageViewTest {

    private MockWebServer server;
    private RequestQueue queue;
    private NetworkImageView view;
    /**
     * Set by the listener on success; the tests poll it as the sign that a load finished.
     */
    private ImageRequest loaded;
    private ImageRequest failed;
    private VolleyError failure;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Binding loopback with port 0 lets the system pick a free port, which server.url then
        // embeds in each test URL.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        queue = new RequestQueue();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new NetworkImageView(activity, null);
        // Fixed 100 by 100 layout params give the view a nonzero size inside the activity's
        // content.
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        view.setDefaultImageResId(android.R.drawable.ic_menu_gallery);
        view.setErrorImageResId(android.R.drawable.ic_delete);
        view.setImageLoadListener(new NetworkImageView.ImageLoadListener() {
            @Override
            public void onLoadSuccess(ImageRequest request) {
                loaded = request;
            }

            @Override
            public void onLoadError(ImageRequest request, VolleyError error) {
                // A call without an error is ignored, so failed and failure only become non-null
                // for a real error, which is what the failure test waits on.
                if (error != null) {
                    failed = request;
                    failure = error;
                }
            }
        });
        // Runs anything posted to the main looper during setup before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        queue.stop();
        server.shutdown();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times with 10 ms sleeps, about ten seconds, and idles the main looper
        // each round so results posted there are delivered. On timeout it returns quietly and the
        // caller's assertions fail instead.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Buffer png() {
        // A 40 by 30 red bitmap encoded as PNG gives the server a real, decodable image body.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Buffer().write(out.toByteArray());
    }

    @Test
    public void urlIsLoadedIntoTheView() throws Exception {
        server.enqueue(new MockResponse().setBody(png()).setHeader("Content-Type", "image/png"));
        String url = server.url("/a.png").toString();
        ImageLoader loader = new ImageLoader(queue);
        view.setImageUrl(url, loader);
        await(() -> loaded != null && view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null);

        assertNotNull(loaded);
        assertEquals(url, loaded.url);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertNotNull(shown);

        // The same URL again is served from the loader: no second fetch.
        view.setImageUrl(url, loader);
        // Lets the repeated setImageUrl call settle before a second view asks for the same URL.
        shadowOf(Looper.getMainLooper()).idle();
        // A second view on the same loader must receive the identical Bitmap instance, and a
        // request count still at 1 shows the image came from the loader rather than the server.
        NetworkImageView other = new NetworkImageView(view.getContext(), null);
        ((FrameLayout) view.getParent()).addView(other, new FrameLayout.LayoutParams(100, 100));
        other.setImageUrl(url, loader);
        await(() -> other.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) other.getDrawable()).getBitmap() != null);
        assertSame(shown, ((BitmapDrawable) other.getDrawable()).getBitmap());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void failedLoadShowsTheErrorImageAndTellsTheListenerWhichRequest() throws Exception {
        // A 404 reply is expected to surface as a ServerError, reach the listener with the failing
        // request and leave the error drawable on screen.
        server.enqueue(new MockResponse().setResponseCode(404));
        view.setImageUrl(server.url("/gone.png").toString(), new ImageLoader(queue));
        await(() -> failure != null);

        assertTrue(failure instanceof ServerError);
        assertNotNull(failed);
        assertEquals(server.url("/gone.png").toString(), failed.url);
        // After the failure the view also reports ic_delete as its default image id, not only as
        // the drawable it shows.
        assertEquals(android.R.drawable.ic_delete, view.getDefaultImageId());
        assertEquals(android.R.drawable.ic_delete, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyUrlShowsTheDefaultImageWithoutFetching() throws Exception {
        // An empty URL shows the default drawable at once; zero server requests and no success
        // callback confirm that nothing was fetched.
        view.setImageUrl("", new ImageLoader(queue));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.R.drawable.ic_menu_gallery, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertEquals(0, server.getRequestCount());
        assertNull(loaded);
    }
}

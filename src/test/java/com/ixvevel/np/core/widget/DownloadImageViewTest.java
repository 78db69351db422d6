/*
 * Verifies that the download image view, started with its auto-load flag false, fetches nothing
 * until it is tapped. A mock server serves one PNG. The view gets an image loader, a listener that
 * counts successes and a supplier of the request. The test waits and checks that no request
 * reached the server, then performs a click and polls until the listener reports success and the
 * inner image view holds a drawable.
 */
package com.ixvevel.np.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixvevel.np.android.volley.RequestQueue;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

import imageloading.ImageRequest;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import rd.LoadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadImageViewTest {

    private MockWebServer server;
    private RequestQueue queue;
    /**
     * Counts onLoadSuccess calls; the polling loop stops once it is nonzero.
     */
    private int successes;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        queue = new RequestQueue();
    }

    @After
    public void tearDown() throws Exception {
        queue.stop();
        server.shutdown();
    }

    @Test
    public void restrictedDownloadWaitsForATap() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // An 8 by 8 PNG body, served without a content type header.
        server.enqueue(new MockResponse().setBody(new Buffer().write(out.toByteArray())));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadImageView view = new DownloadImageView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 100));
        ImageRequest image = new ImageRequest(server.url("/p.png").toString(), 0, 0, null);
        // With the final argument false, the view is expected to wait for a tap rather than fetch
        // on its own; the request comes from the supplier lambda.
        view.startLoading(new ImageLoader(queue), new LoadListener() {
            @Override
            public void onLoadSuccess() {
                successes++;
            }

            @Override
            public void onLoadError(VolleyError error) {
            }
        }, () -> image, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The short sleep gives any background fetch time to reach the server, so a count of zero
        // shows that none was started.
        Thread.sleep(100);
        assertEquals(0, server.getRequestCount());

        // The tap is what starts the fetch; exactly one request is expected afterwards.
        view.performClick();
        // Polls up to 1000 times at 10 ms, idling the main looper so the success callback can run.
        for (int i = 0; i < 1000 && successes == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, server.getRequestCount());
        assertTrue(successes > 0);
        assertNotNull(view.getNetworkImageView().getDrawable());
    }
}

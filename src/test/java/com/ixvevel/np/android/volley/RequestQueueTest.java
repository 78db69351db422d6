/*
 * Runs RequestQueue against a local MockWebServer and checks what reaches a request's callbacks.
 * The cases are a parsed success on the main thread, error types by status, a missing server, a
 * bad URL, a parse failure, timeout retries and cancellation. Each TextRequest writes its result
 * or error, and the thread that delivered it, into the test's fields. awaitDelivery polls those
 * fields while draining the paused main looper, because delivery is posted there. Each test gets a
 * fresh server and queue, which are stopped afterwards.
 */
package com.ixvevel.np.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    private MockWebServer server;
    private RequestQueue queue;
    private Response<String> response;
    private VolleyError error;
    /**
     * Set by whichever callback fires, so the delivery-thread check works for both success and
     * error.
     */
    private Thread deliveryThread;

    /** Request whose body is text; "bad" bodies fail to parse. */
    private class TextRequest extends Request<String> {
        TextRequest(String url) {
            // The error listener records the error and its thread, and awaitDelivery treats that
            // as a stop signal, just as it does response.
            super(url, e -> {
                error = e;
                deliveryThread = Thread.currentThread();
            });
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
            // Bodies are decoded as UTF-8, and exactly "bad" becomes a ParseError, so the server
            // side can trigger parse failures.
            String text = new String(networkResponse.data, StandardCharsets.UTF_8);
            if (text.equals("bad")) {
                return Response.error(new ParseError(networkResponse));
            }
            return Response.success(text, networkResponse);
        }

        @Override
        protected void deliverResponse(Response<String> r) {
            response = r;
            deliveryThread = Thread.currentThread();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Bound to loopback on a free port, so tests never compete for a fixed port.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        queue = new RequestQueue();
    }

    @After
    public void tearDown() throws Exception {
        queue.stop();
        server.shutdown();
    }

    /**
     * Polls every 10 ms for up to 1000 rounds, about 10 seconds, idling the main looper each round
     * because responses are posted to it. It returns early once response or error is set.
     */
    private void awaitDelivery() throws InterruptedException {
        for (int i = 0; i < 1000 && response == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void answerIsParsedAndDeliveredOnTheMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("hello").setHeader("X-Id", "7"));
        TextRequest request = new TextRequest(server.url("/feed").toString());
        queue.add(request);
        awaitDelivery();

        assertNull(error);
        assertEquals("hello", response.getResult());
        assertEquals(200, response.getNetworkResponse().statusCode);
        // The server sent X-Id but the lookup uses x-id, so header names are stored lowercase.
        assertEquals("7", response.getNetworkResponse().headers.get("x-id"));
        // The network response links back to the request that produced it, and delivery ran on the
        // main looper's thread.
        assertSame(request, response.getNetworkResponse().request);
        assertSame(Looper.getMainLooper().getThread(), deliveryThread);
        assertEquals("/feed", server.takeRequest().getPath());
    }

    @Test
    public void errorStatusesGiveServerOrAuthErrors() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        TextRequest request = new TextRequest(server.url("/missing").toString());
        queue.add(request);
        awaitDelivery();
        // 404 maps to ServerError and 403 to AuthFailureError, and only 403 is flagged forbidden.
        // Both errors keep the network response with its status.
        assertTrue(error instanceof ServerError);
        assertEquals(404, error.getNetworkResponse().statusCode);
        assertSame(request, error.getNetworkResponse().request);
        assertFalse(error.isForbidden());
        assertNull(response);

        // Cleared so that awaitDelivery waits for the second request instead of returning at once.
        error = null;
        server.enqueue(new MockResponse().setResponseCode(403));
        queue.add(new TextRequest(server.url("/private").toString()));
        awaitDelivery();
        assertTrue(error instanceof AuthFailureError);
        assertTrue(error.isForbidden());
    }

    @Test
    public void noServerGivesNoConnectionError() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing the socket leaves it unused, so a
        // connection there is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        queue.add(new TextRequest("http://127.0.0.1:" + port + "/feed"));
        awaitDelivery();
        assertTrue(error instanceof NoConnectionError);
        // With no connection, no network response is attached.
        assertNull(error.getNetworkResponse());
        assertFalse(error.isForbidden());
    }

    @Test
    public void unparsableUrlGivesErrorAndQueueKeepsWorking() throws Exception {
        // The URL cannot be parsed, and any non-null error passes. The next request then shows
        // that the queue still serves.
        queue.add(new TextRequest("not a url"));
        awaitDelivery();
        assertNotNull(error);
        assertNull(response);

        error = null;
        server.enqueue(new MockResponse().setBody("hello"));
        queue.add(new TextRequest(server.url("/feed").toString()));
        awaitDelivery();
        assertEquals("hello", response.getResult());
    }

    @Test
    public void unparsableBodyGivesParseError() throws Exception {
        server.enqueue(new MockResponse().setBody("bad"));
        queue.add(new TextRequest(server.url("/feed").toString()));
        awaitDelivery();
        assertTrue(error instanceof ParseError);
        assertNull(response);
    }

    @Test
    public void timeoutIsRetriedMaxRetriesTimesThenFails() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Each response holds back its headers for 1 second, longer than the 200 ms timeout.
            // Three are queued, though only two get used.
            server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS));
        }
        TextRequest request = new TextRequest(server.url("/slow").toString());
        request.setTimeoutMs(200);
        request.setMaxRetries(1);
        queue.add(request);
        awaitDelivery();
        assertTrue(error instanceof TimeoutError);
        // maxRetries 1 gives the first attempt plus one retry, so 2 requests before the
        // TimeoutError.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void canceledRequestDeliversNothing() throws Exception {
        server.enqueue(new MockResponse().setBody("hello").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        TextRequest request = new TextRequest(server.url("/feed").toString());
        request.setTag("screen");
        queue.add(request);
        // Canceled by tag right after add, before the response delayed by 300 ms can arrive. The
        // loop then idles about 600 ms so that a late delivery would still be seen.
        queue.cancelAll("screen");
        for (int i = 0; i < 60; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(response);
        assertNull(error);
    }
}

/*
 * Drives TrueCallerActivity under Robolectric with a LoginCallback registered under
 * "TrueCallerLoginCb" that collects every success and failure payload. Without a package named
 * com.truecaller the activity reports 4012 TRUECALLER_NOT_INSTALLED. With it, a profile the SDK
 * delivers is sent as a POST of payload and signature to the URL in the system property
 * sso.truecaller.url, served here by a MockWebServer. A 500 reply gives 4000 SERVER_ERROR, and SDK
 * failures give 4013, or 4011 for a user denial. Every test ends with the activity finishing, and
 * tearDown clears the callback, the property and the server so nothing carries into the next test.
 */
package com.login.nativesso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.login.nativesso.activity.TrueCallerActivity;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import callback.LoginCallback;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import registry.Registry;

@RunWith(RobolectricTestRunner.class)
public class TrueCallerActivityTest {

    /**
     * Filled by the registered callback in call order, so index 0 is the first report.
     */
    private final List<JSONObject> errors = new ArrayList<>();
    private final List<JSONObject> answers = new ArrayList<>();
    /**
     * Only tests that make a request create it, which is why tearDown checks it for null.
     */
    private MockWebServer server;

    @Before
    public void setUp() {
        // The registry is static, so each test registers a callback that writes into its own
        // instance's lists.
        Registry.put("TrueCallerLoginCb", new LoginCallback() {
            public void onSuccess(JSONObject response) { answers.add(response); }
            public void onFailure(JSONObject error) { errors.add(error); }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Unsets the static entry so the registry does not keep this test's callback.
        Registry.put("TrueCallerLoginCb", null);
        // The endpoint comes from this process-wide property, so leaving it set would point a
        // later test at a closed server.
        System.clearProperty("sso.truecaller.url");
        if (server != null) server.shutdown();
    }

    private static void installTruecaller() {
        // A PackageInfo holding just the package name is enough for the activity to find the app
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.truecaller";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Lets the main looper run until the screen finishes (the request answers from another thread). */
    private static void idleUntilFinishing(TrueCallerActivity activity) throws InterruptedException {
        // At most 200 rounds with a 10 ms sleep each, so about two seconds plus idle time; on
        // timeout the caller's assertTrue fails.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void notInstalledReports4012AndFinishes() throws Exception {
        // setup() runs create, start and resume, and the report and finish happen within that
        // pass.
        TrueCallerActivity activity = Robolectric.buildActivity(TrueCallerActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(1, errors.size());
        assertEquals(4012, errors.get(0).getInt("code"));
        assertEquals("TRUECALLER_NOT_INSTALLED", errors.get(0).getString("message"));
    }

    @Test
    public void deliveredProfileIsPostedWithPayloadAndSignature() throws Exception {
        installTruecaller();
        server = new MockWebServer();
        // The single queued reply is what the activity's POST receives.
        server.enqueue(new MockResponse().setBody("{\"status\":\"SUCCESS\"}"));
        // Port 0 makes the system pick a free loopback port, and server.url below includes it.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Set before the activity is built, so it is in place when the request is made.
        System.setProperty("sso.truecaller.url", server.url("/sso/truecaller").toString());
        // The payload and signature given here are the strings checked in the request body below.
        TruecallerSDK.deliverProfileForTest(new TrueProfile("the-payload", "the-signature"));

        TrueCallerActivity activity = Robolectric.buildActivity(TrueCallerActivity.class).setup().get();
        // Runs the main thread's queued work so the profile can reach the activity and start the
        // request.
        shadowOf(Looper.getMainLooper()).idle();

        // takeRequest waits up to five seconds and returns null on timeout, so getMethod would
        // then throw.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("the-payload", body.getString("payload"));
        assertEquals("the-signature", body.getString("signature"));
        // The reply is handled off the main thread, so the test polls the looper until finishing
        // is reached.
        idleUntilFinishing(activity);
        assertTrue(activity.isFinishing());
        assertTrue(errors.isEmpty());
        assertEquals("SUCCESS", answers.get(0).getString("status"));
    }

    @Test
    public void refusedProfileRequestReportsServerError() throws Exception {
        installTruecaller();
        server = new MockWebServer();
        // A 500 with no body: the activity reports a failure and calls no success.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("sso.truecaller.url", server.url("/sso/truecaller").toString());
        TruecallerSDK.deliverProfileForTest(new TrueProfile("p", "s"));

        TrueCallerActivity activity = Robolectric.buildActivity(TrueCallerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        idleUntilFinishing(activity);

        assertTrue(activity.isFinishing());
        assertEquals(1, errors.size());
        assertEquals(4000, errors.get(0).getInt("code"));
        assertEquals("SERVER_ERROR", errors.get(0).getString("message"));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void sdkFailureIsMappedAndFinishes() throws Exception {
        installTruecaller();
        // No profile is delivered in this test, and the activity reports 4013 TRUECALLER_ERROR
        // during the idle below.
        TrueCallerActivity activity = Robolectric.buildActivity(TrueCallerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(4013, errors.get(0).getInt("code"));
        assertEquals("TRUECALLER_ERROR", errors.get(0).getString("message"));

        // Calling the failure callback directly with the user-denied type appends a second report,
        // 4011, showing that the code depends on the error type.
        activity.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_USER_DENIED));
        assertEquals(4011, errors.get(1).getInt("code"));
        assertEquals("TRUECALLER_USER_DENIED", errors.get(1).getString("message"));
    }
}

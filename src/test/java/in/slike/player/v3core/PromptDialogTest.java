/*
 * Drives PromptDialog, the passcode prompt, inside a Robolectric activity against a local
 * MockWebServer. show parses a Stream whose accessType and aurl come from the test, attaches a
 * listener that records the positive response and the negative click, shows the dialog and idles
 * the main looper before any view lookup. The tests cover an empty passcode, a rejected passcode,
 * an accepted one, a dismissal while the request is pending, access type 1 with Cancel, and
 * recreation without setData. Server replies reach the dialog through the main looper, so each
 * test idles it until the expected effect appears.
 */
package in.slike.player.v3core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import in.slike.player.v3core.ui.PromptDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The passcode prompt. */
@RunWith(RobolectricTestRunner.class)
public class PromptDialogTest {
    /**
     * Each test gets its own server on the loopback address with a port the system picks (port 0).
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the response given to onDialogPositiveClick. null means the positive callback never
     * fired.
     */
    private final AtomicReference<Object> positive = new AtomicReference<>();
    private boolean negative;
    private PromptDialog dialog;
    private ActivityController<AppCompatActivity> controller;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The SDK base URL and the stream's aurl both point at this server.
        SlikeTestSupport.resetSdk(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private View show(int accessType) throws Exception {
        // The JSON carries only accessType and aurl. The other parseStream arguments are left
        // empty.
        Stream stream = Stream.parseStream(new Stream(), null,
                new JSONObject().put("accessType", accessType).put("aurl", server.url("/").toString()), 0, null);
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        dialog = new PromptDialog();
        dialog.setData("evt", "", stream, new PromptDialog.PromptDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment d, Object response) {
                positive.set(response);
            }

            @Override
            public void onDialogNegativeClick(DialogFragment d) {
                negative = true;
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "p");
        // Idling lets the fragment attach and inflate its views before findViewById runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the root of the passcode field, so the tests can reach its sibling views.
        return dialog.getDialog().findViewById(R.id.passcode).getRootView();
    }

    @Test
    public void passcodeIsCheckedWithTheServer() throws Exception {
        View root = show(0);
        TextView error = root.findViewById(R.id.txterror);
        // An empty field shows please_enter_passcode locally. The first request takeRequest
        // returns later carries "1234", so this click sent nothing.
        root.findViewById(R.id.joinNow).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(root.getContext().getString(R.string.please_enter_passcode), error.getText().toString());

        ((EditText) root.findViewById(R.id.passcode)).setText("1234");
        // A body with code 401 shows enter_valid_passcode and leaves the dialog open.
        server.enqueue(new MockResponse().setBody("{\"code\":401,\"msg\":\"x\"}"));
        root.findViewById(R.id.joinNow).performClick();
        SlikeTestSupport.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(root.getContext().getString(R.string.enter_valid_passcode), error.getText().toString());
        // The passcode is sent as a JSON body field named "passcode".
        assertEquals("1234", new JSONObject(server.takeRequest().getBody().readUtf8()).getString("passcode"));
        assertTrue(dialog.getDialog().isShowing());

        // A body with code 200 passes its token, "T", to onDialogPositiveClick.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"token\":\"T\"}"));
        root.findViewById(R.id.joinNow).performClick();
        SlikeTestSupport.await(() -> positive.get() != null);
        assertEquals("T", positive.get());
        assertEquals("/auth", server.takeRequest().getPath());
    }

    @Test
    public void dismissedBeforeTheAnswerArrives() throws Exception {
        View root = show(0);
        ((EditText) root.findViewById(R.id.passcode)).setText("1234");
        root.findViewById(R.id.joinNow).performClick();
        assertEquals("/auth", server.takeRequest().getPath());   // the server answers only once a response is queued
        // The dialog is dismissed while its request is still waiting for an answer.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        server.enqueue(new MockResponse().setBody("{\"code\":200,\"token\":\"T\"}"));
        // The wait for the posted answer is capped at 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {      // the answer is posted to the main looper
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // An answer that arrives after dismissal must not reach the positive listener.
        assertNull(positive.get());
    }

    @Test
    public void cancelAndAccessTypeOne() throws Exception {
        View root = show(1);
        // With access type 1 the passcode field is GONE, and Cancel calls onDialogNegativeClick.
        assertEquals(View.GONE, root.findViewById(R.id.passcode).getVisibility());
        root.findViewById(R.id.cancel).performClick();
        assertTrue(negative);
    }

    @Test
    public void restoredWithoutItsDataGoesAway() throws Exception {
        show(0);
        controller.recreate();      // the system recreates the fragment without calling setData
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the fragment under tag "p" has no data and removes itself, so the
        // lookup finds nothing.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("p"));
    }
}

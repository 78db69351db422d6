/*
 * Robolectric tests drive the player service both directly and through its static facade. They
 * feed it short WAV clips built by the TestClips helpers and record each status code and error
 * code the service reports through one shared listener. setUp clears the config loader singleton
 * before each test, and releaseSharedPlayer tears down the process-wide ExoPlayer and the JVM
 * cookie handler after it. Playback is asynchronous, so tests either poll with await until a
 * status shows up or idle the main looper before they check the errors.
 */
package in.slike.player.v3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static in.slike.player.v3.TestClips.await;
import static in.slike.player.v3.TestClips.cache;
import static in.slike.player.v3.TestClips.wavClip;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The player service starts, plays and stops; its facade SlikePlayer3 binds it. */
@RunWith(RobolectricTestRunner.class)
public class SlikeServicePlayerTest {
    /**
     * The application is used to reach the connectivity service and to register the service binder
     * with the application shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are CopyOnWriteArrayLists, so the await lambdas can read them while the player's
     * callbacks append to them without a ConcurrentModificationException.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    /**
     * Only the code of each SAException is kept, so error assertions compare plain integer lists
     * such as [409, 409].
     */
    private final IMediaStatus listener = new IMediaStatus() {
        @Override
        public void onStatus(int status, Status info) {
            statuses.add(status);
        }

        @Override
        public void onError(SAException err) {
            errors.add(err.getCode());
        }
    };
    /**
     * The rendering objects are built with both arguments null, and the same instance is passed to
     * every play call in these tests.
     */
    private final RenderingObjects ro = new RenderingObjects(null, null);

    /** The engine's process-wide pieces (shared ExoPlayer, cookie handler) go, so later tests start clean. */
    @After
    public void releaseSharedPlayer() {
        in.slike.player.v3.network.ExoPlayerFactory.cleanup();
        // setDefault(null) resets the JVM-wide default cookie handler, so a handler installed
        // while one test played does not carry into the next test.
        java.net.CookieHandler.setDefault(null);
    }

    @Before
    public void setUp() throws Exception {
        // Reflection sets the loader's private static instance field to null, so the next
        // ConfigLoader.get() builds a fresh loader instead of reusing a previous test's config.
        Field f = ConfigLoader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private MediaConfig clip(String id) throws Exception {
        // A WAV file is made by wavClip with 500 and turned into a file URI, and cache registers
        // it under the given id and returns its MediaConfig.
        return cache(id, Uri.fromFile(wavClip(500)).toString());
    }

    @Test
    public void startsPlaysAndStops() throws Exception {
        // create() runs only onCreate, so the values checked next are the ones the service has
        // before any play call.
        ServiceController<SlikeServicePlayer> controller = Robolectric.buildService(SlikeServicePlayer.class).create();
        SlikeServicePlayer service = controller.get();
        assertEquals(-10, service.getState());
        assertEquals(6, service.getPlayerType());
        assertEquals("AUTO", service.getCurrentBitrate());
        assertEquals("1.0", service.getSpeed());

        service.playMedia(new MediaConfig[]{clip("clip0001")}, ro, Pair.create(0, 0L), listener);
        await(() -> statuses.contains(12));
        // The status list is the failure message, so a broken ordering prints the whole sequence
        // that arrived.
        assertTrue(statuses.toString(), statuses.indexOf(5) < statuses.indexOf(12));
        assertEquals("clip0001", service.getCurrent().getId());
        assertTrue(errors.isEmpty());

        // Removing the task makes the service stop itself, as the shadow reports next, and its
        // state drops back to the value it had before playing.
        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(-10, service.getState());
    }

    @Test
    public void firstPlayWithoutListenerStillPlays() throws Exception {
        SlikeServicePlayer service = Robolectric.buildService(SlikeServicePlayer.class).create().get();
        // With a null listener there is nothing to record, so the test polls getState for 12
        // instead.
        service.playMedia(new MediaConfig[]{clip("clip0004")}, ro, Pair.create(0, 0L), null);
        await(() -> service.getState() == 12);
        assertEquals(12, service.getState());
        assertEquals("clip0004", service.getCurrent().getId());
    }

    @Test
    public void offlineOrUnplayableMediaIsAnError() throws Exception {
        SlikeServicePlayer service = Robolectric.buildService(SlikeServicePlayer.class).create().get();
        MediaConfig unknown = new MediaConfig("local1");
        // The URL points at an empty temp .bin file with type 99, and playing it yields error 409.
        unknown.setURL(Uri.fromFile(File.createTempFile("media", ".bin")).toString(), 99);
        service.playMedia(unknown, ro, Pair.create(0, 0L), listener);
        // Idling runs the work posted to the main looper, so the error callback has fired before
        // errors is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(409), errors);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so even a playable clip fails with
        // a second 409 and the state stays at -10.
        shadowOf(cm).setActiveNetworkInfo(null);
        service.playMedia(clip("clip0002"), ro, Pair.create(0, 0L), listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(409, 409), errors);
        assertEquals(-10, service.getState());
    }

    @Test
    public void theFacadeStartsAndBindsTheServiceThenPlaysThroughIt() throws Exception {
        ServiceController<SlikeServicePlayer> controller = Robolectric.buildService(SlikeServicePlayer.class).create();
        ComponentName name = new ComponentName(app, SlikeServicePlayer.class);
        // The binder from this controller's onBind is registered for the service component, so the
        // facade's bindService connects to this very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(name, controller.get().onBind(new Intent()));

        SlikePlayer3.playMedia(ro, new MediaConfig[]{clip("clip0003")}, Pair.create(0, 0L), listener);
        // The facade starts the service as well as binding it, and the started intent names the
        // service component.
        assertEquals(name, shadowOf(app).getNextStartedService().getComponent());
        await(() -> statuses.contains(12));
        assertSame(listener, SlikePlayer3.getLastMediaStatus());
        // assertSame shows the facade hands out the same core player object the service holds
        // inside its CorePlayerX wrapper.
        assertSame(((CorePlayerX) controller.get().getPlayer()).getCorePlayer(), SlikePlayer3.getPlayer());
        assertEquals("clip0003", SlikePlayer3.getPlayer().getCurrentPlaying().getId());
    }
}

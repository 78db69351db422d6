/*
 * Runs PlayerFragment, AudioMiniPlayer, ThumbListItemAdapter, AudioItemAdapter and
 * FullscreenPlayerActivity against the real SlikePlayer3 engine under Robolectric. setUp first
 * clears the ConfigLoader instance and the engine's static fields, then binds a real
 * SlikeServicePlayer and hosts a FrameLayout container in an AppCompatActivity. It also starts a
 * MockWebServer that answers each media-info request with a JSON whose single stream is a local
 * WAV file. Tests start players, wait with await until playing() reports the expected id, and
 * drive status changes by calling onStatus directly. tearDown shuts the server and clears the
 * engine's process-wide state.
 */
package in.slike.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static in.slike.player.v3.TestClips.await;
import static in.slike.player.v3.TestClips.wavClip;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import in.slike.player.ui.audio.AudioMiniPlayer;
import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The video and audio mini players start SlikePlayer3 on their items and follow its status. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayersTest {
    /**
     * A fresh server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private AppCompatActivity host;
    /**
     * The generated id lets getPlayer and the fragment transactions find the container the host
     * shows.
     */
    private int containerId;
    /**
     * Two items, clip0001 and clip0002, carrying only ids, so their names and streams come from
     * the server.
     */
    private MediaConfig[] clips;

    @Before
    public void setUp() throws Exception {
        // Clears the static instance so settings changed in one test, such as setAutoPlay, do not
        // carry into the next.
        Field f = ConfigLoader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // The static fields must be cleared before this test's service is bound, otherwise the
        // engine would keep an earlier test's binding.
        resetFacade();
        // SlikePlayer3 plays through its service: binding it hands over this service's binder.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate; its onBind result is registered so a bindService
        // to this component receives that binder.
        in.slike.player.v3.player.SlikeServicePlayer service = Robolectric.buildService(in.slike.player.v3.player.SlikeServicePlayer.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, in.slike.player.v3.player.SlikeServicePlayer.class),
                service.onBind(new android.content.Intent()));
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(host);
        containerId = View.generateViewId();
        container.setId(containerId);
        host.setContentView(container);
        // Media info comes from a local server, as the app loads it: nothing is cached beforehand.
        String url = Uri.fromFile(wavClip(1000)).toString();
        // The served file URI comes from TestClips.wavClip and is the same for every item, so
        // items differ only by name.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // The id is the eight characters before ".json", so a path ending in
                // "clip0001.json" gives "clip0001"; every id used here, "missing1" included, has
                // eight characters.
                String p = r.getPath(), id = p.substring(p.indexOf(".json") - 8, p.indexOf(".json"));
                if (id.equals("missing1")) return new MockResponse().setResponseCode(404);
                // These names are what the title views show, for example "Second" after setData
                // below.
                String name = id.equals("clip0001") ? "First" : id.equals("clip0002") ? "Second" : "Other";
                return new MockResponse().setBody("{\"name\":\"" + name + "\",\"streams\":[{\"type\":3,\"url\":\"" + url + "\"}]}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The API key and base URL are set before any item loads, so media-info requests reach
        // this server's dispatcher.
        SharedPrefsUtils.setStringPreference(app, "apikey", "K");
        CoreUtilsBase.setAppBaseURL(server.url("/").toString());
        clips = new MediaConfig[]{new MediaConfig("clip0001"), new MediaConfig("clip0002")};
    }

    /** The engine's process-wide pieces (shared ExoPlayer, cookie handler) go, so later tests start clean. */
    @org.junit.After
    public void tearDown() throws Exception {
        // The server goes first so no late request is answered while the engine's pieces are torn
        // down.
        server.shutdown();
        resetFacade();
        in.slike.player.v3.network.ExoPlayerFactory.cleanup();
        java.net.CookieHandler.setDefault(null);
    }

    /** SlikePlayer3 keeps its bound service in statics: each test binds afresh. */
    private static void resetFacade() throws Exception {
        // Nulls three static fields and sets binding to false, so the next playMedia binds the
        // service again.
        for (String name : new String[]{"service", "pending", "lastMediaStatus"}) {
            Field f = SlikePlayer3.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field binding = SlikePlayer3.class.getDeclaredField("binding");
        binding.setAccessible(true);
        binding.set(null, false);
    }

    /**
     * A status in state 5 with duration 1000 and the given played percentage; played(40) moves a
     * seek bar to 40.
     */
    private static Status played(int perc) {
        Status s = new Status();
        s.currentState = 5;
        s.playedPerc = perc;
        s.duration = 1000;
        return s;
    }

    /**
     * Null when there is no player or nothing current, so the await conditions can compare without
     * a null check.
     */
    private static String playing() {
        return SlikePlayer3.getPlayer() == null || SlikePlayer3.getPlayer().getCurrentPlaying() == null
                ? null : SlikePlayer3.getPlayer().getCurrentPlaying().getId();
    }

    /** A tap on button plays item id of the two: the engine has the whole list. */
    private static void tapPlays(View v, int button, String id) throws Exception {
        // The assertEquals after await repeats the check, so a timeout reports the id that was
        // actually playing.
        v.findViewById(button).performClick();
        await(() -> id.equals(playing()));
        assertEquals(id, playing());
    }

    /** The engine's current item is id, and it has played to its end (state 12). */
    private static void assertPlaysToItsEnd(String id) throws Exception {
        await(() -> id.equals(playing()) && SlikePlayer3.getPlayer().getState() == 12);
        assertEquals(id, playing());
        assertEquals(12, SlikePlayer3.getPlayer().getState());
    }

    /** A laid-out list of adapter showing items. */
    private androidx.recyclerview.widget.RecyclerView rows(androidx.paging.PagedListAdapter<MediaConfig, ?> adapter, MediaConfig... items) {
        // loadInitial hands over all items at once with a total of items.length, and loadRange has
        // nothing more; with a page size of 10 both lists here fit in one load.
        androidx.paging.PagedList<MediaConfig> list = new androidx.paging.PagedList.Builder<>(new androidx.paging.PositionalDataSource<MediaConfig>() {
            @Override
            public void loadInitial(@androidx.annotation.NonNull LoadInitialParams params, @androidx.annotation.NonNull LoadInitialCallback<MediaConfig> callback) {
                callback.onResult(java.util.Arrays.asList(items), 0, items.length);
            }

            @Override
            public void loadRange(@androidx.annotation.NonNull LoadRangeParams params, @androidx.annotation.NonNull LoadRangeCallback<MediaConfig> callback) {
                callback.onResult(java.util.Collections.emptyList());
            }
        }, 10).setNotifyExecutor(Runnable::run).setFetchExecutor(Runnable::run).build();
        adapter.submitList(list);
        androidx.recyclerview.widget.RecyclerView rows = new androidx.recyclerview.widget.RecyclerView(host);
        rows.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(host));
        rows.setAdapter(adapter);
        // A 720 by 1280 measure and layout binds the rows, so findViewHolderForAdapterPosition
        // returns holders.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        return rows;
    }

    @Test
    public void videoMiniPlayerPlaysTheChosenItemAndFollowsTheStatus() throws Exception {
        ConfigLoader.get().getPlayerConfig().setAutoPlay(false); // the clips would end at once and move on
        // With these arguments the fragment gets the whole clips list and starts at index 0.
        PlayerFragment fragment = PlayerFragment.getPlayer(host.getSupportFragmentManager(), containerId, 0, false, clips);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment registers itself as the engine's status listener.
        assertSame(fragment, SlikePlayer3.getLastMediaStatus());
        View v = fragment.requireView();
        await(() -> "clip0001".equals(playing()));
        tapPlays(v, R.id.btn_next, "clip0002");
        tapPlays(v, R.id.btn_prev, "clip0001");

        // Index 1 moves the engine to clip0002, and the title shows "Second" from the server
        // reply.
        fragment.setData(clips, 1);
        await(() -> "clip0002".equals(playing()));
        assertEquals("clip0002", playing());
        assertEquals("Second", ((TextView) v.findViewById(R.id.title)).getText().toString());

        // onStatus is called directly here: state 5 shows pause and hides play, and the seek bar
        // takes playedPerc 40.
        fragment.onStatus(5, played(40));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_pause).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.btn_play).getVisibility());
        assertEquals(40, ((SeekBar) v.findViewById(R.id.seekbar)).getProgress());
        // State 8 shows the progress view.
        fragment.onStatus(8, played(40));
        assertEquals(View.VISIBLE, v.findViewById(R.id.progress).getVisibility());

        // after the list, a mini player with one other item plays that item (to its end: a silent clip ends at once here)
        ConfigLoader.get().getPlayerConfig().setAutoPlay(true);
        PlayerFragment.getPlayer(host.getSupportFragmentManager(), containerId, 0, false, new MediaConfig("clip0003"));
        assertPlaysToItsEnd("clip0003");
    }

    @Test
    public void wrongDataShowsAToastAndRemovesTheFragment() {
        // The "data" argument holds a String rather than a list, which the fragment cannot use.
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", "not a list");
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(containerId, fragment, "bad").commit();
        // Idling runs the commit and the fragment's lifecycle, where the toast is shown and the
        // fragment removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("bad"));
    }

    @Test
    public void audioMiniPlayerStartsAtItsPositionAndTheButtonsFollowTheStatus() throws Exception {
        ConfigLoader.get().getPlayerConfig().setAutoPlay(false); // the clips would end at once and move on
        // Starts at index 1, so clip0002 plays first.
        AudioMiniPlayer audio = AudioMiniPlayer.getPlayer(host.getSupportFragmentManager(), containerId, clips, 1);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> "clip0002".equals(playing()));
        assertEquals("clip0002", playing());
        View v = audio.requireView();
        tapPlays(v, R.id.btn_prev, "clip0001");
        // Delayed button updates need the 300 ms idle; after prev has reached clip0001, the first
        // item, prev is disabled and next enabled.
        audio.onStatus(2, played(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        org.junit.Assert.assertTrue(v.findViewById(R.id.btn_next).isEnabled());
        org.junit.Assert.assertFalse(v.findViewById(R.id.btn_prev).isEnabled());
        tapPlays(v, R.id.btn_next, "clip0002");
        audio.onStatus(5, played(40));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_pause).getVisibility());
        assertEquals(40, ((SeekBar) v.findViewById(R.id.seekbar)).getProgress());
        // State 7 shows the play button.
        audio.onStatus(7, played(40));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_play).getVisibility());
        // The mini player is added under its class name as tag, so a lookup by that tag finds this
        // instance.
        Fragment found = host.getSupportFragmentManager().findFragmentByTag(AudioMiniPlayer.class.getName());
        assertSame(audio, found);

        // after the list, a tapped row of a video list plays that row
        ConfigLoader.get().getPlayerConfig().setAutoPlay(true);
        // The returned list is not needed, but rows() submits the item so loadVideo(0) has a row 0
        // to play.
        in.slike.player.ui.models.ThumbListItemAdapter thumbs = new in.slike.player.ui.models.ThumbListItemAdapter(host);
        rows(thumbs, new MediaConfig("clip0003"));
        thumbs.loadVideo(0);
        assertPlaysToItsEnd("clip0003");
    }

    @Test
    public void anItemWhoseMediaFailsToLoadIsLeftOutOfTheList() throws Exception {
        ConfigLoader.get().getPlayerConfig().setAutoPlay(false);
        // The middle item gets a 404, yet start index 2 still starts clip0002, and prev skips the
        // missing item to reach clip0001.
        MediaConfig[] list = {clips[0], new MediaConfig("missing1"), clips[1]};
        AudioMiniPlayer audio = AudioMiniPlayer.getPlayer(host.getSupportFragmentManager(), containerId, list, 2);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> "clip0002".equals(playing()));
        assertEquals("clip0002", playing());
        tapPlays(audio.requireView(), R.id.btn_prev, "clip0001");
    }

    @Test
    public void surfaceTapOpensFullScreenWhosePipButtonReturns() throws Exception {
        PlayerFragment fragment = PlayerFragment.getPlayer(host.getSupportFragmentManager(), containerId, 0, false, clips);
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on the surface starts FullscreenPlayerActivity; getNextStartedActivity returns the
        // intent Robolectric recorded.
        fragment.requireView().findViewById(R.id.surfaceView).performClick();
        android.content.Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FullscreenPlayerActivity.class.getName(), started.getComponent().getClassName());

        // The recorded intent builds the full-screen activity, which holds a PlayerFragment tagged
        // with its class name; its pip button finishes the activity.
        FullscreenPlayerActivity full = Robolectric.buildActivity(FullscreenPlayerActivity.class, started).setup().get();
        PlayerFragment inFull = (PlayerFragment) full.getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName());
        inFull.requireView().findViewById(R.id.btn_pip).performClick();
        org.junit.Assert.assertTrue(full.isFinishing());
    }

    @Test
    public void audioListMarksOnlyTheRowThatIsPlaying() throws Exception {
        // Starts clips at index 1 directly through the engine, with a status listener that
        // overrides nothing.
        SlikePlayer3.playMedia(null, clips, in.slike.player.v3core.utils.Pair.create(1, 0L), new in.slike.player.v3core.IMediaStatus() { });
        assertPlaysToItsEnd("clip0002");
        // The adapter marks rows by the engine's current item, so it is built only after clip0002
        // has played to its end.
        in.slike.player.ui.audio.AudioItemAdapter adapter = new in.slike.player.ui.audio.AudioItemAdapter(host);
        androidx.recyclerview.widget.RecyclerView rows = rows(adapter, clips);
        View first = rows.findViewHolderForAdapterPosition(0).itemView, second = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Second", ((TextView) second.findViewById(R.id.txt_line1)).getText().toString());
        // Row 0 is not the engine's current item, so its thumb container stays hidden.
        assertEquals(View.GONE, first.findViewById(R.id.imgThumbContainer).getVisibility());
        // the played item has ended (12): its row shows the progress sign, neither play nor pause
        assertEquals(View.VISIBLE, second.findViewById(R.id.imgThumbContainer).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.pause_img).getVisibility());
    }
}

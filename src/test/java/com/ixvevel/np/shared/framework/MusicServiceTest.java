/*
 * Robolectric tests for the audio path. Media-button broadcasts become commands started on
 * TimesNewsMusicService, and commands sent to the service drive PlaybackState and the listener
 * registered under the player-activity key. ShadowMediaPlayer is given the stream's media info, so
 * preparing succeeds without a network. The events list records callbacks in arrival order, so
 * checks on it cover both which callbacks fire and their sequence. PlaybackState is set to STOPPED
 * before each test so every test starts from the same status.
 */
package com.ixvevel.np.shared.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import player.ErrorType;
import player.PlayerCommand;
import player.PlayerController;
import player.PlayerListener;
import prefs.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * The same URL is registered with the shadow player and stored as the liveaudiourl preference
     * in the tests that play.
     */
    private static final String STREAM = "https://www.example.com/live.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per callback: warnings record their duration, and errors record the message and
     * the error type.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void listen() {
        PlaybackState.setStatus(app, PlaybackState.Status.STOPPED);
        PlayerController.setListener("LISTENER_KEY_PLAYER_ACTIVITY", new PlayerListener() {
            public void onWarning(String message, int duration) { events.add("warning " + duration); }
            public void onPlay() { events.add("play"); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
            public void onLoading() { events.add("loading"); }
            public void onError(String message, ErrorType errorType) { events.add("error " + message + " " + errorType); }
        });
        // MediaInfo takes a duration of 60000 ms and a preparation delay of 10 ms, so tests idle
        // 20 ms after PLAY before expecting the player to be playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(STREAM)), new ShadowMediaPlayer.MediaInfo(60000, 10));
    }

    @After
    public void clear() {
        PlayerController.clearListener("LISTENER_KEY_PLAYER_ACTIVITY");
    }

    /**
     * Sends the key explicitly to MediaButtonIntentReceiver; the KeyEvent arguments are down time,
     * event time, action, key code and repeat count, and idling lets the receiver run.
     */
    private void mediaKey(int action, int keyCode, int repeat) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaButtonIntentReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(0, 0, action, keyCode, repeat));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns -1 when no service was started, so an ignored key shows as -1; otherwise it checks
     * the target service and reads the command code.
     */
    private int nextCommand() {
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return -1;
        }
        assertEquals(TimesNewsMusicService.class.getName(), started.getComponent().getClassName());
        return started.getIntExtra("EXTRA_PLAYER_COMMAND", -1);
    }

    @Test
    public void mediaButtonsReachTheMusicService() {
        // Traced mapping: headset hook gives PLAY_PAUSE, a repeated play/pause press gives
        // nothing, pause gives PAUSE, stop gives STOP, next gives PLAY, and a key-up gives
        // nothing.
        mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0);
        assertEquals(PlayerCommand.PLAY_PAUSE.getCode(), nextCommand());
        mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 1);
        assertEquals(-1, nextCommand());
        mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
        assertEquals(PlayerCommand.PAUSE.getCode(), nextCommand());
        mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP, 0);
        assertEquals(PlayerCommand.STOP.getCode(), nextCommand());
        mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
        assertEquals(PlayerCommand.PLAY.getCode(), nextCommand());
        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP, 0);
        assertEquals(-1, nextCommand());
    }

    /**
     * The command code and its argument travel as extras; the tests pass -1 where no argument
     * applies.
     */
    private Intent command(PlayerCommand command, int arg) {
        return new Intent(app, TimesNewsMusicService.class).putExtra("EXTRA_PLAYER_COMMAND", command.getCode())
                .putExtra("EXTRA_PLAYER_COMMAND_ARG", arg);
    }

    @Test
    public void playLoadsTheStreamThenPauseResumeAndStop() {
        PreferenceHelper.getPreferences(app).edit().putString("liveaudiourl", STREAM).apply();
        ServiceController<TimesNewsMusicService> controller = Robolectric.buildService(TimesNewsMusicService.class).create();
        TimesNewsMusicService service = controller.get();

        // Status is LOADING right after PLAY; after 20 ms, which is longer than the 10 ms
        // preparation delay, it is playing.
        service.onStartCommand(command(PlayerCommand.PLAY, -1), 0, 1);
        assertEquals(PlaybackState.Status.LOADING, PlaybackState.getInstance(app).getStatus());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        assertTrue(PlaybackState.getInstance(app).isPlaying());

        // PAUSE with argument 1 followed by RESUME with argument 2 must leave playback paused, and
        // RESUME adds no callback; PLAY_PAUSE with argument 1 then brings it back to playing.
        service.onStartCommand(command(PlayerCommand.PAUSE, 1), 0, 2);
        service.onStartCommand(command(PlayerCommand.RESUME, 2), 0, 3);
        assertTrue(PlaybackState.getInstance(app).isPaused());
        service.onStartCommand(command(PlayerCommand.PLAY_PAUSE, 1), 0, 4);
        assertTrue(PlaybackState.getInstance(app).isPlaying());

        // STOP adds the final "stop" event, and the service stops itself.
        service.onStartCommand(command(PlayerCommand.STOP, -1), 0, 5);
        assertEquals(List.of("loading", "play", "pause", "play", "stop"), events);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void preparedStreamUpdatesTheNotificationToPlaying() {
        PreferenceHelper.getPreferences(app).edit().putString("liveaudiourl", STREAM).apply();
        TimesNewsMusicService service = Robolectric.buildService(TimesNewsMusicService.class).create().get();
        service.onStartCommand(command(PlayerCommand.PLAY, -1), 0, 1);
        assertEquals("Loading", shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));

        // Once preparation finishes, the service starts an intent for itself; feeding that intent
        // back into onStartCommand changes the notification from "Loading" to "Playing" and adds
        // Pause and Stop actions.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        android.app.Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Playing", shown.extras.getString("android.text"));
        assertEquals("Pause", shown.actions[0].title);
        assertEquals("Stop", shown.actions[1].title);
    }

    @Test
    public void refusedFocusWarnsAndEmptyUrlReportsAnError() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // When audio focus is refused, PLAY yields a long warning and then a stop, the status
        // stays STOPPED and the service stops itself, with no "loading" event.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        TimesNewsMusicService service = Robolectric.buildService(TimesNewsMusicService.class).create().get();
        service.onStartCommand(command(PlayerCommand.PLAY, -1), 0, 1);
        assertEquals(List.of("warning " + Toast.LENGTH_LONG, "stop"), events);
        assertEquals(PlaybackState.Status.STOPPED, PlaybackState.getInstance(app).getStatus());
        assertTrue(shadowOf(service).isStoppedBySelf());

        events.clear();
        // Focus is granted this time, but this test never stores liveaudiourl, so loading starts
        // and then reports "Unable to play" with type OTHER.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        service = Robolectric.buildService(TimesNewsMusicService.class).create().get();
        service.onStartCommand(command(PlayerCommand.PLAY, -1), 0, 1);
        assertEquals(List.of("loading", "error Unable to play OTHER"), events);
    }

    @Test
    public void noisyOutputPausesPlayback() {
        PreferenceHelper.getPreferences(app).edit().putString("liveaudiourl", STREAM).apply();
        TimesNewsMusicService service = Robolectric.buildService(TimesNewsMusicService.class).create().get();
        service.onStartCommand(command(PlayerCommand.PLAY, -1), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        // Clears the services started during playback, so nextCommand sees only the one caused by
        // the noisy broadcast.
        shadowOf(app).clearStartedServices();

        // The audio-becoming-noisy broadcast must lead the service to start a PAUSE command.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerCommand.PAUSE.getCode(), nextCommand());
    }
}

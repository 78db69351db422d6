package player;

import android.content.Context;
import android.content.Intent;

import com.ixvevel.np.shared.framework.TimesNewsMusicService;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives the music service: each call starts TimesNewsMusicService with a command
 * ("EXTRA_PLAYER_COMMAND") and its argument ("EXTRA_PLAYER_COMMAND_ARG"). Also keeps the listeners
 * that the service reports to, by key.
 */
public final class PlayerController {

    private static final Map<String, PlayerListener> listeners = new HashMap<>();

    private PlayerController() {
    }

    public static void play(Context context) {
        send(context, PlayerCommand.PLAY, -1);
    }

    public static void togglePlayPause(Context context, PauseReason reason) {
        send(context, PlayerCommand.PLAY_PAUSE, reason.getCode());
    }

    public static void pauseOnTap(Context context, PauseReason reason) {
        send(context, PlayerCommand.PAUSE, reason.getCode());
    }

    public static void resumeAfterFocusLoss(Context context, PauseReason reason) {
        send(context, PlayerCommand.RESUME, reason.getCode());
    }

    public static void stop(Context context) {
        send(context, PlayerCommand.STOP, -1);
    }

    /** The live stream has no other item: skipping either way reloads it at its live edge. */
    public static void skipNext(Context context) {
        play(context);
    }

    public static void skipPrevious(Context context) {
        play(context);
    }

    /** Asks the service to bring its notification up to date with the playback state. */
    public static void updateNotification(Context context) {
        send(context, PlayerCommand.UPDATE_NOTIFICATION, -1);
    }

    /** Reports a playback error to the service, which tells the listener and stops. */
    public static void handleError(Context context, String message, ErrorType errorType) {
        context.startService(command(context, PlayerCommand.HANDLE_ERROR, -1)
                .putExtra("EXTRA_ERROR_MSG", message).putExtra("EXTRA_ERROR_TYPE", errorType));
    }

    public static synchronized void setListener(String key, PlayerListener listener) {
        listeners.put(key, listener);
    }

    public static synchronized PlayerListener getListener(String key) {
        return listeners.get(key);
    }

    public static synchronized void clearListener(String key) {
        listeners.remove(key);
    }

    private static Intent command(Context context, PlayerCommand command, int arg) {
        return new Intent(context, TimesNewsMusicService.class)
                .putExtra("EXTRA_PLAYER_COMMAND", command.getCode())
                .putExtra("EXTRA_PLAYER_COMMAND_ARG", arg);
    }

    private static void send(Context context, PlayerCommand command, int arg) {
        context.startService(command(context, command, arg));
    }
}

/*
 * Builds the music service's foreground notification from the shared PlaybackState and keeps it
 * current. The constructor registers a low-importance channel on Android 8 and later. show() must
 * come first: it moves the service to the foreground and sets the shown flag, and refresh() does
 * nothing without that flag. The action buttons send PendingIntents carrying a command code back
 * to the service.
 */
package player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.framework.PlaybackState;

/** The music service's foreground notification: the state, with a play/pause and a stop action. */
public class NotificationHelper {

    /**
     * Both startForeground and notify use this id, so refresh() replaces the foreground
     * notification instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1101;

    private final Service service;
    private final String channelId;
    private boolean shown;
    private boolean full;

    public NotificationHelper(Service service) {
        this.service = service;
        this.channelId = service.getPackageName() + "_Listen";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Listen", NotificationManager.IMPORTANCE_LOW);
            service.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /** Shows the notification with its actions (full) or the plain state only (minimal). */
    public void show(boolean full, boolean minimal) {
        // Actions show only when full is true and minimal is false, so show(true, true) gives the
        // plain state text.
        this.full = full && !minimal;
        shown = true;
        service.startForeground(NOTIFICATION_ID, build());
    }

    /** Brings a shown notification up to date with the playback state. */
    public void refresh() {
        if (shown) {
            service.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, build());
        }
    }

    private Notification build() {
        PlaybackState state = PlaybackState.getInstance(service);
        // The first state that holds wins, in the order playing, loading, paused; anything else
        // reads as Stopped.
        String text = state.isPlaying() ? "Playing" : state.isLoading() ? "Loading" : state.isPaused() ? "Paused" : "Stopped";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId)
                .setSmallIcon(R.drawable.icon_statusbar)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(state.isPlaying() || state.isLoading())
                .setOnlyAlertOnce(true);
        if (full) {
            builder.addAction(0, state.isPlaying() ? "Pause" : "Play", action(PlayerCommand.PLAY_PAUSE, 1));
            builder.addAction(0, "Stop", action(PlayerCommand.STOP, 2));
        }
        return builder.build();
    }

    private PendingIntent action(PlayerCommand command, int requestCode) {
        Context context = service;
        Intent intent = new Intent(context, service.getClass())
                .putExtra("EXTRA_PLAYER_COMMAND", command.getCode())
                .putExtra("EXTRA_PLAYER_COMMAND_ARG", PauseReason.MEDIA_BUTTON_TAP.getCode());
        // The distinct request codes 1 and 2 keep the two PendingIntents apart. Intent equality
        // ignores extras, so with one shared code FLAG_UPDATE_CURRENT would make both buttons send
        // the last command built.
        return PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

/*
 * Returns notification builders for the "content" channel, creating that channel on Android 8 and
 * later before each build. Callers still post the builder themselves. It also exposes the
 * pending-intent flag choice.
 */
package dk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixvevel.np.shared.R;

import hk.NotificationData;
import intents.PendingIntentHelper;

/** Builds the app's content notifications on its "content" channel. */
public final class NotificationHelper {

    public static final String CHANNEL_ID = "content";

    private NotificationHelper() {
    }

    public static int getPendingIntentFlags(Boolean mutable) {
        // Null and false both count as immutable; only Boolean.TRUE asks for mutable flags.
        return PendingIntentHelper.getFlags(Boolean.TRUE.equals(mutable));
    }

    public static NotificationCompat.Builder buildNotification(Context context, NotificationData data, Boolean autoCancel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every build. Creating a channel that already exists does not reset the
            // importance the user chose.
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "News", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The heading becomes the notification title, the item title the body text, and the
        // subheading the subtext.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_statusbar)
                .setContentTitle(data.getHeading())
                .setContentText(data.getTitle())
                .setSubText(data.getSubHeading())
                .setContentIntent(data.getPendingIntent())
                .setAutoCancel(Boolean.TRUE.equals(autoCancel));
    }
}

/*
 * Creates a group with id package name plus "_Sticky" only when the system lists no groups at all,
 * so repeat calls add nothing. It returns at once when ContentHelper holds no context.
 */
package channels;

import android.app.NotificationManager;

import helpers.ContentHelper;

import notification.NotificationChannelHelper;

/** Makes sure the app's notification channel groups exist before a channel is created. */
public final class ChannelSupport {

    private ChannelSupport() {
    }

    public static void prepare() {
        if (ContentHelper.getContext() == null) {
            return;
        }
        NotificationManager manager = ContentHelper.getContext().getSystemService(NotificationManager.class);
        if (manager != null && manager.getNotificationChannelGroups().isEmpty()) {
            String pkg = ContentHelper.getContext().getPackageName();
            manager.createNotificationChannelGroup(NotificationChannelHelper.createGroup(pkg + "_Sticky", "Sticky"));
        }
    }
}

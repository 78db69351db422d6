package notification;

import android.annotation.TargetApi;
import android.app.NotificationChannelGroup;
import android.os.Build;

/** Builds the app's notification channel groups (API 26 and up). */
public final class NotificationChannelHelper {

    private NotificationChannelHelper() {
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannelGroup createGroup(String id, String name) {
        return new NotificationChannelGroup(id, name);
    }
}

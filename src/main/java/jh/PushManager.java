package jh;

import android.content.Context;

/** The app's registration for push messages. */
public final class PushManager {

    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Removes the push notifications on show. */
    public void unregister(Context context) {
        androidx.core.app.NotificationManagerCompat.from(context).cancelAll();
    }
}

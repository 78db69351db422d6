/*
 * Wraps the NotificationChannel constructor, which exists only from API 26.
 */
package channels;

import android.app.NotificationChannel;

/** Builds notification channels. */
public final class ChannelFactory {

    private ChannelFactory() {
    }

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}

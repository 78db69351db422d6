/*
 * Receiver for rich-push events, which it reads from the "event" extra. Only "close" has an
 * effect: it stops audio, then cancels the notification named by the serialized "message" extra.
 */
package com.seldelix.library.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldelix.entity.notifications.GrxRichPushMessage;

/**
 * Handling shared by the rich-push receivers: the "close" event stops the push's audio and
 * removes its notification.
 */
public class BaseBroadcastReceiver extends BroadcastReceiver {

    public static final String EVENT_CLOSE = "close";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!EVENT_CLOSE.equals(intent.getStringExtra("event"))) {
            return;
        }
        // Audio stops before the message is checked, so a close without a message still silences
        // playback. The call stops whichever audio is playing.
        AudioHelper.stop();
        GrxRichPushMessage message = (GrxRichPushMessage) intent.getSerializableExtra("message");
        if (message != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels by notificationbindingid when it is set, otherwise by notificationIdInt.
            notificationManager.cancel(message.getNotificationbindingid() != null
                    ? message.getNotificationbindingid() : message.getNotificationIdInt());
        }
    }
}

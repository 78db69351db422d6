/*
 * Trampoline activity for notification actions that have no visible screen. An intent with an
 * action is handed to a GrxPushActionsReceiver; when its is_sticky flag is set, the notification
 * is cancelled first, with its id taken from the parsed message. The activity finishes in both
 * branches.
 */
package com.seldelix.library.notifications.processors;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.seldelix.entity.notifications.GrxPushMessage;
import com.seldelix.library.notifications.GrxPushActionsReceiver;

import parser.MessageParser;

import logging.Logger2;

public class NotificationProxyActivity extends Activity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent notificationActionIntent = getIntent();
        if (notificationActionIntent != null && notificationActionIntent.getAction() != null) {
            Logger2.debug("SeldeLixPush", "NotificationProxyActivity");
            // The is_sticky extra defaults to false, so only intents that set it explicitly cancel
            // the notification here.
            boolean isDismissed = notificationActionIntent.getBooleanExtra("is_sticky", false);
            if (isDismissed) {
                Logger2.debug("SeldeLixPush", "NotificationProxyActivity: " + isDismissed);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                MessageParser messageParser = new MessageParser();
                // The message travels as a string extra and is parsed back into a push message to
                // recover its ids.
                GrxPushMessage notificationPayload = (GrxPushMessage) messageParser.parseMessage(notificationActionIntent.getStringExtra("message"));
                // A non-null binding id takes precedence over the numeric notification id as the
                // id to cancel.
                if (notificationPayload.getNotificationbindingid() != null) {
                    notificationManager.cancel(notificationPayload.getNotificationbindingid());
                } else {
                    notificationManager.cancel(notificationPayload.getNotificationIdInt());
                }

            }
            // The receiver is constructed and called directly rather than through a broadcast,
            // with the application context and the unchanged intent.
            GrxPushActionsReceiver notificationDismissReceiver = new GrxPushActionsReceiver();
            notificationDismissReceiver.onReceive(getApplicationContext(), getIntent());
            finish();
        } else {
            // An intent that is missing or has no action closes the activity with no other effect.
            finish();
        }

    }
}

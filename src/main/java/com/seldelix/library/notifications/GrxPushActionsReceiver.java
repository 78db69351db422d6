/*
 * Reads the action name and the push JSON from the intent and parses the JSON with MessageParser
 * into a GrxPushMessage. It then either opens a share chooser or cancels the push's notification.
 * An intent missing its action or its payload returns before any parsing. Any other action is
 * parsed and then ignored.
 */
package com.seldelix.library.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldelix.entity.notifications.GrxPushAction;
import com.seldelix.entity.notifications.GrxPushActionButtonType;
import com.seldelix.entity.notifications.GrxPushMessage;

import logging.Logger2;
import parser.MessageParser;

/**
 * Carries out a push's action button: the intent's action names it ("share" or "close"), its
 * "message" extra holds the push JSON.
 */
public class GrxPushActionsReceiver extends BroadcastReceiver {

    public static final String ACTION_CLOSE = "close";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String payload = intent.getStringExtra("message");
        if (action == null || payload == null) {
            return;
        }
        Logger2.debug("SeldeLixPush", "GrxPushActionsReceiver: " + action);
        GrxPushMessage message = (GrxPushMessage) new MessageParser().parseMessage(payload);
        if (GrxPushActionButtonType.SHARE.getKey().equals(action)) {
            share(context, message);
        } else if (ACTION_CLOSE.equals(action)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The binding id wins over notificationIdInt when present, matching the close handling
            // in BaseBroadcastReceiver.
            notificationManager.cancel(message.getNotificationbindingid() != null
                    ? message.getNotificationbindingid() : message.getNotificationIdInt());
        }
    }

    private static void share(Context context, GrxPushMessage message) {
        // The default text is the push URL, falling back to the deeplink. The first SHARE action
        // replaces it: message "Read" and URL "u" give "Read u". If only one of the two is set,
        // that one is used. If neither is set, the text is null.
        String text = message.getUrl() != null ? message.getUrl() : message.getDeepLink();
        for (GrxPushAction pushAction : message.getActions()) {
            if (pushAction.getType() == GrxPushActionButtonType.SHARE) {
                text = pushAction.getShareMessage() == null ? pushAction.getShareUrl()
                        : pushAction.getShareUrl() == null ? pushAction.getShareMessage()
                        : pushAction.getShareMessage() + " " + pushAction.getShareUrl();
                break;
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, message.getContentTitle())
                .putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, message.getContentTitle());
        // The receiver's context is not an activity, and starting an activity from such a context
        // requires FLAG_ACTIVITY_NEW_TASK.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}

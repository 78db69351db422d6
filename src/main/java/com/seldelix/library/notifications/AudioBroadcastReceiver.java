/*
 * Broadcast receiver that passes a rich-push message to AudioHelper.handleAudio when the intent's
 * event extra is "audio", then lets the base receiver process the intent.
 */
package com.seldelix.library.notifications;

import android.content.Context;
import android.content.Intent;

import com.seldelix.entity.notifications.GrxRichPushMessage;

import logging.Logger2;

public class AudioBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        Logger2.debug("SeldeLixPush", "AudioBroadcastReceiver onReceive: ");
        // Read before the event is checked; it is null if the intent carries no message extra.
        GrxRichPushMessage message = (GrxRichPushMessage) intent.getSerializableExtra("message");

        if (intent.hasExtra("event")) {
            String event = intent.getStringExtra("event");

            if (event.equals("audio")) {

                AudioHelper.handleAudio(context, message);
            }
        }
        // The base receiver runs for every intent, whether or not audio was handled.
        super.onReceive(context, intent);
    }
}

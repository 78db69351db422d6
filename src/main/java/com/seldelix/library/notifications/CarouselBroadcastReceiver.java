/*
 * Broadcast receiver for carousel notification buttons: a "left" or "right" event moves the
 * carousel handler chosen for the message, starting from the index the intent carries.
 */
package com.seldelix.library.notifications;

import android.content.Context;
import android.content.Intent;

import com.seldelix.entity.notifications.GrxRichPushMessage;

import carousel.CarouselHelper;

import logging.Logger2;

public class CarouselBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("SeldeLixPush", "Testbroadcast receiver");
        if (intent.hasExtra("event")) {
            String eventName = intent.getStringExtra("event");
            // An intent without an index extra is treated as showing the first image, index 0.
            int currentImageIndex = intent.getIntExtra("index", 0);
            Logger2.debug("SeldeLixPush", "Testbroadcast event: " + eventName);
            Logger2.debug("SeldeLixPush", "Testbroadcast index: " + currentImageIndex);
            GrxRichPushMessage message = (GrxRichPushMessage) intent.getSerializableExtra("message");
            if (eventName.equals("left")) {
                // Any event other than "left" or "right" changes nothing, but it still reaches the
                // base receiver.
                CarouselHelper.getCarouselHandler(context, message).moveLeft(context, message, intent, currentImageIndex);
            } else if (eventName.equals("right")) {
                CarouselHelper.getCarouselHandler(context, message).moveRight(context, message, intent, currentImageIndex);
            }
            // Only intents that carry an event extra reach the base receiver; intents without one
            // are ignored entirely.
            super.onReceive(context, intent);
        }
    }


}

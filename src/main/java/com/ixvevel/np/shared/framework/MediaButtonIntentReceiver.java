/*
 * Turns hardware media-button key events into PlayerController commands. Only key-down events act,
 * and a held play/pause button toggles once. After any key-down, an ordered broadcast is consumed.
 */
package com.ixvevel.np.shared.framework;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import player.PauseReason;
import player.PlayerController;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a key event extra is ignored.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (event == null) {
            return;
        }

        int action = event.getAction();

        // Key-up events fall through untouched, so each physical press triggers its action only
        // once, on the down stroke.
        if (action == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    // Only the first press of a held button toggles playback
                    if (event.getRepeatCount() == 0) {
                        PlayerController.togglePlayPause(context, PauseReason.MEDIA_BUTTON_TAP);
                    }

                    break;

                // Pause is tagged MEDIA_BUTTON_TAP, the same reason as the toggle, so both fill
                // the same pause slot in the service.
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    PlayerController.pauseOnTap(context, PauseReason.MEDIA_BUTTON_TAP);
                    break;

                case KeyEvent.KEYCODE_MEDIA_STOP:
                    PlayerController.stop(context);
                    break;

                // Fast-forward has no separate handling and skips the whole item like next; rewind
                // likewise acts as previous.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    PlayerController.skipNext(context);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    PlayerController.skipPrevious(context);
                    break;
            }
            // This runs for every ACTION_DOWN event, including unrecognised key codes, so
            // lower-priority receivers of an ordered broadcast never see any key-down.
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}

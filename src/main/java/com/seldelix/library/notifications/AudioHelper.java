/*
 * Keeps at most one MediaPlayer, in static fields that every caller shares. handleAudio always
 * stops the current player first, then starts the new URL unless it equals the one that was
 * playing, so a repeat call acts as a toggle. Both methods lock on the class, so a stop from the
 * completion listener or a receiver cannot interleave with a start.
 */
package com.seldelix.library.notifications;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.seldelix.entity.notifications.GrxRichPushMessage;

import java.io.IOException;

import logging.Logger2;

/**
 * Plays the audio of a rich push. A second audio action on the same push stops it.
 */
public final class AudioHelper {

    /**
     * player and playingUrl are set together and cleared together.
     */
    static MediaPlayer player;
    static String playingUrl;

    private AudioHelper() {
    }

    public static synchronized void handleAudio(Context context, GrxRichPushMessage message) {
        if (message == null || message.getAudioUrl() == null) {
            return;
        }
        String url = message.getAudioUrl();
        // This is compared before stop() because stop clears playingUrl.
        boolean samePush = url.equals(playingUrl);
        stop();
        if (samePush) {
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.setOnCompletionListener(mp -> stop());
            // prepareAsync returns at once and playback begins in the prepared listener. The
            // player is stored right away, so a stop before preparation finishes still releases
            // it.
            mediaPlayer.prepareAsync();
            player = mediaPlayer;
            playingUrl = url;
        } catch (IOException | RuntimeException e) {
            Logger2.debug("SeldeLixPush", "audio not playable: " + e);
            mediaPlayer.release();
        }
    }

    public static synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
            playingUrl = null;
        }
    }
}

/*
 * Tracks the device's music-stream volume as a percentage and stores it in the player config
 * whenever an observed setting changes. The observer does nothing once clear() has dropped its
 * context, or while ConfigLoader has no player config.
 */
package in.slike.player.v3.player;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import in.slike.player.v3core.ConfigLoader;

public class SettingsContentObserver extends ContentObserver {

    int previousVolume;
    Context context;

    public SettingsContentObserver(Context c, Handler handler) {
        super(handler);
        context = c;

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            // If the AudioManager is null, the exception is swallowed and previousVolume stays 0.
            previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (NullPointerException e) {

        }
    }

    public void clear() {
        context = null;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (context == null || ConfigLoader.get() == null || ConfigLoader.get().getPlayerConfig() == null) {
            return;
        }

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Scales the volume to 0–100 and truncates it. For example, 7 of a maximum 15 gives
            // 46.67, stored as 46.
            int volume = (int) (currentVolume * 100.0 / (float) maxVolume);

            ConfigLoader.get().getPlayerConfig().setPlayerVolume(volume);
        } catch (NullPointerException e) {
        }
    }


}

package video;

import android.content.Context;

/**
 * Which inline video owns the shared Slike player (its content id), and whether the player is in
 * full screen. Not the live-audio state of framework.PlaybackState.
 */
public final class PlaybackState {

    private static final PlaybackState INSTANCE = new PlaybackState();
    private static volatile boolean fullScreen;

    private volatile String currentId;

    private PlaybackState() {
    }

    public static PlaybackState get(Context context) {
        return INSTANCE;
    }

    public void setCurrentId(String id) {
        currentId = id;
    }

    public String currentId() {
        return currentId;
    }

    public static void setFullScreenOn() {
        fullScreen = true;
    }

    public static void setFullScreenOff() {
        fullScreen = false;
    }

    public static boolean isFullScreen() {
        return fullScreen;
    }
}

package com.ixvevel.np.shared.framework;

import android.content.Context;

/** The live-audio playback state that the music service, its player and its notification share. */
public final class PlaybackState {

    public enum Status {
        PLAYING,
        LOADING,
        PAUSED,
        STOPPED
    }

    private static final PlaybackState INSTANCE = new PlaybackState();

    private volatile Status status = Status.STOPPED;

    private PlaybackState() {
    }

    public static PlaybackState getInstance(Context context) {
        return INSTANCE;
    }

    public static void setStatus(Context context, Status status) {
        INSTANCE.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isPlaying() {
        return status == Status.PLAYING;
    }

    public boolean isPaused() {
        return status == Status.PAUSED;
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    /** A loaded stream was asked to play and is held paused: play resumes it without reloading. */
    public boolean isPlayRequested() {
        return status == Status.PAUSED;
    }
}

/*
 * The contract that facades and UI use to drive a player: lifecycle, listeners, position and state
 * queries, transport, bitrate and speed, and queue navigation. The settings-adapter and
 * recommendation methods have defaults that return null or do nothing, so implementations may skip
 * them and callers must allow for null.
 */
package in.slike.player.v3;

import java.util.ArrayList;

import in.slike.player.v3.tracksetting.AudioTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.PlaybackQualityAdapter;
import in.slike.player.v3.tracksetting.PlaybackSpeedAdapter;
import in.slike.player.v3.tracksetting.TextTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.UpdateSettingsListener;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.model.RecommendVidData;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;

/**
 * A player of the Slike SDK: the controls and state every player type (ExoPlayer, DAI, web and
 * third-party players) offers to the facades and the UI.
 */
public interface SLPlayer {
    boolean addListener(IMediaStatus listener);

    void removeListener(IMediaStatus listener);

    void close();

    void stop();

    /**
     * PlaybackDispatcher forwards SlikePlayer2's completion calls here when its player is an
     * SLPlayer.
     */
    void onMediaCompleted(IGenericListener listener);

    String[] getAvailableBitrates();

    long getBufferedPosition();

    MediaConfig getCurrent();

    String getCurrentBitrate();

    long getDuration();

    Status getLastStatus();

    Object getPlayer();

    int getPlayerType();

    long getPosition();

    String getSpeed();

    int getState();

    int getVolume();

    void setVolume(int volume);

    void mute(boolean mute);

    boolean isMuted();

    void pause();

    void play();

    void fastForward();

    void rewind();

    boolean hasNext();

    boolean hasPrevious();

    void next();

    void previous();

    void restart();

    void retry();

    void seekTo(long position);

    void seekToEdge();

    boolean setBitrate(String bitrate);

    boolean setSpeed(String speed);

    /**
     * The array form takes a loosely typed position, and the single form takes an (index, ms)
     * pair. PlaybackDispatcher reduces an array to one entry and calls the single form with index
     * 0.
     */
    void playMedia(MediaConfig[] configs, RenderingObjects renderingObjects, Pair<?, ?> position, IMediaStatus listener);

    void playMedia(MediaConfig config, RenderingObjects renderingObjects, Pair<Integer, Long> position, IMediaStatus listener);

    void playSimulive(MediaConfig config);

    void setRenderingObject(RenderingObjects renderingObjects);

    void share();

    void showFullscreen();

    boolean switchToLive();

    boolean switchToSecondary();

    void updateChapterPlayback(String chapterId);

    /**
     * All four adapter getters default to null, so code that builds the settings popup has to skip
     * a page whose adapter is missing.
     */
    default AudioTrackSelectionAdapter getAudioTrackSelectionAdapter(UpdateSettingsListener listener) {
        return null;
    }

    default PlaybackQualityAdapter getPlaybackQualityAdapter(UpdateSettingsListener listener) {
        return null;
    }

    default PlaybackSpeedAdapter getPlaybackSpeedAdapter(UpdateSettingsListener listener) {
        return null;
    }

    default TextTrackSelectionAdapter getTextTrackAdapter(UpdateSettingsListener listener) {
        return null;
    }

    /**
     * Both recommendation hooks default to doing nothing for players without recommendations.
     */
    default void setRecommendData(ArrayList<RecommendVidData> data) {
    }

    default void onRecommendClick(RecommendVidData data) {
    }
}

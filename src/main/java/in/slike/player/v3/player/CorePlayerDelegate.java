/*
 * Wraps one CorePlayer and forwards each SLPlayer call to it with the same arguments, returning
 * the engine's result unchanged. The delegate keeps no state of its own, so listeners, position,
 * volume and queue all live in the engine, and two delegates built on different engines share none
 * of it. Subclasses pass a freshly built engine to the constructor and may reach it through the
 * protected field, as ExoPlayerView does for its status callback and queue.
 */
package in.slike.player.v3.player;

import java.util.ArrayList;

import in.slike.player.v3.SLPlayer;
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
 * The player types the facades pick by media type (ExoPlayerView, DaiPlayerFragment and the
 * tp players) play through one CorePlayer, the SDK's ExoPlayer engine; this class hands every
 * SLPlayer call to it.
 */
public class CorePlayerDelegate implements SLPlayer {
    /**
     * Set once in the constructor and protected so subclasses can call engine methods outside
     * SLPlayer, such as addToQueue.
     */
    protected final CorePlayer corePlayer;

    /**
     * There is no null check: a null engine fails only on the first forwarded call, with a
     * NullPointerException.
     */
    public CorePlayerDelegate(CorePlayer corePlayer) {
        this.corePlayer = corePlayer;
    }

    /**
     * Gives callers the same engine instance for features SLPlayer does not expose; calls made on
     * it and calls made through this delegate act on one shared state.
     */
    public CorePlayer getCorePlayer() {
        return corePlayer;
    }

    /**
     * Returns whatever the engine answers about the listener being added; the delegate keeps no
     * listener list of its own.
     */
    @Override public boolean addListener(IMediaStatus listener) { return corePlayer.addListener(listener); }
    @Override public void removeListener(IMediaStatus listener) { corePlayer.removeListener(listener); }
    @Override public void close() { corePlayer.close(); }
    @Override public void stop() { corePlayer.stop(); }
    @Override public void onMediaCompleted(IGenericListener listener) { corePlayer.onMediaCompleted(listener); }
    @Override public String[] getAvailableBitrates() { return corePlayer.getAvailableBitrates(); }
    @Override public long getBufferedPosition() { return corePlayer.getBufferedPosition(); }
    @Override public MediaConfig getCurrent() { return corePlayer.getCurrent(); }
    @Override public String getCurrentBitrate() { return corePlayer.getCurrentBitrate(); }
    @Override public long getDuration() { return corePlayer.getDuration(); }
    @Override public Status getLastStatus() { return corePlayer.getLastStatus(); }
    @Override public Object getPlayer() { return corePlayer.getPlayer(); }
    @Override public int getPlayerType() { return corePlayer.getPlayerType(); }
    @Override public long getPosition() { return corePlayer.getPosition(); }
    @Override public String getSpeed() { return corePlayer.getSpeed(); }
    @Override public int getState() { return corePlayer.getState(); }
    @Override public int getVolume() { return corePlayer.getVolume(); }
    @Override public void setVolume(int volume) { corePlayer.setVolume(volume); }
    @Override public void mute(boolean mute) { corePlayer.mute(mute); }
    @Override public boolean isMuted() { return corePlayer.isMuted(); }
    @Override public void pause() { corePlayer.pause(); }
    @Override public void play() { corePlayer.play(); }
    @Override public void fastForward() { corePlayer.fastForward(); }
    @Override public void rewind() { corePlayer.rewind(); }
    @Override public boolean hasNext() { return corePlayer.hasNext(); }
    @Override public boolean hasPrevious() { return corePlayer.hasPrevious(); }
    @Override public void next() { corePlayer.next(); }
    @Override public void previous() { corePlayer.previous(); }
    @Override public void restart() { corePlayer.restart(); }
    @Override public void retry() { corePlayer.retry(); }
    @Override public void seekTo(long position) { corePlayer.seekTo(position); }
    @Override public void seekToEdge() { corePlayer.seekToEdge(); }
    /**
     * As with the other boolean calls, the result is exactly the engine's, so callers see the same
     * outcome as when they call CorePlayer directly.
     */
    @Override public boolean setBitrate(String bitrate) { return corePlayer.setBitrate(bitrate); }
    @Override public boolean setSpeed(String speed) { return corePlayer.setSpeed(speed); }

    /**
     * The array overload takes a Pair of any types and hands it on as it is; reading what the pair
     * holds is left to the engine.
     */
    @Override
    public void playMedia(MediaConfig[] configs, RenderingObjects renderingObjects, Pair<?, ?> position, IMediaStatus listener) {
        corePlayer.playMedia(configs, renderingObjects, position, listener);
    }

    /**
     * The single-item overload keeps the Pair<Integer, Long> type, so the start index and time are
     * type-checked before they reach the engine.
     */
    @Override
    public void playMedia(MediaConfig config, RenderingObjects renderingObjects, Pair<Integer, Long> position, IMediaStatus listener) {
        corePlayer.playMedia(config, renderingObjects, position, listener);
    }

    @Override public void playSimulive(MediaConfig config) { corePlayer.playSimulive(config); }
    @Override public void setRenderingObject(RenderingObjects renderingObjects) { corePlayer.setRenderingObject(renderingObjects); }
    @Override public void share() { corePlayer.share(); }
    @Override public void showFullscreen() { corePlayer.showFullscreen(); }
    @Override public boolean switchToLive() { return corePlayer.switchToLive(); }
    @Override public boolean switchToSecondary() { return corePlayer.switchToSecondary(); }
    @Override public void updateChapterPlayback(String chapterId) { corePlayer.updateChapterPlayback(chapterId); }

    /**
     * Each settings adapter is built by the engine around the given listener; the delegate returns
     * it without keeping a reference, so each call yields whatever the engine builds at that
     * moment.
     */
    @Override
    public AudioTrackSelectionAdapter getAudioTrackSelectionAdapter(UpdateSettingsListener listener) {
        return corePlayer.getAudioTrackSelectionAdapter(listener);
    }

    @Override
    public PlaybackQualityAdapter getPlaybackQualityAdapter(UpdateSettingsListener listener) {
        return corePlayer.getPlaybackQualityAdapter(listener);
    }

    @Override
    public PlaybackSpeedAdapter getPlaybackSpeedAdapter(UpdateSettingsListener listener) {
        return corePlayer.getPlaybackSpeedAdapter(listener);
    }

    @Override
    public TextTrackSelectionAdapter getTextTrackAdapter(UpdateSettingsListener listener) {
        return corePlayer.getTextTrackAdapter(listener);
    }

    /**
     * Recommendation data and clicks are forwarded like the playback calls, and nothing is stored
     * here.
     */
    @Override
    public void setRecommendData(ArrayList<RecommendVidData> data) {
        corePlayer.setRecommendData(data);
    }

    @Override
    public void onRecommendClick(RecommendVidData data) {
        corePlayer.onRecommendClick(data);
    }
}

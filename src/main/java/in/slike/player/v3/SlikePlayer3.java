package in.slike.player.v3;

import android.view.TextureView;

import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;

/** The static facade over the one CorePlayer that plays a queue of media. */
public final class SlikePlayer3 {
    private static SlikePlayer3 service;
    private static IMediaStatus lastMediaStatus;
    private CorePlayer player;

    /** The listener of the latest playMedia call (the one playback rules are checked for). */
    public static IMediaStatus getLastMediaStatus() {
        return lastMediaStatus;
    }

    public static SlikePlayer3 getPlayerService() {
        return service;
    }

    public static CorePlayer getPlayer() {
        return service == null ? null : service.player;
    }

    public static synchronized void playMedia(RenderingObjects renderingObjects, MediaConfig[] configs, Pair<?, ?> position, IMediaStatus status) {
        lastMediaStatus = status;
        if (service == null) service = new SlikePlayer3();
        if (service.player == null) service.player = new CorePlayer(CoreUtilsBase.getLastContextUsingReflection());
        service.player.playMedia(configs, renderingObjects, position, status);
    }

    public CorePlayer getCurrentPlayer() {
        return player;
    }

    public void addListener(IMediaStatus listener) {
        if (player != null) player.addListener(listener);
    }

    public void removeListener(IMediaStatus listener) {
        if (player != null) player.removeListener(listener);
    }

    public void setRenderingObject(RenderingObjects renderingObjects) {
        if (player != null) player.setRenderingObject(renderingObjects);
    }

    public void setSurface(TextureView surface) {
        if (player != null) player.setSurface(surface);
    }

    public void play() {
        if (player != null) player.play();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    public void restart() {
        if (player != null) player.restart();
    }

    public void playNext() {
        if (player != null) player.playNext();
    }

    public void playPrevious() {
        if (player != null) player.playPrevious();
    }
}

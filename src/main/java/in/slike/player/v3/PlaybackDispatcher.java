/*
 * SlikePlayer2 calls these helpers to pick one queue entry and to forward completion. Each acts on
 * whatever facade.getPlayer() returns at call time.
 */
package in.slike.player.v3;

import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;

/** Hands SlikePlayer2's queue and completion calls to the player it picked. */
final class PlaybackDispatcher {
    private PlaybackDispatcher() {
    }

    /** Plays the queue entry at position.first, from position.second ms. */
    static void dispatchPlayMedia(SlikePlayer2 facade, MediaConfig[] configs, RenderingObjects renderingObjects, Pair<?, ?> position, IMediaStatus status) {
        if (configs == null || configs.length == 0) return;
        // If a position part is not an Integer or a Long, the index falls back to 0 and the start
        // to 0 ms. An out-of-range index also becomes 0, so index 5 on a 3-item queue plays the
        // first entry.
        int index = position != null && position.first instanceof Integer ? (Integer) position.first : 0;
        long from = position != null && position.second instanceof Long ? (Long) position.second : 0L;
        if (index < 0 || index >= configs.length) index = 0;
        // Only the chosen config is passed on, so its index in the pair is 0.
        facade.playMedia(configs[index], renderingObjects, Pair.create(0, from), status);
    }

    static void dispatchMediaCompleted(SlikePlayer2 facade, IGenericListener listener) {
        Object player = facade.getPlayer();
        // When the player is not an SLPlayer, the listener is never called.
        if (player instanceof SLPlayer) ((SLPlayer) player).onMediaCompleted(listener);
    }
}

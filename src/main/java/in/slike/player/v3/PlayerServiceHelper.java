package in.slike.player.v3;

import in.slike.player.v3.player.CorePlayerX;
import in.slike.player.v3.player.SlikeServicePlayer;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;

/** The list and completion forms of the player service's calls. */
public final class PlayerServiceHelper {
    private PlayerServiceHelper() {
    }

    /** Completion goes to the service's engine; without one, nothing is told. */
    public static void onMediaCompleted(SlikeServicePlayer service, IGenericListener listener) {
        Object player = service.getPlayer();
        if (player instanceof CorePlayerX) ((CorePlayerX) player).onMediaCompleted(listener);
    }

    /** The list of the last list call; the engine plays an item of it in this list (listOf). */
    private static MediaConfig[] list;

    /** The last list given when it holds config, otherwise config alone. */
    public static MediaConfig[] listOf(MediaConfig config) {
        MediaConfig[] last = list;
        if (last != null) for (MediaConfig c : last) if (c == config) return last;
        return new MediaConfig[]{config};
    }

    /**
     * Plays the item at position.first (0 without a position) from position.second ms; the
     * service loads that item, and the engine gets the whole list (listOf), starting there.
     */
    public static void playMedia(SlikeServicePlayer service, MediaConfig[] configs, RenderingObjects renderingObjects, Pair<?, ?> position, IMediaStatus status) {
        if (configs == null || configs.length == 0) return;
        // Audio callers (the audio mini player and list) have no surface to hand over.
        if (renderingObjects == null) renderingObjects = new RenderingObjects(null, null);
        int index = position != null && position.first instanceof Integer ? (Integer) position.first : 0;
        long from = position != null && position.second instanceof Long ? (Long) position.second : 0L;
        if (index < 0 || index >= configs.length) index = 0;
        list = configs;
        service.playMedia(configs[index], renderingObjects, Pair.create(0, from), status);
    }
}

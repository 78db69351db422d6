package in.slike.player.v3;

import in.slike.player.v3.player.CorePlayerX;
import in.slike.player.v3.player.SlikeServicePlayer;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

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

    /** The latest list call; a call whose loads end after a newer call plays nothing. */
    private static volatile Object request;

    /**
     * Plays the item at position.first (0 without a position) from position.second ms; the
     * service loads that item. The other items are loaded first, and the engine gets the list
     * (listOf) of those that loaded, starting there.
     */
    public static void playMedia(SlikeServicePlayer service, MediaConfig[] configs, RenderingObjects renderingObjects, Pair<?, ?> position, IMediaStatus status) {
        if (configs == null || configs.length == 0) return;
        // Audio callers (the audio mini player and list) have no surface to hand over.
        RenderingObjects ro = renderingObjects != null ? renderingObjects : new RenderingObjects(null, null);
        int index = position != null && position.first instanceof Integer ? (Integer) position.first : 0;
        long from = position != null && position.second instanceof Long ? (Long) position.second : 0L;
        if (index < 0 || index >= configs.length) index = 0;
        MediaConfig current = configs[index];
        Object call = new Object();
        request = call;
        List<MediaConfig> failed = new CopyOnWriteArrayList<>();
        AtomicInteger left = new AtomicInteger(configs.length);
        Runnable play = () -> {
            if (left.decrementAndGet() > 0 || request != call) return;
            List<MediaConfig> loaded = new ArrayList<>(Arrays.asList(configs));
            loaded.removeAll(failed);
            list = loaded.toArray(new MediaConfig[0]);
            service.playMedia(current, ro, Pair.create(0, from), status);
        };
        for (MediaConfig config : configs) {
            if (config == current) play.run();
            // Local and third-party items (304) play without a loaded stream.
            else ConfigLoader.get().getStream(config, (stream, e) -> {
                if (stream == null && (e == null || e.getCode() != 304)) failed.add(config);
                play.run();
            });
        }
    }
}

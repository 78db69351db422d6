/*
 * Keeps one process-wide handle to the bound player service and holds playback until binding
 * finishes. A playMedia before connection is stored as pending, and the service is started and
 * bound once. onServiceConnected builds the instance and runs the pending call, so of the calls
 * made while binding, only the latest plays. The instance methods forward either to the service or
 * to the CorePlayer its engine wraps; those using the CorePlayer do nothing when there is none.
 */
package in.slike.player.v3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3.player.CorePlayerX;
import in.slike.player.v3.player.MainServiceBinder;
import in.slike.player.v3.player.SlikeServicePlayer;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;

/**
 * The facade of the player service (SlikeServicePlayer): the first playMedia starts and binds the
 * service, and the media is played by the service once it is bound. getPlayerService() is null
 * until then.
 */
public final class SlikePlayer3 {
    /**
     * Set between connection and disconnection; the static accessors all read it.
     */
    private static SlikePlayer3 service;
    private static IMediaStatus lastMediaStatus;
    private static boolean binding;
    /**
     * Holds one call only; a newer playMedia before connection replaces it.
     */
    private static Runnable pending;
    private final SlikeServicePlayer servicePlayer;

    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            binding = false;
            // With a binder of another type, service stays null and pending is kept. Because
            // binding is now false, the next playMedia starts and binds the service again.
            if (!(binder instanceof MainServiceBinder)) return;
            service = new SlikePlayer3(((MainServiceBinder) binder).getService());
            // pending is cleared before the run, so the queued call executes only once.
            Runnable run = pending;
            pending = null;
            if (run != null) run.run();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, the next playMedia queues its work and binds again.
            service = null;
            binding = false;
        }
    };

    private SlikePlayer3(SlikeServicePlayer servicePlayer) {
        this.servicePlayer = servicePlayer;
    }

    /** The listener of the latest playMedia call (the one playback rules are checked for). */
    public static IMediaStatus getLastMediaStatus() {
        return lastMediaStatus;
    }

    public static SlikePlayer3 getPlayerService() {
        return service;
    }

    public static CorePlayer getPlayer() {
        return service == null ? null : service.getCurrentPlayer();
    }

    public static synchronized void playMedia(RenderingObjects renderingObjects, MediaConfig[] configs, Pair<?, ?> position, IMediaStatus status) {
        lastMediaStatus = status;
        // The lambda reads service when it runs, not when it is built, so a queued call uses the
        // instance created on connection.
        Runnable play = () -> service.servicePlayer.playMedia(configs, renderingObjects, position, status);
        if (service != null) {
            play.run();
            return;
        }
        pending = play;
        // While a bind is in flight, a further call only replaces pending, so the service is
        // started and bound once.
        if (binding) return;
        Context context = CoreUtilsBase.getLastContextUsingReflection();
        Intent intent = new Intent(context, SlikeServicePlayer.class);
        // Starting the service as well as binding it keeps it running after unbinding, as Android
        // does for started services.
        context.startService(intent);
        // If bindService returns false, no connection will arrive. pending then waits until the
        // next playMedia tries again.
        binding = context.bindService(intent, CONNECTION, Context.BIND_AUTO_CREATE);
    }

    /** The service's engine, or null before it has played. */
    public CorePlayer getCurrentPlayer() {
        Object player = servicePlayer.getPlayer();
        // The result is null unless the service's player is a CorePlayerX. The forwarders below
        // that use it check for null; restart, play and pause go straight to the service.
        return player instanceof CorePlayerX ? ((CorePlayerX) player).getCorePlayer() : null;
    }

    public boolean addListener(IMediaStatus status) {
        CorePlayer player = getCurrentPlayer();
        // Returns false both when no engine exists yet and when the engine declines the listener.
        return player != null && player.addListener(status);
    }

    public void removeListener(IMediaStatus status) {
        CorePlayer player = getCurrentPlayer();
        if (player != null) player.removeListener(status);
    }

    public void setRenderingObject(RenderingObjects renderingObjects) {
        // This goes to the service rather than the engine, unlike setSurface, so it works before
        // any engine exists.
        servicePlayer.setRenderingObject(renderingObjects);
    }

    public void setSurface(Object surface) {
        CorePlayer player = getCurrentPlayer();
        if (player != null) player.setSurface(surface);
    }

    public void restart() {
        servicePlayer.restart();
    }

    public void play() {
        servicePlayer.play();
    }

    public void pause() {
        servicePlayer.pause();
    }

    public void playPrevious() {
        CorePlayer player = getCurrentPlayer();
        if (player != null) player.playPrevious();
    }

    public void playNext() {
        CorePlayer player = getCurrentPlayer();
        if (player != null) player.playNext();
    }
}

package in.slike.player.v3core;

import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;

/** Calls the list form of IStreamListener (for Kotlin callers). */
public final class StreamListenerBridge {
    private StreamListenerBridge() {
    }

    public static void handle(IStreamListener listener, ArrayList<Stream> streams, SAException err) {
        if (listener != null) listener.onStreamLoaded(streams, err);
    }
}

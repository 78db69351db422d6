package in.slike.player.v3core;

import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;

/** Result of a stream load: one stream, or a list for a batch. */
public interface IStreamListener {
    void onStreamLoaded(Stream stream, SAException err);

    default void onStreamLoaded(ArrayList<Stream> streams, SAException err) {
    }
}

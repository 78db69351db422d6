/*
 * Keeps one lazily created, process-wide list of live cricket listeners and broadcasts each score
 * update to them. A listener is added once however often it registers, and removal drops it.
 */
package uj;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import gk.LiveCricketModel;
import gk.LiveCricketProvider;

/** The app's live-cricket settings: who listens to live score updates. */
public final class AppPreferences {

    private static AppPreferences instance;

    private final List<LiveCricketProvider.Listener> listeners = new ArrayList<>();

    private AppPreferences() {
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public synchronized void addListener(LiveCricketProvider.Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(LiveCricketProvider.Listener listener) {
        listeners.remove(listener);
    }

    /** Hands a live score update to every listener. */
    public synchronized void setLiveCricketModel(LiveCricketModel model) {
        // Iterates over a copy, so a listener may add or remove listeners from inside its callback
        // without a ConcurrentModificationException. The callbacks run while this instance's lock
        // is held.
        for (LiveCricketProvider.Listener listener : new ArrayList<>(listeners)) {
            listener.onLiveCricketUpdate(model);
        }
    }
}

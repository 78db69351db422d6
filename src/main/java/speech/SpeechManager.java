package speech;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the story being read aloud and whether speech runs, and tells listeners (the story
 * screen's controls) when it starts and stops.
 */
public class SpeechManager {

    /** Told when speech starts and when it stops; finished is true when it ended on its own or failed. */
    public interface Listener {
        void onSpeechStarted();

        void onSpeechStopped(boolean finished);
    }

    private static SpeechManager instance;

    private final List<Listener> listeners = new ArrayList<>();
    private SpeechContent speechContent;
    private volatile boolean speaking;

    public static synchronized SpeechManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechManager();
        }
        return instance;
    }

    public void setSpeechContent(SpeechContent content) {
        speechContent = content;
    }

    public SpeechContent getSpeechContent() {
        return speechContent;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyStarted() {
        speaking = true;
        for (Listener listener : snapshot()) {
            listener.onSpeechStarted();
        }
    }

    public void notifyStopped(boolean finished) {
        speaking = false;
        for (Listener listener : snapshot()) {
            listener.onSpeechStopped(finished);
        }
    }

    private synchronized List<Listener> snapshot() {
        return new ArrayList<>(listeners);
    }
}

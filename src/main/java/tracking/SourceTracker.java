/*
 * Keeps one lazily created, process-wide instance that records how the current visit began; the
 * source stays Organic until setSource changes it.
 */
package tracking;

import android.content.Context;

/** Remembers where the current visit came from (a notification, a web link ...). */
public final class SourceTracker {

    public enum Source {
        Organic,
        Notification,
        WebUrl
    }

    private static SourceTracker instance;

    private Source source = Source.Organic;

    private SourceTracker() {
    }

    public static synchronized SourceTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SourceTracker();
        }
        return instance;
    }

    /**
     * Accepts null, which getSource then returns in place of Organic.
     */
    public void setSource(Source source) {
        this.source = source;
    }

    public Source getSource() {
        return source;
    }
}

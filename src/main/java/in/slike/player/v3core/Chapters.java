/*
 * An immutable, serializable record whose fields are set once in the constructor and read through
 * getters.
 */
package in.slike.player.v3core;

import java.io.Serializable;

/** A chapter of a stream: its id, title and start time. */
public class Chapters implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String id, title;
    private final long startMs;

    public Chapters(String id, String title, long startMs) {
        this.id = id;
        this.title = title;
        this.startMs = startMs;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the start time in milliseconds as it was given to the constructor.
     */
    public long getStInMIllis() {
        return startMs;
    }
}

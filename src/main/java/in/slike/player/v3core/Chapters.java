package in.slike.player.v3core;

import java.io.Serializable;

/** A chapter of a stream: where it starts, in milliseconds. */
public class Chapters implements Serializable {
    private static final long serialVersionUID = 1L;
    private final long stInMillis;

    public Chapters(long stInMillis) {
        this.stInMillis = stInMillis;
    }

    public long getStInMIllis() {
        return stInMillis;
    }
}

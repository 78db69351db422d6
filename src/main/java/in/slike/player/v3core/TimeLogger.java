/*
 * Measures elapsed wall-clock time through one shared instance: reset starts a run and clears the
 * text, each addSplit appends the time since the previous split, and addSplitAndDump adds a last
 * split and logs the lot with the total since reset.
 */
package in.slike.player.v3core;

import android.util.Log;

/** Debug timing: named splits since the last reset, written to the log by addSplitAndDump. */
public final class TimeLogger {
    private static final TimeLogger INSTANCE = new TimeLogger();
    private String tag = "TimeLogger", name = "";
    private long start = System.currentTimeMillis(), last = start;
    private final StringBuilder splits = new StringBuilder();

    public static TimeLogger get() {
        return INSTANCE;
    }

    public synchronized void reset(String tag, String name) {
        this.tag = tag;
        this.name = name;
        start = last = System.currentTimeMillis();
        splits.setLength(0);
    }

    public synchronized void addSplit(String label) {
        long now = System.currentTimeMillis();
        // Splits taken 120 ms and 150 ms after reset read "a 120 ms; b 30 ms; ".
        splits.append(label).append(' ').append(now - last).append(" ms; ");
        last = now;
    }

    public synchronized void addSplitAndDump(String label) {
        addSplit(label);
        Log.d(tag, name + ": " + splits + "total " + (last - start) + " ms");
    }
}

package lg;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad config of the master feed: whether primary ads run, the refresh interval per slot
 * position (seconds) and the slot entries per position, optionally per section.
 */
public class AdConfigSet {
    private final boolean primaryAdEnabled;
    private final Map<Integer, Long> refreshIntervals = new HashMap<>();
    private final Map<String, AdConfigEntry> entries = new HashMap<>();

    public AdConfigSet(boolean primaryAdEnabled) {
        this.primaryAdEnabled = primaryAdEnabled;
    }

    public boolean isPrimaryAdEnabled() {
        return primaryAdEnabled;
    }

    /** Seconds between refreshes of the slot at the position; 0 when it does not refresh. */
    public long getRefreshInterval(int position) {
        Long seconds = refreshIntervals.get(position);
        return seconds == null ? 0 : seconds;
    }

    public void setRefreshInterval(int position, long seconds) {
        refreshIntervals.put(position, seconds);
    }

    /** A null section sets the entry every section falls back to. */
    public void putEntry(int position, String sectionId, AdConfigEntry entry) {
        entries.put(position + "/" + (sectionId == null ? "" : sectionId), entry);
    }

    /** The section's entry at the position, else the position's common entry, else null. */
    public AdConfigEntry getEntry(int position, String sectionId) {
        AdConfigEntry entry = sectionId == null ? null : entries.get(position + "/" + sectionId);
        return entry != null ? entry : entries.get(position + "/");
    }
}

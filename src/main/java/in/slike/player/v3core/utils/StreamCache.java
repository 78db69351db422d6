/*
 * Bounds a caller-supplied LinkedHashMap to max entries by evicting from the front of its
 * iteration order; both methods lock the cache object.
 */
package in.slike.player.v3core.utils;

import java.util.LinkedHashMap;

/** Keeps at most max entries; putting one more drops the oldest. */
public class StreamCache {
    private final LinkedHashMap<String, Object> map;
    private final int max;

    @SuppressWarnings("unchecked")
    public StreamCache(LinkedHashMap<String, ?> map, int max) {
        this.map = (LinkedHashMap<String, Object>) map;
        this.max = max;
    }

    public synchronized void put(String key, Object value) {
        // Removing first makes a re-put key count as newest in an insertion-ordered map; the loop
        // then drops from the front until the size is at most max, so a max of 0 keeps nothing.
        map.remove(key);
        map.put(key, value);
        while (map.size() > max) map.remove(map.keySet().iterator().next());
    }

    public synchronized Object get(String key) {
        return key == null ? null : map.get(key);
    }
}

package appservices;

import android.util.LruCache;

import base.CacheManager;

/**
 * Keeps responses in memory by key; trimming keeps a smaller share of the entries the higher the
 * level.
 */
public class AppCacheManager extends CacheManager {

    private static final int MAX_ENTRIES = 64;

    private final LruCache<String, Object> memory = new LruCache<>(MAX_ENTRIES);

    public void put(String key, Object value) {
        memory.put(key, value);
    }

    public Object get(String key) {
        return memory.get(key);
    }

    @Override
    public void trimMemory(int level) {
        memory.trimToSize(level <= 0 ? memory.size() : memory.size() >> level);
    }

    @Override
    public void clear() {
        memory.evictAll();
    }
}

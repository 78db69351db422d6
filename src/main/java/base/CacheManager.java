package base;

import android.app.Activity;
import android.content.Context;

/**
 * The application's cache manager; the application creates it and getInstance returns it, or
 * null before the application has made one.
 */
public abstract class CacheManager {

    private static CacheManager instance;

    public static CacheManager getInstance(Context context) {
        return instance;
    }

    static void setInstance(CacheManager cacheManager) {
        instance = cacheManager;
    }

    /** Frees cached data; a higher level frees more. */
    public abstract void trimMemory(int level);

    /** Drops every cached entry. */
    public abstract void clear();

    /** Called when the user leaves the app from its main screen. */
    public void onAppExit(Activity activity) {
        clear();
    }
}

/*
 * Increments a start counter kept in the app preferences each time start is called.
 */
package jh;

import android.content.Context;

import prefs.PreferenceHelper;

/** Counts the app's starts. */
public final class StartupManager {

    public static final String KEY_START_COUNT = "app_start_count";

    private static StartupManager instance;

    private final Context context;

    private StartupManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StartupManager getInstance(Context context) {
        if (instance == null) {
            instance = new StartupManager(context);
        }
        return instance;
    }

    public void start() {
        // Reads 0 when no count exists, so the first start stores 1; apply writes the new value in
        // the background.
        int count = PreferenceHelper.getIntPreference(context, KEY_START_COUNT, 0);
        PreferenceHelper.getPreferences(context).edit().putInt(KEY_START_COUNT, count + 1).apply();
    }
}

/*
 * Lazily creates one process-wide instance that holds the application context and passes config
 * lookups to AppConfig.getInstance.
 */
package app;

import android.content.Context;

import jh.AppConfig;

/** Hands out the app's configuration. */
public final class ConfigManager {

    private static ConfigManager instance;

    private final Context context;

    /**
     * Keeps the application context, so the singleton does not keep an activity alive.
     */
    private ConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public AppConfig getAppConfig() {
        return AppConfig.getInstance(context);
    }
}

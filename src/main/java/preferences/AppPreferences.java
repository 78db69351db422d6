package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.PreferenceHelper;

/**
 * Loads the app's preferences once at start, so later reads on the main thread do not wait for
 * the file, and records the first start.
 */
public final class AppPreferences {

    public static final String KEY_FIRST_START = "first_start_time";

    private static AppPreferences instance;

    private Context context;

    private AppPreferences() {
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void initialize() {
        SharedPreferences prefs = PreferenceHelper.getPreferences(context);
        if (!prefs.contains(KEY_FIRST_START)) {
            prefs.edit().putLong(KEY_FIRST_START, System.currentTimeMillis()).apply();
        }
    }

    public void putBoolean(String key, boolean value) {
        PreferenceHelper.getPreferences(context).edit().putBoolean(key, value).apply();
    }
}

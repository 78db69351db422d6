/*
 * Reads and writes string and long values in one private preferences file of the app; a null
 * Context makes each setter do nothing and each getter return its fallback.
 */
package in.slike.player.v3core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's values in its own shared preferences file. */
public final class SharedPrefsUtils {
    private static final String FILE = "slike_prefs";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void setStringPreference(Context ctx, String key, String value) {
        if (ctx != null) prefs(ctx).edit().putString(key, value).apply();
    }

    public static String getStringPreference(Context ctx, String key) {
        // A missing key reads as an empty string, so it looks the same as a stored empty value.
        return ctx == null ? "" : prefs(ctx).getString(key, "");
    }

    public static void setLongPreference(Context ctx, String key, long value) {
        if (ctx != null) prefs(ctx).edit().putLong(key, value).apply();
    }

    public static long getLongPreference(Context ctx, String key, long def) {
        return ctx == null ? def : prefs(ctx).getLong(key, def);
    }
}

package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, and the keys of the chosen publication and language.
 */
public final class PreferenceHelper {

    public static final String PREFS_NAME = "np_shared_prefs";
    public static final String KEY_PUBLICATION_ID = "publication_id";
    public static final String KEY_LANGUAGE_CODE = "language_code";

    private PreferenceHelper() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The chosen publication, or "" before a language is chosen. */
    public static String getPublicationId(Context context) {
        return getPreference(context, KEY_PUBLICATION_ID);
    }

    public static String getLanguageCode(Context context) {
        return getPreference(context, KEY_LANGUAGE_CODE);
    }

    /** Never null: an unset key reads as "". */
    public static String getPreference(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getIntPreference(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    /** The app's preferences, under the name the drawer uses. */
    public static SharedPreferences prefs(Context context) {
        return getPreferences(context);
    }
}

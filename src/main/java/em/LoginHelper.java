package em;

import android.app.Activity;

import prefs.PreferenceHelper;

/** Keeps the app's record of the signed-in user in step with the sign-in module. */
public final class LoginHelper {

    public static final String KEY_LOGGED_IN = "is_user_logged_in";

    private LoginHelper() {
    }

    /** Stores whether a user is signed in. */
    public static void syncUser(Activity activity, Object user, boolean fromLogin) {
        PreferenceHelper.getPreferences(activity).edit().putBoolean(KEY_LOGGED_IN, user != null).apply();
    }
}

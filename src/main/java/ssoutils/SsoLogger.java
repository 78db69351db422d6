package ssoutils;

import android.util.Log;

/** The sign-in library's debug log. */
public final class SsoLogger {

    private SsoLogger() {
    }

    public static void log(String message) {
        Log.d("NativeSso", message);
    }
}

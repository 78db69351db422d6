/*
 * Static logging helpers over android.util.Log: debug and info messages pass only when LogConfig
 * allows their level, while throwables are always written at error level under the fixed tag.
 */
package com.ixvevel.np.nplogger;

import android.util.Log;

import ee.LogConfig;

/** The app's logger, writing to android.util.Log above the level LogConfig sets. */
public final class Logger {

    private static final String TAG = "NP";

    private Logger() {
    }

    public static void debug(String tag, String message) {
        if (LogConfig.isLoggable(Log.DEBUG)) {
            // String.valueOf writes a null message as the text null.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void log(String message) {
        if (LogConfig.isLoggable(Log.INFO)) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    /**
     * Errors skip the LogConfig check, so exceptions are logged at every configured level.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void log(String tag, String message) {
        if (LogConfig.isLoggable(Log.INFO)) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void log(Throwable throwable) {
        logException(throwable);
    }

    /** Logs the throwable; a null one is ignored. */
    public static void logError(Throwable throwable) {
        if (throwable != null) {
            logException(throwable);
        }
    }
}

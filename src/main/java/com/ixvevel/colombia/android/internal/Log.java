package com.ixvevel.colombia.android.internal;

/** The ad SDK's internal log, written to android.util.Log at debug level. */
public final class Log {
    private Log() {
    }

    public static void internal(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void internal(String tag, String message, Throwable throwable) {
        android.util.Log.d(tag, String.valueOf(message), throwable);
    }
}

package intents;

import android.app.PendingIntent;
import android.os.Build;

/** PendingIntent flags: updated in place, and immutable unless asked otherwise (required on API 31+). */
public final class PendingIntentHelper {

    private PendingIntentHelper() {
    }

    public static int getFlags(boolean mutable) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= mutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE;
        } else if (!mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}

/*
 * Checks for the Truecaller app by asking the package manager for its package info. Turns a
 * Truecaller SDK error type into a numeric code and a message name for this library's error
 * results.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.truecaller.android.sdk.TrueError;

/** The Truecaller app check, and the mapping of the SDK's error types to this library's errors. */
public final class TruecallerUtils {

    private static final String TRUECALLER_PACKAGE = "com.truecaller";

    private TruecallerUtils() {
    }

    public static boolean isTruecallerInstalled(Context context) {
        try {
            // A lookup that fails with NameNotFoundException counts as not installed; flags 0
            // requests only the basic info.
            context.getPackageManager().getPackageInfo(TRUECALLER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getErrorCode(int errorType) {
        switch (errorType) {
            case TrueError.ERROR_TYPE_NETWORK:
                return 4010;
            case TrueError.ERROR_TYPE_USER_DENIED:
                return 4011;
            // Every error type other than network and user denied falls into 4013, matching the
            // TRUECALLER_ERROR message below.
            default:
                return 4013;
        }
    }

    public static String getErrorMessage(int errorType) {
        switch (errorType) {
            case TrueError.ERROR_TYPE_NETWORK:
                return "NETWORK_ERROR";
            case TrueError.ERROR_TYPE_USER_DENIED:
                return "TRUECALLER_USER_DENIED";
            default:
                return "TRUECALLER_ERROR";
        }
    }
}

package ssoutils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Which other apps share this app's sign-in. */
public final class SsoUtils {

    private SsoUtils() {
    }

    /** Only apps signed with this app's certificate are allowed. */
    public static boolean isPackageAllowed(Context context, String packageName) {
        if (packageName == null) return false;
        return context.getPackageManager().checkSignatures(context.getPackageName(), packageName)
                == PackageManager.SIGNATURE_MATCH;
    }
}

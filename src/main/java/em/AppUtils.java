package em;

import android.content.Context;
import android.widget.Toast;

import base.CacheManager;
import jh.SessionManager;

/** Small app-wide helpers for messages and for releasing the session on exit. */
public final class AppUtils {

    private AppUtils() {
    }

    /** Shows a short toast; the language code is the one the text is written in. */
    public static void showToast(String languageCode, Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void releaseSession(Context context) {
        SessionManager.release();
    }

    public static void releaseCache(Context context) {
        CacheManager cacheManager = CacheManager.getInstance(context);
        if (cacheManager != null) {
            cacheManager.clear();
        }
    }

    /** The app's version code as text, "0" when the package is not found. */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}

package mediautil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Media helpers of the Slike SDK. */
public final class MediaUtil {
    private MediaUtil() {
    }

    /** "appName/versionName (Linux;Android release) ExoPlayerLib/2.19.1", as HTTP sources send it. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.19.1";
    }
}

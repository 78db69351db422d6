package helpers;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import ee.LogConfig;

/** Sets up app-wide components when the application starts. */
public final class AppInitializer {

    private AppInitializer() {
    }

    /** Debuggable builds log from DEBUG up, others from INFO up. */
    public static void initialize(Application application) {
        boolean debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        LogConfig.setLevel(debuggable ? Log.DEBUG : Log.INFO);
    }
}

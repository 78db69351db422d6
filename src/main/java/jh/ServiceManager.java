/*
 * Stops each running service that belongs to this app's package, found through ActivityManager;
 * getInstance ignores its Context.
 */
package jh;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

/** Stops the app's background services when the user leaves. */
public final class ServiceManager {

    private static ServiceManager instance;

    private ServiceManager() {
    }

    public static synchronized ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /** Stops every service of this app that is running. */
    public void stop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        // MAX_VALUE lifts the count cap; on older systems the list also holds other packages'
        // services, so the package check keeps only this app's.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (context.getPackageName().equals(info.service.getPackageName())) {
                context.stopService(new Intent().setComponent(info.service));
            }
        }
    }
}

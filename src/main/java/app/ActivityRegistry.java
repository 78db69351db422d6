package app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import base.BaseApplication;

/**
 * Knows the app's screens; the main screen is the package's launcher activity.
 */
public class ActivityRegistry {

    private final Context context;
    private Class<?> mainActivityClass;

    public ActivityRegistry(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The registry the application created, or a new one outside a BaseApplication. */
    public static ActivityRegistry getInstance(Context context) {
        BaseApplication application = BaseApplication.getInstance();
        if (application != null && application.getActivityRegistry() != null) {
            return application.getActivityRegistry();
        }
        return new ActivityRegistry(context);
    }

    public Class<?> getMainActivityClass() {
        if (mainActivityClass == null) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = launch == null ? null : launch.getComponent();
            if (component == null) {
                return null;
            }
            try {
                mainActivityClass = Class.forName(component.getClassName());
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return mainActivityClass;
    }

    public void reset() {
        mainActivityClass = null;
    }
}

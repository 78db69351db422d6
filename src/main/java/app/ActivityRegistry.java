package app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import base.BaseApplication;
import tracking.SourceTracker;
import xj.SharedComponent;
import yf.RegistryState;

/**
 * Knows the app's screens; the main screen is the package's launcher activity.
 */
public class ActivityRegistry implements SharedComponent {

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

    private RegistryState registryState;

    /** The launcher, under the names other parts use. */
    public Class<?> getLaunchActivityClass() {
        return getMainActivityClass();
    }

    public Class<?> getLauncherActivityClass() {
        return getMainActivityClass();
    }

    public RegistryState getRegistryState() {
        if (registryState == null) {
            registryState = new RegistryState(context);
        }
        return registryState;
    }

    @Override
    public SourceTracker getLaunchSourceTracker() {
        return SourceTracker.getInstance(context);
    }

    /** The screen that hosts home: the launcher, which shows the home sections. */
    public Class<?> getHomeActivityClass() {
        return getMainActivityClass();
    }

    public static ActivityRegistry get(Context context) {
        return getInstance(context);
    }

    /** The screen at the root of the app's back stack: the home screen. */
    public Class<?> rootClass() {
        return getHomeActivityClass();
    }
}

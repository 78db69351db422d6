/*
 * onCreate stores the instance in a static field first, so anything the set-up steps call can
 * already reach it through getInstance. It then builds the activity registry, installs the cache
 * manager and calls the four remaining hooks in a fixed order.
 */
package base;

import android.app.Application;
import android.content.Context;

import app.ActivityRegistry;

/**
 * Runs the application's set-up steps in order; subclasses supply each step.
 */
public abstract class BaseApplication extends Application {

    private static BaseApplication instance;
    private ActivityRegistry activityRegistry;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the steps below. While createActivityRegistry runs, getActivityRegistry is
        // still null, so ActivityRegistry.getInstance builds a separate registry instead.
        instance = this;
        activityRegistry = createActivityRegistry(this);
        // Until this line, CacheManager.getInstance returns null.
        CacheManager.setInstance(createCacheManager());
        createNotificationChannelGroups();
        initializeComponents();
        initializeServices();
        registerLifecycleObservers();
    }

    public ActivityRegistry getActivityRegistry() {
        return activityRegistry;
    }

    protected abstract ActivityRegistry createActivityRegistry(Context context);

    protected abstract CacheManager createCacheManager();

    protected abstract void createNotificationChannelGroups();

    protected abstract void initializeComponents();

    protected abstract void initializeServices();

    protected abstract void registerLifecycleObservers();
}

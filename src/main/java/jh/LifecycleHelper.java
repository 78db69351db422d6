/*
 * Keeps the main Activity through a weak reference, so it can still be garbage-collected;
 * getMainActivity returns null before init or after collection.
 */
package jh;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Remembers the main screen of the running session. */
public final class LifecycleHelper {

    private static WeakReference<Activity> mainActivity = new WeakReference<>(null);

    private LifecycleHelper() {
    }

    public static void init(Activity activity) {
        mainActivity = new WeakReference<>(activity);
    }

    public static Activity getMainActivity() {
        return mainActivity.get();
    }
}

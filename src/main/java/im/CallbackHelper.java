package im;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/** Lets the app's parts reach the callbacks a screen offers, such as sharing the app link. */
public final class CallbackHelper {

    private static final Map<Activity, Callback> callbacks = new WeakHashMap<>();

    private CallbackHelper() {
    }

    public interface Callback {
        void shareAppLink(String source, boolean fromOtherMenu);
    }

    public static synchronized void register(Activity activity, Callback callback) {
        callbacks.put(activity, callback);
    }

    public static synchronized Callback get(Activity activity) {
        return callbacks.get(activity);
    }
}

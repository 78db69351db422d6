package navigation;

import android.app.Activity;
import android.content.Intent;

import app.ActivityRegistry;

/** Moves between the app's screens. */
public class NavigationHandler {
    private static final NavigationHandler INSTANCE = new NavigationHandler();

    public static NavigationHandler getInstance(Activity activity) {
        return INSTANCE;
    }

    /** Brings the home screen back to the front, closing the screens above it. */
    public void openHome(Activity activity) {
        Class<?> home = ActivityRegistry.getInstance(activity).getHomeActivityClass();
        if (activity == null || home == null) {
            return;
        }
        Intent intent = new Intent(activity, home);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static NavigationHandler from(Activity activity) {
        return getInstance(activity);
    }
}

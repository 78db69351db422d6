package sk;

import android.app.Activity;
import android.view.WindowManager;

/** Keeps the screen on while the main screen is alive; attach and detach come in pairs. */
public final class WindowHelper {

    private WindowHelper() {
    }

    public static void attach(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void detach(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}

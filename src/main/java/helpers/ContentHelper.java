package helpers;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/** Holds the application context for content code that runs outside a screen. */
public final class ContentHelper {

    private static Context appContext;

    private ContentHelper() {
    }

    public static void initialize(Application application) {
        appContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}

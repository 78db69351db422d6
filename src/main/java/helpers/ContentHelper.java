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

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Starts a service; from API 26 as a foreground service, which may start from the background. */
    public static void startService(Context context, android.content.Intent intent) {
        androidx.core.content.ContextCompat.startForegroundService(context, intent);
    }

    private static final java.util.concurrent.atomic.AtomicInteger notificationIds =
            new java.util.concurrent.atomic.AtomicInteger((int) (System.currentTimeMillis() % 100000));

    /** A new id for each posted content notification. */
    public static int generateNotificationId() {
        return notificationIds.incrementAndGet();
    }

    /** The items that open a detail screen: those with a deeplink. */
    public static java.util.List<og.NewsItem> getDetailItems(java.util.List<og.NewsItem> items) {
        java.util.List<og.NewsItem> details = new java.util.ArrayList<>();
        if (items != null) {
            for (og.NewsItem item : items) {
                if (item != null && !android.text.TextUtils.isEmpty(item.deepLink)) {
                    details.add(item);
                }
            }
        }
        return details;
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}

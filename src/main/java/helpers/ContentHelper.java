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

    /** Whether the section has content the reader has not opened yet (no read mark stored). */
    public static boolean hasUnreadContent(Context context, sections.BottomBarSection section) {
        return !prefs.PreferenceHelper.getPreferences(context).getBoolean("section_read_" + section.getSectionId(), false);
    }

    /** Shows the message briefly; an empty one shows nothing. */
    public static void showToast(Context context, String message) {
        if (context != null && message != null && !message.isEmpty()) {
            android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** The id of the home section of the reader's region ("Home-01" unless one is stored). */
    public static String regionCode(Context context) {
        if (context == null) {
            return "Home-01";
        }
        String code = prefs.PreferenceHelper.getPreference(context, "region_section");
        return code.isEmpty() ? "Home-01" : code;
    }

    /** Tells the reader that signing in failed, with the error code. */
    public static void showSsoError(android.app.Activity activity, int code) {
        if (activity != null) {
            showToast(activity, activity.getString(com.ixvevel.np.shared.R.string.sso_error, code));
        }
    }
}

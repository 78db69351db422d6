/*
 * Static helpers shared across the player SDK. Most of them find the application context through
 * ActivityThread reflection when none is passed, and that feeds the network checks, string
 * lookups, the file cache and app details. Shared mutable state lives in static fields: the API,
 * analytics, journey and feedback base URLs, the per-media session id map and a weak reference to
 * the resumed activity. getActivity returns null until trackActivities has registered its
 * callbacks, and setters replace the URLs for every later caller.
 */
package in.slike.player.v3core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;

import in.slike.player.v3core.IMediaStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/**
 * Static helpers of the player SDK: the app context, network state, the server base URLs, the
 * config file cache and session ids.
 */
public final class CoreUtilsBase {
    /**
     * One shared generator, so randInt calls do not reseed.
     */
    private static final Random RANDOM = new Random();
    /**
     * Session ids by media id; only the synchronized getSSID touches it, so access is serialized.
     */
    private static final HashMap<String, String> SSIDS = new HashMap<>();
    // Server settings: the config server replaces the API and analytics bases (settings "apibase",
    // "analyticsUrl"); the system properties point a run at a server of its own.
    private static String appBaseURL = System.getProperty("slike.api.base", "http://localhost:8080/slike/");
    private static String analyticsBaseURL = System.getProperty("slike.analytics.base", "http://localhost:8080/slike/analytics/");
    private static String feedbackUrl = "";
    private static String playerVersion = "";
    private static boolean useSecondary = false;
    /**
     * A weak reference, so holding the current activity does not keep it in memory after the
     * system drops it.
     */
    private static WeakReference<Activity> resumedActivity = new WeakReference<>(null);
    /**
     * Set on the first successful call so the lifecycle callbacks are registered only once.
     */
    private static boolean tracking;
    public static String journeyBaseURL = System.getProperty("slike.journey.url", "http://localhost:8080/slike/journey");
    public static int gifInterval = 5000;

    /** The application, found through ActivityThread.currentApplication(). */
    public static Context getLastContextUsingReflection() {
        try {
            // currentApplication is a hidden static method; any failure of the lookup or call
            // makes this return null.
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app == null ? null : ((Context) app).getApplicationContext();
        } catch (Exception e) {
            return null;
        }
    }

    /** The activity last resumed, once trackActivities has run (SA.init); null otherwise. */
    public static Activity getActivity() {
        return resumedActivity.get();
    }

    /** Follows the app's activities so that getActivity knows the one in front. */
    public static synchronized void trackActivities(Application app) {
        if (tracking || app == null) return;
        tracking = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume replaces the reference, so the latest resumed activity wins.
                resumedActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the one held, so destroying a
                // background activity keeps the front one.
                if (resumedActivity.get() == activity) resumedActivity = new WeakReference<>(null);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    public static Activity scanForActivity(Context ctx) {
        // Unwraps wrappers such as a theme wrapper around an activity until an Activity turns up.
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) return (Activity) ctx;
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        // Reached when the chain ends in a context that is not a wrapper, or when ctx is null.
        return null;
    }

    /** The host's text for the id (IMediaStatus.getMsgForID) when it gives one, else the SDK's. */
    public static String getMsg(IMediaStatus mediaStatus, int resId) {
        if (mediaStatus != null) {
            String msg = mediaStatus.getMsgForID(resId);
            if (!TextUtils.isEmpty(msg)) return msg;
        }
        return getStrResByID(resId);
    }

    public static String getStrResByID(int resId) {
        Context ctx = getLastContextUsingReflection();
        try {
            // getString throws for an unknown id; that and a missing context both give "".
            return ctx == null ? "" : ctx.getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(null);
    }

    /** A null context means the application context. */
    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context ctx) {
        if (ctx == null) ctx = getLastContextUsingReflection();
        if (ctx == null) return null;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isOnWifi(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 4 for wifi and fast mobile networks, 3 for 3G, 2 for 2G, 0 when offline. */
    public static int getNetworkType(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        if (info == null || !info.isConnected()) return 0;
        // Any connected non-mobile network, such as wifi or ethernet, counts as the fast class 4.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return 4;
        return getMobileNetworkType(info.getSubtype());
    }

    /** As getNetworkType: wifi is 4, not a slow mobile class. */
    public static int getMobileNetworkType(Context ctx) {
        return getNetworkType(ctx);
    }

    /**
     * Maps a mobile subtype to its class: EDGE gives 2, LTE gives 4, and anything unlisted, such
     * as UMTS, gives 3.
     */
    private static int getMobileNetworkType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 3;
        }
    }

    public static boolean is2g() {
        return getNetworkType(null) == 2;
    }

    public static String getJourneyBaseURL() {
        return journeyBaseURL;
    }

    public static void setJourneyBaseURL(String url) {
        journeyBaseURL = url;
    }

    /** Format of the media-info URL: base, two id segments, the id twice. */
    public static String getMediaStreamBaseUrl() {
        // A String.format pattern with five %s slots, so callers must pass five arguments in that
        // order.
        return "%sapi/mediainfo/%s/%s/%s/%s.json";
    }

    public static String getAppBaseURL() {
        return appBaseURL;
    }

    public static void setAppBaseURL(String url) {
        appBaseURL = url;
    }

    public static String getAnalyticsBaseURL() {
        return analyticsBaseURL;
    }

    public static void setAnalyticsBaseURL(String url) {
        analyticsBaseURL = url;
    }

    public static String getFeedbackUrl() {
        return feedbackUrl;
    }

    public static void setFeedbackUrl(String url) {
        feedbackUrl = url;
    }

    public static String getPlayerVersion() {
        return playerVersion;
    }

    public static void setPlayerVersion(String version) {
        playerVersion = version == null ? "" : version;
    }

    public static boolean isUseSecondary() {
        return useSecondary;
    }

    public static void setUseSecondary(boolean state) {
        useSecondary = state;
    }

    /** Random number from min to max, both included. */
    public static int randInt(int min, int max) {
        // Requires max >= min or nextInt throws; randInt(1, 3) draws nextInt(3), 0 to 2, then adds
        // 1 for 1 to 3.
        return RANDOM.nextInt(max - min + 1) + min;
    }

    /** Session id of a media item; a new one when renew is true or none exists yet. */
    public static synchronized String getSSID(String mediaId, boolean renew) {
        // A null id and "" share one session id.
        String key = mediaId == null ? "" : mediaId;
        String ss = SSIDS.get(key);
        if (renew || ss == null) {
            // A random UUID without dashes, 32 hex characters.
            ss = UUID.randomUUID().toString().replace("-", "");
            SSIDS.put(key, ss);
        }
        return ss;
    }

    /** The object in the app's files dir, or null when missing, older than maxAgeMs or unreadable. */
    public static Serializable readFromFile(Context ctx, String name, long maxAgeMs) {
        if (ctx == null) ctx = getLastContextUsingReflection();
        if (ctx == null) return null;
        File f = new File(ctx.getFilesDir(), name);
        // A maxAgeMs of zero or less skips the age check; with 3600000 a file written two hours
        // ago returns null.
        if (!f.exists() || (maxAgeMs > 0 && System.currentTimeMillis() - f.lastModified() > maxAgeMs)) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            // A read or cast failure, or a class that no longer matches, is caught and gives null.
            return (Serializable) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeObjectToFile(Context ctx, String name, Serializable obj) {
        if (ctx == null) ctx = getLastContextUsingReflection();
        if (ctx == null) return;
        // Overwrites any file of that name; failures are dropped, so callers cannot tell whether
        // the write worked.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(ctx.getFilesDir(), name)))) {
            out.writeObject(obj);
        } catch (Exception ignored) {
        }
    }

    public static String decodeHtml(String text) {
        // Null gives "" and an empty string is returned as it is, so callers never get null.
        if (TextUtils.isEmpty(text)) return text == null ? "" : text;
        // Decodes entities and strips tags, returning plain text.
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    public static String getAppName(Context ctx) {
        if (ctx == null) ctx = getLastContextUsingReflection();
        return ctx == null ? "" : String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
    }

    public static String getAppPackageName() {
        Context ctx = getLastContextUsingReflection();
        return ctx == null ? "" : ctx.getPackageName();
    }

    public static String getAppVersion() {
        Context ctx = getLastContextUsingReflection();
        try {
            // A null context throws inside the try, so the result is "" then too.
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Music volume as a percentage of its maximum. */
    public static int getVolume(AudioManager am) {
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer division truncates: max 15 and current 7 gives 700 / 15 = 46; a max of 0 gives
        // 0.
        return max == 0 ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    /** Sets the music volume from a percentage. */
    public static void updateVolume(AudioManager am, int percent) {
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Rounds to the nearest step: 50 percent of max 15 is 7.5, which sets 8; flags 0 show no
        // volume UI.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(max * percent / 100f), 0);
    }

    public static float dp2px(Resources res, float dp) {
        return dp * res.getDisplayMetrics().density;
    }

    public static int dp2Pixel(int dp) {
        // Uses the system display metrics rather than a passed Resources, then rounds to the
        // nearest pixel.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDP(Resources res, float px) {
        // Casting truncates, so 3.9 dp becomes 3.
        return (int) (px / res.getDisplayMetrics().density);
    }

    public static int getDeviceWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The value of arr nearest to target (the first one on a tie). */
    public static int findClosest(int[] arr, int target) {
        // arr must hold at least one value; an empty array throws here.
        int best = arr[0];
        // For {240, 360, 480} and target 400, 360 (distance 40) beats 480 (distance 80).
        for (int v : arr) if (Math.abs(v - target) < Math.abs(best - target)) best = v;
        return best;
    }

    /** True when a presentation display (for example a cast screen) is connected. */
    public static boolean checkForPresentationDisplays() {
        Context ctx = getLastContextUsingReflection();
        if (ctx == null) return false;
        DisplayManager dm = (DisplayManager) ctx.getSystemService(Context.DISPLAY_SERVICE);
        // Asks only for the presentation category, so the built-in screen is not counted.
        return dm != null && dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }

    public static boolean is2g(Context context) {
        return getNetworkType(context) == 2;
    }
}

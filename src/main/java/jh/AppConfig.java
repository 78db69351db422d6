package jh;

import android.content.Context;

import helpers.ContentHelper;
import prefs.PreferenceHelper;

/**
 * The app's configuration: the publication and language the user chose, and whether ads run.
 */
public class AppConfig {

    /** Ads are off until the app's ad set-up turns them on. */
    public static boolean adsEnabled;

    private static AppConfig instance;

    public String publicationCode;
    public String languageCode;

    /** Reads the stored choice each time, so a new choice is seen at once. */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        instance.publicationCode = PreferenceHelper.getPublicationId(context);
        instance.languageCode = PreferenceHelper.getLanguageCode(context);
        return instance;
    }

    public static final String KEY_DEEPLINK_ROUTING = "deeplink_routing_enabled";
    public static final String KEY_KILL_ACTIVITY = "deeplink_kill_activity";

    /** Whether a deeplink is handed to the main screen to route (stored setting, off by default). */
    public boolean isDeepLinkRoutingEnabled() {
        return PreferenceHelper.getPreferences(ContentHelper.getContext()).getBoolean(KEY_DEEPLINK_ROUTING, false);
    }

    /** Whether the main screen is told to close the screen a deeplink opened ("killTheActivity"). */
    public boolean shouldKillActivity() {
        return PreferenceHelper.getPreferences(ContentHelper.getContext()).getBoolean(KEY_KILL_ACTIVITY, false);
    }

    public static final String KEY_GEO_COUNTRY = "geo_country_code";

    /** The country the app was last found in, or null while it is not known. */
    public static GeoInfo getGeoInfo(Context context) {
        String countryCode = PreferenceHelper.getPreference(context, KEY_GEO_COUNTRY);
        return countryCode.isEmpty() ? null : new GeoInfo(countryCode);
    }

    public static final class GeoInfo {
        public final String countryCode;

        public GeoInfo(String countryCode) {
            this.countryCode = countryCode;
        }
    }

    /** The value ad requests are targeted by: the chosen language. */
    public static String getTargetingValue(Context context) {
        return PreferenceHelper.getLanguageCode(context);
    }
}

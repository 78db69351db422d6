package jh;

import android.content.Context;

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

    /** The value ad requests are targeted by: the chosen language. */
    public static String getTargetingValue(Context context) {
        return PreferenceHelper.getLanguageCode(context);
    }
}

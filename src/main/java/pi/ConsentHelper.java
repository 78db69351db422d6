package pi;

import base.BaseApplication;
import prefs.PreferenceHelper;

/**
 * Whether the user has agreed to third-party content (embeds that track, such as MGID or tweets).
 * The answer is kept in the app's preferences under {@link #KEY_CONSENT_GIVEN}; until given, it is no.
 */
public final class ConsentHelper {

    public static final String KEY_CONSENT_GIVEN = "consent_given";

    private ConsentHelper() {
    }

    public static boolean isConsentGiven() {
        BaseApplication app = BaseApplication.getInstance();
        return app != null && PreferenceHelper.getPreferences(app).getBoolean(KEY_CONSENT_GIVEN, false);
    }
}

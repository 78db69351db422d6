package managers;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import prefs.PreferenceHelper;

/**
 * Where the MGID embed loads from (one URL for the article slot, one for the mid-article slot) and
 * the countries it runs in, as stored from the app's configuration.
 */
public class MgidConfig {

    public static final String KEY_CONSENT_URL = "mgid_consent_url";
    public static final String KEY_MID_CONSENT_URL = "mgid_mid_consent_url";
    /** Lower-case country codes, comma separated. */
    public static final String KEY_COUNTRIES = "mgid_countries";

    private final String consentUrl;
    private final String midConsentUrl;
    private final List<String> countries;

    MgidConfig(Context context) {
        consentUrl = PreferenceHelper.getPreference(context, KEY_CONSENT_URL);
        midConsentUrl = PreferenceHelper.getPreference(context, KEY_MID_CONSENT_URL);
        countries = Arrays.asList(PreferenceHelper.getPreference(context, KEY_COUNTRIES).split(","));
    }

    public String getConsentUrl(Boolean midSlot) {
        return Boolean.TRUE.equals(midSlot) ? midConsentUrl : consentUrl;
    }

    public boolean isCountryAllowed(String countryCode) {
        return !TextUtils.isEmpty(countryCode) && countries.contains(countryCode);
    }
}

package config;

import android.content.Context;

import prefs.PreferenceHelper;

/** The reader's region, which feeds are asked for; "" when none is set. */
public final class RegionConfig {
    public static final String KEY_REGION = "region";

    private RegionConfig() {
    }

    public static String region(Context context) {
        return context == null ? "" : PreferenceHelper.getPreference(context, KEY_REGION);
    }
}

package yf;

import android.content.Context;

import prefs.PreferenceHelper;

/**
 * How web links are handled (stored settings): as deeplinks resolved by the deeplink service
 * ("registry_deeplink_url"), as public pages handed to the launcher ("registry_public_url").
 */
public class RegistryState {

    public static final String KEY_DEEPLINK_URL = "registry_deeplink_url";
    public static final String KEY_PUBLIC_URL = "registry_public_url";

    private final Context context;

    public RegistryState(Context context) {
        this.context = context;
    }

    public boolean isDeeplinkUrl() {
        return PreferenceHelper.getPreferences(context).getBoolean(KEY_DEEPLINK_URL, false);
    }

    public boolean isPublicUrl() {
        return PreferenceHelper.getPreferences(context).getBoolean(KEY_PUBLIC_URL, false);
    }
}

package xj;

import android.content.Context;

import jh.AppConfig;

/** Whether the app shows ads at all (AppConfig.adsEnabled). */
public final class AdSettings {
    private static final AdSettings INSTANCE = new AdSettings();

    private AdSettings() {
    }

    public static AdSettings getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isAdEnabled() {
        return AppConfig.adsEnabled;
    }
}

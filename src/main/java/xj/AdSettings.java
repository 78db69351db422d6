package xj;

import android.content.Context;

import jh.AppConfig;

/** The app's ad settings: whether ads show at all, and whether one loads after a detail screen. */
public final class AdSettings {

    private static AdSettings instance;

    private boolean loadAdAfterDetail;

    private AdSettings() {
    }

    public static synchronized AdSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AdSettings();
        }
        return instance;
    }

    /** Whether an ad loads after the detail screen a deeplink opened. */
    public void setLoadAdAfterDetail(boolean loadAdAfterDetail) {
        this.loadAdAfterDetail = loadAdAfterDetail;
    }

    public boolean isLoadAdAfterDetail() {
        return loadAdAfterDetail;
    }

    public boolean isAdEnabled() {
        return AppConfig.adsEnabled;
    }
}

package xj;

import android.content.Context;

/** The app's ad settings (members of the screens part; issue 7 owns the rest). */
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
}

package in.slike.player.v3core;

/** Rules the SDK enforces on a session: GDPR, ad skipping (e.g. for simulive) and the chapter. */
public class PolicyEnforceConfig {
    private boolean gdprEnabled = true;
    private boolean skipAd = false;
    public String chapterId = "";

    public void setGDPREnabled(boolean enabled) {
        gdprEnabled = enabled;
    }

    public boolean isGDPREnabled() {
        return gdprEnabled;
    }

    public void skipAds(boolean skip) {
        skipAd = skip;
    }

    public boolean isSkipAd() {
        return skipAd;
    }

    public void resetChapterId() {
        chapterId = "";
    }
}

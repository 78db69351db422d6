package hh;

import lg.AdConfigSet;

/** What the ad config fetch delivered. */
public class AdFetchResult {
    private final AdConfigSet adConfigSet;

    public AdFetchResult(AdConfigSet adConfigSet) {
        this.adConfigSet = adConfigSet;
    }

    public AdConfigSet getAdConfigSet() {
        return adConfigSet;
    }
}

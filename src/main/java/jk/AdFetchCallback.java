package jk;

import hh.AdFetchResult;

/** Receives the ad config once it is fetched. */
public interface AdFetchCallback {
    void onFetched(AdFetchResult result);

    void onFailed(Object error);
}

package jk;

import hh.AdFetchResult;

/** Waits for the master feed of the chosen publication. */
public interface AdFetchCallback {

    void onError(Object error);

    void onAdFetched(AdFetchResult result);
}

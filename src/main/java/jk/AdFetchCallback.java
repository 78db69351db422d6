package jk;

import hh.AdFetchResult;

/**
 * Waits for the master feed with its ad config. Implementors name the two answers either
 * onAdFetched/onError or onFetched/onFailed; each pair answers for the other, so an implementor
 * overrides one name of each.
 */
public interface AdFetchCallback {

    default void onAdFetched(AdFetchResult result) {
        onFetched(result);
    }

    default void onFetched(AdFetchResult result) {
        onAdFetched(result);
    }

    default void onError(Object error) {
        onFailed(error);
    }

    default void onFailed(Object error) {
        onError(error);
    }
}

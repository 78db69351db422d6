package callbacks;

import hh.AdFetchResult;

/** Hears the result of a sections fetch. */
public interface AdFetchCallbackHolder {

    void onResult(Object result);

    void onSectionsUpdated(AdFetchResult result);
}

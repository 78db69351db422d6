/*
 * Declares what a Google Ad Manager adapter supplies: requestGAM, which takes the request, its
 * item response, a failure listener, the ad unit id and the accepted sizes, and clear, which takes
 * a ColombiaAdManager.
 */
package com.ixvevel.colombia.android.adapters;

import com.ixvevel.colombia.android.service.AdRequestResponse;
import com.ixvevel.colombia.android.service.AdSize;
import com.ixvevel.colombia.android.service.BaseAdRequest;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ItemResponse;

/** Loads items through Google Ad Manager for the ad SDK. */
abstract class BaseGoogleAdapter {
    public abstract void clear(ColombiaAdManager colombiaAdManager);

    public abstract void requestGAM(BaseAdRequest request, ItemResponse itemResponse,
            AdRequestResponse.ResponseListener adRequestResponseListener, String adUnitId, AdSize[] adSizeList);
}

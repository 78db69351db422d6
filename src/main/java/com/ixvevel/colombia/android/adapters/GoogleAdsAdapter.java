/*
 * Tracks the GAMRequest objects still in flight for each ColombiaAdManager so they can be torn
 * down together. requestGAM starts a GAMRequest with this adapter as its remove listener and
 * records it under the item's manager. Each finished request calls removeRequest to drop itself
 * from its set, and clear(manager) clears every remaining request and removes the manager's entry.
 * Two private helpers post load and failure callbacks to the main looper.
 */
package com.ixvevel.colombia.android.adapters;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixvevel.colombia.android.service.AdListener;
import com.ixvevel.colombia.android.service.AdRequestResponse;
import com.ixvevel.colombia.android.service.AdSize;
import com.ixvevel.colombia.android.service.BaseAdRequest;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.ItemResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class GoogleAdsAdapter extends BaseGoogleAdapter implements RemoveGAMRequestListener {
    /**
     * Created on the first add; while it is null, clear and removeRequest return without doing
     * anything.
     */
    private Map<ColombiaAdManager, Set<GAMRequest>> gamRequestList;

    public GoogleAdsAdapter() {
    }

    /**
     * Keeps one HashSet per manager, so adding the same request twice stores it once. Errors are
     * only logged.
     */
    private void addRequestToList(ColombiaAdManager colombiaAdManager, GAMRequest gamRequest) {
        try {
            if (null == gamRequestList) {
                gamRequestList = new HashMap<>();
            }
            if (null == gamRequestList.get(colombiaAdManager)) {
                Set<GAMRequest> gamRequests = new HashSet<>();
                gamRequests.add(gamRequest);
                gamRequestList.put(colombiaAdManager, gamRequests);
            } else {
                Set<GAMRequest> gamRequests = gamRequestList.get(colombiaAdManager);
                if (null != gamRequests) {
                    gamRequests.add(gamRequest);
                    gamRequestList.put(colombiaAdManager, gamRequests);
                }
            }
        } catch (Exception e) {
            android.util.Log.i("Col:aos:7.2.0", "Error in adding GAMRequest" + e.getMessage());
        }
    }

    /**
     * Reads the item's listener on the calling thread, then posts the failure to the main looper.
     * With a null listener it does nothing, and anything the listener throws is swallowed.
     */
    private void onItemFailedOnMainThread(final BaseAdRequest request, final ItemResponse itemResponse, final String exceptionMsg) {
        AdListener itemListener = itemResponse.getAdListener();
        android.os.Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (itemListener != null) {
                        itemListener.onItemRequestFailed((ColombiaAdRequest) request, itemResponse, new Exception(exceptionMsg));
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * The load-success counterpart of onItemFailedOnMainThread, with the same threading, null
     * handling and swallowing of exceptions.
     */
    private void onItemLoadedOnMainThread(final BaseAdRequest request, final ItemResponse itemResponse) {
        AdListener itemListener = itemResponse.getAdListener();
        android.os.Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (itemListener != null) {
                        itemListener.onItemLoaded((ColombiaAdRequest) request, itemResponse);
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    @Override
    public void clear(ColombiaAdManager colombiaAdManager) {
        try {
            if (null == gamRequestList) {
                return;
            }
            Set<GAMRequest> gamRequests = gamRequestList.get(colombiaAdManager);
            if (null != gamRequests) {
                for (GAMRequest gam : gamRequests) {
                    gam.clear();
                }
            }
            gamRequestList.remove(colombiaAdManager);
        } catch (Exception e) {
            android.util.Log.i("Col:aos:7.2.0", "Error in clear GAMRequest" + e.getMessage());
        }
    }

    @Override
    public void removeRequest(ColombiaAdManager colombiaAdManager, GAMRequest gamRequest) {
        try {
            /* Remove current request from the list */
            if (null != gamRequestList) {
                Set<GAMRequest> gamRequests = gamRequestList.get(colombiaAdManager);
                if (null != gamRequests) {
                    gamRequests.remove(gamRequest);
                }
            }
        } catch (Exception e) {
            android.util.Log.i("Col:aos:7.2.0", "Error in removeRequest GAMRequest" + e.getMessage());
        }
    }

    @Override
    public void requestGAM(BaseAdRequest request, ItemResponse itemResponse, AdRequestResponse.ResponseListener adRequestResponseListener, String adUnitId, AdSize[] adSizeList) {
        GAMRequest gamRequest = new GAMRequest(this);
        gamRequest.requestGAM(request, itemResponse, adRequestResponseListener, adUnitId, adSizeList);
        // A request whose item response has no ad manager still runs but is never recorded, so
        // clear(manager) cannot reach it.
        if (null != itemResponse.getAdManager()) {
            addRequestToList(itemResponse.getAdManager(), gamRequest);
        }
    }
}

package adrequest;

import al.AdResponse;

/** Receives the answer of a request built by AdRequestController.requestBuilder. */
public interface AdListener2 {
    void onAdEvent(Object msg);

    void onAdLoaded(AdResponse data, Object response);

    void onAdFailedToLoad(AdResponse data, int errorId);
}

package al;

/** Receives the answer of an ad request sent through AdRequestController.loadAd. */
public interface AdListener2 {
    void onAdLoaded(AdResponse response, Object ad);

    void onAdFailed(AdResponse response, int errorCode);

    default void onItemClick(Object item) {
    }

    default void onAdItem(Object item) {
    }

    default void onAdClicked(Object item) {
    }
}

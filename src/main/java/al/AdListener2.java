package al;

/** Receives the answer of an ad request sent through AdRequestController.loadAd. */
public interface AdListener2 {
    void onAdLoaded(AdResponse response, Object ad);

    void onAdFailed(AdResponse response, int errorCode);

    /** A tap on a shown item calls onAdClicked; each of the views' three names answers for the next. */
    default void onItemClick(Object item) {
    }

    default void onAdItem(Object item) {
        onItemClick(item);
    }

    default void onAdClicked(Object item) {
        onAdItem(item);
    }
}

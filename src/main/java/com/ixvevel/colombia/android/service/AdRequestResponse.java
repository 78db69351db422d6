package com.ixvevel.colombia.android.service;

/** The answer of an ad request, with the listener that is told when an item fails. */
public final class AdRequestResponse {
    private AdRequestResponse() {
    }

    public interface ResponseListener {
        void onItemFailed(ColombiaAdRequest request, ItemResponse itemResponse, Exception e);
    }
}

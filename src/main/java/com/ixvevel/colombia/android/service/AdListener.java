package com.ixvevel.colombia.android.service;

/** Receives the result of an item request. */
public interface AdListener {
    void onItemLoaded(ColombiaAdRequest request, ItemResponse itemResponse);

    void onItemRequestFailed(ColombiaAdRequest request, ItemResponse itemResponse, Exception e);
}

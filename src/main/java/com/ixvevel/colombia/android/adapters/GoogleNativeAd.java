/*
 * Wraps either a GAM NativeAd or an AdManagerAdView as an SDK Item. Both public constructors feed
 * one private constructor that stores the object untyped, so callers of getAd must check its class
 * or the item type before casting. The item response stays null until its setter is called.
 */
package com.ixvevel.colombia.android.adapters;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;

/** A paid item that GAM served, either as a native ad or as a banner view. */
public class GoogleNativeAd extends Item {
    private final Object ad;
    private final ColombiaAdManager.ITEM_TYPE itemType;
    private final Boolean paid;
    private ItemResponse itemResponse;

    public GoogleNativeAd(NativeAd nativeAd, ColombiaAdManager.ITEM_TYPE itemType, Boolean paid) {
        // The (Object) cast selects the private constructor. Without it, the call would name this
        // same constructor and fail to compile as recursive.
        this((Object) nativeAd, itemType, paid);
    }

    public GoogleNativeAd(AdManagerAdView adView, ColombiaAdManager.ITEM_TYPE itemType, Boolean paid) {
        this((Object) adView, itemType, paid);
    }

    private GoogleNativeAd(Object ad, ColombiaAdManager.ITEM_TYPE itemType, Boolean paid) {
        this.ad = ad;
        this.itemType = itemType;
        this.paid = paid;
    }

    public Object getAd() {
        return ad;
    }

    public ColombiaAdManager.ITEM_TYPE getItemType() {
        return itemType;
    }

    public void setItemResponse(ItemResponse itemResponse) {
        this.itemResponse = itemResponse;
    }

    public ItemResponse getItemResponse() {
        return itemResponse;
    }
}

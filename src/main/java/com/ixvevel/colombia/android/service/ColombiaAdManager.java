package com.ixvevel.colombia.android.service;

/** Owns a screen's ad requests; its requests are cleared together. */
public class ColombiaAdManager {
    public enum ITEM_TYPE {
        GAM_NATIVE, BANNER
    }
}

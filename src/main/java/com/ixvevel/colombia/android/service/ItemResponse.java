/*
 * Collects an ad request's results: the manager and listener fixed at construction, paid and
 * organic item lists that only grow, the serving network id, and a GAM targeting key and value.
 * The getters return the live lists, so a caller's changes show here. GAMUtils.getGam reads the
 * targeting pair.
 */
package com.ixvevel.colombia.android.service;

import java.util.ArrayList;
import java.util.List;

/** The items one ad request returned, the network that served them and who asked for them. */
public class ItemResponse {
    private final ColombiaAdManager adManager;
    private final AdListener adListener;
    private final List<Item> paidItems = new ArrayList<>();
    private final List<Item> organicItems = new ArrayList<>();
    private String adNtwkId;
    private String gamKey;
    private String gamValue;

    public ItemResponse(ColombiaAdManager adManager, AdListener adListener) {
        this.adManager = adManager;
        this.adListener = adListener;
    }

    public ColombiaAdManager getAdManager() {
        return adManager;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public String getAdNtwkId() {
        return adNtwkId;
    }

    public void setAdNtwkId(String adNtwkId) {
        this.adNtwkId = adNtwkId;
    }

    /**
     * Appends to the paid list. Repeated calls keep every item, duplicates included.
     */
    public void setPaidItem(Item item) {
        paidItems.add(item);
    }

    public List<Item> getPaidItems() {
        return paidItems;
    }

    public void addOrganicItem(Item item) {
        organicItems.add(item);
    }

    public List<Item> getOrganicItems() {
        return organicItems;
    }

    /** The custom targeting a GAM load of this item carries. */
    public void setGamTargeting(String key, String value) {
        gamKey = key;
        gamValue = value;
    }

    public String getGamKey() {
        return gamKey;
    }

    public String getGamValue() {
        return gamValue;
    }
}

package com.ixvevel.colombia.android.service;

import android.view.View;

/** One ad item: its image, title and advertiser. */
public class Item {
    private String imageUrl;
    private String title;
    private String brand;
    private String clickUrl;
    private View.OnClickListener clickListener;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /** Where a tap on the item leads. */
    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /** What a tap on the shown item does: the request that brought it sets it. */
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

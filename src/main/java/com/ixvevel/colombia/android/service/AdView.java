package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The frame of a native item ad: it knows which of its views show the item's icon, title and
 * advertiser and the network's logo, and which item it shows once committed.
 */
public class AdView extends FrameLayout {
    private View iconView;
    private View titleView;
    private View brandView;
    private ImageView colombiaView;
    private Item item;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) { iconView = view; }
    public View getIconView() { return iconView; }
    public void setTitleView(View view) { titleView = view; }
    public View getTitleView() { return titleView; }
    public void setBrandView(View view) { brandView = view; }
    public View getBrandView() { return brandView; }
    public void setColombiaView(ImageView view) { colombiaView = view; }
    public ImageView getColombiaView() { return colombiaView; }

    /** Shows the item in the registered views; a tap on the frame counts as a click on it. */
    public void commitItem(Item item) {
        this.item = item;
        setOnClickListener(item.getClickListener());
    }

    public Item getItem() {
        return item;
    }
}

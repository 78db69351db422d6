/*
 * Extends the network image view with two sizing modes and a cross-fade. A positive height ratio
 * makes onMeasure size the view as width times ratio, while autoHeight makes each arriving bitmap
 * set the layout height from its own aspect ratio and gives the default placeholder a 0.75 ratio.
 * When a drawable is already shown, a new bitmap fades in over it unless cross-fading is turned
 * off globally or skipTransition is set.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ixvevel.np.android.volley.toolbox.ImageLoader;
import com.ixvevel.np.android.volley.toolbox.NetworkImageView;

public class NPNetworkImageView extends NetworkImageView {

    private boolean autoHeight;
    private float heightRatio;
    private int lastWidth;

    public NPNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of zero or less leaves measuring entirely to the superclass.
        if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if(lastWidth != width) {
                // The width has changed, do the delayed height calculation
                int newHeight = (int) (width * heightRatio);
                getLayoutParams().height = newHeight;
                setMeasuredDimension(width, newHeight);
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static final boolean crossFadeEnabled = !ImageLoader.disableCrossFade;
    private boolean skipTransition;

    public void setAutoHeight(boolean yes) {
        autoHeight = yes;
    }

    public void setHeightRatio(float ratio) {
        // Post to set the new height
        this.heightRatio = ratio;
        // Posting the relayout lets the new ratio apply on a later measure pass rather than inside
        // the current one.
        post(this::requestLayout);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // With nothing shown yet, or when clearing, the bitmap is set directly with no fade or
        // resizing.
        if (getDrawable() == null || bitmap == null) {
            super.setImageBitmap(bitmap);
        } else {
            if (autoHeight) {
                // Float math keeps the aspect ratio exact: an 800x600 bitmap in a 400-wide view
                // gives 300.
                int newHeight = (int) (bitmap.getHeight() * 1.0f * getWidth() / bitmap.getWidth());
                if (newHeight > 0) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    if(newHeight != lp.height) {
                        lp.height = newHeight;
                        // Clearing the ratio stops onMeasure from overriding the height just
                        // written, and posts a relayout.
                        setHeightRatio(.0f);
                    }
                }
            }

            if (crossFadeEnabled && !skipTransition) {
                Drawable currDrawable = getDrawable();
                // An earlier fade's second layer is the image last shown, so it becomes the new
                // starting layer instead of nesting transitions.
                if (currDrawable instanceof TransitionDrawable) {
                    currDrawable = ((TransitionDrawable) currDrawable).getDrawable(1);
                }
                final Drawable[] layers = new Drawable[]{currDrawable, new BitmapDrawable(getResources(), bitmap)};
                final TransitionDrawable drawable = new TransitionDrawable(layers);
                // With cross-fade off the first layer stays drawn while the new bitmap fades in
                // over it during 300 ms.
                drawable.setCrossFadeEnabled(false);
                setImageDrawable(drawable);
                drawable.startTransition(300);
            } else {
                super.setImageBitmap(bitmap);
            }
        }
    }


    @Override
    public void setImageResource(int resId) {
        // The placeholder gets a 4:3 shape until a real bitmap resizes the view.
        if (autoHeight && resId == getDefaultImageId() && resId != 0) {
            setHeightRatio(0.75f);
        }
        super.setImageResource(resId);
    }

    public void setSkipTransition(boolean skipTransition) {
        this.skipTransition = skipTransition;
    }
}

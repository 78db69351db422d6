/*
 * FrameLayout that can force its height to a fixed multiple of its measured width.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout{

    private float heightRatio = 0;

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of 0 or less keeps the normal measurement. For example, width 1080 with ratio
        // 0.5625 gives height 607 after truncation.
        if (heightRatio > 0){
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (heightRatio * width));
        }
    }

    public void setHeightRatio(float heightRatio){
        this.heightRatio = heightRatio;
        // Posting places the layout request on the view's message queue instead of issuing it
        // immediately.
        post(this::requestLayout);
    }
}

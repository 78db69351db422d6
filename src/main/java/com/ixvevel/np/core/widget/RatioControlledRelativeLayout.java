/*
 * RelativeLayout that derives its height from the width it is offered, and applies the ratio
 * before its children are measured rather than after.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RatioControlledRelativeLayout extends RelativeLayout {
    private float heightRatio;

    public RatioControlledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(heightRatio > 0.0) {
            // The width comes from the incoming spec, not from an earlier measurement, and a size
            // of 0 skips the override. For example, width 720 with ratio 0.5 gives 360.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            if(width != 0) {
                // Writing the height into the layout params keeps it for later passes. The EXACTLY
                // spec makes RelativeLayout measure its children against that height.
                getLayoutParams().height = (int) (width * heightRatio);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setHeightRatio(float heightRatio){
        this.heightRatio = heightRatio;
        post(RatioControlledRelativeLayout.this::requestLayout);
    }
}

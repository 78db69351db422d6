/*
 * ViewPager that can block swiping and can force its height to a fixed fraction of its measured
 * width. Both settings are plain flags read on each touch event or measure pass.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.nplogger.Logger;

public class SwipeControlledViewPager extends ViewPager {

    private boolean swipeDisabled;
    private float heightRatio;

    public SwipeControlledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Swiping between pages is blocked while disabled
        return !swipeDisabled && super.onInterceptTouchEvent(event);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, then a positive ratio replaces only the height, e.g.
        // width 1080 with ratio 0.5 gives 540; exceptions are logged and swallowed.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (heightRatio > 0) {
                setMeasuredDimension(getMeasuredWidth(), (int) (heightRatio * getMeasuredWidth()));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled the pager consumes no touch events at all.
        return !swipeDisabled && super.onTouchEvent(event);
    }

    public void setHeightRatio(float ratio) {
        // No layout is requested here, so a new ratio shows on the next measure pass.
        this.heightRatio = ratio;
    }

    public void setSwipeDisabled(boolean swipeDisabled) {
        this.swipeDisabled = swipeDisabled;
    }

}

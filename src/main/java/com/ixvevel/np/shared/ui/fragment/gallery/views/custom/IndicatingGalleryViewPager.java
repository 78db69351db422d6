/*
 * Lays a row of dot page indicators over the bottom of a FrameLayout. setPageCount rebuilds the
 * row, creating it only when more than one page exists, and updateIndicators redraws the dots so
 * one of them is highlighted. Each dot sits in a square container sized from its radius plus a
 * margin, and it is drawn by a small View that reads the radius and colour fields of the outer
 * view at draw time.
 */
package com.ixvevel.np.shared.ui.fragment.gallery.views.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class IndicatingGalleryViewPager extends FrameLayout {
    private LinearLayout indicatorLayout;
    /**
     * pageCount is the smaller of the total and real page counts; circleMargin is in raw pixels,
     * while the radii are set in pixels from dp in the constructor.
     */
    private int pageCount, circleMargin;
    private int highlightRadius, normalRadius;
    private int highlightColor = Color.RED, nonHighlightColor = Color.GRAY;

    public IndicatingGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRadii();
    }

    private void createIndicatorLayout() {
        indicatorLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        indicatorLayout.setLayoutParams(params);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    private void initIndicators() {
        createIndicatorLayout();
        updateIndicators(0);
        addView(indicatorLayout);
    }

    /**
     * creates dot and margin div
     *
     * @param page     for whom it has been
     * @param selected which is selected
     * @return container of div
     */
    private View createDotContainer(int page, int selected) {
        // The container side is twice the radius plus the margin; with a density of 2 this gives 8
        // px radius and 8*2+7 = 23 px.
        int rad = isHighlighted(page, selected) ? highlightRadius : normalRadius;
        LinearLayout circleLayout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(rad * 2 + circleMargin, rad * 2 + circleMargin);
        params.gravity = Gravity.CENTER_VERTICAL;
        circleLayout.setLayoutParams(params);
        View circle;
        if (isHighlighted(page, selected)) circle = new HighlightDot(getContext());
        else circle = new NormalDot(getContext());
        circleLayout.addView(circle);
        return circleLayout;
    }

    private void initRadii() {
        int radius = 4;
        // 4 dp is converted to pixels using the display density, so both radii start out equal and
        // only setRadii can make them differ.
        highlightRadius = normalRadius = (int) (radius * getContext().getResources().getDisplayMetrics().density);
        circleMargin = 7;
    }

    private boolean isHighlighted(int page, int selected) {
        // Pages are numbered from 1 and selected is 0-based, so the highlighted page is selected+1
        // wrapped; with 3 pages, selected 0 → page 1, 2 → 3%3=0 → page 3, and 3 → page 1.
        return ((selected + 1) % pageCount == 0) ? (page == pageCount) : (page == ((selected + 1) % pageCount));
    }

    public void setRadii(int highlightRadius, int normalRadius) {
        this.highlightRadius = highlightRadius;
        this.normalRadius = normalRadius;
    }

    /**
     * removeAllViews drops any earlier indicator row; with totalPages of 1 or less no row is
     * added, and updateIndicators then has no visible effect.
     */
    public void setPageCount(int totalPages, int realPages) {
        pageCount = Math.min(realPages, totalPages);
        removeAllViews();
        if (totalPages > 1) initIndicators();
    }

    /**
     * updates the indicators and highlight accordingly
     *
     * @param selectedPage the selected one
     */
    public void updateIndicators(int selectedPage) {
        // Does nothing until the row has been created; otherwise it rebuilds every dot from
        // scratch, numbering pages 1 to pageCount.
        if (indicatorLayout != null) {
            indicatorLayout.removeAllViews();
            for (int i = 1; i <= pageCount; i++)
                indicatorLayout.addView(createDotContainer(i, selectedPage));
        }
    }

    public void setCircleMargin(int circleMargin) {
        this.circleMargin = circleMargin;
    }

    public void setHighLightColor(int color) {
        highlightColor = color;
    }

    public void setNonHighLightColor(int color) {
        nonHighlightColor = color;
    }

    private class HighlightDot extends View {
        public HighlightDot(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(highlightColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            canvas.drawCircle(highlightRadius, highlightRadius, highlightRadius, paint);
        }
    }

    private class NormalDot extends View {
        public NormalDot(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(nonHighlightColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            canvas.drawCircle(normalRadius, normalRadius, normalRadius, paint);
        }
    }
}

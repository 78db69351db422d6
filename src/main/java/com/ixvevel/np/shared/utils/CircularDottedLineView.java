/*
 * Draws one or two horizontal rows of filled dots near the bottom of the view by stamping a small
 * circle path along a straight line with PathDashPathEffect. configure copies color, spacing,
 * radius and the double-line flag from a DottedLineConfig, then builds the paint; until it runs,
 * onDraw draws nothing.
 */
package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.util.AttributeSet;
import android.view.View;

import xh.DottedLineConfig;

import helpers.ContentHelper;

public class CircularDottedLineView extends View {

    private Paint dotPaint;
    private int dotColor;
    private int dotRadius;
    private int dotSpacing;
    private boolean doubleLine;

    public CircularDottedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initPaint() {
        dotPaint = new Paint();
        dotPaint.setColor(dotColor);
        dotPaint.setStyle(Paint.Style.FILL);

        Path dotPath = new Path();
        // Each stamp is a circle of radius dotRadius centered 3dp along the stamp, on the line
        // itself.
        dotPath.addCircle(ContentHelper.dpToPx(getContext(), 3), 0, dotRadius, Path.Direction.CW);

        // dotSpacing is the advance between stamps, so a spacing of 10 with a radius of 3 leaves a
        // gap of 4 between dots.
        PathDashPathEffect dotPathEffect = new PathDashPathEffect(dotPath, dotSpacing, 0, PathDashPathEffect.Style.ROTATE);
        dotPaint.setPathEffect(dotPathEffect);

        // Path effects need software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        invalidate();
    }

    private void setCustomPaintParams(DottedLineConfig customConfig) {
        this.dotColor = customConfig.getColor();
        this.dotSpacing = customConfig.getSpacing();
        this.dotRadius = customConfig.getRadius();
        this.doubleLine = customConfig.isDoubleLine();
    }

    public void configure(DottedLineConfig lineConfig) {
        setCustomPaintParams(lineConfig);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dotPaint != null) {
            // One radius above the bottom so the dots stay inside the view; a height of 20 with a
            // radius of 3 puts the row at y = 17.
            float y = getHeight() - dotRadius;
            canvas.drawLine(0, y, getWidth(), y, dotPaint);

            if(doubleLine) {
                // Integer arithmetic places the second row at 80 percent of the height: a height
                // of 50 gives 50 - 100 / 10 = 40.
                y = getHeight() - getHeight()*2 / 10;
                canvas.drawLine(0, y, getWidth(), y, dotPaint);
            }
        }
    }
}

/*
 * Draws a ring chart of counted sections with an empty gap at the bottom, and labels each arc with
 * its count on a short leader line. Callers first call setTotalCount, which clears the list. They
 * then pass the sections to setChartSectionList and call layoutSections. layoutSections shares the
 * free arc among the sections in proportion to their counts, stores start and end angles on each
 * one and requests a redraw. onDraw reads those angles back and sizes the ring from the view's
 * width and the two ratio fields.
 */
package com.ixvevel.np.shared.ui.fragment.home.election;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ixvevel.np.nplogger.Logger;

import java.util.ArrayList;

import chart.ChartSection;

import helpers.ContentHelper;

public class CustomPieView extends View {


    /**
     * Half of the screen width, read once at construction; onDraw compares label x positions
     * against it to pick the side a label is pushed to, so it is not measured from the view
     * itself.
     */
    private final float centerX;
    private ArrayList<? extends ChartSection> chartSections = null;
    private int totalCount;
    /**
     * Both ratios are fractions of the view's width; with the defaults and a 1000 px wide view the
     * ring is 120 px thick and inset 80 px plus a fixed 60 px.
     */
    private double strokeRatio = 0.12;
    private double marginRatio = 0.08;
    private float textSize = 30;
    /**
     * Shared by the leader lines and the label text; until setLabelStyle is called it is 0, which
     * as an ARGB int is fully transparent.
     */
    private int color;
    private float gapAngle=90;



    public CustomPieView(Context context, AttributeSet attrs) {
        super(context, attrs);

        centerX = ContentHelper.getScreenWidth(context) / 2;


    }



    /**
     * Both branches return CENTER, so labels are centred on their x and onDraw shifts x by half
     * the text width to move them off the ring.
     */
    private Paint.Align textAlign(float x) {
        if (x >= centerX) {
            return Paint.Align.CENTER;
        }
        return Paint.Align.CENTER;

    }

    /**
     * Splits 360 degrees, minus the gap and a 0.4 degree spacer between neighbours, among the
     * sections by count. Example: gapAngle 90 and counts 10, 20, 10 out of 40 give arcSpan 269.2
     * and sweeps 67.3, 134.6, 67.3. The arcs then run 135 to 202.3, 202.7 to 337.3 and 337.7 to
     * 405, ending where the gap began at 45 degrees.
     */
    public void layoutSections() {
        float currentAngle;

        int size = chartSections.size() - 1;
        float barGap = .4f;
        float arcSpan = (360 - gapAngle - (size * barGap));
        // Canvas angles run clockwise from 3 o'clock, so 90 is the bottom, and starting at 90 plus
        // half the gap centres the gap there.
        float startAngle = gapAngle / 2f + 90;

        float sweepAngle;
        ChartSection chartSection;
        ArrayList list = new ArrayList<ChartSection>();
        for (int sc = 0; sc <= size; sc++) {
            chartSection = chartSections.get(sc);
            // Each count must parse as an int or NumberFormatException escapes; the sweeps add up
            // to exactly arcSpan only when totalCount equals the sum of the counts.
            sweepAngle = (Integer.parseInt(chartSection.getCount()) * arcSpan / totalCount);
            currentAngle = startAngle;
            startAngle = startAngle + sweepAngle;
            ChartSection updatedSection = chartSection.setStartAngle(currentAngle);
            updatedSection.setEndAngle(startAngle);
            // No spacer follows the last section, which is why arcSpan subtracts only size
            // spacers.
            if (sc != size) {
                startAngle = startAngle + barGap;
            }
            list.add(chartSection);
        }
        this.chartSections = list;
        invalidate();


    }

    /**
     * Only stores the values: gapAngle takes effect at the next layoutSections and the ratios at
     * the next draw, and nothing here triggers a redraw.
     */
    public void configureLayout(double strokeRatio, double marginRatio, float gapAngle) {
        this.strokeRatio = strokeRatio;
        this.marginRatio = marginRatio;
        this.gapAngle = gapAngle;
    }


    public void setLabelStyle(float textSize, int color) {
        this.textSize = textSize;
        this.color = color;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chartSections == null || chartSections.size() == 0) {
            return;
        }
        final int pieRadius = getWidth();
        final float strokePixels = (float) (strokeRatio * pieRadius);
        final float chartInset = (float) (marginRatio * pieRadius) + 60f;

        RectF oval = new RectF();
        oval.left = chartInset;
        oval.top = chartInset;
        // Works out to width minus the inset, giving a square oval whose bottom is also derived
        // from the width; at width 1000 with default ratios the inset is 140 and the oval spans
        // 140 to 860.
        oval.right = pieRadius + chartInset - 2 * chartInset;
        oval.bottom = pieRadius - chartInset;
        // Half the stroke plus half the oval's width, less 5 px: 60 + 360 - 5 = 415 in the 1000 px
        // example, so leader lines run from 415 to 445 and label points sit at 446.
        final float radius = (strokePixels / 2 + ((oval.right - oval.left) / 2f)) - 5f;
        final float labelRadius = radius + 30f;
        final float barToLabelGap = labelRadius + 1f;


        final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(strokePixels);
        barPaint.setAntiAlias(true);

        final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(6);
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        final Paint labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelTextPaint.setTextSize(textSize);
        labelTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        labelTextPaint.setColor(color);

        Logger.debug("CUSTOM_PIE", "Device Center: " + centerX);

        float halfAngle;

        for (ChartSection cs : chartSections) {
            // Sections with an empty or non-positive count get neither an arc nor a label.
            if (TextUtils.isEmpty(cs.getCount()) || Integer.parseInt(cs.getCount()) <= 0)
                continue;
            barPaint.setColor(cs.getColor());
            canvas.drawArc(oval, cs.getStartAngle(), cs.getSweepAngle(), false, barPaint);
            float textWidth;

                halfAngle = (cs.getStartAngle()+ cs.getEndAngle()) / 2;

                textWidth = labelTextPaint.measureText(cs.getCount()) / 2f;

                // Converts degrees to radians; because the canvas y axis points down, this angle
                // lands on the same arc midpoint that drawArc uses.
                double angle = Math.PI * halfAngle / 180;
                double cos = Math.cos(angle);
                double sin = Math.sin(angle);

                float startCenterX = (float) (radius * cos + pieRadius / 2);
                float startCenterY = (float) (radius * sin + pieRadius / 2);

                float endCenterX = (float) (labelRadius * cos + pieRadius / 2);
                float endCenterY = (float) (labelRadius * sin + pieRadius / 2);

                if (!cs.isLabelHidden()) {
                    canvas.drawLine(startCenterX, startCenterY, endCenterX, endCenterY, linePaint);
                }

                float textCenterX = (float) (barToLabelGap * cos + pieRadius / 2);
                float textCenterY = (float) (barToLabelGap * sin + pieRadius / 2);

                if (!cs.isLabelHidden()) {
                    labelTextPaint.setTextAlign(textAlign(textCenterX));

                    // Moves the centred text outward by half its width so its inner edge sits on
                    // the label point; a 30 px wide label right of centerX is centred 15 px
                    // further right.
                    if (textCenterX >= centerX) {
                        textCenterX = textCenterX + textWidth;
                    } else {
                        textCenterX = textCenterX - textWidth;
                    }
                    canvas.drawText(cs.getCount(), textCenterX, textCenterY, labelTextPaint);
                }

                Logger.debug("CUSTOM_PIE", cs.getCount() + " " + endCenterX + " " + endCenterY + " " + textCenterX + " " + textCenterY);

        }

    }

    public void setChartSectionList(ArrayList<? extends ChartSection> chartSectionList) {
        this.chartSections = chartSectionList;
    }

    public void setTotalCount(int count) {
        this.totalCount = count;
        // Replaces any list set earlier, so setChartSectionList must be called after this and
        // before layoutSections.
        chartSections = new ArrayList<ChartSection>();
    }
}

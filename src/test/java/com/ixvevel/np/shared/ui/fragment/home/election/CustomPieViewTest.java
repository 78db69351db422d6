/*
 * Tests how CustomPieView spreads ChartSections over a ring and draws them. chart() sets a total
 * of 100, so each section's count string is a share of 100. It then lays out the sections and
 * gives the view a 1000 by 1000 frame, so draw has a size. RecordingCanvas overrides the arc, line
 * and text calls, so drawing is recorded instead of painted.
 */
package com.ixvevel.np.shared.ui.fragment.home.election;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import chart.ChartSection;

@RunWith(RobolectricTestRunner.class)
public class CustomPieViewTest {

    /** Records what the chart draws. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Each arc's sweep angle, each text drawn and the number of lines, in drawing order.
         */
        final List<Float> sweeps = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        int lines;

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweeps.add(sweepAngle);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines++;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            labels.add(text);
        }
    }

    private CustomPieView chart(ChartSection... sections) {
        CustomPieView view = new CustomPieView(RuntimeEnvironment.getApplication(), null);
        view.setTotalCount(100);
        view.setChartSectionList(new ArrayList<>(List.of(sections)));
        view.layoutSections();
        view.layout(0, 0, 1000, 1000);
        return view;
    }

    @Test
    public void laysTheSectionsAroundTheRingAndDrawsThem() {
        ChartSection a = new ChartSection("50", Color.RED, false);
        ChartSection b = new ChartSection("30", Color.BLUE, true);
        ChartSection c = new ChartSection("20", Color.GREEN, false);
        CustomPieView view = chart(a, b, c);

        // The ring runs from 135 to 405 degrees, a 270-degree span. Section a, at 50 of 100, ends
        // at 269.6, leaving a 0.4 gap before b starts at 270. Section c runs from 351.16 to 405.
        assertEquals(135f, a.getStartAngle(), 0.01);
        assertEquals(269.6f, a.getEndAngle(), 0.01);
        assertEquals(270f, b.getStartAngle(), 0.01);
        assertEquals(351.16f, c.getStartAngle(), 0.01);
        assertEquals(405f, c.getEndAngle(), 0.01);

        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        assertEquals(3, canvas.sweeps.size());
        // b's drawn sweep of 80.76 is the 81.16 degrees from its start at 270 to c's start at
        // 351.16, less the same 0.4 gap.
        assertEquals(80.76f, canvas.sweeps.get(1), 0.01);
        // Text appears only for a and c, the sections built with false, and two lines are drawn.
        assertEquals(List.of("50", "20"), canvas.labels);
        assertEquals(2, canvas.lines);
    }

    @Test
    public void aZeroCountIsNotDrawnAndABadCountThrows() {
        RecordingCanvas canvas = new RecordingCanvas();
        // A section with count "0" gets no arc, so only one sweep is recorded.
        chart(new ChartSection("100", Color.RED, false), new ChartSection("0", Color.BLUE, false)).draw(canvas);
        assertEquals(1, canvas.sweeps.size());

        // A non-numeric count fails while the chart is built, before any drawing.
        try {
            chart(new ChartSection("abc", Color.RED, false));
            throw new AssertionError("expected NumberFormatException");
        } catch (NumberFormatException expected) {
        }
    }
}

package chart;

/**
 * One section of a ring chart: its count (as text), colour and whether its label shows, and the
 * angles the chart lays it out at.
 */
public class ChartSection {
    private final String count;
    private final int color;
    private final boolean labelHidden;
    private float startAngle;
    private float endAngle;

    public ChartSection(String count, int color, boolean labelHidden) {
        this.count = count;
        this.color = color;
        this.labelHidden = labelHidden;
    }

    public String getCount() {
        return count;
    }

    public int getColor() {
        return color;
    }

    public boolean isLabelHidden() {
        return labelHidden;
    }

    /** Returns this section, so the end angle can be set on the result. */
    public ChartSection setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        return this;
    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public float getSweepAngle() {
        return endAngle - startAngle;
    }
}

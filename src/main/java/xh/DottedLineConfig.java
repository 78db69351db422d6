package xh;

/** How a dotted line is drawn: dot colour, spacing and radius in pixels, and a second row. */
public class DottedLineConfig {

    private final int color;
    private final int spacing;
    private final int radius;
    private final boolean doubleLine;

    public DottedLineConfig(int color, int spacing, int radius, boolean doubleLine) {
        this.color = color;
        this.spacing = spacing;
        this.radius = radius;
        this.doubleLine = doubleLine;
    }

    public int getColor() {
        return color;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isDoubleLine() {
        return doubleLine;
    }
}

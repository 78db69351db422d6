package yg;

/** App-wide image scaling: when true, downloaded images fill their views (FIT_XY). */
public final class ScaleConfig {

    public static boolean fitXY = false;

    private ScaleConfig() {
    }
}

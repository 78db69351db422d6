package themes;

/** The theme before the reader picks one: 0 light. */
public final class ThemeDefaults {
    private ThemeDefaults() {
    }

    public static int defaultTheme() {
        return 0;
    }
}

package zp;

/** Text checks of the ad SDK. */
public final class e_2 {
    private e_2() {
    }

    /** True when the text is null or empty. */
    public static boolean d(String text) {
        return text == null || text.isEmpty();
    }
}

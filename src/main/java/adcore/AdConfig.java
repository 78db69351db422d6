package adcore;

/** Settings of the ad SDK's Google Ad Manager loads. */
public final class AdConfig {
    private static long gamTimeout = 5000L;

    private AdConfig() {
    }

    /** How long a GAM load may take, in milliseconds, before it counts as failed. */
    public static long getGamTimeout() {
        return gamTimeout;
    }

    public static void setGamTimeout(long millis) {
        gamTimeout = millis;
    }

    /** The key under which failed GAM loads are counted. */
    public static String getGamFailureKey() {
        return "gam_failure";
    }
}

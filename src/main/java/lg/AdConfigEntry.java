package lg;

/**
 * The ad codes of one slot from the ad config: a primary Ad Manager code, and two sources, each
 * with its type (1 banner, 2 banner, 4 item ad) and code. Level-based hosts read the two sources
 * as their primary and secondary units.
 */
public class AdConfigEntry {
    private final String primaryAdCode;
    private final int firstSourceType;
    private final String firstAdCode;
    private final int secondSourceType;
    private final String secondAdCode;

    public AdConfigEntry(String primaryAdCode, int firstSourceType, String firstAdCode,
            int secondSourceType, String secondAdCode) {
        this.primaryAdCode = primaryAdCode;
        this.firstSourceType = firstSourceType;
        this.firstAdCode = firstAdCode;
        this.secondSourceType = secondSourceType;
        this.secondAdCode = secondAdCode;
    }

    public String getPrimaryAdCode() { return primaryAdCode; }
    public int getFirstSourceType() { return firstSourceType; }
    public String getFirstAdCode() { return firstAdCode; }
    public int getSecondSourceType() { return secondSourceType; }
    public String getSecondAdCode() { return secondAdCode; }
    public String getPrimaryAdUnit() { return firstAdCode; }
    public int getPrimaryAdType() { return firstSourceType; }
    public String getSecondaryAdUnit() { return secondAdCode; }
    public int getSecondaryAdType() { return secondSourceType; }
}

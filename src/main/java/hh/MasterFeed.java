package hh;

/** The publication's master feed: the default news feed and the base of relative image urls. */
public class MasterFeed {

    public final String defaultUrl;
    public final String imageBaseUrl;

    public MasterFeed(String defaultUrl, String imageBaseUrl) {
        this.defaultUrl = defaultUrl;
        this.imageBaseUrl = imageBaseUrl;
    }
}

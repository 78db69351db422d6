package hh;

import lg.AdConfigSet;
import model.RequestParams;

/** The result of the master-feed fetch: request parameters, master feed, flash news settings and the ad config. */
public class AdFetchResult {

    /** Where the flash news come from. */
    public static class Config {
        public final String url;

        public Config(String url) {
            this.url = url;
        }
    }

    /** Flash news settings: on or off, and the time of the latest change. */
    public static class Settings {
        public final Long timestamp;
        public final boolean enabled;

        public Settings(Long timestamp, boolean enabled) {
            this.timestamp = timestamp;
            this.enabled = enabled;
        }
    }

    private final RequestParams requestParams;
    private final MasterFeed masterFeed;
    private final Config config;
    private final Settings settings;
    private final AdConfigSet adConfigSet;

    public AdFetchResult(RequestParams requestParams) {
        this(requestParams, null, new Config(null), new Settings(null, true));
    }

    public AdFetchResult(RequestParams requestParams, MasterFeed masterFeed, Config config, Settings settings) {
        this.requestParams = requestParams;
        this.masterFeed = masterFeed;
        this.config = config;
        this.settings = settings;
        this.adConfigSet = null;
    }

    public AdFetchResult(AdConfigSet adConfigSet) {
        this.requestParams = null;
        this.masterFeed = null;
        this.config = new Config(null);
        this.settings = new Settings(null, true);
        this.adConfigSet = adConfigSet;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public MasterFeed getMasterFeed() {
        return masterFeed;
    }

    public Config getConfig() {
        return config;
    }

    public Settings getSettings() {
        return settings;
    }

    public AdConfigSet getAdConfigSet() {
        return adConfigSet;
    }

    /** The feed addresses the master feed names. */
    public static class Urls {
        private final String leftNavUrl;

        public Urls(String leftNavUrl) {
            this.leftNavUrl = leftNavUrl;
        }

        /** The drawer's feed. */
        public String leftNavUrl() {
            return leftNavUrl;
        }
    }

    private Urls urls = new Urls(null);

    public Urls urls() {
        return urls;
    }

    public AdFetchResult setUrls(Urls urls) {
        this.urls = urls;
        return this;
    }
}

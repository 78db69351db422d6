package al;

/** Names the request an ad answer belongs to: its unit key and whether it went to Ad Manager. */
public class AdResponse {
    private final String key;
    private final boolean gamRequest;

    public AdResponse(String key, boolean gamRequest) {
        this.key = key;
        this.gamRequest = gamRequest;
    }

    public String getKey() {
        return key;
    }

    public boolean isGAMRequest() {
        return gamRequest;
    }
}

package gk;

/** A live match's state: its status text (e.g. "IND 200/3") and the deeplink to its details. */
public class LiveCricketModel {

    private final String statusText;
    private final String deepLink;

    public LiveCricketModel(String statusText, String deepLink) {
        this.statusText = statusText;
        this.deepLink = deepLink;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getDeepLink() {
        return deepLink;
    }
}

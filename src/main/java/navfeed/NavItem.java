package navfeed;

import org.json.JSONObject;

/** A link of the drawer feed: its type, deeplink and title. An empty item pads a row. */
public class NavItem {
    private String type;
    private String deepLink;
    private String title;

    public NavItem() {
    }

    public NavItem(String type, String deepLink, String title) {
        this.type = type;
        this.deepLink = deepLink;
        this.title = title;
    }

    static NavItem from(JSONObject json) {
        return new NavItem(json.optString("type", null), json.optString("deeplink", null), json.optString("title", null));
    }

    public String type() { return type; }
    public String deepLink() { return deepLink; }
    public String title() { return title; }
}

/*
 * Holds one feed entry's four text fields, set directly or read from a JSON object.
 */
package feed;

import org.json.JSONObject;

/** An item of a section feed: id, title, image and the deeplink that opens it. */
public class FeedItem {

    private final String id;
    private final String title;
    private final String imageUrl;
    private final String deepLink;

    public FeedItem(String id, String title, String imageUrl, String deepLink) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.deepLink = deepLink;
    }

    /**
     * A missing key becomes null, not an empty string, because null is the fallback passed to
     * optString; a value that is present is used in its string form.
     */
    public FeedItem(JSONObject json) {
        this(json.optString("id", null), json.optString("title", null), json.optString("imageUrl", null),
                json.optString("deepLink", null));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }
}

/*
 * Holds one news item of a feed as public final fields, built either directly or from a JSON
 * object.
 */
package og;

import org.json.JSONObject;

/** A news item of a feed; type 3 and 15 are videos, 6 and 11 photos. */
public class NewsItem {

    public final String uid;
    public final String title;
    public final String imageUrl;
    public final String deepLink;
    public final int type;

    public NewsItem(String uid, String title, String imageUrl, String deepLink, int type) {
        this.uid = uid;
        this.title = title;
        this.imageUrl = imageUrl;
        this.deepLink = deepLink;
        this.type = type;
    }

    /**
     * Absent keys stay null because of the null fallback. An absent or unreadable "type" becomes
     * 0, which is none of the video or photo types.
     */
    public NewsItem(JSONObject json) {
        this(json.optString("id", null), json.optString("title", null), json.optString("imageUrl", null),
                json.optString("deepLink", null), json.optInt("type", 0));
    }
}

package photos;

import org.json.JSONObject;

import feed.FeedItem;

/** A photo of a section feed. */
public class PhotoItem extends FeedItem {

    public PhotoItem(JSONObject json) {
        super(json);
    }
}

package galleries;

import org.json.JSONObject;

import feed.FeedItem;

/** A gallery of a section feed. */
public class GalleryItem extends FeedItem {

    public GalleryItem(JSONObject json) {
        super(json);
    }
}

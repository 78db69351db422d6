package videos;

import org.json.JSONObject;

import feed.FeedItem;

/** A video of a section feed. */
public class VideoItem extends FeedItem {

    public VideoItem(JSONObject json) {
        super(json);
    }
}

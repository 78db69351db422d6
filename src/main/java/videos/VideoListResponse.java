/*
 * Supplies the feed response with video items built from JSON entries, and exposes the parsed
 * items as a list of videos.
 */
package videos;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import feed.FeedResponse;

/** A section feed of video items. */
public class VideoListResponse extends FeedResponse<VideoItem> {

    @Override
    protected VideoItem createItem(JSONObject json) {
        return new VideoItem(json);
    }

    public ArrayList<VideoItem> getVideos() {
        return getItems();
    }
}

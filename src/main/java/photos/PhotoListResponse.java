/*
 * Builds each feed item as a PhotoItem through the createItem hook of FeedResponse; getPhotos
 * returns what getItems returns.
 */
package photos;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import feed.FeedResponse;

/** A section feed of photo items. */
public class PhotoListResponse extends FeedResponse<PhotoItem> {

    @Override
    protected PhotoItem createItem(JSONObject json) {
        return new PhotoItem(json);
    }

    public List<PhotoItem> getPhotos() {
        return getItems();
    }
}

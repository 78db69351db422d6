/*
 * Reads a section feed whose item objects all become GalleryItem instances, and returns the parsed
 * list itself under the galleries name.
 */
package galleries;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import feed.FeedResponse;

/** A section feed of gallery items. */
public class GalleryListResponse extends FeedResponse<GalleryItem> {

    @Override
    protected GalleryItem createItem(JSONObject json) {
        return new GalleryItem(json);
    }

    public ArrayList<GalleryItem> getGalleries() {
        return getItems();
    }
}

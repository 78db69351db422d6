/*
 * Base for section feeds: parse walks the items array and lets the subclass turn each object
 * element into its own item type, kept in order in one list beside the request parameters.
 */
package feed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import model.RequestParams;
import network.JsonModel;

/** A section feed, {@code {"items": [...]}}, read into items of one kind. */
public abstract class FeedResponse<I extends FeedItem> implements JsonModel {

    private final ArrayList<I> items = new ArrayList<>();
    private RequestParams params;

    protected abstract I createItem(JSONObject json);

    @Override
    public void parse(JSONObject json) {
        JSONArray array = json.optJSONArray("items");
        // A missing items array yields no items, and non-object elements are skipped; repeated
        // parse calls append to the same list rather than replacing it.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(createItem(item));
            }
        }
    }

    protected ArrayList<I> getItems() {
        return items;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public RequestParams getParams() {
        return params;
    }
}

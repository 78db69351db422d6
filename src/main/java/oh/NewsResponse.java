/*
 * Collects a news feed's items from the JSON body through parse. It also carries the master feed
 * and the cache and refresh flags, which callers set afterwards with the setters; parse itself
 * only fills the item list.
 */
package oh;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import hh.MasterFeed;
import network.JsonModel;
import og.NewsItem;

/** A news feed, {@code {"items": [...]}}, with the master feed it was read under. */
public class NewsResponse implements JsonModel {

    private final ArrayList<NewsItem> newsListItems = new ArrayList<>();
    private MasterFeed masterFeed;
    private boolean fromCache;
    private boolean refresh;

    @Override
    public void parse(JSONObject json) {
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Array entries that are not JSON objects are skipped rather than added.
            if (item != null) {
                newsListItems.add(new NewsItem(item));
            }
        }
    }

    /**
     * Returns the live list, so changes the caller makes show up in this response.
     */
    public ArrayList<NewsItem> getNewsListItems() {
        return newsListItems;
    }

    public MasterFeed getMasterFeed() {
        return masterFeed;
    }

    public void setMasterFeed(MasterFeed masterFeed) {
        this.masterFeed = masterFeed;
    }

    public boolean getFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean getRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}

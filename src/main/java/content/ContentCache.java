/*
 * A process-wide singleton holding the item list. Every access is synchronized on the instance.
 */
package content;

import java.util.ArrayList;
import java.util.List;

import feed.FeedItem;

/** The widget's items from its last successful fetch; null until one succeeds. */
public final class ContentCache {

    private static final ContentCache INSTANCE = new ContentCache();

    private List<FeedItem> items;

    private ContentCache() {
    }

    public static ContentCache getInstance() {
        return INSTANCE;
    }

    public synchronized List<FeedItem> getItems() {
        // Returns the held list itself, not a copy.
        return items;
    }

    public synchronized void saveItems(ArrayList<FeedItem> newItems) {
        // Copies the list, so later changes to the caller's list do not reach the cache.
        items = new ArrayList<>(newItems);
    }

    public synchronized void clear() {
        items = null;
    }
}

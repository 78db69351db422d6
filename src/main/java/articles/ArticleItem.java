package articles;

import org.json.JSONObject;

import feed.FeedItem;

/** A article of a section feed. */
public class ArticleItem extends FeedItem {

    public ArticleItem(JSONObject json) {
        super(json);
    }
}

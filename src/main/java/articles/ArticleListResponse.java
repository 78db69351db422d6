/*
 * Makes each JSON entry of the generic feed an ArticleItem, and getArticles returns the list
 * FeedResponse builds.
 */
package articles;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import feed.FeedResponse;

/** A section feed of article items. */
public class ArticleListResponse extends FeedResponse<ArticleItem> {

    @Override
    protected ArticleItem createItem(JSONObject json) {
        return new ArticleItem(json);
    }

    public ArrayList<ArticleItem> getArticles() {
        return getItems();
    }
}

package content;

import android.text.TextUtils;

import feed.FeedItem;

/** An item can be shown when it has a title and a deeplink to open. */
public final class ItemFilter {

    private ItemFilter() {
    }

    public static boolean isValid(FeedItem item) {
        return item != null && !TextUtils.isEmpty(item.getTitle()) && !TextUtils.isEmpty(item.getDeepLink());
    }
}

/*
 * Supplies a home-screen widget's list with one row per feed item, taken from the shared content
 * cache. onCreate and onDataSetChanged both refresh a private copy of the cached items, and the
 * count and row methods read that copy by position. Each row shows the item's title and sets a
 * fill-in intent carrying its deeplink and the section name "Widget", which the widget's click
 * template completes.
 */
package widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixvevel.np.shared.R;

import java.util.ArrayList;
import java.util.List;

import content.ContentCache;
import feed.FeedItem;

/** The widget list's rows: the cached feed items, each opening its deeplink through the row template. */
public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private List<FeedItem> items = new ArrayList<>();

    public WidgetRemoteViewsFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        List<FeedItem> cached = ContentCache.getInstance().getItems();
        // The copy keeps the rows fixed until the next refresh even if the cached list changes; a
        // null cache gives no rows.
        items = cached != null ? new ArrayList<>(cached) : new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        FeedItem item = items.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        row.setTextViewText(R.id.widget_item_title, item.getTitle());
        row.setOnClickFillInIntent(R.id.widget_item_title, new Intent()
                .putExtra("deepLink", item.getDeepLink()).putExtra("sectionname", "Widget"));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}

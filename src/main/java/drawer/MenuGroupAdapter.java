package drawer;

import navfeed.NavItem;
import ui.ListItemsAdapter;

/** A group of menu links, the given number to a line. */
public class MenuGroupAdapter extends ListItemsAdapter<NavItem> {
    private final int columns;

    public MenuGroupAdapter(int columns) {
        this.columns = columns;
    }

    @Override
    protected CharSequence titleOf(NavItem item) {
        return item.title();
    }

    @Override
    public int getSpanSize(int position, int spanCount) {
        return Math.max(1, spanCount / columns);
    }
}

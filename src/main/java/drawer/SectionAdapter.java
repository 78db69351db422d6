package drawer;

import navfeed.NavItem;
import ui.ListItemsAdapter;

/** The drawer's quick links, five to a line. */
public class SectionAdapter extends ListItemsAdapter<NavItem> {
    @Override
    protected CharSequence titleOf(NavItem item) {
        return item.title();
    }

    @Override
    public int getSpanSize(int position, int spanCount) {
        return spanCount / 5;
    }
}

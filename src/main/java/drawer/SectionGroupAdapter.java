package drawer;

import sections.BottomBarSection;
import ui.ListItemsAdapter;

/** The publication's main sections, one line each. */
public class SectionGroupAdapter extends ListItemsAdapter<BottomBarSection> {
    @Override
    protected CharSequence titleOf(BottomBarSection item) {
        return item.getDisplayName();
    }

    /** These rows never expand, so there is nothing to collapse. */
    public boolean collapseIfExpanded() {
        return false;
    }
}

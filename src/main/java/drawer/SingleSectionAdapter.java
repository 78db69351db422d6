/*
 * Hands ListItemsAdapter a one-element list in the constructor, and section() reads it back as
 * item 0. The line's title is the section's display name.
 */
package drawer;

import java.util.Collections;

import sections.BottomBarSection;
import ui.ListItemsAdapter;

/** One section as one line. */
public class SingleSectionAdapter extends ListItemsAdapter<BottomBarSection> {
    public SingleSectionAdapter(BottomBarSection section) {
        setItems(Collections.singletonList(section));
    }

    public BottomBarSection section() {
        return getItem(0);
    }

    @Override
    protected CharSequence titleOf(BottomBarSection item) {
        return item.getDisplayName();
    }
}

package drawer;

import ads.SectionAdData;
import sections.BottomBarSection;
import ui.ListItemsAdapter;

/** Sections reached through a parent section, with the parent's ad data. */
public class LinkSectionAdapter extends ListItemsAdapter<BottomBarSection> {
    private final SectionAdData adData;

    public LinkSectionAdapter(SectionAdData adData) {
        this.adData = adData;
    }

    public SectionAdData adData() {
        return adData;
    }

    @Override
    protected CharSequence titleOf(BottomBarSection item) {
        return item.getDisplayName();
    }
}

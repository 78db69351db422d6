package drawer;

import navfeed.NavItem;
import sections.BottomBarSection;

/** The screen that hosts the drawer. */
public interface NavigationCallback {
    void closeDrawer();

    void onNavItemSelected(NavItem item);

    /** True when the screen opened the section itself. */
    boolean onSectionSelected(BottomBarSection section);

    boolean isOnHome();
}

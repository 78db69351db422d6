/*
 * Tests how SectionTabLayout builds tabs from the ids in SectionListProvider and the sections in
 * MasterData's section store. Selecting a tab opens that section in a new activity, and the parent
 * is hidden when tabs are off. The config flag and the id list are shared singletons, so tearDown
 * turns the flag off and empties the list. tabs() wraps the activity in a MaterialComponents
 * theme, which TabLayout requires, and adds the tabs to a parent whose visibility can be checked.
 */
package com.ixvevel.np.shared.ui.fragment.home.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import managers.MasterData;
import managers.SectionListProvider;
import managers.SectionManager;
import sections.BottomBarSection;

@RunWith(RobolectricTestRunner.class)
public class SectionTabLayoutTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        SectionManager.getMasterData(activity).getConfig().setSectionTabEnabled(false);
        SectionListProvider.getInstance(activity).setSectionIds(List.of());
    }

    private SectionTabLayout tabs() {
        ContextThemeWrapper themed = new ContextThemeWrapper(activity,
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        SectionTabLayout tabs = new SectionTabLayout(themed, null);
        FrameLayout parent = new FrameLayout(themed);
        parent.addView(tabs);
        return tabs;
    }

    @Test
    public void oneTabPerShownSectionAndATapOpensIt() {
        MasterData data = SectionManager.getMasterData(activity);
        data.getConfig().setSectionTabEnabled(true);
        data.getSectionStore().putSection(new BottomBarSection("Home-01", "Home"));
        data.getSectionStore().putSection(new BottomBarSection("A", "Section A"));
        BottomBarSection hidden = new BottomBarSection("H", "Hidden");
        hidden.setHidden(true);
        data.getSectionStore().putSection(hidden);
        // Four ids give two tabs: the hidden section H and the id "unknown", which has no stored
        // section, are both skipped.
        SectionListProvider.getInstance(activity).setSectionIds(List.of("Home-01", "A", "H", "unknown"));

        SectionTabLayout tabs = tabs();
        tabs.populateTabs();
        assertEquals(2, tabs.getTabCount());

        // Selecting the second tab starts an activity with extras sectionId "A" and source
        // "webviewother".
        tabs.getTabAt(1).select();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("A", opened.getStringExtra("sectionId"));
        assertEquals("webviewother", opened.getStringExtra("source"));
    }

    @Test
    public void tabsOffHideTheParent() {
        // The flag is off by default, as tearDown leaves it, so populating hides the parent view.
        SectionTabLayout tabs = tabs();
        tabs.populateTabs();
        assertEquals(View.GONE, ((View) tabs.getParent()).getVisibility());
    }
}

/*
 * Tests HomeBottomNavigationView, which fills up to five fixed slots from a BottomBarSection list.
 * The tests cover the selected and unselected text colours, a fallback icon when no URLs are set,
 * matching a section to switch the home screen, the Briefs hint toast, and hiding the bar on an
 * empty list. Each test puts the bar in the activity's content. sections() builds sections named
 * "<id> name", each with selected, dark and plain icon URLs.
 */
package com.ixvevel.np.shared.ui.fragment.home.newHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevel.np.shared.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import home.HomeFragment;
import prefs.PreferenceHelper;
import sections.BottomBarSection;
import utils.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeBottomNavigationViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private HomeBottomNavigationView bar() {
        HomeBottomNavigationView bar = new HomeBottomNavigationView(activity, null);
        activity.setContentView(bar);
        return bar;
    }

    private static List<BottomBarSection> sections(String... ids) {
        List<BottomBarSection> list = new ArrayList<>();
        for (String id : ids) {
            BottomBarSection section = new BottomBarSection(id, id + " name");
            // The URLs are never loaded in these tests; they only give each section a non-empty
            // set of icons.
            section.setIconUrls("https://h/" + id + "/selected.png", "https://h/" + id + "/dark.png", "https://h/" + id + ".png");
            list.add(section);
        }
        return list;
    }

    @Test
    public void showsOneSlotPerSectionAndMarksTheSelectedOne() {
        HomeBottomNavigationView bar = bar();
        // Three sections fill the first three slots, and the fourth and fifth are gone. Each slot
        // shows the section name as text and carries the section id as a tag under
        // epaper_tag_value.
        bar.setSections(sections("Home-01", "Briefs-01", "Video-01"), v -> { });

        assertEquals(View.VISIBLE, bar.findViewById(R.id.third_bottom_bar).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.forth_bottom_bar).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.fifth_bottom_bar).getVisibility());
        TextView second = bar.findViewById(R.id.second_bottom_bar_text);
        assertEquals("Briefs-01 name", second.getText().toString());
        assertEquals("Briefs-01", bar.findViewById(R.id.second_bottom_bar).getTag(R.id.epaper_tag_value));

        // The selected slot's text turns #ed1c24, and the others use #6a6c6a.
        bar.setSelectedIndex(1);
        assertEquals(Color.parseColor("#ed1c24"), second.getCurrentTextColor());
        assertEquals(Color.parseColor("#6a6c6a"), ((TextView) bar.findViewById(R.id.first_bottom_bar_text)).getCurrentTextColor());
    }

    @Test
    public void aSectionWithoutIconUrlsShowsTheSlotsOwnIcon() throws Exception {
        HomeBottomNavigationView bar = bar();
        List<BottomBarSection> list = sections("Briefs-01");
        // A section parsed from JSON with only an id and a name has no icon URLs, so the first
        // slot shows the btm_news_default drawable.
        list.add(0, BottomBarSection.from(new JSONObject("{\"id\":\"Home-01\",\"name\":\"Home\"}")));
        bar.setSections(list, v -> { });

        assertEquals(View.VISIBLE, bar.findViewById(R.id.second_bottom_bar).getVisibility());
        ImageView icon = bar.findViewById(R.id.first_bottom_bar_icon);
        assertEquals(R.drawable.btm_news_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void selectingASectionSwitchesTheHomeScreen() {
        HomeBottomNavigationView bar = bar();
        bar.setSections(sections("Home-01", "Briefs-01", "Video-01"), v -> { });
        HomeFragment home = new HomeFragment();
        List<String> selected = new ArrayList<>();
        home.setBottomBarListener((id, fromUser) -> selected.add(id + " " + fromUser));

        // Matching ignores case: "briefs-01" finds the "Briefs-01" slot, and the listener gets the
        // stored id with fromUser false. An unknown id returns false and calls nothing.
        assertTrue(bar.selectSection(new BottomBarSection("briefs-01", "x"), home));
        assertFalse(bar.selectSection(new BottomBarSection("Other-01", "x"), home));
        assertEquals(List.of("Briefs-01 false"), selected);
    }

    @Test
    public void anEmptyListHidesTheBarAndAShownBarHintsAtBriefs() {
        HomeBottomNavigationView bar = bar();
        bar.setSections(sections("Home-01", "Briefs-01"), v -> { });
        // With a Briefs section shown, the hint shows the toast "Catch up fast: tap Briefs".
        bar.updateBriefsHint();
        assertEquals("Catch up fast: tap Briefs", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceHelper.getPreferences(activity).getBoolean(ViewUtils.getPreferenceKey(activity), true));

        // An empty list hides the whole bar, not just its slots.
        bar.setSections(sections(), v -> { });
        assertEquals(View.GONE, bar.getVisibility());
    }
}

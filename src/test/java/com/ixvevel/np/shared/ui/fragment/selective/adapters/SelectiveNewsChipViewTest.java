/*
 * Robolectric tests for SelectiveNewsChipView. Each test inflates the chip layout, binds a
 * six-section ChipModel with an initial selection and an optional save callback, then toggles
 * chips in the ChipGroup and presses the done view. The allowed selection size comes from the
 * SelectiveNewsText placed on the shared translations before inflating, and tearDown clears that
 * text again. The tests check the callback, the "selectiveNewsChips" preference, the toasts and
 * Companion.updateSavedSelection.
 */
package com.ixvevel.np.shared.ui.fragment.selective.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ixvevel.np.shared.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import chips.ChipModel;
import managers.SectionManager;
import prefs.PreferenceHelper;
import sections.BottomBarSection;
import translations.SelectiveNewsText;

@RunWith(RobolectricTestRunner.class)
public class SelectiveNewsChipViewTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets its own started activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        // The translations are reached through SectionManager and outlive one test, so the text is
        // reset to null; otherwise a later test such as the no-text one would still see the 2 to 5
        // bounds.
        SectionManager.getTranslations(activity).setSelectiveNewsText(null);
    }

    /**
     * The LinkedHashMap keeps insertion order k1..k6, and the tests index chips in that order, so
     * child i stands for section k(i+1); for example, child 5 is k6.
     */
    private static ChipModel model() {
        Map<String, BottomBarSection> sections = new LinkedHashMap<>();
        for (int i = 1; i <= 6; i++) {
            sections.put("k" + i, new BottomBarSection("k" + i, "Section " + i));
        }
        return new ChipModel(sections);
    }

    @Test
    public void keepsTheSelectionWithinItsBoundsAndSavesIt() {
        // The two numbers are the bounds that the two messages name: at least 2 and at most 5
        // selected sections.
        SectionManager.getTranslations(activity).setSelectiveNewsText(new SelectiveNewsText(
                "Pick", "Change later", "Done", 2, 5, "Pick at least 2", "Pick at most 5"));
        SelectiveNewsChipView view = (SelectiveNewsChipView) LayoutInflater.from(activity)
                .inflate(R.layout.selective_news_chip_view, null);
        List<Set<String>> saved = new ArrayList<>();
        view.bind(model(), Set.of("k1"), saved::add);

        ChipGroup group = view.findViewById(R.id.sectionChipGroup);
        // Children 1 to 4 are k2..k5, which together with the preselected k1 make five, exactly
        // the maximum.
        for (int i = 1; i < 5; i++) {
            ((Chip) group.getChildAt(i)).setChecked(true);
        }
        // A valid selection is handed to the callback once and is also written to the preferences
        // under "selectiveNewsChips".
        view.findViewById(R.id.chipSelectionDoneView).performClick();
        Set<String> expected = Set.of("k1", "k2", "k3", "k4", "k5");
        assertEquals(List.of(expected), saved);
        assertEquals(expected, PreferenceHelper.getPreferences(activity).getStringSet("selectiveNewsChips", null));

        ((Chip) group.getChildAt(5)).setChecked(true);
        // Checking k6 would make six, one over the maximum of 5, so the view unchecks it again and
        // shows the maximum toast.
        assertFalse(((Chip) group.getChildAt(5)).isChecked());
        assertEquals("Pick at most 5", ShadowToast.getTextOfLatestToast());
        ((Chip) group.getChildAt(0)).setChecked(false);
        // With k1 unchecked, four remain, which is within 2..5, so a second save follows and lands
        // at index 1.
        view.findViewById(R.id.chipSelectionDoneView).performClick();
        assertEquals(Set.of("k2", "k3", "k4", "k5"), saved.get(1));
    }

    @Test
    public void withoutSelectiveNewsTextAChipStillToggles() {
        SelectiveNewsChipView view = (SelectiveNewsChipView) LayoutInflater.from(activity)
                .inflate(R.layout.selective_news_chip_view, null);
        // No SelectiveNewsText is set and the callback is null, yet checking a second chip still
        // takes effect.
        view.bind(model(), Set.of("k1"), null);
        Chip chip = (Chip) ((ChipGroup) view.findViewById(R.id.sectionChipGroup)).getChildAt(1);
        chip.setChecked(true);
        assertTrue(chip.isChecked());
    }

    @Test
    public void tooFewIsRefusedAndTheSavedSelectionFollowsTheModel() {
        SectionManager.getTranslations(activity).setSelectiveNewsText(new SelectiveNewsText(
                "Pick", "Change later", "Done", 2, 5, "Pick at least 2", "Pick at most 5"));
        SelectiveNewsChipView view = (SelectiveNewsChipView) LayoutInflater.from(activity)
                .inflate(R.layout.selective_news_chip_view, null);
        List<Set<String>> saved = new ArrayList<>();
        view.bind(model(), Set.of("k1"), saved::add);
        // Only k1 is selected, and 1 is below the minimum of 2, so done shows the minimum toast
        // and the callback never runs.
        view.findViewById(R.id.chipSelectionDoneView).performClick();
        assertEquals("Pick at least 2", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved.size());

        // The stored set names "gone", which the model lacks; updateSavedSelection keeps only keys
        // the model has, so it returns {k2}. A null context gives null.
        PreferenceHelper.getPreferences(activity).edit().putStringSet("selectiveNewsChips", Set.of("k2", "gone")).apply();
        assertEquals(Set.of("k2"), SelectiveNewsChipView.Companion.updateSavedSelection(activity, model()));
        assertNull(SelectiveNewsChipView.Companion.updateSavedSelection(null, model()));
    }
}

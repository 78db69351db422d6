/*
 * One test of SectionChipViewNew, inflated from section_chip_view. It checks when the chips are
 * visible, that a tap hands the tapped section to the callback, and that clearAdapter detaches the
 * list's adapter. The view is set as the activity content, so it has a window to lay out in.
 */
package com.ixvevel.np.shared.ui.fragment.home.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.shared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import sections.BottomBarSection;

@RunWith(RobolectricTestRunner.class)
public class SectionChipViewNewTest {

    @Test
    public void showsTheChipsOnlyOnceItHasSomeAndTapsHandThemOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SectionChipViewNew view = (SectionChipViewNew) LayoutInflater.from(activity)
                .inflate(R.layout.section_chip_view, null);
        activity.setContentView(view);
        List<String> tapped = new ArrayList<>();

        // Before initRecyclerView, one section leaves the view visible. initRecyclerView then
        // hides it again, and an empty list keeps it hidden.
        view.updateChips(List.of(new BottomBarSection("a", "A")));
        assertEquals(View.VISIBLE, view.getVisibility());
        view.initRecyclerView(section -> {
            tapped.add(section.getSectionId());
            return Unit.INSTANCE;
        });
        assertEquals(View.GONE, view.getVisibility());
        view.updateChips(List.of());
        assertEquals(View.GONE, view.getVisibility());

        // Two sections make the view visible again.
        view.updateChips(List.of(new BottomBarSection("a", "A"), new BottomBarSection("b", "B")));
        assertEquals(View.VISIBLE, view.getVisibility());
        RecyclerView list = view.findViewById(R.id.sectionChipsRecycleView);
        // The list is measured and laid out by hand, so the RecyclerView creates child views that
        // can be clicked. Clicking child 1 reports "b".
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        list.getChildAt(1).performClick();
        assertEquals(List.of("b"), tapped);

        view.clearAdapter();
        assertNull(list.getAdapter());
    }
}

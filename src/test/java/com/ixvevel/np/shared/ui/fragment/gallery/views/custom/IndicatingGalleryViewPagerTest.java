/*
 * Tests the indicator row of IndicatingGalleryViewPager. The row is the pager's first child, and
 * it holds one slot per dot. Each slot's inner view has the class HighlightDot only for the lit
 * page. The mdpi qualifier makes one dp equal one pixel, so a slot width reads as 15.
 */
package com.ixvevel.np.shared.ui.fragment.gallery.views.custom;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi")
public class IndicatingGalleryViewPagerTest {

    private final IndicatingGalleryViewPager pager =
            new IndicatingGalleryViewPager(RuntimeEnvironment.getApplication(), null);

    private ViewGroup row() {
        return (ViewGroup) pager.getChildAt(0);
    }

    /**
     * Returns the index of the first slot whose inner view is a HighlightDot, or -1 when no dot is
     * lit.
     */
    private int highlighted() {
        for (int i = 0; i < row().getChildCount(); i++) {
            String name = ((ViewGroup) row().getChildAt(i)).getChildAt(0).getClass().getSimpleName();
            if (name.equals("HighlightDot")) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void oneDotPerRealPageWithTheSelectedOneLit() {
        pager.setPageCount(5, 5);
        assertEquals(5, row().getChildCount());
        assertEquals(15, row().getChildAt(0).getLayoutParams().width);
        assertEquals(0, highlighted());

        // Position 6, with five real pages, lights dot 1.
        pager.updateIndicators(6);
        assertEquals(1, highlighted());

        // The second argument sets the dot count: 10 pages with 3 real ones give 3 dots, and a
        // single page leaves the pager with no row at all.
        pager.setPageCount(10, 3);
        assertEquals(3, row().getChildCount());
        pager.setPageCount(1, 1);
        assertEquals(0, pager.getChildCount());
    }
}

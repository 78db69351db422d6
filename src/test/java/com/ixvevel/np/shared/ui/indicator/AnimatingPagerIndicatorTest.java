/*
 * Robolectric tests for AnimatingPagerIndicator, a row of dots with a slider view that tracks a
 * ViewPager. pager() builds a pager whose adapter shows plain Views. besidePager() puts the pager
 * (400×400 px) and the indicator in the activity's content so both get laid out. Each test calls
 * setViewPager, then checks the dot count, the slider's left margin and the translations after
 * jumps, drags or a late adapter. Tests run at mdpi, so dp and px match.
 */
package com.ixvevel.np.shared.ui.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.shared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi")
public class AnimatingPagerIndicatorTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The adapter adds one empty View per page and removes it on destroy; isViewFromObject matches
     * by identity because the page object is the view itself.
     */
    private ViewPager pager(int pages) {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        return pager;
    }

    /** A new indicator under the 400 px pager, both shown as the activity's content. */
    private AnimatingPagerIndicator besidePager(ViewPager pager) {
        AnimatingPagerIndicator indicator = new AnimatingPagerIndicator(activity, null);
        LinearLayout root = new LinearLayout(activity);
        root.addView(pager, 400, 400);
        root.addView(indicator);
        activity.setContentView(root);
        return indicator;
    }

    @Test
    public void oneDotPerPageAndTheSliderFollowsAJump() {
        ViewPager pager = pager(4);
        AnimatingPagerIndicator indicator = besidePager(pager);

        // The indicator is attached after the pager is already in the layout with its adapter.
        indicator.setViewPager(pager, false, null);
        LinearLayout dots = indicator.findViewById(R.id.dot_layout);
        View slider = indicator.findViewById(R.id.slider);
        assertEquals(4, dots.getChildCount());
        // With four pages there are four dots, and the slider starts 28 px in from the left.
        assertEquals(28, ((ViewGroup.MarginLayoutParams) slider.getLayoutParams()).leftMargin);

        pager.setCurrentItem(3, false);
        // A second of looper time lets the slider's animation to the new page finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Three steps of 8 px from page 0 to page 3 give 24 px.
        assertEquals(24f, slider.getTranslationX(), 0.01);
    }

    @Test
    public void onePageHidesTheDotsAndManyPagesShowFourteen() {
        AnimatingPagerIndicator indicator = new AnimatingPagerIndicator(activity, null);
        indicator.setViewPager(pager(1), false, null);
        // A single page hides both the dot row and the slider.
        assertEquals(View.GONE, indicator.findViewById(R.id.dot_layout).getVisibility());
        assertEquals(View.GONE, indicator.findViewById(R.id.slider).getVisibility());

        indicator.setViewPager(pager(12), false, null);
        // Twelve pages show fourteen dots, and the slider's left margin drops to 8 px.
        assertEquals(14, ((LinearLayout) indicator.findViewById(R.id.dot_layout)).getChildCount());
        assertEquals(8, ((ViewGroup.MarginLayoutParams) indicator.findViewById(R.id.slider).getLayoutParams()).leftMargin);
    }

    @Test
    public void aForwardDragPastSlotEightMovesTheSlider() {
        ViewPager pager = pager(12);
        AnimatingPagerIndicator indicator = besidePager(pager);
        indicator.setViewPager(pager, false, null);
        shadowOf(Looper.getMainLooper()).idle();      // laid out, so fake drags scroll the pager
        pager.setCurrentItem(8, false);
        // Page 8 is the start point, so the drag that follows runs from slot 8 toward slot 9.
        shadowOf(Looper.getMainLooper()).idle();

        View dots = indicator.findViewById(R.id.dot_layout);
        View slider = indicator.findViewById(R.id.slider);
        pager.beginFakeDrag();
        // On the 400 px pager, 100 px is a quarter page, so the page offset is about 0.25.
        pager.fakeDragBy(-100);       // toward page 9: position stays 8 while the offset grows
        // The dot row itself does not shift during this drag.
        assertEquals(0f, dots.getTranslationX(), 0.01);
        assertTrue(slider.getTranslationX() > 8 * 8);      // past slot 8; one step is 8 px at mdpi
        // Ends the fake drag so the pager settles and leaves drag mode.
        pager.endFakeDrag();
    }

    @Test
    public void anAdapterSetAfterSetViewPager() {
        ViewPager pager = pager(4);
        PagerAdapter adapter = pager.getAdapter();
        // The adapter is removed before setViewPager and set again afterwards, so the indicator
        // has to follow the pager's later adapter.
        pager.setAdapter(null);
        AnimatingPagerIndicator indicator = besidePager(pager);
        indicator.setViewPager(pager, false, null);
        pager.setAdapter(adapter);

        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same jump to page 3 still gives 3 × 8 px = 24 px, so the indicator tracks the
        // adapter set after attaching.
        assertEquals(24f, indicator.findViewById(R.id.slider).getTranslationX(), 0.01);
    }
}

/*
 * Tests StickyAdView, which takes an ad view from its current parent, shows it for the sticky
 * duration held in SectionManager, then removes it and hides itself. The duration is shared state,
 * so tearDown sets it back to 0 after each test.
 */
package com.ixvevel.np.shared.ui.ads.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import managers.SectionManager;

@RunWith(RobolectricTestRunner.class)
public class StickyAdViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        SectionManager.getInstance(activity).setStickyAdDuration(0);
    }

    @Test
    public void showsTheAdForItsDurationThenHides() {
        SectionManager.getInstance(activity).setStickyAdDuration(5);
        StickyAdView sticky = new StickyAdView(activity, null);
        activity.setContentView(sticky);
        FrameLayout oldParent = new FrameLayout(activity);
        View ad = new View(activity);
        oldParent.addView(ad);

        // showView reparents the ad: it leaves oldParent, which ends up empty, and becomes the
        // sticky view's child.
        sticky.showView(ad);
        assertSame(sticky, ad.getParent());
        assertEquals(0, oldParent.getChildCount());
        assertEquals(View.VISIBLE, sticky.getVisibility());

        // Idling for the configured 5 seconds empties and hides the sticky view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, sticky.getChildCount());
        assertEquals(View.GONE, sticky.getVisibility());
    }

    @Test
    public void anAttachedAdOrNoDurationShowsNothing() {
        // With duration 0, as tearDown leaves it, showView adds nothing.
        StickyAdView sticky = new StickyAdView(activity, null);
        sticky.showView(new View(activity));
        assertEquals(0, sticky.getChildCount());

        SectionManager.getInstance(activity).setStickyAdDuration(5);
        // Once the view is marked attached, even a 5-second duration shows nothing, and the view
        // stays gone.
        sticky.setViewAttached(true);
        sticky.showView(new View(activity));
        assertEquals(0, sticky.getChildCount());
        assertEquals(View.GONE, sticky.getVisibility());
    }
}

/*
 * Checks how the custom widgets measure and handle touch under Robolectric, mostly without
 * attaching them to a window. Views that take a height ratio are measured with an exact width and
 * an unspecified height, so their height can come only from width times ratio. Several of them
 * also write that height back into their layout params. Other tests cover the image view's fade
 * between bitmaps, the pager's swipe switch and the web view's horizontal scroll claim.
 */
package com.ixvevel.np.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreWidgetsTest {

    /**
     * Exact 1080 px width that each ratio multiplies.
     */
    private static final int WIDTH_1080 = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
    /**
     * Unspecified height leaves the ratio as the only source of the measured height.
     */
    private static final int ANY = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Gives the view match-parent width and wrap-content height params, which the ratio views then
     * update with their computed height.
     */
    private <V extends View> V wrapped(V view) {
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Test
    public void networkImageViewSizesByRatioAndFadesInNewBitmaps() {
        NPNetworkImageView view = wrapped(new NPNetworkImageView(activity, null));
        view.setHeightRatio(.75f);
        // 400 px width times 0.75 gives 300 px, expected both as the measured height and in the
        // layout params.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), ANY);
        assertEquals(300, view.getMeasuredHeight());
        assertEquals(300, view.getLayoutParams().height);

        view.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Setting a second bitmap over the first is expected to produce a two-layer
        // TransitionDrawable, fading from the old image to the new one.
        view.setImageBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        assertTrue(view.getDrawable() instanceof TransitionDrawable);
        assertEquals(2, ((TransitionDrawable) view.getDrawable()).getNumberOfLayers());

        // With the transition skipped, the new bitmap is set directly as a BitmapDrawable.
        view.setSkipTransition(true);
        view.setImageBitmap(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void ratioViewsTakeWidthTimesRatioAsHeight() {
        CustomFrameLayout frame = wrapped(new CustomFrameLayout(activity, null));
        frame.setHeightRatio(.5625f);
        frame.measure(WIDTH_1080, ANY);
        // 1080 times 0.5625 is 607.5, and the expected 607 shows that the fraction is dropped.
        assertEquals(607, frame.getMeasuredHeight());

        CustomImageView image = wrapped(new CustomImageView(activity, null));
        image.setHeightRatio(.5f);
        image.measure(WIDTH_1080, ANY);
        assertEquals(540, image.getMeasuredHeight());
        assertEquals(540, image.getLayoutParams().height);

        RatioControlledRelativeLayout relative = wrapped(new RatioControlledRelativeLayout(activity, null));
        // The relative layout gets a 10 by 10 child, but its height still comes from the ratio:
        // 1080 times 0.5 gives 540.
        relative.addView(new View(activity), new ViewGroup.LayoutParams(10, 10));
        relative.setHeightRatio(.5f);
        relative.measure(WIDTH_1080, ANY);
        assertEquals(540, relative.getMeasuredHeight());
        assertEquals(540, relative.getLayoutParams().height);

        SwipeControlledViewPager pager = wrapped(new SwipeControlledViewPager(activity, null));
        pager.setHeightRatio(.5f);
        pager.measure(WIDTH_1080, ANY);
        assertEquals(540, pager.getMeasuredHeight());

        // Without a ratio the views measure as usual.
        CustomImageView plain = wrapped(new CustomImageView(activity, null));
        plain.measure(WIDTH_1080, ANY);
        // With no ratio and no drawable, the image view measures as usual, to a height of zero.
        assertEquals(0, plain.getMeasuredHeight());
    }

    @Test
    public void disabledSwipeIgnoresDrags() {
        SwipeControlledViewPager pager = new SwipeControlledViewPager(activity, null);
        // Two pages give the pager content to drag across.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        activity.setContentView(pager, new ViewGroup.LayoutParams(1080, 600));
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // A down event at 500, 300, inside the 1080 by 600 pager.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 300, 0);

        // The enabled pager consumes the down event; once swipes are disabled it neither handles
        // nor intercepts the same event.
        assertTrue(pager.onTouchEvent(down));
        pager.setSwipeDisabled(true);
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
    }

    @Test
    public void webViewClaimsHorizontalScrollOnlyWhenEnabled() {
        CustomWebView webView = new CustomWebView(activity, null);
        // Horizontal scrolling is refused by default and is claimed in both directions after
        // enabling.
        assertFalse(webView.canScrollHorizontally(1));
        webView.setScrollEnabled(true);
        assertTrue(webView.canScrollHorizontally(1));
        assertTrue(webView.canScrollHorizontally(-1));
    }
}

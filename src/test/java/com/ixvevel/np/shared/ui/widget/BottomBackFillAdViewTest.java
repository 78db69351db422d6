/*
 * Checks that BottomBackFillAdView reads its ad units from the section config and shows a
 * delivered banner with a close icon. It also checks that the banner is refreshed only while the
 * view is attached and that each failed load falls back to the next unit. A close skips the
 * primary unit, and nothing is requested while ads are off.
 */
package com.ixvevel.np.shared.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ixvevel.np.shared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import al.AdItemHolder;
import al.AdStateStore;
import hh.AdFetchResult;
import lg.AdConfigEntry;
import lg.AdConfigSet;
import managers.SectionManager;

@RunWith(RobolectricTestRunner.class)
public class BottomBackFillAdViewTest extends AdSlotTestBase {

    /**
     * Config index 0 gets a 30-second refresh and units P, S and T. The config is stored in the
     * SectionManager singleton before inflation, and the view is attached so that its refresh can
     * run.
     */
    private BottomBackFillAdView slot() {
        AdConfigSet set = new AdConfigSet(true);
        set.setRefreshInterval(0, 30);
        set.putEntry(0, null, new AdConfigEntry("P", 1, "S", 4, "T"));
        SectionManager.getInstance(activity).setAdFetchResult(new AdFetchResult(set));
        BottomBackFillAdView view = (BottomBackFillAdView) LayoutInflater.from(activity)
                .inflate(R.layout.ad_bottom_backfill, null);
        activity.setContentView(view);
        return view;
    }

    @Test
    public void showsThePrimaryBannerAndRefreshesIt() {
        BottomBackFillAdView view = slot();
        // The view stays GONE from the first request until an ad arrives.
        view.init(new AdStateStore(), "sec", "/unit", 0);
        assertEquals("P", last().getAdUnitId());
        assertEquals(View.GONE, view.getVisibility());

        AdManagerAdView banner = new AdManagerAdView(activity);
        last().deliverAdManagerAdView(banner);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.closeIcon).getVisibility());
        assertSame(view.findViewById(R.id.containerId), banner.getParent());

        // While detached for a full 30-second interval no second request is made; once
        // re-attached, the next interval requests P again, giving two loads.
        activity.setContentView(new View(activity));   // off the screen nothing is refreshed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, loaders.size());
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, loaders.size());
        assertEquals("P", last().getAdUnitId());
    }

    @Test
    public void fallsBackThroughItsTiers() {
        BottomBackFillAdView view = slot();
        AdStateStore store = new AdStateStore();
        view.init(store, "sec", "/unit", 0);
        // Each noFill fails the latest loader and the request moves to the next unit: P, then S,
        // then T.
        noFill();
        assertEquals("S", last().getAdUnitId());
        noFill();
        assertEquals("T", last().getAdUnitId());
        // A native ad from unit T is rendered as the container's only child and, unlike the
        // banner, shows no close icon.
        last().deliverNativeAd(nativeAd());

        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.closeIcon).getVisibility());
        ViewGroup container = view.findViewById(R.id.containerId);
        assertEquals(1, container.getChildCount());
        // The store keeps this view's ad states by unit id, here T, and the holder gives back the
        // item the tap handler uses.
        AdItemHolder holder = (AdItemHolder) store.getAdStates(view).get("T").getValue();
        assertEquals("https://ad.example/landing", tapOpens(container.getChildAt(0), AdItemHolder.getItem(holder.getItemResponse())));
    }

    @Test
    public void closingSkipsThePrimaryAndAdsOffDoNothing() {
        BottomBackFillAdView view = slot();
        view.init(new AdStateStore(), "sec", "/unit", 0);
        last().deliverAdManagerAdView(new AdManagerAdView(activity));
        // Closing a shown primary banner hides the view and at once requests S.
        view.findViewById(R.id.closeIcon).performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("S", last().getAdUnitId());

        // With ads off, a fresh slot's init records no load at all.
        jh.AppConfig.adsEnabled = false;
        int sent = loaders.size();
        slot().init(new AdStateStore(), "sec", "/unit", 0);
        assertTrue(loaders.size() == sent);
    }
}

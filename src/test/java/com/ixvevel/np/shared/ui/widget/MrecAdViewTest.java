/*
 * Checks that MrecAdView shows a placeholder until the first unit's banner arrives, then the
 * banner. On no fill it falls back to the second unit's native item ad and stores it. Binding the
 * same view again shows that ad without a new request.
 */
package com.ixvevel.np.shared.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ixvevel.np.shared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import al.AdItemHolder;
import al.AdStateStore;
import lg.AdConfigEntry;

@RunWith(RobolectricTestRunner.class)
public class MrecAdViewTest extends AdSlotTestBase {

    /**
     * The view requests u1 first and u2 after a no fill, as the tests below show.
     */
    private final AdConfigEntry entry = new AdConfigEntry(null, 1, "u1", 4, "u2");

    private MrecAdView load(AdStateStore store) {
        MrecAdView view = (MrecAdView) LayoutInflater.from(activity).inflate(R.layout.ad_mrec_view, null);
        view.loadAdWithConfig(store, entry, "pk", "https://page", true, false, 3);
        return view;
    }

    @Test
    public void showsThePlaceholderThenTheBanner() {
        MrecAdView view = load(new AdStateStore());
        // ad250 shows while loading; ll_parent, which receives the ad, stays GONE until one
        // arrives.
        assertEquals(View.VISIBLE, view.findViewById(R.id.ad250).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ll_parent).getVisibility());
        assertEquals("u1", last().getAdUnitId());

        last().deliverAdManagerAdView(new AdManagerAdView(activity));
        ViewGroup parent = view.findViewById(R.id.ll_parent);
        assertEquals(View.VISIBLE, parent.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ad250).getVisibility());
        assertEquals(1, parent.getChildCount());
    }

    @Test
    public void noFillFallsToTheItemAdAndALoadedAdIsKept() {
        AdStateStore store = new AdStateStore();
        MrecAdView view = load(store);
        noFill();
        assertEquals("u2", last().getAdUnitId());
        last().deliverNativeAd(nativeAd());
        ViewGroup parent = view.findViewById(R.id.ll_parent);
        assertEquals(1, parent.getChildCount());
        // The store key 3u2 joins the last argument of loadAdWithConfig, 3, with the unit id u2.
        AdItemHolder holder = (AdItemHolder) store.getEntries(view).get("3u2").getValue();
        assertEquals("https://ad.example/landing", tapOpens(parent.getChildAt(0), AdItemHolder.getItem(holder.getItemResponse())));

        // The same view bound again shows its stored ad without asking anew.
        int sent = loaders.size();
        view.loadAdWithConfig(store, entry, "pk", "https://page", true, false, 3);
        // No new loader is recorded, and ll_parent is visible at once.
        assertEquals(sent, loaders.size());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_parent).getVisibility());
    }
}

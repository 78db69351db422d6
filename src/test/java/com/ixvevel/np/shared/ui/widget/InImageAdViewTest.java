/*
 * Checks that InImageAdView requests the in-image unit set in SectionManager once per key and
 * keeps each key's response in the AdStateStore under its map key. The view shows only the
 * response for the key it was last asked for.
 */
package com.ixvevel.np.shared.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;

import com.ixvevel.colombia.android.service.AdView;
import com.ixvevel.np.shared.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import al.AdStateStore;
import managers.SectionManager;

@RunWith(RobolectricTestRunner.class)
public class InImageAdViewTest extends AdSlotTestBase {

    /**
     * The slot lives in the SectionManager singleton, so it is cleared to keep later tests from
     * seeing it.
     */
    @After
    public void noSlot() {
        SectionManager.getInstance(activity).setInImageAdSlot(null);
    }

    private InImageAdView view() {
        SectionManager.getInstance(activity).setInImageAdSlot("slot");
        InImageAdView view = (InImageAdView) LayoutInflater.from(activity).inflate(R.layout.ad_in_image, null);
        view.configure(activity, "mapKey");
        return view;
    }

    @Test
    public void requestsOncePerKeyAndShowsTheItemOfTheCurrentKey() {
        AdStateStore store = new AdStateStore();
        InImageAdView view = view();
        view.loadAd("k1", store);
        assertEquals(View.GONE, view.getVisibility());
        // Before delivery, the entry for k1 already exists with a false key while its request is
        // outstanding.
        Map.Entry<Boolean, Object> pending = store.getResponseMap("mapKey").get("k1");
        assertFalse(pending.getKey());
        assertEquals("slot", last().getAdUnitId());

        view.loadAd("k2", store);
        // The ad for k1 arrives while k2 is the current key, so the view stays hidden.
        loaders.get(0).deliverNativeAd(nativeAd());
        assertEquals(View.GONE, view.getVisibility());

        // Going back to k1 reuses the stored response, so the loader count stays at two (one per
        // key) and the view shows the item stored for k1.
        view.loadAd("k1", store);
        assertEquals(2, loaders.size());
        assertEquals(View.VISIBLE, view.getVisibility());
        AdView frame = view.findViewById(R.id.ll_ctn_content);
        assertSame(store.getResponseMap("mapKey").get("k1").getValue(), frame.getItem());

        view.findViewById(R.id.closeIcon).performClick();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void aTapOnTheShownAdReachesItsClickHandler() {
        InImageAdView view = view();
        view.loadAd("k1", new AdStateStore());
        last().deliverNativeAd(nativeAd());
        AdView frame = view.findViewById(R.id.ll_ctn_content);
        assertEquals("https://ad.example/landing", tapOpens(frame, frame.getItem()));
    }

    @Test
    public void aFailedKeyStaysHiddenAndNoSlotAsksForNothing() {
        AdStateStore store = new AdStateStore();
        InImageAdView view = view();
        view.loadAd("k1", store);
        noFill();
        // A failed key is not requested again and keeps a null value.
        view.loadAd("k1", store);
        assertEquals(1, loaders.size());
        assertNull(store.getResponseMap("mapKey").get("k1").getValue());

        // With no slot set, loadAd sends nothing, so the count stays at one.
        SectionManager.getInstance(activity).setInImageAdSlot(null);
        InImageAdView off = (InImageAdView) LayoutInflater.from(activity).inflate(R.layout.ad_in_image, null);
        off.configure(activity, "other");
        off.loadAd("k1", store);
        assertEquals(1, loaders.size());
    }
}

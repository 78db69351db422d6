/*
 * Lets each test answer the ad loads of ad slot views by hand. Before each test it starts an
 * activity, turns ads on and installs a load handler that records every AdLoader in order. After
 * the test it removes the handler and turns ads off. Subclasses drive the recorded loaders through
 * last(), noFill(), tapOpens() and nativeAd().
 */
package com.ixvevel.np.shared.ui.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ixvevel.colombia.android.service.Item;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import jh.AppConfig;

/** Holds the ad loads of a test so that it answers them itself. */
public abstract class AdSlotTestBase {
    protected final List<AdLoader> loaders = new ArrayList<>();
    protected Activity activity;

    @Before
    public void holdLoads() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.adsEnabled = true;
        // The handler only stores the loader, so nothing answers a request until a test calls
        // failLoad or a deliver method on it.
        AdLoader.setLoadHandler((loader, request) -> loaders.add(loader));
    }

    @After
    public void releaseLoads() {
        // The handler and AppConfig.adsEnabled are static, so both are reset here or the next test
        // would inherit them.
        AdLoader.setLoadHandler(null);
        AppConfig.adsEnabled = false;
    }

    protected AdLoader last() {
        // With no recorded load the index is -1, and get throws IndexOutOfBoundsException.
        return loaders.get(loaders.size() - 1);
    }

    protected void noFill() {
        last().failLoad(new LoadAdError(3, "No fill."));
    }

    /** Gives the shown item a landing page, taps its view and returns the page that opened. */
    protected String tapOpens(View shown, Object item) {
        ((Item) item).setClickUrl("https://ad.example/landing");
        shown.performClick();
        // Robolectric records activities started from the application; if the tap starts none,
        // this is null and getDataString throws.
        return shadowOf(activity.getApplication()).getNextStartedActivity().getDataString();
    }

    protected static NativeAd nativeAd() {
        return new NativeAd() {
            @Override
            public void destroy() {
            }
        };
    }
}

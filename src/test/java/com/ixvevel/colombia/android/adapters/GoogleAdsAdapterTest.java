/*
 * Drives GoogleAdsAdapter.requestGAM through the race between an ad load and the GAM timeout under
 * a paused Robolectric main looper. A static load handler on AdLoader captures each loader instead
 * of loading an ad. A test then decides when, or whether, an ad arrives by calling deliverNativeAd
 * on the captured loader, and moves the clock with idleFor. Results are read from shared lists:
 * failure messages come from the response listener and loaded items from the item listener.
 */
package com.ixvevel.colombia.android.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ixvevel.colombia.android.service.AdListener;
import com.ixvevel.colombia.android.service.AdRequestResponse;
import com.ixvevel.colombia.android.service.AdSize;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.ItemResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adcore.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdsAdapterTest {

    private final List<String> failures = new ArrayList<>();
    private final List<ItemResponse> loaded = new ArrayList<>();
    private final List<AdLoader> loaders = new ArrayList<>();
    /**
     * Keeps only the message of each failure, so assertions compare the exact texts the adapter
     * builds.
     */
    private final AdRequestResponse.ResponseListener responseListener = (r, item, e) -> failures.add(e.getMessage());
    private final AdListener itemListener = new AdListener() {
        @Override
        public void onItemLoaded(ColombiaAdRequest request, ItemResponse itemResponse) {
            loaded.add(itemResponse);
        }

        // Left empty: failures are checked through the messages that responseListener collects.
        @Override
        public void onItemRequestFailed(ColombiaAdRequest request, ItemResponse itemResponse, Exception e) {
        }
    };
    private final ColombiaAdManager manager = new ColombiaAdManager();
    private final AdSize[] sizes = {new AdSize(300, 250)};

    private static class TestAd extends NativeAd {
        boolean destroyed;

        @Override
        public void destroy() {
            destroyed = true;
        }
    }

    @Before
    public void holdLoads() {
        // A 3000 ms timeout means idling 3100 ms crosses it, and the value appears in the expected
        // message "GAM timeout: 3000".
        AdConfig.setGamTimeout(3000);
        AdLoader.setLoadHandler((loader, request) -> loaders.add(loader));
    }

    @After
    public void reset() {
        // The handler is static, so clearing it stops later tests from adding to this instance's
        // loaders list.
        AdLoader.setLoadHandler(null);
    }

    private ItemResponse request(GoogleAdsAdapter adapter) {
        ItemResponse item = new ItemResponse(manager, itemListener);
        adapter.requestGAM(new ColombiaAdRequest(), item, responseListener, "/unit", sizes);
        return item;
    }

    @Test
    public void theTimeoutWinsWhenNoAdComes() {
        request(new GoogleAdsAdapter());
        // Moves the paused clock 3100 ms, past the 3000 ms timeout, so the adapter's timer runs
        // before any ad arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(List.of("GAM timeout: 3000"), failures);

        TestAd late = new TestAd();
        // An ad that arrives after the timeout must be destroyed and never reported as loaded.
        loaders.get(0).deliverNativeAd(late);
        assertTrue(late.destroyed);
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void anAdDeliveredFirstWinsAndStopsTheTimer() {
        ItemResponse item = request(new GoogleAdsAdapter());
        TestAd ad = new TestAd();
        loaders.get(0).deliverNativeAd(ad);
        // Idling 5000 ms, well past the timeout, with no failure recorded shows that the delivered
        // ad cancelled the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        assertTrue(failures.isEmpty());
        assertEquals(List.of(item), loaded);
        assertEquals("3793", item.getAdNtwkId());
        assertSame(ad, ((GoogleNativeAd) item.getPaidItems().get(0)).getAd());
        assertFalse(ad.destroyed);
    }

    @Test
    public void noFillFailsAndClearingSilencesTheRest() {
        // Without a handler the loader runs its own path, which reports "No fill." once the looper
        // idles.
        AdLoader.setLoadHandler(null);
        request(new GoogleAdsAdapter());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("No fill."), failures);

        failures.clear();
        AdLoader.setLoadHandler((loader, request) -> loaders.add(loader));
        GoogleAdsAdapter adapter = new GoogleAdsAdapter();
        request(adapter);
        // Clearing before any time passes must stop the pending timer, so 5000 ms later no timeout
        // failure is recorded.
        adapter.clear(manager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(failures.isEmpty());
    }

    @Test
    public void badInputFailsAtOnce() {
        new GoogleAdsAdapter().requestGAM(new ColombiaAdRequest(), new ItemResponse(manager, itemListener),
                responseListener, "", sizes);
        new GoogleAdsAdapter().requestGAM(new ColombiaAdRequest(), new ItemResponse(manager, itemListener),
                responseListener, "/unit", new AdSize[]{null});
        // Both inputs are rejected at once, in call order, before any loader is built, so the
        // handler captured nothing.
        assertEquals(List.of("GAM error: empty google placement id", "GAM error: Invalid or null AdSize"), failures);
        assertTrue(loaders.isEmpty());
    }
}

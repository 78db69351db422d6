/*
 * Gives the sizes an MREC slot requests and attaches its view. The default list holds only the
 * 300x250 rectangle, the full list adds 336x280 and two banner sizes, and attaching goes through
 * AdUtils.addAdView.
 */
package bo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import al.AdSizeSpec;

/** MREC slot helpers. */
public final class AdViewUtils {
    private AdViewUtils() {
    }

    public static AdSizeSpec[] getDefaultAdSizes(Context context) {
        return new AdSizeSpec[]{new AdSizeSpec(300, 250)};
    }

    public static AdSizeSpec[] getAllAdSizes(Context context) {
        return new AdSizeSpec[]{new AdSizeSpec(300, 250), new AdSizeSpec(336, 280),
                new AdSizeSpec(320, 100), new AdSizeSpec(320, 50)};
    }

    public static void attachAdView(View adView, ViewGroup container) {
        AdUtils.addAdView(adView, container);
    }
}

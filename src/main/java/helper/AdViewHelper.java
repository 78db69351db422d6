/*
 * Static pass-throughs that register an icon, title or brand view with an AdView; each one
 * forwards the view unchanged to the matching setter on the ad view.
 */
package helper;

import android.view.View;

import com.ixvevel.colombia.android.service.AdView;

/** Registers a native ad's views on its frame. */
public final class AdViewHelper {
    private AdViewHelper() {
    }

    public static void setIconView(AdView adView, View view) {
        adView.setIconView(view);
    }

    public static void setTitleView(AdView adView, View view) {
        adView.setTitleView(view);
    }

    public static void setBrandView(AdView adView, View view) {
        adView.setBrandView(view);
    }
}

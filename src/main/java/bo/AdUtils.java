package bo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import al.AdSizeSpec;
import lg.AdConfigEntry;
import managers.SectionManager;

/** Ad slot helpers: the slot's config entry, its banner sizes, and placing a banner. */
public final class AdUtils {
    private AdUtils() {
    }

    /** The slot's entry for the section at the position, from the fetched ad config. */
    public static AdConfigEntry getAdConfigEntry(Context context, int position, String sectionId, boolean fallback) {
        return SectionManager.getAdConfigSet(context).getEntry(position, sectionId);
    }

    /** Primary (Ad Manager) slots accept a large banner as well as the standard one. */
    public static AdSizeSpec[] getAdSizes(Context context, boolean primary) {
        if (primary) {
            return new AdSizeSpec[]{new AdSizeSpec(320, 50), new AdSizeSpec(320, 100)};
        }
        return new AdSizeSpec[]{new AdSizeSpec(320, 50)};
    }

    /** Moves the banner into the container, in place of what it held. */
    public static void addAdView(View adView, ViewGroup container) {
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
    }
}

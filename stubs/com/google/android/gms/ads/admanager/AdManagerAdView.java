// Stand-in for Google Mobile Ads' AdManagerAdView (play-services-ads is not served): the view of a
// loaded Ad Manager banner.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

public class AdManagerAdView extends FrameLayout {
    private boolean destroyed;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}

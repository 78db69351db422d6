package adattach;

import android.view.View;

/** A host that can show an ad view for a while, unless the ad is attached elsewhere. */
public interface AdAttachListener {
    void showView(View view);

    void setViewAttached(boolean attached);
}

package ni;

import android.text.TextUtils;

import hh.MasterFeed;

/** Makes an item's image url absolute against the master feed's image base. */
public final class ImageUrlHelper {

    private ImageUrlHelper() {
    }

    /** Never null: no image gives "". */
    public static String resolve(MasterFeed masterFeed, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }
        if (imageUrl.contains("://") || masterFeed == null
                || TextUtils.isEmpty(masterFeed.imageBaseUrl)) {
            return imageUrl;
        }
        return masterFeed.imageBaseUrl + imageUrl;
    }
}

package zo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvevel.colombia.android.service.Item;

import al.AdStateStore;
import helpers.ContentHelper;

/** Opens what the user taps: here, an ad item's landing page. */
public final class DeepLinkNavigator {
    private DeepLinkNavigator() {
    }

    public static void openItem(AdStateStore store, Object item) {
        handleItem(store, item);
    }

    /** Opens the item's landing page in a browser; an item without one does nothing. */
    public static void handleItem(AdStateStore store, Object item) {
        Context context = ContentHelper.getContext();
        if (!(item instanceof Item) || context == null || TextUtils.isEmpty(((Item) item).getClickUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((Item) item).getClickUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

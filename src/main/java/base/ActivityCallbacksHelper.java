package base;

import android.content.Intent;
import android.os.Bundle;

/** The common handling of the create and intent steps of {@link ActivityCallbacks}. */
public final class ActivityCallbacksHelper {

    private ActivityCallbacksHelper() {
    }

    /** A fresh start handles the starting intent; a restored one has handled it already. */
    public static void handleCreate(ActivityCallbacks callbacks, BaseActivity activity, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            callbacks.onActivityHandleIntent(activity, activity.getIntent());
        }
    }

    /** The handled intent becomes the activity's intent. */
    public static void handleIntent(ActivityCallbacks callbacks, BaseActivity activity, Intent intent) {
        if (intent != null) {
            activity.setIntent(intent);
        }
    }
}

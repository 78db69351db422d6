package managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import callbacks.AdFetchCallbackHolder;
import hh.AdFetchResult;
import model.RequestParams;
import prefs.PreferenceHelper;

/** The app's section and feature configuration: the sections of the chosen publication. */
public class SectionManager {

    private static SectionManager instance;

    private final Context context;

    private SectionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SectionManager(context);
        }
        return instance;
    }

    /** Answers on the main thread with the request parameters of the chosen publication. */
    public void fetchSections(AdFetchCallbackHolder holder) {
        final AdFetchResult result = new AdFetchResult(new RequestParams(
                PreferenceHelper.getPublicationId(context), PreferenceHelper.getLanguageCode(context)));
        new Handler(Looper.getMainLooper()).post(() -> holder.onSectionsUpdated(result));
    }

    /** The chosen publication's display name. */
    public String getDisplayName() {
        return ActionResolver.getInstance(context).title;
    }

    private final java.util.List<jk.AdFetchCallback> adFetchCallbacks = new java.util.ArrayList<>();

    /** Keeps the callback until the master feed arrives ({@link #onMasterFeed}). */
    public synchronized void register(jk.AdFetchCallback callback) {
        if (!adFetchCallbacks.contains(callback)) {
            adFetchCallbacks.add(callback);
        }
    }

    /** Hands a fetched master feed to the waiting callbacks, once. */
    public void onMasterFeed(AdFetchResult result) {
        java.util.List<jk.AdFetchCallback> waiting;
        synchronized (this) {
            waiting = new java.util.ArrayList<>(adFetchCallbacks);
            adFetchCallbacks.clear();
        }
        for (jk.AdFetchCallback callback : waiting) {
            callback.onAdFetched(result);
        }
    }

    /** The MGID embed configuration, read afresh each time. */
    public static MgidConfig getMgidConfig(Context context) {
        return new MgidConfig(context);
    }
}

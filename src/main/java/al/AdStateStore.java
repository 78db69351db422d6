package al;

import android.view.View;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps ad states across view rebinding: one map of (finished, ad) entries per host view or per
 * named map, and the banners loaded for each request id so they can be released together.
 */
public class AdStateStore {
    private final Map<Object, HashMap<String, Map.Entry<Boolean, Object>>> hostStates = new WeakHashMap<>();
    private final Map<String, HashMap<String, Map.Entry<Boolean, Object>>> namedStates = new HashMap<>();
    private final Map<Integer, List<View>> loadedAds = new HashMap<>();

    public HashMap<String, Map.Entry<Boolean, Object>> getAdStates(Object host) {
        return hostStates.get(host);
    }

    public void setAdStates(Object host, HashMap<String, Map.Entry<Boolean, Object>> states) {
        hostStates.put(host, states);
    }

    public HashMap<String, Map.Entry<Boolean, Object>> getEntries(Object host) {
        return getAdStates(host);
    }

    public void saveEntries(Object host, HashMap<String, Map.Entry<Boolean, Object>> entries) {
        setAdStates(host, entries);
    }

    public HashMap<String, Map.Entry<Boolean, Object>> getResponseMap(String name) {
        return namedStates.get(name);
    }

    public void putResponseMap(String name, HashMap<String, Map.Entry<Boolean, Object>> map) {
        namedStates.put(name, map);
    }

    /** Records a banner loaded for the request id. */
    public void addLoadedAd(int requestId, View adView) {
        List<View> views = loadedAds.get(requestId);
        if (views == null) {
            views = new ArrayList<>();
            loadedAds.put(requestId, views);
        }
        views.add(adView);
    }

    /** Destroys the banners loaded for the request id. */
    public void releaseAds(int requestId) {
        List<View> views = loadedAds.remove(requestId);
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view instanceof AdManagerAdView) {
                ((AdManagerAdView) view).destroy();
            }
        }
    }
}

/*
 * Answers whether the device has a connected network. The one shared instance queries the system
 * connectivity service on every call and caches nothing.
 */
package com.ixvevel.np.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import helpers.ContentHelper;

/** Tells whether the device has a network connection. */
public final class NetworkManager {

    private static final NetworkManager INSTANCE = new NetworkManager();

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        Context context = ContentHelper.getContext();
        // Without an app context there is nothing to ask, so this counts as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}

/*
 * Reports whether the active network is connected, using the context from ContentHelper. It
 * answers false when there is no context, no connectivity service or no active network.
 */
package pi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import helpers.ContentHelper;

/** Whether the device is online. */
public final class ConnectivityHelper {
    private ConnectivityHelper() {
    }

    public static boolean isConnected() {
        Context context = ContentHelper.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
